/*
 * Gson wrapper that maps the Response key to Register and Error to APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRegisterResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsRegister Register;
}
