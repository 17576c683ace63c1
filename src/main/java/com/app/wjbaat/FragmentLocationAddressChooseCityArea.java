/*
 * Fetches the city areas for the chosen city area and restaurant from the JSON web service and
 * lists them so one can be picked. When connected, onCreateView starts a LocationsLoader thread
 * that reads ChosenCityAreaID and RestaurantID from the activity's preferences and posts the
 * request. The thread stores the reply in getLocationsResponse and messages
 * ChooseLocationsHandler. That handler hides the progress bar, then either alerts an error, shows
 * a no-area text, or copies five parallel location lists into a ChooseCityAreasAdapter. Tapping a
 * row writes the cover area ID and area name into static Settings fields and asks the activity for
 * item 17.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class FragmentLocationAddressChooseCityArea extends Fragment {

	ProgressBar progressBar;
	
	/**
	 * Set on the loader thread and read by ChooseLocationsHandler after the loader's message
	 * arrives; it keeps its previous value when a reply has no entity.
	 */
	clsLocationsResponse getLocationsResponse;
	LocationsLoader Locations_Loader;
	clsAPIRequest req2 = new clsAPIRequest();
	/**
	 * The five lists are parallel: index i in each holds one field of the same location, and the
	 * handler fills them all in one loop.
	 */
	final ArrayList<String> List_Locations_cityid = new ArrayList<String>();
	final ArrayList<String> List_Locations_cover_cityid = new ArrayList<String>();
	final ArrayList<String> List_Locations_cityareaid = new ArrayList<String>();
	final ArrayList<String> List_Locations_cityname = new ArrayList<String>();
	final ArrayList<String> List_Locations_cityareaname = new ArrayList<String>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onStop(){
		// After the base call, stores 9 under BackScreenFragment every time this fragment stops.
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 9);
	}	 

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         //check internet connection + call progress bar
		 View view = inflater.inflate(R.layout.fragment_address_choose_city_area, container, false);
		 setHasOptionsMenu(true);
		 progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
	     	 
		 // Without a connection no loader starts and the handler never runs, so neither the list
		 // nor the empty text appears.
		 if(((ActivityMain) getActivity()).checkInternetConnection()){
			 progressBar.setVisibility(View.VISIBLE);
			 //load Area by City
			 Locations_Loader = new LocationsLoader(ChooseLocationsHandler);
			 // Runs the request off the UI thread; ChooseLocationsHandler was created together
			 // with the fragment and handles the reply on that thread.
			 Locations_Loader.start();
		 }
		 return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.menu_with_no_items, menu);
		// The search action is removed by id after inflating the menu.
		menu.removeItem(R.id.action_search_main_menu);
	}	

	@SuppressWarnings({ "rawtypes", "unchecked", "deprecation" })
	private class LocationsLoader extends Thread {
		Handler mHandler;

		LocationsLoader(Handler pHandler) {
			mHandler = pHandler;
		}

		public void run() {
			//set get Locations
			getLocationsResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// Always -1, so the handler's total <= 0 branch handles every result and tells
			// outcomes apart by APIError.
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		public clsLocationsResponse runJSONParser() {
			try {
				// This runs on the loader thread; if the fragment is detached, getActivity()
				// returns null, the call throws, and the catch below returns an empty response.
				// Missing keys default to an empty string, which is sent as is.
				String sCityAreaID = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCityAreaID","");
				String sRestaurantID = ((ActivityMain) getActivity()).settings.preference.getString("RestaurantID","");
				
				Gson gson = new Gson();
				req2.Controller = "User";
				// The request carries the language plus the chosen city area ID and restaurant ID
				// read from preferences.
				req2.Action = "getLocationAreaByCityID";
				req2.arguments = new Hashtable();
		 		req2.arguments.put("language", Settings.AppLang);
		 		req2.arguments.put("Restaurant_cityareaID",sCityAreaID);
		 		req2.arguments.put("RestaurantID",sRestaurantID);
		            
				String postMessage = gson.toJson(req2);//called to form data for web service
		            
				//Send Data
				HttpParams httpParameters = new BasicHttpParams();
				// The connect timeout and the read timeout both use Settings.RequestTimeOut.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost =new HttpPost(Settings.ServiceURL);
				httppost.setHeader("Content-type", "application/json");
				httppost.setHeader("Accept", "application/json");
				httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
	            // There is no empty default here, so a reply without an entity returns whatever
	            // getLocationsResponse held before, which is null on a first load.
	            if (entity != null) {
	            	InputStream instream = entity.getContent();

	            	String result = this.convertStreamToString(instream);
	            	// convertStreamToString() to convert into String
	            	getLocationsResponse = gson.fromJson(result, clsLocationsResponse.class);
	            	instream.close();
	            }
			} catch (Exception e) {
				System.out.println(e.getMessage());
				// Any exception while building, sending or parsing the request is printed and
				// replaced by a fresh empty response.
				getLocationsResponse = new clsLocationsResponse();
			}
			return getLocationsResponse;
		}

		// to Get String from inputStream
		public String convertStreamToString(InputStream is) {

		    // Decodes with the platform default charset and appends "\n" after each line, so the
		    // two lines "x" and "y" give "x\ny\n"; after a read error the text read so far is
		    // returned, and the stream is closed in the finally block.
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

	//Display Areas by City Result
	final Handler ChooseLocationsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Hidden first, so the progress bar goes away even if a later step throws and the
				// empty catch swallows the exception.
				progressBar.setVisibility(View.GONE);
				int total = msg.getData().getInt("total");
				if (total <= 0) {
					// A null APIError gives the generic alert, an APIError with a message shows
					// that message, and an APIError with a null ErrorMessage is treated as
					// success.
					if(getLocationsResponse.APIError == null){
						((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}else if(getLocationsResponse.APIError.ErrorMessage != null){
						((ActivityMain) getActivity()).displayAlert("", getLocationsResponse.APIError.ErrorMessage);
					}else{
						// Each list is emptied by removing itself from itself before refilling, so
						// a repeated load does not stack entries.
						List_Locations_cityid.removeAll(List_Locations_cityid);
						List_Locations_cityareaid.removeAll(List_Locations_cityareaid);
						List_Locations_cityname.removeAll(List_Locations_cityname);
						List_Locations_cityareaname.removeAll(List_Locations_cityareaname);
						List_Locations_cover_cityid.removeAll(List_Locations_cover_cityid);
						
						// All five lists gain one entry per location in the same pass, which keeps
						// them aligned by index.
						for(int i=0;i<getLocationsResponse.Locations.length;i++){
							List_Locations_cityid.add(getLocationsResponse.Locations[i].city_id);
							List_Locations_cityareaid.add(getLocationsResponse.Locations[i].city_area_id);
							List_Locations_cityname.add(getLocationsResponse.Locations[i].city_name);
							List_Locations_cityareaname.add(getLocationsResponse.Locations[i].city_area_name);
							List_Locations_cover_cityid.add(getLocationsResponse.Locations[i].city_cover_area_id);
						}
						
						// With at least one location the list is shown; with none, the no-area
						// string is shown in tv_EmptyText instead.
						if (getLocationsResponse.Locations.length > 0) {
							ListView lv_ChooseCityArea = (ListView) getView().findViewById(R.id.lv_ChooseCityArea);
							ChooseCityAreasAdapter adapter = new ChooseCityAreasAdapter(getActivity(),List_Locations_cityid,List_Locations_cityareaid,List_Locations_cityname,List_Locations_cityareaname,List_Locations_cover_cityid);
							lv_ChooseCityArea.setAdapter(adapter);
							lv_ChooseCityArea.setVisibility(View.VISIBLE);
							
						} else {
							//if no record found then display as no area found
							TextView tv_EmptyText = (TextView) getView().findViewById(R.id.tv_EmptyText);
							tv_EmptyText.setText(((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurantsmeals_noarea));
							tv_EmptyText.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {

			}
		}
	};
		
	//Display Areas by City List in listview
	final class ChooseCityAreasAdapter extends BaseAdapter {
		private ArrayList<String> mListLocationsCityID = new ArrayList<String>();
		private ArrayList<String> mListLocationsCoverCityID;
		private ArrayList<String> mListLocationsCityAreaID;
		private ArrayList<String> mListLocationsCityName;
		private ArrayList<String> mListLocationsCityAreaName;
		private LayoutInflater mInflater;
		
		public ChooseCityAreasAdapter(Context context, ArrayList<String> List_Locations_cityid,ArrayList<String> List_Locations_cityareaid,ArrayList<String> List_Locations_cityname,
										ArrayList<String> List_Locations_cityareaname, ArrayList<String> List_Locations_cover_cityid) {
			// Each list is copied, so the handler clearing its own lists on a later load does not
			// change rows already bound to this adapter.
			mListLocationsCityID.addAll(List_Locations_cityid);
			
			mListLocationsCoverCityID = new ArrayList<String>();
			mListLocationsCoverCityID.addAll(List_Locations_cover_cityid);
			
			mListLocationsCityAreaID = new ArrayList<String>();
			mListLocationsCityAreaID.addAll(List_Locations_cityareaid);
			
			mListLocationsCityName = new ArrayList<String>();
			mListLocationsCityName.addAll(List_Locations_cityname);
			
			mListLocationsCityAreaName = new ArrayList<String>();
			mListLocationsCityAreaName.addAll(List_Locations_cityareaname);
			
			mInflater = LayoutInflater.from(context);
			
		}

		public int getCount() {
			// The count comes from the city area ID list, which has the same length as the cover
			// ID and area name lists read in getView.
			return mListLocationsCityAreaID.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {
			// Every call inflates a new row and ignores convertView, so each row's listener
			// captures its own position.
			convertView = mInflater.inflate(R.layout.fragment_address_choose_city_area_list_items,parent, false);
			TextView tv_CityAreaName = (TextView) convertView.findViewById(R.id.tv_CityAreaName);
			tv_CityAreaName.setText(mListLocationsCityAreaName.get(position));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//remember the chosen cover area
					Settings.sCoverCityAreaID = mListLocationsCoverCityID.get(position);
					Settings.sCoverCityAreaName = mListLocationsCityAreaName.get(position);
					//activity main option selectItem() Action
					((ActivityMain) getActivity()).selectItem(17);
				}
			});
			return convertView;
			}
		}
	}
