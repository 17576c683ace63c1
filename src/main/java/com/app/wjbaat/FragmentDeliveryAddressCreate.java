/*
 * Lets the user enter a new delivery address and submits it to the service. onCreateView shows the
 * city and area names stored in the activity's preferences. Each Save click reads the stored city
 * and area IDs and the typed fields into fields of the fragment. A SetDeliveryAddressLoader thread
 * then posts them as JSON, keeps the parsed reply in getSetDeliveryAddressResponse and messages
 * SetDeliveryAddressHandler, which hides the progress bar and shows the outcome. The loader must
 * start only after the click has filled those fields, because runJSONParser reads them directly.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsSetDeliveryAddressResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class FragmentDeliveryAddressCreate extends Fragment
{
	public EditText et_CompanyName;
	public EditText et_Apartment;
	public EditText et_FlatHouseNo;
	public EditText et_Postcode;
	public EditText et_Address;
	public EditText et_DeliveryInstructions;
	
	public RelativeLayout rl_Save;
	
	clsAPIRequest request = new clsAPIRequest();
	/**
	 * Written by the loader thread before it sends its message and read by the handler when that
	 * message arrives, so the handler always sees the reply of the request that just finished.
	 */
	clsSetDeliveryAddressResponse getSetDeliveryAddressResponse;
	
	ProgressBar progressBar;
	/**
	 * Filled from the activity's preferences: the names when the view is built, the IDs on each
	 * Save click.
	 */
	String sCityID,sCityName,sCityAreaID,sCityAreaName;
	SetDeliveryAddressLoader Set_Delivery_Address_Loader;
	/**
	 * Copied from the text fields on each Save click; the loader thread reads these strings, not
	 * the EditText views.
	 */
	String sCompanyName,sFlatHouseNo,sApartment,sPostcode,sAddress,sDeliveryInstructions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 25);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
	    View view = inflater.inflate(R.layout.fragment_delivery_address_create, container, false);
        
        setHasOptionsMenu(true);
        
        TextView tv_City = (TextView)view.findViewById(R.id.tv_City);
        TextView tv_CityArea = (TextView)view.findViewById(R.id.tv_CityArea);
        
        // A missing key gives the default "", which leaves the view's layout text in place; the
        // area name below is handled the same way.
        sCityName = ((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).settings.preference.getString("ChosenDeliveryAddressCityName", "");
        
        if(!sCityName.equalsIgnoreCase(""))
        {
        	tv_City.setText(sCityName);
        }
        
        sCityAreaName = ((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).settings.preference.getString("ChosenDeliveryAddressCityAreaName", "");
        
        if(!sCityAreaName.equalsIgnoreCase(""))
        {
        	tv_CityArea.setText(sCityAreaName);
        }
        
        et_CompanyName = (EditText)view.findViewById(R.id.et_CompanyName);
        
        et_FlatHouseNo = (EditText)view.findViewById(R.id.et_FlatHouseNo);
        
        et_Apartment = (EditText)view.findViewById(R.id.et_Apartment);
        
        et_Postcode = (EditText)view.findViewById(R.id.et_Postcode);
        
        et_Address = (EditText)view.findViewById(R.id.et_Address);
        
        et_DeliveryInstructions = (EditText)view.findViewById(R.id.et_DeliveryInstructions);
        
        rl_Save = (RelativeLayout)view.findViewById(R.id.rl_Save);
        rl_Save.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Read at click time, so the choice stored at that moment is sent; a missing key
				// gives "" and fails the checks below.
				sCityID = ((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).settings.preference.getString("ChosenDeliveryAddressCityID", "");
				sCityAreaID = ((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).settings.preference.getString("ChosenDeliveryAddressCityAreaID", "");
				sCompanyName = FragmentDeliveryAddressCreate.this.et_CompanyName.getText().toString();
			    sFlatHouseNo = FragmentDeliveryAddressCreate.this.et_FlatHouseNo.getText().toString();
			    sApartment =FragmentDeliveryAddressCreate.this.et_Apartment.getText().toString();
			    sPostcode = FragmentDeliveryAddressCreate.this.et_Postcode.getText().toString();
			    sAddress = FragmentDeliveryAddressCreate.this.et_Address.getText().toString();
			    sDeliveryInstructions = FragmentDeliveryAddressCreate.this.et_DeliveryInstructions.getText().toString();
			    
				// Only city and area are required; the other fields may be empty and are then sent
				// as empty strings.
				if(sCityID.length()==0)
				{
					((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).displayAlert("Invalid", ((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).getResources().getString(R.string.FragmentAddress_vaidatecity));
					return;
				}
				
				if(sCityAreaID.length()==0)
				{
					((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).displayAlert("Invalid", ((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).getResources().getString(R.string.FragmentAddress_vaidatecityarea));
					return;
				}
				
				// Without a connection no request starts and the progress bar stays hidden.
				if(((ActivityMain) FragmentDeliveryAddressCreate.this.getActivity()).checkInternetConnection())
				{
					// The bar is looked up here, before any loader starts, and the handler hides
					// it; the handler only gets messages from a loader started at this point.
					progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
				    progressBar.setVisibility(View.VISIBLE);
				    // A Thread can be started only once, so each accepted click builds a new
				    // loader.
				    Set_Delivery_Address_Loader = new SetDeliveryAddressLoader(SetDeliveryAddressHandler);
				    Set_Delivery_Address_Loader.start();
				}				
			}
		});
        
        LinearLayout ll_ChooseCities = (LinearLayout)view.findViewById(R.id.ll_ChooseCities);
        ll_ChooseCities.setOnClickListener(new OnClickListener() 
        {	
			@Override
			public void onClick(View v) 
			{
				((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).selectItem(8);				
			}
		});
        
        LinearLayout ll_ChooseLocations = (LinearLayout)view.findViewById(R.id.ll_ChooseLocations);
        ll_ChooseLocations.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The area list's loader reads BackScreenFragment as it starts, which can be before
				// this screen's onStop has stored 25, so it is stored here first.
				((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).settings.setInt("BackScreenFragment", 25);
				((ActivityMain)FragmentDeliveryAddressCreate.this.getActivity()).selectItem(9);				
			}
		});
        
        return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		menu.removeItem(R.id.action_search_main_menu);
	}
	
	/**
	 * The no-argument Handler uses the Looper of the thread that constructs the fragment, so
	 * handleMessage runs there and not on the loader thread.
	 */
	final Handler SetDeliveryAddressHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
			    progressBar.setVisibility(View.GONE);
			    int total = msg.getData().getInt("total");
	
			    // run always sends total -1, so this branch is always taken and the reply decides
			    // the outcome: no APIError shows a generic message, an APIError with a message
			    // shows that message, and an APIError without a message counts as success, showing
			    // the SetDeliveryAddress status and message and then switching the activity to
			    // item 37.
			    if (total <= 0) 
			    {
			    	if(getSetDeliveryAddressResponse.APIError==null)
			    		((ActivityMain) FragmentDeliveryAddressCreate.this.getActivity()).displayAlert("","Couldn't process your request, try after sometime.");
			    	else if(getSetDeliveryAddressResponse.APIError.ErrorMessage != null)
			            ((ActivityMain) FragmentDeliveryAddressCreate.this.getActivity()).displayAlert("",getSetDeliveryAddressResponse.APIError.ErrorMessage);
			        else
			        {
			        	((ActivityMain) FragmentDeliveryAddressCreate.this.getActivity()).displayAlert(getSetDeliveryAddressResponse.SetDeliveryAddress.status, getSetDeliveryAddressResponse.SetDeliveryAddress.message);
			        	((ActivityMain) FragmentDeliveryAddressCreate.this.getActivity()).selectItem(37);
			        }
			    }
			}
			catch(Exception ex)
			{
			}
		}
	};
	
	/**
	 * Background thread that performs the request and reports back through the handler it was
	 * given.
	 */
	private class SetDeliveryAddressLoader extends Thread 
	{
		Handler mHandler;
		SetDeliveryAddressLoader(Handler h) 
		{
		    mHandler = h;
		}
		
		@Override
		public void run() 
		{
		    // The reply is stored in the shared field before the message is sent, so the handler
		    // reads the new response.
		    getSetDeliveryAddressResponse = runJSONParser();
		    Message msg = mHandler.obtainMessage();
		    Bundle b = new Bundle();
		    b.putInt("total", -1);
		    msg.setData(b);
		    mHandler.sendMessage(msg);
		}
		
		public clsSetDeliveryAddressResponse runJSONParser() 
		{
			
			System.out.println("INNN");
		    
		    try 
		    {
		    	// A missing UserID preference defaults to 0 and is sent as "0".
		    	Integer iUserID = ((ActivityMain)getActivity()).settings.preference.getInt("UserID",0);
		    	Gson gson = new Gson();
		    	
			    //Initialize request
		        request.Controller = "User";
		        request.Action = "setDeliveryAddress";
		        
		        // The same request object belongs to the fragment and gets a fresh argument table
		        // on each call; Hashtable rejects a null value with a NullPointerException, which
		        // the catch below turns into an empty response.
		        request.arguments = new Hashtable<String, String>();
		        request.arguments.put("language", Settings.AppLang);
		        request.arguments.put("UserID", String.valueOf(iUserID));
		        request.arguments.put("CityID", sCityID);
		        request.arguments.put("CityAreaID", sCityAreaID);
		        request.arguments.put("Company", sCompanyName);
		        request.arguments.put("FlatNo", sFlatHouseNo);
		        request.arguments.put("Appartment", sApartment);
		        request.arguments.put("PostCode", sPostcode);
		        request.arguments.put("Address", sAddress);
		        request.arguments.put("DeliveryInstructions", sDeliveryInstructions);
		        
		        // Gson writes the whole request object, Controller, Action and arguments, as the
		        // JSON body.
		        String postMessage = gson.toJson(request);

		        // Set the timeout in milliseconds units
		        HttpParams httpParameters = new BasicHttpParams();

		        // Set the timeout in milliseconds until a connection is established.
		        // The default value is zero, that means the timeout is not used.
		        HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);

		        // Set the default socket timeout (SO_TIMEOUT)
		        // in milliseconds which is the timeout for waiting for data.
		        HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
		        // A new client is built for each request with these timeouts; when one expires,
		        // execute throws and the catch below handles it.
		        HttpClient httpClient = new DefaultHttpClient(httpParameters);

		        HttpPost httppost = new HttpPost(Settings.ServiceURL);

		        httppost.setHeader("Content-type", "application/json");
		        httppost.setHeader("Accept", "application/json");
		        httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
		        HttpResponse response = httpClient.execute(httppost);

		        HttpEntity entity = response.getEntity();
		        // This fresh object is the result when the reply has no body; otherwise the parsed
		        // JSON replaces it.
		        getSetDeliveryAddressResponse = new clsSetDeliveryAddressResponse();
		        if (entity != null) 
		        {
		        	InputStream instream = entity.getContent();
		        	String result = convertStreamToString(instream);
		            System.out.println("INNN1");
		            // Gson fills only the fields whose names match JSON keys and ignores the rest;
		            // an empty body makes fromJson return null.
		            getSetDeliveryAddressResponse = gson.fromJson(result, clsSetDeliveryAddressResponse.class);
		            instream.close();
		        }
		        System.out.println("RESULT "+getSetDeliveryAddressResponse);
		        return getSetDeliveryAddressResponse;
		    }
		    catch (Exception e) 
		    {
		    	// Any failure, whether network, timeout or parse, yields an empty response object
		    	// instead of an exception.
		    	System.out.println("ERROR "+e.getMessage());
		        getSetDeliveryAddressResponse = new clsSetDeliveryAddressResponse();
		    }
		
		    return getSetDeliveryAddressResponse;
		}
		
		/**
		 * Reads the body line by line with the platform default charset and appends "\n" after
		 * every line, so "a\r\nb" becomes "a\nb\n". On a read error it returns what was read so
		 * far, and the finally block closes the stream in every case.
		 */
		public String convertStreamToString(InputStream is) 
		{
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        System.out.println("INNN2");
		        try 
		        {
		            while ((line = reader.readLine()) != null) 
		            {
		                sb.append(line + "\n");
		            }
		        } 
		        catch (IOException e) 
		        {
		            e.printStackTrace();
		        } 
		        finally 
		        {
		            try 
		            {
		                is.close();
		            } 
		            catch (IOException e) 
		            {
		                e.printStackTrace();
		            }
		        }
		        Log.d("SSSS", sb.toString());
		    return sb.toString();
		}
	}
}
