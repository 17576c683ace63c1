/*
 * Restaurant listing for a city area, read by Gson from the Response object of
 * clsRestaurantsResponse, with restaurants split into three arrays.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurants {

    @SerializedName(value = "CityID")
    public String CityID;

    @SerializedName(value = "CityAreaID")
    public String CityAreaID;

    @SerializedName(value = "CityAreaName")
    public String CityAreaName;

    @SerializedName(value = "no_record")
    public String no_record;

    /**
     * The JSON keys are open, close and bussy, spelled as shown, and any list the server omits
     * stays null.
     */
    @SerializedName(value = "open")
    public clsRestaurantsOpened[] opened_restaurants;
    @SerializedName(value = "close")
    public clsRestaurantsClosed[] closed_restaurants;
    @SerializedName(value = "bussy")
    public clsRestaurantsBusy[] busy_restaurants;

    @SerializedName(value = "CityName")
    public String CityName;

}
