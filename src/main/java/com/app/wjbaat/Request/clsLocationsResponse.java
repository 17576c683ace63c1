/*
 * Service reply whose Response array is read into the Locations field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsLocationsResponse extends clsResponse
{
	@SerializedName("Response")
	public clsLocations[] Locations;
}
