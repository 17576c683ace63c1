/*
 * Gson model of one location linking a city area id and name, a cover-area id, and the city id and
 * name, all strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsLocations
{
	@SerializedName("city_area_id")
	public String city_area_id;

	@SerializedName("city_area_name")
	public String city_area_name;

	@SerializedName("city_cover_area_id")
	public String city_cover_area_id;

	@SerializedName("city_id")
	public String city_id;

	@SerializedName("city_name")
	public String city_name;
}
