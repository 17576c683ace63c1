/*
 * Gson model of the Response object in clsOrderDeliveryTypesResponse, pairing the order option
 * values with the restaurant's name and logo.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderDeliveryTypes {

    /**
     * The options are Strings, not booleans, so each value reaches callers as raw text, and a
     * missing key gives null.
     */
    @SerializedName(value = "TakeAwayOption")
    public String TakeAwayOption;

    @SerializedName(value = "DeliveryOption")
    public String DeliveryOption;
    @SerializedName(value = "DeliveryCharges")
    public String DeliveryCharges;

    @SerializedName(value = "TableOption")
    public String TableOption;

    @SerializedName(value = "DeliveryTime")
    public String DeliveryTime;

    @SerializedName(value = "RestaurantName")
    public String RestaurantName;
    @SerializedName(value = "RestaurantLogo")
    public String RestaurantLogo;


}
