/*
 * The result of placing an order, mapped by Gson from the Response object. message and status are
 * unparsed text, and OrderID and UserID are null when absent.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsOrderSet {

    @SerializedName(value = "message")
    public String message;
    @SerializedName(value = "status")
    public String status;
    @SerializedName(value = "OrderID")
    public String OrderID;
    @SerializedName(value = "UserID")
    public String UserID;

}
