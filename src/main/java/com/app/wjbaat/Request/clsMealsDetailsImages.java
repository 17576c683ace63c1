/*
 * Gson model of one meal image: its image value and id.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMealsDetailsImages
{
	@SerializedName("Image")
	public String Image;
	
	@SerializedName("ImageID")
	public String ImageID;
}
