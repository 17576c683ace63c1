/*
 * Gson model of one clsCmspages entry holding PageID and PageName as strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsCmspages
{
	@SerializedName("PageID")
	public String PageID;
	
	@SerializedName("PageName")
	public String PageName;
}
