/*
 * Service reply whose Response array is read into the Cities field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCitiesResponse extends clsResponse
{
	@SerializedName("Response")
	public clsCities[] Cities;
}
