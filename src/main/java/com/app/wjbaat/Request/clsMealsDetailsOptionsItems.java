/*
 * Gson model of one option item with id, name and price strings, plus CurrentCheckbox, which
 * starts false and has no SerializedName key.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMealsDetailsOptionsItems
{
	@SerializedName("MealOptionItemID")
	public String MealOptionItemID;

	@SerializedName("MealOptionItemName")
	public String MealOptionItemName;

	@SerializedName("MealOptionItemPrice")
	public String MealOptionItemPrice;
	
	public Boolean CurrentCheckbox = false;
}
