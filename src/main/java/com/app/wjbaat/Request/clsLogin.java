/*
 * Gson model of a login reply: the user's id, email, first and last name, mobile, language and
 * photo, plus the status and message strings. Every field is a string, and a key absent from the
 * JSON leaves its field null.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsLogin
{
	@SerializedName("Email")
	public String Email;
	
	@SerializedName("FirstName")
	public String FirstName;
	
	@SerializedName("LastName")
	public String LastName;
	
	@SerializedName("Mobile")
	public String Mobile;
	
	@SerializedName("UserID")
	public String UserID;
	
	@SerializedName("UserLanguage")
	public String UserLanguage;
	
	@SerializedName("UserPhoto")
	public String UserPhoto;
	
	@SerializedName("message")
	public String message;
	
	@SerializedName("status")
	public String status;
}
