/*
 * Service reply whose Response array is read into the GetDeliveryAddresses field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsGetDeliveryAddressesResponse extends clsResponse
{
	@SerializedName("Response")
	public clsGetDeliveryAddresses[] GetDeliveryAddresses;
}
