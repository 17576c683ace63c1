/*
 * Gson wrapper that maps Response to SetDeliveryAddress beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsSetDeliveryAddressResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsSetDeliveryAddress SetDeliveryAddress;
}
