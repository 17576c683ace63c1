/*
 * Gson wrapper that maps Response to SetMealFavorite beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsSetMealFavoriteResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsSetMealFavorite SetMealFavorite;
}
