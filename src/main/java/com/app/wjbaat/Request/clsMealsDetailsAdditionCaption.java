/*
 * Gson model of one meal addition: a caption, its extra price and a price id, all strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMealsDetailsAdditionCaption
{
	@SerializedName("MealAdditionPrice")
	public String MealAdditionPrice;
	
	@SerializedName("MealCaption")
	public String MealCaption;
	
	@SerializedName("MealPriceID")
	public String MealPriceID;
}
