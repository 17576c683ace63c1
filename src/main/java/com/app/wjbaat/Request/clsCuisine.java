/*
 * Gson model of one cuisine entry; its approval flag, id, image and name are all kept as strings,
 * so callers parse any numbers themselves.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCuisine
{
	@SerializedName("cuisine_approved")
	public String cuisine_approved;
	
	@SerializedName("cuisine_id")
	public String cuisine_id;
	
	@SerializedName("cuisine_image")
	public String cuisine_image;
	
	@SerializedName("cuisine_name")
	public String cuisine_name;	
}
