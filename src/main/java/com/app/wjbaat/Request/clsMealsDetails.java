/*
 * Gson model of one meal's details: id, name, description, price and offer discount as strings,
 * plus nested arrays for addition captions with their prices, for images and for options. Prices
 * stay strings, so any total must parse them first.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMealsDetails
{
	@SerializedName("MealDescription")
	public String MealDescription;
	
	@SerializedName("MealID")
	public String MealID;
	
	@SerializedName("MealName")
	public String MealName;
	
	@SerializedName("MealPrice")
	public String MealPrice;
	
	@SerializedName("MealsAdditionCaption")
	public clsMealsDetailsAdditionCaption[] MealsAdditionCaption;
	
	@SerializedName("MealsImage")
	public clsMealsDetailsImages[] MealsImage;
	
	@SerializedName("MealsOptions")
	public clsMealsDetailsOptions[] MealsOptions;
	
	@SerializedName("OfferDiscount")
	public String OfferDiscount;
}
