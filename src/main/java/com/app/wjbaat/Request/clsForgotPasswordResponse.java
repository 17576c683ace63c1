/*
 * Service reply whose Response object maps to the ForgotPassword field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsForgotPasswordResponse extends clsResponse
{
	@SerializedName("Response")
	public clsForgotPassword ForgotPassword;
}
