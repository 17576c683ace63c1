package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON key "Response" maps to the field named GPSTracker.
 */
public class clsGPSTrackerResponse extends clsResponse
{
	@SerializedName("Response")
	public clsGPSTracker GPSTracker;
}
