/*
 * Request envelope. Action is declared as Object, so Gson serializes whatever value it holds
 * according to its runtime type.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRequest {
    @SerializedName(value = "Controller")
        public String Controller;
    @SerializedName(value = "Action")
        public Object Action;
}
