/*
 * Gson wrapper that maps Response to TermsAndConditions beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsTermsAndConditionsResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsTermsAndConditions TermsAndConditions;
}
