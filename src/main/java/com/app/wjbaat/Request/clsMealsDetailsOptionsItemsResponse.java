/*
 * Service reply whose Response array is read into the MealsDetailsOptionsItems field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMealsDetailsOptionsItemsResponse extends clsResponse
{
	@SerializedName("Response")
	public clsMealsDetailsOptionsItems[] MealsDetailsOptionsItems;
}
