/*
 * Gson model for the Response object of clsOrderDeliveryChargesResponse; field names match the
 * JSON keys exactly, and all three values are kept as text.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderDeliveryCharges {

  @SerializedName(value = "Delivery_delivery_charge")
  public String Delivery_delivery_charge;

  @SerializedName(value = "Delivery_delivery_time")
  public String Delivery_delivery_time;
  @SerializedName(value = "Delivery_minimum_order_value")
  public String Delivery_minimum_order_value;


}
