/*
 * Gson wrapper that maps Response to UserOrdersRead beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsUserOrdersReadResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsUserOrdersRead UserOrdersRead;
}
