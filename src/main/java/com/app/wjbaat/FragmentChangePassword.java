/*
 * Lets a signed-in user change their password. The Save button validates the three fields and then
 * starts a ChangePasswordLoader thread, which posts the old and new passwords to the web service
 * together with the stored user id and email. The thread keeps the parsed reply in
 * getChangePasswordResponse and messages ChangePasswordHandler. The handler hides the spinner and
 * shows either an error or the server's status and message, then moves to another screen. When the
 * fragment stops it saves its screen code, 20, under BackScreenFragment.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsChangePasswordResponse;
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

public class FragmentChangePassword extends Fragment{

	clsAPIRequest req1 = new clsAPIRequest();
	/**
	 * Set by the loader thread before it messages the handler, which then reads it.
	 */
	clsChangePasswordResponse getChangePasswordResponse;
	
	// Progress bar 
	ProgressBar progressBar;
	
	ChangePasswordLoader Change_Password_Loader;
	
	// Variables for change password
	public EditText et_OldPassword,et_NewPassword,et_ConfirmNewPassword;
	public RelativeLayout rl_Save;
	/**
	 * The passwords are filled on the click thread before the loader starts. Thread.start makes
	 * these writes visible to the loader, which reads them and also sets sEmailAddress.
	 */
	String sOldPassword,sNewPassword,sConfirmNewPassword,sEmailAddress;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);    	
    }
    
    @Override
	public void onStop() {    	
    	// Records this screen's code, 20, under BackScreenFragment once it stops.
    	super.onStop();
    	((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 20);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){    	
    	View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
    	setHasOptionsMenu(true);
    	
    	// Progress bar
		progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);    	
    	
    	// ---------------------------------------------------------------------------------
		// Update UI
		
		// Get all controls
		et_OldPassword = (EditText)rootView.findViewById(R.id.et_OldPassword);
		et_NewPassword = (EditText)rootView.findViewById(R.id.et_NewPassword);
		et_ConfirmNewPassword = (EditText)rootView.findViewById(R.id.et_ConfirmNewPassword);
		rl_Save = (RelativeLayout)rootView.findViewById(R.id.rl_Save);
		
		// Onclick event handlers
		rl_Save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				
				// Retrieve the edit text values
				sOldPassword = et_OldPassword.getText().toString();
				sNewPassword = et_NewPassword.getText().toString();
				// The checks run in order and stop at the first failure: old, new and confirm must
				// each be non-empty, and then new must equal confirm exactly, so "abc" against
				// "abC" fails the last check.
				sConfirmNewPassword = et_ConfirmNewPassword.getText().toString();
				
				// Code to validate the form
				if(sOldPassword.length()==0)
				{
					((ActivityMain)getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentForgotPassword_validateoldpass));
				}
				else if(sNewPassword.length()==0)
				{
					((ActivityMain)getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentForgotPassword_validatenewpass));
				}
				else if(sConfirmNewPassword.length()==0)
				{
					((ActivityMain)getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentForgotPassword_validateconfirmpass));
				}
				else if(!sNewPassword.equals(sConfirmNewPassword))
				{
					((ActivityMain)getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentForgotPassword_validatesamepass));
				}
				else				
				{
					// To change the password check for internet connection and then change password
					if(((ActivityMain)getActivity()).checkInternetConnection())
					{
						// Display the progress bar to user
						progressBar.setVisibility(View.VISIBLE);
					
						// A request starts only when checkInternetConnection returns true, and
						// each valid tap starts a new thread.
						Change_Password_Loader = new ChangePasswordLoader(ChangePasswordHandler);
						Change_Password_Loader.start();    						
					}
				}
			}
		});
		
		return rootView;
    }
    
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);		
		inflater.inflate(R.menu.menu_with_no_items, menu);		
    	// The shared menu resource is inflated and then the search item is removed, leaving no
    	// search action on this screen.
    	menu.removeItem(R.id.action_search_main_menu);
	}

	// ----------------------------------------------------------------------------------------------
    
    private class ChangePasswordLoader extends Thread {
    	 Handler mHandler;

    	 ChangePasswordLoader(Handler handler) {
             this.mHandler = handler;
         }
    	 
    	 public void run() {
    		 
    		 // Total is always -1, so the handler always takes its total<=0 branch and decides the
    		 // outcome from the stored reply.
    		 getChangePasswordResponse = runJSONParser();
    		 Message msg = mHandler.obtainMessage();			 
    		 Bundle b = new Bundle();
    	     b.putInt("total", -1);
    	     msg.setData(b);
    	     mHandler.sendMessage(msg);    		
    	 }

    	 public clsChangePasswordResponse runJSONParser()	
    	 {
    		 try
    		 {						
    			 // Get Email Address 
    			 sEmailAddress = ((ActivityMain)getActivity()).settings.preference.getString("Email", "");			
    			 // The email is read from preferences on this worker thread and is an empty string
    			 // when none is saved.
    			 Gson gson = new Gson();

    			 req1.Controller = "User";
    			 req1.Action = "setChangepassword";
    			 
    			 // Map to hold argument and its keys
    			 req1.arguments = new Hashtable<String, String>();
    			 
    			 // Put the arguments and its values
    			 req1.arguments.put("language", Settings.AppLang);
    			 // UserID is stored as an int and sent as text; when it is absent it is sent as
    			 // "0".
    			 req1.arguments.put("UserID", String.valueOf(((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0)));
    			 req1.arguments.put("Oldpassword", sOldPassword);
    			 req1.arguments.put("Newpassword", sNewPassword);
    			 req1.arguments.put("EmailAddress", sEmailAddress);			
    			 
    			 // Serialize Request object to json string
    			 String postMessage = gson.toJson(req1);
    			 
    			 // The connection and read timeouts both use Settings.RequestTimeOut milliseconds,
    			 // so a stalled server ends in the catch below.
    			 HttpParams httpParameters = new BasicHttpParams();
    			 
    			 // Set the timeout in milliseconds until a connection is established.
    			 HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
    			 
    			 // Set the default socket timeout (SO_TIMEOUT) 
    			 // in milliseconds which is the timeout for waiting for data.
    			 HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
    			 
    			 // Configuring the HttpClient to set Time out
    			 HttpClient client = new DefaultHttpClient(httpParameters);
    			 
    			 // Creating the Http post object
    			 HttpPost httppost = new HttpPost(Settings.ServiceURL);
    			 
    			 // Add headers
    			 httppost.setHeader("Content-type", "application/json");
    			 httppost.setHeader("Accept", "application/json");
    			 
    			 // Add your data				
    			 StringEntity se = new StringEntity(postMessage, "UTF-8");				
    			 // The body is req1 as UTF-8 JSON, posted to Settings.ServiceURL.
    			 httppost.setEntity(se);
    			 
    			 // Execute HTTP Post Request			
    			 HttpResponse response = client.execute(httppost);
    			 
    			 // Convert to string 
    			 HttpEntity entity = response.getEntity();
    			 // If there is no body, an empty response is returned, as on a failure.
    			 getChangePasswordResponse = new clsChangePasswordResponse();
    			 if (entity != null) {
    				 // A Simple JSON Response Read
    				 InputStream instream = entity.getContent();
    				 // The reply text is mapped onto clsChangePasswordResponse by Gson.
    				 String result = convertStreamToString(instream);
    				 
    				 // Map the JSON to tableobject (Deserialize)
    				 getChangePasswordResponse = gson.fromJson(result,clsChangePasswordResponse.class);
    				 instream.close();				
    			 }
    			 
    			 // Pass the response object
    			 return getChangePasswordResponse;
    		 }
    		 catch(Exception e){
    			 System.out.println(e.getMessage());
    			 
    			 // Any failure yields an empty response object, so the handler still runs and
    			 // reports the outcome.
    			 return new clsChangePasswordResponse();
    		 }
    	 }  

    	 /**
    	  * Reads the stream line by line and adds a newline after each line. On a read error it
    	  * returns what was gathered so far, and the stream is closed either way.
    	  */
    	 public String convertStreamToString(InputStream is) {

    		 BufferedReader reader = new BufferedReader(
    				 new InputStreamReader(is));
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
     * Built when the fragment is constructed, this Handler uses that thread's Looper, so
     * handleMessage runs on that thread and may update views.
     */
    final Handler ChangePasswordHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		try{
    			progressBar.setVisibility(View.GONE);    		
    			int total = msg.getData().getInt("total");
    		
    			// A reply counts as success when it has an APIError whose message is null. In that
    			// case the ChangePassword status becomes the alert title and its message the body,
    			// and selectItem(3) leaves this screen.
    			if (total<=0) {    		
    				// If the service returns an error
    				if(getChangePasswordResponse.APIError==null)
	    	    	{
	    				((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");	
	    	    	}
	    				// If the table object has errors
	    	    	else if(getChangePasswordResponse.APIError.ErrorMessage!=null)
	    	    	{
	    	    		((ActivityMain)getActivity()).displayAlert("", getChangePasswordResponse.APIError.ErrorMessage);
	    	    	}
    				else
	    	    	{
    					// Display the new alert with status and message
    					((ActivityMain)getActivity()).displayAlert(getChangePasswordResponse.ChangePassword.status,getChangePasswordResponse.ChangePassword.message);
    					// Navigate away from this screen
    					((ActivityMain)getActivity()).selectItem(3);
					}
    			}
    		}
	    	catch(Exception ex){
	    			
	    	}
    	}    	
    };
}
