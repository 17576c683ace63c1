/*
 * Holds OrderCount as text read by Gson; parse it before any numeric use.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsUserOrdersRead {

    @SerializedName(value = "OrderCount")
    public String OrderCount;


}
