/*
 * Service reply whose Response object maps to the CheckUser field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCheckUserResponse extends clsResponse
{
	@SerializedName("Response")
	public clsCheckUser CheckUser;
}
