/*
 * Lists the cities returned by the web service so the user can pick one, then stores the pick and
 * moves on. onCreateView starts a CitiesLoader thread when the activity reports a connection. The
 * thread posts the JSON request, keeps the parsed reply in the shared getCitiesResponse field,
 * then sends a message to ChooseCitiesHandler, which hides the spinner and fills the list through
 * ChooseCitiesAdapter. A tap on a row writes the city to preferences under keys chosen by
 * BackScreenFragment and FromOrderProcess, clears the stored area and calls the activity's
 * selectItem.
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
import com.app.wjbaat.Request.clsCitiesResponse;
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

public class FragmentAddressChooseCity extends Fragment 
{
	
	// Progress bar
	ProgressBar progressBar;
	/**
	 * Request envelope reused by every load; runJSONParser overwrites its controller, action and
	 * arguments before each serialization.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	
	
	/**
	 * Written by the loader thread before it sends its message and read by the handler once that
	 * message arrives, so the handler sees the reply of the load that signalled it.
	 */
	clsCitiesResponse getCitiesResponse;
	
    CitiesLoader Cities_Loader;

	/**
	 * Refilled by the handler on each listed load; the adapter copies them, so clearing them later
	 * does not change a list already shown.
	 */
	final ArrayList<String> List_cityid = new ArrayList<String>();
	final ArrayList<String> List_cityname = new ArrayList<String>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window window = getActivity().getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getActivity().getResources().getColor(R.color.ColorPrimaryDark));
		}
		
	}
	
	public void onStop() {
	      super.onStop();
	      // Stored only when this screen is left, so a stop in the background keeps the caller's number.
	      if (isRemoving())
	    	  ((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 8);
	}
	
    
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /*inflate the layout*/                                
        View rootView = inflater.inflate(R.layout.fragment_address_choose_city, container, false);

        /*Activate menu events*/        
        setHasOptionsMenu(true);
        
        
        
        // set spinner as progressbar
     	progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
     	
     	
     	//Cities Api Call        
        if(((ActivityMain)getActivity()).checkInternetConnection())
   	 	{            
     		 // The spinner is shown only when a load starts; without a connection no loader runs
     		 // and the list stays empty.
     		 progressBar.setVisibility(View.VISIBLE);
             Cities_Loader = new CitiesLoader(ChooseCitiesHandler);
        	 Cities_Loader.start();
   	 	}
        
       
        return rootView;
    }
    
    
    
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.menu_with_no_items, menu);
		
		/*hide the search action button*/
		menu.removeItem(R.id.action_search_main_menu);
	}
    
    
	
	
	/**
	 * A Handler made with no looper binds to the looper of the thread that creates the fragment,
	 * and handleMessage runs on that thread.
	 */
	final Handler ChooseCitiesHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			
    		// Any exception in here, for example a null Cities array or getView returning null
    		// once the view is gone, is caught and dropped, leaving the spinner hidden and nothing
    		// listed.
    		try 
    		{
    				progressBar.setVisibility(View.GONE);
    				
					// The loader always sends -1, so the branch below always runs and the outcome
					// depends only on the stored reply.
					int total = msg.getData().getInt("total");
					
					// Cities are listed only when the reply carries an APIError object whose
					// ErrorMessage is null; a missing APIError gives the generic alert, and a
					// non-null message is shown as the alert.
					if(total <= 0)
					{
						//show the error if one occured, otherwise list the cities
						
						if(getCitiesResponse.APIError == null)
							((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
						else if(getCitiesResponse.APIError.ErrorMessage != null)
							((ActivityMain)getActivity()).displayAlert("", getCitiesResponse.APIError.ErrorMessage);
						else
						{
							// removeAll with the list itself empties it, so a repeated load does
							// not append to earlier rows.
							List_cityid.removeAll(List_cityid);
							List_cityname.removeAll(List_cityname);
							
							
												
							for(int i=0; i<getCitiesResponse.Cities.length; i++)
							{
									List_cityid.add(getCitiesResponse.Cities[i].cityid);
									List_cityname.add(getCitiesResponse.Cities[i].cityname);
							}
									
							// An empty Cities array shows the empty text instead of the list.
							if(getCitiesResponse.Cities.length > 0)
							{				
								ListView lv_ChooseCity = (ListView) getView().findViewById(R.id.lv_ChooseCity);
								ChooseCitiesAdapter adapter = new ChooseCitiesAdapter(getActivity(), List_cityid, List_cityname);
								lv_ChooseCity.setAdapter(adapter); 
								lv_ChooseCity.setVisibility(View.VISIBLE);							
							}
							else
							{
								TextView tv_EmptyText = (TextView) getView().findViewById(R.id.tv_EmptyText);
								tv_EmptyText.setText("No City Found");
								tv_EmptyText.setVisibility(View.VISIBLE);
							}
						}
					}					 					
    		}
    		catch(Exception ex) {}			
     }     	 
 };
	
    
	
/**
 * Runs one load off the main thread; its message carries only the total, while the reply itself
 * travels through the fragment field.
 */
private class CitiesLoader extends Thread 
    {
    	Handler mHandler;
        
        CitiesLoader(Handler h)
        { 
        	mHandler = h;
        }
        
        public void run()
        {
        	
        	getCitiesResponse = runJSONParser();

     		Message msg = mHandler.obtainMessage();

     		Bundle b = new Bundle();
		    b.putInt("total", -1);
     		
     		msg.setData(b);
     		mHandler.sendMessage(msg);
        }
        
        /**
         * Blocks on the network, so it is called from run. Any exception, from sending to parsing,
         * is printed and replaced by a new clsCitiesResponse instead of being thrown.
         */
        public clsCitiesResponse runJSONParser() 
        {
        	
        	try 
	    	{	    		    		    		
        		//define a gson object
   		        Gson gson = new Gson();
   		        
   		     	//bind the api controller and action
   		        req1.Controller = "User";
   		        req1.Action = "getCities";

   		        //initiate and collect the arguments to serialize in json
   		        req1.arguments = new Hashtable<String, String>();
   		        req1.arguments.put("language", Settings.AppLang);

   		        //get the serialized string of the json object
   		        String postMessage = gson.toJson(req1);	    	      
   		        
   		     	//initiate the http run time module
   		        HttpParams httpParameters = new BasicHttpParams();
   				// The same timeout covers connecting and waiting for data; when it expires the
   				// exception ends in the catch below.
   				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
   				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
   	    		HttpClient client = new DefaultHttpClient(httpParameters);   	    		      
   	    		
   	    		HttpPost post = new HttpPost(Settings.ServiceURL);
   	    		
   	    		//set the request headers and body
   	    		post.setHeader("Content-type","application/json");
   	    		post.setHeader("Accept", "application/json");
   	    		StringEntity se = new StringEntity(postMessage, "UTF-8");
   	    		
   	    		post.setEntity(se);
   	    		
   	    		HttpResponse response = client.execute(post);
   	    		
   	    		HttpEntity entity = response.getEntity();
    	    	
   	    		// With no entity, an empty response is returned, as on a failure.
   	    		getCitiesResponse = new clsCitiesResponse();
   	    		if (entity != null) 
   	    		{
    	    		    
	    	        	InputStream instream = entity.getContent();
	    	        	// The whole body is read into a string before Gson maps it to
	    	        	// clsCitiesResponse; a malformed body throws into the catch.
	    	        	String response_result = convertStreamToString(instream);
	    	        	
	    	        	// Original Json response
	    	        	getCitiesResponse = gson.fromJson(response_result, clsCitiesResponse.class);
	    	        	instream.close();
   	    		}
	    		
	        }
	        catch (Exception e) 
	        { 																										
	    	    System.out.println(e.getMessage());
	    	    
	        	return new clsCitiesResponse();
	                      
	        }
	    
	        return getCitiesResponse;
        }
        
        /**
         * Decodes with the platform default charset and adds a newline after every line, so
         * non-empty output ends with one; a read error is printed and the text read so far is
         * returned.
         */
        public String convertStreamToString(InputStream is) 
        {
     	   
     	    /*
     	     * Read the stream line by line into a string,
     	     * closing the stream afterwards.
     	     */
     		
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
 * A non-static inner class, so getActivity in its click handler is the fragment's own activity;
 * the constructor copies both lists.
 */
final class ChooseCitiesAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<String> mListcityid = new ArrayList<String>();
	private ArrayList<String> mListcityname;

	
	public ChooseCitiesAdapter(Context context, ArrayList<String> List_cityid, ArrayList<String> List_cityname)
	{
		
		mListcityid.addAll(List_cityid);
		
		mListcityname = new ArrayList<String>();
		mListcityname.addAll(List_cityname);
		
		mInflater = LayoutInflater.from(context);
		

	}
	
	@Override
	public int getCount() {
		return mListcityid.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// A new row is inflated on every call rather than reusing convertView, and each row gets
		// its own listener capturing its position.
		convertView = mInflater.inflate(R.layout.fragment_address_choose_city_list_items, parent, false);
				
		TextView tv_CityName = (TextView) convertView.findViewById(R.id.tv_CityName);
		tv_CityName.setText(mListcityname.get(position));
		
		
		// Every branch clears the matching area ID and name, so FragmentAddress, which shows an
		// area only when both are set, keeps no area from the previous city.
		convertView.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				
				// A stored BackScreenFragment of 25 sends the pick to the delivery-address keys
				// and back to 25, leaving the main city keys untouched.
				if (((ActivityMain)getActivity()).settings.preference.getInt("BackScreenFragment", 0) == 25)
				{
					((ActivityMain)getActivity()).settings.setString("ChosenDeliveryAddressCityID", mListcityid.get(position));
					((ActivityMain)getActivity()).settings.setString("ChosenDeliveryAddressCityName", mListcityname.get(position));	
					
					((ActivityMain)getActivity()).settings.setString("ChosenDeliveryAddressCityAreaID", "");
					((ActivityMain)getActivity()).settings.setString("ChosenDeliveryAddressCityAreaName", "");	
					
					((ActivityMain)getActivity()).selectItem(25);
				}
				
				else if (((ActivityMain)getActivity()).settings.preference.getString("FromOrderProcess","").equalsIgnoreCase("Yes") && 
						((ActivityMain)getActivity()).settings.CartItemsList.size() > 0)
				{
					// With FromOrderProcess set to "Yes" and items in the cart, the city also goes
					// into the static Settings.sTemp_CityID, gets the same preference writes as
					// the last branch and continues at 17 instead of 0.
					Settings.sTemp_CityID = mListcityid.get(position);
					
					((ActivityMain)getActivity()).settings.setString("ChosenCityID", mListcityid.get(position));	
					((ActivityMain)getActivity()).settings.setString("sOrDeR_CityID", mListcityid.get(position));	
					((ActivityMain)getActivity()).settings.setString("ChosenCityName", mListcityname.get(position));
					
					((ActivityMain)getActivity()).settings.setString("ChosenCityAreaID", "");
					((ActivityMain)getActivity()).settings.setString("ChosenCityAreaName", "");
					
					((ActivityMain)getActivity()).selectItem(17);
				}
				
				else
				{
					
				
					((ActivityMain)getActivity()).settings.setString("ChosenCityID", mListcityid.get(position));	
					((ActivityMain)getActivity()).settings.setString("ChosenCityName", mListcityname.get(position));
					((ActivityMain)getActivity()).settings.setString("sOrDeR_CityID", mListcityid.get(position));
					
					((ActivityMain)getActivity()).settings.setString("ChosenCityAreaID", "");
					((ActivityMain)getActivity()).settings.setString("ChosenCityAreaName", "");
					
					((ActivityMain)getActivity()).selectItem(0);
				}
				
			}
		});

        return convertView;
        
	}
	
	
}
    
    
}
