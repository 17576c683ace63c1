/*
 * Gson wrapper that maps Response to SetAccountDetails, with errors in the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsSetAccountDetailsResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsSetAccountDetails SetAccountDetails;
}
