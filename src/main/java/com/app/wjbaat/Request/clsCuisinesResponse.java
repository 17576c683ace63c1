/*
 * Service reply whose single Response object maps to the Cuisines field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCuisinesResponse extends clsResponse
{
	@SerializedName("Response")
	public clsCuisines Cuisines;
}
