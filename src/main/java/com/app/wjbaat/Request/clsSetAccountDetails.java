package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to saving the profile; both fields arrive as strings, including status.
 */
public class clsSetAccountDetails
{
	/**
	 * status is text, so compare it as a string, not a number.
	 */
	@SerializedName("message")
	public String message;
	
	@SerializedName("status")
	public String status;
}
