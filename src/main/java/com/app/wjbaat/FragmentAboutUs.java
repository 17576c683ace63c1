/*
 * Fetches a static page's HTML from the service and shows it in a WebView. When the activity
 * reports a connection, onCreateView shows the progress bar and starts a thread. The thread reads
 * PageID from settings, posts a getStaticpage request with the app language, and parses the JSON
 * reply with Gson into getAboutUsResponse. It then messages AboutUsHandler, which hides the
 * progress bar and shows either an alert or the page.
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
import com.app.wjbaat.Request.clsAboutUsResponse;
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

public class FragmentAboutUs extends Fragment 
{
	clsAPIRequest req1 = new clsAPIRequest();
	clsAboutUsResponse getAboutUsResponse;
	ProgressBar progressBar;
	AboutUsLoader AboutUs_Loader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);                
    }
	

    @Override
    public void onStop() {        
    	super.onStop();  
    	
    	((ActivityMain)getActivity()).settings.setInt("BackScreenFragment",28);
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) 
    {
    	View view = inflater.inflate(R.layout.fragment_about_us, container, false);
    	
        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);
        
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
               
        // Without a connection no request is made and the WebView stays empty.
        if (((ActivityMain) getActivity()).checkInternetConnection())
        {
        	progressBar.setVisibility(View.VISIBLE); 
    	    AboutUs_Loader = new AboutUsLoader(AboutUsHandler);
    	    AboutUs_Loader.start();
        }
    	return(view);
    }
		
    /**
     * Bound to the looper of the thread that constructs the fragment, which is where handleMessage
     * runs and touches views.
     */
    final Handler 	AboutUsHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{ 
			try {
				progressBar.setVisibility(View.GONE);
				
				int total = msg.getData().getInt("total");
		    	// The loader always sends total as -1, so every reply is handled here.
		    	if (total<= 0)
		    	{
		    		// A null APIError gives the generic alert and an error message is shown as is.
		    		// Only an APIError with a null message leads to the page being rendered. Any
		    		// exception is dropped, for example one from a detached fragment whose getView
		    		// returns null.
		    		if (getAboutUsResponse.APIError==null){
						((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}else if(getAboutUsResponse.APIError.ErrorMessage!=null){					
						((ActivityMain) getActivity()).displayAlert("", getAboutUsResponse.APIError.ErrorMessage);					
					}else{
						WebView wv_Content = (WebView)getView().findViewById(R.id.wv_Content);
													
						// PageDescription is inserted as raw HTML into the body, with a small
						// inline style for text colour and size.
						String text = "<html><head>"
								+ "<style type=\"text/css\">body{color: #000; font-size:12px; background-color:}"
								+ "</style></head>"
								+ "<body>"
								+ getAboutUsResponse.AboutUs.PageDescription
								+ "</body></html>";
										
						wv_Content.getSettings().setDefaultTextEncodingName("utf-8");
						// The content is decoded as utf-8, and with a null base URL the document's
						// base is about:blank.
						wv_Content.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
						// The WebView is made transparent so the layout's background shows behind
						// the text.
						wv_Content.setBackgroundColor(Color.TRANSPARENT); 
					}		    		
				}
			} 
			catch (Exception ignored) 
			{						
			}
		}
	};
	
	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
	        super.onCreateOptionsMenu(menu, inflater);
	        inflater.inflate(R.menu.menu_with_no_items, menu);
	        // The search item is removed from the inflated menu, if present, so this screen shows
	        // no search action.
	        menu.removeItem(R.id.action_search_main_menu);
	 }
    
    private class AboutUsLoader extends Thread {
		Handler mHandler;
		AboutUsLoader(Handler h) {
			mHandler = h;
		}

		public void run() {
			getAboutUsResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
   	    	
   	public clsAboutUsResponse runJSONParser() 
	{    
	    try
		{
	    	// This runs on the loader thread; if the fragment is detached, getActivity returns
	    	// null and the catch returns an empty response.
	    	String PageID = ((ActivityMain)getActivity()).settings.preference.getString("PageID", "");
			   
       		Gson gson = new Gson();
	
       		req1.Controller = "User";
       		req1.Action = "getStaticpage";
       		req1.arguments= new Hashtable<String, String>();
       		req1.arguments.put("language", Settings.AppLang);
       		req1.arguments.put("PageID", PageID);
       		        		
       		String postMessage=gson.toJson(req1);
       		
       		HttpParams httpParameters = new BasicHttpParams();	        	
        	HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
        	HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
        	
        	HttpClient httpClient = new DefaultHttpClient(httpParameters);
        	HttpPost 	httpPost  = new HttpPost(Settings.ServiceURL);
        	httpPost.setHeader("Content-type",  "application/json");
        	httpPost.setHeader("Accept",  "application/json");

        	httpPost.setEntity(new StringEntity(postMessage, "UTF-8"));
        	HttpResponse response = httpClient.execute(httpPost);	      
        	
        	HttpEntity entity = response.getEntity();
        	getAboutUsResponse = new clsAboutUsResponse();
        	if (entity != null) {	        		
            	InputStream instream = entity.getContent();
            	String result = convertStreamToString(instream);
            	
            	getAboutUsResponse = gson.fromJson(result, clsAboutUsResponse.class);
        		   
            	instream.close();
        	}
        	
        	// When there is no entity this returns the empty response set above.
    		return getAboutUsResponse;
    	}
    	catch (Exception e) 
    	{ 
    		System.out.println(e.getMessage());
    		// Any failure returns a fresh response object rather than null.
    		return new clsAboutUsResponse(); 
    	}
    	
    }
    
    public String convertStreamToString(InputStream inputStream) 
    {
    	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    	StringBuilder 	sb = new StringBuilder();
    	String 			line = null;            
    		
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so a newline is added back after each line.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// A read error leaves the partial text in the result.
			e.printStackTrace();
		} finally  {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}    		
		
        return sb.toString();
    }
      
   }
}
