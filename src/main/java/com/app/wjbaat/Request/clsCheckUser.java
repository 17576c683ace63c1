/*
 * Gson model of a user-check result with message, status and the userduplicate value, all kept as
 * strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCheckUser
{
	@SerializedName("message")
	public String message;
	
	@SerializedName("status")
	public String status;
	
	@SerializedName("userduplicate")
	public String userduplicate;
}
