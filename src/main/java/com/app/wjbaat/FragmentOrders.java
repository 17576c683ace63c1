/*
 * Shows the signed-in user's order list. When the view is created and a connection is available, a
 * background thread posts a JSON request for the user's orders, parses the reply into a shared
 * response field, then messages a handler that reads that field. The handler reports errors
 * through alerts. Otherwise it copies each order's fields into nine parallel string lists and
 * binds them to a list adapter, or shows an empty-state message when there are no orders. Tapping
 * a row saves its order ID to settings and asks the activity to switch screens, and the account
 * menu item routes by whether a user ID is stored.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsOrdersResponse;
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

public class FragmentOrders extends Fragment {

	/**
	 * Request object reused for each load; its controller, action and arguments are overwritten
	 * before it is serialized.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	
	/**
	 * Written by the loader thread before it sends its message and read by OrdersHandler
	 * afterwards; the message itself carries no order data, so the handler depends on this field.
	 */
	clsOrdersResponse getOrdersResponse;
	OrdersLoader Orders_Loader;
	ProgressBar progressBar;
    
    /**
     * These nine lists are parallel: the handler clears and refills all of them in one loop, so
     * index i in each refers to the same order.
     */
    final ArrayList<String> List_OrderID = new ArrayList<String>();	// Store Order ID List
    final ArrayList<String> List_FirstName = new ArrayList<String>();	// Store First Name List
    final ArrayList<String> List_LastName = new ArrayList<String>();	// Store Last Name List
    final ArrayList<String> List_OrderEmail = new ArrayList<String>();	// Store Order Email List
    final ArrayList<String> List_OrderNumber = new ArrayList<String>();	// Store Order Number List
    final ArrayList<String> List_OrderStatus = new ArrayList<String>();	// Store Status List
    final ArrayList<String> List_OrderTotalAmount = new ArrayList<String>();	// Store Order Total Amount List
    final ArrayList<String> List_OrderPaymentStatus = new ArrayList<String>();	// Store Order Payment Status List
    final ArrayList<String> List_OrderDateTime = new ArrayList<String>();	// Store Order Date Time
    
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);	
	}
	
	
	@Override
	public void onStop() {
		// Records 2 under BackScreenFragment in the activity's settings each time the fragment
		// stops.
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment",2);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_orders, container, false);
		
		// Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
		setHasOptionsMenu(true);
		
		
		// Set Progress Bar
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		// Show all Orders of the current User
		if(((ActivityMain)getActivity()).checkInternetConnection()==true)
        {			
			// Stays visible until OrdersHandler hides it; with no connection nothing is loaded and
			// the bar is never shown.
			progressBar.setVisibility(View.VISIBLE);				
			// Load orders in background thread
			Orders_Loader = new OrdersLoader(OrdersHandler);
        	// The thread only fetches and parses; all view work happens when OrdersHandler
        	// receives its message.
        	Orders_Loader.start();
        }        
		
		return view;
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        inflater.inflate(R.menu.menu_fragment_orders, menu);
        // Drops the search action from the inflated menu while this screen shows.
        menu.removeItem(R.id.action_search_main_menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_my_account:
            {
            	// A missing UserID reads as 0, so both a missing and a non-positive ID take the
            	// first branch (item 21); any positive ID goes to item 3.
            	int iUserID = ((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
       		 
           	 	if(iUserID<=0)
           	 	{
           	 		((ActivityMain)getActivity()).selectItem(21);
           	 	}
           	 	else
           	 	{
           	 		((ActivityMain)getActivity()).selectItem(3);
           	 	}
            	
            	return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
	
	

	/**
	 * Thread that performs the network call away from the handler's thread and signals completion
	 * through the handler passed to its constructor.
	 */
	private class OrdersLoader extends Thread {
		
	    Handler mHandler;
	     
	    OrdersLoader(Handler h) {
	        mHandler = h;
	    }
	 
	   
	    public void run() {
	    	
	    	// The result goes into the fragment field, not the message, so the handler must read
	    	// getOrdersResponse.
	    	getOrdersResponse = runJSONParser();
	    	
	    	Message msg = mHandler.obtainMessage();
	    	Bundle b = new Bundle();
	    	// total is always -1, which fails the handler's total > 0 check, so the handler always
	    	// goes on to inspect the response.
	    	b.putInt("total", -1);
	    	msg.setData(b);
	    	mHandler.sendMessage(msg);
	    }
		    
	    /**
	     * Builds the getUserOrderList request, posts it and parses the JSON reply into a
	     * clsOrdersResponse; any exception along the way yields a fresh default response instead.
	     */
	    public clsOrdersResponse runJSONParser() {
	    	
	    	try
            {
	    		
	    		
	    		// Get Current User ID
	    		Integer iUserID = ((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
	 	    	
	    		
	    		Gson gson = new Gson();        		        
	    		
	    		// UserID travels as a string in the arguments table; with no stored ID it is sent
	    		// as "0".
	    		req1.Controller = "User";
	    		req1.Action = "getUserOrderList";
	    		req1.arguments = new Hashtable<String, String>();         		
	    		req1.arguments.put("UserID", String.valueOf(iUserID));        		
	    		
	    		// convert java object to JSON format,
	    		// and returned as JSON formatted string
	    		String postMessage = gson.toJson(req1);
	    		
	    		HttpParams httpParameters = new BasicHttpParams();
	            // The same Settings.RequestTimeOut bounds both connecting and waiting for data; a
	            // timeout throws and lands in the catch below.
	            HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
                HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
	    		
	    		HttpClient httpClient = new DefaultHttpClient(httpParameters);
	    		HttpPost request = new HttpPost(Settings.ServiceURL);
	    		request.setHeader("Content-type", "application/json");
	    		request.setHeader("Accept", "application/json");
	    		// The body is encoded as UTF-8 to match the JSON content type declared above.
	    		request.setEntity(new StringEntity(postMessage, "UTF-8"));
	    		
	    		HttpResponse response = httpClient.execute(request);
	    				
	    		// Get Response
	    		HttpEntity entity = response.getEntity();
	    		// Default response kept as the result if the reply has no entity.
	    		getOrdersResponse = new clsOrdersResponse();
	    		if (entity != null) {
	    		    
	    			InputStream instream = entity.getContent();
	    		    String result = convertStreamToString(instream);
	    		    
	    		    // Overwrites the default with the parsed reply; a body that cannot be read as
	    		    // clsOrdersResponse throws and falls to the catch.
	    		    getOrdersResponse = gson.fromJson(result, clsOrdersResponse.class);	    		    
	    		    
	    		    // Closing the input stream will trigger connection release
	    		    instream.close();    		    
	    		}
                
            }
            catch(Exception e)
            {
            	System.out.println(e.getMessage());
            	// Replaces whatever the field held, so a response from an earlier load is not
            	// reused after a failure.
            	getOrdersResponse=new clsOrdersResponse();
            }
            
	    	return getOrdersResponse;
	    }
	    
	    
	    /**
	     * Reads the stream line by line and rejoins lines with \n, so a body without a trailing
	     * newline gains one. An IOException mid-read returns what was read so far, and the stream
	     * is closed here in every case.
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
	 * Created without a Looper argument, so handleMessage runs on the thread that constructs the
	 * fragment, not on the loader thread.
	 */
	final Handler OrdersHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
                try
                {
                	// Hidden first so the spinner goes away on every outcome, including the alert
                	// branches.
                	progressBar.setVisibility(View.GONE);
                	
                	int total = msg.getData().getInt("total");
                	
                	if(total > 0)                    	
                		return;

                	// A reply with no APIError object is treated as a failure. An APIError with a
                	// non-null ErrorMessage is shown as is, and an APIError whose ErrorMessage is
                	// null is the success case handled in the else branch.
                	if(getOrdersResponse.APIError == null)
                	{
                		((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
                	}
                	else if(getOrdersResponse.APIError.ErrorMessage != null)
                	{                    		
                		((ActivityMain)getActivity()).displayAlert("", getOrdersResponse.APIError.ErrorMessage);
                	}
                	else
                	{
                		// Calling removeAll with the list itself empties it, so a repeat load does
                		// not append to the old orders.
                		List_OrderID.removeAll(List_OrderID);
                		List_FirstName.removeAll(List_FirstName);
                		List_LastName.removeAll(List_LastName);
                		List_OrderEmail.removeAll(List_OrderEmail);
                		List_OrderNumber.removeAll(List_OrderNumber);
                		List_OrderStatus.removeAll(List_OrderStatus);
                		List_OrderTotalAmount.removeAll(List_OrderTotalAmount);
                		List_OrderPaymentStatus.removeAll(List_OrderPaymentStatus);
                		List_OrderDateTime.removeAll(List_OrderDateTime);
                		
                		// Each order adds one entry to every list in the same order, keeping the
                		// lists parallel; for example, two orders give each list entries at
                		// indexes 0 and 1.
                		for(int i=0;i<getOrdersResponse.Orders.length;i++)
                		{
                			
                			List_OrderID.add(getOrdersResponse.Orders[i].OrderID);
                			List_FirstName.add(getOrdersResponse.Orders[i].FirstName);
                			List_LastName.add(getOrdersResponse.Orders[i].LastName);
                			List_OrderEmail.add(getOrdersResponse.Orders[i].OrderEmail);
                			List_OrderNumber.add(getOrdersResponse.Orders[i].OrderNumber);
                			List_OrderStatus.add(getOrdersResponse.Orders[i].OrderStatus);
                			List_OrderTotalAmount.add(getOrdersResponse.Orders[i].OrderTotalAmount);
                			List_OrderPaymentStatus.add(getOrdersResponse.Orders[i].OrderPaymentStatus);
                			List_OrderDateTime.add(getOrdersResponse.Orders[i].OrderDateTime);
                			
                		}
                		
                		if(getOrdersResponse.Orders.length>0)
                		{
                			// Get ListView
                        	ListView lv_Orders = (ListView) getView().findViewById(R.id.lv_Orders);
                            
                            // Initiate Adapter & Bind data                            
                            OrdersAdapter adapter = new OrdersAdapter(getActivity(),List_OrderID,List_FirstName,List_LastName,List_OrderEmail,List_OrderNumber,List_OrderStatus,List_OrderTotalAmount,List_OrderPaymentStatus,List_OrderDateTime);
                            
                            // Set adapter
                            lv_Orders.setAdapter(adapter);
                            
                            lv_Orders.setVisibility(View.VISIBLE);
                		}
                		else
                		{
                			// With zero orders the list view is left untouched and only the empty
                			// text is shown.
                			TextView tv_EmptyText = (TextView) getView().findViewById(R.id.tv_EmptyText);
                			tv_EmptyText.setText("You have not placed any Order so far");
                			tv_EmptyText.setVisibility(View.VISIBLE);
                		}
                		
                	}                	
                }
                catch(Exception exp)
                {
                	
                }
        }
    };
    
    /**
     * Binds the parallel order lists to rows; each row reads the same index from every list.
     */
    final class OrdersAdapter extends BaseAdapter {
        
        private ArrayList<String> mListOrderID = new ArrayList<String>();
        private ArrayList<String> mListFirstName;
        private ArrayList<String> mListLastName;
        private ArrayList<String> mListOrderEmail;
        private ArrayList<String> mListOrderNumber;
        private ArrayList<String> mListOrderStatus;
        private ArrayList<String> mListOrderTotalAmount;
        private ArrayList<String> mListOrderPaymentStatus;
        private ArrayList<String> mListOrderDateTime;
        
        private LayoutInflater mInflater;
        public ImageLoader imageLoader;
        
        public OrdersAdapter(Context context,ArrayList<String> List_OrderID,ArrayList<String> List_FirstName,ArrayList<String> List_LastName,ArrayList<String> List_OrderEmail,ArrayList<String> List_OrderNumber,ArrayList<String> List_OrderStatus,ArrayList<String> List_OrderTotalAmount,ArrayList<String> List_OrderPaymentStatus,ArrayList<String> List_OrderDateTime) {                
        	// Copies rather than keeps the caller's lists, so the fragment can clear and refill
        	// its own lists without affecting this adapter.
        	mListOrderID.addAll(List_OrderID);
        	mListFirstName = new ArrayList<String>();
        	mListFirstName.addAll(List_FirstName);
            mListLastName = new ArrayList<String>();
            mListLastName.addAll(List_LastName);
            mListOrderEmail = new ArrayList<String>();
            mListOrderEmail.addAll(List_OrderEmail);
            mListOrderNumber = new ArrayList<String>();
            mListOrderNumber.addAll(List_OrderNumber);
            mListOrderStatus = new ArrayList<String>();
            mListOrderStatus.addAll(List_OrderStatus);
            mListOrderTotalAmount = new ArrayList<String>();
            mListOrderTotalAmount.addAll(List_OrderTotalAmount);
            mListOrderPaymentStatus = new ArrayList<String>();
            mListOrderPaymentStatus.addAll(List_OrderPaymentStatus);
            mListOrderDateTime = new ArrayList<String>();
            mListOrderDateTime.addAll(List_OrderDateTime);            
            mInflater = LayoutInflater.from(context);
            imageLoader=new ImageLoader(context);
        }               
        
        @Override
        public int getCount() {
            // The row count comes from the order ID list alone, so every other list must be at
            // least this long for getView to succeed.
            return mListOrderID.size();
        }
 
        /**
         * Rows are built from the position directly, so no item object or stable ID is exposed.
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
            // A new row view is inflated on every call; convertView is not reused.
            View view = mInflater.inflate(R.layout.fragment_orders_list_item, parent, false);
            
            TextView tv_OrderCounter = (TextView) view.findViewById(R.id.tv_OrderCounter);
            TextView tv_OrderNumber = (TextView) view.findViewById(R.id.tv_OrderNumber);
            TextView tv_OrderTotalAmount = (TextView) view.findViewById(R.id.tv_OrderTotalAmount);
            TextView tv_OrderDate = (TextView) view.findViewById(R.id.tv_OrderDate);
            TextView tv_PaymentStatus = (TextView) view.findViewById(R.id.tv_PaymentStatus);
            TextView tv_OrderStatus = (TextView) view.findViewById(R.id.tv_OrderStatus);
            
            // Odd positions get the title_bg background, striping the rows: position 0 stays
            // plain, position 1 is shaded, and position 2 is plain again.
            if(position%2 == 1)
            	view.setBackgroundResource(R.drawable.title_bg);
            
            // The counter is one-based: position 0 shows 1, position 4 shows 5.
            tv_OrderCounter.setText(String.valueOf(position + 1));            
            tv_OrderNumber.setText(mListOrderNumber.get(position));
            // Shows the amount string as received, prefixed with Settings.Currency and a space; no
            // number formatting is applied.
            tv_OrderTotalAmount.setText("Order Total : " + Settings.Currency + " " + mListOrderTotalAmount.get(position));
            tv_OrderDate.setText("Ordered On : " + mListOrderDateTime.get(position));       
            tv_PaymentStatus.setText("Payment Status : " + mListOrderPaymentStatus.get(position));
            tv_OrderStatus.setText(mListOrderStatus.get(position));
            
            // position is final so the listener can capture it. The click saves this row's order
            // ID under OrderID before selectItem(27) is called, so the ID is already stored when
            // the activity switches.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	((ActivityMain)getActivity()).settings.setString("OrderID", mListOrderID.get(position));
                	((ActivityMain)getActivity()).selectItem(27);
                    
                    return;                       
                }
            });
            
            return view;
        } 
        
    }

	
	
}
