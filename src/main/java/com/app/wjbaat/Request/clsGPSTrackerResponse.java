package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON key "Response" maps to the field named Login.
 */
public class clsGPSTrackerResponse extends clsResponse
{
	@SerializedName("Response")
	public clsGPSTracker Login;
}
