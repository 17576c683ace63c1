/*
 * Lets the user ask for a password reset by email. The Retrieve click checks that the email field
 * is not empty and, if there is a connection, starts a ForgotPasswordLoader thread. That thread
 * posts the email as JSON, stores the parsed reply in getForgotPasswordResponse and messages
 * ForgotPasswordHandler, which hides the progress bar and shows the outcome as an alert. Cancel
 * hands navigation to the activity with item 22, and onStop stores 24 as BackScreenFragment in the
 * activity's settings.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsForgotPasswordResponse;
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

public class FragmentForgotPassword extends Fragment 
{

	public RelativeLayout rl_RetrievePassword;
	public RelativeLayout rl_Cancel;
	public EditText et_Email;
	ForgotPasswordLoader Forgot_Password_Loader;
	/**
	 * Written by the loader thread before it sends its message, then read by the handler when the
	 * message arrives.
	 */
	clsForgotPasswordResponse getForgotPasswordResponse;
	ProgressBar progressBar;
	/**
	 * Copied from the email field on each click; the loader thread reads this string, not the
	 * view.
	 */
	String sEmail;
	
	clsAPIRequest request = new clsAPIRequest();
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 24);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
	    View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        
        setHasOptionsMenu(true);
        
        // Looked up once when the view is built, so the click and the handler share the same bar.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        
        et_Email = (EditText)view.findViewById(R.id.et_Email);
        
        rl_Cancel = (RelativeLayout)view.findViewById(R.id.rl_Cancel);
        rl_RetrievePassword = (RelativeLayout)view.findViewById(R.id.rl_RetrievePassword);
        rl_RetrievePassword.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				sEmail = et_Email.getText().toString();
				
				// Only emptiness is checked; the text is sent as typed with no format or trimming,
				// so "  " passes.
				if(sEmail.length()==0)
				{
					((ActivityMain)FragmentForgotPassword.this.getActivity()).displayAlert("Invalid", ((ActivityMain)FragmentForgotPassword.this.getActivity()).getResources().getString(R.string.FragmentForgotPassword_validationmsg));
					return;
				}
				
				
				// Without a connection no thread starts and the bar stays hidden.
				if(((ActivityMain)FragmentForgotPassword.this.getActivity()).checkInternetConnection())
				{
					progressBar.setVisibility(View.VISIBLE);
				    // A Thread can be started only once, so each accepted click builds a new
				    // loader.
				    Forgot_Password_Loader = new ForgotPasswordLoader(ForgotPasswordHandler);
				    Forgot_Password_Loader.start();
				}
			}
		});
        
        rl_Cancel.setOnClickListener(new OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				   ((ActivityMain)FragmentForgotPassword.this.getActivity()).selectItem(22);
			}
		});
        
        return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		menu.removeItem(R.id.action_search_main_menu);
	}
	
	/**
	 * The no-argument Handler uses the Looper of the thread that constructs the fragment, so the
	 * alert is shown from that thread and not from the loader.
	 */
	final Handler ForgotPasswordHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
				progressBar.setVisibility(View.GONE);
			    int total = msg.getData().getInt("total");
	
			    // run always sends total -1, so this branch is always taken: no APIError shows a
			    // generic message, an APIError with a message shows that message, and an APIError
			    // without a message shows the ForgotPassword status and message while the user
			    // stays on this screen.
			    if (total <= 0) 
			    {
			    	if(getForgotPasswordResponse.APIError==null)
			    		((ActivityMain) FragmentForgotPassword.this.getActivity()).displayAlert("","Couldn't process your request, try after sometime.");
			    	else if(getForgotPasswordResponse.APIError.ErrorMessage != null)
			            ((ActivityMain) FragmentForgotPassword.this.getActivity()).displayAlert("",getForgotPasswordResponse.APIError.ErrorMessage);
			        else
			        {
			        	((ActivityMain) FragmentForgotPassword.this.getActivity()).displayAlert(getForgotPasswordResponse.ForgotPassword.status, getForgotPasswordResponse.ForgotPassword.message);
			        }
			    }
			}
			catch(Exception ex)
			{
			}
		}
	};
	
	private class ForgotPasswordLoader extends Thread 
	{
		Handler mHandler;
		ForgotPasswordLoader(Handler h) 
		{
		    mHandler = h;
		}
		
		@Override
		public void run() 
		{
		    // Stored before the message is sent, so the handler reads this reply.
		    getForgotPasswordResponse = runJSONParser();
		    Message msg = mHandler.obtainMessage();
		    Bundle b = new Bundle();
		    b.putInt("total", -1);
		    msg.setData(b);
		    mHandler.sendMessage(msg);
		}
		
		public clsForgotPasswordResponse runJSONParser() 
		{
		    try 
		    {
		    	Gson gson = new Gson();
		    	
			    //Initialize request
		        request.Controller = "User";
		        request.Action = "getForgotpassword";
		        
		        // A fresh argument table is built on each call; a null value makes Hashtable throw
		        // NullPointerException, which ends in the catch below.
		        request.arguments = new Hashtable<String, String>();
		        request.arguments.put("language", Settings.AppLang);
		        request.arguments.put("Email", sEmail);
		        
		        // The whole request object, Controller, Action and arguments, becomes the JSON
		        // body.
		        String postMessage = gson.toJson(request);

		        // Set the timeout in milliseconds units
		        HttpParams httpParameters = new BasicHttpParams();

		        // Set the timeout in milliseconds until a connection is established.
		        // The default value is zero, that means the timeout is not used.
		        HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);

		        // Set the default socket timeout (SO_TIMEOUT)
		        // in milliseconds which is the timeout for waiting for data.
		        HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
		        // A new client carries these timeouts; when one expires, execute throws and the
		        // catch returns an empty response.
		        HttpClient httpClient = new DefaultHttpClient(httpParameters);

		        HttpPost httppost = new HttpPost(Settings.ServiceURL);

		        httppost.setHeader("Content-type", "application/json");
		        httppost.setHeader("Accept", "application/json");
		        httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
		        HttpResponse response = httpClient.execute(httppost);

		        HttpEntity entity = response.getEntity();
		        // Returned as is when the reply has no body; otherwise Gson's parse replaces it,
		        // and an empty body parses to null.
		        getForgotPasswordResponse = new clsForgotPasswordResponse();
		        if (entity != null) 
		        {
		        	InputStream instream = entity.getContent();
		        	String result = convertStreamToString(instream);
		            getForgotPasswordResponse = gson.fromJson(result, clsForgotPasswordResponse.class);
		            instream.close();
		        }
		        
		        return getForgotPasswordResponse;
		    }
		    catch (Exception e) 
		    {
		    	// Any failure yields an empty response object instead of an exception.
		    	System.out.println(e.getMessage());
		        getForgotPasswordResponse = new clsForgotPasswordResponse();
		    }
		
		    return getForgotPasswordResponse;
		}
		
		/**
		 * Joins the lines read with the platform default charset, each followed by "\n"; on a read
		 * error it returns what was read so far, and the stream is closed in every case.
		 */
		public String convertStreamToString(InputStream is) 
		{
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        
		        try 
		        {
		            while ((line = reader.readLine()) != null) 
		            {
		                sb.append(line + "\n");
		            }
		        } 
		        catch (IOException e) 
		        {
		            e.printStackTrace();
		        } 
		        finally 
		        {
		            try 
		            {
		                is.close();
		            } 
		            catch (IOException e) 
		            {
		                e.printStackTrace();
		            }
		        }
		    return sb.toString();
		}
	}
}
