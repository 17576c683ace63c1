/*
 * Wraps delivery charges: Gson fills Response into OrderDeliveryCharges and Error into the
 * inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderDeliveryChargesResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsOrderDeliveryCharges OrderDeliveryCharges;
}
