/*
 * Gson model of one meal in a list: id, price id, name, description, photo, price, offer discount
 * and the favourite flag. All are strings, so the favourite flag and prices need parsing before
 * use as booleans or numbers.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMealsItems
{
	@SerializedName("MealDescription")
	public String MealDescription;
	
	@SerializedName("MealID")
	public String MealID;
	
	@SerializedName("MealIsFavourite")
	public String MealIsFavourite;
	
	@SerializedName("MealName")
	public String MealName;
	
	@SerializedName("MealPhoto")
	public String MealPhoto;
	
	@SerializedName("MealPrice")
	public String MealPrice;
	
	@SerializedName("OfferDiscount")
	public String OfferDiscount;
	
	@SerializedName("PriceMealID")
	public String PriceMealID;
}
