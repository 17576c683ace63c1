/*
 * A chosen option on an order item, read by Gson from the Options array of clsOrderDetailsItems.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderDetailsItemsOptions {

  @SerializedName(value = "MealOptionID")
  public String MealOptionID;


  @SerializedName(value = "OptionName")
  public String OptionName;

  @SerializedName(value = "OptionNameArabik")
  public String OptionNameArabik;

  @SerializedName(value = "OptionQuantity")
  public String OptionQuantity;

  @SerializedName(value = "OptionID")
  public String OptionID;





  /**
   * IDs and names at the option level and at the option-item level sit side by side in one flat
   * object; OptionItemPrice is text and is null if omitted.
   */
  @SerializedName(value = "MealOptionItemID")
  public String MealOptionItemID;

  @SerializedName(value = "OptionItemName")
  public String OptionItemName;

  @SerializedName(value = "OptionItemNameArabik")
  public String OptionItemNameArabik;

  @SerializedName(value = "OptionItemPrice")
  public String OptionItemPrice;
}
