/*
 * Read by Gson from the Response object of clsOrderDetailsResponse, this describes one order as a
 * flat set of text fields plus a nested Items array. Each Items entry is a clsOrderDetailsItems
 * that carries its own Options array, which gives a three-level tree of order, item and option.
 * All scalar values are Strings, so totals, tax and charges arrive as text and must be parsed
 * before any arithmetic. Keys the server omits leave their fields null.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderDetails {

  @SerializedName(value = "PlacedByDevice")
  public String PlacedByDevice;

  /**
   * Payment_Total, ServiceTAX and Delivery_Charge are separate text values; nothing in this class
   * ties them together or checks a sum.
   */
  @SerializedName(value = "Payment_Total")
  public String Payment_Total;
  @SerializedName(value = "Payment_Method")
  public String Payment_Method;
  @SerializedName(value = "Payment_Status")
  public String Payment_Status;

  @SerializedName(value = "ServiceTAX")
  public String ServiceTAX;
  /**
   * This is null when the JSON has no Items key, and Gson builds a zero-length array for an empty
   * JSON list, so callers should check for both cases.
   */
  @SerializedName(value = "Items")
  public clsOrderDetailsItems[] Items;

  @SerializedName(value = "DeliveryCityAreaName")
  public String DeliveryCityAreaName;

  @SerializedName(value = "DeliveryCityName")
  public String DeliveryCityName;

  @SerializedName(value = "Delivery_Postcode")
  public String Delivery_Postcode;

  @SerializedName(value = "Delivery_Address")
  public String Delivery_Address;

  @SerializedName(value = "Delivery_Apartment")
  public String Delivery_Apartment;

  @SerializedName(value = "Delivery_House")
  public String Delivery_House;

  @SerializedName(value = "Delivery_Instruction")
  public String Delivery_Instruction;

  @SerializedName(value = "Delivery_Company")
  public String Delivery_Company;

  @SerializedName(value = "Delivery_Time")
  public String Delivery_Time;
  @SerializedName(value = "OrderCountryName")
  public String OrderCountryName;
  @SerializedName(value = "Delivery_Type")
  public String Delivery_Type;
  @SerializedName(value = "UserID")
  public String UserID;

  @SerializedName(value = "DeliveryCityAreaID")
  public String DeliveryCityAreaID;

  /**
   * The field names here differ from the JSON keys BookedDate and NumberOfSeats. Only the
   * annotation strings must match the server, so renaming the Java field is harmless but editing
   * the string breaks the mapping.
   */
  @SerializedName(value = "BookedDate")
  public String sBookDateTime;
  @SerializedName(value = "NumberOfSeats")
  public String sNumberOfSeat;

  @SerializedName(value = "RestaurantStatus")
  public String RestaurantStatus;

  @SerializedName(value = "RestaurantName")
  public String RestaurantName;

  @SerializedName(value = "RestaurantLogo")
          public String RestaurantLogo;


  @SerializedName(value = "Firstname")
  public String Firstname;

  @SerializedName(value = "Lastname")
  public String Lastname;

  @SerializedName(value = "OrderCityName")
  public String OrderCityName;

  @SerializedName(value = "OrderEmail")
  public String OrderEmail;

  @SerializedName(value = "OrderDateTime")
  public String OrderDateTime;

  @SerializedName(value = "OrderCommentStatus")
  public String OrderCommentStatus;


  @SerializedName(value = "OrderCityAreaName")
  public String OrderCityAreaName;
  @SerializedName(value = "Status")
  public String Status;
  @SerializedName(value = "OrderID")
  public String OrderID;

  @SerializedName(value = "RestaurantID")
  public String RestaurantID;

  @SerializedName(value = "Mobile")
  public String Mobile;

  @SerializedName(value = "Delivery_Charge")
  public String Delivery_Charge;

  @SerializedName(value = "UniqueNumber")
  public String UniqueNumber;






}
