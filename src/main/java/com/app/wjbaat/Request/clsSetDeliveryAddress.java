/*
 * Reply to saving a delivery address, read by Gson; message and status are plain text.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsSetDeliveryAddress {

    @SerializedName(value = "message")
    public String message;
    @SerializedName(value = "status")
    public String status;


}
