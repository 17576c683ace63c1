/*
 * Entry in the bussy array of clsRestaurants, mapped field by field by Gson. It declares the same
 * sixteen JSON keys as clsRestaurantsOpened and clsRestaurantsClosed but shares no base type with
 * them, so a key added to one class has to be added to the others by hand.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurantsBusy {

    @SerializedName(value = "RestaurantLocationID")
    public String RestaurantLocationID;


    @SerializedName(value = "RestaurantPoint")
    public String RestaurantPoint;

    @SerializedName(value = "DeliveryCharges")
    public String DeliveryCharges;

    @SerializedName(value = "RatingAverage")
    public String RatingAverage;

    @SerializedName(value = "Restaurantoffer")
    public String Restaurantoffer;
    @SerializedName(value = "RestaurantLogo")
    public String RestaurantLogo;


    @SerializedName(value = "DeliveryOption")
    public String DeliveryOption;

    @SerializedName(value = "RestaurantName")
    public String RestaurantName;
    @SerializedName(value = "RestaurantCuisines")
    public String RestaurantCuisines;
    @SerializedName(value = "RestaurantID")
    public String RestaurantID;

    @SerializedName(value = "DeliveryTime")
    public String DeliveryTime;
    /**
     * RestaurantFlag and RestaurantPoint hold raw text, and no value range is enforced here.
     */
    @SerializedName(value = "RestaurantFlag")
    public String RestaurantFlag;

    @SerializedName(value = "CommentCount")
    public String CommentCount;

    @SerializedName(value = "MinimumOrderValue")
    public String MinimumOrderValue;

    /**
     * The city area ID and name are repeated for each restaurant even though clsRestaurants also
     * carries them at the top level.
     */
    @SerializedName(value = "CityAreaID")
    public String CityAreaID;

    @SerializedName(value = "CityAreaName")
    public String CityAreaName;
}
