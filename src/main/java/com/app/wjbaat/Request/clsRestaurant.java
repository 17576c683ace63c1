/*
 * A single restaurant's summary, read by Gson from the Response object of clsRestaurantResponse.
 * Every value, counts and ratings included, is a String, and any key the server leaves out stays
 * null.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurant {

    @SerializedName(value = "CommentCount")
    public String CommentCount;
    @SerializedName(value = "ServiceTax")
    public String ServiceTax;
    @SerializedName(value = "RestaurantLocationID")
    public String RestaurantLocationID;
    /**
     * MinimumOrderValue, DeliveryCharges and ServiceTax are text and must be parsed before they
     * can be compared with an order total.
     */
    @SerializedName(value = "MinimumOrderValue")
    public String MinimumOrderValue;
    /**
     * The key is Restaurantoffer with a lowercase o; the annotation string must match the server
     * exactly.
     */
    @SerializedName(value = "Restaurantoffer")
    public String Restaurantoffer;
    @SerializedName(value = "DeliveryTime")
    public String DeliveryTime;
    @SerializedName(value = "RestaurantLogo")
    public String RestaurantLogo;
    @SerializedName(value = "DeliveryCharges")
    public String DeliveryCharges;
    @SerializedName(value = "DeliveryOption")
    public String DeliveryOption;
    @SerializedName(value = "RestaurantName")
    public String RestaurantName;
    @SerializedName(value = "RestaurantCuisines")
    public String RestaurantCuisines;
    @SerializedName(value = "RestaurantID")
    public String RestaurantID;
    @SerializedName(value = "RatingAverage")
    public String RatingAverage;

}
