/*
 * Shows the areas of a chosen city and records the one the user taps. When a connection is
 * available, onCreateView starts a LocationsLoader thread. It posts a JSON request carrying the
 * city ID to the web service, parses the reply into getLocationsResponse and then messages
 * ChooseLocationsHandler. The handler copies the locations into four parallel lists and gives them
 * to ChooseCityAreasAdapter. The stored BackScreenFragment value decides which city ID is sent
 * and, on a tap, which preference keys are written and which screen is selected next.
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
import com.app.wjbaat.Request.clsLocationsResponse;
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

public class FragmentAddressChooseCityArea extends Fragment {
	ProgressBar progressBar;
	LocationsLoader Locations_Loader;
	/**
	 * Reused on every load; Controller, Action and arguments are overwritten before each request
	 * is serialized.
	 */
	clsAPIRequest req2 = new clsAPIRequest();	
	/**
	 * Written by the loader thread and read by the handler only after the loader's message
	 * arrives, so the message send orders the two accesses.
	 */
	clsLocationsResponse getLocationsResponse;

	/**
	 * Parallel lists: index i in each of the four describes the same location. They are final, so
	 * a reload clears and refills them instead of replacing them.
	 */
	final ArrayList<String> List_Locations_cityid = new ArrayList<String>();
	final ArrayList<String> List_Locations_cityareaid = new ArrayList<String>();		
	final ArrayList<String> List_Locations_cityname = new ArrayList<String>();
	final ArrayList<String> List_Locations_cityareaname = new ArrayList<String>();
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Window w = getActivity().getWindow();
		// The system-bar flag is set and translucent status cleared so that the colour set below
		// is drawn behind the status bar.
		w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Window.setStatusBarColor exists only from API 21, so older devices keep their default
		// bar.
		if(Build.VERSION.SDK_INT>=21)
			w.setStatusBarColor(getActivity().getResources().getColor(R.color.ColorPrimaryDark));
	}
	
	public void onStop(){
		super.onStop();		
		// Stored only when this screen is left, so a stop in the background keeps the caller's number.
		if (isRemoving())
			((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 9);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_address_choose_city_area, container, false);		
		setHasOptionsMenu(true);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		// Without a connection no loader starts and the list stays hidden.
		if (((ActivityMain) getActivity()).checkInternetConnection()) {
			progressBar.setVisibility(View.VISIBLE);
			// get city areas from server
			Locations_Loader = new LocationsLoader(ChooseLocationsHandler);
			Locations_Loader.start();
		}

		return view;
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		menu.removeItem(R.id.action_search_main_menu);	
	}	

	/**
	 * A Handler built without a Looper binds to the thread that constructs the fragment, and
	 * handleMessage runs there, which lets it touch the views.
	 */
	final Handler ChooseLocationsHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				progressBar.setVisibility(View.GONE);
				// The loader always puts -1 here, so the check below always passes and the result
				// is decided by the contents of getLocationsResponse.
				int total = msg.getData().getInt("total");
				if (total <= 0) {					
					if (getLocationsResponse.APIError == null)						
						( (ActivityMain) getActivity() ).
								displayAlert("","Couldn't process your request, try after sometime.");					
					else {
						// A non-null ErrorMessage is shown as is; only an APIError object present
						// with a null message leads to filling the list.
						if (getLocationsResponse.APIError.ErrorMessage != null)						
							( (ActivityMain) getActivity() ).
									displayAlert("",getLocationsResponse.APIError.ErrorMessage);
						else {		
							// Emptied first so a second load does not append to rows from an
							// earlier one.
							List_Locations_cityid.removeAll(List_Locations_cityid);
							List_Locations_cityareaid.removeAll(List_Locations_cityareaid);
							List_Locations_cityname.removeAll(List_Locations_cityname);
							List_Locations_cityareaname.removeAll(List_Locations_cityareaname);
							
							for (int i = 0; i < getLocationsResponse.Locations.length; ++i)
							{
								List_Locations_cityid.add(getLocationsResponse.Locations[i].city_id);
								List_Locations_cityareaid.add(getLocationsResponse.Locations[i].city_area_id);
								List_Locations_cityname.add(getLocationsResponse.Locations[i].city_name);
								List_Locations_cityareaname.add(getLocationsResponse.Locations[i].city_area_name);
							}							
							
							// For example, three returned locations give a list with three rows;
							// zero locations show the no-area text instead.
							if (getLocationsResponse.Locations.length>0){		
								ListView lv_ChooseCityArea = (ListView) getView().findViewById(R.id.lv_ChooseCityArea);								
								ChooseCityAreasAdapter adapter = new ChooseCityAreasAdapter(getActivity(), List_Locations_cityid, List_Locations_cityareaid, List_Locations_cityname,List_Locations_cityareaname);
								lv_ChooseCityArea.setAdapter(adapter);								
								lv_ChooseCityArea.setVisibility(View.VISIBLE);
							} else {										
								TextView tv_EmptyText = (TextView) getView().findViewById(R.id.tv_EmptyText);
								tv_EmptyText.setText(( (ActivityMain) getActivity() ).getResources().
										getString(R.string.FragmentRestaurantsmeals_noarea));
								tv_EmptyText.setVisibility(View.VISIBLE);
							}
						}	
					}					
				}				
			} catch (Exception ex) {}
		}
	};
	
	//Locations Loader Class
	private class LocationsLoader extends Thread {
		/**
		 * Target for the single completion message sent at the end of run.
		 */
		Handler mHandler;

		LocationsLoader(Handler h) {
			mHandler = h;
		}

		public void run() {
			// Runs off the UI thread; runJSONParser also assigns the field itself, and this line
			// stores the same object again.
			getLocationsResponse = runJSONParser();
			// Done, report back to the handler.
			Message m = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			m.setData(b);
			mHandler.sendMessage(m);
		}

		// Send request to Web Service by using the parameters
		// Put the json result to the clsLocationsResponse object
		public clsLocationsResponse runJSONParser() {
			try {
				String sCityID;
				// A value of 25 means the caller was the delivery-address screen, so its stored
				// city is sent; otherwise ChosenCityID is used. Either falls back to an empty
				// string when unset.
				if (((ActivityMain) getActivity()).settings.preference.getInt("BackScreenFragment", 0) == 25)
					sCityID = ((ActivityMain) getActivity()).settings.preference.getString("ChosenDeliveryAddressCityID", "");
				else
					sCityID = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCityID", "");
								
				//// new gson instance
				Gson gson = new Gson();
				// Gson turns these three fields into the JSON body, with arguments as a map of
				// language and CityId.
				req2.Controller = "User";
				req2.Action = "getCityarea";
				req2.arguments = new Hashtable<String, String>();				
				req2.arguments.put("language", Settings.AppLang);
				req2.arguments.put("CityId", sCityID);
				String postMessage = gson.toJson(req2);

				// The same Settings.RequestTimeOut value limits both connecting and waiting for
				// data.
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);

				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost request = new HttpPost(Settings.ServiceURL);

				// set the message to be sent post
				request.setHeader("Content-type", "application/json");				
				request.setHeader("Accept", "application/json");
				// The body is sent as UTF-8 so non-ASCII language text survives.
				request.setEntity(new StringEntity(postMessage, "UTF-8"));

				// make request
				HttpResponse response = client.execute(request);
				HttpEntity entity = response.getEntity();

				// With no entity the field keeps its earlier value, which is null on the first
				// run.
				if (entity != null) {
					// A Simple JSON Response Read
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					getLocationsResponse = gson.fromJson(result,clsLocationsResponse.class);
					instream.close();
				}				
			} catch (Exception e) {
				System.out.println(e.getMessage());
				// Any failure here, whether network, timeout or JSON parsing, leaves a fresh empty
				// response object, so the handler receives a non-null object.
				getLocationsResponse = new clsLocationsResponse();
			}
			return getLocationsResponse;
		}

		/**
		 * readLine strips line endings and each line is re-added with "\n", so "a\r\nb" becomes
		 * "a\nb\n". On an IOException the text read so far is returned, and the stream is closed
		 * in every case.
		 */
		public String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is));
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
	 * Holds its own copies of the location lists, so later clearing of the fragment's lists does
	 * not change rows already on screen.
	 */
	final class ChooseCityAreasAdapter extends BaseAdapter { 		
		private ArrayList<String> mListLocationsCityID = new ArrayList<String>();
		private ArrayList<String> mListLocationsCityAreaID;
		private ArrayList<String> mListLocationsCityName;
		private ArrayList<String> mListLocationsCityAreaName;		
		private LayoutInflater mInflater;
		
		public ChooseCityAreasAdapter(Context context, ArrayList<String> List_Locations_cityid,
										ArrayList<String> List_Locations_cityareaid, 
											ArrayList<String> List_Locations_cityname, 
												ArrayList<String> List_Locations_cityareaname) {

			// Cache the ListLocations for later use
			mListLocationsCityID.addAll(List_Locations_cityid);
			
			// Copied into new lists rather than kept by reference, for the reason given on the
			// class.
			mListLocationsCityAreaID = new ArrayList<String>();
			mListLocationsCityAreaID.addAll(List_Locations_cityareaid);
			
			mListLocationsCityName = new ArrayList<String>();
			mListLocationsCityName.addAll(List_Locations_cityname);
			
			mListLocationsCityAreaName = new ArrayList<String>();	
			mListLocationsCityAreaName.addAll(List_Locations_cityareaname);
			
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// All four lists are filled together and have the same length, so the area-ID count
			// equals the row count.
			return mListLocationsCityAreaID.size();
		}

		@Override
		public Object getItem(int arg0) {				
			// Neither getItem nor getItemId is used for lookup; the click listener reads the lists
			// directly by position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call and convertView is not reused.
			convertView = mInflater.inflate(R.layout.fragment_address_choose_city_area_list_items, parent, false);			
			TextView tv_CityAreaName = (TextView) convertView.findViewById(R.id.tv_CityAreaName);
			tv_CityAreaName.setText( mListLocationsCityAreaName.get(position));
			
			// position is final, so each row's listener keeps the index it was created with.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
					// BackScreenFragment is read at click time. With 25, the delivery-address keys
					// are written and screen 25 is reopened. With 17, the order and chosen keys
					// and the static Settings fields are written before selecting 17. Any other
					// value writes the chosen area and selects 0.
					if (((ActivityMain) getActivity()).settings.preference.getInt("BackScreenFragment", 0) == 25) {
						((ActivityMain) getActivity()).settings.setString("ChosenDeliveryAddressCityAreaID", mListLocationsCityAreaID.get(position));
						((ActivityMain) getActivity()).settings.setString("ChosenDeliveryAddressCityAreaName", mListLocationsCityAreaName.get(position));	
						((ActivityMain) getActivity()).selectItem(25);
					} else if (((ActivityMain) getActivity()).settings.preference.getInt("BackScreenFragment", 0) == 17) {
						((ActivityMain) getActivity())
							.settings.setString("sOrDeR_CityAreaID", mListLocationsCityAreaID.get(position));
						((ActivityMain) getActivity())
							.settings.setString("ChosenCityAreaID", mListLocationsCityAreaID.get(position));
						((ActivityMain) getActivity())
							.settings.setString("ChosenCityAreaName", mListLocationsCityAreaName.get(position));	
						((ActivityMain) getActivity())
							.settings.setString("sOrDeR_CityArea", mListLocationsCityAreaName.get(position));						
						((ActivityMain) getActivity())
							.settings.setString("sOrDeR_CityAreaID", mListLocationsCityAreaID.get(position));						
						//Assign to the Settings static variables
						Settings.sTemp_CityArea=mListLocationsCityAreaName.get(position);
						// The static Settings copies make the choice readable without going
						// through preferences.
						Settings.sTemp_CityAreaID=mListLocationsCityAreaID.get(position);
						Settings.sCoverCityAreaID=mListLocationsCityAreaID.get(position);
						Settings.sCoverCityAreaName=mListLocationsCityAreaName.get(position);
						
						((ActivityMain) getActivity()).selectItem(17);						
					} else {
						((ActivityMain) getActivity())
							.settings.setString("sOrDeR_CityAreaID", mListLocationsCityAreaID.get(position));
						((ActivityMain) getActivity())
							.settings.setString("ChosenCityAreaID", mListLocationsCityAreaID.get(position));
						((ActivityMain) getActivity())
							.settings.setString("ChosenCityAreaName", mListLocationsCityAreaName.get(position));	
						((ActivityMain) getActivity()).selectItem(0);
					}
				}     		
             });
			// The row carries its click listener, so tapping anywhere on it chooses that area.
			return convertView;	
		}
	}
	
}
