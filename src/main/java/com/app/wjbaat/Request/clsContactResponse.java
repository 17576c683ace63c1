/*
 * Service reply whose Response object maps to the Contact field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsContactResponse extends clsResponse
{
	@SerializedName("Response")
	public clsContact Contact;
}
