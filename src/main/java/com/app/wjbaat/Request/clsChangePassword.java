/*
 * Gson model of a change-password result holding a message and status, both as strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsChangePassword
{
	@SerializedName("message")
	public String message;
	
	@SerializedName("status")
	public String status;
}
