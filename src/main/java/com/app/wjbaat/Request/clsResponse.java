/*
 * Base for the response wrappers: each subclass adds its own Response field next to this inherited
 * Error field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsResponse  {
    @SerializedName(value = "Error")
        public clsAPIError APIError;
}
