/*
 * Gson model for an offers reply: the Response array is read into Offers.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOfferResponse extends clsResponse {
  @SerializedName(value = "Response")
  public clsOffers[] Offers;
}
