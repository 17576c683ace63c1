/*
 * Holds one offer, read by Gson from the Response array of clsOfferResponse and matched to JSON
 * keys through the annotation strings, not the field names. Every field is a String, so dates, IDs
 * and points arrive as text and need parsing before any comparison or arithmetic.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOffers {

  /**
   * Any key missing from the JSON leaves its field null, so check before parsing any of these
   * values.
   */
  @SerializedName(value = "offer_todate")
  public String Offertodate;

  @SerializedName(value = "offer_restaurant_id")
  public String OfferrestaurantID;

  @SerializedName(value = "offer_fromdate")
  public String Offerfromdate;

  @SerializedName(value = "offer_name")
  public String Offername;

  @SerializedName(value = "offer_id")
  public String OfferID;

  @SerializedName(value = "offer_type")
  public String Offertype;
  @SerializedName(value = "offer_points")
  public String Offerpoints;

  @SerializedName(value = "offer_meals_id")
  public String OffermealsID;

  /**
   * offer_meal_name and offer_meal_name_ar are separate keys, and both names are kept side by
   * side.
   */
  @SerializedName(value = "offer_meal_name")
  public String OffermealsName;

  @SerializedName(value = "offer_meal_name_ar")
  public String OffermealsNameAr;

  @SerializedName(value = "offer_image")
  public String OfferImages;

  @SerializedName(value = "offer_restaurant_flag")
  public String offers_restaurant_flag;

  @SerializedName(value = "userpoint_covert_aed")
  public String userpoint_covert_aed;




}
