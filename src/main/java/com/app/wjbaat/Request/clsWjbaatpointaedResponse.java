package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

/**
 * The point rate and social links sit under the "Response" key.
 */
public class clsWjbaatpointaedResponse extends clsResponse {
    /**
     * Null when the reply has no "Response" key.
     */
    @SerializedName(value = "Response")
        public clsWjbaatpointaed Wjbaatpoint;
}
