/*
 * Gson wrapper that maps Response to Ratingcomment beside the inherited APIError.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRatingCommentResponse extends clsResponse {
    @SerializedName(value = "Response")
        public clsRatingComment Ratingcomment;
}
