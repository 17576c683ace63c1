/*
 * Gson model of one meal option entry holding its id and name as strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsMealsDetailsOptions
{
	@SerializedName("MealsOptionID")
	public String MealsOptionID;

	@SerializedName("MealsOptionName")
	public String MealsOptionName;
}
