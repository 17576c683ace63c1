/*
 * Fetches the cuisine list from the web service and shows it as a tappable list whose first row
 * stands for all cuisines. onCreateView starts a CuisineLoader thread when a connection is
 * available. The thread posts a JSON request, stores the parsed reply in getCusineResponse and
 * then messages ChooseCuisineHandler. The handler fills four parallel lists and hands copies of
 * them to ChooseCuisineAdapter. Tapping a row saves the chosen id and name in the activity's
 * settings and switches screens through selectItem, and the fragment records its own screen code
 * under BackScreenFragment when it stops.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsCuisineResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public class FragmentAddressChooseCuisine extends Fragment{

	/**
	 * A single request object shared by loads; each load overwrites Controller, Action and
	 * arguments before serializing it.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	/**
	 * The loader thread writes this before sending its message, and the handler reads it
	 * afterwards, so the handler sees the reply of the load that sent the message.
	 */
	clsCuisineResponse getCusineResponse;
	
	// Progress bar 
	ProgressBar progressBar;

	CuisineLoader Cuisine_Loader;
	
	// Arrays to hold cuisine details
	final ArrayList<String> List_cuisineid = new ArrayList<String>();
	/**
	 * These lists run in parallel, so index p in each refers to the same row, and index 0 holds
	 * the "all cuisines" entry that the handler adds.
	 */
	final ArrayList<String> List_cuisinename = new ArrayList<String>();
	final ArrayList<String> List_cuisineimage = new ArrayList<String>();
	final ArrayList<String> List_cuisineapproved = new ArrayList<String>();
		
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);
    	
    	// For changing status bar color of activity
		Window window = getActivity().getWindow();
		
		// Draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// setStatusBarColor exists only from API 21, so older devices keep their default status
		// bar color.
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(getActivity().getResources().getColor(R.color.ColorPrimaryDark));
		}
    	
    }
    
    @Override
	public void onStop() {    	
    	// Records this screen's code, 8, under BackScreenFragment once it stops; the row tap
    	// handler below reads the same key.
    	super.onStop();
    	((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 8);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){    	
    	View rootView = inflater.inflate(R.layout.fragment_address_choose_cuisine, container, false);
    	setHasOptionsMenu(true);
    	
    	// Progress bar
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
		
		// To get cuisine details only if the internet is available
        if(((ActivityMain)getActivity()).checkInternetConnection())
		{
        	// The spinner stays visible until ChooseCuisineHandler hides it; with no connection
        	// nothing is loaded.
        	progressBar.setVisibility(View.VISIBLE);
			// The handler is passed in so the worker thread never touches views itself; all screen
			// changes happen in handleMessage.
			Cuisine_Loader = new CuisineLoader(ChooseCuisineHandler);
			Cuisine_Loader.start(); 		
		}
        
		return rootView;
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);		
		inflater.inflate(R.menu.menu_with_no_items, menu);		
    	// The shared menu resource is inflated and then the search item is removed, leaving no
    	// search action on this screen.
    	menu.removeItem(R.id.action_search_main_menu);
	}
    
    // ----------------------------------------------- Load Cuisine Details -----------------------------------------------------------
    
    
    private class CuisineLoader extends Thread {
    	 Handler mHandler;

    	 CuisineLoader(Handler handler) {
             this.mHandler = handler;
         }
    	 
    	 public void run() {
    		 
    		 // The reply is stored in the fragment field before the message is sent, so the
    		 // handler can read it. Total is always -1, which makes the handler take its total<=0
    		 // branch every time.
    		 getCusineResponse = runJSONParser();
    		 Message msg = mHandler.obtainMessage();			 
    		 Bundle b = new Bundle();
    	     b.putInt("total", -1);
    	     msg.setData(b);
    	     mHandler.sendMessage(msg);    		
    	 }

    	 public clsCuisineResponse runJSONParser()	
    	 {
    		 try
    		 {						
    			 Gson gson = new Gson();

    			 // A fresh Hashtable replaces any arguments from an earlier call, so only the
    			 // language key is sent with this action.
    			 req1.Controller = "User";
    			 req1.Action = "getCuisinesNew";
    			 
    			 // Map to hold argument and its keys
    			 req1.arguments = new Hashtable<String, String>();
    			 
    			 // Put the arguments and its values
    			 req1.arguments.put("language", Settings.AppLang);			 
    			 
    			 // Serialize Request object to json string
    			 String postMessage = gson.toJson(req1);
    			 
    			 // The connection and read timeouts both use Settings.RequestTimeOut milliseconds,
    			 // so a stalled server ends in an exception that the catch below handles.
    			 HttpParams httpParameters = new BasicHttpParams();
    			 
    			 // Set the timeout in milliseconds until a connection is established.
    			 HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
    			 
    			 // Set the default socket timeout (SO_TIMEOUT) 
    			 // in milliseconds which is the timeout for waiting for data.
    			 HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
    			 
    			 // Configuring the HttpClient to set Time out
    			 HttpClient client = new DefaultHttpClient(httpParameters);
    			 
    			 // Creating the Http post object
    			 HttpPost httppost = new HttpPost(Settings.ServiceURL);
    			 
    			 // Add headers
    			 httppost.setHeader("Content-type", "application/json");
    			 httppost.setHeader("Accept", "application/json");
    			 
    			 // Add your data				
    			 StringEntity se = new StringEntity(postMessage, "UTF-8");				
    			 // The body is req1 as UTF-8 JSON, posted to Settings.ServiceURL.
    			 httppost.setEntity(se);
    			 
    			 // Execute HTTP Post Request			
    			 HttpResponse response = client.execute(httppost);
    			 
    			 // Convert to string 
    			 HttpEntity entity = response.getEntity();
    			 // With no response body an empty response is returned, as on a failure.
    			 getCusineResponse = new clsCuisineResponse();
    			 if (entity != null) {
    				 // A Simple JSON Response Read
    				 InputStream instream = entity.getContent();
    				 // The raw reply is printed to standard output and then mapped onto
    				 // clsCuisineResponse by Gson.
    				 String result = convertStreamToString(instream);
    				 System.out.println("CUSINE AREA " + result);
    				 // Map the JSON to tableobject (Deserialize)
    				 getCusineResponse = gson.fromJson(result,clsCuisineResponse.class);
    				 instream.close();				
    			 }
    			 
    			 // Pass the response object
    			 return getCusineResponse;
    		 }
    		 catch(Exception e){
    			 System.out.println(e.getMessage());
    			 
    			 // Network, parsing and other failures yield an empty response object instead of
    			 // an exception, so the handler still runs and reports the outcome.
    			 return new clsCuisineResponse();
    		 }
    	 }  

    	 /**
    	  * Reads the stream line by line and adds a newline after each line, so a body "a\nb"
    	  * comes back as "a\nb\n". On a read error it returns the text gathered so far, and the
    	  * stream is closed either way.
    	  */
    	 public String convertStreamToString(InputStream is) {

    		 BufferedReader reader = new BufferedReader(
    				 new InputStreamReader(is));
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
     * Built when the fragment is constructed, this Handler uses that thread's Looper, so
     * handleMessage runs on that thread and may update views.
     */
    final Handler ChooseCuisineHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		try{
    			// The spinner is hidden first, whatever the outcome.
    			progressBar.setVisibility(View.GONE);    		
    			int total = msg.getData().getInt("total");
    		
    			if (total<=0) {    		
    				// If the service returns an error
    				if(getCusineResponse.APIError==null)
	    	    	{
	    				((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");	
	    	    	}
	    				// If the table object has errors
	    	    	else if(getCusineResponse.APIError.ErrorMessage!=null)
	    	    	{
	    	    		((ActivityMain)getActivity()).displayAlert("", getCusineResponse.APIError.ErrorMessage);
	    	    	}
    				else
	    	    	{
	    				// Remove all elements from the arraylist
	    				List_cuisineid.removeAll(List_cuisineid);
	    				// Calling removeAll with the list itself empties it, so a reload replaces
	    				// the old rows instead of appending to them.
	    				List_cuisinename.removeAll(List_cuisinename);
	    				List_cuisineimage.removeAll(List_cuisineimage);
	    				List_cuisineapproved.removeAll(List_cuisineapproved);
	    				
	    				// Add the default cuisine to the array
	    				List_cuisineid.add("0");
	    				// The "all cuisines" row gets id "0" and comes first, so a reply with 3
	    				// cuisines yields 4 ids and 4 names.
	    				List_cuisinename.add(((ActivityMain)getActivity()).getResources().getString(R.string.FragmentAddress_AllCuisine));
	    				
	    				// Add every cuisine details to the list
	    				for(int i=0;i<getCusineResponse.Cuisine.length;i++)
	    				{
	    					// Rows after the first follow the order of the Cuisine array.
	    					List_cuisineid.add(getCusineResponse.Cuisine[i].cuisine_id);
	    					List_cuisinename.add(getCusineResponse.Cuisine[i].cuisine_name);
	    					List_cuisineimage.add(getCusineResponse.Cuisine[i].cuisine_image);
	    					List_cuisineapproved.add(getCusineResponse.Cuisine[i].cuisine_approved);
	    				}
	    				
	    				// If any cuisine is available to display
	    				if(getCusineResponse.Cuisine.length>0)
	    				{
	    					// Code to display the list of cuisines
	    					ListView lv_ChooseCuisine = (ListView)getView().findViewById(R.id.lv_ChooseCuisine);     
	    					// The adapter copies the lists, so a later reload that clears them
	    					// does not change the rows already shown.
	    					final ChooseCuisineAdapter adapter = new ChooseCuisineAdapter(getActivity(),List_cuisineid,List_cuisinename,List_cuisineimage,List_cuisineapproved);
	    					lv_ChooseCuisine.setAdapter(adapter);
	    					lv_ChooseCuisine.setVisibility(View.VISIBLE);
	    				}
	    				else
	    				{
	    					// With no cuisines the list is not shown and the empty-state text
	    					// appears instead, even though the "all cuisines" entry was added.
	    					TextView tv_EmptyText = (TextView)getView().findViewById(R.id.tv_EmptyText);
	    					tv_EmptyText.setText(((ActivityMain)getActivity()).getResources().getString(R.string.FragmentRestaurantscuisine_nocuisine));
	    					tv_EmptyText.setVisibility(View.VISIBLE);
	    				}
	    	    	}
    			}
    		}catch(Exception ex){
    			
    		}
    	}
    };
    
    /**
     * Builds one row per entry in mListcuisineid, showing the cuisine name and handling the tap
     * that picks it.
     */
    final class ChooseCuisineAdapter extends BaseAdapter{

    	private LayoutInflater mInflater;
    	// Arrays to hold cuisine details
    	private ArrayList<String> mListcuisineid = new ArrayList<String>();
	    private ArrayList<String> mListcuisinename;
		private ArrayList<String> mListcuisineimage;
		private ArrayList<String> mListcuisineapproved;
    	
		public ChooseCuisineAdapter(Context context,ArrayList<String> List_cuisineid,ArrayList<String> List_cuisinename,ArrayList<String> List_cuisineimage,ArrayList<String> List_cuisineapproved)
		{
			mListcuisineid.addAll(List_cuisineid);
			mListcuisinename = new ArrayList<String>();
			mListcuisinename.addAll(List_cuisinename);
			mListcuisineimage = new ArrayList<String>();
			mListcuisineimage.addAll(List_cuisineimage);
			mListcuisineapproved = new ArrayList<String>();
			mListcuisineapproved.addAll(List_cuisineapproved);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			// The row count follows the id list, which includes the leading "all cuisines" entry.
			return mListcuisineid.size();
		}

		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// Each call inflates a new row view.
			View view = mInflater.inflate(R.layout.fragment_address_choose_cuisine_list_items, parent,false);
			
			TextView tv_CuisineName = (TextView)view.findViewById(R.id.tv_CuisineName);
			tv_CuisineName.setText(mListcuisinename.get(position));
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Both branches save the same id and name and differ only in the screen they
					// open: 25 when BackScreenFragment holds 25, otherwise 0. This fragment writes
					// that key only in onStop, so during a tap it holds a value that other code
					// wrote earlier.
					if(((ActivityMain)getActivity()).settings.preference.getInt("BackScreenFragment", 0)==25)
					{
						((ActivityMain)getActivity()).settings.setString("ChosenCuisineID",mListcuisineid.get(position));
						((ActivityMain)getActivity()).settings.setString("ChosenCuisineName",mListcuisinename.get(position));
						((ActivityMain)getActivity()).selectItem(25);
					}
					else
					{
						((ActivityMain)getActivity()).settings.setString("ChosenCuisineID",mListcuisineid.get(position));
						((ActivityMain)getActivity()).settings.setString("ChosenCuisineName",mListcuisinename.get(position));
						((ActivityMain)getActivity()).selectItem(0);
					}
				}
			});
			
			return view;
		}    	
    }    
}
