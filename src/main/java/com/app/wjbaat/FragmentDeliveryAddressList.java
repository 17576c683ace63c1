/*
 * Lists the signed-in user's saved delivery addresses and lets one be picked for an order or
 * deleted. onCreateView starts GetDeliveryAddressesLoader on a worker thread, which posts the
 * service's JSON reply as a Gson-parsed object and stores it in a shared field. It then sends one
 * message to GetDeliveryAddressesHandler, which spreads each address over eleven parallel lists
 * and hands copies of them to GetDeliveryAddressesAdapter for the ListView. A row click copies
 * that address into static Settings fields when an order is in progress. A confirmed long press
 * stores the row's AddressBookID and starts DeleteDeliveryAddressesLoader, whose handler reports
 * the outcome through the same shared-field-then-message pattern.
 */
package com.app.wjbaat;

import android.app.Dialog;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsDeleteDeliveryAddressResponse;
import com.app.wjbaat.Request.clsGetDeliveryAddressesResponse;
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
import org.apache.http.protocol.HTTP;

public class FragmentDeliveryAddressList extends Fragment {

    /**
     * Made visible when a load or delete request starts; each handler hides it again before
     * inspecting the reply.
     */
    ProgressBar progressBar;
    GetDeliveryAddressesLoader Get_Delivery_Addresses_Loader;
    /**
     * Request object reused for every load; its arguments table is replaced on each call, so keys
     * never carry over between requests.
     */
    clsAPIRequest req1 = new clsAPIRequest();
    /**
     * Written by the loader thread before it posts its message and read by
     * GetDeliveryAddressesHandler only after that message arrives, which is what orders the two
     * accesses.
     */
    clsGetDeliveryAddressesResponse getGetDeliveryAddressesResponse;

    DeleteDeliveryAddressesLoader Delete_Delivery_Address_Loader;
    clsAPIRequest req2 = new clsAPIRequest();
    /**
     * Holds the AddressBookID of the row most recently long-pressed; DeleteDeliveryAddressesLoader
     * reads it when it builds the delete request, so a later long press before Yes replaces the
     * target.
     */
    public String sAddressBookID;
    /**
     * Set by the delete thread and read by DeleteDeliveryAddressesHandler, in the same order as
     * the load response above.
     */
    clsDeleteDeliveryAddressResponse getDeleteDeliveryAddressResponse;

    /**
     * Eleven parallel lists: index i of every list belongs to the same address, because the
     * handler appends one value per address to each list in a single loop.
     */
    final ArrayList<String> List_CityID = new ArrayList<String>();
    final ArrayList<String> List_CityAreaID = new ArrayList<String>();
    final ArrayList<String> List_AddressBookID = new ArrayList<String>();
    final ArrayList<String> List_CityName = new ArrayList<String>();
    final ArrayList<String> List_CityAreaName = new ArrayList<String>();
    final ArrayList<String> List_Company = new ArrayList<String>();
    final ArrayList<String> List_FlatNo = new ArrayList<String>();
    final ArrayList<String> List_Appartment = new ArrayList<String>();
    final ArrayList<String> List_PostCode = new ArrayList<String>();
    final ArrayList<String> List_Address = new ArrayList<String>();
    final ArrayList<String> List_DeliveryInstructions = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Remember this screen as the one to go back to
        ((ActivityMain) getActivity()).settings.setInt("BackScreenFragment",
                26);

    }

    /**
     * Inflates the list layout and starts the address request at once. With no connection nothing
     * is requested, and the progress bar and list keep the layout's own state.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_delivery_address_list, container, false);

        // Without this call the framework would not invoke onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        if (((ActivityMain) getActivity()).checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);
            Get_Delivery_Addresses_Loader = new GetDeliveryAddressesLoader(GetDeliveryAddressesHandler);
            Get_Delivery_Addresses_Loader.start();
        }

        return view;
    }

    /**
     * Adds this screen's menu to the shared options menu, then drops the action_search_main_menu
     * item from it so the search action is not offered here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_delivery_address_list, menu);
        menu.removeItem(R.id.action_search_main_menu);
    }

    /**
     * The add-address action switches the activity to item 25 and reports the event as handled;
     * any other item falls through to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        switch (item.getItemId()) {

            case R.id.action_add_delivery_address:
                ((ActivityMain) getActivity()).selectItem(
                        25);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;

    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Because
     * handleMessage changes views, that thread must be the UI thread.
     */
    final Handler GetDeliveryAddressesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {

                progressBar.setVisibility(View.GONE);

                // The loader always puts -1 here, so the branch below runs on every reply and the
                // three-way check on APIError decides the outcome.
                int total = msg.getData().getInt("total");

                if (total <= 0) {

                    // A reply with no APIError object gets the generic alert, and one whose
                    // ErrorMessage is set shows that message. Only an APIError with a null
                    // ErrorMessage is treated as success and filled into the list.
                    if (getGetDeliveryAddressesResponse.APIError == null) {

                        ((ActivityMain) getActivity()).displayAlert("",
                                "Couldn't process your request, try after sometime.");

                    } else if (getGetDeliveryAddressesResponse.APIError.ErrorMessage != null) {

                        ((ActivityMain) getActivity()).displayAlert("",
                                getGetDeliveryAddressesResponse.APIError.ErrorMessage);

                    } else {

                        // removeAll with the list itself empties it, so a repeated load replaces
                        // the previous addresses instead of appending duplicates.
                        List_CityName.removeAll(List_CityName);
                        List_CityAreaName.removeAll(List_CityAreaName);
                        List_AddressBookID.removeAll(List_AddressBookID);
                        List_CityID.removeAll(List_CityID);
                        List_CityAreaID.removeAll(List_CityAreaID);
                        List_Company.removeAll(List_Company);
                        List_FlatNo.removeAll(List_FlatNo);
                        List_Appartment.removeAll(List_Appartment);
                        List_PostCode.removeAll(List_PostCode);
                        List_Address.removeAll(List_Address);
                        List_DeliveryInstructions.removeAll(List_DeliveryInstructions);

                        // Appends the same index of the reply's address array to every list; two
                        // addresses, for example, leave every list with size 2.
                        for (int i = 0; i < getGetDeliveryAddressesResponse.GetDeliveryAddresses.length; i++) {

                            List_CityName.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].CityName);
                            List_CityAreaName.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].CityAreaName);
                            List_AddressBookID.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].AddressBookID);
                            List_CityID.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].CityID);
                            List_CityAreaID.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].CityAreaID);
                            List_Company.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].Company);
                            List_FlatNo.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].FlatNo);
                            List_Appartment.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].Appartment);
                            List_PostCode.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].PostCode);
                            List_Address.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].Address);
                            List_DeliveryInstructions.add(getGetDeliveryAddressesResponse.GetDeliveryAddresses[i].DeliveryInstructions);

                        }

                        // With at least one address the list gets a new adapter and is made
                        // visible; with none, only the empty-state text is shown.
                        if (getGetDeliveryAddressesResponse.GetDeliveryAddresses.length > 0) {

                            ListView myDeliveryAddressList;

                            myDeliveryAddressList = (ListView) getView().findViewById(R.id.lv_DeliveryAddresses);
                            // The argument order here must match the adapter constructor's
                            // parameter order, since all eleven parameters are plain string lists
                            // and a swap would compile without error.
                            GetDeliveryAddressesAdapter adapter = new GetDeliveryAddressesAdapter(getActivity(),
                                    List_CityName,
                                    List_CityAreaName,
                                    List_AddressBookID,
                                    List_CityID,
                                    List_CityAreaID,
                                    List_Company,
                                    List_FlatNo,
                                    List_Appartment,
                                    List_PostCode,
                                    List_Address,
                                    List_DeliveryInstructions);
                            myDeliveryAddressList.setAdapter(adapter);
                            myDeliveryAddressList.setVisibility(View.VISIBLE);

                        } else {

                            // Shown only when the server reports success with an empty address
                            // array.
                            TextView tv_EmptyText = (TextView) getView().findViewById(R.id.tv_EmptyText);
                            tv_EmptyText.setText("No Delivery Address Stored");
                            tv_EmptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (Exception ex) {

            }

        }
    };

    /**
     * Worker thread that runs the blocking HTTP call off the UI thread and reports back to the
     * given handler.
     */
    private class GetDeliveryAddressesLoader extends Thread {

        Handler mHandler;

        GetDeliveryAddressesLoader(Handler h) {
            mHandler = h;
        }

        /**
         * Stores the parsed reply in the shared field before sending the message, so the handler
         * always finds the value for this request.
         */
        public void run() {

            getGetDeliveryAddressesResponse = runJSONParser();

            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total", -1);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }

        /**
         * Builds the getDeliveryAddress request, posts it as JSON and parses the reply into a
         * clsGetDeliveryAddressesResponse. It never returns null, because both the missing-entity
         * path and the exception path substitute a new object.
         */
        public clsGetDeliveryAddressesResponse runJSONParser() {

            try {

                // A missing UserID preference is sent as "0" and a missing chosen city as an empty
                // string.
                Integer iUserID = ((ActivityMain) getActivity()).settings.preference.getInt("UserID", 0);
                String sCityID = ((ActivityMain) getActivity()).settings.preference.getString("ChosenCityID", "");
                String sCityAreaID = Settings.sCoverCityAreaID;

                // When the order-delivery-address flag is set, both city filters are sent as empty
                // strings instead of the chosen city and covered area.
                if (Settings.sOrDeR_DeliveryAddress) {
                    sCityID = "";
                    sCityAreaID = "";
                }

                Gson gson = new Gson();

                // set request parameters
                req1.Controller = "User";
                req1.Action = "getDeliveryAddress";
                req1.arguments = new Hashtable<String, String>();
                req1.arguments.put("language", Settings.AppLang);
                req1.arguments.put("UserID", String.valueOf(iUserID));
                req1.arguments.put("CityID", sCityID);
                req1.arguments.put("CityAreaID", sCityAreaID);

                // Gson serialises the Controller, Action and arguments fields of req1 into the
                // JSON request body.
                String postMessage = gson.toJson(req1);

                // The same Settings.RequestTimeOut bounds both connecting and waiting for data, so
                // a stalled server ends in the catch block below.
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        Settings.RequestTimeOut);
                HttpConnectionParams
                        .setSoTimeout(httpParams, Settings.RequestTimeOut);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                HttpPost httppost = new HttpPost(Settings.ServiceURL);

                // The headers mark the body as JSON and ask for a JSON reply, which the Gson call
                // below expects.
                httppost.setHeader("Content-type",
                        "application/json");
                httppost.setHeader("Accept", "application/json");

                StringEntity se;
                // The body is encoded as UTF-8, so non-ASCII argument values are sent intact.
                se = new StringEntity(postMessage, HTTP.UTF_8);
                httppost.setEntity(se);
                HttpResponse response = httpclient
                        .execute(httppost);

                HttpEntity entity = response.getEntity();
                // Reset before the entity check, so a reply without a body still returns a fresh
                // object rather than the previous request's result.
                getGetDeliveryAddressesResponse = new clsGetDeliveryAddressesResponse();

                if (entity != null) {

                    InputStream instream = entity.getContent();
                    String result = convertStreamToString(instream);

                    // The whole body text is mapped onto clsGetDeliveryAddressesResponse. A body
                    // that is not valid JSON makes Gson throw, and the catch below replaces the
                    // result.
                    getGetDeliveryAddressesResponse = gson.fromJson(result,
                            clsGetDeliveryAddressesResponse.class);

                    instream.close();

                }

            } catch (Exception e) {
                System.out.println(e.getMessage());
                // Any failure while building, sending or parsing replaces the response with a
                // fresh object, so the handler still has something to inspect, as does a reply with
                // no entity.
                getGetDeliveryAddressesResponse = new clsGetDeliveryAddressesResponse();
            }

            return getGetDeliveryAddressesResponse;
        }

        /**
         * Reads the stream to its end and returns it as text, closing the stream whether or not
         * reading fails.
         */
        public String convertStreamToString(InputStream is) {

        /*
         * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so each line is given "\n" again: a body
                    // "a\r\nb" becomes "a\nb\n".
                    sb.append(line + "\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closing in finally releases the connection's stream even when readLine
                    // throws; whatever text was read before the failure is still returned.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return sb.toString();
        }
    }

    /**
     * Adapter that renders one row per address from private copies of the fragment's parallel
     * lists.
     */
    final class GetDeliveryAddressesAdapter extends BaseAdapter {

        private ArrayList<String> mListCityID = new ArrayList<String>();
        private ArrayList<String> mListCityAreaID;
        private ArrayList<String> mListAddressBookID;
        private ArrayList<String> mListCityName = new ArrayList<String>();
        private ArrayList<String> mListCityAreaName;
        private ArrayList<String> mListCompany;
        private ArrayList<String> mListFlatNo;
        private ArrayList<String> mListAppartment;
        private ArrayList<String> mListPostCode;
        private ArrayList<String> mListAddress;
        private ArrayList<String> mListDeliveryInstructions;
        private LayoutInflater mInflater;
        public ImageLoader imageLoader;

        /**
         * Each list is copied into a new ArrayList, so clearing or refilling the fragment's lists
         * on a later load leaves this adapter's rows unchanged.
         */
        public GetDeliveryAddressesAdapter(Context context,
                                           ArrayList<String> List_CityName,
                                           ArrayList<String> List_CityAreaName,
                                           ArrayList<String> List_AddressBookID,
                                           ArrayList<String> List_CityID,
                                           ArrayList<String> List_CityAreaID,
                                           ArrayList<String> List_Company,
                                           ArrayList<String> List_FlatNo,
                                           ArrayList<String> List_Appartment,
                                           ArrayList<String> List_PostCode,
                                           ArrayList<String> List_Address,
                                           ArrayList<String> List_DeliveryInstructions) {

            mListCityName.addAll(List_CityName);

            mListCityAreaName = new ArrayList<String>();
            mListCityAreaName.addAll(List_CityAreaName);

            mListAddressBookID = new ArrayList<String>();
            mListAddressBookID.addAll(List_AddressBookID);

            mListCityID = new ArrayList<String>();
            mListCityID.addAll(List_CityID);

            mListCityAreaID = new ArrayList<String>();
            mListCityAreaID.addAll(List_CityAreaID);

            mListCompany = new ArrayList<String>();
            mListCompany.addAll(List_Company);

            mListFlatNo = new ArrayList<String>();
            mListFlatNo.addAll(List_FlatNo);

            mListAppartment = new ArrayList<String>();
            mListAppartment.addAll(List_Appartment);

            mListPostCode = new ArrayList<String>();
            mListPostCode.addAll(List_PostCode);

            mListAddress = new ArrayList<String>();
            mListAddress.addAll(List_Address);

            mListDeliveryInstructions = new ArrayList<String>();
            mListDeliveryInstructions.addAll(List_DeliveryInstructions);

            mInflater = LayoutInflater.from(context);

            imageLoader = new ImageLoader(context);
        }

        @Override
        public int getCount() {
            // The row count comes from the city-ID copy, which has the same length as every other
            // list because they were filled together.
            return mListCityID.size();
        }

        /**
         * Row data is never fetched through getItem or getItemId; the listeners below read the
         * copied lists directly by position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view;
            // A new row is inflated on every call, so each row starts from the layout's own
            // visibility, which the checks below only ever switch to VISIBLE.
            view = mInflater.inflate(R.layout.fragment_delivery_address_list_item, parent, false);

            final TextView tv_Counter = (TextView) view.findViewById(R.id.tv_Counter);
            final TextView tv_CompanyName = (TextView) view.findViewById(R.id.tv_CompanyName);
            final TextView tv_FlatHouseNo = (TextView) view.findViewById(R.id.tv_FlatHouseNo);
            final TextView tv_Apartment = (TextView) view.findViewById(R.id.tv_Apartment);
            final TextView tv_Postcode = (TextView) view.findViewById(R.id.tv_Postcode);
            final TextView tv_Address = (TextView) view.findViewById(R.id.tv_Address);
            final TextView tv_AreaName = (TextView) view.findViewById(R.id.tv_AreaName);
            final TextView tv_CityName = (TextView) view.findViewById(R.id.tv_CityName);
            final TextView tv_DeliveryInstructions = (TextView) view.findViewById(R.id.tv_DeliveryInstructions);

            // Positions are zero-based, so the first row shows "1".
            tv_Counter.setText(String.valueOf(position + 1));

            // Each optional field is filled and shown only when its value is not an empty string;
            // an empty value leaves the view as the layout defines it.
            if (!mListCompany.get(position).equalsIgnoreCase("")) {
                tv_CompanyName.setText(mListCompany.get(position));
                tv_CompanyName.setVisibility(View.VISIBLE);
            }

            if (!mListFlatNo.get(position).equalsIgnoreCase("")) {
                tv_FlatHouseNo.setText(mListFlatNo.get(position));
                tv_FlatHouseNo.setVisibility(View.VISIBLE);
            }

            if (!mListAppartment.get(position).equalsIgnoreCase("")) {
                tv_Apartment.setText(mListAppartment.get(position));
                tv_Apartment.setVisibility(View.VISIBLE);
            }

            if (!mListPostCode.get(position).equalsIgnoreCase("")) {
                tv_Postcode.setText(mListPostCode.get(position));
                tv_Postcode.setVisibility(View.VISIBLE);
            }

            if (!mListAddress.get(position).equalsIgnoreCase("")) {
                tv_Address.setText(mListAddress.get(position));
                tv_Address.setVisibility(View.VISIBLE);
            }

            if (!mListCityAreaName.get(position).equalsIgnoreCase("")) {
                tv_AreaName.setText(mListCityAreaName.get(position));
                tv_AreaName.setVisibility(View.VISIBLE);
            }

            if (!mListCityName.get(position).equalsIgnoreCase("")) {
                tv_CityName.setText(mListCityName.get(position));
                tv_CityName.setVisibility(View.VISIBLE);
            }

            if (!mListDeliveryInstructions.get(position).equalsIgnoreCase("")) {
                // Instructions are prefixed without a space: "Ring twice" is shown as "Note:Ring
                // twice".
                tv_DeliveryInstructions.setText(("Note:" + mListDeliveryInstructions.get(position)));
                tv_DeliveryInstructions.setVisibility(View.VISIBLE);
            }

            // The click listener is attached only when the FromOrderProcess preference equals
            // "Yes" in any letter case; otherwise a tap does nothing and only the long press
            // works.
            if (((ActivityMain) getActivity()).settings.preference
                    .getString("FromOrderProcess", "")
                    .equalsIgnoreCase("Yes")) {

                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Copy the chosen address into the order fields
                        Settings.sTemp_CityID = mListCityID.get(position);
                        Settings.sTemp_City = mListCityName.get(position);
                        Settings.sTemp_CityAreaID = mListCityAreaID.get(position);
                        Settings.sTemp_CityArea = mListCityAreaName.get(position);
                        Settings.sTemp_Company = mListCompany.get(position);
                        Settings.sTemp_FlatOrHouseNo = mListFlatNo.get(position);
                        Settings.sTemp_ApartmentOrLocality = mListAppartment.get(position);
                        Settings.sTemp_Postcode = mListPostCode.get(position);
                        Settings.sTemp_Address = mListAddress.get(position);
                        Settings.sTemp_DeliveryInstruction = mListDeliveryInstructions.get(position);

                        // The chosen address is always copied into the Settings fields, but item
                        // 17 is selected only when the order-delivery-address flag is not set.
                        if (!Settings.sOrDeR_DeliveryAddress) {
                            ((ActivityMain) getActivity()).selectItem(
                                    17);
                        }
                    }
                });
            }

            // A long press opens a confirmation dialog; no delete request is sent until Yes is
            // tapped.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.custom_dialog_confirm_delete_delivery_address);
                    dialog.show();
                    // The target ID is stored when the dialog opens, not when Yes is tapped, so
                    // the delete thread reads whichever row was long-pressed last.
                    sAddressBookID = mListAddressBookID.get(position);
                    TextView mCancelButton = (TextView) dialog
                            .findViewById(R.id.CancelButton);
                    TextView mYesButton = (TextView) dialog
                            .findViewById(R.id.YesButton);
                    mYesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // click Yes
                            dialog.dismiss();

                            // Without a connection the dialog simply closes and no request is
                            // made.
                            if (((ActivityMain) getActivity()).checkInternetConnection()) {
                                progressBar.setVisibility(View.VISIBLE);
                                Delete_Delivery_Address_Loader = new DeleteDeliveryAddressesLoader(DeleteDeliveryAddressesHandler);
                                Delete_Delivery_Address_Loader.start();
                            }
                        }
                    });
                    mCancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Click Cancel
                            dialog.dismiss();
                        }
                    });
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

            return view;
        }
    }

    /**
     * Reports the delete outcome on the UI thread, using the same three-way APIError check as the
     * load handler.
     */
    final Handler DeleteDeliveryAddressesHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {

                progressBar.setVisibility(View.GONE);

                int total = msg.getData().getInt("total");

                // DeleteDeliveryAddressesLoader always sends -1, so this branch runs for every
                // reply.
                if (total <= 0) {

                    if (getDeleteDeliveryAddressResponse.APIError == null) {

                        ((ActivityMain) getActivity()).displayAlert("",
                                "Couldn't process your request, try after sometime.");

                    } else if (getDeleteDeliveryAddressResponse.APIError.ErrorMessage != null) {

                        ((ActivityMain) getActivity()).displayAlert("",
                                getDeleteDeliveryAddressResponse.APIError.ErrorMessage);

                    } else {

                        // On success the server's message is toasted, and item 26 is selected.
                        // This is the same value onStop records for this screen.
                        Toast.makeText(getActivity(),
                                getDeleteDeliveryAddressResponse.DeleteDeliveryAddress.message,
                                Toast.LENGTH_LONG).show();

                        ((ActivityMain) getActivity()).selectItem(26);

                    }
                }
            } catch (Exception ex) {

            }

        }
    };

    /**
     * This worker thread sends the delete request for sAddressBookID. Like the loader above, it
     * posts a single message with total -1 once the reply is stored.
     */
    private class DeleteDeliveryAddressesLoader extends Thread {

        Handler mHandler;

        DeleteDeliveryAddressesLoader(Handler h) {
            mHandler = h;
        }

        /**
         * Stores the reply in the shared field first, then sends the message, so the handler reads
         * this request's result.
         */
        public void run() {

            getDeleteDeliveryAddressResponse = runJSONParser();

            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total", -1);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }

        /**
         * Posts the DeleteDeliveryAddress request for sAddressBookID and parses the reply. Like
         * the load request, it returns a fresh object instead of null on any failure.
         */
        public clsDeleteDeliveryAddressResponse runJSONParser() {

            try {

                Gson gson = new Gson();

                // set request parameters
                req2.Controller = "User";
                req2.Action = "DeleteDeliveryAddress";
                req2.arguments = new Hashtable<String, String>();
                req2.arguments.put("language", Settings.AppLang);
                // String.valueOf turns a null sAddressBookID into the text "null" rather than
                // throwing.
                req2.arguments.put("AddressBookID",
                        String.valueOf(sAddressBookID));

                String postMessage = gson.toJson(req2);

                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams,
                        Settings.RequestTimeOut);
                HttpConnectionParams
                        .setSoTimeout(httpParams, Settings.RequestTimeOut);
                HttpClient httpclient = new DefaultHttpClient(httpParams);
                HttpPost httppost = new HttpPost(Settings.ServiceURL);

                httppost.setHeader("Content-type",
                        "application/json");
                httppost.setHeader("Accept", "application/json");

                StringEntity se;
                se = new StringEntity(postMessage, HTTP.UTF_8);
                httppost.setEntity(se);
                HttpResponse response = httpclient
                        .execute(httppost);

                HttpEntity entity = response.getEntity();
                // Reset before the entity check, so a reply with no body yields a new empty
                // response object.
                getDeleteDeliveryAddressResponse = new clsDeleteDeliveryAddressResponse();

                if (entity != null) {

                    InputStream instream = entity.getContent();
                    String result = convertStreamToString(instream);

                    // A body that is not valid JSON makes Gson throw, and the catch below replaces
                    // the result with a new object.
                    getDeleteDeliveryAddressResponse = gson.fromJson(result,
                            clsDeleteDeliveryAddressResponse.class);

                    instream.close();

                }

            } catch (Exception e) {
                System.out.println(e.getMessage());
                getDeleteDeliveryAddressResponse = new clsDeleteDeliveryAddressResponse();
            }

            return getDeleteDeliveryAddressResponse;
        }

        /**
         * Reads the delete reply to its end in the same way as the loader's reader, closing the
         * stream in finally.
         */
        public String convertStreamToString(InputStream is) {

        /*
         * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            StringBuilder sb = new StringBuilder();

            String line = null;
            try {
                // Each line loses its terminator on reading and gets "\n" back, so the text always
                // ends with a newline when any line was read.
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
