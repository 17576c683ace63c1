/*
 * Service reply whose Response object maps to the DeleteDeliveryAddress field.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsDeleteDeliveryAddressResponse extends clsResponse
{
	@SerializedName("Response")
	public clsDeleteDeliveryAddress DeleteDeliveryAddress;
}
