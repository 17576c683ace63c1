/*
 * Shows the option items of one meal option as a checkbox list and writes the checked ones into
 * the activity's temporary cart. onCreateView starts a background loader thread. The thread posts
 * a JSON request for the option ID stored in preferences, parses the reply with Gson into the
 * shared response field, and then sends one message to the fragment's Handler. The handler copies
 * item IDs, prices and names into three parallel lists and gives them to the adapter, whose rows
 * read and write the CurrentCheckbox flag of the response item at the same position. The Apply tap
 * replaces this option's entries in the cart maps with the checked items and then calls
 * selectItem(12) on the activity.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsMealsDetailsOptionsItemsResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FragmentMealsDetailsOptionsItems extends Fragment
{
    /**
     * Background thread that fetches the items; it is started from onCreateView only when the
     * connection check passes.
     */
    MealsDetailsOptionsItemsLoader				Meals_Details_Options_Items_Loader;
    /**
     * Written by the loader thread and read by the handler, the Apply click and the checkbox
     * listeners. It stays null until a load finishes, and its item array also carries each item's
     * selection flag.
     */
    clsMealsDetailsOptionsItemsResponse			getMealsDetailsOptionsItemsResponse;
    ProgressBar									progressBar;
	public Set<String>	AttributesValue;
    
	/**
	 * Parallel lists: index i in each holds the ID, name or price of the same response item, and
	 * that index is the adapter row position.
	 */
	final ArrayList<String>		List_OptionItemID			= new ArrayList<String>();		
    final ArrayList<String>		List_OptionItemName			= new ArrayList<String>();
    final ArrayList<String>		List_OptionItemPrice		= new ArrayList<String>();
    
    /**
     * Reused by every load; runJSONParser overwrites its controller, action and arguments each
     * time.
     */
    clsAPIRequest 				req1;

	public FragmentMealsDetailsOptionsItems() 
	{
		req1 = new clsAPIRequest();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override public void onStop() 
	{
	   // Stores 13 under the BackScreenFragment setting whenever the fragment stops.
	   super.onStop();
	   ((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 13);
	}
	
	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the fragment; it
	 * receives the loader's single completion message.
	 */
	final Handler MealsDetailsOptionsItemsHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			try
			{
				progressBar.setVisibility(View.GONE);
				Bundle data = msg.getData();
				int total = data.getInt("total");
	            // The loader always sends total = -1, so this branch handles every finished load.
	            if(total <= 0)
	            {
	                if(getMealsDetailsOptionsItemsResponse.APIError == null)
	                {
	                	((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
	                }
	                else
	                {
	                    if(getMealsDetailsOptionsItemsResponse.APIError.ErrorMessage != null)
	                    {
	                    	((ActivityMain)getActivity()).displayAlert("", getMealsDetailsOptionsItemsResponse.APIError.ErrorMessage);
	                    }
	                    else
	                    {
	                    	// No error message: the response carries the option items
	                    	List_OptionItemID.removeAll(List_OptionItemID);
	                    	List_OptionItemPrice.removeAll(List_OptionItemPrice);
	                    	List_OptionItemName.removeAll(List_OptionItemName);
							// If the item array is null, reading its length throws and the catch
							// below ends handling without an alert.
							for(int i = 0; i < getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems.length; i++)
							{
								List_OptionItemID.add(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[i].MealOptionItemID);
								List_OptionItemPrice.add(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[i].MealOptionItemPrice);
								List_OptionItemName.add(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[i].MealOptionItemName);
							}
							// With an empty array the list view is neither filled nor shown.
							if(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems.length > 0)
							{
								MealsOptionsItemsAdapter adapter = new MealsOptionsItemsAdapter(getActivity(), List_OptionItemID, List_OptionItemPrice , List_OptionItemName);
								final ListView lv_MealsOptionsItems = (ListView) getView().findViewById(R.id.lv_MealsOptionsItems);
								lv_MealsOptionsItems.setAdapter(adapter);
								lv_MealsOptionsItems.setVisibility(View.VISIBLE);
								
					            Utility.setListViewHeightBasedOnChildren(lv_MealsOptionsItems);
							}
	                    }
	                }
	            }
			}
			catch(Exception e)
			{
				// Any exception while handling the message ends it silently, for example when
				// getActivity() or getView() returns null. The progress bar is hidden before this
				// can happen.
				return;
			}
		}
	};
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
    {
		View view = inflater.inflate(R.layout.fragment_meals_details_options_items, container, false);
		setHasOptionsMenu(true);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Without a connection no loader starts, so the response stays null and Apply returns at
		// its first check.
		if(((ActivityMain)getActivity()).checkInternetConnection())
        {
            progressBar.setVisibility(View.VISIBLE);
            Meals_Details_Options_Items_Loader = new MealsDetailsOptionsItemsLoader(MealsDetailsOptionsItemsHandler);
            Meals_Details_Options_Items_Loader.start();
        }
		
        RelativeLayout rl_ApplySelection = (RelativeLayout) view.findViewById(R.id.rl_ApplySelection);rl_ApplySelection.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	// Nothing to apply until the option items have loaded.
            	if(getMealsDetailsOptionsItemsResponse == null || getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems == null)
            	{
            		return;
            	}
            	// The stored option ID must parse as an integer, because Integer.valueOf turns it
            	// into the key of three cart maps. Otherwise NumberFormatException is thrown out
            	// of the click.
            	String sMealDetailsOptionID		= ((ActivityMain)getActivity()).settings.preference.getString("MealDetailsOptionID", "");
            	
    			String sMealDetailsOptionName	= ((ActivityMain)getActivity()).settings.preference.getString("MealDetailsOptionName", "");
    			
    			// Old entries for this option are dropped from all four maps first. If nothing is
    			// checked, the option then has no entries at all instead of keeping its earlier
    			// selection. Attribs is keyed by option name, the others by the parsed ID.
    			if(((ActivityMain)getActivity()).TempOCart.Attributes.containsKey(Integer.valueOf(sMealDetailsOptionID)))
    			{
    				((ActivityMain)getActivity()).TempOCart.Attributes.remove(Integer.valueOf(sMealDetailsOptionID));
    				((ActivityMain)getActivity()).TempOCart.AttributesPrize.remove(Integer.valueOf(sMealDetailsOptionID));
    				((ActivityMain)getActivity()).TempOCart.Attribs.remove(sMealDetailsOptionName);
    				((ActivityMain)getActivity()).TempOCart.Options.remove(Integer.valueOf(sMealDetailsOptionID));
    			}
    			
    	        // The item names go into two sets: one is stored by ID in Attributes, the other by
    	        // option name in Attribs.
    	        Set<String> SelectedNames = new HashSet<String>();
    	        Set SPrize = new HashSet();
    	        Set<String> SAttribs = new HashSet<String>();
    	        Set SelectedOptions = new HashSet();
    	        for(int i = 0; i < getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems.length; i++)
    	        {
    	        	// These flags are set by the row checkbox listeners, including when getView
    	        	// applies each row's initial state.
    	        	if(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[i].CurrentCheckbox == true)
    	        	{
    	        		SelectedNames.add(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[i].MealOptionItemName);
    	        		SelectedOptions.add(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[i].MealOptionItemID);
    	        		// Adds i ten-thousandths to each price so that two selected items with the
    	        		// same price still give distinct strings in the set. Example: two items at 5.0
    	        		// at positions 1 and 10 become "5.0001" and "5.001" instead of collapsing
    	        		// into one "5.0".
    	        		SPrize.add(String.valueOf(Float.parseFloat(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[i].MealOptionItemPrice) + i / 10000f));
    	        		SAttribs.add(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[i].MealOptionItemName);
    	        	}
    	        }
    	        
    	        // The maps are written only when at least one item is checked.
    	        if(SelectedNames.size()>0)
    	        {
    	        	((ActivityMain)getActivity()).TempOCart.Attributes.put(Integer.valueOf(sMealDetailsOptionID), SelectedNames);
    	        	((ActivityMain)getActivity()).TempOCart.Options.put(Integer.valueOf(sMealDetailsOptionID), SelectedOptions);
    	        	((ActivityMain)getActivity()).TempOCart.AttributesPrize.put(Integer.valueOf(sMealDetailsOptionID), SPrize);
    	        	((ActivityMain)getActivity()).TempOCart.Attribs.put(sMealDetailsOptionName, SAttribs);
    	        }
    	        ((ActivityMain)getActivity()).selectItem(12);
            }
        });
		
        return view;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		// Inflates the shared menu and then removes its search action.
		inflater.inflate(R.menu.menu_with_no_items, menu);
		menu.removeItem(R.id.action_search_main_menu);
	}
	
	/**
	 * Runs the network request off the thread that draws the UI, then posts exactly one message to
	 * the handler it was given.
	 */
	private class MealsDetailsOptionsItemsLoader extends Thread 
	{
        Handler mHandler;
        MealsDetailsOptionsItemsLoader(Handler h) 
        {
            mHandler = h;
        }
        
		public void run() 
		{
			// runJSONParser already assigns this field; the returned value is written to it again
			// here.
			getMealsDetailsOptionsItemsResponse=runJSONParser();
	            
			Message msg = mHandler.obtainMessage();
	        Bundle b = new Bundle();
	        b.putInt("total", -1);
	        msg.setData(b);
	        mHandler.sendMessage(msg);        
		}  
			
		/**
		 * Gson serializes req1 with the controller, action, language and option ID set below, and
		 * sends it as a UTF-8 JSON POST.
		 */
		public clsMealsDetailsOptionsItemsResponse runJSONParser()
		{
			try
			{
				String sMealDetailsOptionID	= ((ActivityMain)getActivity()).settings.preference.getString("MealDetailsOptionID", "");
				
				Gson gson = new Gson();
				
				req1.Controller = "User";
				req1.Action = "getMealsOptionItem";
				req1.arguments = new Hashtable();
				req1.arguments.put("language", Settings.AppLang);
				req1.arguments.put("MealOptionID", sMealDetailsOptionID);
				String postMessage = gson.toJson(req1);
				
				HttpParams httpParameters = new BasicHttpParams();
				// The same timeout value limits both connecting and waiting for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);
				
				HttpPost httpPost = new HttpPost(Settings.ServiceURL);
				httpPost.setHeader("Content-type", "application/json");
			    httpPost.setHeader("Accept", "application/json");
			    httpPost.setEntity(new StringEntity(postMessage, "UTF-8"));
	
				
				HttpResponse response = httpClient.execute(httpPost);
	         	HttpEntity entity = response.getEntity();
	         	// With no response entity, the method returns the field unchanged, which may be
	         	// null or the result of an earlier load.
	         	if (entity != null) 
	         	{
	             	InputStream instream = entity.getContent();
	             	String result= convertStreamToString(instream);
	             	getMealsDetailsOptionsItemsResponse = gson.fromJson(result, clsMealsDetailsOptionsItemsResponse.class);
	             	instream.close();
	         	}
	         	return getMealsDetailsOptionsItemsResponse;
	            
				
			}
			catch(Exception e)
			{
				System.out.println(e.getMessage());
				getMealsDetailsOptionsItemsResponse = new clsMealsDetailsOptionsItemsResponse();
				return getMealsDetailsOptionsItemsResponse;
				
	         }
	     }
		
		/**
		 * Reads the stream line by line and adds "\n" after each line, so a body "a\nb" becomes
		 * "a\nb\n". On an IOException it returns what was read so far, and it closes the stream in
		 * every case.
		 */
		public String convertStreamToString(InputStream is) 
		{
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();
		 
		    String line = null;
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
		    return sb.toString();
		}
	}
	
	/**
	 * Builds one row per option item with a checkbox, the name and the price prefixed by the
	 * currency.
	 */
	final class MealsOptionsItemsAdapter extends BaseAdapter 
	{
		private LayoutInflater             		mInflater;
		private ArrayList<String>  				mListOptionItemID 			= new ArrayList<String>();
		private ArrayList<String>  				mListOptionItemPrice;
		private ArrayList<String>  				mListOptionItemName;
		public ImageLoader 				   		imageLoader;

		public MealsOptionsItemsAdapter(Context context, ArrayList<String> List_OptionItemID, ArrayList<String> List_OptionItemPrice , ArrayList<String> List_OptionItemName) 
		{
			// The adapter copies the lists, so the handler clearing its own lists on a later load
			// does not change rows already shown.
			mListOptionItemID.addAll(List_OptionItemID);
			
			mListOptionItemPrice = new ArrayList<String>();
			mListOptionItemPrice.addAll(List_OptionItemPrice);
			
			mListOptionItemName = new ArrayList<String>();
			mListOptionItemName.addAll(List_OptionItemName);

			mInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);
		}

		public int getCount()
		{
			// The three copied lists come from the same loop and have the same length, so the ID
			// list alone sets the row count.
			return mListOptionItemID.size();
		}

		public Object getItem(int position)
		{
			// Rows are addressed only by position; getItem and getItemId return null and 0 for
			// every row.
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
          	// Inflates a new row on each call without reusing convertView, so each row gets its
          	// own listener and checked state.
          	View v = mInflater.inflate(R.layout.fragment_meals_details_options_items_list_items, parent, false);
          	
			final CheckBox  	 cb_MealsDetailsOptionItem 			 	 = (CheckBox) v.findViewById(R.id.cb_MealsDetailsOptionItem);
			
			final TextView 	 	 tv_MealsDetailsOptionItemName 			 = (TextView) v.findViewById(R.id.tv_MealsDetailsOptionItemName);
			final TextView 	 	 tv_MealsDetailsOptionItemPrice 		 = (TextView) v.findViewById(R.id.tv_MealsDetailsOptionItemPrice);
			
			tv_MealsDetailsOptionItemName.setText(mListOptionItemName.get(position));
			tv_MealsDetailsOptionItemPrice.setText(Settings.Currency + " " + mListOptionItemPrice.get(position));
			
			// The listener is attached before the setChecked calls below. Setting the initial
			// state therefore also writes the response item's flag, so items already in the cart
			// count as selected for Apply without a tap.
			cb_MealsDetailsOptionItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			    {
			        // Keep the item's selection flag in step with the checkbox state
			        if(isChecked)
			        {
			        	// The position indexes the response array directly, which works because
			        	// the lists were built from that array in order.
			        	if(getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[position].CurrentCheckbox == false)
			        	{
			        		getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[position].CurrentCheckbox = true;
			        	}
			        }else
			        {
			        	getMealsDetailsOptionsItemsResponse.MealsDetailsOptionsItems[position].CurrentCheckbox = false;
			        }
			    }
				
			});
			
			String sMealDetailsOptionID		= ((ActivityMain)getActivity()).settings.preference.getString("MealDetailsOptionID", "");
			
			// A row is checked only if its name appears in the cart's set for this option. The
			// match is by name, so two items sharing a name are both shown checked.
			if(((ActivityMain)getActivity()).TempOCart.Attributes.containsKey(Integer.valueOf(sMealDetailsOptionID)))
			{
				Set<String> CurrentSelected = ((ActivityMain)getActivity()).TempOCart.Attributes.get(Integer.valueOf(sMealDetailsOptionID));
				if(CurrentSelected.contains(mListOptionItemName.get(position)))
		        {
		        	cb_MealsDetailsOptionItem.setChecked(true);
		        }else
		        {
		        	cb_MealsDetailsOptionItem.setChecked(false);
		        }
			}
			else
			{
				cb_MealsDetailsOptionItem.setChecked(false);
			}
			
			return v;
		}
	}
		
}
