/*
 * Shows the terms-and-conditions page. When the activity reports a connection, creating the view
 * starts a worker thread. The worker posts a JSON request to the service, parses the reply with
 * Gson into a shared response field, and then messages a handler on the main thread. The handler
 * hides the progress bar and either shows an alert or wraps the returned page description in HTML
 * and loads it into the web view. The worker writes the shared field before sending its message,
 * so the handler reads the finished reply. Without a connection no request is made and this code
 * never makes the bar visible.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsTermsAndConditionsResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class FragmentTermsAndConditions extends Fragment {
	
	/**
	 * Request object reused by every load; runJSONParser overwrites its controller and action and
	 * gives it a fresh argument table each time, so arguments never pile up across loads.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	/**
	 * Written by the worker thread and read by the handler; it is meant to be read only after the
	 * loader's message arrives, since the worker assigns it just before sending.
	 */
	clsTermsAndConditionsResponse getTermsAndConditionsResponse;
	ProgressBar progressBar;
	TermsAndConditionsLoader TermsAndConditions_Loader;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	/**
	 * Runs on every stop of this fragment, so the setting is rewritten whenever the fragment
	 * stops, not only when the screen is left.
	 */
	public void onStop() { 
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 30);
    }
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
		setHasOptionsMenu(true);
		
		progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		
		// The check and the loader start run once per view creation, so recreating the view sends
		// a new request.
		if(((ActivityMain) getActivity()).checkInternetConnection())
		{
			progressBar.setVisibility(View.VISIBLE);
			TermsAndConditions_Loader = new TermsAndConditionsLoader(TermsAndConditionsHandler);
			TermsAndConditions_Loader.start();
		}
				
		return v;
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_with_no_items, menu);
        // Removing the search action clears it whether it came from this menu or from one the
        // activity inflated; removeItem does nothing if the id is absent.
        menu.removeItem(R.id.action_search_main_menu);
    }
	
	/**
	 * Created without a Looper in a field initializer, so it binds to the thread that builds the
	 * fragment, normally the main thread, which lets handleMessage touch views.
	 */
	final Handler TermsAndConditionsHandler = new Handler() {
        public void handleMessage(Message msg) {
        	// Any exception in the branches below, for example when the reply arrives after the
        	// fragment's view or activity is gone, is caught and dropped, leaving the screen
        	// unchanged.
        	try {
        		
        		progressBar.setVisibility(View.GONE);
        		
        		int total = msg.getData().getInt("total");
                // The loader always puts -1 here, so the else branch is the one that runs.
                if (total > 0) 
                {
                }
                else
                {
                	// Three outcomes: no error object gives a generic alert, an error with a
                	// message shows that message, and an error object without a message is taken
                	// as success and renders the page.
                	if(getTermsAndConditionsResponse.APIError == null)
            		{
            			((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
            		}
            		else
            		{
            			if(getTermsAndConditionsResponse.APIError.ErrorMessage != null)
            			{
            				((ActivityMain) getActivity()).displayAlert("", getTermsAndConditionsResponse.APIError.ErrorMessage);
            			}
            			else
            			{
							WebView wv_Content = (WebView)getView().findViewById(R.id.wv_Content);
							
							String text;
							// Inserts the server's page description as raw HTML inside a page with
							// black 12px text and a transparent body, so the layout behind shows
							// through together with the transparent view background set below.
							text = "<html><head>"
									+ "<style type=\"text/css\">body{color: #000; font-size:12px; background-color: transparent;}"
									+ "</style></head>"
									+ "<body>"
									+ getTermsAndConditionsResponse.TermsAndConditions.PageDescription
									+ "</body></html>";
							
							// The charset is set both here and in the load so non-ASCII page text
							// renders correctly. The HTML is loaded as is, not as a data: URL, so a
							// '#' in it does not end the page.
							wv_Content.getSettings().setDefaultTextEncodingName("utf-8");
							wv_Content.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
							wv_Content.setBackgroundColor(Color.TRANSPARENT);
            			}
        			}
                }
        	}
        	catch(Exception e){
			}
        }
    };
	
	/**
	 * Worker thread for one request; it holds the handler it reports to and sends one message
	 * after runJSONParser returns, whether the request worked or not.
	 */
	private class TermsAndConditionsLoader extends Thread {
		Handler mHandler;

        TermsAndConditionsLoader(Handler h) {
            mHandler = h;
        }
        
        public void run() {
        	// Assigning the field before sending the message orders the write ahead of the
        	// handler's read.
        	getTermsAndConditionsResponse = runJSONParser();
        	Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total", -1);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }
        
        /**
         * Returns a fresh empty response on any failure or a null entity, never null.
         */
        public clsTermsAndConditionsResponse runJSONParser() {
            try {
				Gson gson = new Gson();
				
				// Gson serializes the request using its SerializedName keys, so the language table
				// goes out under the Arguments key.
				req1.Controller = "User";
				req1.Action = "getTermsCondition";
				req1.arguments = new Hashtable<String,String>();
				req1.arguments.put("language", Settings.AppLang);
				
				String postMessage = gson.toJson(req1);
				
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect and the read timeout use Settings.RequestTimeOut, so a stalled
				// server ends in an exception handled by the catch below rather than a hung
				// thread.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
		        
		        HttpPost httppost = new HttpPost(Settings.ServiceURL);
		        httppost.setHeader("Content-type", "application/json");
		        httppost.setHeader("Accept", "application/json");
		        httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
		        
		        HttpResponse response = httpclient.execute(httppost);
		        
		        HttpEntity entity = response.getEntity();
		        // Starts from an empty response so a reply with no entity still returns an object.
		        getTermsAndConditionsResponse = new clsTermsAndConditionsResponse();
            	if (entity != null) {
            		InputStream instream = entity.getContent();
            		String result = convertStreamToString(instream);
            		getTermsAndConditionsResponse = gson.fromJson(result, clsTermsAndConditionsResponse.class);
            		instream.close();
            	}
            	return getTermsAndConditionsResponse;
            }
			
            catch(Exception e) {
            	// Failures of any kind, including timeouts and malformed JSON, come back as a new
            	// empty response rather than an exception.
            	System.out.println(e.getMessage());
            	return new clsTermsAndConditionsResponse();
            }
        }

        /**
         * Reads the body line by line with the reader's default charset and appends a newline
         * after every line, so "a\r\nb" becomes "a\nb\n"; on an I/O error it returns what was read
         * so far, and the finally block closes the stream.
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
