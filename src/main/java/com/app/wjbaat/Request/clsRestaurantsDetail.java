/*
 * Full details of one restaurant, read by Gson from the Response object of
 * clsRestaurantsDetailResponse: contact, rating, offer, two opening shifts and a nested Comments
 * array. Shift and offer times are plain Strings, so no format is checked when the JSON is read.
 * Any key that is missing leaves its field null.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsRestaurantsDetail {

    @SerializedName(value = "CommentCount")
    public String CommentCount;

    @SerializedName(value = "RestaurantLogo")
    public String RestaurantLogo;
    /**
     * The offer window, name and image arrive as separate Strings, and any of them is null if its
     * key is missing.
     */
    @SerializedName(value = "RestaurantOfferFrom")
    public String RestaurantOfferFrom;
    @SerializedName(value = "RestaurantOfferName")
    public String RestaurantOfferName;
    @SerializedName(value = "RestaurantOfferImage")
    public String RestaurantOfferImage;
    @SerializedName(value = "RestaurantName")
    public String RestaurantName;
    @SerializedName(value = "RestaurantOfferTo")
    public String RestaurantOfferTo;
    @SerializedName(value = "RestaurantWjbbatPoints")
    public String RestaurantWjbbatPoints;

    @SerializedName(value = "DeliveryOption")
    public String DeliveryOption;

    @SerializedName(value = "RestaurantEmail")
    public String RestaurantEmail;

    @SerializedName(value = "RestaurantID")
    public String RestaurantID;

    @SerializedName(value = "RatingAverage")
    public String RatingAverage;

    /**
     * Each element maps to clsComments; the array is null when the key is absent.
     */
    @SerializedName(value = "Comments")
    public clsComments[] Comments;
    /**
     * There are two shifts, each a From and To pair of text values. The To field is declared
     * before From, which has no effect because Gson matches by key, not by order.
     */
    @SerializedName(value = "RestaurantShift2To")
    public String RestaurantShift2To;
    @SerializedName(value = "RestaurantShift2From")
    public String RestaurantShift2From;

    @SerializedName(value = "RestaurantShift1To")
    public String RestaurantShift1To;
    @SerializedName(value = "RestaurantShift1From")
    public String RestaurantShift1From;
    @SerializedName(value = "RestaurantMealCategory")
    public String RestaurantMealCategory;

}
