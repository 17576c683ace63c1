/*
 * Service reply whose Response object maps to the Login field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsLoginResponse extends clsResponse
{
	@SerializedName("Response")
	public clsLogin Login;
}
