/*
 * Gson wrapper that maps Response to UnsetDeviceToken beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsUnsetDeviceTokenResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsUnsetDeviceToken UnsetDeviceToken;
}
