/*
 * Request body for the JSON service, adding a string-to-string argument table sent under the
 * Arguments key.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

public class clsAPIRequest extends clsRequest
{
	@SerializedName("Arguments")
	public Hashtable<String,String> arguments;
}
