/*
 * Service reply whose Response array is read into the Cuisine field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCuisineResponse extends clsResponse
{
	@SerializedName("Response")
	public clsCuisine[] Cuisine;
}
