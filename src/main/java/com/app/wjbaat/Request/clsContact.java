/*
 * Gson model of contact details: an email, a telephone number and a map URL, each a string.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsContact
{
	@SerializedName("ContactEmail")
	public String ContactEmail;
	@SerializedName("ContactTelephone")
	public String ContactTelephone;
	@SerializedName("MapUrl")
	public String MapUrl;
}
