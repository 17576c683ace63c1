/*
 * Shows the splash layout for SPLASH_TIME_OUT milliseconds, then starts ActivityMain and finishes.
 * When a nonzero UserID is stored, onCreate also starts a background thread that posts a
 * getUsersNewOrderCount request as JSON to Settings.ServiceURL and parses the reply with Gson into
 * getUserOrdersReadResponse. The thread then messages UserorderreadHandler, which either shows an
 * alert or saves the order count to settings. The timer and the request run independently, so the
 * timer never waits for the reply.
 */
package com.app.wjbaat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsUserOrdersReadResponse;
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

public class ActivitySplash extends ActivityBase {

	clsAPIRequest req4 = new clsAPIRequest();
	/**
	 * Written on the loader thread, then read on the handler's thread once the loader's message is
	 * handled.
	 */
	clsUserOrdersReadResponse getUserOrdersReadResponse;
	UserOrderReadLoader User_order_read_loader;
	
	//Set Splash Screen Time
	private static int SPLASH_TIME_OUT = 3000;
	final Handler SplashHandler = new Handler();
	
	/**
	 * Bound to the looper of the thread that constructs the activity, which is where handleMessage
	 * runs and shows alerts.
	 */
	final Handler 	UserorderreadHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try {  
				int total = msg.getData().getInt("total");				
				// The loader always sends total as -1, so this branch runs for every reply.
				if (total <= 0)				
				{
					// A null APIError gets the generic alert and an error message is shown as is.
					// Only an APIError with no message stores the order count, as a string
					// setting. If the response itself is null, the access throws and the catch
					// drops it without an alert.
					if (getUserOrdersReadResponse.APIError==null){
						ActivitySplash.this.displayAlert("", "Couldn't process your request, try after sometime.");
					}else if(getUserOrdersReadResponse.APIError.ErrorMessage!=null){
						ActivitySplash.this.displayAlert("", getUserOrdersReadResponse.APIError.ErrorMessage);
					}else{
						
						settings.setString("UserOrderCount", getUserOrdersReadResponse.UserOrdersRead.OrderCount);
					}					
				}
			} 
			catch (Exception ignored) {}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide the Title Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, otherwise the framework throws an
		// AndroidRuntimeException.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getSupportActionBar().hide();
				
		// UserID 0 is the default when none is stored, so in that case no order-count request is
		// made.
		if (settings.preference.getInt("UserID", 0) !=0){
			User_order_read_loader = new UserOrderReadLoader(UserorderreadHandler);
			User_order_read_loader.start();
		}
		// Status bar color
		Window window = getWindow();
		// clear FLAG_TRANSLUCENT_STATUS flag:
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor below only takes effect with system bar backgrounds drawn and
		// translucent status cleared.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// finally change the color
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(this.getResources().getColor(R.color.ColorPrimaryDark));
		}
		
		// The main activity starts after SPLASH_TIME_OUT milliseconds whether or not the
		// order-count request has finished, unless the user has left the splash first.
		SplashHandler.postDelayed(new Runnable() {

             //Show splash screen with timer
             @Override
             public void run() {
                 // This method will be executed once the timer is over Start your app main activity
                 Intent i = new Intent(ActivitySplash.this, ActivityMain.class);
                 startActivity(i);

                 // close this activity
                 finish();
             }
         }, SPLASH_TIME_OUT);
		
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every callback and message on this handler, which here is just the
		// delayed launch.
		SplashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
		
	private class UserOrderReadLoader extends Thread {
		Handler mHandler;
		UserOrderReadLoader(Handler h) {
			mHandler = h;
		}

		public void run() {
			// The field is assigned before the message is sent, so the handler sees this result.
			getUserOrdersReadResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
    	    	
    	public clsUserOrdersReadResponse runJSONParser() 
    	{    
    		try
    		{  
    			Integer iUserID = settings.preference.getInt("UserID", 0);    
    			
		    	Gson gson = new Gson();
				   
		    		req4.Controller = "User";
		    		req4.Action = "getUsersNewOrderCount";
		    		req4.arguments= new Hashtable<String, String>();
		    		req4.arguments.put("UserID", String.valueOf(iUserID));
  	    		
           		String postMessage=gson.toJson(req4);

           		HttpParams httpParameters = new BasicHttpParams();	        	
	        	// Settings.RequestTimeOut bounds both connecting and each socket read, in
	        	// milliseconds as HttpConnectionParams expects.
	        	HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
	        	HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
	        	
	        	HttpClient httpClient = new DefaultHttpClient(httpParameters);
	        	HttpPost 	httpPost  = new HttpPost(Settings.ServiceURL);
	        	httpPost.setHeader("Content-type",  "application/json");
	        	httpPost.setHeader("Accept",  "application/json");
	        	httpPost.setEntity(new StringEntity(postMessage, "UTF-8"));
	        	HttpResponse response = httpClient.execute(httpPost);	      
	        	
	        	HttpEntity entity = response.getEntity();
	        	// With no entity the method falls through and returns null, while any exception
	        	// yields an empty response object instead.
	        	if (entity != null) {	        		
	            	InputStream instream = entity.getContent();
	            	String result = convertStreamToString(instream);
	            	
	        		getUserOrdersReadResponse = gson.fromJson(result, clsUserOrdersReadResponse.class);
	            	
	            	instream.close();
	            	return getUserOrdersReadResponse;
	        	}
        	}
        	catch (Exception e) 
        	{ 
        		System.out.println(e.getMessage());
        		return new clsUserOrdersReadResponse(); 
        	}
        	
        	return null; 
    	}
        
        public String convertStreamToString(InputStream inputStream) 
        {
        	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        	StringBuilder 	sb = new StringBuilder();
        	String 			line = null;            
        		
    		try {
				while ((line = reader.readLine()) != null) {
					// readLine strips line endings, so each line gets a newline back, and a
					// non-empty result always ends with one.
					sb.append(line + "\n");
				}
			} catch (IOException e) {
				// On a read error the text read so far is returned.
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
