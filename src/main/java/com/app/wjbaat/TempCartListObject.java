/*
 * Plain holder for one cart line with meal fields, quantity and subtotal as strings, and maps from
 * integer or string keys to string sets for attributes and options.
 */
package com.app.wjbaat;

import java.util.Map;
import java.util.Set;

public class TempCartListObject {	
	public String MealDescription;
	public String MealID;
	public String MealName;
	public String MealPrice;
	public String PriceMealID;
	public String Quantity;
	public String CartItemSubTotal;
	public Map<Integer,Set<String>> Attributes;
	public Map<Integer,Set<String>> AttributesPrize;
	public Map<String,Set<String>> Attribs;
	public Map<Integer,Set<String>> Options;
	public String MealSpecialRequest;
}
