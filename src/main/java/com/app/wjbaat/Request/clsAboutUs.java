/*
 * Gson model of an about-us page holding its page description and name as strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsAboutUs
{
	@SerializedName("PageDescription")
	public String PageDescription;
	
	@SerializedName("PageName")
	public String PageName;
}
