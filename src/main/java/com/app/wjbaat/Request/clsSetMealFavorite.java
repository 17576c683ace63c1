/*
 * Reply to a meal favorite request, read by Gson; message and status are text.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsSetMealFavorite {
    @SerializedName(value = "message")
    public String message;
    @SerializedName(value = "status")
    public String status;
}
