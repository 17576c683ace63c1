/*
 * A content page read by Gson: PageName and PageDescription are Strings, and each is null if its
 * key is missing.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsTermsAndConditions {

    @SerializedName(value = "PageName")
    public String PageName;
    @SerializedName(value = "PageDescription")
    public String PageDescription;



}
