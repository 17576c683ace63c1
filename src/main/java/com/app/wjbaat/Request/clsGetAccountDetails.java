package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's stored profile; every field arrives as a string.
 */
public class clsGetAccountDetails
{
	/**
	 * Keys must match the server's JSON names; Gson leaves a missing key null.
	 */
	@SerializedName("FirstName")
	public String FirstName;
	
	@SerializedName("LastName")
	public String LastName;
	
	@SerializedName("Email")
	public String Email;
	
	@SerializedName("Mobile")
	public String Mobile;
	
	@SerializedName("UserPhoto")
	public String UserPhoto;
}
