/*
 * Gson wrapper that reads the Response array into Orders, with errors in APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrdersResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsOrders[] Orders;
}
