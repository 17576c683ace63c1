/*
 * Service reply whose Response object is read into the AboutUs field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsAboutUsResponse extends clsResponse
{
	@SerializedName("Response")
	public clsAboutUs AboutUs;
}
