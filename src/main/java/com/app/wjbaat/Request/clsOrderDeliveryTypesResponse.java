/*
 * Gson wrapper putting the Response object into OrderDeliveryTypes, with errors in APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderDeliveryTypesResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsOrderDeliveryTypes OrderDeliveryTypes;
}
