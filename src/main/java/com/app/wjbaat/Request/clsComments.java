/*
 * Gson model of one comment with its text, the InsertedOn value, the commenter's name and user id,
 * all as strings.
 */
package com.app.wjbaat.Request;

import com.google.gson.annotations.SerializedName;

public class clsComments
{
	@SerializedName("Comment")
	public String Comment;

	@SerializedName("InsertedOn")
	public String InsertedOn;

	@SerializedName("Name")
	public String Name;

	@SerializedName("UserID")
	public String UserID;
}
