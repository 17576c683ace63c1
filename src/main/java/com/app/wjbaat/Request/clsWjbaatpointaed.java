package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

/**
 * Points per AED, US dollars per AED and the social links, all as strings.
 */
public class clsWjbaatpointaed
{
	/**
	 * Rates come as text and must be parsed before any arithmetic.
	 */
	@SerializedName("WjbaatPointsPerAED")
	public String WjbaatPointsPerAED;
	
	/**
	 * Drawer rows 8, 9 and 10 open the Instagram, Twitter and Facebook links.
	 */
	@SerializedName("UserInstagram")
	public String UserInstagram;
	
	@SerializedName("UserTwitter")
	public String UserTwitter;
	
	@SerializedName("UserFacebook")
	public String UserFacebook;
	
	@SerializedName("UsDollarPerAED")
	public String UsDollarPerAED;
}
