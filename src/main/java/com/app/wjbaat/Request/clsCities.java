/*
 * Gson model of one city entry, its id and name both kept as strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCities
{
	@SerializedName("cityid")
	public String cityid;
	
	@SerializedName("cityname")
	public String cityname;
}
