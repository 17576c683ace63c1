/*
 * Reply to removing a device token, read by Gson; message and status are text.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsUnsetDeviceToken {
    @SerializedName(value = "message")
    public String message;
    @SerializedName(value = "status")
    public String status;


}
