/*
 * Loads a restaurant's meals from a JSON web service and shows them in a list, with an option to
 * show only favourite meals and a control on each row to add or remove a favourite. MealsLoader
 * and SetMealFavoriteLoader each run one HTTP POST on a worker thread, store the parsed reply in a
 * field of the fragment, and send a Message to a Handler. The Handler reads that field on the
 * thread that created the fragment, copies the meals into eight parallel lists, and builds a
 * MealsAdapter from them. A row's heart icon sets sMealID and sStatus before starting
 * SetMealFavoriteLoader, which reads both fields when it builds its request.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsMealsResponse;
import com.app.wjbaat.Request.clsSetMealFavoriteResponse;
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

public class FragmentMeals extends Fragment{
	
	/**
	 * Set only inside MealsLoader.runJSONParser, from the "UserID" preference with a default of 0.
	 * The heart click handler reads it to decide whether a favourite request may be sent, so it
	 * has a value only after a meals load has run.
	 */
	public Integer iUserID;
	/**
	 * Written by a row's heart click and read by SetMealFavoriteLoader.runJSONParser on its worker
	 * thread, so the click must set it before the loader starts.
	 */
	public String sMealID;
	/**
	 * "1" keeps only meals whose MealIsFavourite is "Yes" when the list is filled; "0" keeps every
	 * meal. It starts at "0" on each new instance and is not read from the saved preference at
	 * creation.
	 */
	public String mfavourite = "0";
	public String sPriceMealID;
	/**
	 * Either "Add" or "Remove", taken from the clicked row's current favourite flag and sent as
	 * the "Status" argument.
	 */
	public String sStatus;
	MealsLoader Meals_Loader;
	SetMealFavoriteLoader Set_Meal_Favorite_Loader;
	public ImageLoader imageLoader;
	ProgressBar progressBar;
	/**
	 * Assigned on the MealsLoader thread before its message is sent, then read by MealsHandler;
	 * the message is the only ordering between the two.
	 */
	clsMealsResponse getMealsResponse; 
	clsSetMealFavoriteResponse getSetMealFavoriteResponse;
	/**
	 * Each request object is reused on every load, and its arguments table is replaced each time,
	 * so no argument is carried over from an earlier request.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	clsAPIRequest req2 = new clsAPIRequest();
	
	/**
	 * These eight lists are parallel: index i in every list describes the same meal. Every add
	 * below appends to all eight together so the indexes stay aligned.
	 */
	final ArrayList<String> List_MealID = new ArrayList<String>();
	final ArrayList<String> List_PriceMealID = new ArrayList<String>();
	final ArrayList<String> List_MealName = new ArrayList<String>();
	final ArrayList<String> List_MealDescription = new ArrayList<String>();
	final ArrayList<String> List_MealPhoto = new ArrayList<String>();
	final ArrayList<String> List_MealPrice = new ArrayList<String>();
	final ArrayList<String> List_MealIsFavourite = new ArrayList<String>();
	final ArrayList<String> List_OfferDiscount = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    }
	
	public void onStop() {
		// Saves 11 as the screen to go back to; SetMealFavoriteHandler passes the same number to
		// selectItem after a successful favourite change.
		super.onStop();
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 11);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_meals, container, false);
		// Enables the options menu, then empties the temporary cart's attribute and option
		// collections before the meals are shown.
		setHasOptionsMenu(true);
		
		((ActivityMain) getActivity()).TempOCart.Attributes.clear();
		((ActivityMain) getActivity()).TempOCart.AttributesPrize.clear();
		((ActivityMain) getActivity()).TempOCart.Attribs.clear();
		((ActivityMain) getActivity()).TempOCart.Options.clear();
		RelativeLayout rl_BasketIcon = (RelativeLayout) view.findViewById(R.id.rl_BasketIcon); 
		TextView tv_BasketCounter = (TextView) view.findViewById(R.id.tv_BasketCounter);
		// The basket badge shows the number of entries in the saved cart list and is hidden when
		// that number is 0.
		Integer BasketCounter = ((ActivityMain)getActivity()).settings.CartItemsList.size();
		
		if (BasketCounter > 0){
			tv_BasketCounter.setText(BasketCounter.toString());
		    rl_BasketIcon.setVisibility(View.VISIBLE);
		}
		
		else {
			rl_BasketIcon.setVisibility(View.GONE);
		}
		
		rl_BasketIcon.setOnClickListener(
	    new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    ((ActivityMain) getActivity()).selectItem(15);
		    
		}
	    });
		
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		// Without a connection no request is started and the list stays empty.
		if(((ActivityMain) getActivity()).checkInternetConnection()) {
			progressBar.setVisibility(View.VISIBLE);
			Meals_Loader = new MealsLoader(MealsHandler);
			Meals_Loader.start();
		}
		
		return view;
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_fragment_restaurants, menu);
		// The menu resource is shared, so the favourite filter item is made visible here.
		MenuItem mi = menu.findItem(R.id.action_meals_favorite);
		mi.setVisible(true);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_my_account:
			// A UserID of 0 or less, including the default when none is saved, opens screen 21;
			// any positive ID opens screen 3.
			if (((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0) <= 0){
			    ((ActivityMain)getActivity()).selectItem(21);
	        }
			
			else {
			    ((ActivityMain)getActivity()).selectItem(3);
			}
			return true;
			
		case R.id.action_meals_favorite:
			// Flips the filter and stores the new value under the "mFavoourite" key. Starting from
			// "0", the preference becomes "1", the gray heart icon is set, and the reload keeps
			// only meals marked "Yes". From "1" it goes back to "0" with the red icon.
			if(mfavourite.equalsIgnoreCase("1")){
				((ActivityMain)getActivity()).settings.setString("mFavoourite", "0");
				item.setIcon(R.drawable.heardred_icon);
			}
			
			else if(mfavourite.equalsIgnoreCase("0")){
				((ActivityMain)getActivity()).settings.setString("mFavoourite", "1");
				item.setIcon(R.drawable.heardgray_icon);
			}
			
			// The field is reread from the preference, so it holds exactly what was just saved; if
			// mfavourite held neither "1" nor "0", nothing was saved and the stored value, or ""
			// by default, is read instead.
			mfavourite=((ActivityMain)getActivity()).settings.preference.getString("mFavoourite", "");
			
			// Reloads from the server rather than filtering the current lists, since the lists are
			// refilled from the full response each time.
			progressBar.setVisibility(View.VISIBLE);
			Meals_Loader = new MealsLoader(MealsHandler);
			Meals_Loader.start();
		
		// The favourite case has no return, so it falls into default and its result comes from
		// super.onOptionsItemSelected.
		default:
			return super.onOptionsItemSelected(item);	    	 
		}
    }
	
	/**
	 * Created in a field initializer with no Looper argument, so it is bound to the Looper of the
	 * thread that creates the fragment and runs the view updates there.
	 */
	final Handler MealsHandler = new Handler() {

	    public void handleMessage(Message msg) {
	        try {
	    		// Hidden first, so the progress bar goes away even when a later step throws and
	    		// the exception is dropped by the catch below.
	    		progressBar.setVisibility(View.GONE);
				int total = msg.getData().getInt("total");

				// Both loaders always send -1, so this branch runs for every message.
				if (total <= 0) {
					// A reply with no APIError object gets the generic alert, and an APIError with
					// a message shows that message. The meals are shown only when APIError is
					// present but its ErrorMessage is null.
					if (getMealsResponse.APIError == null){
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
		    			
					} else {
						if (getMealsResponse.APIError.ErrorMessage != null){
							((ActivityMain)getActivity()).displayAlert("", getMealsResponse.APIError.ErrorMessage);
						} else {
							ImageView iv_RestaurantLogo = (ImageView) getView().findViewById(R.id.iv_RestaurantLogo);
							ImageView iv_StarOne = (ImageView) getView().findViewById(R.id.iv_StarOne);
							ImageView iv_StarTwo = (ImageView) getView().findViewById(R.id.iv_StarTwo);
							ImageView iv_StarThree = (ImageView) getView().findViewById(R.id.iv_StarThree);
							ImageView iv_StarFour = (ImageView) getView().findViewById(R.id.iv_StarFour);
							ImageView iv_StarFive = (ImageView) getView().findViewById(R.id.iv_StarFive);
							TextView tv_CommentsCount = (TextView) getView().findViewById(R.id.tv_CommentsCount);
							TextView tv_RestaurantName = (TextView) getView().findViewById(R.id.tv_RestaurantName);

							imageLoader = new ImageLoader(getActivity());
							
							// The logo file name is appended to Settings.RestaurantLogo with
							// spaces replaced by %20; a null or empty name loads nothing.
							if (getMealsResponse.Meals.RestaurantLogo != null && !getMealsResponse.Meals.RestaurantLogo.equals("")){
								imageLoader.DisplayImage(Settings.RestaurantLogo+
	        	    						getMealsResponse.Meals.RestaurantLogo.replace(" ", "%20"), iv_RestaurantLogo);
							}
							
							// The rating is compared as text, so only "0" to "5" and "" change the
							// stars. Any other value, such as "3.5" or null, leaves the star
							// images as they already are.
							if ("0".equalsIgnoreCase(getMealsResponse.Meals.RestaurantRating) || "".equalsIgnoreCase(getMealsResponse.Meals.RestaurantRating)){
								iv_StarOne.setImageResource(R.drawable.star_gray_icon);
								iv_StarTwo.setImageResource(R.drawable.star_gray_icon);
								iv_StarThree.setImageResource(R.drawable.star_gray_icon);
								iv_StarFour.setImageResource(R.drawable.star_gray_icon);
								iv_StarFive.setImageResource(R.drawable.star_gray_icon);
							}
							
							if ("1".equalsIgnoreCase(getMealsResponse.Meals.RestaurantRating)){
								iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
								iv_StarTwo.setImageResource(R.drawable.star_gray_icon);
								iv_StarThree.setImageResource(R.drawable.star_gray_icon);
								iv_StarFour.setImageResource(R.drawable.star_gray_icon);
								iv_StarFive.setImageResource(R.drawable.star_gray_icon);
							}
							
							if ("2".equalsIgnoreCase(getMealsResponse.Meals.RestaurantRating)){
								iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
								iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
								iv_StarThree.setImageResource(R.drawable.star_gray_icon);
								iv_StarFour.setImageResource(R.drawable.star_gray_icon);
								iv_StarFive.setImageResource(R.drawable.star_gray_icon);
							}
							
							if ("3".equalsIgnoreCase(getMealsResponse.Meals.RestaurantRating)){
								iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
								iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
								iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
								iv_StarFour.setImageResource(R.drawable.star_gray_icon);
								iv_StarFive.setImageResource(R.drawable.star_gray_icon);
							}
							
							if ("4".equalsIgnoreCase(getMealsResponse.Meals.RestaurantRating)){
								iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
								iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
								iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
								iv_StarFour.setImageResource(R.drawable.star_yellow_icon);
								iv_StarFive.setImageResource(R.drawable.star_gray_icon);
							}
							
							if ("5".equalsIgnoreCase(getMealsResponse.Meals.RestaurantRating)){
								iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
								iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
								iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
								iv_StarFour.setImageResource(R.drawable.star_yellow_icon);
								iv_StarFive.setImageResource(R.drawable.star_yellow_icon);
							}
							
							tv_CommentsCount.setText(getMealsResponse.Meals.RestaurantComment);
							tv_RestaurantName.setText(getMealsResponse.Meals.RestaurantName);
							
							// Removing each list from itself empties it, so a reload replaces the
							// rows instead of appending to them.
							List_MealID.removeAll(List_MealID);
							List_MealName.removeAll(List_MealName);
							List_MealDescription.removeAll(List_MealDescription);
							List_MealPhoto.removeAll(List_MealPhoto);
							List_MealPrice.removeAll(List_MealPrice);
							List_MealIsFavourite.removeAll(List_MealIsFavourite);
							List_OfferDiscount.removeAll(List_OfferDiscount);
							List_PriceMealID.removeAll(List_PriceMealID);
							
							// With the filter on, a meal is kept only when MealIsFavourite equals
							// "Yes" ignoring case; for example "YES" is kept and "No" or null is
							// skipped.
							for (int i = 0; i < getMealsResponse.Meals.MealsItems.length; i++){
								if(mfavourite.equalsIgnoreCase("1")){
								      if("Yes".equalsIgnoreCase(getMealsResponse.Meals.MealsItems[i].MealIsFavourite)){
						            	   List_MealID.add(getMealsResponse.Meals.MealsItems[i].MealID);
						            	   List_PriceMealID.add(getMealsResponse.Meals.MealsItems[i].PriceMealID);
								           List_MealName.add(getMealsResponse.Meals.MealsItems[i].MealName);
								           List_MealDescription.add(getMealsResponse.Meals.MealsItems[i].MealDescription);
								           List_MealPhoto.add(getMealsResponse.Meals.MealsItems[i].MealPhoto);
								           List_MealPrice.add(getMealsResponse.Meals.MealsItems[i].MealPrice);
								           List_MealIsFavourite.add(getMealsResponse.Meals.MealsItems[i].MealIsFavourite);
								           List_OfferDiscount.add(getMealsResponse.Meals.MealsItems[i].OfferDiscount);
								      } 	
						              
						          } else{
		        	            	  List_MealID.add(getMealsResponse.Meals.MealsItems[i].MealID);
		        	            	  List_PriceMealID.add(getMealsResponse.Meals.MealsItems[i].PriceMealID);
							          List_MealName.add(getMealsResponse.Meals.MealsItems[i].MealName);
							          List_MealDescription.add(getMealsResponse.Meals.MealsItems[i].MealDescription);
							          List_MealPhoto.add(getMealsResponse.Meals.MealsItems[i].MealPhoto);
							          List_MealPrice.add(getMealsResponse.Meals.MealsItems[i].MealPrice);
							          List_MealIsFavourite.add(getMealsResponse.Meals.MealsItems[i].MealIsFavourite);
							          List_OfferDiscount.add(getMealsResponse.Meals.MealsItems[i].OfferDiscount);
								}
							}
							
							// The choice uses the server's item count, not the filtered size, so a
							// filter that keeps no meals still sets an empty adapter and
							// tv_EmptyText stays hidden.
							if (getMealsResponse.Meals.MealsItems.length > 0) {
	        	            	ListView lv_Meals = (ListView) getView().findViewById(R.id.lv_Meals);
		        	            MealsAdapter adapter = new MealsAdapter(getActivity(), List_MealID, List_MealName, List_MealDescription, List_MealPhoto, List_MealPrice, List_MealIsFavourite, List_OfferDiscount, List_PriceMealID);
					            lv_Meals.setAdapter(adapter);
					            lv_Meals.setVisibility(View.VISIBLE);
	        	            }
		
	        	            else {
		        	            TextView tv_EmptyText = (TextView) getView().findViewById(R.id.tv_EmptyText);
		        	            tv_EmptyText.setText(((ActivityMain)getActivity()).getResources().getString(R.string.FragmentRestaurantsmeals_nomeals));
		        	            tv_EmptyText.setVisibility(View.VISIBLE);
	        	            }
						}
					}
				}
				
	        } catch (Exception ex) {
	            
	        }
	    }
	};	
	
	/**
	 * Runs one meals request off the calling thread and hands the result to the handler given to
	 * the constructor.
	 */
	private class MealsLoader extends Thread {

		Handler mHandler;

		MealsLoader(Handler h) {
			mHandler = h;
		}

		public void run() {
			// The response is stored in the shared field before the message is sent, so the
			// handler always sees this run's result.
			getMealsResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Builds a "User"/"getMeals" request from saved preferences and Settings, posts it as
		 * JSON, and parses the reply with Gson.
		 */
		public clsMealsResponse runJSONParser() {
			try {
				String sSearchString=Settings.sSearchString;
				
				iUserID=((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
				String sUserID = String.valueOf(iUserID); 
				String sRestaurantID = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantID", "");
				String sCuisineID = ((ActivityMain)getActivity()).settings.preference.getString("CuisineID", "");
			    Gson gson = new Gson();
			    
			    req1.Controller = "User";
			    req1.Action = "getMeals";
			    req1.arguments = new Hashtable<String, String>();
			    // Hashtable.put throws NullPointerException on a null value, so a null language or
			    // search string ends in the catch below with an empty response.
			    req1.arguments.put("language", Settings.AppLang);
			    req1.arguments.put("UserID", sUserID);
				req1.arguments.put("RestaurantId", sRestaurantID);
				req1.arguments.put("CuisineID", sCuisineID);
				req1.arguments.put("SearchString", sSearchString);
			    
			    String postMessage = gson.toJson(req1);
			    HttpParams httpParameters = new BasicHttpParams();
				// Both the connect and the read timeout use the same value, in milliseconds as
				// HttpConnectionParams expects.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(Settings.ServiceURL);
			    httppost.setHeader("Content-type", "application/json");			httppost.setHeader("Accept", "application/json");
			    httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity resEntity = response.getEntity();
			    // With no response entity the field is not reassigned, so whatever it held before
			    // is returned.
			    if (resEntity != null) {
	                InputStream instream = resEntity.getContent();
	                String result= convertStreamToString(instream);
	                getMealsResponse = gson.fromJson(result, clsMealsResponse.class);
	                instream.close();
			    }
			    
			    return getMealsResponse;
			    
			}catch (Exception e){
				System.out.println(e.getMessage());
				return new clsMealsResponse();
			}
		}
		
		/**
		 * Reads the stream line by line and appends "\n" after every line, so line endings become
		 * "\n" and the text always ends with one. On an IOException it returns what was read so
		 * far, and the stream is closed in finally whatever happens.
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
	 * Shows one row per meal from its own copies of the parallel lists; a row click opens the meal
	 * and the heart toggles its favourite state.
	 */
	final class MealsAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		public ImageLoader imageLoader;
		public float fMealPrice=0;
		public float fMealDiscountpercentage=0;
		public float fmealdiscount=0;
		private ArrayList<String> mListMealID=new ArrayList<String>();
		private ArrayList<String> mListPriceMealID;
		private ArrayList<String> mListMealName;
		private ArrayList<String> mListMealDescription;
		private ArrayList<String> mListMealPhoto;
		private ArrayList<String> mListMealPrice;
		private ArrayList<String> mListMealIsFavourite;
		private ArrayList<String> mListMealIsOfferDiscount;

	    /**
	     * Each list is copied, so clearing and refilling the fragment's lists on a later load does
	     * not change the rows of an adapter already set.
	     */
	    public MealsAdapter(Context context, ArrayList<String> List_MealID, ArrayList<String> List_MealName, ArrayList<String> List_MealDescription, ArrayList<String> List_MealPhoto, ArrayList<String> List_MealPrice, ArrayList<String> List_MealIsFavourite, ArrayList<String> List_OfferDiscount, ArrayList<String> List_PriceMealID) {
	    	mListMealID.addAll(List_MealID);
	    	mListPriceMealID = new ArrayList<String>();
	    	mListPriceMealID.addAll(List_PriceMealID);
	    	mListMealName = new ArrayList<String>();
	        mListMealName.addAll(List_MealName);
	        mListMealDescription = new ArrayList<String>();
	        mListMealDescription.addAll(List_MealDescription);
	        mListMealPhoto = new ArrayList<String>();
	        mListMealPhoto.addAll(List_MealPhoto);
	        mListMealPrice = new ArrayList<String>();
	        mListMealPrice.addAll(List_MealPrice);
	        mListMealIsFavourite = new ArrayList<String>();
	        mListMealIsFavourite.addAll(List_MealIsFavourite);
	        mListMealIsOfferDiscount = new ArrayList<String>();
	        mListMealIsOfferDiscount.addAll(List_OfferDiscount);
			mInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);
	    }

	    public int getCount() {
	    	return mListMealID.size();
	    }

	    /**
	     * Rows are looked up by position in the copied lists, so getItem and getItemId are not
	     * used to find meal data.
	     */
	    public Object getItem(int position) {
	    	return null;
	    }

	    public long getItemId(int position) {
	    	return 0;
	    }

	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	// A new row is inflated on every call and convertView is not reused, so no view state
	    	// from an earlier row carries over.
	    	View view = mInflater.inflate(R.layout.fragment_meals_list_item, parent, false);

	    	ImageView iv_MealPhoto = (ImageView) view.findViewById(R.id.iv_MealPhoto);
	    	TextView tv_MealName = (TextView) view.findViewById(R.id.tv_MealName);
	    	TextView tv_MealDescription = (TextView) view.findViewById(R.id.tv_MealDescription);
	    	ImageView iv_isMealFavourite = (ImageView) view.findViewById(R.id.iv_isMealFavourite);
	    	ImageView iv_AddToCart = (ImageView) view.findViewById(R.id.iv_AddToCart);
	    	TextView tv_MealPrice = (TextView) view.findViewById(R.id.tv_MealPrice);
	    	TextView tv_DisMealPrice = (TextView) view.findViewById(R.id.tv_DisMealPrice);
	    	// The price fields are shared by all rows, so the price is reset before each row is
	    	// computed.
	    	fMealPrice=0;
	    	
	    	// Odd positions get the title_bg background, giving alternating row colours.
	    	if (position % 2 == 1){
	    	     view.setBackgroundResource(R.drawable.title_bg);
	    	}
	    	
	    	if (mListMealPhoto.get(position) != null && !mListMealPhoto.get(position).equals("")){
	    		imageLoader.DisplayImage(Settings.MealsPhoto+mListMealPhoto.get(position).replace(" ", "%20"), iv_MealPhoto);
	    	}
	    	
	    	tv_MealName.setText(mListMealName.get(position));
	    	tv_MealDescription.setText(mListMealDescription.get(position));
	    	
	    	// A null, empty or zero discount, however it is written, counts as no discount.
	    	if(mListMealIsOfferDiscount.get(position) != null && !mListMealIsOfferDiscount.get(position).equals("") && Float.parseFloat(mListMealIsOfferDiscount.get(position)) > 0){
		    	// The offer value is a percentage of the price. For a price "20" and a discount
		    	// "10": 10 * 20 / 100 = 2, so the discounted price is 18.0 and the row shows
		    	// Settings.Currency followed by "18.0". Both strings must parse as floats here.
		    	fMealDiscountpercentage=Float.parseFloat(mListMealIsOfferDiscount.get(position));
		    	fMealPrice=Float.parseFloat(mListMealPrice.get(position));
				fmealdiscount=fMealDiscountpercentage*fMealPrice/100;
				fMealPrice=fMealPrice-fmealdiscount;
		    	tv_DisMealPrice.setText(Settings.Currency + " " + fMealPrice);
		    	tv_MealPrice.setPaintFlags(tv_MealPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		    }
	    	
	    	else {
		    	tv_DisMealPrice.setVisibility(View.GONE);
		    }
	    	
	    	// The original price is always shown; when a discount applies it is struck through
	    	// above.
	    	tv_MealPrice.setText(Settings.Currency + " " + mListMealPrice.get(position));
	    	
	    	// Only "Yes", in any case, sets the red heart; any other value keeps the icon from the
	    	// row layout.
	    	if ("Yes".equalsIgnoreCase(mListMealIsFavourite.get(position))){
	    		iv_isMealFavourite.setImageResource(R.drawable.heardred_icon);
	    	}
	    	
	    	iv_isMealFavourite.setOnClickListener(new View.OnClickListener() {
				
	    		@Override
	    		public void onClick(View v) {
	    			// The chosen meal and action go into fragment fields because the loader thread
	    			// reads them from there, not from its constructor.
	    			sMealID=mListMealID.get(position);
	    			if("Yes".equalsIgnoreCase(mListMealIsFavourite.get(position))){
	    				sStatus="Remove";
	    			}
	    			else {
		    			sStatus="Add";
	    			}
	    			// iUserID comes from the last meals load; when it is not positive, a Toast is
	    			// shown instead of a request.
	    			if(iUserID>0){
		    			
		    			if(((ActivityMain) getActivity()).checkInternetConnection()) {
		    				Set_Meal_Favorite_Loader = new SetMealFavoriteLoader(SetMealFavoriteHandler);
		    				Set_Meal_Favorite_Loader.start();
		    			}
	    			}
	    			else {
	    				Toast.makeText(getActivity(), ((ActivityMain) getActivity()).getResources().getString(R.string.FragmentRestaurantsmeals_favorite)+ String.valueOf(Settings.UserId), Toast.LENGTH_LONG).show();
	    			}
				}
			});
	    	
	    	// Tapping a row saves the meal's ID, price ID and name in settings and then opens
	    	// screen 12.
	    	view.setOnClickListener(new View.OnClickListener() {

				@Override
	    		public void onClick(View v) {
		        
	    			((ActivityMain) getActivity()).settings.setString("MealID", mListMealID.get(position));
	    			((ActivityMain) getActivity()).settings.setString("PriceMealID", mListPriceMealID.get(position));
	    			((ActivityMain) getActivity()).settings.setString("MealName", mListMealName.get(position));
	    			((ActivityMain) getActivity()).selectItem(12);
	    		}
	    	});

	    	return view;
	    }
	}
	
	
	/**
	 * Handles the reply to an add or remove favourite request with the same APIError checks as
	 * MealsHandler.
	 */
	final Handler SetMealFavoriteHandler = new Handler() {

	    public void handleMessage(Message msg) {
	        try {
	    		progressBar.setVisibility(View.GONE);
				int total = msg.getData().getInt("total");

				if (total <= 0) {
					if (getSetMealFavoriteResponse.APIError == null){
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
		    			
					} else {
						// When APIError has no message, the reply's status and message are shown
						// as an alert and screen 11 is opened.
						if (getSetMealFavoriteResponse.APIError.ErrorMessage != null){
							((ActivityMain)getActivity()).displayAlert("", getSetMealFavoriteResponse.APIError.ErrorMessage);
						} else {
							((ActivityMain)getActivity()).displayAlert(getSetMealFavoriteResponse.SetMealFavorite.status, getSetMealFavoriteResponse.SetMealFavorite.message);
							((ActivityMain)getActivity()).selectItem(11);
						}
					}
				}
				
	        } catch (Exception ex) {
	            
	        }
	    }
	};
	
	/**
	 * Sends one add or remove favourite request on a worker thread and then notifies
	 * SetMealFavoriteHandler.
	 */
	private class SetMealFavoriteLoader extends Thread {

	    Handler mHandler;

	    SetMealFavoriteLoader(Handler h) {
	        mHandler = h;
	    }

	    public void run() {
	        getSetMealFavoriteResponse = runJSONParser();
	        Message msg = mHandler.obtainMessage();
	        Bundle b = new Bundle();
	        b.putInt("total", -1);
	        msg.setData(b);
	        mHandler.sendMessage(msg);
	        
	    }

	    public clsSetMealFavoriteResponse runJSONParser() {
			try {
				
				// This local variable is read fresh from the preference and hides the fragment
				// field of the same name.
				Integer iUserID = ((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
				String sRestaurantID = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantID", "");
			    Gson gson = new Gson();
			    
			    req2.Controller = "User";
			    // The argument keys must match what the service expects; this request sends
			    // "RestaurantID", while the meals request sends "RestaurantId".
			    req2.Action = "getMealsFavourite";
			    req2.arguments = new Hashtable<String, String>();
			    req2.arguments.put("language", Settings.AppLang);
			    req2.arguments.put("UserID", String.valueOf(iUserID));
			    req2.arguments.put("MealID", sMealID);
				req2.arguments.put("RestaurantID", sRestaurantID);
			    req2.arguments.put("Status", sStatus);
			    
			    String postMessage = gson.toJson(req2);
			    HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(Settings.ServiceURL);
			    httppost.setHeader("Content-type", "application/json");
			    httppost.setHeader("Accept", "application/json");
			    httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
			    HttpResponse response = httpclient.execute(httppost);
			    HttpEntity resEntity = response.getEntity();
			    // As in the meals loader, a missing entity leaves the field unchanged and an
			    // exception returns a new empty response.
			    if (resEntity != null) {
	                InputStream instream = resEntity.getContent();
	                String result= convertStreamToString(instream);
	                getSetMealFavoriteResponse = gson.fromJson(result, clsSetMealFavoriteResponse.class);
	                instream.close();
			    }
			    
			    return getSetMealFavoriteResponse;
			    
			}catch (Exception e){
				System.out.println(e.getMessage());
				return new clsSetMealFavoriteResponse();
			}
		}
		
		/**
		 * Works the same way as MealsLoader.convertStreamToString: lines joined with "\n" and the
		 * stream closed in finally.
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
}
