/*
 * Gson fills these public string fields from the registration reply's JSON keys, named in each
 * @SerializedName; a key missing from the reply leaves its field null.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

/**
 * Registration reply: the new user's profile fields alongside message and status strings.
 */
public class clsRegister
{
	@SerializedName("UserID")
	public String UserID;
	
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
	
	@SerializedName("UserLanguage")
	public String UserLanguage;
	
	@SerializedName("message")
	public String message;
	
	@SerializedName("status")
	public String status;
}
