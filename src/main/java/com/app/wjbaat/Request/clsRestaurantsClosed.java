/*
 * Entry in the close array of clsRestaurants, filled by Gson. Its sixteen keys are the same as
 * those in clsRestaurantsBusy and clsRestaurantsOpened, but no shared type links the three, so any
 * change to the key set has to be repeated in each class.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurantsClosed {

    @SerializedName(value = "RestaurantLocationID")
    public String RestaurantLocationID;


    /**
     * Points, charges and rating are all Strings; parse them before comparing or sorting.
     */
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
     * Null if the key is absent, as with every field here.
     */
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
