/*
 * Service reply whose Response object maps to the GetAccountDetails field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsGetAccountDetailsResponse extends clsResponse
{
	@SerializedName("Response")
	public clsGetAccountDetails GetAccountDetails;
}
