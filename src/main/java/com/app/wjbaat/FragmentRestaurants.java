/*
 * Loads and shows restaurants for either the saved city area or the device location, split into
 * open, busy and closed lists whose sort order the user can flip. onCreateView reads the saved
 * city, area and cuisine choices, wires the three sort arrows and starts a RestaurantsLoader
 * thread, and each arrow tap starts another loader after changing its sort state. The loader posts
 * a JSON request, parses the reply with Gson into getRestaurantsResponse, then messages
 * RestaurantsHandler, which fills the header counts and the three ListViews. The handler refills
 * one shared set of parallel lists per category, which works because each RestaurantsAdapter
 * copies them when built. Tapping a row saves that restaurant's details in settings and switches
 * the activity to another screen.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsRestaurantsResponse;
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

public class FragmentRestaurants extends Fragment {
	
	/**
	 * Sort arrows for the open, busy and closed lists; each click listener set in onCreateView
	 * flips that list's own order, swaps the arrow drawable and reloads.
	 */
	public TextView tv_Availableres_orderby,tv_Busyres_orderby,tv_Closeres_orderby;
	
	/**
	 * Category sent as RestaurantsType: the arrow listeners set it to "Open", "Bussy" or "Close",
	 * and it stays empty for the first load from onCreateView.
	 */
	public String sRestaurantsType = "";
	/**
	 * Each category keeps its own last order here so its arrow flips from its own state, while
	 * sRestaurantOrderby holds the single value actually sent, copied from whichever arrow was
	 * tapped last.
	 */
	public String sRestaurantCloseOrderby="";
	public String sRestaurantOpenOrderby="";
	public String sRestaurantBussyOrderby="";
	public String sRestaurantOrderby="";
	
	/**
	 * Request filters filled in onCreateView; runJSONParser blanks either the coordinates or the
	 * city, area and cuisine IDs, so only one kind of location reaches the request.
	 */
	public String sCityID;
	public String sCityAreaID;
	public String sLatitude;
	public String sLongitude;
	public String sSearchString;
	public String sOfferResID;
	
    public String sCuisineID;

	/**
	 * The loader thread writes this before sending its message, and the handler reads it only
	 * after receiving that message, so the handover follows the message queue.
	 */
	clsRestaurantsResponse getRestaurantsResponse;
	RestaurantsLoader Restaurants_Loader;
	/**
	 * One request object is reused for every load; its arguments map is replaced on each run, so
	 * no key from an earlier request carries over.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	
	/**
	 * Parallel lists: index i in every list describes the same restaurant, and the adapter reads
	 * each list by row position, so all of them must be filled together and stay the same length.
	 */
	final ArrayList<String> List_RestaurantID = new ArrayList<String>();
	final ArrayList<String> List_RestaurantLogo = new ArrayList<String>();
	final ArrayList<String> List_RestaurantLocationID = new ArrayList<String>();
	final ArrayList<String> List_RatingAverage = new ArrayList<String>();
	final ArrayList<String> List_CommentCount = new ArrayList<String>();
	final ArrayList<String> List_MinimumOrderValue = new ArrayList<String>();
	final ArrayList<String> List_DeliveryOption = new ArrayList<String>();
	final ArrayList<String> List_DeliveryCharges = new ArrayList<String>();
	final ArrayList<String> List_DeliveryTime = new ArrayList<String>();
	final ArrayList<String> List_RestaurantName = new ArrayList<String>();
	final ArrayList<String> List_RestaurantCuisines = new ArrayList<String>();
	/**
	 * Assigned in onCreateView; shown before each loader starts and hidden at the top of the
	 * handler, whatever the outcome.
	 */
	ProgressBar progressBar;
	final ArrayList<String> List_RestaurantFlag = new ArrayList<String>();
	final ArrayList<String> List_RestaurantOffer = new ArrayList<String>();
	final ArrayList<String> List_RestaurantPoint = new ArrayList<String>();
	final ArrayList<String> List_Cityareaname = new ArrayList<String>();
	final ArrayList<String> List_Cityareaid = new ArrayList<String>();
 	
	/**
	 * One thread per request, created afresh for every load, since a Thread can be started only
	 * once; quick repeated taps can leave several running, each overwriting
	 * getRestaurantsResponse.
	 */
	private class RestaurantsLoader extends Thread {
        Handler mHandler;
        RestaurantsLoader(Handler h) {
            mHandler = h;
        }

        public void run() {
        	// The network call and parsing run here, off the thread that owns the views; only the
        	// handler touches the list views.
        	getRestaurantsResponse = runJSONParser();
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            // The total is always -1, so the handler always takes its total <= 0 branch; the value
            // carries no count.
            b.putInt("total", -1);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
	    /**
	     * Builds the request from the current filter fields, posts it, and returns the parsed
	     * reply, or an empty response when there is no entity or any step throws.
	     */
	    public clsRestaurantsResponse runJSONParser() {
	     	
	        try {
	        	// With location turned off, coordinates are cleared so the server filters by city
	        	// and area; with it on, the city, area and cuisine filters are cleared instead.
	        	if(!Settings.sUseLocation) {
	        		sLatitude = "";
	        		sLongitude = "";
	        	} else if(Settings.sUseLocation) {
	        		sCityID = "";
	        		sCityAreaID = "";
	        		sCuisineID ="";
				((ActivityMain) getActivity()).settings.setString("ChosenCityID", "");
				((ActivityMain) getActivity()).settings.setString("ChosenCityAreaID", "");
				((ActivityMain) getActivity()).settings.setString("ChosenCityName", "");
				((ActivityMain) getActivity()).settings.setString("ChosenCityAreaName", "");
	        	}

	            Gson gson = new Gson();
	            req1.Controller="User";
	            req1.Action="getRestaurants";
	            // Hashtable rejects null values, so a null search string or any other null
	            // argument throws here, and the catch below turns that into an empty response.
	            req1.arguments = new Hashtable<String, String>();
	            req1.arguments.put("language", Settings.AppLang);
	            req1.arguments.put("CityId", sCityID);
	            req1.arguments.put("AreaId", sCityAreaID);
	            req1.arguments.put("Latitude", sLatitude);
	            req1.arguments.put("Longitude", sLongitude);
	            req1.arguments.put("SearchString", sSearchString);
	            req1.arguments.put("RestaurantsType", sRestaurantsType);
	            req1.arguments.put("RestaurantOrderby", sRestaurantOrderby);
	            req1.arguments.put("RestaurantCuisineId", sCuisineID);

	            System.out.println("VALUES " + sCityID + ", " + sCityAreaID + ", " + sLatitude + ", " + sLongitude + ", " + sSearchString + ", " + sRestaurantsType + ", " + sRestaurantOrderby+ ", " + sCuisineID);
	            // Gson serializes the request's Controller, Action and arguments fields into the
	            // JSON body.
	            String postMessage = gson.toJson(req1);
	            HttpParams httpParameters = new BasicHttpParams();
		        // The same limit applies to connecting and to waiting for data; hitting either
		        // throws, which the catch below turns into an empty response.
		        HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
		    	HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
	            HttpClient httpclient = new DefaultHttpClient(httpParameters);
	            HttpPost httppost = new HttpPost(Settings.ServiceURL);
	            httppost.setHeader("Content-type", "application/json");
	            httppost.setHeader("Accept", "application/json");
	            httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity entity = response.getEntity();
	            // Preset so a reply without an entity still returns a non-null response.
	            getRestaurantsResponse = new clsRestaurantsResponse();
	            if (entity != null) {
	                InputStream instream = entity.getContent();
	                String result= convertStreamToString(instream);
	                System.out.println("RES123 " + result);
	                // Malformed JSON makes Gson throw, which also ends in the catch below.
	                getRestaurantsResponse = gson.fromJson(result, clsRestaurantsResponse.class);
	                instream.close();
	            } 
	        } catch(Exception ex) { 
	        	System.out.println(ex.getMessage());
	            // Every failure path returns a fresh empty response rather than the previous
	            // reply.
	            getRestaurantsResponse = new clsRestaurantsResponse();
	        }
	        return getRestaurantsResponse;
	    }
	   
	    /**
	     * Reads the stream line by line and appends a newline after each one, so "a" then "b"
	     * become "a\nb\n"; a read error returns whatever text was read so far, and the stream is
	     * closed in every case.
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
	 * Created with no looper argument, so it runs handleMessage on the thread that constructs the
	 * fragment, where the views can be changed.
	 */
	final Handler RestaurantsHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			// Any exception while updating the screen is caught and dropped below, leaving the
			// screen as far as it got.
			try {
				// Hidden before any branch, so the spinner also stops on failure replies.
				progressBar.setVisibility(android.view.View.GONE);
				int total = msg.getData().getInt("total");
				if (total <= 0) {
					// A null APIError covers a failed request or a reply with no entity: runJSONParser
					// puts an empty response in place, and that response has no APIError.
					if(getRestaurantsResponse.APIError == null) {
						((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					} else {
						// A server-supplied message is shown as is; a null message means success.
						if(getRestaurantsResponse.APIError.ErrorMessage != null) {
							((ActivityMain) getActivity()).displayAlert("", getRestaurantsResponse.APIError.ErrorMessage);
						} else {

							// A non-empty CityAreaID in the reply replaces the saved city and area
							// choices, which the top bar reads next.
							if(!getRestaurantsResponse.Restaurants.CityAreaID.equalsIgnoreCase("")) {
								((ActivityMain) getActivity()).settings.setString("ChosenCityID", getRestaurantsResponse.Restaurants.CityID);
								((ActivityMain) getActivity()).settings.setString("ChosenCityAreaID", getRestaurantsResponse.Restaurants.CityAreaID);
								((ActivityMain) getActivity()).settings.setString("ChosenCityName", getRestaurantsResponse.Restaurants.CityName);
								((ActivityMain) getActivity()).settings.setString("ChosenCityAreaName", getRestaurantsResponse.Restaurants.CityAreaName);
							}
				        	// The top bar shows the names read back from settings: the reply's
				        	// names when just stored, otherwise earlier saved names, or empty
				        	// after a location search blanked them and the reply's CityAreaID was
				        	// empty.
				        	TextView tv_TopCityName = ((ActivityMain) getActivity()).tv_TopCityName;
				        	TextView tv_TopCityAreaName = ((ActivityMain) getActivity()).tv_TopCityAreaName;
				        	tv_TopCityName.setVisibility(View.VISIBLE);
				        	tv_TopCityAreaName.setVisibility(View.VISIBLE);
				        	tv_TopCityName.setText(((ActivityMain) getActivity()).settings.preference.getString("ChosenCityName", ""));
				        	tv_TopCityAreaName.setText(((ActivityMain) getActivity()).settings.preference.getString("ChosenCityAreaName", ""));

							// When a sort order is set, the lookups here are not used, so the
							// header counts and the empty notice keep their current state and only
							// the lists below are refilled.
							if (!sRestaurantOrderby.equalsIgnoreCase("")) {
								
								TextView tv_AvailableRestaurants = (TextView) getView().findViewById(R.id.tv_AvailableRestaurants);
								TextView tv_CloseRestaurants = (TextView) getView().findViewById(R.id.tv_CloseRestaurants);
								TextView tv_BusyRestaurants = (TextView) getView().findViewById(R.id.tv_BusyRestaurants);
								
								LinearLayout ll_AvailableRestaurants = (LinearLayout) getView().findViewById(R.id.ll_AvailableRestaurants);
								LinearLayout ll_BusyRestaurants = (LinearLayout) getView().findViewById(R.id.ll_BusyRestaurants);
								LinearLayout ll_CloseRestaurants = (LinearLayout) getView().findViewById(R.id.ll_CloseRestaurants);

								} else if (!getRestaurantsResponse.Restaurants.no_record.equalsIgnoreCase("")) {
									TextView tv_emptyrestaurant = (TextView) getView().findViewById(R.id.tv_empty_restaurant);
									tv_emptyrestaurant.setText(((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurants_norestaurant));
									tv_emptyrestaurant.setVisibility(View.VISIBLE);
									
								} else {
									
									// Otherwise each category header shows its array length or is
									// hidden when the array is null.
									TextView tv_AvailableRestaurants = (TextView) getView().findViewById(R.id.tv_AvailableRestaurants);
									TextView tv_CloseRestaurants = (TextView) getView().findViewById(R.id.tv_CloseRestaurants);
									TextView tv_BusyRestaurants = (TextView) getView().findViewById(R.id.tv_BusyRestaurants);
									LinearLayout ll_AvailableRestaurants = (LinearLayout) getView().findViewById(R.id.ll_AvailableRestaurants);
									LinearLayout ll_BusyRestaurants = (LinearLayout) getView().findViewById(R.id.ll_BusyRestaurants);
									LinearLayout ll_CloseRestaurants = (LinearLayout) getView().findViewById(R.id.ll_CloseRestaurants);
									
									// For example, an array of 4 opened restaurants shows "4 "
									// followed by the open label; a null array hides both the row
									// and its label.
									if(getRestaurantsResponse.Restaurants.opened_restaurants != null) {
									    ll_AvailableRestaurants.setVisibility(View.VISIBLE);
										tv_AvailableRestaurants.setText(getRestaurantsResponse.Restaurants.opened_restaurants.length + " "+((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurants_openrestaurant));
									} else {
									    ll_AvailableRestaurants.setVisibility(View.GONE);
										tv_AvailableRestaurants.setVisibility(View.GONE);
									}
									if(getRestaurantsResponse.Restaurants.closed_restaurants != null) {
									    ll_CloseRestaurants.setVisibility(View.VISIBLE);
									    tv_CloseRestaurants.setText(getRestaurantsResponse.Restaurants.closed_restaurants.length + " "+((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurants_closerestaurant));
									} else {
									    ll_CloseRestaurants.setVisibility(View.GONE);
										tv_CloseRestaurants.setVisibility(View.GONE);
									}

									if(getRestaurantsResponse.Restaurants.busy_restaurants != null) {
									    ll_BusyRestaurants.setVisibility(View.VISIBLE);
									    tv_BusyRestaurants.setText(getRestaurantsResponse.Restaurants.busy_restaurants.length + " "+((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurants_busyrestaurant));
									} else {
									    ll_BusyRestaurants.setVisibility(View.GONE);
										tv_BusyRestaurants.setVisibility(View.GONE);
									}

									
								}
									
								// The open block clears the shared lists, fills them from
								// opened_restaurants and builds the adapter; the busy and closed
								// blocks repeat this on the same lists.
								if(getRestaurantsResponse.Restaurants.opened_restaurants != null) {
									
									// removeAll with the list itself empties it, keeping the same
									// final list object.
									List_RestaurantID.removeAll(List_RestaurantID);
									List_RestaurantLogo.removeAll(List_RestaurantLogo);
									List_RestaurantLocationID.removeAll(List_RestaurantLocationID);
									List_RatingAverage.removeAll(List_RatingAverage);
						            List_CommentCount.removeAll(List_CommentCount);
									List_MinimumOrderValue.removeAll(List_MinimumOrderValue);
									List_DeliveryOption.removeAll(List_DeliveryOption);
									List_DeliveryCharges.removeAll(List_DeliveryCharges);
									List_DeliveryTime.removeAll(List_DeliveryTime);
									List_RestaurantName.removeAll(List_RestaurantName);
									List_RestaurantCuisines.removeAll(List_RestaurantCuisines);
									List_RestaurantFlag.removeAll(List_RestaurantFlag);
									List_RestaurantOffer.removeAll(List_RestaurantOffer);
									List_RestaurantPoint.removeAll(List_RestaurantPoint);
									List_Cityareaname.removeAll(List_Cityareaname);
									List_Cityareaid.removeAll(List_Cityareaid);
									
									// Each field of restaurant i goes into the same index of every
									// list, keeping the lists parallel.
									for(int i = 0; i < getRestaurantsResponse.Restaurants.opened_restaurants.length; i++) {
										List_RestaurantID.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].RestaurantID);
										List_RestaurantLogo.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].RestaurantLogo);
										List_RestaurantLocationID.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].RestaurantLocationID);
										List_RatingAverage.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].RatingAverage);
										List_CommentCount.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].CommentCount);
										List_MinimumOrderValue.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].MinimumOrderValue);
										List_DeliveryOption.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].DeliveryOption);
										List_DeliveryCharges.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].DeliveryCharges);
										List_DeliveryTime.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].DeliveryTime);
										List_RestaurantName.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].RestaurantName);
										List_RestaurantCuisines.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].RestaurantCuisines);
										List_RestaurantFlag.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].RestaurantFlag);
										List_RestaurantOffer.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].Restaurantoffer);
										List_RestaurantPoint.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].RestaurantPoint);
										List_Cityareaname.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].CityAreaName);
										List_Cityareaid.add(getRestaurantsResponse.Restaurants.opened_restaurants[i].CityAreaID);
							        }
									// An empty array builds no adapter, so the ListView keeps its
									// previous adapter and visibility.
									if (getRestaurantsResponse.Restaurants.opened_restaurants.length > 0) {
								    	ListView lv_Restaurants = (ListView) getView().findViewById(R.id.lv_Restaurants);
								    	// The adapter copies the lists when built, so clearing
								    	// them for the busy block does not change these rows.
								    	RestaurantsAdapter adapter = new RestaurantsAdapter(getActivity(), List_RestaurantID, List_RestaurantLogo, List_RestaurantLocationID, List_RatingAverage, List_CommentCount, List_MinimumOrderValue, List_DeliveryOption, List_DeliveryCharges, List_DeliveryTime, List_RestaurantName, List_RestaurantCuisines, List_RestaurantFlag, List_RestaurantOffer, List_RestaurantPoint,List_Cityareaname,List_Cityareaid);
								    	lv_Restaurants.setAdapter(adapter);
								    	lv_Restaurants.setVisibility(View.VISIBLE);
								    	// Called after the adapter is set, so it works on the new
								    	// rows.
								    	Utility.setListViewHeightBasedOnChildren(lv_Restaurants);
								    }
								}
								// Same refill for the busy category into lv_Restaurants_busy.
								if(getRestaurantsResponse.Restaurants.busy_restaurants != null){
									
									List_RestaurantID.removeAll(List_RestaurantID);
									List_RestaurantLogo.removeAll(List_RestaurantLogo);
									List_RestaurantLocationID.removeAll(List_RestaurantLocationID);
									List_RatingAverage.removeAll(List_RatingAverage);
						            List_CommentCount.removeAll(List_CommentCount);
									List_MinimumOrderValue.removeAll(List_MinimumOrderValue);
									List_DeliveryOption.removeAll(List_DeliveryOption);
									List_DeliveryCharges.removeAll(List_DeliveryCharges);
									List_DeliveryTime.removeAll(List_DeliveryTime);
									List_RestaurantName.removeAll(List_RestaurantName);
									List_RestaurantCuisines.removeAll(List_RestaurantCuisines);
									List_RestaurantFlag.removeAll(List_RestaurantFlag);
									List_RestaurantOffer.removeAll(List_RestaurantOffer);
									List_RestaurantPoint.removeAll(List_RestaurantPoint);
									List_Cityareaname.removeAll(List_Cityareaname);
									List_Cityareaid.removeAll(List_Cityareaid);
										
									// Same field order as the open loop, so the busy rows line up
									// with the adapter's positions.
									for(int j = 0; j < getRestaurantsResponse.Restaurants.busy_restaurants.length; j++) {
								    	
										List_RestaurantID.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].RestaurantID);
										List_RestaurantLogo.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].RestaurantLogo);
										List_RestaurantLocationID.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].RestaurantLocationID);
										List_RatingAverage.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].RatingAverage);
										List_CommentCount.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].CommentCount);
										List_MinimumOrderValue.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].MinimumOrderValue);
										List_DeliveryOption.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].DeliveryOption);
										List_DeliveryCharges.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].DeliveryCharges);
										List_DeliveryTime.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].DeliveryTime);
										List_RestaurantName.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].RestaurantName);
										List_RestaurantCuisines.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].RestaurantCuisines);
										List_RestaurantFlag.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].RestaurantFlag);
										List_RestaurantOffer.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].Restaurantoffer);
										List_RestaurantPoint.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].RestaurantPoint);
										List_Cityareaname.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].CityAreaName);
										List_Cityareaid.add(getRestaurantsResponse.Restaurants.busy_restaurants[j].CityAreaID);
										
								    }
									if(getRestaurantsResponse.Restaurants.busy_restaurants.length > 0) {
								    	ListView lv_Restaurants_busy = (ListView) getView().findViewById(R.id.lv_Restaurants_busy);
								    	// This adapter also takes its own copy, so the closed
								    	// block's clearing leaves the busy rows intact.
								    	RestaurantsAdapter adapter_busy = new RestaurantsAdapter(getActivity(), List_RestaurantID, List_RestaurantLogo, List_RestaurantLocationID, List_RatingAverage, List_CommentCount, List_MinimumOrderValue, List_DeliveryOption, List_DeliveryCharges, List_DeliveryTime, List_RestaurantName, List_RestaurantCuisines, List_RestaurantFlag, List_RestaurantOffer, List_RestaurantPoint,List_Cityareaname,List_Cityareaid);
								    	lv_Restaurants_busy.setAdapter(adapter_busy);
								    	lv_Restaurants_busy.setVisibility(View.VISIBLE);
								    	Utility.setListViewHeightBasedOnChildren(lv_Restaurants_busy);
								    	
								    }
								}
								// Same refill for the closed category into lv_Restaurants_close.
								if(getRestaurantsResponse.Restaurants.closed_restaurants != null) {
									
									List_RestaurantID.removeAll(List_RestaurantID);
									List_RestaurantLogo.removeAll(List_RestaurantLogo);
									List_RestaurantLocationID.removeAll(List_RestaurantLocationID);
									List_RatingAverage.removeAll(List_RatingAverage);
						            List_CommentCount.removeAll(List_CommentCount);
						            List_MinimumOrderValue.removeAll(List_MinimumOrderValue);
									List_DeliveryOption.removeAll(List_DeliveryOption);
									List_DeliveryCharges.removeAll(List_DeliveryCharges);
									List_DeliveryTime.removeAll(List_DeliveryTime);
									List_RestaurantName.removeAll(List_RestaurantName);
									List_RestaurantCuisines.removeAll(List_RestaurantCuisines);
									List_RestaurantFlag.removeAll(List_RestaurantFlag);
									List_RestaurantOffer.removeAll(List_RestaurantOffer);
									List_RestaurantPoint.removeAll(List_RestaurantPoint);
									List_Cityareaname.removeAll(List_Cityareaname);
									List_Cityareaid.removeAll(List_Cityareaid);
									
									// Same field order as the open and busy loops, so the closed
									// rows line up with the adapter's positions.
									for(int k = 0; k < getRestaurantsResponse.Restaurants.closed_restaurants.length; k++) {
								    	
										List_RestaurantID.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].RestaurantID);
										List_RestaurantLogo.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].RestaurantLogo);
										List_RestaurantLocationID.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].RestaurantLocationID);
										List_RatingAverage.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].RatingAverage);
										List_CommentCount.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].CommentCount);
										List_MinimumOrderValue.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].MinimumOrderValue);
										List_DeliveryOption.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].DeliveryOption);
										List_DeliveryCharges.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].DeliveryCharges);
										List_DeliveryTime.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].DeliveryTime);
										List_RestaurantName.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].RestaurantName);
										List_RestaurantCuisines.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].RestaurantCuisines);
										List_RestaurantFlag.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].RestaurantFlag);
										List_RestaurantOffer.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].Restaurantoffer);
										List_RestaurantPoint.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].RestaurantPoint);
										List_Cityareaname.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].CityAreaName);
										List_Cityareaid.add(getRestaurantsResponse.Restaurants.closed_restaurants[k].CityAreaID);
										
								    }
									// As with the other categories, an empty array leaves the
									// closed ListView's earlier adapter in place.
									if(getRestaurantsResponse.Restaurants.closed_restaurants.length > 0) {
								    	ListView lv_Restaurants_close = (ListView) getView().findViewById(R.id.lv_Restaurants_close);
								    	RestaurantsAdapter adapter_close = new RestaurantsAdapter(getActivity(), List_RestaurantID, List_RestaurantLogo, List_RestaurantLocationID, List_RatingAverage, List_CommentCount, List_MinimumOrderValue, List_DeliveryOption, List_DeliveryCharges, List_DeliveryTime, List_RestaurantName, List_RestaurantCuisines, List_RestaurantFlag, List_RestaurantOffer, List_RestaurantPoint,List_Cityareaname,List_Cityareaid);
	
								    	lv_Restaurants_close.setAdapter(adapter_close);
								    	lv_Restaurants_close.setVisibility(View.VISIBLE);
								    	Utility.setListViewHeightBasedOnChildren(lv_Restaurants_close);
								    }
								}
						}
					}
				}
			} catch(Exception ex) {
			}
        }
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	    }

	@Override
	public void onStop() {
		// Marks this screen in settings with BackScreenFragment set to 1 each time the fragment
		// stops.
		super.onStop();
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_restaurants, container, false);
		// Turns on this fragment's own options menu, built in onCreateOptionsMenu.
		setHasOptionsMenu(true);
		
		// Coordinates start empty and are set below only from a GPS fix; city, area, offer and
		// cuisine come from saved settings, with empty strings when unset.
		sSearchString = Settings.sSearchString;
		sLatitude = "";
		sLongitude = "";
		sCityID = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCityID", "");
		sCityAreaID = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCityAreaID", "");
		sOfferResID = ((ActivityMain) getActivity()).settings.preference.getString("OfferResid", "");
        sCuisineID = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCuisineID", "");
		
		((ActivityMain) getActivity()).settings.setString("Offertype", "");
		tv_Availableres_orderby = (TextView) view.findViewById(R.id.tv_Availableres_orderby);
		tv_Busyres_orderby = (TextView) view.findViewById(R.id.tv_Busyres_orderby);
		tv_Closeres_orderby = (TextView) view.findViewById(R.id.tv_Closeres_orderby);
		
		Settings.sTemp_OfferStatus = 0;
		// Each arrow cycles its order: an empty order becomes ASC with the up arrow, ASC becomes
		// DESC with the down arrow, DESC returns to ASC; two taps from fresh give ASC, then DESC.
		tv_Closeres_orderby.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {  
	        	
	        	sRestaurantsType ="Close";
	        	// Any non-empty value other than ASC or DESC matches neither branch, leaving the
	        	// order and the request value unchanged.
	        	if(!sRestaurantCloseOrderby.equalsIgnoreCase("")) {

	        	if(sRestaurantCloseOrderby.equalsIgnoreCase("ASC")) {
		        	sRestaurantCloseOrderby = "DESC";
		        	sRestaurantOrderby = "DESC";
		        	tv_Closeres_orderby.setBackgroundResource(R.drawable.arrow_bottom);
		    	} else if(sRestaurantCloseOrderby.equalsIgnoreCase("DESC")) {
		    		sRestaurantCloseOrderby = "ASC";
		    		sRestaurantOrderby = "ASC";
		    		tv_Closeres_orderby.setBackgroundResource(R.drawable.arrow_top);
		    	}
	        	
	        	} else {   		

			    		sRestaurantCloseOrderby = "ASC";
			    		sRestaurantOrderby = "ASC";
			    		tv_Closeres_orderby.setBackgroundResource(R.drawable.arrow_top);
			    	
	        	}
	        	// Reloads with the new type and order; the handler refills the list views.
	        	progressBar.setVisibility(android.view.View.VISIBLE);
				Restaurants_Loader = new RestaurantsLoader(RestaurantsHandler);
				Restaurants_Loader.start();
	        }
	    });
	    
	    // Same cycle for the busy list, sending the type "Bussy".
	    tv_Busyres_orderby.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {  
	        	
	        	sRestaurantsType ="Bussy";
				if(!sRestaurantBussyOrderby.equalsIgnoreCase("")) {
			    	
			    	if(sRestaurantBussyOrderby.equalsIgnoreCase("ASC")) {
			    		sRestaurantBussyOrderby = "DESC";
			    		sRestaurantOrderby = "DESC";
			    		tv_Busyres_orderby.setBackgroundResource(R.drawable.arrow_bottom);
			    	} else if(sRestaurantBussyOrderby.equalsIgnoreCase("DESC")) {
			    		sRestaurantBussyOrderby = "ASC";
			    		sRestaurantOrderby = "ASC";
			    		tv_Busyres_orderby.setBackgroundResource(R.drawable.arrow_top);
			    	}
			    	
			    	}
				else {

			    		sRestaurantBussyOrderby = "ASC";
			    		sRestaurantOrderby = "ASC";
			    		tv_Busyres_orderby.setBackgroundResource(R.drawable.arrow_top);
			    	
	        	}
		        	progressBar.setVisibility(android.view.View.VISIBLE);
		        	
					Restaurants_Loader = new RestaurantsLoader(RestaurantsHandler);
					Restaurants_Loader.start();
	        }
	    });

	    // Same cycle for the open list, sending the type "Open".
	    tv_Availableres_orderby.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {  
	        	
	        	sRestaurantsType ="Open";
	        	if(!sRestaurantOpenOrderby.equalsIgnoreCase("")) {
	        	if(sRestaurantOpenOrderby.equalsIgnoreCase("ASC")) {
	        		sRestaurantOpenOrderby = "DESC";
	        		sRestaurantOrderby = "DESC";
		        	tv_Availableres_orderby.setBackgroundResource(R.drawable.arrow_bottom);
		    	} else if(sRestaurantOpenOrderby.equalsIgnoreCase("DESC")) {
		    		sRestaurantOpenOrderby = "ASC";
		    		sRestaurantOrderby = "ASC";
		    		tv_Availableres_orderby.setBackgroundResource(R.drawable.arrow_top);
		    	} 
	        	
	        	} else  {

			    		sRestaurantOpenOrderby = "ASC";
			    		sRestaurantOrderby = "ASC";
			    		tv_Availableres_orderby.setBackgroundResource(R.drawable.arrow_top);
			    	
	        	}
	        	progressBar.setVisibility(android.view.View.VISIBLE);
				Restaurants_Loader = new RestaurantsLoader(RestaurantsHandler);
				Restaurants_Loader.start();
	        }
	    });
	    
		// Coordinates are used only when tracking is on and both values are above zero; a zero or
		// negative latitude or longitude leaves both empty.
		ServiceGPSTracker GpsTracker = new ServiceGPSTracker();
		if(GpsTracker.getIsGPSTrackingEnabled() && GpsTracker.latitude > 0 && GpsTracker.longitude > 0) {
			sLatitude = String.valueOf(GpsTracker.latitude);
			sLongitude = String.valueOf(GpsTracker.longitude);
		}

			// Without location mode, a missing city or area shows a notice and selects screen 0;
			// execution continues, so the load below still starts.
			if(!Settings.sUseLocation) {
				if (sCityID.equalsIgnoreCase("") || sCityAreaID.equalsIgnoreCase("") ) {
					Toast.makeText(getActivity(), ((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurants_validatelocation), Toast.LENGTH_LONG).show();
					((ActivityMain) getActivity()).selectItem(0);
					
					}
			}
			// A non-empty cart shows an alert and selects screen 15; this check runs even after
			// the location check above has already switched screens.
			if(((ActivityMain) getActivity()).settings.CartItemsList.size() > 0) {
			((ActivityMain) getActivity()).displayAlert("Note", ((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurants_validatelocation));
			((ActivityMain) getActivity()).selectItem(15);
			} 
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// With no connection nothing is loaded, and the progress bar keeps its layout visibility.
		if (((ActivityMain) getActivity()).checkInternetConnection()) {
			progressBar.setVisibility(android.view.View.VISIBLE);
			Restaurants_Loader = new RestaurantsLoader(RestaurantsHandler);
			Restaurants_Loader.start();
		}
	    
	    return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Adds this screen's items to the activity's menu, including the account action handled
		// below.
		inflater.inflate(R.menu.menu_fragment_meals, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.action_my_account:
			 // A stored UserID of 0 or less, including none saved, selects screen 21; a positive
			 // one selects screen 3.
			 if(((ActivityMain) getActivity()).settings.preference.getInt("UserID", 0) <= 0) {
				((ActivityMain) getActivity()).selectItem(21);
			 } else {
				((ActivityMain) getActivity()).selectItem(3);
			 }
			return true;			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	/**
	 * Adapter over one category of restaurants, holding its own copies of the parallel lists so
	 * that later changes to the fragment's lists do not reach it.
	 */
	final class RestaurantsAdapter extends BaseAdapter {
		
		 private ArrayList<String> mListRestaurantID = new ArrayList<String>();
		 private ArrayList<String> mListRestaurantLogo;
	     private ArrayList<String> mListRestaurantLocationID;
	     private ArrayList<String> mListRatingAverage;
	     private ArrayList<String> mListCommentCount;
	     private ArrayList<String> mListMinimumOrderValue;
	     private ArrayList<String> mListDeliveryOption;
	     private ArrayList<String> mListDeliveryCharges;
	     private ArrayList<String> mListDeliveryTime;
	     private ArrayList<String> mListRestaurantName;
		 private ArrayList<String> mListRestaurantFlag;
	     private ArrayList<String> mListRestaurantOffer;
	     private ArrayList<String> mListRestaurantPoint;
	     private ArrayList<String> mListRestaurantCuisines;
	     private ArrayList<String> mListCityareaname;
	     private ArrayList<String> mListCityareaid;
	    
	     private LayoutInflater mInflater;
	     public ImageLoader imageLoader; 
		    
	    /**
	     * Each list is copied with addAll into a new list, so the fragment can clear and refill
	     * its lists right after this returns.
	     */
	    public RestaurantsAdapter(Context context, ArrayList<String> List_RestaurantID, ArrayList<String> List_RestaurantLogo, ArrayList<String> List_RestaurantLocationID, ArrayList<String> List_RatingAverage, ArrayList<String> List_CommentCount, ArrayList<String> List_MinimumOrderValue, ArrayList<String> List_DeliveryOption, ArrayList<String> List_DeliveryCharges, ArrayList<String> List_DeliveryTime, ArrayList<String> List_RestaurantName, ArrayList<String> List_RestaurantCuisines, ArrayList<String> List_RestaurantFlag, ArrayList<String> List_RestaurantOffer, ArrayList<String> List_RestaurantPoint, ArrayList<String> List_Cityareaname, ArrayList<String> List_Cityareaid) {
	        mListRestaurantID.addAll(List_RestaurantID);
	        mListRestaurantLogo = new ArrayList<String>();
	        mListRestaurantLogo.addAll(List_RestaurantLogo);
	        mListRestaurantLocationID = new ArrayList<String>();
	        mListRestaurantLocationID.addAll(List_RestaurantLocationID);
	        mListRatingAverage = new ArrayList<String>();
	        mListRatingAverage.addAll(List_RatingAverage);
	        mListCommentCount = new ArrayList<String>();
	        mListCommentCount.addAll(List_CommentCount);
	        mListMinimumOrderValue = new ArrayList<String>();
	        mListMinimumOrderValue.addAll(List_MinimumOrderValue);
	        mListDeliveryOption = new ArrayList<String>();
	        mListDeliveryOption.addAll(List_DeliveryOption);
	        mListDeliveryCharges = new ArrayList<String>();
	        mListDeliveryCharges.addAll(List_DeliveryCharges);
	        mListDeliveryTime = new ArrayList<String>();
	        mListDeliveryTime.addAll(List_DeliveryTime);
	        mListRestaurantName = new ArrayList<String>();
	        mListRestaurantName.addAll(List_RestaurantName);
	        mListRestaurantFlag = new ArrayList<String>();
	        mListRestaurantFlag.addAll(List_RestaurantFlag);
	        mListRestaurantOffer = new ArrayList<String>();
	        mListRestaurantOffer.addAll(List_RestaurantOffer);
	        mListRestaurantPoint = new ArrayList<String>();
	        mListRestaurantPoint.addAll(List_RestaurantPoint);
	        mListRestaurantPoint = new ArrayList<String>();
	        mListRestaurantPoint.addAll(List_RestaurantPoint);
	        mListRestaurantCuisines = new ArrayList<String>();
	        mListRestaurantCuisines.addAll(List_RestaurantCuisines); 
	        mListCityareaname = new ArrayList<String>();
	        mListCityareaname.addAll(List_Cityareaname); 
	        mListCityareaid = new ArrayList<String>();
	        mListCityareaid.addAll(List_Cityareaid); 
	        mInflater = LayoutInflater.from(context);
	        // Each adapter creates its own ImageLoader from the given context for the logos.
	        imageLoader=new ImageLoader(context);
	        
	    }
	 
	    /**
	     * The row count comes from the ID list, so every other list must have at least that many
	     * entries or getView throws on a missing index.
	     */
	    public int getCount() {
	        return mListRestaurantID.size();
	    }
	 
	    public Object getItem(int position) {
	        return null;
	    }
	 
	    public long getItemId(int position) {
	        return 0;
	    }
	 
	    /**
	     * A new row is inflated on every call and convertView is ignored, so no state from an
	     * earlier row carries over.
	     */
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	
		    final View view;
            view = mInflater.inflate(R.layout.fragment_restaurants_list_item, parent, false);
                
            final ImageView iv_RestaurantLogo = (ImageView)view.findViewById(R.id.iv_RestaurantLogo);
            final ImageView iv_StarOne = (ImageView)view.findViewById(R.id.iv_StarOne);
            final ImageView iv_StarTwo = (ImageView)view.findViewById(R.id.iv_StarTwo);
            final ImageView iv_StarThree = (ImageView)view.findViewById(R.id.iv_StarThree);
            final ImageView iv_StarFour = (ImageView)view.findViewById(R.id.iv_StarFour);
            final ImageView iv_StarFive = (ImageView)view.findViewById(R.id.iv_StarFive);
            final TextView tv_CommentsCount = (TextView)view.findViewById(R.id.tv_CommentsCount);
            final TextView tv_RestaurantName = (TextView)view.findViewById(R.id.tv_RestaurantName);
            final TextView tv_RestaurantCuisines = (TextView)view.findViewById(R.id.tv_RestaurantCuisines);
            final TextView tv_DeliveryOptions = (TextView)view.findViewById(R.id.tv_DeliveryOptions);
            final TextView tv_restaurantoffer = (TextView)view.findViewById(R.id.tv_restaurantoffer);
            final TextView tv_RestaurantDeliveryCharges = (TextView)view.findViewById(R.id.tv_RestaurantDeliveryCharges);
            final TextView tv_RestaurantDeliveryTime = (TextView)view.findViewById(R.id.tv_RestaurantDeliveryTime);
            final TextView tv_RestaurantMinimumOrder = (TextView)view.findViewById(R.id.tv_RestaurantMinimumOrder);
            final TextView tv_Respoint = (TextView)view.findViewById(R.id.tv_Respoint);
            final TextView tv_RestaurantCityareaname = (TextView)view.findViewById(R.id.tv_RestaurantCityareaname);
           
            
            tv_RestaurantCityareaname.setText(mListCityareaname.get(position));
            // Charges and minimum order are prefixed with the currency and a space, so "10" shows
            // as the currency code followed by " 10".
            tv_RestaurantDeliveryCharges.setText(Settings.Currency + " " + mListDeliveryCharges.get(position));
            tv_RestaurantDeliveryTime.setText(mListDeliveryTime.get(position));
            tv_RestaurantMinimumOrder.setText(Settings.Currency + " " + mListMinimumOrderValue.get(position));

            // For any language other than "en", the two price fields are right-aligned.
            if (!Settings.AppLang.equalsIgnoreCase("en")) {
            	tv_RestaurantMinimumOrder.setGravity(Gravity.RIGHT);
            	tv_RestaurantDeliveryCharges.setGravity(Gravity.RIGHT);
            }
            
            // For example, a point value of "5" shows "5 % " followed by the points label.
            tv_Respoint.setText(mListRestaurantPoint.get(position) + " % " + ((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurants_wjbaatpoint1));
            // The offer label is set only when the flag equals "1", ignoring case; otherwise the
            // layout's own text stays.
            if(mListRestaurantOffer.get(position).equalsIgnoreCase("1")) {
            	tv_restaurantoffer.setText(((ActivityMain) getActivity()).getResources().getString(R.string.DrawerMenuItem_Offer));
            }
            TextView tv_MinimumOrderValue = (TextView)view.findViewById(R.id.tv_MinimumOrderValue);
                
            // Odd positions 1, 3, 5 and so on get the alternate background; even rows keep the
            // layout's default.
            if((position%2)==1) {
            	view.setBackgroundResource(R.drawable.restaurant_selectbg);
            }

            // A null or empty logo loads nothing; otherwise spaces become %20 before the name is
            // appended to the logo base, so "a b.png" becomes "a%20b.png".
            if(mListRestaurantLogo.get(position) != null && !mListRestaurantLogo.get(position).equals("")) {
            	
            	imageLoader.DisplayImage(Settings.RestaurantLogo + ((mListRestaurantLogo.get(position).replace(" ", "%20"))),iv_RestaurantLogo);
            }
            // Ratings match only the exact strings "0" to "5" (or empty, shown as all grey); any
            // other value, such as "3.5", leaves the layout's star images.
            if (mListRatingAverage.get(position).equalsIgnoreCase("0") ||  mListRatingAverage.get(position).equalsIgnoreCase("")) {
            	
            	iv_StarOne.setImageResource(R.drawable.star_gray_icon);
            	iv_StarTwo.setImageResource(R.drawable.star_gray_icon);
            	iv_StarThree.setImageResource(R.drawable.star_gray_icon);
            	iv_StarFour.setImageResource(R.drawable.star_gray_icon);
            	iv_StarFive.setImageResource(R.drawable.star_gray_icon);
            	
            }
            if (mListRatingAverage.get(position).equalsIgnoreCase("1")) {
            	
            	iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarTwo.setImageResource(R.drawable.star_gray_icon);
            	iv_StarThree.setImageResource(R.drawable.star_gray_icon);
            	iv_StarFour.setImageResource(R.drawable.star_gray_icon);
            	iv_StarFive.setImageResource(R.drawable.star_gray_icon);
            	
            }
            if (mListRatingAverage.get(position).equalsIgnoreCase("2")) {

            	iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarThree.setImageResource(R.drawable.star_gray_icon);
            	iv_StarFour.setImageResource(R.drawable.star_gray_icon);
            	iv_StarFive.setImageResource(R.drawable.star_gray_icon);
            	
            }
            if (mListRatingAverage.get(position).equalsIgnoreCase("3")) {
            	
            	iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarFour.setImageResource(R.drawable.star_gray_icon);
            	iv_StarFive.setImageResource(R.drawable.star_gray_icon);
            	
            }
            if (mListRatingAverage.get(position).equalsIgnoreCase("4")) {
            	
            	iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarFour.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarFive.setImageResource(R.drawable.star_gray_icon);
            	
            }
            if (mListRatingAverage.get(position).equalsIgnoreCase("5")) {
            	
            	iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarFour.setImageResource(R.drawable.star_yellow_icon);
            	iv_StarFive.setImageResource(R.drawable.star_yellow_icon);
            	
            }
            // An empty delivery option hides its view; the text is still set below but stays
            // hidden.
            if (mListDeliveryOption.get(position).equalsIgnoreCase("")) {
            	tv_DeliveryOptions.setVisibility(View.GONE);
            }
            
            // The comment count is wrapped in parentheses with the reviews label, for example "(12
            // " + label + ")".
            tv_CommentsCount.setText("(" + mListCommentCount.get(position)+ " " + ((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurants_reviews) + ")");
            tv_RestaurantName.setText(mListRestaurantName.get(position));
            tv_RestaurantCuisines.setText(mListRestaurantCuisines.get(position));
            tv_DeliveryOptions.setText(mListDeliveryOption.get(position));
            
            // The row's position is captured here, so the click saves the details of the same
            // restaurant the row shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
				// A flag of "bussy", ignoring case, stores RestaurantbussyFlag as "1"; any other
				// flag stores an empty string, so no earlier value lingers.
				if(mListRestaurantFlag.get(position).equalsIgnoreCase("bussy")){

		    		  ((ActivityMain) getActivity()).settings.setString("RestaurantbussyFlag","1");
				} else {
					((ActivityMain) getActivity()).settings.setString("RestaurantbussyFlag","");
				}
				// The chosen restaurant's area, charge, ID, name, logo, flag and minimum order are
				// saved before selecting screen 10, so they are in settings before that screen is
				// selected.
				Settings.sTemp_Reorder = 0;
				((ActivityMain) getActivity()).settings.setString("CityAreaID",mListCityareaid.get(position)); 
				((ActivityMain) getActivity()).settings.setString("Deliverycharge",mListDeliveryCharges.get(position));
				((ActivityMain) getActivity()).settings.setString("RestaurantID",  mListRestaurantID.get(position));
				((ActivityMain) getActivity()).settings.setString("RestaurantName", mListRestaurantName.get(position));
				((ActivityMain) getActivity()).settings.setString("RestaurantLogo", mListRestaurantLogo.get(position));
				((ActivityMain) getActivity()).settings.setString("RestaurantFlag", mListRestaurantFlag.get(position));
				((ActivityMain) getActivity()).settings.setString("RestaurantMinimumorder", mListMinimumOrderValue.get(position));
				((ActivityMain) getActivity()).selectItem(10);
                }
            });

            return view;
             
	    }
	}
}
