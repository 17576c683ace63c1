/*
 * Gson wrapper that maps the Response object to Restaurants beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurantsResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsRestaurants Restaurants;



}
