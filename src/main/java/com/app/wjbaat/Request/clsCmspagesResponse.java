/*
 * Service reply whose Response array is read into the Cmspages field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCmspagesResponse extends clsResponse
{
	@SerializedName("Response")
	public clsCmspages[] Cmspages;
}
