/*
 * Gson wrapper that maps Response to SetOrderstatus beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderStatusResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsOrderStatus SetOrderstatus;
}
