/*
 * Loads the contact phone, email and map link from the service and shows each as a tappable row.
 * onCreateView hides all three rows and starts ContactLoader, a background thread that posts a
 * "getContact" request, keeps the parsed reply in getContactResponse and then messages
 * ContactHandler. The Handler fills the phone and email texts and reveals each row only when its
 * value is non-empty, so a tap never runs before getContactResponse is filled. The options menu's
 * account item opens login-or-register for a guest and the account screen otherwise.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsContactResponse;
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

/**
 * Contact details from the web service: a phone row that calls, an email row that opens a mail
 * app and a map row that opens the map link.
 */
public class FragmentContact extends Fragment
{
	ContactLoader Contact_Loader;
	clsContactResponse getContactResponse;
	/**
	 * Reused for each call; its Controller, Action and arguments are set again before serialising.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		// Each time the screen stops, it stores its own number, 29, under BackScreenFragment.
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 29);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_contact, container, false);
		setHasOptionsMenu(true);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		LinearLayout ll_ContactTelephone = (LinearLayout) view.findViewById(R.id.ll_ContactTelephone);
		LinearLayout ll_ContactEmail = (LinearLayout) view.findViewById(R.id.ll_ContactEmail);
		LinearLayout ll_ContactMap = (LinearLayout) view.findViewById(R.id.ll_ContactMap);

		// The rows stay hidden until the contact details have arrived.
		ll_ContactTelephone.setVisibility(View.GONE);
		ll_ContactEmail.setVisibility(View.GONE);
		ll_ContactMap.setVisibility(View.GONE);

		ll_ContactTelephone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain)getActivity()).callNumber(getContactResponse.Contact.ContactTelephone);
			}
		});

		ll_ContactEmail.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// ACTION_SENDTO with a mailto: URI offers apps that handle email, with the contact
				// address already filled in as the recipient.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getContactResponse.Contact.ContactEmail));
				startActivity(emailIntent);
			}
		});

		ll_ContactMap.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hands MapUrl to whichever app views that URI.
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getContactResponse.Contact.MapUrl));
				startActivity(mapIntent);
			}
		});

		// Without a connection no request is made and all three rows stay hidden, with no message.
		if(((ActivityMain)getActivity()).checkInternetConnection())
		{
			progressBar.setVisibility(View.VISIBLE);
			Contact_Loader = new ContactLoader(ContactHandler);
			Contact_Loader.start();
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_fragment_help, menu);
		// The help menu resource is used with its search item removed.
		menu.removeItem(R.id.action_search_main_menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_my_account:
				// A UserID of 0 or less, including no stored id, means a guest. Item 21 then opens
				// login-or-register, and item 3 opens the account screen for anyone signed in.
				if(((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0) <= 0)
				{
					((ActivityMain)getActivity()).selectItem(21);
				}
				else
				{
					((ActivityMain)getActivity()).selectItem(3);
				}
				// Returning true marks the item as handled.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Runs once ContactLoader has sent its message, on the Looper of the thread that built the
	 * fragment.
	 */
	final Handler ContactHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any exception thrown while applying the reply is caught and dropped, leaving the
			// rows as they were.
			try
			{
				progressBar.setVisibility(View.GONE);
				// ContactLoader puts -1 here, so the checks below run on every reply.
				int total = msg.getData().getInt("total");
				if(total <= 0)
				{
					// No APIError object gives the generic alert, and an APIError with a message
					// shows that message. An APIError with a null message means success.
					if(getContactResponse.APIError == null)
					{
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}
					else if(getContactResponse.APIError.ErrorMessage != null)
					{
						((ActivityMain)getActivity()).displayAlert("", getContactResponse.APIError.ErrorMessage);
					}
					else
					{
						// Views are found through getView(), since onCreateView's local references
						// are gone by the time the reply arrives.
						TextView tv_ContactTelephone = (TextView) getView().findViewById(R.id.tv_ContactTelephone);
						TextView tv_ContactEmail = (TextView) getView().findViewById(R.id.tv_ContactEmail);
						tv_ContactTelephone.setText(getContactResponse.Contact.ContactTelephone);
						tv_ContactEmail.setText(getContactResponse.Contact.ContactEmail);

						// A row shows only when its value is there.
						if(getContactResponse.Contact.ContactTelephone != null && !getContactResponse.Contact.ContactTelephone.equals(""))
						{
							getView().findViewById(R.id.ll_ContactTelephone).setVisibility(View.VISIBLE);
						}
						if(getContactResponse.Contact.ContactEmail != null && !getContactResponse.Contact.ContactEmail.equals(""))
						{
							getView().findViewById(R.id.ll_ContactEmail).setVisibility(View.VISIBLE);
						}
						if(getContactResponse.Contact.MapUrl != null && !getContactResponse.Contact.MapUrl.equals(""))
						{
							getView().findViewById(R.id.ll_ContactMap).setVisibility(View.VISIBLE);
						}
					}
				}
			}
			catch(Exception ex)
			{
			}
		}
	};

	private class ContactLoader extends Thread
	{
		Handler mHandler;

		ContactLoader(Handler h)
		{
			mHandler = h;
		}

		public void run()
		{
			getContactResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Posts Controller "User", Action "getContact" and only the language. A failure replaces
		 * the field with a newly constructed response, and a reply with no body leaves the field's
		 * earlier value.
		 */
		public clsContactResponse runJSONParser()
		{
			try
			{
				Gson gson = new Gson();
				req1.Controller = "User";
				req1.Action = "getContact";
				req1.arguments = new Hashtable<String, String>();
				req1.arguments.put("language", Settings.AppLang);

				String postMessage = gson.toJson(req1);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(Settings.ServiceURL);
				httppost.setHeader("Content-type", "application/json");
				httppost.setHeader("Accept", "application/json");
				httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					getContactResponse = gson.fromJson(result, clsContactResponse.class);
					instream.close();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				getContactResponse = new clsContactResponse();
			}
			return getContactResponse;
		}

		/**
		 * Joins the body's lines with "\n" after each one, using the platform default charset. An
		 * IOException returns the text read so far, and the stream is closed in finally.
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
