/*
 * Gson model of one restaurant with id, logo, name and point value as strings, plus its meal
 * categories as a nested array of clsCuisinesItems.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCuisines
{
	@SerializedName("restaurant_id")
	public String restaurant_id;
	
	@SerializedName("restaurant_logo")
	public String restaurant_logo;
	
	@SerializedName("restaurant_meal_category")
	public clsCuisinesItems[] restaurant_meal_category;
	
	@SerializedName("restaurant_name")
	public String restaurant_name;
	
	@SerializedName("restaurant_point")
	public String restaurant_point;	
}
