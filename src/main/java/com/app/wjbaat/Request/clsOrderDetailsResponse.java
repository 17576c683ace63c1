/*
 * Gson wrapper: Response goes into OrderDetails and Error goes into APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderDetailsResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsOrderDetails OrderDetails;
}
