/*
 * Gson wrapper that maps Response to SetOrder beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderSetResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsOrderSet SetOrder;
}
