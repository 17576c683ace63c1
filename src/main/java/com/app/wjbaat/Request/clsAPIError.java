/*
 * Gson model of a service error; the terms screen shows ErrorMessage and treats its absence as
 * success.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsAPIError
{
	@SerializedName("ErrorCode")
	public int ErrorCode;
	@SerializedName("ErrorDescription")
	public String ErrorDescription;
	@SerializedName("ErrorMessage")
	public String ErrorMessage;
}
