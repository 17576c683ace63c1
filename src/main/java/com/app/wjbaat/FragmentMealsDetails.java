/*
 * Shows one meal's details fetched from the server, lets the user pick a price variant, options
 * and a quantity, and adds or updates the item in the activity's cart. onCreateView wires the
 * basket and add-to-basket buttons and, when online, starts MealsDetailsLoader. That loader posts
 * a JSON request on a background thread, stores the parsed reply in getMealsDetailsResponse and
 * messages MealsDetailsHandler. The handler fills the views, the image pager and both lists, and
 * computes prices into shared float fields that the adapters' click handlers and the add-to-basket
 * click then update and read. Selected options travel through the activity's TempOCart, which is
 * filled when a cart item is edited and cleared after adding.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsMealsDetailsResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FragmentMealsDetails extends Fragment {
	
	/**
	 * Background fetch thread; stays null when there was no connection at creation, which onStop
	 * checks before calling stopNow.
	 */
	MealsDetailsLoader Meals_Details_Loader;
	/**
	 * Parsed server reply, written by the loader thread and read by the handler and the
	 * add-to-basket click; those two read it only after the loader has assigned it.
	 */
	clsMealsDetailsResponse getMealsDetailsResponse;
	public EditText et_SpecialRequest;
	public ImageLoader imageLoader;
	public TextView tv_TotalAmount,tv_Qty,tv_MealPrice;
	ProgressBar progressBar;
	Timer timer;
	/**
	 * Per-unit meal price: set from MealPrice at render (then reduced by any discount), or
	 * replaced by the chosen price variant's discounted price in MealsAdditionAdapter.
	 */
	public float fMealPrice=0;
	public float fMealTotal=0;
	/**
	 * Unit price plus selected option prices; the quantity buttons multiply this by the quantity
	 * for the displayed total.
	 */
	public float fMealOptionTotal=0;
	public float fMealDiscountpercentage=0;
	/**
	 * Sum of the prices of all options currently held in TempOCart for this meal, rebuilt from
	 * zero on each render.
	 */
	public float  MealOptionItemTotal=0;
	public float  fmealdiscount=0;
	/**
	 * sQuantity starts at "1" and only changes when an edited cart item is loaded; sMealCaption
	 * and sPriceMealID hold the last chosen price variant.
	 */
	public String sQuantity="1",sMealCaption="",sPriceMealID="",sSpecialRequest="";
	ViewPager mViewPager;
	/**
	 * Parallel lists, matched by index, that the handler refills from the reply and hands to the
	 * adapters, which copy them.
	 */
	final ArrayList<String> List_Pager_ImageID = new ArrayList<String>();
	final ArrayList<String> List_Pager_Image = new ArrayList<String>();
	final ArrayList<String> List_Additions_OptionID = new ArrayList<String>();
	final ArrayList<String> List_Additions_MealsOptionName = new ArrayList<String>();
	final ArrayList<String> List_MealsoptionItem = new ArrayList<String>();
	final ArrayList<String> List_Additions_Selected_Options = new ArrayList<String>();
	final ArrayList<String> List_Additions_MealID = new ArrayList<String>();
	final ArrayList<String> List_Additions_MealName = new ArrayList<String>();
	final ArrayList<String> List_Additions_MealAdditionPrice = new ArrayList<String>();
	clsAPIRequest req1 = new clsAPIRequest();
	
	public FragmentMealsDetails(){ // empty constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		
		// The view is captured by the add-to-basket listener, which looks up the quantity and
		// special-request fields at click time.
		final View view = inflater.inflate(R.layout.fragment_meals_details,container, false);
		setHasOptionsMenu(true);
		RelativeLayout rl_BasketIcon =(RelativeLayout) view.findViewById(R.id.rl_BasketIcon);
		TextView tv_BasketCounter=(TextView)view.findViewById(R.id.tv_BasketCounter);
		// Badge shows the cart size and is hidden when the cart is empty.
		Integer BasketCounter=((ActivityMain) getActivity()).settings.CartItemsList.size();
		String RestaurantFlag=((ActivityMain)getActivity()).settings.preference.getString("RestaurantFlag", "");
		if (BasketCounter > 0) 
		{
			tv_BasketCounter.setText(BasketCounter.toString());
			rl_BasketIcon.setVisibility(LinearLayout.VISIBLE);
		}
		else{
			rl_BasketIcon.setVisibility(LinearLayout.GONE);
		}
		rl_BasketIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				((ActivityMain) getActivity()).selectItem(15);
			}
		});
		RelativeLayout rl_AddToBasket= (RelativeLayout)view.findViewById(R.id.rl_AddToBasket);
		// Adding is offered only while the stored RestaurantFlag equals "Open" (case-insensitive);
		// an empty or missing flag hides the button.
		if(!RestaurantFlag.equalsIgnoreCase("Open")){
			rl_AddToBasket.setVisibility(LinearLayout.GONE);
		}
		rl_AddToBasket.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				//Add to cart
				// Nothing to add until the meal's details have loaded.
				if (getMealsDetailsResponse == null || getMealsDetailsResponse.MealsDetails == null)
				{
					return;
				}
				TextView tv_FinalQty=(TextView)view.findViewById(R.id.tv_Qty);
				EditText et_SpecialRequest=(EditText)view.findViewById(R.id.et_SpecialRequest);
				
				// With price variants the subtotal uses fMealPrice as set by the variant list;
				// otherwise it uses the raw MealPrice string from the reply.
				double dSubTotal=0;
				if (getMealsDetailsResponse.MealsDetails.MealsAdditionCaption.length > 0) 
				{
					dSubTotal=((ActivityMain)getActivity()).getTotal(tv_FinalQty.getText().toString(), String.valueOf(fMealPrice));
				}
				else{
					dSubTotal=((ActivityMain)getActivity()).getTotal(tv_FinalQty.getText().toString(), getMealsDetailsResponse.MealsDetails.MealPrice);
				}
				
				// When editing, the old cart entry at the stored index is removed first and the
				// edit index cleared, so the new entry replaces it instead of sitting beside it.
				if(Settings.sOrDeR_MealEditID.equalsIgnoreCase("")==false)
				{
					((ActivityMain)getActivity()).removeCartItem(Integer.valueOf(Settings.sOrDeR_MealEditID));
					Settings.sOrDeR_MealEditID="";
				}
				//if not exists add into cart
				CartListObject oCart=new CartListObject();
				oCart.MealID=getMealsDetailsResponse.MealsDetails.MealID;
				// With variants the cart name gets the chosen caption appended, e.g. "Burger -
				// Large", and the variant ID is kept.
				if (getMealsDetailsResponse.MealsDetails.MealsAdditionCaption.length > 0) {
					oCart.MealName=getMealsDetailsResponse.MealsDetails.MealName+" - "+sMealCaption;
					oCart.PriceMealID=sPriceMealID;
				}
				else
				{
					oCart.MealName=getMealsDetailsResponse.MealsDetails.MealName;
				}
				oCart.MealDescription=getMealsDetailsResponse.MealsDetails.MealDescription;

				if (getMealsDetailsResponse.MealsDetails.MealsAdditionCaption.length > 0) 
				{
					fMealPrice=fMealPrice;
				}
				else{
					// Without variants the price is re-read from MealPrice, because the render
					// step has already reduced fMealPrice by the discount; the discount is then
					// applied once more here from the undiscounted value.
					fMealPrice=Float.parseFloat(getMealsDetailsResponse.MealsDetails.MealPrice);
				}
				
				if (!getMealsDetailsResponse.MealsDetails.OfferDiscount.equals("")) {
					fMealDiscountpercentage=Float.parseFloat(getMealsDetailsResponse.MealsDetails.OfferDiscount);
				}
				// Discount is applied here only when there are no variants, since the variant
				// adapter already stores a discounted price in fMealPrice. Example: MealPrice "20"
				// with OfferDiscount "10" gives a discount of 2 and a cart price of "18.0".
				if (fMealDiscountpercentage > 0 && getMealsDetailsResponse.MealsDetails.MealsAdditionCaption.length==0) 
				{
					fmealdiscount=((fMealPrice*fMealDiscountpercentage)/100);
					fMealPrice=(fMealPrice-fmealdiscount);
					//cart price
					double dFinalPrice=fMealPrice;
					dSubTotal=((ActivityMain)getActivity()).getTotal(tv_FinalQty.getText().toString(), String.valueOf(fMealPrice));
					oCart.MealPrice=Float.toString(fMealPrice);
				}
				else if(getMealsDetailsResponse.MealsDetails.MealsAdditionCaption.length > 0){
					oCart.MealPrice=String.valueOf(fMealPrice);
				}
				else
				{
					oCart.MealPrice=getMealsDetailsResponse.MealsDetails.MealPrice;
				}
				// Fresh maps are filled with putAll so the cart item keeps its own map objects
				// after TempOCart's maps are cleared below.
				oCart.Attributes=new HashMap<Integer, Set<String>>();
				oCart.AttributesPrize=new HashMap<Integer, Set<String>>();
				oCart.Attribs=new HashMap<String, Set<String>>();
				oCart.Options=new HashMap<Integer,Set<String>>();
				
				oCart.Attributes.putAll(((ActivityMain)getActivity()).TempOCart.Attributes);
				oCart.AttributesPrize.putAll(((ActivityMain)getActivity()).TempOCart.AttributesPrize);
				oCart.Attribs.putAll(((ActivityMain)getActivity()).TempOCart.Attribs);
				oCart.Options.putAll(((ActivityMain)getActivity()).TempOCart.Options);
				
				oCart.Quantity=tv_FinalQty.getText().toString();
				oCart.MealSpecialRequest=et_SpecialRequest.getText().toString();
				oCart.CartItemSubTotal=String.valueOf(dSubTotal); 
				boolean isExists=false;
				// Merges with an existing entry that equals the new one by adding quantities, e.g.
				// 2 in the cart plus 1 gives "3"; that entry keeps its own subtotal and special
				// request.
				for (int i = 0; i < ((ActivityMain)getActivity()).settings.CartItemsList.size(); i++) 
				{
					if(((ActivityMain)getActivity()).settings.CartItemsList.get(i).equals(oCart))
					{
						isExists=true;
						Integer qty=Integer.parseInt(((ActivityMain)getActivity()).settings.CartItemsList.get(i).Quantity)+Integer.parseInt(oCart.Quantity);
						((ActivityMain)getActivity()).settings.CartItemsList.get(i).Quantity=String.valueOf(qty);
					}
				}
				if (!isExists) {
					((ActivityMain)getActivity()).settings.CartItemsList.add(oCart);
				}
					((ActivityMain)getActivity()).TempOCart.Attributes.clear();
					((ActivityMain)getActivity()).TempOCart.AttributesPrize.clear();
					((ActivityMain)getActivity()).TempOCart.Attribs.clear();
					((ActivityMain)getActivity()).TempOCart.Options.clear();
				((ActivityMain) getActivity()).selectItem(15);
			}
		});

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Without a connection no fetch starts and the details stay empty.
		if (((ActivityMain) getActivity()).checkInternetConnection()) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			Meals_Details_Loader = new MealsDetailsLoader(MealsDetailsHandler);
			Meals_Details_Loader.start();
		}
		return view;
	}
	@Override
	public void onStop() {
		super.onStop();
		// stopNow only sets the loader's flag; its run method does not read that flag.
		if (Meals_Details_Loader != null) {
			Meals_Details_Loader.stopNow();
		}
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 12);
	}
	@Override
	public void onDestroyView() {
		// Cancelling the timer stops RemindTask from driving mViewPager after the view is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroyView();
	}
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs the fragment and handleMessage runs there, where it can touch views.
	 */
	final Handler MealsDetailsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				progressBar.setVisibility(ProgressBar.GONE);
				// The loader always sends total -1, so the branch below runs every time and the
				// outcome depends on APIError alone.
				int total = msg.getData().getInt("total");
				if (total <= 0) {
					// No APIError object (e.g. the empty response built after a network exception)
					// gives a generic alert; a non-null ErrorMessage is shown as is; only an
					// APIError with a null ErrorMessage leads to rendering the meal.
					if (getMealsDetailsResponse.APIError == null) {
						((ActivityMain) getActivity())
						.displayAlert(
								"",
								"Couldn't process your request, try after sometime.");
					} else {
						if (getMealsDetailsResponse.APIError.ErrorMessage != null) {
							((ActivityMain) getActivity())
							.displayAlert(
									"",
									getMealsDetailsResponse.APIError.ErrorMessage);
						}
						else{
							// Views are looked up through getView(), so this needs the fragment's
							// view to still exist when the message arrives.
							mViewPager= (ViewPager)getView().findViewById(R.id.lv_MealsImages);
							tv_MealPrice=(TextView)getView().findViewById(R.id.tv_MealPrice);
							TextView tv_DisMealPrice=(TextView)getView().findViewById(R.id.tv_DisMealPrice);
							LinearLayout ll_Additions=(LinearLayout)getView().findViewById(R.id.ll_Additions);
							LinearLayout ll_MealPrice=(LinearLayout)getView().findViewById(R.id.ll_MealPrice);
							LinearLayout ll_AdditionsPrice=(LinearLayout)getView().findViewById(R.id.ll_AdditionsPrice);
							ListView lv_MealsOptions=(ListView)getView().findViewById(R.id.lv_MealsOptions);
							ListView lv_MealsAddition=(ListView)getView().findViewById(R.id.lv_MealsAddition);
							tv_Qty=(TextView)getView().findViewById(R.id.tv_Qty);
							et_SpecialRequest=(EditText)getView().findViewById(R.id.et_SpecialRequest);
							ImageView iv_AddQty=(ImageView)getView().findViewById(R.id.iv_AddQty);
							ImageView iv_RemoveQty=(ImageView)getView().findViewById(R.id.iv_RemoveQty);
							tv_TotalAmount=(TextView)getView().findViewById(R.id.tv_TotalAmount);
							TextView tv_AddtoBasket=(TextView)getView().findViewById(R.id.tv_AddtoBasket);

							TextView tv_mealdescription=(TextView)getView().findViewById(R.id.tv_mealdescription);
							String sMealdetails=getMealsDetailsResponse.MealsDetails.MealDescription;
							tv_mealdescription.setText(sMealdetails);
							//Cart Edit
							
							if (Settings.sOrDeR_MealEditID.equalsIgnoreCase("")==false) {
								//Load Cart Item
								Integer EditID=Integer.valueOf(Settings.sOrDeR_MealEditID);
								
								String mealID=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).MealID;
								String mealName=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).MealName;
								String mealDescription=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).MealDescription;
								String mealPrice=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).MealPrice;
								sQuantity=((ActivityMain)getActivity()).settings.CartItemsList.get(EditID).Quantity;
								sSpecialRequest=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).MealSpecialRequest;
								String cartItemSubTotal=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).CartItemSubTotal;
								Integer sMealOptionItems=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).Attributes.size();
								Integer sCustomizeOptions=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).Attribs.size();
								Integer sCustomizeOptionsPrice=((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).AttributesPrize.size();
								
									tv_AddtoBasket.setText(((ActivityMain) getActivity()).getResources().getString(R.string.FragmentBasket_ApplyChanges));
									// Selections are copied into TempOCart only when it is empty
									// and the user is not returning from the option screen
									// (sOrDeR_MealEditOptionID is set to "1" there); otherwise the
									// selections already in TempOCart, possibly changed on that
									// screen, are kept.
									if (sMealOptionItems > 0 && ((ActivityMain)getActivity()).TempOCart.Attributes.size()==0 && Settings.sOrDeR_MealEditOptionID.equalsIgnoreCase("")) {
										Iterator<Integer> myVeryOwnIterator1 = ((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).Attributes.keySet().iterator();
										Iterator<String> myVeryOwnIterator2 = ((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).Attribs.keySet().iterator();
										// Copies each Attribs entry into a new set; empty sets are
										// not stored.
										while (myVeryOwnIterator2.hasNext()) {
											Set<String> SAttribs=new HashSet<String>();
											String key2=myVeryOwnIterator2.next();
											Iterator<String> attribValues = ((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).Attribs.get(key2).iterator();
											while (attribValues.hasNext()) 
									        {
												String Attvalue=attribValues.next();
												SAttribs.add(Attvalue);
									        }
											if (SAttribs.size() > 0) {
												((ActivityMain)getActivity()).TempOCart.Attribs.put(key2, SAttribs);	
											}
											
										}
										// For each attribute key the matching AttributesPrize and
										// Options sets must exist, since their iterators are taken
										// without a null check.
										while (myVeryOwnIterator1.hasNext()) 
										{
											Set<String> attributeValues=new HashSet<String>();
											Set<String> attributePrices=new HashSet<String>();
											Set<String> optionValues=new HashSet<String>();
									        Integer key1=myVeryOwnIterator1.next();
									        Iterator<String> mItem = ((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).Attributes.get(key1).iterator();
									        Iterator<String> mItemPrice = ((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).AttributesPrize.get(key1).iterator();
											Iterator<String> mItemOptions = ((ActivityMain) getActivity()).settings.CartItemsList.get(EditID).Options.get(key1).iterator();
									       
									        int i=0;
									        while (mItem.hasNext()) 
									        {
												String value=mItem.next();
												attributeValues.add(value);
									        }
									        while (mItemPrice.hasNext()) 
									        {
												String price_value=mItemPrice.next();
												// i stays 0, so "0.000"+i parses to zero and each
												// price is stored as its own float text, e.g. "2.5"
												// stays "2.5"; equal prices collapse into one entry
												// because the set holds strings.
												attributePrices.add(String.valueOf(Float.parseFloat(price_value)+Float.parseFloat("0.000"+i)));
												
									        }
									        
									        while (mItemOptions.hasNext()) 
									        {
												String option_value=mItemOptions.next();
												optionValues.add(option_value);
									        }
									        // All three maps get an entry for a key only when it
									        // has at least one attribute value, keeping their key
									        // sets in step.
									        if (attributeValues.size() > 0) {
									        	((ActivityMain)getActivity()).TempOCart.Attributes.put(key1, attributeValues);	
									        	((ActivityMain)getActivity()).TempOCart.AttributesPrize.put(key1, attributePrices);
									        	((ActivityMain)getActivity()).TempOCart.Options.put(key1, optionValues);
											}
									    }
									}
								
								tv_Qty.setText(sQuantity);
								et_SpecialRequest.setText(sSpecialRequest);
							}//Cart Edit Ends
							
							// removeAll with the list itself empties it, so re-rendering does not
							// append to old entries.
							List_Pager_ImageID.removeAll(List_Pager_ImageID);
							List_Pager_Image.removeAll(List_Pager_Image);
							List_Additions_OptionID.removeAll(List_Additions_OptionID);
							List_Additions_MealsOptionName.removeAll(List_Additions_MealsOptionName);
							List_Additions_Selected_Options.removeAll(List_Additions_Selected_Options);

							if (getMealsDetailsResponse.MealsDetails.MealsImage.length > 0) {
								for (int i = 0; i < getMealsDetailsResponse.MealsDetails.MealsImage.length; i++) 
								{
									List_Pager_ImageID.add(getMealsDetailsResponse.MealsDetails.MealsImage[i].ImageID);
									List_Pager_Image.add(getMealsDetailsResponse.MealsDetails.MealsImage[i].Image);
								}

							}
							List_Additions_MealID.removeAll(List_Additions_MealID);
							List_Additions_MealAdditionPrice.removeAll(List_Additions_MealAdditionPrice);
							List_Additions_MealName.removeAll(List_Additions_MealName);
							// Each price variant contributes its ID, caption and price at the same
							// index.
							if (getMealsDetailsResponse.MealsDetails.MealsAdditionCaption.length > 0) {
								for (int i = 0; i < getMealsDetailsResponse.MealsDetails.MealsAdditionCaption.length; i++) 
								{
									List_Additions_MealID.add(getMealsDetailsResponse.MealsDetails.MealsAdditionCaption[i].MealPriceID);
									List_Additions_MealName.add(getMealsDetailsResponse.MealsDetails.MealsAdditionCaption[i].MealCaption);
									List_Additions_MealAdditionPrice.add(getMealsDetailsResponse.MealsDetails.MealsAdditionCaption[i].MealAdditionPrice);

								}
							}
							// Reset before summing so prices from an earlier render are not
							// counted twice.
							MealOptionItemTotal=0;
							if (getMealsDetailsResponse.MealsDetails.MealsOptions.length > 0) 
							{
								for (int i = 0; i < getMealsDetailsResponse.MealsDetails.MealsOptions.length; i++) 
								{
									List_Additions_OptionID.add(getMealsDetailsResponse.MealsDetails.MealsOptions[i].MealsOptionID);
									List_Additions_MealsOptionName.add(getMealsDetailsResponse.MealsDetails.MealsOptions[i].MealsOptionName);
									
									String optionsLbls="";boolean optFlag=false;
									// Builds the label shown beside the option. Example: TempOCart
									// holds {Cheese, Olives} with prices {1.5, 2} under this
									// option's ID, giving "(Cheese,Olives)" in the set's iteration
									// order and adding 3.5 to MealOptionItemTotal.
									if (((ActivityMain)getActivity()).TempOCart.Attributes.size() > 0) 
									{
										Iterator<Integer> myVeryOwnIterator = ((ActivityMain)getActivity()).TempOCart.Attributes.keySet().iterator();
										    while(myVeryOwnIterator.hasNext())
										    {
										        Integer key=myVeryOwnIterator.next();
										        Iterator<String> mItem = ((ActivityMain)getActivity()).TempOCart.Attributes.get(key).iterator();
										        Iterator<String> mItemPrice = ((ActivityMain)getActivity()).TempOCart.AttributesPrize.get(key).iterator();
										        // The option ID string must parse as an integer or
										        // the whole render stops in the catch below.
										        if (Integer.valueOf(getMealsDetailsResponse.MealsDetails.MealsOptions[i].MealsOptionID).equals(key)) 
										        {
										        	optionsLbls+="(";
										        	 int op=0;
										        	 while (mItem.hasNext()) 
											         {
												          String value=mItem.next();
												          if(op==0)
												          {
												          	optionsLbls+=value;
												          }
												          else{
												        	  optionsLbls+=","+value;
												          }
												          optFlag=true;
												          op++;
											         }
										        	 while (mItemPrice.hasNext()) 
											         {
												          String price_value=mItemPrice.next();
												          // Each price is rounded half-up to two decimals
												          // before summing.
												          MealOptionItemTotal=MealOptionItemTotal+Floatround(Float.valueOf(price_value), 2);
												          
											         }
										        	 optionsLbls+=")";
										        }
										    }  
									}
									// Every option gets a label entry, empty when nothing is
									// selected, keeping the label list aligned with the ID list.
									if (optFlag) {
										List_Additions_Selected_Options.add(optionsLbls);
									}
									else{
										optionsLbls="";
										List_Additions_Selected_Options.add(optionsLbls);
									}
								}

							}
							
							
							
							// MealPrice must be a parseable number; OfferDiscount must not be
							// null, and an empty string leaves the earlier percentage in place.
							fMealPrice=Float.parseFloat(getMealsDetailsResponse.MealsDetails.MealPrice);
							if (!getMealsDetailsResponse.MealsDetails.OfferDiscount.equals("")) {
								fMealDiscountpercentage=Float.parseFloat(getMealsDetailsResponse.MealsDetails.OfferDiscount);
							}
							if (fMealDiscountpercentage > 0) 
							{
								fmealdiscount=((fMealPrice*fMealDiscountpercentage)/100);
								
							}
							// With a discount the original price is struck through and the reduced
							// one shown. Example: 20 at 10% shows 20.00 crossed out and 18.00;
							// with 3.5 of options fMealOptionTotal is 21.5 and a quantity of 2
							// shows 43.00.
							if (fmealdiscount > 0) {
								tv_MealPrice.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealPrice));
								
								fMealPrice=(fMealPrice-fmealdiscount);
								fMealOptionTotal=(MealOptionItemTotal+fMealPrice);
								tv_DisMealPrice.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealPrice));
								tv_MealPrice.setPaintFlags(tv_MealPrice.getPaintFlags()|Paint. STRIKE_THRU_TEXT_FLAG);
							}
							else
							{
								fMealOptionTotal=(MealOptionItemTotal+fMealPrice);
								tv_MealPrice.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealPrice));
								tv_DisMealPrice.setVisibility(TextView.GONE);
							}
							// sQuantity comes from the edited cart item or the default "1".
							tv_TotalAmount.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", (fMealOptionTotal*Float.valueOf(sQuantity))));
							//Images Setting
							if (getMealsDetailsResponse.MealsDetails.MealsImage.length > 0) {
								MealsDetailsImagesAdapter adapter = new MealsDetailsImagesAdapter(getActivity(),List_Pager_ImageID,List_Pager_Image);
								mViewPager.setAdapter(adapter);
								mViewPager.setVisibility(ViewPager.VISIBLE);
								// Advances the pager every 4 seconds over all images.
								pageSwitcher(4,getMealsDetailsResponse.MealsDetails.MealsImage.length);
							}
							// List Meals Options
							if (getMealsDetailsResponse.MealsDetails.MealsOptions.length > 0) {
								MealsOptionsAdapter adapter = new MealsOptionsAdapter(getActivity(), List_Additions_OptionID,List_Additions_MealsOptionName,List_Additions_Selected_Options);
								lv_MealsOptions.setAdapter(adapter);
								ll_Additions.setVisibility(LinearLayout.VISIBLE);
								lv_MealsOptions.setVisibility(ListView.VISIBLE);
								// Fixed height lets the list sit inside the scrolling layout
								// showing all rows.
								Utility.setListViewHeightBasedOnChildren(lv_MealsOptions);
							}
							
							if (getMealsDetailsResponse.MealsDetails.MealsAdditionCaption.length > 0) {
								MealsAdditionAdapter adapter_addition = new MealsAdditionAdapter(
										getActivity(), List_Additions_MealID,List_Additions_MealName, List_Additions_MealAdditionPrice);
								lv_MealsAddition.setAdapter(adapter_addition);
								ll_AdditionsPrice.setVisibility(LinearLayout.VISIBLE);
								lv_MealsAddition.setVisibility(ListView.VISIBLE);
								Utility.setListViewHeightBasedOnChildren(lv_MealsAddition);
								
								// With variants the single meal price row is hidden; the variant
								// list supplies the price.
								ll_MealPrice.setVisibility(LinearLayout.GONE);
								
							}
							// No upper limit on the quantity; the total is fMealOptionTotal times
							// the new count, e.g. 21.5 at 3 gives 64.50.
							iv_AddQty.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String CurrentQTY = tv_Qty.getText().toString();
    								Integer AddQty = Integer.parseInt(CurrentQTY) + 1;
    								tv_Qty.setText(String.valueOf(AddQty));
    								
									//Get final total
									fMealTotal=(fMealOptionTotal*AddQty);
									tv_TotalAmount.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealTotal));
								}
							});
							iv_RemoveQty.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									String CurrentQTY = tv_Qty.getText().toString();
									// Quantity never drops below 1; pressing minus at 1 changes
									// nothing.
									if (Integer.parseInt(CurrentQTY) > 1) {
										Integer RemoveQty = Integer.parseInt(CurrentQTY) - 1;
										tv_Qty.setText(String.valueOf(RemoveQty));
	    								//Get Total and display
										fMealTotal=(fMealOptionTotal*RemoveQty);
										tv_TotalAmount.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealTotal));
									}
									
								}
							});
							// Cleared after rendering so a later visit that does not come from the
							// option screen reloads the edited item's selections.
							Settings.sOrDeR_MealEditOptionID="";
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	};
	/**
	 * Refreshes the basket badge from the cart size; needs the fragment's view to exist.
	 */
	public void getCartItemsCounter() {
		RelativeLayout rl_BasketIcon = (RelativeLayout) getView().findViewById(R.id.rl_BasketIcon);
		TextView tv_BasketCounter = (TextView) getView().findViewById(R.id.tv_BasketCounter);
		Integer BasketCounter = ((ActivityMain) getActivity()).settings.CartItemsList.size();
		
		tv_BasketCounter.setText(BasketCounter.toString());
		if (BasketCounter > 0) {
			rl_BasketIcon.setVisibility(LinearLayout.VISIBLE);
		} else {
			rl_BasketIcon.setVisibility(LinearLayout.GONE);
		}
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		// Removes the search action that the shared menu resource contains.
		menu.removeItem(R.id.action_search_main_menu);
	}
	/**
	 * Pager adapter over copies of the image lists, so later clears of the fragment's lists do not
	 * change its pages.
	 */
	class MealsDetailsImagesAdapter extends PagerAdapter {

		Context mContext;
		LayoutInflater mLayoutInflater;
		private ArrayList<String> mListImageID;
		private ArrayList<String> mListImage;
		public ImageLoader imageLoader2;
		public MealsDetailsImagesAdapter(Context context,ArrayList<String> List_Pager_ImageID,ArrayList<String> List_Pager_Image) {
			mContext = context;
			mListImageID = new ArrayList<String>();
			mListImageID.addAll(List_Pager_ImageID);
			mListImage = new ArrayList<String>();
			mListImage.addAll(List_Pager_Image);
			mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Assigns the fragment's imageLoader field, which instantiateItem then uses;
			// imageLoader2 is not assigned here.
			imageLoader = new ImageLoader(mContext);
		} 
		@Override
		public int getCount() {
			// Page count follows the ID list, which the handler fills in step with the image list.
			return mListImageID.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity with the root returned from instantiateItem, whose
			// layout root must be a RelativeLayout for this cast.
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View itemView = mLayoutInflater.inflate(R.layout.fragment_meals_details_images_list_items,container, false);
			ImageView iv_MealsDetailsPagerImage = (ImageView) itemView.findViewById(R.id.iv_MealsDetailsPagerImage);
			if (mListImage != null && mListImage.equals("") != true) 
			{
				// Image URL is MealsPhoto plus the file name with spaces encoded as %20.
				imageLoader.DisplayImage(Settings.MealsPhoto+ mListImage.get(position).replace(" ", "%20"),iv_MealsDetailsPagerImage);
			}
			
			container.addView(itemView);
			return itemView;
			
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((RelativeLayout) object);
		}
	}
	/**
	 * Starts a timer with no initial delay that fires every seconds*1000 ms; a second call would
	 * replace the field and leave the earlier timer running.
	 */
	public void pageSwitcher(int seconds,int TotalImagesCount) 
	{
	    timer = new Timer();
	    timer.scheduleAtFixedRate(new RemindTask(TotalImagesCount), 0, seconds * 1000);
	}
	/**
	 * Next page to show, shared by all RemindTask runs and not reset when a new timer starts.
	 */
	int page = 0;

	// this is an inner class...
	class RemindTask extends TimerTask {
		int SliderCount;
		RemindTask(int SliderCount) 
		{
			this.SliderCount=SliderCount;
		}
	    @Override
	    public void run() {

	    	// getActivity() must still be attached; the timer is cancelled in onDestroyView.
	    	getActivity().runOnUiThread(new Runnable() {

	    		@Override
	    		public void run() {
    				
	    			// Cycles the pager through its SliderCount items and back to 0.
	    			if (page>=SliderCount) {
	    				page=0;
	    				mViewPager.setCurrentItem(page++);
					}
	    			else{
	    				mViewPager.setCurrentItem(page++);
	    			}
	    			
	    		}
	    	});
	    }
	}
	
	/**
	 * Radio-style list of price variants; selected tracks the one checked button so a click can
	 * uncheck the previous one.
	 */
	final class MealsAdditionAdapter extends BaseAdapter {
		RadioButton selected = null;
		private ArrayList<String> mListPriceID = new ArrayList<String>();
		private ArrayList<String> mListMealCaption;
		private ArrayList<String> mListMealAdditionPrice;
		private LayoutInflater mInflater;
		public ImageLoader imageLoader;
		
		public MealsAdditionAdapter(Context context, ArrayList<String> List_Additions_MealID, ArrayList<String> List_Additions_MealName,ArrayList<String> List_Additions_MealAdditionPrice) 
		{
			mListPriceID.addAll(List_Additions_MealID);
			mListMealAdditionPrice = new ArrayList<String>();
			mListMealAdditionPrice.addAll(List_Additions_MealAdditionPrice);
			mListMealCaption = new ArrayList<String>();
			mListMealCaption.addAll(List_Additions_MealName);
			mInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);
		}
		@Override
		public int getCount() {
			return mListPriceID.size();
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
		public View getView(final int position, View convertView,final ViewGroup parent) 
		{
			final View view = mInflater.inflate(R.layout.fragment_meals_details_addition_list_items, parent,false);
			
			TextView tv_MealsAdditionPrice = (TextView) view.findViewById(R.id.tv_MealsAdditionPrice);
			TextView tv_MealsDisAdditionPrice = (TextView) view.findViewById(R.id.tv_MealsDisAdditionPrice);
			final RadioButton rb_mealaddition = (RadioButton) view.findViewById(R.id.rb_mealaddition);
			rb_mealaddition.setText(mListPriceID.get(position));
			
			// Computes the discounted variant price for the secondary label; this also overwrites
			// the shared fmealdiscount field.
			if (fMealDiscountpercentage > 0) 
			{
				Float fMealAdditionPrice=Float.valueOf(mListMealAdditionPrice.get(position));
				fmealdiscount=((fMealAdditionPrice*fMealDiscountpercentage)/100);
				fMealAdditionPrice=fMealAdditionPrice-fmealdiscount;
				tv_MealsDisAdditionPrice.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealAdditionPrice));
				tv_MealsAdditionPrice.setPaintFlags(tv_MealPrice.getPaintFlags()|Paint. STRIKE_THRU_TEXT_FLAG);
			}
			else
			{
				Float fMealAdditionPrice=Float.valueOf(mListMealAdditionPrice.get(position));
				tv_MealsDisAdditionPrice.setVisibility(TextView.GONE);
				tv_MealsAdditionPrice.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealAdditionPrice));
			}
			// The raw price string from the reply replaces the text set above on every row.
			tv_MealsAdditionPrice.setText(Settings.Currency+" "+mListMealAdditionPrice.get(position));
			
			// The row whose ID matches the stored PriceMealID is pre-checked, and the meal price
			// and totals are recomputed from it each time that row is drawn.
			String PriceID=((ActivityMain) getActivity()).settings.preference.getString("PriceMealID", "");
			if (PriceID.equalsIgnoreCase(mListPriceID.get(position))) 
			{
				rb_mealaddition.setChecked(true);
				selected=rb_mealaddition;
				// tv_Qty is set by the handler before this adapter is attached, so it is already
				// available here.
				String CurrentQTY = tv_Qty.getText().toString();
    			if (fMealDiscountpercentage > 0) 
    			{
    				// Example: variant price 25 at 10% gives fMealPrice 22.5; with 3.5 of options
    				// fMealOptionTotal is 26 and a quantity of 2 shows 52.00.
    				fMealPrice = Float.valueOf(mListMealAdditionPrice.get(position));
					fmealdiscount = ((fMealPrice * fMealDiscountpercentage) / 100);
					fMealPrice = fMealPrice - fmealdiscount;
					fMealOptionTotal= (MealOptionItemTotal + fMealPrice);
					fMealTotal=(fMealOptionTotal);
				}
				else 
				{
					fMealPrice = Float.valueOf(mListMealAdditionPrice.get(position));
					fMealOptionTotal= (MealOptionItemTotal + fMealPrice);
					fMealTotal=(fMealOptionTotal);
				}
				//Get final total
				fMealTotal=(fMealOptionTotal*Integer.parseInt(CurrentQTY));
    			sMealCaption=mListMealCaption.get(position);
    			sPriceMealID=mListPriceID.get(position);
    			tv_TotalAmount.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealTotal));
				
			}
			rb_mealaddition.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecks the previously chosen button so only one variant stays checked
					// across rows.
					if(selected != null){
						selected.setChecked(false);
					}
					rb_mealaddition.setChecked(true);
					selected=rb_mealaddition;
					
					// By click time the button text is the caption, so this skips variants with an
					// empty caption.
					if (rb_mealaddition.getText().toString().equalsIgnoreCase("")==false) 
					{
						String CurrentQTY = tv_Qty.getText().toString();
						if (fMealDiscountpercentage > 0) 
		    			{
							// Swaps the old unit price out of the option total and the new one in.
							// Example: total 21.5 with fMealPrice 18, picking 25 at 10% gives 21.5
							// - 18 + 22.5 = 26.
							fMealOptionTotal= (fMealOptionTotal - fMealPrice);
		    				fMealPrice = Float.valueOf(mListMealAdditionPrice.get(position));
							fmealdiscount = ((fMealPrice * fMealDiscountpercentage) / 100);
							fMealPrice = fMealPrice - fmealdiscount;
							fMealOptionTotal= (fMealOptionTotal + fMealPrice);
						}
						else 
						{
							fMealOptionTotal= (fMealOptionTotal - fMealPrice);
		    				fMealPrice = Float.valueOf(mListMealAdditionPrice.get(position));
							fMealOptionTotal= (fMealOptionTotal + fMealPrice);
						}
						
						//Get final total
						
						fMealTotal=(fMealOptionTotal*Integer.parseInt(CurrentQTY));
						tv_TotalAmount.setText(Settings.Currency+" "+String.format(java.util.Locale.US,"%.2f", fMealTotal));
						// Caption and ID recorded here are used by add-to-basket for the cart name
						// and PriceMealID.
						sMealCaption=mListMealCaption.get(position);
						sPriceMealID=mListPriceID.get(position);
					}
					
					
				}
			});
			rb_mealaddition.setText(mListMealCaption.get(position));
			
			// An empty listener on the row itself.
			view.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
				}
			});
			
			return view;
		}
	}
	
	/**
	 * List of meal option groups, each labelled with its name and the current selection text;
	 * tapping one opens the option screen.
	 */
	final class MealsOptionsAdapter extends BaseAdapter {

		private ArrayList<String> mListOptionID = new ArrayList<String>();
		private ArrayList<String> mListMealsOptionName;
		private ArrayList<String> mListOptionsSelected;
		private LayoutInflater mInflater;
		public ImageLoader imageLoader;

		public MealsOptionsAdapter(Context context, ArrayList<String> List_Additions_OptionID, ArrayList<String> List_Additions_MealsOptionName,ArrayList<String> List_Additions_Selected_Options) 
		{
			mListOptionID.addAll(List_Additions_OptionID);
			mListMealsOptionName = new ArrayList<String>();
			mListMealsOptionName.addAll(List_Additions_MealsOptionName);
			mListOptionsSelected = new ArrayList<String>();
			mListOptionsSelected.addAll(List_Additions_Selected_Options);

			mInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return mListOptionID.size();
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
		public View getView(final int position, View convertView,final ViewGroup parent) {
			final View view = mInflater.inflate(R.layout.fragment_meals_details_options_list_items, parent,false);

			TextView tv_MealsDetailsOptionItemName = (TextView) view.findViewById(R.id.tv_MealsDetailsOptionItemName);
			
			// Label is the name plus the selection text, e.g. "Toppings (Cheese,Olives)", or the
			// name and a trailing space when nothing is chosen.
			tv_MealsDetailsOptionItemName.setText((mListMealsOptionName.get(position))+" "+(mListOptionsSelected.get(position)));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Marks that the next render comes back from the option screen, and stores the
					// current variant and option for that screen before passing 13 to selectItem.
					Settings.sOrDeR_MealEditOptionID="1";
					((ActivityMain) getActivity()).settings.setString("PriceMealID", sPriceMealID);
					((ActivityMain) getActivity()).settings.setString("MealDetailsOptionID", mListOptionID.get(position));
					((ActivityMain) getActivity()).settings.setString("MealDetailsOptionName", mListMealsOptionName.get(position));
					( (ActivityMain) getActivity() ).selectItem( 13 );
				}
			});
			return view;
		}
	}
	/**
	 * Background thread that fetches the meal details and reports to the handler once, whatever
	 * the outcome.
	 */
	private class MealsDetailsLoader extends Thread 
	{
		Handler mHandler;
		MealsDetailsLoader(Handler h) {mHandler = h;}
	
		private boolean stopNow = false;
		
		public void stopNow() {
			stopNow = true;
		}
		
		public void run() 
		{
			// The returned value is also assigned inside runJSONParser; the message is sent only
			// after this assignment.
			getMealsDetailsResponse = runJSONParser();
           
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
			b.putInt("total",-1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
		/**
		 * Sends the stored MealID and PriceMealID with the app language as a User/getMealsDetail
		 * JSON request and parses the reply with Gson. Any exception yields an empty response
		 * object; a reply without an entity returns the field's existing value unchanged.
		 */
		public clsMealsDetailsResponse runJSONParser() 
		{	
			try
		 	{
				/*Meal details request*/
				String sMealID = ((ActivityMain)getActivity()).settings.preference.getString("MealID", "");
				String sPriceMealID = ((ActivityMain)getActivity()).settings.preference.getString("PriceMealID", "");
								
		   		Gson gson = new Gson();	   
		   		req1.Controller="User";
		   		req1.Action="getMealsDetail";
		   		req1.arguments=new Hashtable<String, String>();
				req1.arguments.put("language", Settings.AppLang);
				req1.arguments.put("MealsID", sMealID);
				req1.arguments.put("PriceMealsID", sPriceMealID);
				
				String postMessage = gson.toJson(req1);
				HttpParams httpParameters = new BasicHttpParams();
				// Same timeout for connecting and for waiting on socket data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);	
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpPost post = new HttpPost(Settings.ServiceURL);
				post.setHeader("Content-type", "application/json");
				post.setHeader("Accept", "application/json");
				post.setEntity(new StringEntity(postMessage, "UTF-8"));
				
				HttpResponse response = client.execute(post);
			    HttpEntity entity = response.getEntity();
			    if (entity != null) {
			    	InputStream instream = entity.getContent();
			    	String result = convertStreamToString(instream);
			    	/*Meal details response*/
			    	getMealsDetailsResponse = gson.fromJson(result, clsMealsDetailsResponse.class);
			    	instream.close();
				}
			}
			catch(Exception ex)
			{
				System.out.println(ex.getMessage());
				getMealsDetailsResponse = new clsMealsDetailsResponse();
			}	
			return getMealsDetailsResponse;
		}
		/**
		 * Reads the whole stream line by line, ending each line with "\n", and closes the stream;
		 * on a read error the text read so far is returned.
		 */
		public String convertStreamToString(InputStream is) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        
	        StringBuilder sb = new StringBuilder();
	        String line = null ;
	        try 
	        {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	        } 
	        catch (IOException e) {
	            e.printStackTrace();
	        } 
	        finally {
	            try 
	            {
	                is.close();
	            } 
	            catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return sb.toString();
	    }
	}
	/**
	 * Rounds half-up via the float's decimal text, so 2.345f becomes "2.345" and then 2.35 instead
	 * of being affected by its binary value.
	 */
	public static float Floatround(float d, int decimalPlace){
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace,BigDecimal.ROUND_HALF_UP);
		return bd.floatValue();
		
	}
}
