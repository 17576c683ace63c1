/*
 * Status reply read by Gson; both message and status are plain text.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderStatus {

    @SerializedName(value = "message")
    public String message;
    @SerializedName(value = "status")
    public String status;


}
