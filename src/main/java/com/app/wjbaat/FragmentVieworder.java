/*
 * Builds the order review screen and submits the order. When the view is created it rebuilds a set
 * of parallel display lists from the activity's shared cart (ActivityMain.settings.CartItemsList),
 * works out item subtotals, service tax and a grand total, and fills the contact, delivery and
 * table-booking sections from saved preferences. Tapping the payment row starts an OrderSetLoader
 * thread, which posts a JSON setOrder request and stores the parsed reply in getOrderSetResponse.
 * It then messages OrderSetHandler, which shows an error or clears the cart and navigates on. If
 * no GCM registration id is stored, one is fetched in the background and saved, and it is later
 * sent as DeviceToken.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsOrderSetResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FragmentVieworder extends Fragment{
	
	
	
	public ListView lv_CartItemsList;
	
	public TextView tv_BasketTotal;
	public TextView tv_City,tv_CityArea;
	public TextView tv_orderdelivery;

	/**
	 * Running totals in the currency shown by Settings.Currency. Both are reset on every
	 * onCreateView, so recreating the view does not add to earlier values.
	 */
	public float fOrderTotal = 0;
	public float fGrandTotal = 0;
	
	//Google Cloud Function
	private static final int ACTION_PLAY_SERVICES_DIALOG=100;
	/**
	 * Sender id passed to GoogleCloudMessaging.register by GCMRegistrationTask.
	 */
	private static final String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
	/**
	 * Preference key for the stored registration id. Its value equals the literal key used when
	 * the id is saved and when it is read as DeviceToken, so all three refer to the same entry.
	 */
	private static final String PREF_GCM_REG_ID="PREF_GCM_REG_ID";
	/**
	 * These message codes are not used by the handlers in this class. The only message sent
	 * carries a "total" value instead.
	 */
	protected static final int MSG_REGISTER_WITH_GCM=101;
	protected static final int MSG_REGISTER_WEB_SERVER=102;
	protected static final int MSG_REGISTER_WEB_SERVER_SUCCESS=103;
	protected static final int MSG_REGISTER_WEB_SERVER_FAILURE=104;
	/**
	 * Holds either the stored registration id or the one most recently returned by register. It
	 * stays at its old value if register throws.
	 */
	private String gcmRegId;
	private SharedPreferences prefs;
	GoogleCloudMessaging gcm;
	// Google Coulud Function
	
	clsAPIRequest req1 = new clsAPIRequest();
	
	/**
	 * Created by CartItemsListAdapter's constructor each time an adapter is built.
	 */
	public ImageLoader imageLoader;
	
	/**
	 * Offer type read from preferences in onCreateView. "Points" turns on the points-balance
	 * check, the Paid status and the redeem amount in the request.
	 */
	public String Offertype;
	
	
	
	public String sOrDeR_Company;
	public String sOrDeR_FirstName;
	public String sOrDeR_LastName;
	public String sOrDeR_Mobile;
	public String sOrDeR_EMail;
	public String sOrDeR_CityCoverAreaID;
	
	/**
	 * Sent as DeliveryCityAreaID. It starts as Settings.sTemp_CityAreaID, but runJSONParser
	 * overwrites it in every delivery-type branch before sending.
	 */
	public String sOrDeR_CityArea;
	public String sOrDeR_FlatOrHouseNo;
	public String sOrDeR_ApartmentOrLocality;
	public String sOrDeR_Postcode;
	public String sOrDeR_DeliveryCharge;
	public String sOrDeR_CityAreaID;
	public String sOrDeR_CityAreaname;
	/**
	 * Sent as DeliveryRestaurantLocationID. On a reorder (Settings.sTemp_Reorder == 1) it comes
	 * from the Order_CityAreaID preference, otherwise from CityAreaID.
	 */
	public String sOrDeR_CityAreaRestaurantLocationID;
	public String sOrDeR_Address;
	public String sOrDeR_DeliveryInstruction;

	/**
	 * Multiplier taken from ActivityMain.setWjbaatpointperaed(). For Points orders, runJSONParser
	 * multiplies the grand total by it to get OrderRedeem_point.
	 */
	public String sOrDeR_wjbaatpointaed;
	public String sOrDeR_CityID;
		
	public String sOrDeR_Cityname;
	public String sCityID;
	public String sDate;
	public String sCityAreaID;
	public String sOrLanguage;
		
	public String sNumSeat;	
    /**
     * Booking time in Unix seconds, sent as BookDate. It is an empty string unless the delivery
     * type is Book Table and the saved date parses.
     */
    public String sOrderTimestamp;
    public String sDeliverytime;
    public String sServiceTax;
    public String sServiceTaxValue;
    public String sDeliveryCharge;
    public String sRestaurantID;
    public String sRestaurantName;
    public String sRestaurantLogo;
    public String sMinimumOrderValue;
    public String sDeviceToken;
    
    /* Define Variable for Interact With Network Service */
	clsOrderSetResponse getOrderSetResponse;
	
	/**
	 * Parallel lists: index i in each list describes cart item i. They are filled together in
	 * onCreateView, and the adapter copies and reads them by the same position, so they must stay
	 * equal in length and order.
	 */
	final ArrayList<String> List_CartItemMealID = new ArrayList<String>();
    final ArrayList<String> List_CartItemMealName = new ArrayList<String>();
    final ArrayList<String> List_CartItemMealDescription = new ArrayList<String>();    
    final ArrayList<String> List_CartItemMealPrice = new ArrayList<String>();
    final ArrayList<String> List_CartItemQuantity = new ArrayList<String>();
    final ArrayList<String> List_CartItemSubTotal = new ArrayList<String>();
    final ArrayList<String> List_CartMealOptionItems = new ArrayList<String>();
    final ArrayList<String> List_CartMealOptionItemsPrize = new ArrayList<String>();

	OrderSetLoader OrderSet_Loader;
	ProgressBar progressBar;
	
	View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 4); // View_order screen value 4
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// This local view, not the view field, is the one inflated, filled and returned.
		View view = inflater.inflate(R.layout.fragment_view_order, container, false);
		
		RelativeLayout rl_GoToOrderPaymentMethod = (RelativeLayout)view.findViewById(R.id.rl_GoToOrderPaymentMethod);
		
    	setHasOptionsMenu(true);
    	
    	// With an empty cart, this navigates to screen 11, but the rest of the method still runs.
    	// The loop then adds nothing and the order total stays 0.
    	if(((ActivityMain)getActivity()).settings.CartItemsList.size() <= 0){
			((ActivityMain)getActivity()).selectItem(11);
		}
    	
    		// Registration is attempted only when Play Services reports success and no id has been
    		// stored yet. A stored non-empty id skips the network call.
    		if(isGoogelPlayInstalled()){   		
        		gcm=GoogleCloudMessaging.getInstance(getActivity());       		
        		gcmRegId=((ActivityMain)getActivity()).settings.preference.getString(PREF_GCM_REG_ID, "");
        		if (TextUtils.isEmpty(gcmRegId)) {
        			new GCMRegistrationTask().execute();
        		}       		
        	}		
    	
    	fOrderTotal = 0;
    	fGrandTotal = 0;
    	// removeAll with the list itself empties it. The lists are final fields that survive view
    	// recreation, so without clearing them a second onCreateView would duplicate every row.
    	List_CartItemMealID.removeAll(List_CartItemMealID);
    	List_CartItemMealName.removeAll(List_CartItemMealName);
    	List_CartItemMealDescription.removeAll(List_CartItemMealDescription);
    	List_CartItemMealPrice.removeAll(List_CartItemMealPrice);
    	List_CartItemQuantity.removeAll(List_CartItemQuantity);
    	List_CartItemSubTotal.removeAll(List_CartItemSubTotal);
    	List_CartMealOptionItems.removeAll(List_CartMealOptionItems);
    	List_CartMealOptionItemsPrize.removeAll(List_CartMealOptionItemsPrize);
        
		// Each pass reads one cart item, builds its option text and option price, recomputes its
		// subtotal, and appends one entry to each parallel list.
		for (int i = 0; i < ((ActivityMain)getActivity()).settings.CartItemsList.size(); i++) {	

			String sMealID = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).MealID;
			String sMealName = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).MealName;
			String sMealDescription = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).MealDescription;
			String sMealPrice = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).MealPrice;
			String sQuantity = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).Quantity;
			String sItemSubTotal = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).CartItemSubTotal;
			/*
			 * Get and Retrieve MealOptionItems and assemble it into single string format
			 * */
			Integer sMealOptionItems = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).Attribs.size();
			Integer sMealOptionItemsPrice = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).AttributesPrize.size();
			
			String MealOptionItem ="";
			float MealOptionItemPrice = 0;
			String MealItemoptiontype;
			Iterator<String> myVeryOwnIterator,mItem;
			
			// Builds the option text as each attribute key on its own line, followed by an
			// indented line of its values joined by commas. For example, Size -> [Large] and
			// Extras -> [Cheese, Olives] give "Size\n  Large\nExtras\n  Cheese,Olives\n".
			if(sMealOptionItems > 0){
				myVeryOwnIterator = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).Attribs.keySet().iterator();
				while(myVeryOwnIterator.hasNext()){
				    String key = myVeryOwnIterator.next();
				    
				    mItem = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).Attribs.get(key).iterator();
				    MealOptionItem += key + "\n";
				    MealItemoptiontype = "  ";
				    int mi = 0;
				    while (mItem.hasNext()) {
				    	String value = mItem.next();
				    	// mi counts values within one key, so a comma goes before every value
				    	// except the first.
				    	if(mi ==0){
				    		MealItemoptiontype += value;
				    	}else{
				    		MealItemoptiontype += "," +value;
				    	}
				    	mi++;
					}
				    MealOptionItem+= MealItemoptiontype + "\n"; 					
				}
		}		
		
		// Adds every price string under every key of AttributesPrize into one option total. Each
		// value must parse as a float; prices of 1.5 and 0.5 give 2.0.
		if(sMealOptionItemsPrice> 0){
            Iterator<Integer> myVeryOwnIteratorPrize = ((ActivityMain)getActivity()).settings.CartItemsList.get(i).AttributesPrize.keySet().iterator();

            while(myVeryOwnIteratorPrize.hasNext()){
            	Integer prizekey = myVeryOwnIteratorPrize.next();
				Iterator<String> mItemPrize =((ActivityMain)getActivity()).settings.CartItemsList.get(i).AttributesPrize.get(prizekey).iterator();
				while (mItemPrize.hasNext()) {
					String prize_value = mItemPrize.next();
					MealOptionItemPrice += Float.parseFloat(prize_value);
				}
            }			              
		}
			float sub_total = Float.parseFloat(sItemSubTotal) + MealOptionItemPrice;
			Float fOptionsPrice = MealOptionItemPrice;
					
		float fSubTotal;
		// Unit price plus options, times quantity. Meal price 12.50 with options 2.00 and quantity
		// 3 gives 43.50. When there are no options, both branches give the same result.
		if(fOptionsPrice > 0){
			fSubTotal = (Float.parseFloat(sMealPrice) + fOptionsPrice)*Float.parseFloat(sQuantity);
		}else{
			fSubTotal = Float.parseFloat(sMealPrice)*Float.parseFloat(sQuantity);
		}			
		((ActivityMain)getActivity()).settings.CartItemsList.get(i).CartItemSubTotal = String.valueOf(fSubTotal);
			
		/*
		 * Temporary Add the objects in the Array list
		 * */
		List_CartMealOptionItems.add(MealOptionItem);
		List_CartItemMealID.add(sMealID);
		List_CartItemMealName.add(sMealName);
		List_CartItemMealDescription.add(sMealDescription);
		List_CartItemMealPrice.add(sMealPrice);
		// Stores the option total per unit, not per line. The adapter adds it to the meal price
		// and multiplies by quantity again.
		List_CartMealOptionItemsPrize.add(String.valueOf(fOptionsPrice));
		List_CartItemQuantity.add(sQuantity);
		List_CartItemSubTotal.add(String.valueOf(fSubTotal));							
			
		fOrderTotal += fSubTotal;
		}
		
		// Shared static read back by runJSONParser as PaymentTotal. It holds the sum before tax
		// and delivery charge.
		Settings.sOrDeR_Payment_Total = String.valueOf(fOrderTotal);
		
    	TextView tv_SubTotal = (TextView) view.findViewById(R.id.tv_SubTotal);   
    	TextView tv_MinimumOrderValue = (TextView) view.findViewById(R.id.tv_MinimumOrderValue);
    	TextView tv_MealPrice = (TextView) view.findViewById(R.id.tv_MealPrice);
    	TextView tv_ServiceChargeLabel = (TextView) view.findViewById(R.id.tv_ServiceChargeLabel);
    	TextView tv_ServiceCharge = (TextView) view.findViewById(R.id.tv_ServiceCharge);
    	TextView tv_DeliveryCharges = (TextView) view.findViewById(R.id.tv_DeliveryCharges);
		LinearLayout ll_DeliveryAddressContainer = (LinearLayout) view.findViewById(R.id.ll_DeliveryAddressContainer);
		LinearLayout ll_BookTableContainer = (LinearLayout) view.findViewById(R.id.ll_BookTableContainer);
		
		// The delivery type decides which sections are visible. Pick Up and Book Table hide the
		// address block, only Book Table shows the booking block, and both leave the delivery
		// charge empty so the grand total excludes it.
		if (Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up"))   {
			ll_DeliveryAddressContainer.setVisibility(View.GONE);
			ll_BookTableContainer.setVisibility(View.GONE);
			sOrDeR_DeliveryCharge = "";
		    }
	    else if (Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table"))   {
		ll_DeliveryAddressContainer.setVisibility(View.GONE);
		ll_BookTableContainer.setVisibility(View.VISIBLE);
		sOrDeR_DeliveryCharge = ""; 
									 }
		else{
			ll_DeliveryAddressContainer.setVisibility(View.VISIBLE);
			ll_BookTableContainer.setVisibility(View.GONE);
			sOrDeR_DeliveryCharge = ((ActivityMain) getActivity()).settings.preference
					.getString("sOrDeR_DeliveryCharge", "");
			
		}
        	
      LinearLayout ll_deliverycharge = (LinearLayout) view.findViewById(R.id.ll_deliverycharge);
      // The charge row is only made visible here when a charge exists. Otherwise it keeps whatever
      // visibility the layout gives it.
      if(! sOrDeR_DeliveryCharge.equalsIgnoreCase("")){
      	ll_deliverycharge.setVisibility(View.VISIBLE);
      	tv_DeliveryCharges.setText(Settings.Currency + " "+ sOrDeR_DeliveryCharge);
        }
    	
    	TextView tv_GrandTotal = (TextView) view.findViewById(R.id.tv_GrandTotal);
    	    	
        sServiceTax = (((ActivityMain) getActivity()).settings.preference
				.getString("sServiceTax", ""));
        // Tax is the order total times the saved percentage divided by 100, formatted with
        // Locale.US so the decimal separator is always a point, which the Float.parseFloat on the
        // next lines needs. A total of 40 at 5 percent gives "2.00".
        sServiceTaxValue = String.format(Locale.US, "%.2f", (fOrderTotal * Float.parseFloat(sServiceTax) / 100));
    	    	
    	// Continuing the example, a grand total of 40 + 2.00 = 42.00 without a delivery charge, or
    	// 45.00 with a charge of 3. fGrandTotal is only displayed; the request reads
    	// Settings.sOrDeR_Payment_GrandTotal instead.
    	if(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up")||Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")||sOrDeR_DeliveryCharge.equalsIgnoreCase(""))
      {
    		fGrandTotal = fOrderTotal + Float.parseFloat(sServiceTaxValue);	
      }
    	else {
    		fGrandTotal = fOrderTotal + Float.parseFloat(sServiceTaxValue) + Float.parseFloat(sOrDeR_DeliveryCharge);
    	}
		// Shared static read back by runJSONParser as PaymentServiceTax.
		Settings.sOrDeR_Payment_ServiceTax = sServiceTaxValue;

        tv_SubTotal.setText(Settings.Currency + " " + String.format(Locale.US, "%.2f",fOrderTotal));
        String servicetax_text = ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentBasket_servicetax);
        tv_ServiceChargeLabel.setText(servicetax_text +"("+ sServiceTax + "%)" );
        tv_ServiceCharge.setText(Settings.Currency + " "+ sServiceTaxValue);
        tv_GrandTotal.setText(Settings.Currency + " "+ String.format(Locale.US, "%.2f", fGrandTotal));    
			
		lv_CartItemsList = (ListView) view.findViewById(R.id.lv_CartItemsList);
		// The adapter copies these lists, so clearing them on a later onCreateView does not change
		// an adapter already attached.
		CartItemsListAdapter adapter = new CartItemsListAdapter(getActivity(), List_CartItemMealID, List_CartItemMealName, List_CartItemMealDescription, List_CartItemMealPrice, List_CartItemQuantity,List_CartMealOptionItems,List_CartMealOptionItemsPrize);
		
		lv_CartItemsList.setAdapter(adapter);
		lv_CartItemsList.setVisibility(View.VISIBLE);
		Utility.setListViewHeightBasedOnChildren(lv_CartItemsList);
		
    	
// Contact Information Set		
		TextView tv_Fname = (TextView) view.findViewById(R.id.tv_Fname); 
		TextView tv_Lname = (TextView) view.findViewById(R.id.tv_Lname);     	
		TextView tv_Email = (TextView) view.findViewById(R.id.tv_Email);     	  
		TextView tv_Mobile = (TextView) view.findViewById(R.id.tv_Mobile);

		
		// Each contact value falls back to an empty string when the preference is missing, so the
		// labels and the later request arguments are never null from this source.
		sOrDeR_FirstName = ((ActivityMain) getActivity()).settings.preference.getString(
				"sOrDeR_FirstName", "");
		sOrDeR_LastName = ((ActivityMain) getActivity()).settings.preference.getString(
				"sOrDeR_LastName", "");
		sOrDeR_Mobile = ((ActivityMain) getActivity()).settings.preference.getString(
				"sOrDeR_Mobile", "");
		sOrDeR_EMail = ((ActivityMain) getActivity()).settings.preference.getString(
				"sOrDeR_EMail", "");
		sOrDeR_Cityname = ((ActivityMain) getActivity()).settings.preference.getString(
				"sOrDeR_City", "");

		
		
		
			tv_Fname.setText(sOrDeR_FirstName);
			tv_Lname.setText(sOrDeR_LastName);
			tv_Mobile.setText(sOrDeR_Mobile);
			tv_Email.setText(sOrDeR_EMail);
	

		
// Delivery Address Information Set		
		TextView tv_Cityname = (TextView) view.findViewById(R.id.tv_Cityname);   	
    	TextView tv_Cityarea = (TextView) view.findViewById(R.id.tv_Cityarea);  
    	TextView tv_Company = (TextView) view.findViewById(R.id.tv_Company);
    	TextView tv_FlatHouseNo = (TextView) view.findViewById(R.id.tv_FlatHouseNo);
    	TextView tv_Apartment = (TextView) view.findViewById(R.id.tv_Apartment);
    	TextView tv_Postcode = (TextView) view.findViewById(R.id.tv_Postcode);
    	TextView tv_Address = (TextView) view.findViewById(R.id.tv_Address);
    	TextView tv_DeliveryInstructions =  (TextView) view.findViewById(R.id.tv_DeliveryInstructions);

        TextView tv_OrderDeliverytype = (TextView) view.findViewById(R.id.tv_OrderDeliverytype);
        TextView tv_OrderDeliverytime = (TextView) view.findViewById(R.id.tv_OrderDeliverytime);

        TextView tv_EditDeliverytype = (TextView) view.findViewById(R.id.tv_EditDeliverytype);
        TextView tv_EditContactdetail = (TextView) view.findViewById(R.id.tv_EditContactdetail);

        tv_OrderDeliverytype.setText(Settings.sOrDeR_DeliveryType);
        String delivertime_text = ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDelivery_deliverytime_label);
        sDeliverytime =  ((ActivityMain)getActivity()).settings.preference.getString("Deliverytime", "");
        // The delivery-time label is set only for delivered orders. Pick Up and Book Table leave
        // the layout's own text.
        if( (!Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up"))  && (!Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")) ){    	
           	tv_OrderDeliverytime.setText(delivertime_text + " "+ sDeliverytime);
        }
        TextView tv_orderdelivery = (TextView) view.findViewById(R.id.tv_orderdelivery);
    	Offertype =  (((ActivityMain)getActivity()).settings.preference.getString("Offertype", ""));
    	sOrDeR_wjbaatpointaed = (((ActivityMain)getActivity()).setWjbaatpointperaed());
        // For Points offers, the submit label changes to say the order is placed directly, because
        // no separate payment step follows.
        if(Offertype.equalsIgnoreCase("Points")){
            tv_orderdelivery.setText("PLACE ORDER");
        }
    	
	    sOrDeR_CityAreaname = ((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_CityArea","");
    	
	    sOrDeR_CityID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityID", "");

		sCityAreaID = ((ActivityMain)getActivity()).settings.preference
		.getString("sOrDeR_CityAreaID", "");
		sOrDeR_Company = (((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_Company", ""));
		sOrDeR_FlatOrHouseNo = (((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_FlatOrHouseNo", ""));
		sOrDeR_ApartmentOrLocality = (((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_ApartmentOrLocality", ""));
		sOrDeR_Postcode = (((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_Postcode", ""));
		sOrDeR_Address = (((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_Address", ""));
		sOrDeR_DeliveryInstruction = (((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_DeliveryInstruction", ""));
	
		// sCityID keeps the chosen city id for the Pick Up and Book Table branches of
		// runJSONParser.
		sCityID = sOrDeR_CityID;
		sOrDeR_CityArea = Settings.sTemp_CityAreaID;
		
		tv_Cityname.setText(sOrDeR_Cityname);
		tv_Cityarea.setText(sOrDeR_CityAreaname);
		tv_Company.setText(sOrDeR_Company);
		tv_FlatHouseNo.setText(sOrDeR_FlatOrHouseNo);
		tv_Apartment.setText(sOrDeR_ApartmentOrLocality);
		tv_Postcode.setText(sOrDeR_Postcode);
		tv_Address.setText(sOrDeR_Address);
		tv_DeliveryInstructions.setText(sOrDeR_DeliveryInstruction);
		
		
// Book Table Information Set 
		TextView tv_NumberofSeat = (TextView) view.findViewById(R.id.tv_NumberofSeat);
		TextView tv_BookTableTime = (TextView) view.findViewById(R.id.tv_BookTableTime);
	    sNumSeat = (((ActivityMain)getActivity()).settings.preference
				.getString("sOrDeR_NumberofSeats", ""));;
		sDate = (((ActivityMain)getActivity()).settings.preference
				.getString("sOrDeR_BookTableDate", ""));;
		
		// The saved booking date is read as day-month-year hour:minute in the device's default
		// time zone and locale. getTime()/1000 turns milliseconds into whole Unix seconds.
		if(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")){
		//Set Date in UnixTimeStamp
		    String myformat = "dd-MM-yyyy HH:mm";

		    SimpleDateFormat formatter = new SimpleDateFormat(myformat);
		    Date date=null;
			try {
			date = formatter.parse(sDate);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if(date != null){
				long date_tim = date.getTime()/1000L;
				sOrderTimestamp = String.valueOf(date_tim);
				System.out.println(date+"Today is " + date_tim);
			}else{
				// A date that does not parse (e.g. the time picker was cancelled) sends no timestamp
				sOrderTimestamp = "";
			}
		}
		else{
			// No booking timestamp for other delivery types
			sOrderTimestamp = "";
		}
		
		tv_NumberofSeat.setText(sNumSeat);	
		tv_BookTableTime.setText(sDate);
		
		TextView tv_ordereditbasket = (TextView) view.findViewById(R.id.tv_ordereditbasket);
		tv_ordereditbasket.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Clears the edit-basket flag before opening screen 15.
				Settings.sOrDeR_EditBasket = false;
				((ActivityMain)getActivity()).selectItem(15);
			}
		});
	    
		
		
		TextView tv_EditDeliveryaddress = (TextView) view.findViewById(R.id.tv_EditDeliveryaddress);
    	TextView tv_EditBookTable = (TextView) view.findViewById(R.id.tv_EditBookTable);
    	tv_EditDeliveryaddress.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {			
				
					// Contact details, delivery address and booking details all set the same flag
					// and open screen 17.
					Settings.sOrDeR_EditDeliveryAddress = true;
					((ActivityMain)getActivity()).selectItem(17);
			}});

	    tv_EditDeliverytype.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Marks that the delivery type is being edited, then opens screen 16.
				Settings.sOrDeR_EditDeliveryType = true;
				((ActivityMain)getActivity()).selectItem(16);
			}});
	
	    tv_EditContactdetail.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {
			Settings.sOrDeR_EditDeliveryAddress = true;
			((ActivityMain)getActivity()).selectItem(17);
		}});
    
	    tv_EditBookTable.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Settings.sOrDeR_EditDeliveryAddress = true;
				((ActivityMain)getActivity()).selectItem(17);
			}});
		
		rl_GoToOrderPaymentMethod.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// findViewById on the clicked row searches only that row's children.
				progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
							
			// Only Pick Up and Book Table orders with a Points offer are checked against the
			// user's point balance before sending. Delivered orders and non-Points offers go
			// straight to the request.
			if( (Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up"))  || (Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")) ){
			
				if(Offertype.equalsIgnoreCase("Points")){
					
					String UserWjbaatPointAED = ((ActivityMain)getActivity()).settings.preference.getString("UserWjbaatPointAED", "");
				    // Both the grand total and UserWjbaatPointAED must parse as floats. Writing
				    // the value back normalises the shared string; "45" becomes "45.0".
				    Float sOrDeR_Payment_GrandTotal = Float.parseFloat(Settings.sOrDeR_Payment_GrandTotal);
				    Settings.sOrDeR_Payment_GrandTotal = String.valueOf(sOrDeR_Payment_GrandTotal);
				    
				    // Sending is blocked when the total exceeds the balance. With a total of 45.0
				    // and a balance of 40, the alert is shown and nothing is sent.
				    if(sOrDeR_Payment_GrandTotal > Float.parseFloat(UserWjbaatPointAED)){
						((ActivityMain)getActivity()).
						displayAlert("Payment Error", (((ActivityMain) getActivity()).getResources()
							.getString(R.string.FragmentOrderDeliveryValidatePointAED1)
							+" " + UserWjbaatPointAED +" "+((ActivityMain) getActivity()) .getResources()
							.getString(R.string.FragmentOrderDeliveryValidatePointAED2)));
							
					}else{		
						// Call Order Set WebService
						if (((ActivityMain)getActivity()).checkInternetConnection()) {
							 // The loader runs off the main thread, and its result returns through
							 // OrderSetHandler. If checkInternetConnection is false, nothing else
							 // happens in this listener.
							 OrderSet_Loader = new OrderSetLoader(OrderSetHandler);
							 OrderSet_Loader.start();
							 } 							
					}
				}
				else{				
				// Call Order Set WebService
				if (((ActivityMain)getActivity()).checkInternetConnection()) {
					 OrderSet_Loader = new OrderSetLoader(OrderSetHandler);
					 OrderSet_Loader.start();
					 } 
				}
			}else{
				// Call Order Set WebService
			if (((ActivityMain)getActivity()).checkInternetConnection()) {
				 OrderSet_Loader = new OrderSetLoader(OrderSetHandler);
				 OrderSet_Loader.start();
				 } 
			}			
			}
		});
		return view;	
		
    }
	/* Google Cloud Messaging ***********************************************************/
	
	// Get Google Play Service
	
	private boolean isGoogelPlayInstalled(){
		// Returns true only when Play Services reports SUCCESS. For a recoverable error it shows
		// Google's fix-up dialog with request code ACTION_PLAY_SERVICES_DIALOG; otherwise it shows
		// a toast.
		boolean bFlag= false;
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
						ACTION_PLAY_SERVICES_DIALOG).show();
			} else {
				Toast.makeText(getActivity(), "Google Play Service is not installed", Toast.LENGTH_SHORT)
						.show();
			}
		}else{
			bFlag = true;
		}
		return bFlag;
	}
	
	/**
	 * Fetches a GCM registration id off the main thread and saves it through ActivityMain.settings
	 * when the task completes.
	 */
	private class GCMRegistrationTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			if(gcm == null && isGoogelPlayInstalled()){
				gcm=GoogleCloudMessaging.getInstance(getActivity());
			}
			try {
				// If register throws IOException, gcmRegId keeps its earlier value, which is the
				// empty string read in onCreateView. That empty value is then saved, so the next
				// onCreateView tries registration again.
				gcmRegId=gcm.register(GCM_SENDER_ID);
			} catch (IOException e) {
				e.printStackTrace();
			}			
			return gcmRegId;
			
		}
		@Override
		protected void onPostExecute(String result) {
			// Any non-null result is saved, including an empty one.
			if(result != null ){
				((ActivityMain)getActivity()).settings.setString("PREF_GCM_REG_ID", result);
			}
		}
		
	}
	/* Google Cloud Message */
	/*************************** OrderSet***********************************/
	
	private class OrderSetLoader extends Thread {
		/**
		 * Handler that receives the completion message. Because it is OrderSetHandler,
		 * handleMessage runs on that handler's thread rather than on this worker thread.
		 */
		Handler mHandler;

		OrderSetLoader(Handler h) {
			mHandler = h;
		}

		public void run() {
			// The result is stored in the shared field before the message is sent, so the handler
			// always sees this request's response.
			getOrderSetResponse = runJSONParser();

			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// Always -1, so OrderSetHandler's total <= 0 branch runs for every response.
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);

		}

		/**
		 * Builds the setOrder request from the fragment's fields, the shared Settings statics and
		 * preferences, posts it as JSON, and parses the reply. Any exception, including a failed
		 * parse or network error, yields an empty clsOrderSetResponse, which the handler reports
		 * as a generic failure.
		 */
		public clsOrderSetResponse runJSONParser() {

			try {
				Integer iUserID = ((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
				
				String sOrder_CityID = sOrDeR_CityID;
				String sOrder_CityAreaID = sCityAreaID;
				
				sOrLanguage = ((ActivityMain)getActivity()).settings.preference.getString("UserLanguage", "");
				
				String DeliveryCharge="";
				String Cover_cityareaID = Settings.sCoverCityAreaID;
				String DeliveryType = "";
				String Offer_type = "";
								
				// Every type except Pick Up sends the OrderDeliveyCharge preference, Book Table
				// included. Pick Up also blanks the delivery time field.
				if( ! Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up") ){
					DeliveryCharge = ((ActivityMain)getActivity()).settings.preference
							.getString("OrderDeliveyCharge", "");
				}else{
					sDeliverytime = "";
				}
				
				// Pick Up is sent as "Take Away". Pick Up and Book Table use the chosen city and
				// the restaurant's CityAreaID for the delivery area; delivered orders use
				// Settings.sCoverCityAreaID.
				if( Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up")){
					DeliveryType = "Take Away";
					sOrder_CityID = sCityID;
					sOrDeR_CityArea = ((ActivityMain)getActivity()).settings.preference.getString("CityAreaID","");
					sOrder_CityAreaID  = sCityAreaID;
				}
				else if( Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")){
					DeliveryType = "Book Table";
					sOrder_CityID = sCityID;
					sOrDeR_CityArea = ((ActivityMain)getActivity()).settings.preference.getString("CityAreaID","");
					sOrder_CityAreaID  = sCityAreaID;
				}
				else{
					DeliveryType = Settings.sOrDeR_DeliveryType;
					sOrDeR_CityArea = Cover_cityareaID;
				}
				
				if(Settings.sTemp_Reorder == 1){
					sOrDeR_CityAreaRestaurantLocationID = ((ActivityMain)getActivity()).settings.preference.
							getString("Order_CityAreaID", "");
				}else{
					sOrDeR_CityAreaRestaurantLocationID = ((ActivityMain)getActivity()).settings.preference
							.getString("CityAreaID", "");
				}
				
				
				String PaymentMethod = "";
				String PaymentStatus = "Unpaid";
				Float sOrDeR_Payment_GrandTotal = Float.parseFloat(Settings.sOrDeR_Payment_GrandTotal);
				Float Userofferpoints=Float.parseFloat("0.00");

				// Points orders are sent as already paid. The redeem amount is the grand total
				// times the multiplier; with a grand total of 45 and a multiplier of 10 it is
				// 450.0.
				if (Offertype.equalsIgnoreCase("Points")) {
					Userofferpoints = sOrDeR_Payment_GrandTotal*Float.parseFloat(sOrDeR_wjbaatpointaed); // calculate user offer points
					PaymentStatus = "Paid";
					PaymentMethod = "By Wajabat Points";
					Offer_type = "Points";
				}else{
					PaymentStatus = "Unpaid";
					PaymentMethod = "";
				}	
				
				sDeviceToken =((ActivityMain)getActivity()).settings.preference.getString("PREF_GCM_REG_ID", "");
				
				Gson gson = new Gson();
				
				// req1 is a field reused across submissions. Its arguments table is replaced on
				// each call, so no values carry over from an earlier order.
				req1.Controller = "User";
				req1.Action = "setOrder";
				// Hashtable rejects null values with NullPointerException. A null argument such as
				// an unset Settings static therefore ends in the catch below and an empty
				// response.
				req1.arguments = new Hashtable<>();
				
				req1.arguments.put("RestaurantID",  Settings.sOrDeR_RestaurantID);
				req1.arguments.put("language", Settings.AppLang);
				
				req1.arguments.put("UserID", String.valueOf(iUserID));
				req1.arguments.put("FirstName", sOrDeR_FirstName);
				req1.arguments.put("LastName", sOrDeR_LastName);
				req1.arguments.put("Mobile", sOrDeR_Mobile);
				req1.arguments.put("OrderCountryID", "0");
				req1.arguments.put("OrderCityID", sOrder_CityID);
				req1.arguments.put("OrderCityAreaID", sOrder_CityAreaID);
				req1.arguments.put("OrderEmail", sOrDeR_EMail);
				req1.arguments.put("OrderLanguage", sOrLanguage);
				req1.arguments.put("OrderDevice", "ANDROID");
				req1.arguments.put("OrderRedeem_point", String.valueOf(Userofferpoints));
				req1.arguments.put("DeliveryType", DeliveryType);
				req1.arguments.put("DeliveryCharge", DeliveryCharge);
				req1.arguments.put("DeliveryTime", sDeliverytime);
				req1.arguments.put("DeliveryCityID", sOrder_CityID);
				req1.arguments.put("DeliveryCityAreaID", sOrDeR_CityArea);
				req1.arguments.put("DeliveryRestaurantLocationID", sOrDeR_CityAreaRestaurantLocationID);
				req1.arguments.put("DeliveryCompany", sOrDeR_Company);
				req1.arguments.put("DeliveryFlatHouseNO", sOrDeR_FlatOrHouseNo);
				req1.arguments.put("DeliveryApartment", sOrDeR_ApartmentOrLocality);
				req1.arguments.put("DeliveryPostcode", sOrDeR_Postcode);
				req1.arguments.put("DeliveryAddress", sOrDeR_Address);
				req1.arguments.put("DeliveryInstructions", sOrDeR_DeliveryInstruction);
				
				req1.arguments.put("PaymentTotal", Settings.sOrDeR_Payment_Total );
				req1.arguments.put("PaymentServiceTax", Settings.sOrDeR_Payment_ServiceTax);
				req1.arguments.put("PaymentGrandTotal",String.valueOf(sOrDeR_Payment_GrandTotal));
				req1.arguments.put("PaymentMethod", PaymentMethod);
				req1.arguments.put("PaymentStatus", PaymentStatus);
				req1.arguments.put("Offer_type", Offer_type);
				
				req1.arguments.put("DeviceToken", sDeviceToken);
								
				req1.arguments.put("NumberOfSeats", sNumSeat);
				req1.arguments.put("BookDate", sOrderTimestamp);
				
				// The cart is serialised to JSON and then URL-encoded, so it travels as one
				// encoded string inside the outer JSON body rather than as nested objects.
				String CartData = gson.toJson(((ActivityMain)getActivity()).settings.CartItemsList);
				CartData = URLEncoder.encode(CartData, "UTF-8");
				
				req1.arguments.put("CartItem", CartData);
				
				String postMessage = gson.toJson(req1);
				// Call Web service
				HttpParams httpParameters = new BasicHttpParams();
				// The same Settings.RequestTimeOut value, in milliseconds, limits both connecting
				// and waiting for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters,
						Settings.RequestTimeOut);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(Settings.ServiceURL);

				request.setHeader("Content-type", "application/json");
				request.setHeader("Accept", "application/json");

				request.setEntity(new StringEntity(postMessage, "UTF-8"));

				HttpResponse response = client.execute(request);
				HttpEntity resEntity = response.getEntity();
				// Starts from an empty response, so a reply without a body leaves APIError null
				// and the handler shows the generic error.
				getOrderSetResponse = new clsOrderSetResponse();
				if (resEntity != null) {
					InputStream instream = resEntity.getContent();

					String result = convertStreamToString(instream);
					System.out.println("RESULTTT " + result);
					getOrderSetResponse = gson.fromJson(result,
							clsOrderSetResponse.class);
					instream.close();
				}

			} catch (Exception ex) {
				System.out.println(ex.getMessage());
				getOrderSetResponse = new clsOrderSetResponse();
			}

			return getOrderSetResponse;
		}

		/**
		 * Reads the body line by line with the platform default charset, appending a newline after
		 * every line including the last, and closes the stream in all cases.
		 */
		public String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return sb.toString();
		}

	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment. The
	 * alerts and navigation below run there instead of on the loader thread.
	 */
	final Handler OrderSetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				int total = msg.getData().getInt("total");
				if (total <= 0) {
					
					// No APIError means no usable reply, for example after an exception or an
					// empty body. A non-null ErrorMessage is shown as given, and an APIError
					// without a message is treated as success.
					if(getOrderSetResponse.APIError == null){
						((ActivityMain) getActivity()).displayAlert("","Couldn't process your request, try after sometime.");
					}else{
						// On success, the order id and user id are saved and the shared cart is
						// emptied. Points orders show the server message, clear the saved offer
						// type and open screen 31; other orders open screen 18.
						if(getOrderSetResponse.APIError.ErrorMessage != null){
							((ActivityMain) getActivity()).displayAlert("",getOrderSetResponse.APIError.ErrorMessage);
						}else{
							((ActivityMain) getActivity()).settings.setString("OrderID", getOrderSetResponse.SetOrder.OrderID);
							((ActivityMain) getActivity()).settings.setInt("UserID", Integer.parseInt(getOrderSetResponse.SetOrder.UserID));
							
							((ActivityMain) getActivity()).settings.CartItemsList.clear();
							
							if(Offertype.equals("Points")){
								((ActivityMain) getActivity()).displayAlert("Order", getOrderSetResponse.SetOrder.message);
								((ActivityMain) getActivity()).settings.setString("Offertype", "");
								((ActivityMain) getActivity()).selectItem(31);
							}else{
								((ActivityMain)getActivity()).selectItem(18);
							}
						}
					}							
				}
				} catch (Exception ex) {
			}
		}
	};
	/**
	 * Adapter that shows one row per cart item from private copies of the parallel lists made in
	 * its constructor.
	 */
	final class CartItemsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

    	private ArrayList<String> mCartItemMealID = new ArrayList<String>();
        private ArrayList<String> mCartItemMealName;
        private ArrayList<String> mCartItemMealDescription;    
        private ArrayList<String> mCartItemMealPrice;
        private ArrayList<String> mCartItemQuantity;
        private ArrayList<String> mCartMealOptionItem;
        private ArrayList<String> mCartMealOptionItemPrice;
		
		public CartItemsListAdapter(Context context,ArrayList<String> List_CartItemMealID,
		 ArrayList<String> List_CartItemMealName,
		 ArrayList<String> List_CartItemMealDescription,    
		ArrayList<String> List_CartItemMealPrice, 
		ArrayList<String> List_CartItemQuantity,
		ArrayList<String> List_CartMealOptionItems,
		ArrayList<String> List_CartMealOptionItemsPrize) {
			
			// Copying means later changes to the fragment's lists do not alter rows already shown.
			// It also means the adapter only shows the cart as it was when it was built.
			mCartItemMealID.addAll(List_CartItemMealID);
			
			mCartItemMealName = new ArrayList<String>();
			mCartItemMealName.addAll(List_CartItemMealName);

			mCartMealOptionItem = new ArrayList<String>() ;
			mCartMealOptionItem.addAll(List_CartMealOptionItems);
			
			mCartMealOptionItemPrice = new ArrayList<String>();
			mCartMealOptionItemPrice.addAll(List_CartMealOptionItemsPrize);
			
			mCartItemMealDescription = new ArrayList<String>();
			mCartItemMealDescription.addAll(List_CartItemMealDescription);
						
			mCartItemMealPrice = new ArrayList<String>();
			mCartItemMealPrice.addAll(List_CartItemMealPrice);
			
			mCartItemQuantity = new ArrayList<String>();
			mCartItemQuantity.addAll(List_CartItemQuantity);
			
			mInflater = LayoutInflater.from(context);
			imageLoader=new ImageLoader(context);
		}

		@Override
		public int getCount() {
			// The row count follows the meal-id list, so the other lists must be at least as long.
			return mCartItemMealID.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object or id. Anything that needs them gets null and 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated for every position and convertView is ignored, so no recycled
			// row keeps stale text.
			View v = mInflater.inflate(R.layout.fragment_basket_list_item, parent,					false);
			TextView tv_Quantity = (TextView) v.findViewById(R.id.tv_Quantity);
			TextView tv_MealDetails = (TextView) v.findViewById(R.id.tv_MealDetails);
			TextView tv_ItemSubTotal = (TextView) v.findViewById(R.id.tv_ItemSubTotal);
			TextView tv_MealOptionItem = (TextView) v.findViewById(R.id.tv_MealOptionItem);
			
			double dSubTotal;
			
			// The row subtotal is recomputed from the strings: (meal price + option price per
			// unit) times quantity. Price "10.00", options "1.5" and quantity "2" give 23.00. The
			// quantity must be a whole number here, since Integer.parseInt is used.
			float fUnitPrice = (Float.parseFloat(mCartItemMealPrice.get(position))+ Float.parseFloat(mCartMealOptionItemPrice.get(position)));
			dSubTotal = Integer.parseInt(mCartItemQuantity.get(position))* (fUnitPrice);
			
			tv_MealOptionItem.setText(mCartMealOptionItem.get(position));
			tv_Quantity.setText(mCartItemQuantity.get(position));
			tv_MealDetails.setText(mCartItemMealName.get(position));
			tv_ItemSubTotal.setText(Settings.Currency + " " + String.format(Locale.US, "%.2f",dSubTotal));

			return v;
		}

	}   
	
	
		
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates the shared menu and removes the search action, so this screen shows no search
		// item.
		inflater.inflate(R.menu.menu_with_no_items, menu);
		menu.removeItem(R.id.action_search_main_menu);
	}
	
}
