/*
 * Shows the start screen where the user picks a city, an area and a cuisine, or asks to use the
 * current location, before restaurants are listed. The chosen values come from the activity's
 * stored preferences. They are read once when the view is built and kept in fields that the click
 * handlers check later. Each chooser is opened by passing a number to the activity's selectItem.
 * The two restaurant buttons differ in the static Settings.sUseLocation flag they leave behind:
 * false after the address check passes, true only after a nonzero GPS fix.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FragmentAddress extends Fragment
{    
	/**
	 * Loaded in onCreateView from preferences, each defaulting to an empty string; since they are
	 * never reloaded, a choice stored elsewhere reaches the click handlers only when the view is
	 * built again.
	 */
	String sCityID, sCityName, sCityAreaID, sCityAreaName, sCuisineID, sCuisineName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The translucent status flag is cleared and the window is asked to draw the bar
		// background, so the colour set below is shown; the colour call exists only from API 21,
		// hence the version check.
		Window window = getActivity().getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.setStatusBarColor(getActivity().getResources().getColor(R.color.ColorPrimaryDark));
		}
		
	}
	
	/**
	 * Runs on every stop, whether the screen is left or only hidden, unlike the city chooser,
	 * which stores its number only when it is being removed.
	 */
	public void onStop() {
	      super.onStop();
	      ((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 0);
	}
	
	
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /*inflate the layout*/                                
        View rootView = inflater.inflate(R.layout.fragment_address, container, false);
        setHasOptionsMenu(true);
        
        // The start screen is outside the order process: a later login or register opens it again.
        ((ActivityMain)getActivity()).settings.setString("FromOrderProcess", "");
        
		/*Get the views*/
		
		TextView tv_City = (TextView) rootView.findViewById(R.id.tv_City);
		TextView tv_CityArea = (TextView) rootView.findViewById(R.id.tv_CityArea);
		TextView tv_Cuisine = (TextView) rootView.findViewById(R.id.tv_Cuisine);
				


		/*get the last saved city id,city name,locality id, city locality name*/        
        
        sCityID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityID","");
        sCityName = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityName","");
		
		// The stored name is shown only when both ID and name are non-empty; otherwise the
		// layout's own text stays. The area and cuisine checks below follow the same rule.
		if(!sCityID.equalsIgnoreCase("") && !sCityName.equalsIgnoreCase(""))
	    {
			tv_City.setText(sCityName);
		}
		
		sCityAreaName = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityAreaName","");
		sCityAreaID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityAreaID","");
		
		sCuisineName = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCuisineName","");
		sCuisineID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCuisineID","");
		
		if(!sCityAreaID.equalsIgnoreCase("") && !sCityAreaName.equalsIgnoreCase(""))
		{
			tv_CityArea.setText(sCityAreaName);
		}
		
		
		if(!sCuisineID.equalsIgnoreCase("") && !sCuisineName.equalsIgnoreCase(""))
		{
			tv_Cuisine.setText(sCuisineName);
		}
		
		
		
				
		/*LinearLayout click event*/
		
		LinearLayout ll_ChooseCities = (LinearLayout) rootView.findViewById(R.id.ll_ChooseCities);		
		ll_ChooseCities.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{		
				((ActivityMain)getActivity()).selectItem(8);
			}
		});
		
		
		/*LinearLayout click event*/
		
		LinearLayout ll_ChooseLocations = (LinearLayout) rootView.findViewById(R.id.ll_ChooseLocations);		
		ll_ChooseLocations.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{		
				// The area list's loader reads BackScreenFragment as it starts, which can be before
				// this screen's onStop has stored 0, so it is stored here first.
				((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 0);
				((ActivityMain)getActivity()).selectItem(9);
			}
		});
		
		
		
		/*LinearLayout click event*/
		
		LinearLayout ll_ChooseCuisine = (LinearLayout) rootView.findViewById(R.id.ll_ChooseCuisine);		
		ll_ChooseCuisine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{							
				((ActivityMain)getActivity()).selectItem(36);
			}
		});
        
        
        
        
        /*Relative layout click event*/
		

		
	    	RelativeLayout rl_ShowRestaurants = (RelativeLayout) rootView.findViewById(R.id.rl_ShowRestaurants);
	    	rl_ShowRestaurants.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) 
					{

						// Reset first, so every outcome of this button, the warnings included,
						// leaves the flag false.
						Settings.sUseLocation = false;
						
			    		// The city warning needs both ID and name to be empty, so one stored value
			    		// is enough to pass; for example an ID of "5" with an empty name goes on
			    		// to the area check, which uses the same rule.
			    		if(sCityID.equalsIgnoreCase("") && sCityName.equalsIgnoreCase(""))
			        	{
			        		((ActivityMain)getActivity()).displayAlert("Warning", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentAddress_vaidatecity));
			        	}
			        	else if(sCityAreaID.equalsIgnoreCase("") && sCityAreaName.equalsIgnoreCase(""))
			        	{
			        		((ActivityMain)getActivity()).displayAlert("Warning", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentAddress_vaidatelocation));	
			        	}
			        	else
			        	{						        										        										        		
				    		((ActivityMain)getActivity()).selectItem(1);
			        	}
			        }
				
			});		



			/*Relative layout click event*/
			
	    	RelativeLayout rl_UseCurrentLocation = (RelativeLayout) rootView.findViewById(R.id.rl_UseCurrentLocation);
	    	rl_UseCurrentLocation.setOnClickListener(new View.OnClickListener() {				
				public void onClick(View v) 
					{

						ServiceGPSTracker gps = new ServiceGPSTracker();
				
						// When tracking is not enabled, no coordinates are read and only the
						// message2 alert is shown.
						if (gps.getIsGPSTrackingEnabled()) 
						{
							String stringLatitude = String.valueOf(gps.latitude);						
							String stringLongitude = String.valueOf(gps.longitude);
							gps.getCountryName(getActivity());							    										
							gps.getLocality(getActivity());
							
							gps.getPostalCode(getActivity());
							gps.getAddressLine(getActivity());
														
							// String.valueOf of a double zero gives "0.0", so a latitude or
							// longitude of exactly zero counts as no location; for example
							// latitude 0.0 with longitude 31.2 still shows the wait alert.
							if(stringLatitude.equalsIgnoreCase("0.0") || stringLongitude.equalsIgnoreCase("0.0"))
							{
								((ActivityMain)getActivity()).displayAlert("Wait", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentAddress_message1) + "\n\n" + ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentAddress_message3));
							}
							else
							{													
								// Only this path sets the flag to true before the same
								// selectItem(1) that the address path uses.
								Settings.sUseLocation = true;
								((ActivityMain)getActivity()).selectItem(1);
							}
								
						}
						else 
						{
							((ActivityMain)getActivity()).displayAlert("Wait", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentAddress_message2));
						}						
			        }
				
			});

		
		
        return rootView;
    }
    
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		// The restaurants menu is reused here, with its search item removed so that only the other
		// items appear.
		inflater.inflate(R.menu.menu_fragment_restaurants, menu);
		
		/*hide the search action button*/
		menu.removeItem(R.id.action_search_main_menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // Handle item selection
	    switch (item.getItemId()) 
	    {
	    	case R.id.action_my_account: 
	    	{
	    		// A missing UserID reads as 0, so any user without a stored positive ID goes to 21
	    		// and one with such an ID goes to 3.
	    		if(((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0) <= 0)
	    		    ((ActivityMain)getActivity()).selectItem(21);
	    		else
	    		    ((ActivityMain)getActivity()).selectItem(3);
	            return true;	    		
	    	}
	    	
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
    
    
    

    
    
}
