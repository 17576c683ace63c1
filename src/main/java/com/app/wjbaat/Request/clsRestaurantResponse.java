/*
 * Gson wrapper that maps Response to Restaurant beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurantResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsRestaurant Restaurant;


}
