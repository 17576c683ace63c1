/*
 * Shows and edits the signed-in user's first name, last name, email and mobile, first from stored
 * settings and then from the service. onCreateView starts AccountDetailsLoader, a background
 * thread that posts a "getAccountDetails" request, keeps the parsed reply in
 * getAccountDetailsResponse and sends one message to AccountDetailsHandler, which fills the
 * fields. Save checks the fields and copies them into the s-fields, then starts
 * SaveAccountDetailsLoader for "setAccountDetails". Its Handler stores those same values in
 * settings only when the reply reports success. Each loader must set its response field before it
 * sends its message, because the Handler reads only that field.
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
import com.app.wjbaat.Request.clsGetAccountDetailsResponse;
import com.app.wjbaat.Request.clsSetAccountDetailsResponse;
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
 * The signed-in user's details, loaded from the service and saved back; links to change password
 * and sign out. A guest is sent to login-or-register.
 */
public class FragmentAccount extends Fragment
{
	/**
	 * Bound in onCreateView only for a signed-in user; for a guest the method returns early and
	 * these stay null.
	 */
	public EditText et_FirstName, et_LastName, et_Email, et_Mobile;
	public RelativeLayout rl_Save, rl_GoToChangePassword, rl_SignOut;
	AccountDetailsLoader Account_Details_Loader;
	SaveAccountDetailsLoader Save_Account_Details_Loader;
	/**
	 * Written by the loader threads and read by the Handlers once the loader's message arrives,
	 * since the message carries nothing but a count.
	 */
	clsGetAccountDetailsResponse getAccountDetailsResponse;
	clsSetAccountDetailsResponse setAccountDetailsResponse;
	ProgressBar progressBar;
	/**
	 * Trimmed values taken at the Save click. The save thread sends these and the save Handler
	 * stores them, so edits made after the click are neither sent nor stored.
	 */
	String sFirstName, sLastName, sEmail, sMobile;
	/**
	 * Held per fragment instance, so a new instance starts at false again.
	 */
	boolean bSentToLoginOrRegister = false;

	/**
	 * Reused for every call: each call sets Controller and Action again and replaces the arguments
	 * table before the request is serialised.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	clsAPIRequest req2 = new clsAPIRequest();

	public FragmentAccount()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		// Each time the screen stops, it stores its own number, 3, under BackScreenFragment. Other
		// screens pass the same number to selectItem to open the account screen.
		super.onStop();
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_account, container, false);

		setHasOptionsMenu(true);

		// The drawer opens this screen for anyone: a guest is sent on to login-or-register. Back
		// from there shows this screen again, and it then steps back once more (the back key's own
		// way, header included), so that the guest is not sent on in a loop.
		if (((ActivityMain) getActivity()).settings.preference.getInt("UserID", 0) <= 0)
		{
			if (bSentToLoginOrRegister)
			{
				getActivity().onBackPressed();
			}
			else
			{
				bSentToLoginOrRegister = true;
				((ActivityMain) getActivity()).selectItem(21);
			}
			// For a guest only the bare layout is returned, with no fields bound, no listeners and
			// no request started.
			return view;
		}

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		et_FirstName = (EditText) view.findViewById(R.id.et_FirstName);
		et_LastName = (EditText) view.findViewById(R.id.et_LastName);
		et_Email = (EditText) view.findViewById(R.id.et_Email);
		et_Mobile = (EditText) view.findViewById(R.id.et_Mobile);
		rl_Save = (RelativeLayout) view.findViewById(R.id.rl_Save);
		rl_GoToChangePassword = (RelativeLayout) view.findViewById(R.id.rl_GoToChangePassword);
		rl_SignOut = (RelativeLayout) view.findViewById(R.id.rl_SignOut);

		// The stored values are shown until the service answers.
		et_FirstName.setText(((ActivityMain) getActivity()).settings.preference.getString("FirstName", ""));
		et_LastName.setText(((ActivityMain) getActivity()).settings.preference.getString("LastName", ""));
		et_Email.setText(((ActivityMain) getActivity()).settings.preference.getString("Email", ""));
		et_Mobile.setText(((ActivityMain) getActivity()).settings.preference.getString("Mobile", ""));

		// Without a connection no request is made and the stored values stay on screen, with no
		// message.
		if (((ActivityMain) getActivity()).checkInternetConnection())
		{
			progressBar.setVisibility(View.VISIBLE);
			// The Handler passed here was created with the fragment, so its messages run on the
			// Looper of the thread that built the fragment.
			Account_Details_Loader = new AccountDetailsLoader(AccountDetailsHandler);
			Account_Details_Loader.start();
		}

		rl_Save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sFirstName = et_FirstName.getText().toString().trim();
				sLastName = et_LastName.getText().toString().trim();
				sEmail = et_Email.getText().toString().trim();
				// The stored mobile has no "(971) " prefix, so one typed by the user is dropped.
				sMobile = et_Mobile.getText().toString().replace("(971) ", "").trim();

				// The checks run in this order and only the first failure raises an alert. For
				// example, an empty first name together with a bad email shows just the first-name
				// message.
				if (sFirstName.length() == 0)
				{
					((ActivityMain) getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentRegister_validationmsg_firstname));
				}
				else if (sLastName.length() == 0)
				{
					((ActivityMain) getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentRegister_validationmsg_lastname));
				}
				else if (sEmail.length() == 0)
				{
					((ActivityMain) getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentRegister_validationmsg_email));
				}
				else if (!((ActivityMain) getActivity()).emailValidator(sEmail))
				{
					((ActivityMain) getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentRegister_validationmsg_validemail));
				}
				else if (sMobile.length() == 0)
				{
					((ActivityMain) getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentRegister_validationmsg_mobile));
				}
				else if (((ActivityMain) getActivity()).checkInternetConnection())
				{
					// Reached only when every field passed. Without a connection the click ends
					// here silently.
					progressBar.setVisibility(View.VISIBLE);
					// Each click starts a new thread. A second click before the reply starts
					// another request that writes the same response field.
					Save_Account_Details_Loader = new SaveAccountDetailsLoader(SaveAccountDetailsHandler);
					Save_Account_Details_Loader.start();
				}
			}
		});

		// Opens drawer item 20, the change-password screen.
		rl_GoToChangePassword.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain) getActivity()).selectItem(20);
			}
		});

		// Opens drawer item 7, which signs the user out.
		rl_SignOut.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain) getActivity()).selectItem(7);
			}
		});

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The menu resource is inflated and its search item is then removed, so this screen shows
		// no search action.
		inflater.inflate(R.menu.menu_with_no_items, menu);
		menu.removeItem(R.id.action_search_main_menu);
	}

	/**
	 * Runs once AccountDetailsLoader has sent its message. It reads getAccountDetailsResponse,
	 * which the loader set before sending.
	 */
	final Handler AccountDetailsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any exception thrown while applying the reply is caught and dropped, so the fields
			// keep what they showed and the progress bar may already be hidden.
			try
			{
				progressBar.setVisibility(View.GONE);
				// Each loader puts -1 here, so the branch below runs on every reply.
				int total = msg.getData().getInt("total");

				if (total <= 0)
				{
					// A reply with no APIError object gets the generic alert, and an APIError with
					// a message is a service error. An APIError whose message is null counts as
					// success, and the server's values then replace the stored ones shown so far.
					if (getAccountDetailsResponse.APIError == null)
					{
						((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}
					else if (getAccountDetailsResponse.APIError.ErrorMessage != null)
					{
						((ActivityMain) getActivity()).displayAlert("", getAccountDetailsResponse.APIError.ErrorMessage);
					}
					else
					{
						et_FirstName.setText(getAccountDetailsResponse.GetAccountDetails.FirstName);
						et_LastName.setText(getAccountDetailsResponse.GetAccountDetails.LastName);
						et_Email.setText(getAccountDetailsResponse.GetAccountDetails.Email);
						et_Mobile.setText(getAccountDetailsResponse.GetAccountDetails.Mobile);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	};

	/**
	 * Reads the save reply by the same three cases as the load reply. On success it stores the
	 * values that were sent, not values returned by the server, and uses the server's status and
	 * message as the alert's title and text.
	 */
	final Handler SaveAccountDetailsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				progressBar.setVisibility(View.GONE);
				int total = msg.getData().getInt("total");

				if (total <= 0)
				{
					if (setAccountDetailsResponse.APIError == null)
					{
						((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}
					else if (setAccountDetailsResponse.APIError.ErrorMessage != null)
					{
						((ActivityMain) getActivity()).displayAlert("", setAccountDetailsResponse.APIError.ErrorMessage);
					}
					else
					{
						((ActivityMain) getActivity()).settings.setString("FirstName", sFirstName);
						((ActivityMain) getActivity()).settings.setString("LastName", sLastName);
						((ActivityMain) getActivity()).settings.setString("Email", sEmail);
						((ActivityMain) getActivity()).settings.setString("Mobile", sMobile);
						// The drawer's header shows the stored name.
						((ActivityMain) getActivity()).RefreshListView();
						((ActivityMain) getActivity()).displayAlert(setAccountDetailsResponse.SetAccountDetails.status, setAccountDetailsResponse.SetAccountDetails.message);
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	};

	/**
	 * Fetches on a background thread, keeps the result in getAccountDetailsResponse, then posts a
	 * single message to the Handler it was given.
	 */
	private class AccountDetailsLoader extends Thread
	{
		Handler mHandler;

		AccountDetailsLoader(Handler h)
		{
			mHandler = h;
		}

		@Override
		public void run()
		{
			getAccountDetailsResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Posts Controller "User", Action "getAccountDetails", the app language and the stored
		 * UserID as JSON, then parses the reply with Gson. Any exception replaces the field with a
		 * newly constructed response, and a reply with no body leaves the field's earlier value.
		 */
		public clsGetAccountDetailsResponse runJSONParser()
		{
			try
			{
				Gson gson = new Gson();

				req1.Controller = "User";
				req1.Action = "getAccountDetails";

				req1.arguments = new Hashtable<String, String>();
				req1.arguments.put("language", Settings.AppLang);
				// The stored id is sent as text, defaulting to 0 when none is stored; for example,
				// 42 is sent as "42".
				req1.arguments.put("UserID", String.valueOf(((ActivityMain) getActivity()).settings.preference.getInt("UserID", 0)));

				String postMessage = gson.toJson(req1);

				HttpParams httpParameters = new BasicHttpParams();
				// The same Settings.RequestTimeOut, in milliseconds, limits both connecting and
				// waiting for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpPost httppost = new HttpPost(Settings.ServiceURL);
				httppost.setHeader("Content-type", "application/json");
				httppost.setHeader("Accept", "application/json");
				// The body is encoded as UTF-8, so non-ASCII text such as Arabic goes out as UTF-8
				// bytes.
				httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
				HttpResponse response = httpClient.execute(httppost);

				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					getAccountDetailsResponse = gson.fromJson(result, clsGetAccountDetailsResponse.class);
					instream.close();
				}

				return getAccountDetailsResponse;
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				getAccountDetailsResponse = new clsGetAccountDetailsResponse();
			}

			return getAccountDetailsResponse;
		}

		/**
		 * Reads the body line by line and adds "\n" after each line, so "a\r\nb" becomes "a\nb\n".
		 * The reader uses the platform default charset, and an IOException mid-read returns the
		 * text read so far.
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
					// Closes the stream here as well; the caller closes it again after parsing.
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

	private class SaveAccountDetailsLoader extends Thread
	{
		Handler mHandler;

		SaveAccountDetailsLoader(Handler h)
		{
			mHandler = h;
		}

		@Override
		public void run()
		{
			setAccountDetailsResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Builds the same request as the load, with Action "setAccountDetails" and the four values
		 * captured at the Save click added to the language and UserID.
		 */
		public clsSetAccountDetailsResponse runJSONParser()
		{
			try
			{
				Gson gson = new Gson();

				req2.Controller = "User";
				req2.Action = "setAccountDetails";

				req2.arguments = new Hashtable<String, String>();
				req2.arguments.put("language", Settings.AppLang);
				req2.arguments.put("UserID", String.valueOf(((ActivityMain) getActivity()).settings.preference.getInt("UserID", 0)));
				req2.arguments.put("FirstName", sFirstName);
				req2.arguments.put("LastName", sLastName);
				req2.arguments.put("Email", sEmail);
				req2.arguments.put("Mobile", sMobile);

				String postMessage = gson.toJson(req2);

				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpPost httppost = new HttpPost(Settings.ServiceURL);
				httppost.setHeader("Content-type", "application/json");
				httppost.setHeader("Accept", "application/json");
				httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
				HttpResponse response = httpClient.execute(httppost);

				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					setAccountDetailsResponse = gson.fromJson(result, clsSetAccountDetailsResponse.class);
					instream.close();
				}

				return setAccountDetailsResponse;
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				setAccountDetailsResponse = new clsSetAccountDetailsResponse();
			}

			return setAccountDetailsResponse;
		}

		/**
		 * Same line-by-line reading as the load thread: "\n" is appended after each line, partial
		 * text is returned on an IOException, and the stream is closed in finally.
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
