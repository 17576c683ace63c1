/*
 * One summary row in the Orders array of clsOrdersResponse, filled by Gson.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrders {

  @SerializedName(value = "OrderID")
  public String OrderID;

  @SerializedName(value = "FirstName")
  public String FirstName;

  @SerializedName(value = "LastName")
  public String LastName;

  @SerializedName(value = "OrderEmail")
  public String OrderEmail;

  /**
   * OrderNumber and OrderID are distinct keys and fields. Every value here, OrderTotalAmount
   * included, arrives as a String and stays null if the JSON omits it.
   */
  @SerializedName(value = "OrderNumber")
  public String OrderNumber;

  @SerializedName(value = "OrderDateTime")
  public String OrderDateTime;

  @SerializedName(value = "OrderPaymentStatus")
  public String OrderPaymentStatus;

  @SerializedName(value = "OrderStatus")
  public String OrderStatus;



  @SerializedName(value = "OrderTotalAmount")
  public String OrderTotalAmount;



}
