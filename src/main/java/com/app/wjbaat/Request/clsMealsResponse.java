/*
 * Service reply whose Response object maps to the Meals field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMealsResponse extends clsResponse
{
	@SerializedName("Response")
	public clsMeals Meals;
}
