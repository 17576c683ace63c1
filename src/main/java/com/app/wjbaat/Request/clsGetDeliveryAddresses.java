/*
 * Gson model of one saved delivery address: its book id, street address, apartment, flat number,
 * company, postcode, delivery instructions, and the ids and names of its city and city area, all
 * as strings. The SerializedName strings, including Appartment, must match the service keys
 * exactly; the Java field names can change freely.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsGetDeliveryAddresses
{
	@SerializedName("Address")
	public String Address;
	
	@SerializedName("AddressBookID")
	public String AddressBookID;
	
	@SerializedName("Appartment")
	public String Appartment;
	
	@SerializedName("CityAreaID")
	public String CityAreaID;
	
	@SerializedName("CityAreaName")
	public String CityAreaName;
	
	@SerializedName("CityID")
	public String CityID;
	
	@SerializedName("CityName")
	public String CityName;
	
	@SerializedName("Company")
	public String Company;
	
	@SerializedName("DeliveryInstructions")
	public String DeliveryInstructions;
	
	@SerializedName("FlatNo")
	public String FlatNo;
	
	@SerializedName("PostCode")
	public String PostCode;
}
