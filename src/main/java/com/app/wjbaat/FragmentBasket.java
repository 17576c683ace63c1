/*
 * Shows the shopping basket and its totals. onCreateView copies every cart item held in
 * ActivityMain's settings into parallel string lists, working out each row's subtotal with option
 * add-ons and the order total, and hands those lists to CartItemsListAdapter for the list view. A
 * RestaurantLoader thread posts a getRestaurant JSON request and stores the parsed reply in the
 * shared getRestaurantResponse field. It then signals RestaurantHandler, which fills in the
 * service tax, subtotal and grand total views from that field. When the BasketEditMode preference
 * is "On", rows show editable quantities and delete buttons, and an apply button writes the edited
 * quantities back into the cart; otherwise a continue button saves the grand total and moves on
 * through ActivityMain.selectItem.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsRestaurantResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FragmentBasket extends Fragment
{
	
	/**
	 * Worker thread started from onCreateView only when a connection is available; a new instance
	 * is created each time the view is built.
	 */
	RestaurantLoader Restaurant_Loader;
	/**
	 * Shared between the loader thread, which assigns it, and RestaurantHandler, which reads it
	 * after the loader's message arrives.
	 */
	clsRestaurantResponse getRestaurantResponse;
	
	/**
	 * Request body reused across loads; runJSONParser overwrites its controller, action and a
	 * fresh arguments table before each send.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	
	/**
	 * Assigned by the adapter's constructor and again by RestaurantHandler before it displays the
	 * restaurant logo.
	 */
	public ImageLoader imageLoader;
	
	ImageView iv_RestaurantLogo;
	TextView tv_MinimumOrderValue;
	TextView tv_MealPrice;
	TextView tv_ServiceCharge;
	TextView tv_BasketTotal;
	TextView tv_SubTotal;
	TextView tv_ServiceChargeLabel;
	TextView tv_GrandTotal;
	TextView tv_GoToEditOrder;
	TextView tv_GoToAddItem;
	TextView tv_EmptyText;
	EditText et_Comments;
	RelativeLayout rl_GoToChooseDeliveryType;
	RelativeLayout rl_ApplyEditOrderChanges;
	ListView lv_CartItemsList;
	
	/**
	 * Sum of every row's subtotal, reset and rebuilt in each onCreateView; the service tax is
	 * taken as a percentage of this value.
	 */
	public float fOrderTotal = 0.00f;
	/**
	 * Order total plus the rounded service tax value, set only by RestaurantHandler, so it stays
	 * 0.00 if the restaurant reply never arrives or carries an error message.
	 */
	public float fGrandTotal = 0.00f;
	
	String sRestaurantID;
	String sRestaurantName;
	String sRestaurantLogo;
	String sMinimumOrderValue;
	String sDeliveryCharge;
	String sServiceTax;
	String sServiceTaxValue;
	
	
	/**
	 * Parallel lists with one entry per cart item, all in the same order as
	 * settings.CartItemsList. An index in one list refers to the same item in every other list and
	 * in the cart itself.
	 */
	ArrayList<String> List_CartItemMealID = new ArrayList<String>();
	ArrayList<String> List_CartItemPriceMealID = new ArrayList<String>();
	ArrayList<String> List_CartItemSpecialRequest = new ArrayList<String>();
	ArrayList<String> List_CartItemMealName = new ArrayList<String>();
	ArrayList<String> List_CartItemMealDescription = new ArrayList<String>();
	ArrayList<String> List_CartItemMealPrice = new ArrayList<String>();
	ArrayList<String> List_CartItemQuantity = new ArrayList<String>();
	ArrayList<String> List_CartItemSubTotal = new ArrayList<String>();
	ArrayList<String> List_CartMealOptionItems = new ArrayList<String>();
	ArrayList<String> List_CartMealOptionItemsPrize = new ArrayList<String>();
	 
	ProgressBar progressBar;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        
    }
    /**
     * Records 15 under BackScreenFragment whenever the basket stops being visible.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        ((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 15);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) 
    {
    	
        View view = inflater.inflate(R.layout.fragment_basket,container,false);
        
        setHasOptionsMenu(true);
        // With an empty cart the activity is asked to switch screens with code 11, but the view is
        // still built and returned below.
        if (((ActivityMain) getActivity()).settings.CartItemsList.size() <= 0)
        {
        	((ActivityMain) getActivity()).selectItem(11);
        }
        // While the static edit-basket flag is set, the continue button's label is swapped for the
        // delivery-type continue text.
        if (Settings.sOrDeR_EditBasket)
        {
        	TextView tv_choosedelivery = (TextView) view.findViewById(R.id.tv_choosedelivery);
        	tv_choosedelivery.setText(((ActivityMain) getActivity()).getResources().getString(R.string.FragmentOrderDeliveryType_Continue));
        }
        
        
        // Totals and lists are reset here because the fragment instance can build its view more
        // than once; without this, a rebuilt view would add the old rows and totals a second time.
        fOrderTotal = 0.00f;
        fGrandTotal  = 0.00f;
        // removeAll with the list itself as argument empties it, in the same way clear would.
        List_CartItemMealID.removeAll(List_CartItemMealID);
        List_CartItemPriceMealID.removeAll(List_CartItemPriceMealID);
        List_CartItemSpecialRequest.removeAll(List_CartItemSpecialRequest);
        List_CartItemMealName.removeAll(List_CartItemMealName);
        List_CartItemMealDescription.removeAll(List_CartItemMealDescription);
        List_CartItemMealPrice.removeAll(List_CartItemMealPrice);
        List_CartItemQuantity.removeAll(List_CartItemQuantity);
        List_CartItemSubTotal.removeAll(List_CartItemSubTotal);
        List_CartMealOptionItems.removeAll(List_CartMealOptionItems);
        List_CartMealOptionItemsPrize.removeAll(List_CartMealOptionItemsPrize);
        
        for (int i = 0; i < ((ActivityMain) getActivity()).settings.CartItemsList.size(); i++)
        {
        	String sMealID = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).MealID;
        	String sMealName = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).MealName;
        	String sMealDescription = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).MealDescription;
        	String sMealPrice = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).MealPrice;
        	String sQuantity = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).Quantity;
        	String sItemSubTotal = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).CartItemSubTotal;
        	String sPriceMealID = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).PriceMealID;
        	String sSpecialRequest = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).MealSpecialRequest;
        	// Counts of option groups and of priced option entries; a zero count skips the
        	// matching loop below.
        	Integer sMealOptionItems = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).Attribs.size();
        	Integer sMealOptionItemsPrice =  ((ActivityMain) getActivity()).settings.CartItemsList.get(i).AttributesPrize.size();
        	
        	String MealOptionItem = "";
        	float MealOptionItemPrice = 0;
        	
        	
        	
        	
        	
        	
        	
            // Builds the option text for one row, one block per option group in the map's key
            // order: the group name on its own line, then the chosen values indented by two spaces
            // and joined by commas. For example, Extras with Cheese and Olives gives "Extras\n
            // Cheese,Olives\n".
            if (sMealOptionItems > 0)
            {
            	Iterator myVeryOwnIterator = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).Attribs.keySet().iterator();
            	while(myVeryOwnIterator.hasNext()) 
                {
                    String key=(String)myVeryOwnIterator.next();
                    Iterator mItem = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).Attribs.get(key).iterator();
                    MealOptionItem += key+"\n";
                    
                    String MealItemoptiontype = "  ";
                    int mi = 0;
                    while (mItem.hasNext()) 
                    {
                    	String value = (String) mItem.next();
                    	// The first value has no comma before it, so a group with a single value
                    	// shows just that value.
                    	if (mi == 0) MealItemoptiontype += value;
                    	else  MealItemoptiontype += "," + value;
                    	mi++;
                    	
                    }
                    MealOptionItem += MealItemoptiontype +"\n";
                    
                    
                } 
            }
            
            
            
            // Adds up every price string under every key of AttributesPrize into one add-on amount
            // for the row; a non-numeric price throws out of onCreateView.
            if (sMealOptionItemsPrice > 0)
            {
            	Iterator myVeryOwnIteratorPrize = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).AttributesPrize.keySet().iterator();
            	MealOptionItemPrice = 0;
            	while(myVeryOwnIteratorPrize.hasNext()) 
                {
                    Integer prizekey=(Integer)myVeryOwnIteratorPrize.next();
                    Iterator mItemPrize = ((ActivityMain) getActivity()).settings.CartItemsList.get(i).AttributesPrize.get(prizekey).iterator();
                    
                    while (mItemPrize.hasNext()) 
                    {
                    	String prize_value = (String) mItemPrize.next();
                    	MealOptionItemPrice += Float.parseFloat(prize_value);
                    	
                    }
                    
                } 
            }
            
            Float Itemsubtotal = Float.parseFloat(sItemSubTotal) + MealOptionItemPrice;
            
            
            
            float fSubTotal;
            
            
            // A unit price is the meal price plus all add-on prices, multiplied by the quantity.
            // For example, a meal at 10.00 with add-ons of 1.50 and 2.00 and a quantity of 3 gives
            // (10 + 3.5) × 3 = 40.50. With no add-ons, the else branch gives the plain meal price
            // times the quantity.
            if (MealOptionItemPrice > 0) fSubTotal = (Float.parseFloat(sMealPrice) + MealOptionItemPrice) * Float.parseFloat(sQuantity); // Meal Price With AddOns
            else fSubTotal = Float.parseFloat(sMealPrice) * Float.parseFloat(sQuantity);// Just Meal Price
            
            
        	((ActivityMain) getActivity()).settings.CartItemsList.get(i).CartItemSubTotal = String.valueOf(fSubTotal);
        	// Appends to every parallel list in the same step, which keeps them at the same size
        	// and index order as CartItemsList.
        	List_CartMealOptionItems.add(MealOptionItem);
        	List_CartItemMealID.add(sMealID);
        	List_CartItemPriceMealID.add(sPriceMealID);
        	List_CartItemMealName.add(sMealName);
        	List_CartItemMealDescription.add(sMealDescription);
        	List_CartItemMealPrice.add(sMealPrice);
        	List_CartItemSpecialRequest.add(sSpecialRequest);
        	List_CartMealOptionItemsPrize.add(String.valueOf(MealOptionItemPrice));
        	
        	List_CartItemQuantity.add(sQuantity);
        	List_CartItemSubTotal.add(String.valueOf(fSubTotal));
        	fOrderTotal += fSubTotal;
        	
        	
        }
        
        
        // Published through a static Settings field before the service tax is known, so it holds
        // the total without tax.
        Settings.sOrDeR_Payment_Total = String.valueOf(fOrderTotal);
        
        
        if (((ActivityMain) getActivity()).settings.CartItemsList.size() > 0) {
        	lv_CartItemsList = (ListView) view.findViewById(R.id.lv_CartItemsList);
        	
        	
            // The adapter takes copies of the lists at this moment, so later changes to these
            // lists do not change the rows already shown.
            CartItemsListAdapter adapter = new CartItemsListAdapter(getActivity(), List_CartItemMealID, List_CartItemMealName, List_CartItemMealDescription, List_CartItemMealPrice,List_CartItemSpecialRequest,  List_CartItemQuantity,List_CartMealOptionItems,List_CartMealOptionItemsPrize,List_CartItemPriceMealID);
            lv_CartItemsList.setAdapter(adapter);
            
            lv_CartItemsList.setVisibility(View.VISIBLE);
            Utility.setListViewHeightBasedOnChildren(lv_CartItemsList);
        }
        
        // Edit link: turns BasketEditMode on and switches with code 15, the same code onStop
        // records, so the list is rebuilt with the edit row layout.
        tv_GoToEditOrder = (TextView) view.findViewById(R.id.tv_GoToEditOrder);
        tv_GoToEditOrder.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v)
			{
				 ((ActivityMain) getActivity()).settings.setString("BasketEditMode", "On");
				 ((ActivityMain) getActivity()).selectItem(15);
				
			}
		});
        tv_GoToAddItem = (TextView) view.findViewById(R.id.tv_GoToAddItem);
        tv_GoToAddItem.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				((ActivityMain) getActivity()).selectItem(10);
				
			}
		});
        rl_GoToChooseDeliveryType = (RelativeLayout) view.findViewById(R.id.rl_GoToChooseDeliveryType);
        rl_GoToChooseDeliveryType.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				((ActivityMain) getActivity()).settings.setString("OrderBasketTotal", String.format(Locale.US, "%.2f", fGrandTotal));
				 if (Settings.sOrDeR_EditBasket)
			     {
					 // The edit flag is cleared before navigating, so the next basket visit uses
					 // the normal label and row layout; in edit mode the target is code 35,
					 // otherwise 16.
					 Settings.sOrDeR_EditBasket = false;
					 ((ActivityMain) getActivity()).selectItem(35);
				 }
				 else	
					 ((ActivityMain) getActivity()).selectItem(16);
				
			}
		});
        rl_ApplyEditOrderChanges = (RelativeLayout) view.findViewById(R.id.rl_ApplyEditOrderChanges);
        rl_ApplyEditOrderChanges.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
				// Copies the typed quantities back into the cart by index. This relies on
				// List_CartItemQuantity still matching CartItemsList in size and order, which
				// holds until an item is added or removed.
				for (int i=0;i<((ActivityMain) getActivity()).settings.CartItemsList.size();i++)
				{
					((ActivityMain) getActivity()).settings.CartItemsList.get(i).Quantity = List_CartItemQuantity.get(i).toString();
				}
				
				((ActivityMain) getActivity()).settings.setString("BasketEditMode", "Off");
				((ActivityMain) getActivity()).selectItem(15);
			}
		});
        
        // Only one of the two bottom buttons is shown: apply-changes while BasketEditMode is "On",
        // otherwise continue to delivery type.
        if (((ActivityMain) getActivity()).settings.preference.getString("BasketEditMode", "").equalsIgnoreCase("On"))
        {
        	rl_GoToChooseDeliveryType.setVisibility(View.GONE);
        	rl_ApplyEditOrderChanges.setVisibility(View.VISIBLE);
        }
        else
        {
        	rl_GoToChooseDeliveryType.setVisibility(View.VISIBLE);
        	rl_ApplyEditOrderChanges.setVisibility(View.GONE);
        }
        
        
        
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Without a connection, no loader is started, so the restaurant logo, service tax and
		// totals views are never filled in.
		if (((ActivityMain) getActivity()).checkInternetConnection()) {
			progressBar.setVisibility(View.VISIBLE);
			Restaurant_Loader = new RestaurantLoader(RestaurantHandler);
			Restaurant_Loader.start();
		}
		
	    return view;
    }
   
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the shared empty menu and removes the main search action from it.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_with_no_items, menu);
		menu.removeItem(R.id.action_search_main_menu);
    }
    
	// Shows the service tax and totals once the restaurant details are loaded
	final Handler RestaurantHandler = new Handler() {
		// Runs on the looper of the thread that built the fragment, which lets the loader thread
		// hand its result to code that touches views. Any exception in this block, such as a
		// ServiceTax that is not a number, is caught and dropped, so the totals simply stay
		// unfilled.
		public void handleMessage(Message msg) {
			try {
				progressBar.setVisibility(View.GONE);

				// RestaurantLoader.run puts -1 here on every run, so the total <= 0 branch is the
				// one taken.
				int total = msg.getData().getInt("total");

				if (total <= 0) {
					// A reply with no APIError object gets a generic alert, and the method returns
					// before any totals are shown.
					if (getRestaurantResponse.APIError == null) {
						((ActivityMain) getActivity())
								.displayAlert("",
										"Couldn't process your request, try after sometime.");
						return;
					}
					// A non-null ErrorMessage is shown as an alert. Only an APIError with a null
					// message leads to the branch that fills in the totals.
					if (getRestaurantResponse.APIError.ErrorMessage != null)
						((ActivityMain) getActivity())
								.displayAlert(
										"",
										getRestaurantResponse.APIError.ErrorMessage);
					else 
					{
						iv_RestaurantLogo = (ImageView) getView()
								.findViewById(R.id.iv_RestaurantLogo);
						tv_BasketTotal = (TextView) getView().findViewById(
								R.id.tv_BasketTotal);
						tv_SubTotal = (TextView) getView().findViewById(
								R.id.tv_SubTotal);
						tv_MinimumOrderValue = (TextView) getView()
								.findViewById(R.id.tv_MinimumOrderValue);
						tv_MealPrice = (TextView) getView().findViewById(
								R.id.tv_MealPrice);
						tv_ServiceChargeLabel = (TextView) getView()
								.findViewById(R.id.tv_ServiceChargeLabel);
						tv_ServiceCharge = (TextView) getView().findViewById(
								R.id.tv_ServiceCharge);
						tv_GrandTotal = (TextView) getView().findViewById(
								R.id.tv_GrandTotal);

						sRestaurantLogo = ((ActivityMain) getActivity()).settings.preference
								.getString("RestaurantLogo", "");
						
						// The restaurant's service tax percentage is also saved to settings under
						// sServiceTax, so other code can read it.
						sServiceTax = getRestaurantResponse.Restaurant.ServiceTax;
						
                        ((ActivityMain) getActivity()).settings.setString("sServiceTax", sServiceTax);
						
						// The tax is a percentage of the order total rounded to two decimals with
						// Locale.US. For example, a total of 40.00 at a rate of 5 gives 40 × 5 /
						// 100 = 2.00.
						sServiceTaxValue = String.format(Locale.US, "%.2f", (fOrderTotal * Float.parseFloat(sServiceTax))/100 );
						
						// The grand total adds the rounded tax string rather than the unrounded
						// product, so it matches the tax figure shown; 40.00 + 2.00 gives 42.00.
						fGrandTotal = fOrderTotal + Float.parseFloat(sServiceTaxValue);
						
						Settings.sOrDeR_Payment_ServiceTax = sServiceTaxValue;
						
						imageLoader = new ImageLoader(getActivity());

						// The logo is only requested when the saved RestaurantLogo preference is
						// non-empty. Spaces in the file name are replaced with %20 before it is
						// added to the Settings.RestaurantLogo base path.
						if ((sRestaurantLogo != null) && !sRestaurantLogo.equals("")) 
						{
							imageLoader.DisplayImage(Settings.RestaurantLogo
							+ sRestaurantLogo.replace(" ", "%20"),
							iv_RestaurantLogo);
						}

				
				
						
						
						
						tv_SubTotal.setText(Settings.Currency + " "	+ String.format(Locale.US, "%.2f", fOrderTotal));
						
						String servicetax_text = ((ActivityMain) getActivity()).getResources().getString(R.string.FragmentBasket_servicetax);
						// The label shows the raw rate text from the reply in brackets, for
						// example a rate of 5 becomes "(5%)" after the localized service tax
						// label.
						tv_ServiceChargeLabel.setText(servicetax_text+"("+ sServiceTax  +"%)");
						tv_ServiceCharge.setText(Settings.Currency + " "
							+ sServiceTaxValue);
						
					    // The basket total and the grand total views both show the same value.
					    tv_BasketTotal.setText(Settings.Currency + " "	+ String.format(Locale.US, "%.2f", fGrandTotal));
						tv_GrandTotal.setText(Settings.Currency + " "	+ String.format(Locale.US, "%.2f", fGrandTotal));
						
					}

				}
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Fetches the restaurant details off the main thread and signals the handler it was given once
	 * runJSONParser returns.
	 */
	private class RestaurantLoader extends Thread {
		Handler mHandler;

		RestaurantLoader(Handler h) {
			mHandler = h;
		}

		public void run() {
			// The shared field is assigned before the message is sent, so the handler reads the
			// new reply.
			getRestaurantResponse = this.runJSONParser();

			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Sends the request as a JSON POST to Settings.ServiceURL, using Settings.RequestTimeOut
		 * for both the connect and the read timeout. A reply body is parsed with Gson into
		 * clsRestaurantResponse. Any exception is printed and replaced by a newly constructed
		 * clsRestaurantResponse.
		 */
		public clsRestaurantResponse runJSONParser() 
		{ 
			try{
			
			// This local value hides the fragment field of the same name; it is read from the
			// RestaurantID preference each time.
			String sRestaurantID =  ((ActivityMain) getActivity()).settings.preference.getString("RestaurantID", "");
			Gson gson = new Gson();
			

			// The service picks its handler from Controller and Action. The arguments table
			// carries the app language and the restaurant id.
			req1.Controller = "User";req1.Action = "getRestaurant";
			
			req1.arguments = new Hashtable<String, String>();
			
			req1.arguments.put("language", Settings.AppLang);
			req1.arguments.put("RestaurantID", sRestaurantID);

			String postMessage = gson.toJson(req1);

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,	Settings.RequestTimeOut);
			HttpConnectionParams.setSoTimeout(httpParams, Settings.RequestTimeOut);
			HttpClient client = new DefaultHttpClient(httpParams);
			
			HttpPost request = new HttpPost(Settings.ServiceURL);

			request.setHeader("Content-type", "application/json");
			request.setHeader("Accept", "application/json");
			request.setEntity(new StringEntity(postMessage, "UTF-8"));

			HttpResponse response = client.execute(request);

			HttpEntity entity = response.getEntity();
			// With no response entity, the field is returned unchanged, so it still holds whatever
			// an earlier load stored.
			if (entity != null) {

				InputStream instream = entity.getContent();
				String result = convertStreamToString(instream);

				getRestaurantResponse = gson.fromJson(result, clsRestaurantResponse.class);
				instream.close();

			}
			return getRestaurantResponse;
			}
			catch (Exception e) { System.out.println(e.getMessage());
			return new clsRestaurantResponse();
			}
		}
		/**
		 * Reads the stream line by line with the platform default charset and appends a newline
		 * after every line, including the last. On an IOException it returns what was read so far,
		 * and the finally block closes the stream in every case.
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
	 * Renders one basket row per cart item from its own copies of the fragment's parallel lists.
	 * It chooses between an editable and a read-only row layout on every getView call.
	 */
	final class CartItemsListAdapter extends BaseAdapter 
	{
        /**
         * Parallel copies indexed by list position; each one is filled from the list of the same
         * meaning passed to the constructor.
         */
        private ArrayList<String> mCartItemMealID = new ArrayList<String>();
        private ArrayList<String> mCartItemMealName;
        private ArrayList<String> mCartMealOptionItem;
        private ArrayList<String> mCartMealOptionItemPrice;
        private ArrayList<String> mCartItemSpecialRequest;
        private ArrayList<String> mCartItemMealDescription;
        private ArrayList<String> mCartItemMealPrice;
        private ArrayList<String> mCartItemQuantity;
        private ArrayList<String> mCartItemPriceMealID;
        
        
        private LayoutInflater mInflater;
        
        public CartItemsListAdapter(Context context, ArrayList<String> List_CartItemMealID, ArrayList<String> List_CartItemMealName, ArrayList<String> List_CartItemMealDescription, ArrayList<String> List_CartItemMealPrice,ArrayList<String> List_CartItemSpecialRequest ,ArrayList<String> List_CartItemQuantity,ArrayList<String> List_CartMealOptionItems,ArrayList<String> List_CartMealOptionItemsPrize,ArrayList<String> List_CartItemPriceMealID) 
        {
        	mCartItemMealID.addAll(List_CartItemMealID);
        	mCartItemMealName = new ArrayList<String>();
        	mCartItemMealName.addAll(List_CartItemMealName);
        	mCartMealOptionItem = new ArrayList<String>();
        	mCartMealOptionItem.addAll(List_CartMealOptionItems);
        	mCartMealOptionItemPrice = new ArrayList<String>();
        	mCartMealOptionItemPrice.addAll(List_CartMealOptionItemsPrize);
        	mCartItemSpecialRequest = new ArrayList<String>();
        	mCartItemSpecialRequest.addAll(List_CartItemSpecialRequest);
        	mCartItemMealDescription = new ArrayList<String>();
        	mCartItemMealDescription.addAll(List_CartItemMealDescription);
        	mCartItemMealPrice = new ArrayList<String>();
        	mCartItemMealPrice.addAll(List_CartItemMealPrice);
        	mCartItemQuantity = new ArrayList<String>();
        	mCartItemQuantity.addAll(List_CartItemQuantity);
        	mCartItemPriceMealID = new ArrayList<String>();
        	mCartItemPriceMealID.addAll(List_CartItemPriceMealID);
        	
            
            mInflater = LayoutInflater.from(context);
            
            imageLoader = new ImageLoader(context);
        }
        /**
         * The row count comes from the meal id copy; every other list is assumed to hold at least
         * this many entries.
         */
        public int getCount() {
            return mCartItemMealID.size();
        }
        /**
         * Returns null and 0 because the rows are reached only through the position captured in
         * getView.
         */
        public Object getItem(int position) {
            return null;
        }
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Inflates a new row on every call instead of reusing the recycled view, so each row's
         * listeners are bound only to that row. The edit layout is used when BasketEditMode is
         * "On" or the static edit-basket flag is set.
         */
        public View getView(final int position, View view, ViewGroup parent) 
        {
        	View vi;
        	if (((ActivityMain) getActivity()).settings.preference.getString("BasketEditMode", "").equalsIgnoreCase("On") || Settings.sOrDeR_EditBasket)
        	{
        		vi = mInflater.inflate(R.layout.fragment_basket_edit_list_item,  parent, false);
        		
            	
                final ImageView iv_DeleteCartItem = (ImageView) vi.findViewById(R.id.iv_DeleteCartItem);
                final EditText et_Quantity = (EditText) vi.findViewById(R.id.et_Quantity);
                final TextView tv_MealDetails = (TextView) vi.findViewById(R.id.tv_MealDetails);
                final TextView tv_ItemSubTotal = (TextView) vi.findViewById(R.id.tv_ItemSubTotal);
                
                final TextView tv_MealOptionItem = (TextView) vi.findViewById(R.id.tv_MealOptionItem);
                final TextView tv_MealSpecialRequest = (TextView) vi.findViewById(R.id.tv_MealSpecialRequest);
                final LinearLayout ll_MealOptionsItems =  (LinearLayout) vi.findViewById(R.id.ll_MealOptionsItems);
                final LinearLayout ll_MealSpecialRequest =  (LinearLayout) vi.findViewById(R.id.ll_MealSpecialRequest);
                
                
                // The unit price adds the summed add-on price to the meal price. The quantity is
                // parsed as an integer here, so text such as "2.5" would throw. For example, 3 ×
                // (10.00 + 3.50) gives 40.50.
                float fUnitPrice = Float.parseFloat(mCartItemMealPrice.get(position)) + Float.parseFloat(mCartMealOptionItemPrice.get(position));
                double dSubTotal = Integer.parseInt(mCartItemQuantity.get(position)) * fUnitPrice;
                
                
                
                // Tapping the meal name saves its ids and name to settings, then switches with
                // code 12 to edit that meal.
                tv_MealDetails.setOnClickListener(new View.OnClickListener() 
                {
					public void onClick(View v) 
					{
						
						((ActivityMain) getActivity()).settings.setString("MealID", mCartItemMealID.get(position));
	                    ((ActivityMain) getActivity()).settings.setString("MealName", mCartItemMealName.get(position));
	                    // A price meal id of the text "null" is skipped.
	                    if (!"null".equals(mCartItemPriceMealID.get(position))) 
	                    	((ActivityMain) getActivity()).settings.setString("PriceMealID", mCartItemPriceMealID.get(position));
						// Saves the row's position as text in a static field, so the edit screen
						// can find the cart entry at the same index.
						Settings.sOrDeR_MealEditID = String.valueOf(position);
						((ActivityMain) getActivity()).selectItem(12);
						
					}
				});
                
                
                
                // An empty option text, meaning the item had no option groups, hides the options
                // block.
                if (!mCartMealOptionItem.get(position).equals("")) 
                {
                	ll_MealOptionsItems.setVisibility(View.VISIBLE);
                	tv_MealOptionItem.setText(mCartMealOptionItem.get(position));
                }
                else
                {
                	ll_MealOptionsItems.setVisibility(View.GONE);
                }
                
                
                // A special request is hidden when it is empty or is the literal text "null".
                if (!"".equals(mCartItemSpecialRequest.get(position)) && !"null".equals(mCartItemSpecialRequest.get(position))) 
                {
                	ll_MealSpecialRequest.setVisibility(View.VISIBLE);
                	tv_MealSpecialRequest.setText(mCartItemSpecialRequest.get(position));
                }
                else
                {
                	ll_MealSpecialRequest.setVisibility(View.GONE);
                }
                
                
                
                
                
                et_Quantity.setText(mCartItemQuantity.get(position));
                tv_MealDetails.setText(mCartItemMealName.get(position));
                tv_ItemSubTotal.setText(Settings.Currency + " "	+ String.format(Locale.US, "%.2f", dSubTotal));
                
                
                iv_DeleteCartItem.setOnClickListener(new View.OnClickListener() 
                {
            		public void onClick(View v) 
            		{
            			((ActivityMain) getActivity()).removeCartItem(position);
            			Toast.makeText(getActivity(), ((ActivityMain) getActivity()).getResources().getString(R.string.FragmentBasket_removecart), Toast.LENGTH_SHORT).show();
            			 	((ActivityMain) getActivity()).selectItem(15);
            		}
                });
                et_Quantity.addTextChangedListener(new TextWatcher()
                {
					// Empty text is ignored, so clearing the field keeps the last quantity. Other
					// text goes into the fragment's List_CartItemQuantity, not the adapter's copy,
					// and reaches the cart only when the apply button is pressed.
					public void afterTextChanged(Editable s)
					{
						if (s.length() == 0) {} 
						else 
						{
							List_CartItemQuantity.set(position, s.toString());
						}
					}
					
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {		}

					public void onTextChanged(CharSequence s, int start,int before, int count) 
					{
						
					}
                	
                });
        	}
        	else {

            // The read-only layout shows the quantity as plain text and has no delete or edit
            // listeners.
            vi = mInflater.inflate(R.layout.fragment_basket_list_item,  parent, false);
            
        	final TextView tv_Quantity = (TextView) vi.findViewById(R.id.tv_Quantity);
            final TextView tv_MealDetails = (TextView) vi.findViewById(R.id.tv_MealDetails);
            final TextView tv_ItemSubTotal = (TextView) vi.findViewById(R.id.tv_ItemSubTotal);
            
            
            final TextView tv_MealOptionItem = (TextView) vi.findViewById(R.id.tv_MealOptionItem);
            final TextView tv_MealSpecialRequest = (TextView) vi.findViewById(R.id.tv_MealSpecialRequest);
            final LinearLayout ll_MealOptionsItems =  (LinearLayout) vi.findViewById(R.id.ll_MealOptionsItems);
            final LinearLayout ll_MealSpecialRequest =  (LinearLayout) vi.findViewById(R.id.ll_MealSpecialRequest);
            
            
            // Uses the same unit price and subtotal arithmetic as the edit branch, so both layouts
            // show the same row total.
            float fUnitPrice = Float.parseFloat(mCartItemMealPrice.get(position)) + Float.parseFloat(mCartMealOptionItemPrice.get(position));
            double dSubTotal = Integer.parseInt(mCartItemQuantity.get(position)) * fUnitPrice;
            
            
            if (!mCartMealOptionItem.get(position).equals("")) 
            {
            	ll_MealOptionsItems.setVisibility(View.VISIBLE);
            	tv_MealOptionItem.setText(mCartMealOptionItem.get(position));
            }
            else
            {
            	ll_MealOptionsItems.setVisibility(View.GONE);
            }
            
            
            // The same rule applies as in the edit branch: an empty request or the literal text
            // "null" keeps the special request block hidden.
            if (!"".equals(mCartItemSpecialRequest.get(position)) && !"null".equals(mCartItemSpecialRequest.get(position))) 
            {
            	ll_MealSpecialRequest.setVisibility(View.VISIBLE);
            	tv_MealSpecialRequest.setText(mCartItemSpecialRequest.get(position));
            }
            else
            {
            	ll_MealSpecialRequest.setVisibility(View.GONE);
            }
            
            
            
            
            
            tv_Quantity.setText(mCartItemQuantity.get(position));
            tv_MealDetails.setText(mCartItemMealName.get(position));
            tv_ItemSubTotal.setText(Settings.Currency + " "	+ String.format(Locale.US, "%.2f", dSubTotal));
        	}
            return vi;
            
        }
		
		
    }

	
}
