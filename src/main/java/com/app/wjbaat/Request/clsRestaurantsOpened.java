/*
 * Entry in the open array of clsRestaurants, filled by Gson. It repeats the sixteen keys of
 * clsRestaurantsBusy and clsRestaurantsClosed without any shared type, so the three classes must
 * be kept in step by hand when a key changes.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurantsOpened {

    @SerializedName(value = "RestaurantLocationID")
    public String RestaurantLocationID;

    @SerializedName(value = "Restaurantoffer")
    public String Restaurantoffer;
    @SerializedName(value = "RestaurantLogo")
    public String RestaurantLogo;

    @SerializedName(value = "DeliveryTime")
    public String DeliveryTime;

    /**
     * DeliveryCharges, DeliveryTime and MinimumOrderValue are text and must be parsed before any
     * arithmetic.
     */
    @SerializedName(value = "DeliveryCharges")
    public String DeliveryCharges;

    @SerializedName(value = "RatingAverage")
    public String RatingAverage;


    @SerializedName(value = "DeliveryOption")
    public String DeliveryOption;

    @SerializedName(value = "RestaurantName")
    public String RestaurantName;
    @SerializedName(value = "RestaurantCuisines")
    public String RestaurantCuisines;
    @SerializedName(value = "RestaurantID")
    public String RestaurantID;


    /**
     * RestaurantPoint and RestaurantFlag are raw Strings, and nothing here restricts their values.
     */
    @SerializedName(value = "RestaurantPoint")
    public String RestaurantPoint;
    @SerializedName(value = "RestaurantFlag")
    public String RestaurantFlag;

    @SerializedName(value = "CommentCount")
    public String CommentCount;

    @SerializedName(value = "MinimumOrderValue")
    public String MinimumOrderValue;

    @SerializedName(value = "CityAreaID")
    public String CityAreaID;

    @SerializedName(value = "CityAreaName")
    public String CityAreaName;
}
