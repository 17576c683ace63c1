/*
 * Gson model of one restaurant's meal list: restaurant id, name, logo, rating and comment as
 * strings, with its meals as an array of clsMealsItems. The rating is a string, so parse it before
 * comparing.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMeals
{
	@SerializedName("MealsItems")
	public clsMealsItems[] MealsItems;
	
	@SerializedName("RestaurantComment")
	public String RestaurantComment;
	
	@SerializedName("RestaurantID")
	public String RestaurantID;
	
	@SerializedName("RestaurantLogo")
	public String RestaurantLogo;
	
	@SerializedName("RestaurantName")
	public String RestaurantName;
	
	@SerializedName("RestaurantRating")
	public String RestaurantRating;
}
