/*
 * Keeps process-wide state in static fields that every screen reads and writes directly, and wraps
 * the private preferences file named wjbaat for values that outlive the process. Static values
 * reset when a new process starts; preference values stay until changed or removed by SignOut.
 */
package com.app.wjbaat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The app's preferences and the values that the screens share while an order is made.
 */
public class Settings
{
	// The backend and its image folders; they point at the backend's stand-in on this machine.
	public static String ServiceURL = "http://localhost:8080/api";
	public static String RestaurantLogo = "http://localhost:8080/images/";
	public static String MealsPhoto = "http://localhost:8080/images/";
	public static String OffersPhoto = "http://localhost:8080/images/";
	public static String CustomerPhoto = "http://localhost:8080/images/";
	/**
	 * Milliseconds. ImageLoader applies it to connecting and to reading separately, so one image
	 * request can wait up to 30 s plus 30 s.
	 */
	public static int RequestTimeOut = 30000;

	public static String AppLang;
	public static String Currency = "AED";
	/**
	 * 0 means nobody is signed in; SignOut resets both this and the stored UserID to 0.
	 */
	public static int UserId = 0;
	public static boolean sUseLocation = false;
	public static String sSearchString = "";
	public static String sCoverCityAreaID = "";
	public static String sCoverCityAreaName = "";

	public static boolean sOrDeR_DeliveryAddress = false;
	public static boolean sOrDeR_EditBasket = false;
	public static boolean sOrDeR_EditDeliveryAddress = false;
	public static boolean sOrDeR_EditDeliveryType = false;
	public static String sOrDeR_DeliveryType = "";
	public static String sOrDeR_MealEditID = "";
	public static String sOrDeR_MealEditOptionID = "";
	public static String sOrDeR_Payment_GrandTotal = "0";
	public static String sOrDeR_Payment_ServiceTax = "0";
	public static String sOrDeR_Payment_Total = "0";
	public static String sOrDeR_RestaurantID = "";

	public static String sTemp_Firstname = "";
	public static String sTemp_Lastname = "";
	public static String sTemp_Mobile = "";
	public static String sTemp_Email = "";
	public static String sTemp_City = "";
	public static String sTemp_CityID = "";
	public static String sTemp_CityArea = "";
	public static String sTemp_CityAreaID = "";
	public static String sTemp_Company = "";
	public static String sTemp_FlatOrHouseNo = "";
	public static String sTemp_ApartmentOrLocality = "";
	public static String sTemp_Postcode = "";
	public static String sTemp_Address = "";
	public static String sTemp_DeliveryInstruction = "";
	public static int sTemp_OfferStatus = 0;
	public static int sTemp_Reorder = 0;

	// The basket outlives a recreated activity.
	private static ArrayList<CartListObject> sCartItemsList = new ArrayList<CartListObject>();
	/**
	 * Each Settings instance starts with a reference to the same static list, so items added
	 * through one are seen through all; assigning a new list to this field ends that sharing for
	 * that instance only.
	 */
	public ArrayList<CartListObject> CartItemsList = sCartItemsList;

	public SharedPreferences preference;

	public Settings(Context context)
	{
		preference = context.getSharedPreferences("wjbaat", Context.MODE_PRIVATE);
	}

	public void setString(String key, String value)
	{
		// commit writes to disk synchronously on the calling thread before returning.
		preference.edit().putString(key, value).commit();
	}

	public void setInt(String key, int value)
	{
		preference.edit().putInt(key, value).commit();
	}

	// The language and the push registration stay with the device.
	public void SignOut()
	{
		setInt("UserID", 0);
		UserId = 0;
		// The listed keys are removed with one editor and one commit; a key that was never stored
		// is simply ignored.
		SharedPreferences.Editor editor = preference.edit();
		for (String key : new String[] { "FirstName", "LastName", "Email", "Mobile", "UserPhoto", "status", "message", "UserOrderCount" })
		{
			editor.remove(key);
		}
		editor.commit();
	}
}
