/*
 * Gson model of one meal category inside a restaurant: approval flag, count, id, image and name,
 * all strings, so the count must be parsed before any arithmetic.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCuisinesItems
{
	@SerializedName("meal_category_approved")
	public String meal_category_approved;
	
	@SerializedName("meal_category_count")
	public String meal_category_count;
	
	@SerializedName("meal_category_id")
	public String meal_category_id;
	
	@SerializedName("meal_category_image")
	public String meal_category_image;
	
	@SerializedName("meal_category_name")
	public String meal_category_name;
}
