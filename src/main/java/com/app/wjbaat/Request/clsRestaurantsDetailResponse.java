/*
 * Gson wrapper that maps Response to RestaurantsDetail, with errors in APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurantsDetailResponse extends clsResponse {
    @SerializedName(value = "Response")
    public clsRestaurantsDetail RestaurantsDetail;

}
