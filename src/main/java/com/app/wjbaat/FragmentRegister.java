/*
 * Checks the registration form in a fixed order on each tap and, once every check passes and the
 * device is online, sends it from RegisterLoader as a setRegister request. The form values reach
 * that thread through string fields. The thread leaves the parsed reply in getRegisterResponse and
 * messages RegisterHandler on the UI thread. The handler shows an API or status error, or stores
 * the returned user in Settings and the activity's preferences and opens screen 17 or 0 depending
 * on FromOrderProcess.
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
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsRegisterResponse;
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
 * Registration form. A new account is signed in at once, with the same stored values as a login.
 */
public class FragmentRegister extends Fragment
{
	public EditText et_FirstName, et_LastName, et_Email, et_Mobile, et_Password, et_ConfirmPassword;
	public RelativeLayout rl_DoRegister;
	public TextView tv_GoToTermsAndConditions;
	RegisterLoader Register_Loader;
	clsRegisterResponse getRegisterResponse;
	ProgressBar progressBar;
	/**
	 * Overwritten on every tap, even when a check then fails.
	 */
	String sFirstName, sLastName, sEmail, sMobile, sPassword, sConfirmPassword;

	/**
	 * One request object per fragment; runJSONParser replaces its argument table on each attempt.
	 */
	clsAPIRequest request = new clsAPIRequest();

	public FragmentRegister()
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
		// Each stop, including a move to the terms screen or onward after signing up, records 23
		// under BackScreenFragment, the same number the chooser screen passes for registration.
		super.onStop();
		((ActivityMain) getActivity()).settings.setInt("BackScreenFragment", 23);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_register, container, false);

		setHasOptionsMenu(true);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		et_FirstName = (EditText) view.findViewById(R.id.et_FirstName);
		et_LastName = (EditText) view.findViewById(R.id.et_LastName);
		et_Email = (EditText) view.findViewById(R.id.et_Email);
		et_Mobile = (EditText) view.findViewById(R.id.et_Mobile);
		et_Password = (EditText) view.findViewById(R.id.et_Password);
		et_ConfirmPassword = (EditText) view.findViewById(R.id.et_ConfirmPassword);
		tv_GoToTermsAndConditions = (TextView) view.findViewById(R.id.tv_GoToTermsAndConditions);
		rl_DoRegister = (RelativeLayout) view.findViewById(R.id.rl_DoRegister);

		// Only the first failed check is shown, and no request starts unless all pass.
		rl_DoRegister.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copied into fields here because RegisterLoader reads them from its own thread.
				sFirstName = et_FirstName.getText().toString().trim();
				sLastName = et_LastName.getText().toString().trim();
				sEmail = et_Email.getText().toString().trim();
				// The stored mobile has no "(971) " prefix, so one typed by the user is dropped.
				sMobile = et_Mobile.getText().toString().replace("(971) ", "").trim();
				// Passwords are not trimmed, so spaces count: " abc" and "abc" fail the equality
				// check below.
				sPassword = et_Password.getText().toString();
				sConfirmPassword = et_ConfirmPassword.getText().toString();

				// Checks run top to bottom, e.g. an empty first name together with a bad email
				// reports only the first name; emailValidator is consulted only for non-empty
				// input.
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
				else if (sPassword.length() == 0)
				{
					((ActivityMain) getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentRegister_validationmsg_password));
				}
				else if (sConfirmPassword.length() == 0)
				{
					((ActivityMain) getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentRegister_validationmsg_confirmpassword));
				}
				else if (!sPassword.equals(sConfirmPassword))
				{
					((ActivityMain) getActivity()).displayAlert("Invalid", getResources().getString(R.string.FragmentRegister_validationmsg_samepassword));
				}
				else if (((ActivityMain) getActivity()).checkInternetConnection())
				{
					// The handler hides the bar again when the thread reports back; offline, the
					// tap ends here with no request.
					progressBar.setVisibility(View.VISIBLE);
					Register_Loader = new RegisterLoader(RegisterHandler);
					Register_Loader.start();
				}
			}
		});

		tv_GoToTermsAndConditions.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain) getActivity()).selectItem(30);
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
	 * Created without a Looper argument, so it runs on the thread that constructs the fragment,
	 * normally the main thread, where views and preferences may be updated.
	 */
	final Handler RegisterHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				progressBar.setVisibility(View.GONE);
				int total = msg.getData().getInt("total");

				// The loader always sends -1, so every reply takes this branch and the checks
				// below decide the outcome.
				if (total <= 0)
				{
					// No APIError gives the generic alert, and an ErrorMessage is shown as sent. A
					// Register.status of "Error" in any letter case shows the server's message
					// with that status as title. Otherwise UserID is parsed first, so a missing or
					// non-numeric id throws into the silent catch before any value is stored.
					if (getRegisterResponse.APIError == null)
					{
						((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}
					else if (getRegisterResponse.APIError.ErrorMessage != null)
					{
						((ActivityMain) getActivity()).displayAlert("", getRegisterResponse.APIError.ErrorMessage);
					}
					else if (getRegisterResponse.Register.status.equalsIgnoreCase("Error"))
					{
						((ActivityMain) getActivity()).displayAlert(getRegisterResponse.Register.status, getRegisterResponse.Register.message);
					}
					else
					{
						// The same values that a login stores: the new user is signed in.
						Settings.UserId = Integer.parseInt(getRegisterResponse.Register.UserID);

						((ActivityMain) getActivity()).settings.setInt("UserID", Integer.parseInt(getRegisterResponse.Register.UserID));
						((ActivityMain) getActivity()).settings.setString("FirstName", getRegisterResponse.Register.FirstName);
						((ActivityMain) getActivity()).settings.setString("LastName", getRegisterResponse.Register.LastName);
						((ActivityMain) getActivity()).settings.setString("Email", getRegisterResponse.Register.Email);
						((ActivityMain) getActivity()).settings.setString("Mobile", getRegisterResponse.Register.Mobile);

						((ActivityMain) getActivity()).settings.setString("UserPhoto", getRegisterResponse.Register.UserPhoto);
						((ActivityMain) getActivity()).settings.setString("status", getRegisterResponse.Register.status);
						((ActivityMain) getActivity()).settings.setString("UserLanguage", getRegisterResponse.Register.UserLanguage);
						((ActivityMain) getActivity()).settings.setString("message", getRegisterResponse.Register.message);
						((ActivityMain) getActivity()).setUserlanguage();

						// FromOrderProcess "Yes", in any letter case, continues the order at
						// screen 17, the same screen chooseDeliveryType opens; any other value,
						// including unset, goes to screen 0.
						if (((ActivityMain) getActivity()).settings.preference.getString("FromOrderProcess", "").equalsIgnoreCase("Yes"))
						{
							((ActivityMain) getActivity()).selectItem(17);
						}
						else
						{
							((ActivityMain) getActivity()).selectItem(0);
						}
					}
				}
			}
			catch (Exception ex)
			{
			}
		}
	};

	/**
	 * Single-use worker sharing the form fields, the request object and getRegisterResponse with
	 * the fragment.
	 */
	private class RegisterLoader extends Thread
	{
		Handler mHandler;

		RegisterLoader(Handler h)
		{
			mHandler = h;
		}

		@Override
		public void run()
		{
			// The field is assigned before the message is sent, so the handler reads this reply.
			getRegisterResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Runs on the worker thread; getActivity() here is null once the fragment is detached, and
		 * the exception then goes to the catch. The password travels as typed inside the JSON
		 * body.
		 */
		public clsRegisterResponse runJSONParser()
		{
			try
			{
				// Empty while the push registration has not finished or never succeeded.
				String sDeviceToken = ((ActivityMain) getActivity()).settings.preference.getString("PREF_GCM_REG_ID", "");
				Gson gson = new Gson();

				request.Controller = "User";
				request.Action = "setRegister";

				request.arguments = new Hashtable<String, String>();
				request.arguments.put("language", Settings.AppLang);
				request.arguments.put("FirstName", sFirstName);
				request.arguments.put("LastName", sLastName);
				request.arguments.put("Email", sEmail);
				request.arguments.put("Mobile", sMobile);
				request.arguments.put("Password", sPassword);
				request.arguments.put("DeviceToken", sDeviceToken);

				String postMessage = gson.toJson(request);

				HttpParams httpParameters = new BasicHttpParams();
				// Settings.RequestTimeOut, in milliseconds, bounds both connecting and each wait
				// for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpPost httppost = new HttpPost(Settings.ServiceURL);
				httppost.setHeader("Content-type", "application/json");
				httppost.setHeader("Accept", "application/json");
				httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
				HttpResponse response = httpClient.execute(httppost);

				HttpEntity entity = response.getEntity();
				// With no body, the field is not assigned and is returned with its earlier value,
				// null on the first attempt. In that case the handler throws into its silent
				// catch.
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					getRegisterResponse = gson.fromJson(result, clsRegisterResponse.class);
					instream.close();
				}

				// Returning here or after the catch gives the same field; the later return serves
				// the failure path.
				return getRegisterResponse;
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				// On any failure, such as a timeout or unparseable JSON, a fresh empty response
				// replaces the field.
				getRegisterResponse = new clsRegisterResponse();
			}

			return getRegisterResponse;
		}

		/**
		 * Rejoins the lines with "\n", keeps what was read before any IOException and closes the
		 * stream in finally, before the caller's own close.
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
