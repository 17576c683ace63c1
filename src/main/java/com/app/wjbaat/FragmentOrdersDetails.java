/*
 * Loads one order's details from a JSON web service on a background thread and shows them on this
 * screen, or turns the same order back into a fresh cart for a reorder. OrderDetailsLoader posts
 * the request, stores the parsed reply in the shared getOrderDetailsResponse field and then
 * messages whichever handler it was given. OrderDetailsHandler fills the header, totals, address
 * or booking rows and the item list through OrderDetailsAdapter. ReOrderDetailsHandler rebuilds
 * ActivityMain's cart from the items and navigates away. Both handlers read the shared field only
 * after the loader's message arrives, and that message is sent after the field is written.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsOrderDetailsResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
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

/**
 * Every callback casts getActivity() to ActivityMain for settings, navigation and alerts, so this
 * fragment only works when hosted by that activity.
 */
public class FragmentOrdersDetails extends Fragment {

    /**
     * Holds the most recently started loader thread. A new one is created for the first load and
     * for every reorder tap, and it replaces the previous reference.
     */
    OrderDetailsLoader Order_Details_Loader;
    ProgressBar progressBar;
    /**
     * Written on the loader thread and read on the main thread by both handlers. Each load
     * overwrites it, so a handler sees the reply of whichever request finished last.
     */
    clsOrderDetailsResponse getOrderDetailsResponse;
    public ImageLoader imageLoader;
    public String sOptionname;
    public String sCurrentOptionname;
    public String OrderItemname;
    /**
     * Starts at "0", so a reorder tap shows the "sorry" alert until a loaded reply replaces this
     * value. Only OrderDetailsHandler updates it, and only the value "1" (in any case) allows a
     * reorder.
     */
    public String sRestaurantStatus = "0";
    /**
     * One request object is reused for every load, and runJSONParser replaces its arguments table
     * each time, so no argument carries over from an earlier request.
     */
    clsAPIRequest req1 = new clsAPIRequest();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStop() {
        // Each time the fragment stops, the value 27 is written under "BackScreenFragment" in the
        // app's settings.
        super.onStop();
        ((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 27);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The options menu is requested here so that onCreateOptionsMenu runs for this screen.
        final View view = inflater.inflate(R.layout.fragment_orders_details, container, false);
        setHasOptionsMenu(true);
        ((ActivityMain) getActivity()).settings.setString("UserOrderCount", "0");
        // A reorder tap first copies the chosen area name and area ID into Settings statics,
        // whatever happens next. With restaurant status "1", an empty city or area sends the user
        // to screen 1; otherwise the order is fetched again and ReOrderDetailsHandler handles it.
        // Any other status shows an alert built from two string resources.
        TextView tv_reorder = (TextView) view.findViewById(R.id.tv_reorder);
        tv_reorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String CityIDCheck = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCityID", "");
                String CityAreaIDCheck = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCityAreaID", "");
                Settings.sCoverCityAreaName = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCityAreaName", "");
                Settings.sCoverCityAreaID = CityAreaIDCheck;
                if (sRestaurantStatus.equalsIgnoreCase("1")) {
                    if (CityAreaIDCheck.equalsIgnoreCase("") || CityIDCheck.equalsIgnoreCase("")) {
                        ((ActivityMain) getActivity()).selectItem(1);
                    } else {
                        // Settings.sTemp_Reorder is set to 1 before the fetch starts, so it is set
                        // even if the reply later fails.
                        Settings.sTemp_Reorder = 1;
                        progressBar.setVisibility(View.VISIBLE);
                        Order_Details_Loader = new OrderDetailsLoader(ReOrderDetailsHandler);
                        Order_Details_Loader.start();
                    }
                } else {
                    ((ActivityMain) getActivity()).displayAlert("Reorder", ((ActivityMain) getActivity()).getResources()
                            .getString(R.string.FragmentOrderdetail_sorry) + "\n" + ((ActivityMain) getActivity()).getResources().getString(R.string.FragmentOrderdetail_message));
                }
            }
        });
        // The progress bar is assigned before the first load and before any tap can occur, and
        // both handlers hide it as their first step.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Without a connection no loader starts. The inflated layout then stays unfilled, the
        // progress bar is not shown, and sRestaurantStatus keeps "0".
        if (((ActivityMain) getActivity()).checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);
            Order_Details_Loader = new OrderDetailsLoader(OrderDetailsHandler);
            Order_Details_Loader.start();
        }
        // Tapping the rating/comment text opens screen 34. The settings that OrderDetailsHandler
        // stores for the restaurant and order are already in place by then.
        TextView tv_Restaurantcommentrating = (TextView) view.findViewById(R.id.tv_Restaurantcommentrating);
        tv_Restaurantcommentrating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).selectItem(34);
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated from a shared resource and the search item is removed, so this
        // screen shows no search action.
        inflater.inflate(R.menu.menu_with_no_items, menu);
        menu.removeItem(R.id.action_search_main_menu);
    }

    /**
     * The parallel lists that OrderDetailsHandler rebuilds for each reply. Index i in every list
     * refers to the same order item, and the adapter relies on all of them having the same length.
     */
    final ArrayList<String> List_MealItemID = new ArrayList<String>();
    final ArrayList<String> List_MealID = new ArrayList<String>();
    final ArrayList<String> List_MealItemPrice = new ArrayList<String>();
    final ArrayList<String> List_MealQuantity = new ArrayList<String>();
    final ArrayList<String> List_MealTotalAmount = new ArrayList<String>();
    final ArrayList<String> List_MealName = new ArrayList<String>();
    final ArrayList<String> List_MealSpecialRequest = new ArrayList<String>();
    final ArrayList<String> List_MealDescription = new ArrayList<String>();
    /**
     * List_OptionsItem holds the formatted option text for each item, and List_OptionsItemTotal
     * holds the sum of that item's option prices. Items without options get an empty string and 0.
     */
    final ArrayList<String> List_Options = new ArrayList<String>();
    final ArrayList<String> List_OptionsItem = new ArrayList<String>();
    final ArrayList<Float> List_OptionsItemTotal = new ArrayList<Float>();

    /**
     * One display-only row per order item. Its lists are copies of the fragment's lists, so when
     * the next reply clears and refills the fragment's lists, the rows already handed to the
     * ListView do not change.
     */
    final class OrderDetailsAdapter
            extends BaseAdapter {

        private ArrayList<String> mListMealItemID = new ArrayList<String>();
        private ArrayList<String> mListMealID;
        private ArrayList<String> mListMealItemPrice;
        private ArrayList<String> mListMealQuantity;
        private ArrayList<String> mListMealTotalAmount;
        private ArrayList<String> mListMealName;
        private ArrayList<String> mListMealSpecialRequest;
        private ArrayList<String> mListMealDescription;
        private ArrayList<String> mListOptionsItem;
        private ArrayList<Float> mListOptionItemTotal;

        private LayoutInflater mInflater;
        public ImageLoader imageLoader;

        public OrderDetailsAdapter(Context context,
                                   ArrayList<String> List_MealItemID,
                                   ArrayList<String> List_MealID,
                                   ArrayList<String> List_MealItemPrice,
                                   ArrayList<String> List_MealQuantity,
                                   ArrayList<String> List_MealTotalAmount,
                                   ArrayList<String> List_MealName,
                                   ArrayList<String> List_MealSpecialRequest,
                                   ArrayList<String> List_MealDescription,
                                   ArrayList<String> List_OptionsItem,
                                   ArrayList<Float> List_OptionsItemTotal) {

            // mListMealItemID is created at its declaration and the other lists just before they
            // are filled. Every list ends up as an independent copy of its argument.
            mListMealItemID.addAll(List_MealItemID);
            mListMealID = new ArrayList<String>();
            mListMealID.addAll(List_MealID);
            mListMealItemPrice = new ArrayList<String>();
            mListMealItemPrice.addAll(List_MealItemPrice);
            mListMealQuantity = new ArrayList<String>();
            mListMealQuantity.addAll(List_MealQuantity);
            mListMealTotalAmount = new ArrayList<String>();
            mListMealTotalAmount.addAll(List_MealTotalAmount);
            mListMealName = new ArrayList<String>();
            mListMealName.addAll(List_MealName);
            mListMealSpecialRequest = new ArrayList<String>();
            mListMealSpecialRequest.addAll(List_MealSpecialRequest);
            mListMealDescription = new ArrayList<String>();
            mListMealDescription.addAll(List_MealDescription);
            mListOptionsItem = new ArrayList<String>();
            mListOptionsItem.addAll(List_OptionsItem);
            mListOptionItemTotal = new ArrayList<Float>();
            mListOptionItemTotal.addAll(List_OptionsItemTotal);
            mInflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader(context);
        }

        @Override
        public int getCount() {
            // The row count comes from the item-ID list alone, so every other list must hold at
            // least that many entries or getView throws IndexOutOfBoundsException.
            return mListMealItemID.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows cannot be looked up through the adapter. getItem always returns null and
            // getItemId always returns 0, which is enough for a list that is only displayed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so no recycled row
            // can carry old text into a new position.
            View view = mInflater.inflate(R.layout.fragment_orderdetail_list_item, parent, false);
            TextView tv_OrderItemqty = (TextView) view.findViewById(R.id.tv_OrderItemqty);
            TextView tv_OrderItemName = (TextView) view.findViewById(R.id.tv_OrderItemName);
            TextView tv_OrderItemPrice = (TextView) view.findViewById(R.id.tv_OrderItemPrice);
            TextView tv_OptionItem = (TextView) view.findViewById(R.id.tv_OptionItem);
            TextView tv_MealSpecialRequest = (TextView) view.findViewById(R.id.tv_MealSpecialRequest);
            // Row subtotal = (meal price + option total) × quantity. For example, price "2.5",
            // options 0.5 and quantity "3" give (2.5 + 0.5) × 3 = 9.0. A price or quantity that is
            // not numeric makes Float.valueOf throw NumberFormatException.
            float mealsubtotal = Float.valueOf(mListMealItemPrice.get(position))
                    + mListOptionItemTotal.get(position);
            mealsubtotal = mealsubtotal * Float.valueOf(mListMealQuantity.get(position));
            tv_OptionItem.setText(mListOptionsItem.get(position));
            tv_MealSpecialRequest.setText(mListMealSpecialRequest.get(position));
            tv_OrderItemqty.setText(mListMealQuantity.get(position));
            tv_OrderItemName.setText(mListMealName.get(position));
            // The subtotal is printed with Float's own formatting, so 9.0 appears as "9.0" rather
            // than with two fixed decimals.
            tv_OrderItemPrice.setText(Settings.Currency + " " + mealsubtotal);
            return view;
        }
    }

    /**
     * This handler is bound to the looper of the thread that constructs the fragment, so
     * handleMessage runs there. Any exception in the method is caught and dropped, which leaves
     * the screen only partly filled.
     */
    final Handler OrderDetailsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                progressBar.setVisibility(View.GONE);
                // The loader always puts -1 under "total", so the total <= 0 branch is the one
                // that runs. The reply object then decides the outcome.
                int total = msg.getData().getInt("total");
                if (total <= 0) {
                    // A missing APIError shows the generic alert, and an APIError with a message
                    // shows that message. The screen is filled only when APIError is present and
                    // its ErrorMessage is null.
                    if (getOrderDetailsResponse.APIError == null) {
                        ((ActivityMain) getActivity()).displayAlert("",
                                "Couldn't process your request, try after sometime.");
                    } else if (getOrderDetailsResponse.APIError.ErrorMessage != null) {
                        ((ActivityMain) getActivity()).displayAlert("",
                                getOrderDetailsResponse.APIError.ErrorMessage);
                    } else {
                        String sOrderID = getOrderDetailsResponse.OrderDetails.OrderID;
                        String sUserID = getOrderDetailsResponse.OrderDetails.UserID;
                        String sFirstname = getOrderDetailsResponse.OrderDetails.Firstname;
                        String sLastname = getOrderDetailsResponse.OrderDetails.Lastname;
                        String sMobile = getOrderDetailsResponse.OrderDetails.Mobile;
                        String sUniqueNumber = getOrderDetailsResponse.OrderDetails.UniqueNumber;
                        String sStatus = getOrderDetailsResponse.OrderDetails.Status;
                        String sServiceTAX = getOrderDetailsResponse.OrderDetails.ServiceTAX;
                        String sPayment_Total = getOrderDetailsResponse.OrderDetails.Payment_Total;
                        String sPaymentMethod = getOrderDetailsResponse.OrderDetails.Payment_Method;
                        String sPayment_Status = getOrderDetailsResponse.OrderDetails.Payment_Status;
                        String sOrderEmail = getOrderDetailsResponse.OrderDetails.OrderEmail;
                        String sDelivery_Time = getOrderDetailsResponse.OrderDetails.Delivery_Time;
                        String sDelivery_Type = getOrderDetailsResponse.OrderDetails.Delivery_Type;
                        String sDelivery_Charge = getOrderDetailsResponse.OrderDetails.Delivery_Charge;
                        String sDelivery_Company = getOrderDetailsResponse.OrderDetails.Delivery_Company;
                        String sDelivery_House = getOrderDetailsResponse.OrderDetails.Delivery_House;
                        String sDelivery_Apartment = getOrderDetailsResponse.OrderDetails.Delivery_Apartment;
                        String sDelivery_Postcode = getOrderDetailsResponse.OrderDetails.Delivery_Postcode;
                        String sDelivery_Address = getOrderDetailsResponse.OrderDetails.Delivery_Address;
                        String sDelivery_Instruction = getOrderDetailsResponse.OrderDetails.Delivery_Instruction;
                        String sOrderDateTime = getOrderDetailsResponse.OrderDetails.OrderDateTime;
                        String sPlacedByDevice = getOrderDetailsResponse.OrderDetails.PlacedByDevice;
                        String sRestaurantName = getOrderDetailsResponse.OrderDetails.RestaurantName;
                        // The restaurant status is stored in the field rather than a local
                        // variable, so the reorder click listener sees the value from this reply.
                        sRestaurantStatus = getOrderDetailsResponse.OrderDetails.RestaurantStatus;
                        String sRestaurantLogo = getOrderDetailsResponse.OrderDetails.RestaurantLogo;
                        String sOrderCountryName = getOrderDetailsResponse.OrderDetails.OrderCountryName;
                        String sOrderCityName = getOrderDetailsResponse.OrderDetails.OrderCityName;
                        String sOrderCityAreaName = getOrderDetailsResponse.OrderDetails.OrderCityAreaName;
                        String sDeliveryCityName = getOrderDetailsResponse.OrderDetails.DeliveryCityName;
                        String sDeliveryCityAreaName = getOrderDetailsResponse.OrderDetails.DeliveryCityAreaName;
                        String commentstatus = getOrderDetailsResponse.OrderDetails.OrderCommentStatus;
                        String sOrderCityAreaID = getOrderDetailsResponse.OrderDetails.DeliveryCityAreaID;
                        String sBookDateTime = getOrderDetailsResponse.OrderDetails.sBookDateTime;
                        String sNumberOfSeat = getOrderDetailsResponse.OrderDetails.sNumberOfSeat;

                        // The area ID is stored only when it is non-empty, so an empty value
                        // leaves any earlier "Order_CityAreaID" setting in place.
                        if (!sOrderCityAreaID.equalsIgnoreCase("")) {
                            ((ActivityMain) getActivity()).settings.setString("Order_CityAreaID", sOrderCityAreaID);
                        }

                        ((ActivityMain) getActivity()).settings.setString("RestaurantCommentID", getOrderDetailsResponse.OrderDetails.RestaurantID);
                        ((ActivityMain) getActivity()).settings.setString("RestaurantName", sRestaurantName);
                        ((ActivityMain) getActivity()).settings.setString("OrderUnique_no", sUniqueNumber);

                        // Every view is looked up through getView(). If the fragment's view is
                        // already gone, the first lookup fails, the catch below swallows the
                        // error, and nothing is shown.
                        TextView tv_OrderUniqueNumber = (TextView) getView().findViewById(R.id.tv_OrderUniqueNumber);
                        TextView tv_NameOnOrder = (TextView) getView().findViewById(R.id.tv_NameOnOrder);
                        TextView tv_Mobile = (TextView) getView().findViewById(R.id.tv_Mobile);
                        TextView tv_EMail = (TextView) getView().findViewById(R.id.tv_EMail);
                        TextView tv_OrderTime = (TextView) getView().findViewById(R.id.tv_OrderTime);
                        TextView tv_OrderTotal = (TextView) getView().findViewById(R.id.tv_OrderTotal);
                        TextView tv_DeliveryCharges = (TextView) getView().findViewById(R.id.tv_DeliveryCharges);
                        TextView tv_ServiceTax = (TextView) getView().findViewById(R.id.tv_ServiceTax);
                        TextView tv_GrandTotal = (TextView) getView().findViewById(R.id.tv_GrandTotal);
                        TextView tv_PaymentStatus = (TextView) getView().findViewById(R.id.tv_PaymentStatus);
                        TextView tv_DeliveryStatus = (TextView) getView().findViewById(R.id.tv_DeliveryStatus);
                        LinearLayout ll_orderratingcomment = (LinearLayout) getView().findViewById(R.id.ll_orderratingcomment);
                        LinearLayout ll_deliverytime = (LinearLayout) getView().findViewById(R.id.ll_deliverytime);
                        LinearLayout ll_DeliveryAddressContainer = (LinearLayout) getView().findViewById(R.id.ll_DeliveryAddressContainer);
                        LinearLayout ll_BookTableContainer = (LinearLayout) getView().findViewById(R.id.ll_BookTableContainer);
                        TextView tv_City = (TextView) getView().findViewById(R.id.tv_City);
                        TextView tv_CityAreaName = (TextView) getView().findViewById(R.id.tv_CityAreaName);
                        TextView tv_Company = (TextView) getView().findViewById(R.id.tv_Company);
                        TextView tv_FlatHouseNo = (TextView) getView().findViewById(R.id.tv_FlatHouseNo);
                        TextView tv_Apartment = (TextView) getView().findViewById(R.id.tv_Apartment);
                        TextView tv_OrderRestaurant = (TextView) getView().findViewById(R.id.tv_OrderRestaurant);
                        TextView tv_OrderDeliveryTime = (TextView) getView().findViewById(R.id.tv_OrderDeliveryTime);
                        TextView tv_Postcode = (TextView) getView().findViewById(R.id.tv_Postcode);
                        TextView tv_Address = (TextView) getView().findViewById(R.id.tv_Address);
                        TextView tv_DeliveryInstructions = (TextView) getView().findViewById(R.id.tv_DeliveryInstructions);
                        TextView tv_NumberofSeat = (TextView) getView().findViewById(R.id.tv_NumberofSeat);
                        TextView tv_BookTableTime = (TextView) getView().findViewById(R.id.tv_BookTableTime);
                        TextView tv_reorder = (TextView) getView().findViewById(R.id.tv_reorder);
                        TextView ContinueButton = (TextView) getView().findViewById(R.id.ContinueButton);

                        LinearLayout ll_City = (LinearLayout) getView().findViewById(R.id.ll_City);
                        LinearLayout ll_Location = (LinearLayout) getView().findViewById(R.id.ll_Location);
                        LinearLayout ll_Company = (LinearLayout) getView().findViewById(R.id.ll_Company);
                        LinearLayout ll_FlatHouseNo = (LinearLayout) getView().findViewById(R.id.ll_FlatHouseNo);
                        LinearLayout ll_Apartment = (LinearLayout) getView().findViewById(R.id.ll_Apartment);
                        LinearLayout ll_Postcode = (LinearLayout) getView().findViewById(R.id.ll_Postcode);
                        LinearLayout ll_Address = (LinearLayout) getView().findViewById(R.id.ll_Address);
                        LinearLayout ll_DeliveryInstructions = (LinearLayout) getView().findViewById(R.id.ll_DeliveryInstructions);
                        // The Continue button opens screen 0.
                        ContinueButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ActivityMain) getActivity()).selectItem(0);
                            }
                        });

                        // The rating row is hidden when comments are "No" or the status is not
                        // "Delivered", and the reorder button is hidden whenever the status is not
                        // "Delivered". For example, status "Pending" with comment status "Yes"
                        // hides both.
                        if (commentstatus.equalsIgnoreCase("No")) {
                            ll_orderratingcomment.setVisibility(View.GONE);
                        }
                        if (!sStatus.equalsIgnoreCase("Delivered")) {
                            ll_orderratingcomment.setVisibility(View.GONE);
                            tv_reorder.setVisibility(View.GONE);
                        }
                        tv_OrderUniqueNumber.setText(sUniqueNumber);
                        tv_NameOnOrder.setText(sFirstname + " " + sLastname);
                        tv_Mobile.setText(sMobile);
                        tv_EMail.setText(sOrderEmail);
                        tv_OrderTime.setText(sOrderDateTime);
                        tv_OrderRestaurant.setText(sRestaurantName);
                        // Only the row's visibility depends on an empty delivery time. Its text is
                        // set either way.
                        if (sDelivery_Time.equalsIgnoreCase("")) {
                            ll_deliverytime.setVisibility(View.GONE);
                        }
                        tv_OrderDeliveryTime.setText(sDelivery_Time);
                        // The items-only total is derived as payment total − service tax −
                        // delivery charge. For example, "120.00" − "5.00" − "15.00" = 100.00.
                        // Locale.US keeps a '.' decimal separator on every device, while the other
                        // three amounts are shown as the raw strings from the reply.
                        Float fOrderTotal = (Float.valueOf(sPayment_Total)
                                - Float.valueOf(sServiceTAX)
                                - Float.valueOf(sDelivery_Charge));
                        tv_OrderTotal.setText(Settings.Currency + " " + String.format(Locale.US, "%.2f", fOrderTotal));
                        tv_DeliveryCharges.setText(Settings.Currency + " " + sDelivery_Charge);
                        tv_ServiceTax.setText(Settings.Currency + " " + sServiceTAX);
                        tv_GrandTotal.setText(Settings.Currency + " " + sPayment_Total);
                        tv_DeliveryStatus.setText(sStatus);
                        tv_PaymentStatus.setText(sPayment_Status);
                        // "Take Away" hides both the address and the booking sections, "Book
                        // Table" shows only the booking section, and any other type (matched
                        // ignoring case) shows only the address section.
                        if (sDelivery_Type.equalsIgnoreCase("Take Away")) {
                            ll_DeliveryAddressContainer.setVisibility(View.GONE);
                            ll_BookTableContainer.setVisibility(View.GONE);
                        } else if (sDelivery_Type.equalsIgnoreCase("Book Table")) {
                            ll_BookTableContainer.setVisibility(View.VISIBLE);
                            ll_DeliveryAddressContainer.setVisibility(View.GONE);
                        } else {
                            ll_DeliveryAddressContainer.setVisibility(View.VISIBLE);
                            ll_BookTableContainer.setVisibility(View.GONE);
                        }

                        // Each address row is shown only when its value is non-empty. Rows are
                        // hidden here but never made visible again, so this relies on the layout
                        // being freshly inflated with every row showing.
                        if (!sDeliveryCityName.equalsIgnoreCase("")) {
                            tv_City.setText(sDeliveryCityName);
                        } else {
                            ll_City.setVisibility(View.GONE);
                        }
                        if (!sDeliveryCityAreaName.equalsIgnoreCase("")) {
                            tv_CityAreaName.setText(sDeliveryCityAreaName);
                        } else {
                            ll_Location.setVisibility(View.GONE);
                        }
                        if (!sDelivery_Company.equalsIgnoreCase("")) {
                            tv_Company.setText(sDelivery_Company);
                        } else {
                            ll_Company.setVisibility(View.GONE);
                        }
                        if (!sDelivery_House.equalsIgnoreCase("")) {
                            tv_FlatHouseNo.setText(sDelivery_House);
                        } else {
                            ll_FlatHouseNo.setVisibility(View.GONE);
                        }
                        if (!sDelivery_Apartment.equalsIgnoreCase("")) {
                            tv_Apartment.setText(sDelivery_Apartment);
                        } else {
                            ll_Apartment.setVisibility(View.GONE);
                        }
                        if (!sDelivery_Postcode.equalsIgnoreCase("")) {
                            tv_Postcode.setText(sDelivery_Postcode);
                        } else {
                            ll_Postcode.setVisibility(View.GONE);
                        }
                        if (!sDelivery_Address.equalsIgnoreCase("")) {
                            tv_Address.setText(sDelivery_Address);
                        } else {
                            ll_Address.setVisibility(View.GONE);
                        }
                        if (!sDelivery_Instruction.equalsIgnoreCase("")) {
                            tv_DeliveryInstructions.setText(sDelivery_Instruction);
                        } else {
                            ll_DeliveryInstructions.setVisibility(View.GONE);
                        }

                        // Seat count and booking time are set for every order, but they can only
                        // be seen in the "Book Table" case where their container is visible.
                        tv_NumberofSeat.setText(sNumberOfSeat);
                        tv_BookTableTime.setText(sBookDateTime);
                        // Every list is emptied first, because removeAll with the list itself
                        // removes all of its entries, so a second reply replaces the rows instead
                        // of appending to them. An order with no items leaves the lists and the
                        // list view as they were.
                        if (getOrderDetailsResponse.OrderDetails.Items.length > 0) {
                            List_MealItemID.removeAll(List_MealItemID);
                            List_MealID.removeAll(List_MealID);
                            List_MealItemPrice.removeAll(List_MealItemPrice);
                            List_MealQuantity.removeAll(List_MealQuantity);
                            List_MealTotalAmount.removeAll(List_MealTotalAmount);
                            List_MealName.removeAll(List_MealName);
                            List_MealSpecialRequest.removeAll(List_MealSpecialRequest);
                            List_MealDescription.removeAll(List_MealDescription);
                            List_Options.removeAll(List_Options);
                            List_OptionsItem.removeAll(List_OptionsItem);
                            List_OptionsItemTotal.removeAll(List_OptionsItemTotal);
                            sCurrentOptionname = "";

                            // Each item adds exactly one entry to every list, including the option
                            // text and option total, which keeps all eleven-minus-one filled lists
                            // the same length. List_Options is only ever cleared.
                            for (int i = 0; i < getOrderDetailsResponse.OrderDetails.Items.length; i++) {
                                List_MealItemID.add(getOrderDetailsResponse.OrderDetails.Items[i].MealItemID);
                                List_MealID.add(getOrderDetailsResponse.OrderDetails.Items[i].MealID);
                                List_MealItemPrice.add(getOrderDetailsResponse.OrderDetails.Items[i].MealItemPrice);
                                List_MealQuantity.add(getOrderDetailsResponse.OrderDetails.Items[i].MealQuantity);
                                List_MealTotalAmount.add(getOrderDetailsResponse.OrderDetails.Items[i].MealTotalAmount);
                                List_MealName.add(getOrderDetailsResponse.OrderDetails.Items[i].MealName);
                                List_MealSpecialRequest.add(getOrderDetailsResponse.OrderDetails.Items[i].MealSpecialRequest);
                                List_MealDescription.add(getOrderDetailsResponse.OrderDetails.Items[i].MealDescription);
                                // The option text assumes options arrive grouped by OptionName. A
                                // header is written whenever the name differs (ignoring case) from
                                // the previous option's, and the first header has no leading
                                // newline. Options (Size, Large, 1.0), (Extras, Cheese, 0.5),
                                // (Extras, Olives, 0.5) give "Size\n  Large,\nExtras\n
                                // Cheese,Olives," with a total of 2.0.
                                String sOrderItemOption = "";
                                float ItemOptiontotal = 0;
                                OrderItemname = "";
                                if (getOrderDetailsResponse.OrderDetails.Items[i].Options.length > 0) {
                                    for (int item = 0; item < getOrderDetailsResponse.OrderDetails.Items[i].Options.length; item++) {
                                        sCurrentOptionname = getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionName;
                                        // While no header has been written yet, an option whose
                                        // name is empty matches the empty OrderItemname. That
                                        // option gets no header, and its item name is appended
                                        // directly.
                                        if (OrderItemname.equalsIgnoreCase("")) {
                                            if (!sCurrentOptionname.equalsIgnoreCase(OrderItemname)) {
                                                OrderItemname = getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionName;
                                                sOrderItemOption = sOrderItemOption + OrderItemname + "\n  ";
                                            }
                                        } else {
                                            if (!sCurrentOptionname.equalsIgnoreCase(OrderItemname)) {
                                                OrderItemname = getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionName;
                                                sOrderItemOption = sOrderItemOption + "\n" + OrderItemname + "\n  ";
                                            }
                                        }
                                        // Each option price is parsed with Float.parseFloat. A
                                        // non-numeric price throws, which ends the whole handler
                                        // through the catch below.
                                        ItemOptiontotal = ItemOptiontotal + Float.parseFloat(getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionItemPrice);
                                        sOrderItemOption = sOrderItemOption + getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionItemName + ",";
                                    }
                                }
                                List_OptionsItem.add(sOrderItemOption);
                                List_OptionsItemTotal.add(ItemOptiontotal);
                            }
                        }
                        // A new adapter is built for each reply, and it copies the refilled lists.
                        // The list view is made visible only when the order has items.
                        if (getOrderDetailsResponse.OrderDetails.Items.length > 0) {
                            ListView lv_OrderDetailItems = (ListView) getView().findViewById(R.id.lv_OrderDetailItems);
                            OrderDetailsAdapter adapter = new OrderDetailsAdapter(getActivity(),
                                    List_MealItemID,
                                    List_MealID,
                                    List_MealItemPrice,
                                    List_MealQuantity,
                                    List_MealTotalAmount,
                                    List_MealName,
                                    List_MealSpecialRequest,
                                    List_MealDescription,
                                    List_OptionsItem,
                                    List_OptionsItemTotal);
                            lv_OrderDetailItems.setAdapter(adapter);
                            lv_OrderDetailItems.setVisibility(View.VISIBLE);
                            Utility.setListViewHeightBasedOnChildren(lv_OrderDetailItems);
                        }
                    }
                }
            } catch (Exception ex) {

            }
        }
    };
    /**
     * This handler takes the same error branches as OrderDetailsHandler. On success it replaces
     * the activity's cart with the order's items and then opens screen 15.
     */
    final Handler ReOrderDetailsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                progressBar.setVisibility(View.GONE);
                int total = msg.getData().getInt("total");
                if (total <= 0) {
                    if (getOrderDetailsResponse.APIError == null) {
                        ((ActivityMain) getActivity()).displayAlert("",
                                "Couldn't process your request, try after sometime.");
                    } else if (getOrderDetailsResponse.APIError.ErrorMessage != null) {
                        ((ActivityMain) getActivity()).displayAlert("",
                                getOrderDetailsResponse.APIError.ErrorMessage);
                    } else {
                        // With an empty item array, RestaurantID and the cart are left untouched,
                        // but screen 15 is still opened.
                        if (getOrderDetailsResponse.OrderDetails.Items.length > 0) {
                            ((ActivityMain) getActivity()).settings.setString("RestaurantID", getOrderDetailsResponse.OrderDetails.RestaurantID);
                            // The cart is cleared on the first pass, which then ends the loop
                            // because the size drops to 0. An empty cart skips the loop, so either
                            // way the cart is empty before the items are added.
                            for (int j = 0; j < ((ActivityMain) getActivity()).settings.CartItemsList.size(); j++) {
                                ((ActivityMain) getActivity()).settings.CartItemsList.clear();
                            }
                            // Each order item becomes one cart entry. Its unit price is
                            // MealItemPrice and its subtotal is the reply's MealTotalAmount, used
                            // as-is and not recomputed.
                            for (int i = 0; i < getOrderDetailsResponse.OrderDetails.Items.length; i++) {
                                CartListObject oCart = new CartListObject();
                                oCart.MealID = getOrderDetailsResponse.OrderDetails.Items[i].MealID;
                                oCart.MealName = getOrderDetailsResponse.OrderDetails.Items[i].MealName;
                                oCart.MealPrice = getOrderDetailsResponse.OrderDetails.Items[i].MealItemPrice;
                                oCart.MealDescription = getOrderDetailsResponse.OrderDetails.Items[i].MealDescription;
                                oCart.Quantity = getOrderDetailsResponse.OrderDetails.Items[i].MealQuantity;
                                oCart.CartItemSubTotal = getOrderDetailsResponse.OrderDetails.Items[i].MealTotalAmount;
                                OrderItemname = "";
                                String sMealDetailsOptionID = "";
                                // The activity's TempOCart is used as a scratch area. It is
                                // cleared before each item is parsed and again after it is copied,
                                // so options from one item cannot leak into the next.
                                String sMealDetailsOptionName = "";
                                ((ActivityMain) getActivity()).TempOCart.Attributes.clear();
                                ((ActivityMain) getActivity()).TempOCart.AttributesPrize.clear();
                                ((ActivityMain) getActivity()).TempOCart.Attribs.clear();
                                ((ActivityMain) getActivity()).TempOCart.Options.clear();
                                // Options are grouped by consecutive OptionName, as in the display
                                // handler. When the name changes, the finished group's four sets
                                // are stored in TempOCart under Integer.valueOf(its MealOptionID)
                                // and under its name. A non-numeric ID throws and ends the
                                // handler, and a repeated non-adjacent group replaces the earlier
                                // entry with the same key.
                                if (getOrderDetailsResponse.OrderDetails.Items[i].Options.length > 0) {
                                    Set<String> SelectedNames = new HashSet<String>();
                                    Set<String> SPrize = new HashSet<String>();
                                    Set<String> SAttribs = new HashSet<String>();
                                    Set SelectedOptions = new HashSet();
                                    String OrderItemID = "";
                                    for (int item = 0; item < getOrderDetailsResponse.OrderDetails.Items[i].Options.length; item++) {
                                        sCurrentOptionname = getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionName;
                                        if (OrderItemname.equalsIgnoreCase("")) {
                                            if (!sCurrentOptionname.equalsIgnoreCase(OrderItemname)) {
                                                OrderItemID = getOrderDetailsResponse.OrderDetails.Items[i].Options[item].MealOptionID;
                                                OrderItemname = getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionName;
                                                sMealDetailsOptionID = OrderItemID;
                                                sMealDetailsOptionName = OrderItemname;
                                            }
                                        } else {
                                            if (!sCurrentOptionname.equalsIgnoreCase(OrderItemname)) {
                                                if (SelectedNames.size() > 0) {
                                                    ((ActivityMain) getActivity()).TempOCart.Attributes.put(Integer.valueOf(sMealDetailsOptionID), SelectedNames);
                                                    ((ActivityMain) getActivity()).TempOCart.Options.put(Integer.valueOf(sMealDetailsOptionID), SelectedOptions);
                                                    ((ActivityMain) getActivity()).TempOCart.AttributesPrize.put(Integer.valueOf(sMealDetailsOptionID), SPrize);
                                                    ((ActivityMain) getActivity()).TempOCart.Attribs.put(sMealDetailsOptionName, SAttribs);
                                                }
                                                SelectedNames = new HashSet<String>();
                                                SPrize = new HashSet<String>();
                                                SAttribs = new HashSet<String>();
                                                SelectedOptions = new HashSet();
                                                OrderItemID = getOrderDetailsResponse.OrderDetails.Items[i].Options[item].MealOptionID;
                                                OrderItemname = getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionName;
                                                sMealDetailsOptionID = OrderItemID;
                                                sMealDetailsOptionName = OrderItemname;
                                            }
                                        }
                                        // Each group collects item names, MealOptionItemIDs,
                                        // prices and names again. Because these are HashSets,
                                        // duplicate names or IDs within a group collapse to one
                                        // entry. Offset example: two 1.0 prices at option indexes
                                        // 0 and 1 become "1.0" and about "1.0001". The index
                                        // counts across the whole item, not within the group.
                                        SelectedNames.add(getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionItemName);
                                        SelectedOptions.add(getOrderDetailsResponse.OrderDetails.Items[i].Options[item].MealOptionItemID);
                                        // a tiny per-option offset keeps equal prices distinct in the set
                                        SPrize.add(String.valueOf(Float.parseFloat(getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionItemPrice)
                                                + item / 10000f));
                                        SAttribs.add(getOrderDetailsResponse.OrderDetails.Items[i].Options[item].OptionItemName);
                                    }
                                    // Stores the last group, which no name change inside the loop
                                    // ever flushes. SelectedNames is non-empty here whenever the item had at
                                    // least one option.
                                    if (SelectedNames.size() > 0) {
                                        ((ActivityMain) getActivity()).TempOCart.Attributes.put(Integer.valueOf(sMealDetailsOptionID), SelectedNames);
                                        ((ActivityMain) getActivity()).TempOCart.Options.put(Integer.valueOf(sMealDetailsOptionID), SelectedOptions);
                                        ((ActivityMain) getActivity()).TempOCart.AttributesPrize.put(Integer.valueOf(sMealDetailsOptionID), SPrize);
                                        ((ActivityMain) getActivity()).TempOCart.Attribs.put(sMealDetailsOptionName, SAttribs);
                                    }
                                }
                                // The cart entry gets new maps filled with putAll, so clearing
                                // TempOCart just after this removes only TempOCart's mappings. The
                                // option sets themselves are the same objects in both.
                                oCart.Attributes = new HashMap<>();
                                oCart.AttributesPrize = new HashMap<>();
                                oCart.Attribs = new HashMap<>();
                                oCart.Options = new HashMap<>();
                                oCart.Attributes.putAll(((ActivityMain) getActivity()).TempOCart.Attributes);
                                oCart.AttributesPrize.putAll(((ActivityMain) getActivity()).TempOCart.AttributesPrize);
                                oCart.Attribs.putAll(((ActivityMain) getActivity()).TempOCart.Attribs);
                                oCart.Options.putAll(((ActivityMain) getActivity()).TempOCart.Options);
                                ((ActivityMain) getActivity()).settings.CartItemsList.add(oCart);
                                ((ActivityMain) getActivity()).TempOCart.Attributes.clear();
                                ((ActivityMain) getActivity()).TempOCart.AttributesPrize.clear();
                                ((ActivityMain) getActivity()).TempOCart.Attribs.clear();
                                ((ActivityMain) getActivity()).TempOCart.Options.clear();
                            }
                        }
                        ((ActivityMain) getActivity()).selectItem(15);
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * The background thread performs one request and then posts exactly one message to the handler
     * passed in. That handler decides whether the reply is displayed or turned into a cart.
     */
    private class OrderDetailsLoader extends Thread {
        Handler mHandler;

        OrderDetailsLoader(Handler h) {
            mHandler = h;
        }

        public void run() {
            // The field is assigned inside runJSONParser and again here with the returned value.
            // Both writes happen before sendMessage, so the handler reads the final reply.
            getOrderDetailsResponse = runJSONParser();
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            // The count is always -1, which sends both handlers into their total <= 0 branch,
            // where the reply's APIError decides the outcome.
            b.putInt("total", -1);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }

        public clsOrderDetailsResponse runJSONParser() {
            try {
                // The user ID and order ID come from saved preferences, with defaults 0 and ""
                // when absent, so the request always includes both keys.
                Integer iUserID = ((ActivityMain) getActivity()).settings.preference.getInt("UserID", 0);
                String sOrderID = ((ActivityMain) getActivity()).settings.preference.getString("OrderID", "");
                Gson gson = new Gson();

                req1.Controller = "User";
                req1.Action = "getOrderDetail";
                // Hashtable rejects null values. A null Settings.AppLang therefore throws here,
                // and the catch turns that into an empty reply.
                req1.arguments = new Hashtable<String, String>();
                req1.arguments.put("UserID", String.valueOf(iUserID));
                req1.arguments.put("OrderID", sOrderID);
                req1.arguments.put("language", Settings.AppLang);
                String postMessage = gson.toJson(req1);
                HttpParams httpParameters = new BasicHttpParams();
                // The connection and socket-read timeouts both use Settings.RequestTimeOut, in
                // milliseconds. Running past either limit throws, and the catch returns an empty
                // reply.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
                HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpPost post = new HttpPost(Settings.ServiceURL);
                post.setHeader("Content-type", "application/json");
                post.setHeader("Accept", "application/json");
                // The body is Gson's JSON form of req1, with Controller "User", Action
                // "getOrderDetail" and the arguments table, sent as UTF-8.
                post.setEntity(new StringEntity(postMessage, "UTF-8"));
                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();
                // With no body the shared field is emptied, so the handler shows the generic alert.
                getOrderDetailsResponse = new clsOrderDetailsResponse();
                if (entity != null) {
                    InputStream instream = entity.getContent();
                    String result = convertStreamToString(instream);
                    System.out.println("OrderDETAILS " + result);
                    // When there is a body, the whole response text is parsed into the reply type
                    // and replaces the empty object created just above.
                    getOrderDetailsResponse = gson.fromJson(result, clsOrderDetailsResponse.class);
                    instream.close();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
                // Any failure during the request or parsing is printed and yields a freshly
                // constructed reply, which run() then stores in the shared field.
                return new clsOrderDetailsResponse();
            }
            return getOrderDetailsResponse;
        }

        /**
         * The stream is read line by line, and "\n" is appended after every line, including the
         * last. A body "a\r\nb" therefore becomes "a\nb\n". The stream is closed in the finally
         * block even when reading fails.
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
