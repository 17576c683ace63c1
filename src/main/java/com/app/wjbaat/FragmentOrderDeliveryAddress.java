/*
 * Collects a customer's contact details, plus either a delivery address or a table booking's seat
 * count and date. It prefills them from the ActivityMain preference store and Settings statics,
 * and validates them on submit. Valid pick-up or book-table input starts a worker thread that asks
 * the server whether the customer may order; other delivery types start a thread that fetches the
 * restaurant's delivery charge. Each worker stores its parsed reply in a fragment field, then
 * posts a message to a main-thread Handler that reads that field, shows alerts or a charge dialog
 * and navigates through ActivityMain.selectItem. Form values pass between screens as sOrDeR_
 * preference keys and Settings fields.
 */
package com.app.wjbaat;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsCheckUserResponse;
import com.app.wjbaat.Request.clsOrderDeliveryChargesResponse;
import com.app.wjbaat.Request.clsOrderSetResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Every member casts getActivity() to ActivityMain, so the fragment only works inside that
 * activity: another host throws ClassCastException, and once the fragment is detached
 * getActivity() returns null.
 */
public class FragmentOrderDeliveryAddress extends Fragment {

	/**
	 * Must be ticked before the continue control gets past validation; it is the last check in the
	 * chain.
	 */
	public CheckBox cb_TermsAndConditions;
	/**
	 * Form inputs whose text the click handlers copy into the sOrDeR_ strings; et_no_seats only
	 * takes part in validation for Book Table orders.
	 */
	public EditText et_CompanyName,et_FlatHouseNo,et_Apartment,et_Postcode,et_Address,et_DeliveryInstructions,et_no_seats;
	public EditText et_FirstName,et_LastName,et_MobileNo,et_Email;
	/**
	 * et_date is a TextView, not an EditText: it is filled through the date and time pickers, and
	 * its text becomes sDate.
	 */
	public TextView et_date,tv_BasketTotal,tv_orderdelivery;
	/**
	 * City and area are shown read-only; their text comes from preferences or Settings, and both
	 * must be non-empty for Delivery orders.
	 */
	public TextView tv_City,tv_CityArea;
	public ImageView iv_RestaurantLogo;
	ImageView img_date;
	/**
	 * Snapshot of the form taken by the click handlers. The worker threads read these fields
	 * later, so they must be assigned before a loader starts. sOrDeR_wjbaatpointaed is the
	 * multiplier that turns a grand total into redeemed points.
	 */
	public String sOrDeR_FirstName,sOrDeR_LastName,sOrDeR_Mobile,sOrDeR_EMail,sOrDeR_City,sOrDeR_CityArea,sOrDeR_Company,sOrDeR_FlatOrHouseNo,sOrDeR_ApartmentOrLocality,sOrDeR_Postcode,sOrDeR_Address,sOrDeR_RestaurantID,sOrDeR_DeliveryInstruction,sOrDeR_wjbaatpointaed,sNumSeat,sDate;
	/**
	 * Offertype is read once in onCreateView. The value Points selects the points payment path;
	 * any other value, including the empty default, selects normal payment.
	 */
	public String sCityID,sCityName,sCityAreaID,sCityAreaName,sRestaurantFlag = "",Offertype;
	public ImageLoader imageLoader;
	/**
	 * Assigned only inside the click handlers, so the Handlers below, which hide it, rely on a
	 * submit having run first.
	 */
	ProgressBar progressBar;
	FrameLayout fl_date_time;
	/**
	 * Each loader has its own request object: req1 for setOrder, req2 for the delivery charge,
	 * req3 for the user check. Its arguments table is replaced on every run, so no argument
	 * carries over from an earlier request.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	public boolean CheckUser = false;
	/**
	 * A new thread is created for each submit; these fields only keep a reference to the latest
	 * one.
	 */
	OrderDeliveryChargesLoader Order_Delivery_Charges_Loader;
	CheckUserLoader check_user_Loader;
	OrderSetLoader OrderSet_Loader;
	clsAPIRequest req2 = new clsAPIRequest();
	clsAPIRequest req3 = new clsAPIRequest();
	/**
	 * Written on the worker thread before it posts its message, then read by the matching Handler
	 * when that message arrives.
	 */
	clsOrderDeliveryChargesResponse getOrderDeliveryChargesResponse;
	clsCheckUserResponse getCheckUserResponse;
	clsOrderSetResponse getOrderSetResponse;
	/**
	 * Built in two steps: onDateSet stores the date, then the time listener appends the time to
	 * it.
	 */
	String date_time;
	/**
	 * Kept so that the click listeners can still find the progress bar after onCreateView has
	 * returned.
	 */
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// When Fragment is stopped
	@Override
	public void onStop(){
		// Each stop records 17 under BackScreenFragment in the activity's settings.
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment",17);
	}

	/**
	 * Inflates the form, wires its listeners, then fills the fields in this order: profile or
	 * guest data, address data from Settings, stored order data in edit mode, then the chosen city
	 * and area. Each later source overrides the earlier ones.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Initialize the view
		view = inflater.inflate(R.layout.fragment_order_delivery_address, container, false);
		// Without this call the host would not invoke onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true); 
		LinearLayout ll_DeliveryAddressContainer=(LinearLayout)view.findViewById(R.id.ll_DeliveryAddressContainer);
		LinearLayout ll_book_table_container=(LinearLayout)view.findViewById(R.id.ll_book_table_container);
		iv_RestaurantLogo = (ImageView)view.findViewById(R.id.iv_RestaurantLogo);
		tv_BasketTotal = (TextView)view.findViewById(R.id.tv_BasketTotal);
		et_FirstName = (EditText)view.findViewById(R.id.et_FirstName);
		et_LastName = (EditText)view.findViewById(R.id.et_LastName);
		et_Email = (EditText)view.findViewById(R.id.et_Email);
		et_MobileNo = (EditText)view.findViewById(R.id.et_MobileNo);
		tv_City = (TextView)view.findViewById(R.id.tv_City);
		tv_CityArea = (TextView)view.findViewById(R.id.tv_CityArea);
		et_CompanyName = (EditText)view.findViewById(R.id.et_CompanyName);
		et_FlatHouseNo = (EditText)view.findViewById(R.id.et_FlatHouseNo);
		et_Apartment = (EditText)view.findViewById(R.id.et_Apartment);
		et_Postcode = (EditText)view.findViewById(R.id.et_Postcode);
		et_Address = (EditText)view.findViewById(R.id.et_Address);
		tv_orderdelivery=(TextView)view.findViewById(R.id.tv_orderdelivery);
		et_DeliveryInstructions = (EditText)view.findViewById(R.id.et_DeliveryInstructions);
		cb_TermsAndConditions = (CheckBox)view.findViewById(R.id.cb_TermsAndConditions);
		TextView tv_GoToTermsAndConditions = (TextView)view.findViewById(R.id.tv_GoToTermsAndConditions);
		et_no_seats=(EditText)view.findViewById(R.id.et_no_seats);
		et_date=(TextView)view.findViewById(R.id.et_date);
		img_date=(ImageView)view.findViewById(R.id.img_date);
		fl_date_time=(FrameLayout)view.findViewById(R.id.fl_date_time);
		
		
		 // Puts the caret at the end of whatever text the field holds at this point.
		 android.text.Selection.setSelection(et_MobileNo.getText(),et_MobileNo.getText().length());
		 
			et_MobileNo.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				
				// The check uses contains, not startsWith, so if the prefix text is damaged
				// anywhere, the whole field is reset to the bare prefix. For example, deleting the
				// closing bracket of (971) 501234567 leaves (971 501234567, which becomes (971)
				// again. The setText call re-enters this method, but the new text holds the
				// prefix, so the recursion stops after one pass.
				@Override
				public void afterTextChanged(Editable s) {

					// Keep the country code prefix in the mobile number
					if(!s.toString().contains("(971) "))
					{	
						 et_MobileNo.setText("(971) ");
						 // setText moves the caret, so it is put back at the end so typing
						 // continues after the prefix.
						 android.text.Selection.setSelection(et_MobileNo.getText(),et_MobileNo.getText().length());
						 // Logs each time the prefix is restored.
						 System.out.println("INSIDE EDIT MOBILE");
					}
				}
			});
			// The date text, its icon and the surrounding frame all open the same date-then-time
			// picker.
			et_date.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTimePicker();
					
				}
			});
			img_date.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTimePicker();
					
				}
			});
			fl_date_time.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDateTimePicker();
					
				}
			});
			
		// Read before any handler needs it. The Handlers compare it on the main thread, while
		// OrderSetLoader reads it on its worker.
		Offertype=((ActivityMain)getActivity()).settings.preference.getString("Offertype","");
		
		((ActivityMain)getActivity()).settings.setString("FromOrderProcess", "Yes");
		
		// Cached for OrderSetLoader, which parses it as a float and multiplies the grand total by
		// it for points orders.
		sOrDeR_wjbaatpointaed=((ActivityMain)getActivity()).setWjbaatpointperaed();
		
		// A UserID above zero marks a logged-in user, whose profile values prefill the contact
		// fields. Guests get the Settings temp values saved when they last left the form through
		// the location chooser.
		if(((ActivityMain)getActivity()).settings.preference.getInt("UserID",0)>0){
			et_FirstName.setText(((ActivityMain)getActivity()).settings.preference.getString("FirstName",""));
			et_LastName.setText(((ActivityMain)getActivity()).settings.preference.getString("LastName",""));
			et_Email.setText(((ActivityMain)getActivity()).settings.preference.getString("Email",""));
			// The prefix is prepended to the stored number. Because the result contains the
			// prefix, the text watcher leaves it unchanged.
			et_MobileNo.setText("(971) "+((ActivityMain)getActivity()).settings.preference.getString("Mobile",""));
		}else{
			et_FirstName.setText(Settings.sTemp_Firstname);
			et_LastName.setText(Settings.sTemp_Lastname);
			et_Email.setText(Settings.sTemp_Email);
			et_MobileNo.setText("(971) "+Settings.sTemp_Mobile);
		}
		// Address fields come from the temp values whether or not the user is logged in.
		tv_City.setText(Settings.sTemp_City);
		tv_CityArea.setText(Settings.sTemp_CityArea);
		et_CompanyName.setText(Settings.sTemp_Company);
		et_FlatHouseNo.setText(Settings.sTemp_FlatOrHouseNo);
		et_Apartment.setText(Settings.sTemp_ApartmentOrLocality);
		et_Postcode.setText(Settings.sTemp_Postcode);
		et_Address.setText(Settings.sTemp_Address);
		et_DeliveryInstructions.setText(Settings.sTemp_DeliveryInstruction);
		// Logo file name and basket total were stored by earlier screens; both default to an empty
		// string.
		String sRestaurantLogo = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantLogo","");
		String sBasketTotal = ((ActivityMain)getActivity()).settings.preference.getString("OrderBasketTotal","");

		imageLoader=new ImageLoader(getActivity());

		// Spaces are encoded so the logo name forms a valid URL. For example, my logo.png becomes
		// my%20logo.png before it is appended to Settings.RestaurantLogo.
		if(sRestaurantLogo != null && !sRestaurantLogo.equalsIgnoreCase("")){
			sRestaurantLogo = sRestaurantLogo.replace(" ", "%20");
			imageLoader.DisplayImage(Settings.RestaurantLogo+sRestaurantLogo,iv_RestaurantLogo);
		}
		// The basket total is shown as stored, with the currency and a space in front; an absent
		// total shows only the currency.
		tv_BasketTotal.setText(Settings.Currency+" "+sBasketTotal);

		//Fetch Editted Order Data
		if(Settings.sOrDeR_EditDeliveryAddress || Settings.sOrDeR_EditDeliveryType ){
			// In edit mode every field is overwritten with the values saved by the last submit or
			// terms tap. The mobile was saved with its prefix, so none is added here. The button
			// text also changes.
			tv_orderdelivery.setText(((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryType_Continue));
			et_FirstName.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_FirstName",""));
			et_LastName.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_LastName",""));
			et_Email.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_EMail",""));
			et_MobileNo.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_Mobile",""));
			tv_City.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_City",""));
			tv_CityArea.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_CityArea",""));
			et_CompanyName.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_Company",""));
			et_FlatHouseNo.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_FlatOrHouseNo",""));
			et_Apartment.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_ApartmentOrLocality",""));
			et_Postcode.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_Postcode",""));
			et_Address.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_Address",""));
			et_DeliveryInstructions.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_DeliveryInstruction",""));
			et_no_seats.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_NumberofSeats",""));
			et_date.setText(((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_BookTableDate",""));
		}

		//Screen when the user choose Delivery
		if(!(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up")||Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table"))){
			ll_DeliveryAddressContainer.setVisibility(ViewGroup.VISIBLE);
			ll_book_table_container.setVisibility(ViewGroup.GONE);
		}else{
			ll_DeliveryAddressContainer.setVisibility(ViewGroup.GONE);
		}

		//Screen when the user choose Book Table
		if(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")){
			ll_book_table_container.setVisibility(ViewGroup.VISIBLE);
		}else{
			ll_book_table_container.setVisibility(ViewGroup.GONE);
		}

		//Navigate to choose address if the user if logged in
		final TextView tv_GoToChooseAddress = (TextView)view.findViewById(R.id.tv_GoToChooseAddress);
		// Only logged-in users get a link to their saved addresses (item 26); guests have it
		// hidden.
		if(((ActivityMain)getActivity()).settings.preference.getInt("UserID",0)>0){
			tv_GoToChooseAddress.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					((ActivityMain)getActivity()).selectItem(26);	
				}                
			});    
		}else{
			tv_GoToChooseAddress.setVisibility(ViewGroup.GONE);
		}


		//Navigate to sign in if the user is not logged in
		final TextView tv_GoToSignIn = (TextView)view.findViewById(R.id.tv_GoToSignIn);
		// The reverse of the block above: the sign-in link (item 22) is shown only when no
		// positive UserID is stored.
		if(((ActivityMain)getActivity()).settings.preference.getInt("UserID",0)<=0){
			tv_GoToSignIn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					((ActivityMain)getActivity()).selectItem(22);	
				}                
			});    
		}else{
			tv_GoToSignIn.setVisibility(ViewGroup.GONE);
		}

		//Get Location Data From Preference
		sCityID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityID","");
		// The chosen city name replaces the text set above only when both its ID and its name are
		// non-empty.
		sCityName = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityName","");

		//Show the chosen city if both its ID and name are set
		if(!sCityID.equalsIgnoreCase("") && !sCityName.equalsIgnoreCase(""))
		{
			tv_City.setText(sCityName);
		}

		//Get Location Data From Preference
		sCityAreaName = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityAreaName","");	
		sCityAreaID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityAreaID","");
		// Read into a field but not used elsewhere in this class.
		sRestaurantFlag = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantFlag","");	

		//Show the chosen or cover city area
		if(Settings.sTemp_OfferStatus==0 && Settings.sTemp_Reorder==0){
			// With neither an offer nor a reorder active, the chosen area becomes the cover area
			// in Settings, which the charge request and the order later send.
			Settings.sCoverCityAreaName=sCityAreaName;
			Settings.sCoverCityAreaID=sCityAreaID;
			tv_CityArea.setText(sCityAreaName);
		}
		else if(Settings.sTemp_OfferStatus==1 || Settings.sTemp_Reorder==1){
			tv_CityArea.setText("");
			if(!(Settings.sCoverCityAreaID.equalsIgnoreCase("")))
			{
				tv_CityArea.setText(Settings.sCoverCityAreaName);
			}
		}

		//City chooser layout
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.ll_ChooseCities);

		//When the user clicks on City Area
		LinearLayout ll_ChooseLocations = (LinearLayout)view.findViewById(R.id.ll_ChooseLocations);
		// Saves each non-empty field into the Settings temp values so the form can be refilled on
		// return. An emptied field keeps its previous temp value.
		ll_ChooseLocations.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(et_FirstName.getText().toString().length()!=0){
					Settings.sTemp_Firstname=et_FirstName.getText().toString();
				}
				if(et_LastName.getText().toString().length()!=0){
					Settings.sTemp_Lastname=et_LastName.getText().toString();
				}
				if(et_MobileNo.getText().toString().length()!=0){
					Settings.sTemp_Mobile=et_MobileNo.getText().toString();
				}
				if(et_Email.getText().toString().length()!=0){
					Settings.sTemp_Email=et_Email.getText().toString();
				}
				if(et_CompanyName.getText().toString().length()!=0){
					Settings.sTemp_Company=et_CompanyName.getText().toString();
				}
				if(et_FlatHouseNo.getText().toString().length()!=0){
					Settings.sTemp_FlatOrHouseNo=et_FlatHouseNo.getText().toString();
				}
				if(et_Apartment.getText().toString().length()!=0){
					Settings.sTemp_ApartmentOrLocality=et_Apartment.getText().toString();
				}
				if(et_Postcode.getText().toString().length()!=0){
					Settings.sTemp_Postcode=et_Postcode.getText().toString();
				}
				if(et_Address.getText().toString().length()!=0){
					Settings.sTemp_Address=et_Address.getText().toString();
				}
				if(et_DeliveryInstructions.getText().toString().length()!=0){
					Settings.sTemp_DeliveryInstruction=et_DeliveryInstructions.getText().toString();
				}
				// Navigation happens only with an offer (item 32) or, failing that, a reorder
				// (item 9). Otherwise the tap only saves the values.
				if(Settings.sTemp_OfferStatus == 1){
					((ActivityMain)getActivity()).selectItem(32);
				}else if(Settings.sTemp_Reorder==1){
					((ActivityMain)getActivity()).selectItem(9);
				}
			}
		});

		//When the user clicks on the "Terms And Condition"
		tv_GoToTermsAndConditions.setOnClickListener(new View.OnClickListener()
		{
			// Saves the current form to preferences before opening the terms page (item 28), so
			// the edit-mode block can reload it. The city is stored by name and the area by
			// cover-area name, with the area ID under its own key.
			@Override
			public void onClick(View v)
			{
				//Fetch the data from the edit text fields
				sOrDeR_FirstName = et_FirstName.getText().toString();
				sOrDeR_LastName = et_LastName.getText().toString();
				sOrDeR_Mobile = et_MobileNo.getText().toString();
				sOrDeR_EMail = et_Email.getText().toString();
				// These two take the temp IDs from Settings, not the displayed text; they are not
				// written to preferences.
				sOrDeR_City = Settings.sTemp_CityID;
				sOrDeR_CityArea =Settings.sTemp_CityAreaID;
				sOrDeR_Company = et_CompanyName.getText().toString();
				sOrDeR_FlatOrHouseNo = et_FlatHouseNo.getText().toString();
				sOrDeR_ApartmentOrLocality = et_Apartment.getText().toString();
				sOrDeR_Postcode = et_Postcode.getText().toString();
				sOrDeR_Address = et_Address.getText().toString();
				sOrDeR_DeliveryInstruction = et_DeliveryInstructions.getText().toString();
				// Needed here because the progress bar field is only assigned inside click
				// handlers.
				progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
				// Seat count and date are captured whatever the delivery type.
				sNumSeat=et_no_seats.getText().toString();
				sDate=et_date.getText().toString();
				// Store the data in the preference
				((ActivityMain)getActivity()).settings.setString("sOrDeR_FirstName",sOrDeR_FirstName);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_LastName",sOrDeR_LastName);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_Mobile",sOrDeR_Mobile);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_EMail",sOrDeR_EMail);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_City",sCityName);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_CityArea",Settings.sCoverCityAreaName);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_CityAreaID",sCityAreaID);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_Company",sOrDeR_Company);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_FlatOrHouseNo",sOrDeR_FlatOrHouseNo);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_ApartmentOrLocality",sOrDeR_ApartmentOrLocality);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_Postcode",sOrDeR_Postcode);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_Address",sOrDeR_Address);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_DeliveryInstruction",sOrDeR_DeliveryInstruction);
				((ActivityMain)getActivity()).settings.setString("PageID", "2");
				((ActivityMain)getActivity()).settings.setString("PageName",((ActivityMain)getActivity()).getResources().getString(R.string.ActionbarTitle_TermsAndConditions));
				((ActivityMain)getActivity()).settings.setString("sOrDeR_NumberofSeats",sNumSeat);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_BookTableDate",sDate);
				((ActivityMain)getActivity()).selectItem(28);
			}                
		});

		//When the user clicks on "Continue To Payment"
		RelativeLayout rl_GoToOrderPaymentMethod = (RelativeLayout)view.findViewById(R.id.rl_GoToOrderPaymentMethod);
		// Saves the form, runs the checks in order, then starts the request that matches the
		// delivery type.
		rl_GoToOrderPaymentMethod.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Fetch the data from the edit text fields
				sOrDeR_FirstName = et_FirstName.getText().toString();
				// All values are written to preferences before validation, so even a rejected
				// submit changes what edit mode will reload.
				sOrDeR_LastName = et_LastName.getText().toString();
				sOrDeR_Mobile = et_MobileNo.getText().toString();
				sOrDeR_EMail = et_Email.getText().toString();
				sOrDeR_City = Settings.sTemp_CityID;
				sOrDeR_CityArea = Settings.sTemp_CityAreaID;
				sOrDeR_Company = et_CompanyName.getText().toString();
				sOrDeR_FlatOrHouseNo = et_FlatHouseNo.getText().toString();
				sOrDeR_ApartmentOrLocality = et_Apartment.getText().toString();
				sOrDeR_Postcode = et_Postcode.getText().toString();
				sOrDeR_Address = et_Address.getText().toString();
				sOrDeR_DeliveryInstruction = et_DeliveryInstructions.getText().toString();
				// Assigned before any loader starts, so the Handlers can hide it.
				progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
				sNumSeat=et_no_seats.getText().toString();
				// The checks that follow stop at the first failure and show its alert. The mobile
				// must be exactly 15 characters: the 6-character prefix plus 9 digits, as in (971)
				// 501234567. City, area, flat, locality and address are required only when the
				// type equals Delivery, seats and date only for Book Table, and the terms box
				// always.
				sDate=et_date.getText().toString();
				// Store the data in the preference
				((ActivityMain)getActivity()).settings.setString("sOrDeR_FirstName",sOrDeR_FirstName);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_LastName",sOrDeR_LastName);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_Mobile",sOrDeR_Mobile);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_EMail",sOrDeR_EMail);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_City",sCityName);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_CityArea",Settings.sCoverCityAreaName);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_CityAreaID",sCityAreaID);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_Company",sOrDeR_Company);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_FlatOrHouseNo",sOrDeR_FlatOrHouseNo);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_ApartmentOrLocality",sOrDeR_ApartmentOrLocality);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_Postcode",sOrDeR_Postcode);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_Address",sOrDeR_Address);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_DeliveryInstruction",sOrDeR_DeliveryInstruction);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_NumberofSeats",sNumSeat);
				((ActivityMain)getActivity()).settings.setString("sOrDeR_BookTableDate",sDate);
				
				//Data Validation
				//Validate the First Name  
				if( sOrDeR_FirstName.length() == 0)
				{

					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateFirstname));
				} //Validate the Last Name 
				else if( sOrDeR_LastName.length() == 0)
				{
					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateLastname));
				}//Validate the Email

				else if( sOrDeR_EMail.length() == 0)
				{
					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateEmail));
				} else if(!((ActivityMain)getActivity()).emailValidator(sOrDeR_EMail)){
					((ActivityMain)getActivity()).displayAlert("Invalid",  ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateValidEmail));
				}
				//Validate the Mobile Number

				else if( sOrDeR_Mobile.length() == 0)
				{
					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateMobile));
				} 
				else if( sOrDeR_Mobile.length() < 15 || sOrDeR_Mobile.length() >15)
				{
					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateMobileLength));
				} else if(tv_City.getText().toString().length()==0 && Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Delivery")){
					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentAddress_vaidatecityarea));
				}else if(tv_CityArea.getText().toString().length()==0 && Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Delivery")){
					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentAddress_vaidatecityarea));
				}
				//Validate the Flat/House Number 

				else if( sOrDeR_FlatOrHouseNo.length() == 0 && Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Delivery"))
				{

					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateFlat));
				} 
				//Validate the Apartment/Locality

				else if( sOrDeR_ApartmentOrLocality.length() == 0 && Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Delivery"))
				{

					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateLocality));
				} 
				//Validate the Address

				else if( sOrDeR_Address.length() == 0 && Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Delivery"))
				{

					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateAddress));
				}
				//Validate the Number of seat For "Book Table"
				else if( sNumSeat.length() == 0 && Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table"))
				{

					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateSeat));
				}
				//Validate the Book Date For "Book Table"
				else if( sDate.length() == 0 && Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table"))
				{

					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateDate));
				}

				//Validate the Terms & Conditions Check Box
				else if( !(cb_TermsAndConditions.isChecked()))
				{

					((ActivityMain)getActivity()).displayAlert("Invalid", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidateTermsConditions));
				}

				else{
					// Reached only when every check above passed.
					progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
					// Clearing both edit flags means the next visit prefills from the profile or
					// temp values, not from the stored order.
					Settings.sOrDeR_EditDeliveryAddress=false;
					Settings.sOrDeR_EditDeliveryType=false;

					// Pick Up and Book Table first check the customer; every other type goes
					// straight to the delivery charge request. Without a connection neither branch
					// starts a thread or shows the progress bar.
					if(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up") || Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")){
						//Call CheckUser
						if(((ActivityMain)getActivity()).checkInternetConnection()) {
							//Call APIs
							progressBar.setVisibility(View.VISIBLE);
							// CheckUserHandler receives the result once the thread has stored
							// getCheckUserResponse.
							check_user_Loader = new CheckUserLoader(CheckUserHandler);
							check_user_Loader.start();
						}
					}else{
						if(((ActivityMain)getActivity()).checkInternetConnection()) {
							//Call APIs
							//Fetch the delivery charges
							progressBar.setVisibility(View.VISIBLE);
							// OrderDeliveryChargesHandler receives the result once the thread has
							// stored getOrderDeliveryChargesResponse.
							Order_Delivery_Charges_Loader = new OrderDeliveryChargesLoader(OrderDeliveryChargesHandler);
							Order_Delivery_Charges_Loader.start();
						}
					}
				}
			}
		});              

		return view;
	}
	/**
	 * Opens a date picker set to today. The chosen date is written as day-month-year without
	 * padding, with the month raised by one because Calendar months start at zero, so 5 March 2024
	 * gives 5-3-2024. A time picker then opens at the hour and minute captured when this method
	 * ran, in 12-hour mode.
	 */
	protected void showDateTimePicker() {

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute= c.get(Calendar.MINUTE);
		// The local year, month and day start the dialog at today; the callback's own parameters
		// shadow them.
		DatePickerDialog datePickerDialog = new DatePickerDialog(((ActivityMain)getActivity()),R.style.datepicker, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// store the data in one string and set it to text                 

				date_time = String.valueOf(dayOfMonth) + "-"
						+ String.valueOf(monthOfYear + 1) + "-"
						+ String.valueOf(year) ;                   
				// The date is shown at once, so cancelling the time picker leaves a date with no
				// time.
				et_date.setText(date_time);

				// Each date choice resets date_time first, so the time listener appends exactly
				// one time to it.
				TimePickerDialog timePickerDialog = new TimePickerDialog(((ActivityMain)getActivity()),R.style.datepicker, time_listener,hour,minute,false);
				timePickerDialog.show();
			}
		}, year,month,day);
		datePickerDialog.show();
	}
	DatePickerDialog.OnDateSetListener date_listener = new DatePickerDialog.OnDateSetListener() {
		// when a date is set, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int year, int selectedMonth,
				int selectedDay) {
			String date_selected = String.valueOf(selectedDay) + "/"
					+ String.valueOf(selectedMonth) + "/"
					+ String.valueOf(year);                   

		}
	};
	/**
	 * Appends the time without zero padding: 9:05 gives 9:5, so the field reads 5-3-2024 9:5.
	 */
	TimePickerDialog.OnTimeSetListener time_listener=new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String time_selected = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
			date_time = date_time + " " + time_selected;
			et_date.setText(date_time);
		}
	};
	/**
	 * Runs on the main thread after OrderSetLoader has stored getOrderSetResponse. A missing
	 * APIError gives a generic alert, and a server message is shown as it stands. With neither,
	 * the reply counts as success: the returned order and user IDs are stored, the cart is emptied
	 * and the user moves on. Any exception, such as a non-numeric UserID, is caught and ignored
	 * after the progress bar is hidden.
	 */
	final Handler OrderSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				//Hide the progress bar 
				progressBar.setVisibility(View.GONE);

				//Check if the response is having any error
				int total = msg.getData().getInt("total");

				// Every loader in this class posts total as -1, so this branch handles each reply.
				if (total <= 0) {
					// Logs the error object, which may be null.
					System.out.println("API ERROR "+getOrderSetResponse.APIError);
					if(getOrderSetResponse.APIError == null){
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}else{
						if(getOrderSetResponse.APIError.ErrorMessage != null){
							((ActivityMain)getActivity()).displayAlert("", getOrderSetResponse.APIError.ErrorMessage);
						}else{
							((ActivityMain)getActivity()).settings.setString("OrderID",getOrderSetResponse.SetOrder.OrderID);
							((ActivityMain)getActivity()).settings.setInt("UserID",Integer.parseInt(getOrderSetResponse.SetOrder.UserID));
							((ActivityMain)getActivity()).settings.CartItemsList.clear();
							// This comparison is case-sensitive: only Points goes to item 31, and
							// everything else goes to item 35.
							if(Offertype.equals("Points")){
								((ActivityMain)getActivity()).selectItem(31);
							}else{
								((ActivityMain)getActivity()).selectItem(35);
							}

						}
					}	
				}
			}catch(Exception error) {
			}
		}
	};

	/**
	 * Runs on the main thread after OrderDeliveryChargesLoader has stored its reply. Errors are
	 * shown as alerts. A charge record opens a confirmation dialog whose buttons depend on the
	 * minimum order value; no record opens a plain dialog that can only be closed.
	 */
	final Handler OrderDeliveryChargesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				//Hide the progress bar 
				progressBar.setVisibility(View.GONE);
				//Check if the response is having any error
				int total = msg.getData().getInt("total");

				if (total <= 0) {
					//Check if the service is having any error
					if(getOrderDeliveryChargesResponse.APIError == null){
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}else{
						if(getOrderDeliveryChargesResponse.APIError.ErrorMessage != null){
							((ActivityMain)getActivity()).displayAlert("", getOrderDeliveryChargesResponse.APIError.ErrorMessage);
						}else{
							//Get Delivery Charges and Time
							if(getOrderDeliveryChargesResponse.OrderDeliveryCharges != null){
								// All three values arrive as strings; only the minimum order value
								// is parsed as a number, below.
								String  OrderDeliveryminimumvalue=getOrderDeliveryChargesResponse.OrderDeliveryCharges.Delivery_minimum_order_value;
								String  OrderDeliverycharge=getOrderDeliveryChargesResponse.OrderDeliveryCharges.Delivery_delivery_charge;
								String  OrderDeliverytime=getOrderDeliveryChargesResponse.OrderDeliveryCharges.Delivery_delivery_time;
								((ActivityMain)getActivity()).settings.preference.getString("UserPointAed", "");
								((ActivityMain)getActivity()).settings.setString("Deliverytime",OrderDeliverytime);

								//Display the dialog box
								final Dialog dialog=new Dialog(getActivity());
								// The title bar is removed before setContentView; Dialog requires
								// window features to be requested first.
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.custom_dialog_confirm_delivery_charges);
								dialog.show();

								final TextView mCancelButton = (TextView)dialog.findViewById(R.id.CancelButton);
								final TextView mReturnlButton = (TextView)dialog.findViewById(R.id.returnButton);
								final TextView mContinueButton = (TextView)dialog.findViewById(R.id.ContinueButton);
								TextView tv_deliverymessage = (TextView)dialog.findViewById(R.id.tv_deliverymessage);
								TextView Orderminival = (TextView)dialog.findViewById(R.id.tv_deliveryminimymorder_val);
								TextView Deliverycharge = (TextView)dialog.findViewById(R.id.tv_deliverycharge_val);
								TextView Deliverytime = (TextView)dialog.findViewById(R.id.tv_deliverytime_val);

								//Display Delivery Data
								Orderminival.setText(Settings.Currency+" "+OrderDeliveryminimumvalue);
								// Minimum value and charge are shown with the currency in front;
								// the time is shown as the server sent it.
								Deliverycharge.setText(Settings.Currency+" "+OrderDeliverycharge);
								Deliverytime.setText(OrderDeliverytime);

								//Display message based on the minimum order value
								String delivery_message;
								// The minimum is compared with the order subtotal in Settings, not
								// with the grand total. For example, a minimum of 50 against a
								// subtotal of 42.5 shows the minimum message with only Cancel and
								// Return; a subtotal of 60 shows the continue message with only
								// Cancel and Continue.
								if(Float.parseFloat(OrderDeliveryminimumvalue) > Float.parseFloat(Settings.sOrDeR_Payment_Total)){
									delivery_message=((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliverymessage1)+" "+Settings.Currency+OrderDeliveryminimumvalue+" "+((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliverymessage2);
									mContinueButton.setVisibility(View.GONE);
								}else{
									delivery_message=((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliverypaymentcontinue);
									mReturnlButton.setVisibility(View.GONE);
								}

								tv_deliverymessage.setText(delivery_message);
								//Continue with the delivery charge added
								mContinueButton.setOnClickListener(new View.OnClickListener() {
									// Continuing closes the dialog, stores the charge and works
									// out the grand total, which CheckUserHandler and
									// OrderSetLoader later read from Settings.
									public void onClick(View v) {
										dialog.dismiss();
										//Store the Delivery Details in the preference
										((ActivityMain)getActivity()).settings.setString("OrderDeliveyCharge", getOrderDeliveryChargesResponse.OrderDeliveryCharges.Delivery_delivery_charge);
										String sOrDeR_DeliveryCharge = getOrderDeliveryChargesResponse.OrderDeliveryCharges.Delivery_delivery_charge;
										String UserWjbaatPointAED=((ActivityMain)getActivity()).settings.preference.getString("UserWjbaatPointAED","0");

										//Calculate the payment grand total from the basket total, so the charge is counted once however often the form is continued
										Float sOrDeR_Payment_GrandTotal = ((Float.parseFloat(((ActivityMain)getActivity()).settings.preference.getString("OrderBasketTotal","0")))+(Float.parseFloat(sOrDeR_DeliveryCharge)));
										// For example, a stored basket total of 120.5 and a charge
										// of 10 give 130.5, stored as the string 130.5.
										Settings.sOrDeR_Payment_GrandTotal = String.valueOf(sOrDeR_Payment_GrandTotal);
										((ActivityMain)getActivity()).settings.setString("sOrDeR_DeliveryCharge",sOrDeR_DeliveryCharge);

										// With points, a grand total of 130.5 against 100 stored
										// AED points shows the payment error and stays on the
										// form; 150 points would go on to item 35.
										if(Offertype.equalsIgnoreCase("Points")){
											// A points order is blocked when the new total exceeds
											// the user's AED points (none for a guest).
											if(sOrDeR_Payment_GrandTotal>Float.parseFloat(UserWjbaatPointAED)){

												((ActivityMain)getActivity()).displayAlert("Payment Error", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidatePointAED1)+" "+UserWjbaatPointAED+" "+((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidatePointAED2));
											}else{
												//Load Payment Section
												if(((ActivityMain)getActivity()).checkInternetConnection()) {
													((ActivityMain)getActivity()).selectItem(35);
												}
											}
										}else{
											//Load Payment Section
											if(((ActivityMain)getActivity()).checkInternetConnection()) {
												((ActivityMain)getActivity()).selectItem(35);
											}
										}
									}
								});


								// Cancel only closes the dialog and leaves the form as it is.
								mCancelButton.setOnClickListener(new View.OnClickListener() {

									public void onClick(View v) {
										dialog.dismiss();

									}
								});
								// Return closes the dialog and goes back to item 12.
								mReturnlButton.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {

										dialog.dismiss();
										//Return to Order Screen
										((ActivityMain)getActivity()).selectItem(12);
									}
								});


							}
							//Display No Record Found
							else{
								// Shown when the reply has no charge record; its only button
								// closes the dialog.
								final Dialog dialog=new Dialog(getActivity());
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.custom_dialog_confirm_delivery_charges_null);
								dialog.show(); 
								final TextView mReturnlButton= (TextView)dialog.findViewById(R.id.returnButton);
								mReturnlButton.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										dialog.dismiss();
									}
								});

							}
						}	
					}
				}
			}catch(Exception error) {
			}
		}
	};

	/**
	 * Runs on the main thread after CheckUserLoader has stored its reply. Error handling matches
	 * the other Handlers; after that, the userduplicate value decides whether the order goes on to
	 * payment.
	 */
	final Handler CheckUserHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				//Hide the progress bar 
				progressBar.setVisibility(View.GONE);
				//Check if the response is having any error
				int total = msg.getData().getInt("total");

				if (total <= 0) {
					//Check if the service is having any error
					if(getCheckUserResponse.APIError == null){
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}else{
						if(getCheckUserResponse.APIError.ErrorMessage != null){
							((ActivityMain)getActivity()).displayAlert("", getCheckUserResponse.APIError.ErrorMessage);
						}else{
							// A userduplicate of 1 lets the order proceed; any other value shows
							// the server's message instead.
							if(getCheckUserResponse.CheckUser.userduplicate.toString().equalsIgnoreCase("1")){

								// This fragment starts CheckUserLoader only for these two types;
								// the else branch fetches delivery charges for any other type.
								if(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up") || Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")){
									if(Offertype.equalsIgnoreCase("Points")){
										String UserWjbaatPointAED=((ActivityMain)getActivity()).settings.preference.getString("UserWjbaatPointAED","0");
										//Calculate the payment grand total
										Float sOrDeR_Payment_GrandTotal = Float.parseFloat(Settings.sOrDeR_Payment_GrandTotal);
										// Parsing and writing back normalises the stored total, so
										// 130 becomes 130.0. No delivery charge is added for these
										// types.
										Settings.sOrDeR_Payment_GrandTotal = String.valueOf(sOrDeR_Payment_GrandTotal);
										// The same points check as in the delivery dialog: a total
										// above the user's AED points (0 when none are stored)
										// shows an error instead of opening payment.
										if(sOrDeR_Payment_GrandTotal>Float.parseFloat(UserWjbaatPointAED)){
											((ActivityMain)getActivity()).displayAlert("Payment Error", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidatePointAED1)+" "+UserWjbaatPointAED+" "+((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrderDeliveryValidatePointAED2));
										}else{
											//Load Payment Section
											if(((ActivityMain)getActivity()).checkInternetConnection()) {
												((ActivityMain)getActivity()).selectItem(35);
											}
										}
									}else{
										//Load Payment Section
										if(((ActivityMain)getActivity()).checkInternetConnection()) {
											((ActivityMain)getActivity()).selectItem(35);
										}
									}

								}else{
									// Without a connection nothing starts and the progress bar
									// stays hidden.
									if(((ActivityMain)getActivity()).checkInternetConnection()) {
										//Call APIs
										//Fetch the delivery charges
										progressBar.setVisibility(View.VISIBLE);
										Order_Delivery_Charges_Loader = new OrderDeliveryChargesLoader(OrderDeliveryChargesHandler);
										Order_Delivery_Charges_Loader.start();
									}
								}

							}else{
								((ActivityMain)getActivity()).displayAlert("", getCheckUserResponse.CheckUser.message);
							}
						}	
					}
				}
			}catch(Exception error) {
			}
		}
	};
	//To Get the Delivery charges and Delivery time
	private class OrderDeliveryChargesLoader extends Thread{

		/**
		 * The main-thread Handler that receives the completion message.
		 */
		Handler mHandler;


		OrderDeliveryChargesLoader(Handler h){
			mHandler = h;
		}
		/**
		 * Runs the request on this worker thread, stores the parsed reply in the fragment field,
		 * then posts total -1 so the Handler reads that field.
		 */
		@Override
		public void run(){
			getOrderDeliveryChargesResponse = runJSONParser();

			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Builds and posts the getRestaurantDeliveryCharge request and parses the reply. It always
		 * returns a response object, even after an exception, though Gson may yield null for an
		 * empty body.
		 */
		public clsOrderDeliveryChargesResponse runJSONParser() {

			try {
				//Get Data from the preference
				String sRestaurantID=((ActivityMain)getActivity()).settings.preference.getString("RestaurantID", "");
				// A local that shadows the sCityID field; the field is not changed here.
				String sCityID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityID","");			
				// A reorder uses the area stored with the earlier order; otherwise the area saved
				// by the form is used.
				if(Settings.sTemp_Reorder == 1){
					sCityAreaID  = ((ActivityMain)getActivity()).settings.preference.getString("Order_CityAreaID","");
				}else{
					sCityAreaID = ((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_CityAreaID","");
				}
				//If neither an offer nor a reorder is active
				if(Settings.sTemp_OfferStatus == 0 && Settings.sTemp_Reorder==0){
					// With neither offer nor reorder active, this overrides the value picked
					// above. The sCityAreaID field is written here on the worker thread, and
					// OrderSetLoader reads it later for Pick Up and Book Table.
					sCityAreaID = ((ActivityMain)getActivity()).settings.preference.getString("CityAreaID","");
				}
				// Stored in Settings so OrderSetLoader sends the same restaurant.
				Settings.sOrDeR_RestaurantID=sRestaurantID;
				// The cover area comes from Settings, set in onCreateView when no offer or reorder
				// is active.
				String Cover_cityareaID=Settings.sCoverCityAreaID;

				Gson gson = new Gson();
				req2.Controller = "User";
				req2.Action = "getRestaurantDeliveryCharge";
				req2.arguments = new Hashtable<String, String>();
				req2.arguments.put("CityID", sCityID);
				req2.arguments.put("CityAreaID", sCityAreaID);
				req2.arguments.put("CityCoverAreaID", Cover_cityareaID);
				req2.arguments.put("RestaurantID", Settings.sOrDeR_RestaurantID);
				// Serialises the whole request object, so the server receives Controller, Action
				// and the arguments table together.
				String postMessage = gson.toJson(req2);
				//Initiate Post Service	
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				// A new client per request, with the same timeout for connecting and for waiting
				// on data.
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(Settings.ServiceURL);
				post.setHeader("Content-type", "application/json");
				post.setHeader("Accept","application/json");
				// The body is encoded as UTF-8 so non-ASCII names and addresses keep their
				// characters.
				post.setEntity(new StringEntity(postMessage, "UTF-8"));
				// Blocks this worker thread. Whatever the HTTP status, any body that arrives is
				// parsed.
				HttpResponse response = client.execute(post);
				//Convert the response into string format				
				HttpEntity entity = response.getEntity();
				System.out.println("RESSSS ");
				// With no entity, the field is emptied, so the handler shows the generic alert.
				getOrderDeliveryChargesResponse = new clsOrderDeliveryChargesResponse();
				if (entity != null) {
					InputStream instream = entity.getContent();
					// The stream is read fully before parsing; convertStreamToString closes it,
					// and the close call below runs on it again.
					String result = convertStreamToString(instream);
					System.out.println("SSSS "+result);
					// Parse Json using gson 
					getOrderDeliveryChargesResponse = gson.fromJson(result, clsOrderDeliveryChargesResponse.class);	
					instream.close();  
				}
			}catch(Exception error) {
				// Any failure, such as a timeout, an I/O error or unparseable JSON, ends here and
				// leaves an empty response object, the same as a reply with no body.
				System.out.println("ERROR_ORDER "+error.getMessage());
				getOrderDeliveryChargesResponse = new clsOrderDeliveryChargesResponse();
			}			
			return getOrderDeliveryChargesResponse;
		}

		/**
		 * Reads the stream line by line, adding a newline after each line, so the result always
		 * ends with one. Bytes are decoded with the platform default charset. On an IOException
		 * mid-read, the text read so far is returned; the stream is closed in every case.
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

	//To check the user details using Email and Phone
	private class CheckUserLoader extends Thread{

		/**
		 * The main-thread Handler that receives the completion message.
		 */
		Handler mHandler;


		CheckUserLoader(Handler h){
			mHandler = h;
		}
		/**
		 * Stores the parsed reply in getCheckUserResponse before posting total -1.
		 */
		@Override
		public void run(){
			getCheckUserResponse = runJSONParser();

			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Asks the server, through getCustomerAvailable, whether this email and mobile may place
		 * an order; a guest sends UserID 0. The email and mobile are the snapshot the continue
		 * handler took before starting the thread.
		 */
		public clsCheckUserResponse runJSONParser() {

			try {
				//Get Data from the preference
				String UserID = String.valueOf(((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0));
				Gson gson = new Gson();
				req3.Controller = "User";
				req3.Action = "getCustomerAvailable";
				req3.arguments = new Hashtable<String, String>();
				req3.arguments.put("language", Settings.AppLang);
				req3.arguments.put("UserID", UserID);
				req3.arguments.put("Email", sOrDeR_EMail);
				req3.arguments.put("Mobile", sOrDeR_Mobile);
				String postMessage = gson.toJson(req3);
				//Initiate Post Service	
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(Settings.ServiceURL);
				post.setHeader("Content-type", "application/json");
				post.setHeader("Accept","application/json");
				post.setEntity(new StringEntity(postMessage, "UTF-8"));
				// Blocks this worker thread; any body that arrives is parsed, whatever the HTTP
				// status.
				HttpResponse response = client.execute(post);
				//Convert the response into string format				
				HttpEntity entity = response.getEntity();

				getCheckUserResponse = new clsCheckUserResponse();
				if (entity != null) {
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					System.out.println("CHECKUSER "+result);
					// Parse Json using gson 
					getCheckUserResponse = gson.fromJson(result, clsCheckUserResponse.class);	
					instream.close();  
				}
			}catch(Exception error) {
				// Timeouts, I/O errors and bad JSON all leave an empty response object.
				System.out.println("CHECKERROR "+error.getMessage());
				getCheckUserResponse = new clsCheckUserResponse();
			}			
			return getCheckUserResponse;
		}

		/**
		 * Same line-by-line reader as in the charge loader: every line gets a trailing newline,
		 * and the stream is closed even when reading fails.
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

	//To Set Order for Delivery and Take Away
	private class OrderSetLoader extends Thread{
		/**
		 * The main-thread Handler that receives the completion message.
		 */
		Handler mHandler;

		OrderSetLoader(Handler h){
			mHandler = h;
		}
		/**
		 * Stores the parsed reply in getOrderSetResponse before posting total -1 to
		 * OrderSetHandler.
		 */
		@Override
		public void run(){
			getOrderSetResponse = runJSONParser();

			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Builds the setOrder request from the form snapshot, the stored order values and the
		 * Settings totals, then posts it and parses the reply.
		 */
		public clsOrderSetResponse runJSONParser() {

			try {


				Integer iUserID= ((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
				// Defaults for a delivery order; the Pick Up and Book Table branches below replace
				// the city and area IDs.
				String sOrder_CityID=((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_CityID","");
				String sOrDeR_CityAreaID=((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_CityAreaID","");

				String Cover_cityareaID=Settings.sCoverCityAreaID;
				String sOrDeR_DeliveryCharge="";
				String Offer_type="";
				// The delivery charge stays empty for Pick Up and Book Table; other types send the
				// charge stored by the delivery dialog.
				if(!(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up") || Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table"))){
					sOrDeR_DeliveryCharge=((ActivityMain)getActivity()).settings.preference.getString("OrderDeliveyCharge","");
				}
				String Deliverytype=Settings.sOrDeR_DeliveryType;
				
				// Pick Up is sent as Take Away. For Pick Up and Book Table, the city and area come
				// from the fields set in onCreateView and by the charge loader, and the delivery
				// area is 0. For other types, the delivery area is the cover area, while the order
				// area keeps the stored sOrDeR_CityAreaID.
				if(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Pick Up")){
					Deliverytype="Take Away";
					sOrder_CityID=sCityID;
					// This assigns the sOrDeR_CityArea field, not a local.
					sOrDeR_CityArea="0";
					sOrDeR_CityAreaID=sCityAreaID;
				}else if(Settings.sOrDeR_DeliveryType.equalsIgnoreCase("Book Table")){
					Deliverytype="Book Table";
					sOrder_CityID=sCityID;
					sOrDeR_CityArea="0";
					sOrDeR_CityAreaID=sCityAreaID;
				}else{
					Deliverytype=Settings.sOrDeR_DeliveryType;
					sOrDeR_CityArea=Cover_cityareaID;
				}

				
					// Throws NumberFormatException if the stored grand total is not numeric, which
					// the outer catch turns into an empty response.
					Float sOrDeR_Payment_GrandTotal= Float.parseFloat(Settings.sOrDeR_Payment_GrandTotal);
					Float Userofferpoints=Float.parseFloat("0.00");
					String paymentstatus,PaymentMethod;
					
					if(Offertype.equalsIgnoreCase("Points")){

						// For example, a grand total of 130.5 and a multiplier of 2 give 261.0
						// redeemed points. A points order is sent as paid by points.
						Userofferpoints=sOrDeR_Payment_GrandTotal*Float.parseFloat(sOrDeR_wjbaatpointaed);
						paymentstatus="Paid";
						PaymentMethod="By Wajabat Points";
						Offer_type="Points";

					}else{
						// A non-points order is sent unpaid with an empty payment method and zero
						// redeemed points.
						paymentstatus="Unpaid";
						PaymentMethod="";
					}
					System.out.println("RESSSS221 ");
					Gson gson = new Gson();
					req1.Controller = "User";
					req1.Action = "setOrder";
					req1.arguments = new Hashtable<String, String>();
					req1.arguments.put("language", Settings.AppLang);
					req1.arguments.put("RestaurantID", Settings.sOrDeR_RestaurantID);
					req1.arguments.put("UserID", String.valueOf(iUserID));
					req1.arguments.put("FirstName", sOrDeR_FirstName);
					req1.arguments.put("LastName", sOrDeR_LastName);
					req1.arguments.put("Mobile", sOrDeR_Mobile);
					// Country is always sent as 0.
					req1.arguments.put("OrderCountryID", "0");				
					req1.arguments.put("OrderCityID", sOrder_CityID);
					req1.arguments.put("OrderCityAreaID",sOrDeR_CityAreaID);
					req1.arguments.put("OrderEmail", sOrDeR_EMail);

					req1.arguments.put("OrderDevice", "ANDROID");
					req1.arguments.put("OrderRedeem_point", String.valueOf(Userofferpoints));

					req1.arguments.put("DeliveryType", Deliverytype);
					req1.arguments.put("DeliveryCharge",sOrDeR_DeliveryCharge);
					req1.arguments.put("DeliveryCityID", sOrder_CityID);
					req1.arguments.put("DeliveryCityAreaID", sOrDeR_CityArea);
					// The restaurant location ID is the stored sOrDeR_CityAreaID, whatever the
					// delivery type.
					req1.arguments.put("DeliveryRestaurantLocationID", ((ActivityMain)getActivity()).settings.preference.getString("sOrDeR_CityAreaID",""));
					req1.arguments.put("DeliveryCompany", sOrDeR_Company);
					req1.arguments.put("DeliveryFlatHouseNO", sOrDeR_FlatOrHouseNo);
					req1.arguments.put("DeliveryApartment",sOrDeR_ApartmentOrLocality );
					req1.arguments.put("DeliveryPostcode",sOrDeR_Postcode );
					req1.arguments.put("DeliveryAddress", sOrDeR_Address);
					req1.arguments.put("DeliveryInstructions",sOrDeR_DeliveryInstruction );
					// Subtotal and service tax come from Settings unchanged; only the grand total
					// is re-formatted from the parsed float.
					req1.arguments.put("PaymentTotal", Settings.sOrDeR_Payment_Total);
					req1.arguments.put("PaymentServiceTax",Settings.sOrDeR_Payment_ServiceTax);
					req1.arguments.put("PaymentGrandTotal", String.valueOf(sOrDeR_Payment_GrandTotal));
					req1.arguments.put("PaymentMethod",PaymentMethod);
					req1.arguments.put("PaymentStatus", paymentstatus);
					req1.arguments.put("Offer_type", Offer_type);
					System.out.println("RESSSS225 ");
					// Seat count and date are sent whatever the delivery type.
					req1.arguments.put("NumberOfSeats",sNumSeat);
					req1.arguments.put("BookDate",sDate);
					// The cart list is turned into JSON and URL-encoded, then sent as one string
					// argument, which is JSON-encoded again as part of the request.
					String CartData = URLEncoder.encode(gson.toJson(((ActivityMain)getActivity()).settings.CartItemsList),"UTF-8");    					
					req1.arguments.put("CartItem", CartData);
					System.out.println("RESSSS222 ");
					String postMessage = gson.toJson(req1);

					//Initiate Post Service	
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
					HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
					// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
					HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpPost post = new HttpPost(Settings.ServiceURL);
					post.setHeader("Content-type", "application/json");
					post.setHeader("Accept","application/json");
					post.setEntity(new StringEntity(postMessage, "UTF-8"));
					// Blocks this worker thread; the reply body is parsed regardless of HTTP
					// status.
					HttpResponse response = client.execute(post);

					//Convert the response into string format				
					HttpEntity entity = response.getEntity();
					System.out.println("RESSSS223 ");
					getOrderSetResponse = new clsOrderSetResponse();
					if (entity != null) {
						InputStream instream = entity.getContent();
						String result = convertStreamToString(instream);
						System.out.println("RESSSS224@@@@@@ "+result);
						// Parse Json using gson 
						getOrderSetResponse = gson.fromJson(result, clsOrderSetResponse.class);	
						instream.close();  
					}

			}catch(Exception error) {
				// Any failure leaves an empty response object, which OrderSetHandler treats like a
				// reply with no error object.
				System.out.println("ERRRRORRRRR "+error.getMessage());
				getOrderSetResponse = new clsOrderSetResponse();
			}			
			return getOrderSetResponse;
		}

		/**
		 * Same line-by-line reader as in the other loaders, adding a newline after every line and
		 * closing the stream in the finally block.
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



	//Creates the option menu based on Menu
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates the menu, removes logout for guests (no positive UserID) and removes the search
		// item for everyone.
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.menu_fragment_order_delivery_address, menu);
		//Do not show the logout option if the user is not logged in
		if(((ActivityMain)getActivity()).settings.preference.getInt("UserID",0)<=0){
			menu.removeItem(R.id.action_logout);
		}

		//Hide the search button within this screen 
		menu.removeItem(R.id.action_search_main_menu);
	}

	//Click events of options
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		// Get the Action item selected based on its ID
		switch (item.getItemId()) { 
		//When the user has selected "Log Out" in Menu
		case R.id.action_logout:
			//Go To Logout Tab
			((ActivityMain)getActivity()).selectItem(7);
			// Logout goes to item 7. Returning true marks the item as handled; other items fall
			// through to the default handling.
			break;
		default:
			// Items this fragment does not handle go to the superclass, which decides the return
			// value.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
