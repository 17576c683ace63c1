/*
 * Shows a list of offers fetched from the service and sends a tapped offer on to another screen of
 * ActivityMain. onCreateView starts an OffersLoader thread. That thread posts a JSON request built
 * from saved user and city preferences, parses the reply with Gson into getOffersResponse, and
 * then messages OffersHandler. The handler runs on the thread that built the fragment; it either
 * reports an error or fills eleven parallel lists, one entry per offer at the same index, and
 * hands copies of them to OffersAdapter. Each row's click handler writes the chosen offer's
 * restaurant and meal into settings before selecting a screen.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsOfferResponse;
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

public class FragmentOffers extends Fragment {	
	
	/**
	 * Made visible when loading starts and hidden by OffersHandler as soon as any result arrives.
	 */
	ProgressBar progressBar;
	/**
	 * Reused for every request; runJSONParser overwrites its Controller and Action and gives it a
	 * fresh arguments table on each call.
	 */
	clsAPIRequest req1 = new clsAPIRequest();	
	/**
	 * Written by the loader thread and read by OffersHandler only after the loader's message
	 * arrives, because run assigns it before sending the message.
	 */
	clsOfferResponse getOffersResponse;
	OffersLoader Offers_Loader;
	/**
	 * Parallel lists: index i of every list holds one field of the i-th offer, so they must be
	 * cleared and filled together to stay the same length.
	 */
	final ArrayList<String> List_Offerid = new ArrayList<String>();	
	final ArrayList<String> List_Offername = new ArrayList<String>();
	final ArrayList<String> List_Offerimage = new ArrayList<String>();
	final ArrayList<String> List_Offerrestaurantid = new ArrayList<String>();
	final ArrayList<String> List_OffermealID = new ArrayList<String>();
	final ArrayList<String> List_OffermealName = new ArrayList<String>();
	final ArrayList<String> List_Offerpoints = new ArrayList<String>();
	final ArrayList<String> List_Offertype = new ArrayList<String>();
	final ArrayList<String> List_Offerfromdate = new ArrayList<String>();
	final ArrayList<String> List_Offertodate = new ArrayList<String>();
	final ArrayList<String> List_Offerrestaurantflag = new ArrayList<String>();
	/**
	 * Created by the handler on success, but rows draw their images with the adapter's own
	 * ImageLoader.
	 */
	public ImageLoader imageLoader; 
	public FragmentOffers (){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_offers, container, false);	
		setHasOptionsMenu(true); 
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		// Without a connection no loader starts, the progress bar is not made visible here, and
		// the list stays empty.
		if(((ActivityMain)getActivity()).checkInternetConnection())
		{
			progressBar.setVisibility(View.VISIBLE);	
			// Passing the handler lets the background thread report back to the thread that owns
			// the views.
			Offers_Loader = new OffersLoader(OffersHandler);
			Offers_Loader.start();	
		}
		
		return rootView;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.menu_fragment_meals, menu);
	    // Reuses the meals menu and drops its search item.
	    menu.removeItem(R.id.action_search_main_menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {	     	   
	    case R.id.action_my_account:	    	
	    		// UserID defaults to 0 when it was never saved, so a missing or non-positive ID
	    		// selects item 21 and any positive ID selects item 3.
	    		if(((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0) <= 0)
	    		{
	    			((ActivityMain)getActivity()).selectItem(21);
	    		}
	    		else
	    		{
	    			((ActivityMain)getActivity()).selectItem(3);
	    		}
	    		return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }    	    
	}
	
	
	/**
	 * Does the network call off the main thread; the parsed result goes back through the
	 * getOffersResponse field, and the message only signals completion.
	 */
	private class OffersLoader extends Thread {
		Handler mHandler;

		OffersLoader(Handler h) {
			mHandler = h;
		}

		public void run() {
			getOffersResponse = runJSONParser();
			// Send results to the main thread
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// total is always -1, so the handler always takes its total <= 0 branch, which holds
			// all of the result handling.
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		public clsOfferResponse runJSONParser() {
			try {
				// getActivity() is called here from the loader thread; any exception in this block
				// ends in the catch below and yields an empty response.
				Integer iUserID = ((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
				String sUserID = String.valueOf(iUserID);
				String sCityID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityID", "");
				String sCityAreaID = ((ActivityMain)getActivity()).settings.preference.getString("ChosenCityAreaID", "");
				Gson gson = new Gson();
				req1.Controller = "User";
				req1.Action = "getOffers";
				req1.arguments = new Hashtable<String,String>();		
				req1.arguments.put("language",Settings.AppLang);
				req1.arguments.put("UserID",sUserID);
				req1.arguments.put("CityID",sCityID);
				req1.arguments.put("CityAreaID",sCityAreaID);	
				// Gson serializes the whole request object, so the body carries Controller, Action
				// and the four arguments as one JSON object.
				String postMessage = gson.toJson(req1); 
				final HttpParams httpParameters = new BasicHttpParams();
			    // The same timeout applies both to connecting and to waiting for data.
			    HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
			    HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(Settings.ServiceURL);
				post.setHeader("Content-type", "application/json");
				post.setHeader("Accept", "application/json");
				StringEntity se = new StringEntity(postMessage, "UTF-8");
				post.setEntity(se); 

				HttpResponse response = client.execute(post); 

				HttpEntity entity = response.getEntity();				
				// With no entity, getOffersResponse keeps whatever value it held before this call.
				if (entity != null) { 				
					InputStream instream = entity.getContent();
					final String result = convertStreamToString(instream);
					System.out.println("OFFER MEALS NAME "+result);
					getOffersResponse = gson.fromJson(result, clsOfferResponse.class);		    		    
					instream.close();
				}
			} 
			catch (Exception e) 
			{
				System.out.println(e.getMessage());			
				// Any failure still gives the handler a non-null object to inspect.
				getOffersResponse = new clsOfferResponse();
			} 
			return getOffersResponse;
		}

		/**
		 * Reads line by line and adds a newline after each line, so the text ends with a newline
		 * even if the body did not. On an IOException the lines read so far are returned, and the
		 * stream is closed in every case.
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
	 * The default Handler constructor binds to the Looper of the thread that creates the fragment,
	 * which lets handleMessage change views.
	 */
	final Handler OffersHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Because the catch below is empty, any exception ends handling with nothing shown,
			// for example when getView() or getActivity() is null after the fragment is gone.
			try 
			{
				progressBar.setVisibility(View.GONE);
				int total = msg.getData().getInt("total");
				if (total <= 0) 
				{
					// Success needs an APIError object whose ErrorMessage is null; a missing
					// APIError or a set ErrorMessage both end in an alert.
					if(getOffersResponse.APIError==null)
					{
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");	
					}
					else
					{
						if(getOffersResponse.APIError.ErrorMessage!=null)
						{						
							((ActivityMain)getActivity()).displayAlert("", getOffersResponse.APIError.ErrorMessage);
						}
						else
						{											
							imageLoader=new ImageLoader(getActivity());
							
							// removeAll with the list itself empties it; clearing first keeps a
							// reload from appending to the old entries.
							List_Offerid.removeAll(List_Offerid);	
							List_Offername.removeAll(List_Offername);						
							List_Offerimage.removeAll(List_Offerimage);
							List_Offerrestaurantid.removeAll(List_Offerrestaurantid);
							List_OffermealID.removeAll(List_OffermealID);
							List_OffermealName.removeAll(List_OffermealName);
							List_Offerpoints.removeAll(List_Offerpoints);
							List_Offerfromdate.removeAll(List_Offerfromdate);
							List_Offertodate.removeAll(List_Offertodate);
							List_Offertype.removeAll(List_Offertype);
							List_Offerrestaurantflag.removeAll(List_Offerrestaurantflag);
		
							for (int i=0;i<getOffersResponse.Offers.length;i++)
							{   
								// Each offer with a non-empty userpoint_covert_aed overwrites the
								// stored value, so the last such offer wins: values "", "5", "7"
								// leave "7".
								if(getOffersResponse.Offers[i].userpoint_covert_aed.length() > 0)
								{
								    ((ActivityMain)getActivity()).settings.setString("UserWjbaatPointAED", getOffersResponse.Offers[i].userpoint_covert_aed);
								}
								List_Offerid.add(getOffersResponse.Offers[i].OfferID);
								List_Offername.add(getOffersResponse.Offers[i].Offername);
								List_Offerimage.add(getOffersResponse.Offers[i].OfferImages);
								List_Offerrestaurantid.add(getOffersResponse.Offers[i].OfferrestaurantID);
								List_OffermealID.add(getOffersResponse.Offers[i].OffermealsID);
								// Any language other than "en" takes the OffermealsNameAr field.
								if(Settings.AppLang.equals("en"))
							     {
								     List_OffermealName.add(getOffersResponse.Offers[i].OffermealsName);
							     }
							     else
							     {
								     List_OffermealName.add(getOffersResponse.Offers[i].OffermealsNameAr);
							     }
								List_Offerpoints.add(getOffersResponse.Offers[i].Offerpoints);
								List_Offerfromdate.add(getOffersResponse.Offers[i].Offerfromdate);
								List_Offertodate.add(getOffersResponse.Offers[i].Offertodate);
								List_Offertype.add(getOffersResponse.Offers[i].Offertype);
								List_Offerrestaurantflag.add(getOffersResponse.Offers[i].offers_restaurant_flag);
							}
							
							// An empty Offers array shows the empty-text view instead of the list.
							if(getOffersResponse.Offers.length  > 0)
							{
							
								ListView lv_Offers = (ListView) getView().findViewById(R.id.lv_Offers);
								// The argument order puts OffermealName last, matching the
								// constructor's parameter order rather than the order of the
								// fields.
								OffersAdapter adapter = new OffersAdapter(getActivity(),List_Offerid,List_Offername,List_Offerimage,List_Offerrestaurantid,List_OffermealID,List_Offerpoints,List_Offerfromdate,List_Offertodate,List_Offertype,List_Offerrestaurantflag,List_OffermealName);
								lv_Offers.setAdapter(adapter);
								lv_Offers.setVisibility(View.VISIBLE);
							}
							else
							{
								TextView tv_EmptyText = (TextView) getView().findViewById(R.id.tv_EmptyText);
								tv_EmptyText.setText("No Offers Found");
								tv_EmptyText.setVisibility(View.VISIBLE); 
							}		
						}
					 }
				}
			} 
			catch (Exception e) {

			}
		}
	};
	/**
	 * Turns copies of the parallel lists into rows, and each row opens its offer on click.
	 */
	final class OffersAdapter extends BaseAdapter {
		public ImageLoader imageLoader;
			private ArrayList<String> mListOfferID = new ArrayList<String>();
			private ArrayList<String> mListOffername;
			private ArrayList<String> mListOfferimage;
			private ArrayList<String> mListOfferrestaurantid;
			private ArrayList<String> mListOffermealID;
			private ArrayList<String> mListOffermealName;
			private ArrayList<String> mListOfferpoints;
			private ArrayList<String> mListOfferfromdate;
			private ArrayList<String> mListOffertodate;
			private ArrayList<String> mListOffertype;
			private ArrayList<String> mListOfferrestaurantflag;
			private LayoutInflater mInflater;
			
			public OffersAdapter(Context context,ArrayList<String> List_Offerid,ArrayList<String> List_Offername,ArrayList<String> List_Offerimage,ArrayList<String> List_Offerrestaurantid,ArrayList<String> List_OffermealID,ArrayList<String> List_Offerpoints,ArrayList<String> List_Offerfromdate,ArrayList<String> List_Offertodate,ArrayList<String> List_Offertype,ArrayList<String> List_Offerrestaurantflag,ArrayList<String> List_OffermealName ) 
			{
				// Copies are taken, so later clearing of the fragment's lists does not change rows
				// already on screen.
				mListOfferID.addAll(List_Offerid);
				mListOffername = new ArrayList<String>();
				mListOffername.addAll(List_Offername);
				mListOfferimage = new ArrayList<String>();
				mListOfferimage.addAll(List_Offerimage);
				mListOfferrestaurantid = new ArrayList<String>();
				mListOfferrestaurantid.addAll(List_Offerrestaurantid);
				mListOffermealID = new ArrayList<String>();
				mListOffermealID.addAll(List_OffermealID);
				mListOffermealName = new ArrayList<String>();
				mListOffermealName.addAll(List_OffermealName);
				mListOfferpoints = new ArrayList<String>();
				mListOfferpoints.addAll(List_Offerpoints);				
				mListOfferfromdate = new ArrayList<String>();
				mListOfferfromdate.addAll(List_Offerfromdate);	
				mListOffertodate = new ArrayList<String>();
				mListOffertodate.addAll(List_Offertodate);
				mListOffertype = new ArrayList<String>();
				mListOffertype.addAll(List_Offertype);
				mListOfferrestaurantflag = new ArrayList<String>();
				mListOfferrestaurantflag.addAll(List_Offerrestaurantflag);
				mInflater = LayoutInflater.from(context);
				imageLoader=new ImageLoader(context);
			}
			
			public int getCount() {
	            return mListOfferID.size();
	        }
			
			/**
			 * Each row carries its own click listener, so nothing looks items up by position or
			 * ID.
			 */
			public Object getItem(int position) {
	            return null;
	        }
			
			public long getItemId(int position) {
	            return 0;
	        }
			
			public View getView(final int position, View view, ViewGroup viewGroup) {
				// A new row is inflated on every call; the recycled view passed in is not reused.
				view = mInflater.inflate(R.layout.fragment_offers_list_item,viewGroup, false);
				ImageView iv_OfferPhoto = (ImageView) view.findViewById(R.id.iv_OfferPhoto);
				TextView tv_offername = (TextView) view.findViewById(R.id.tv_offername);
				TextView tv_offerperiod = (TextView) view.findViewById(R.id.tv_offerperiod);						  
				final String offer_description ="Offer Valid "+mListOfferfromdate.get(position)+" to "+mListOffertodate.get(position);				
				tv_offername.setText(mListOffername.get(position));
				tv_offerperiod.setText(offer_description);				
				// Odd positions 1, 3, 5 and so on get the title_bg background, while even rows
				// keep the layout default.
				if ((position % 2) == 1){
					view.setBackgroundResource(R.drawable.title_bg);
		        }
				if((mListOfferimage.get(position) != null) && !mListOfferimage.get(position).isEmpty()){ 
					// Spaces are percent-encoded after the OffersPhoto prefix, so "big deal.jpg"
					// becomes "big%20deal.jpg".
					imageLoader.DisplayImage(Settings.OffersPhoto+mListOfferimage.get(position).replace(" ", "%20"), iv_OfferPhoto);
				}
				view.setOnClickListener(new View.OnClickListener() {	
					
		             public void onClick(View v) {
		            	 // Defaults to an empty string, which differs from any non-empty
		            	 // restaurant ID, so with a non-empty cart and no saved restaurant the
		            	 // offer is blocked.
		            	 String CurrentRestaurant = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantID", "");
						 ((ActivityMain)getActivity()).settings.setString("MealName", mListOffermealName.get(position));
		                 // A non-empty cart from a different restaurant blocks the offer and sends
		                 // the user to screen 15.
		                 if(!CurrentRestaurant.equalsIgnoreCase(mListOfferrestaurantid.get(position)) && ((ActivityMain)getActivity()).settings.CartItemsList.size() > 0)
		                 {
		                     ((ActivityMain)getActivity()).displayAlert("Note", ((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOffer_emptybasket));
		                	 ((ActivityMain)getActivity()).selectItem(15);
		                 }
		                 else
		                 {
		                	 // Set before any screen is selected, so it is already in place when
		                	 // the next screen opens.
		                	 Settings.sTemp_OfferStatus = 1;
		                	 // The meal screen may open straight away, so no earlier choice of options goes with it.
		                	 ((ActivityMain)getActivity()).TempOCart.Attributes.clear();
		                	 ((ActivityMain)getActivity()).TempOCart.AttributesPrize.clear();
		                	 ((ActivityMain)getActivity()).TempOCart.Attribs.clear();
		                	 ((ActivityMain)getActivity()).TempOCart.Options.clear();
		                	 ((ActivityMain)getActivity()).settings.setString("RestaurantFlag", mListOfferrestaurantflag.get(position));
		        			 ((ActivityMain)getActivity()).settings.setString("RestaurantID", mListOfferrestaurantid.get(position));
		        			 ((ActivityMain)getActivity()).settings.setString("MealID", mListOffermealID.get(position));		        			         			 
		        			 // Type "1" leaves any stored Offertype unchanged, and any other type
		        			 // stores "Points". In both cases a meal ID of "0" selects item 10;
		        			 // otherwise type "1" selects item 12 and other types select item 11.
		        			 if(mListOffertype.get(position).equalsIgnoreCase("1"))
		        			 {	        			
				        			if(mListOffermealID.get(position).equalsIgnoreCase("0"))
				        			{
				        				((ActivityMain)getActivity()).selectItem(10);
				        			}
				        			else
				        			{
				        				((ActivityMain)getActivity()).selectItem(12);
				        			}	 
		        			 }
		        			 else
		        			 {
		        				 ((ActivityMain)getActivity()).settings.setString("Offertype", "Points");	        				 
		        				 if(mListOffermealID.get(position).equalsIgnoreCase("0"))
				        			{
				        				((ActivityMain)getActivity()).selectItem(10);
				        			}
				        			else
				        			{
				        				((ActivityMain)getActivity()).selectItem(11);
				        			}		        				 
		        			 }
		                 }
		             }
		         });
				return view;
			}
	}
}
