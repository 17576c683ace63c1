/*
 * Service reply whose Response object maps to the ChangePassword field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsChangePasswordResponse extends clsResponse
{
	@SerializedName("Response")
	public clsChangePassword ChangePassword;
}
