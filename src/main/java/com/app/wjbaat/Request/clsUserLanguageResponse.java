/*
 * Gson wrapper that maps Response to SetUserLanguage beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsUserLanguageResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsUserLanguage SetUserLanguage;
}
