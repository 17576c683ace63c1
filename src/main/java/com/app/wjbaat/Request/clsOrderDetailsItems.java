/*
 * One line of an order, read by Gson from the Items array of clsOrderDetails; quantity, item price
 * and total amount all stay as text.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderDetailsItems {


  @SerializedName(value = "MealQuantity")
  public String MealQuantity;


  @SerializedName(value = "MealID")
  public String MealID;


  @SerializedName(value = "MealItemID")
  public String MealItemID;


  @SerializedName(value = "MealItemPrice")
  public String MealItemPrice;

  @SerializedName(value = "MealTotalAmount")
  public String MealTotalAmount;

  @SerializedName(value = "MealSpecialRequest")
  public String MealSpecialRequest;

  @SerializedName(value = "MealDescription")
  public String MealDescription;

  @SerializedName(value = "MealDescriptionArabik")
  public String MealDescriptionArabik;

  @SerializedName(value = "MealName")
  public String MealName;



  @SerializedName(value = "MealNameArabik")
  public String MealNameArabik;

  /**
   * Holds the options for this item. It is null if the key is absent, and each element maps to a
   * clsOrderDetailsItemsOptions.
   */
  @SerializedName(value = "Options")
  public clsOrderDetailsItemsOptions[] Options;



}
