/*
 * Finds out which order types the stored restaurant offers and lets the user pick one.
 * onCreateView hides all three type rows and, when online, starts OrderDeliveryTypesLoader, which
 * posts a getOrderDeliveryTypes request, keeps the parsed reply in a shared field and messages
 * OrderDeliveryTypesHandler. The handler, on the UI thread, shows the restaurant's name and logo
 * and reveals only the offered rows. A tap then records the choice in Settings statics and asks
 * ActivityMain for screen 17.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsOrderDeliveryTypesResponse;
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
 * Checkout step one: delivery, pick-up or a table booking, as far as the restaurant offers them.
 * The choice goes to Settings.sOrDeR_DeliveryType and the order starts from the basket total.
 */
public class FragmentOrderDeliveryType extends Fragment
{
	OrderDeliveryTypesLoader OrderDeliveryTypes_Loader;
	/**
	 * Written by the loader thread before it sends its message and read by the handler afterwards;
	 * the message itself carries only a marker.
	 */
	clsOrderDeliveryTypesResponse getOrderDeliveryTypesResponse;
	/**
	 * One request object per fragment; runJSONParser resets its controller, action and argument
	 * table before each send.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	ProgressBar progressBar;
	public ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		// Every stop, including the move to screen 17 after a tap, records 16 under
		// BackScreenFragment.
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 16);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_order_delivery_type, container, false);
		setHasOptionsMenu(true);

		TextView tv_BasketTotal = (TextView) view.findViewById(R.id.tv_BasketTotal);
		// With no stored basket total the default is empty, so only the currency and a space show.
		tv_BasketTotal.setText(Settings.Currency + " " + ((ActivityMain)getActivity()).settings.preference.getString("OrderBasketTotal", ""));

		RelativeLayout rl_Delivery = (RelativeLayout) view.findViewById(R.id.rl_Delivery);
		RelativeLayout rl_PickUp = (RelativeLayout) view.findViewById(R.id.rl_PickUp);
		RelativeLayout rl_BookTable = (RelativeLayout) view.findViewById(R.id.rl_BookTable);

		// The types stay hidden until the restaurant's reply says which it offers.
		rl_Delivery.setVisibility(View.GONE);
		rl_PickUp.setVisibility(View.GONE);
		rl_BookTable.setVisibility(View.GONE);

		rl_Delivery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseDeliveryType("Delivery");
			}
		});
		rl_PickUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseDeliveryType("Pick Up");
			}
		});
		rl_BookTable.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseDeliveryType("Book Table");
			}
		});

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Offline, no request starts, so the rows stay hidden and no type can be chosen from this
		// screen.
		if(((ActivityMain)getActivity()).checkInternetConnection())
		{
			progressBar.setVisibility(View.VISIBLE);
			OrderDeliveryTypes_Loader = new OrderDeliveryTypesLoader(OrderDeliveryTypesHandler);
			OrderDeliveryTypes_Loader.start();
		}

		return view;
	}

	/**
	 * The type names are the exact texts the later screens compare with. The grand total starts
	 * again from the basket total (subtotal and service tax) each time, because the address
	 * screen adds the delivery charge to it. The order is sent for the restaurant shown here.
	 */
	public void chooseDeliveryType(String sDeliveryType)
	{
		Settings.sOrDeR_DeliveryType = sDeliveryType;
		Settings.sOrDeR_RestaurantID = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantID", "");
		// The default here is "0" rather than the empty display default, so the payment screen's
		// parse of a missing total yields 0.
		Settings.sOrDeR_Payment_GrandTotal = ((ActivityMain)getActivity()).settings.preference.getString("OrderBasketTotal", "0");
		((ActivityMain)getActivity()).selectItem(17);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		menu.removeItem(R.id.action_search_main_menu);
	}

	/**
	 * Made in a field initializer with no Looper argument, so it runs on the thread that
	 * constructs the fragment, normally the main thread, and may touch views.
	 */
	final Handler OrderDeliveryTypesHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Hidden first so it disappears even if a later step throws into the silent catch
				// below.
				progressBar.setVisibility(View.GONE);
				// The loader always sends -1, so every reply takes this branch and only the
				// APIError checks tell failure from success: no APIError gives the generic alert,
				// an ErrorMessage is shown as sent, and an APIError without one counts as success.
				int total = msg.getData().getInt("total");
				if(total <= 0)
				{
					if(getOrderDeliveryTypesResponse.APIError == null)
					{
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}
					else if(getOrderDeliveryTypesResponse.APIError.ErrorMessage != null)
					{
						((ActivityMain)getActivity()).displayAlert("", getOrderDeliveryTypesResponse.APIError.ErrorMessage);
					}
					else
					{
						TextView tv_RestaurantName = (TextView) getView().findViewById(R.id.tv_RestaurantName);
						ImageView iv_RestaurantLogo = (ImageView) getView().findViewById(R.id.iv_RestaurantLogo);
						// A success reply without OrderDeliveryTypes throws here, and the catch
						// leaves the rows hidden.
						tv_RestaurantName.setText(getOrderDeliveryTypesResponse.OrderDeliveryTypes.RestaurantName);
						String sRestaurantLogo = getOrderDeliveryTypesResponse.OrderDeliveryTypes.RestaurantLogo;
						imageLoader = new ImageLoader(getActivity());
						if(sRestaurantLogo != null && !sRestaurantLogo.equals(""))
						{
							// Spaces in the file name become %20 before it is appended to
							// Settings.RestaurantLogo, e.g. "new logo.png" becomes
							// "new%20logo.png"; other characters pass unchanged.
							imageLoader.DisplayImage(Settings.RestaurantLogo + sRestaurantLogo.replace(" ", "%20"), iv_RestaurantLogo);
						}

						// An option is on only for the exact string "1"; null, "0" or "true" hide
						// its row, and "1".equals never throws on null.
						boolean bDelivery = "1".equals(getOrderDeliveryTypesResponse.OrderDeliveryTypes.DeliveryOption);
						boolean bPickUp = "1".equals(getOrderDeliveryTypesResponse.OrderDeliveryTypes.TakeAwayOption);
						boolean bBookTable = "1".equals(getOrderDeliveryTypesResponse.OrderDeliveryTypes.TableOption);

						getView().findViewById(R.id.rl_Delivery).setVisibility(bDelivery ? View.VISIBLE : View.GONE);
						getView().findViewById(R.id.rl_PickUp).setVisibility(bPickUp ? View.VISIBLE : View.GONE);
						getView().findViewById(R.id.rl_BookTable).setVisibility(bBookTable ? View.VISIBLE : View.GONE);

						// With no type offered, the alert explains it and no row is left to tap.
						if(!bDelivery && !bPickUp && !bBookTable)
						{
							((ActivityMain)getActivity()).displayAlert("", getResources().getString(R.string.FragmentOrderDeliveryType_notypes));
						}
					}
				}
			}
			catch(Exception ex)
			{
			}
		}
	};

	/**
	 * Single-use worker thread: run fetches and parses the reply, then posts one message to the
	 * handler it was given.
	 */
	private class OrderDeliveryTypesLoader extends Thread
	{
		Handler mHandler;

		OrderDeliveryTypesLoader(Handler h)
		{
			mHandler = h;
		}

		public void run()
		{
			// The shared field is assigned before the message is sent, so the handler reads this
			// reply.
			getOrderDeliveryTypesResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		public clsOrderDeliveryTypesResponse runJSONParser()
		{
			try
			{
				// getActivity() is read off the UI thread; once the fragment is detached it
				// returns null, and the resulting exception goes to the catch.
				String sRestaurantID = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantID", "");
				Gson gson = new Gson();
				req1.Controller = "User";
				req1.Action = "getOrderDeliveryTypes";
				req1.arguments = new Hashtable<String, String>();
				req1.arguments.put("language", Settings.AppLang);
				req1.arguments.put("RestaurantID", sRestaurantID);

				String postMessage = gson.toJson(req1);
				HttpParams httpParameters = new BasicHttpParams();
				// The same Settings.RequestTimeOut, in milliseconds, bounds both connecting and
				// each wait for data.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(Settings.ServiceURL);
				httppost.setHeader("Content-type", "application/json");
				httppost.setHeader("Accept", "application/json");
				httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// With no body, the field is not assigned and keeps its earlier value, which is
				// null on the first request.
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					getOrderDeliveryTypesResponse = gson.fromJson(result, clsOrderDeliveryTypesResponse.class);
					instream.close();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				// On any failure, such as a timeout or JSON that Gson cannot parse, a fresh empty
				// response replaces the field.
				getOrderDeliveryTypesResponse = new clsOrderDeliveryTypesResponse();
			}
			return getOrderDeliveryTypesResponse;
		}

		/**
		 * Rejoins the body's lines with "\n", so a body without a final newline gains one; on a
		 * read error it returns what was read so far, and the stream is closed in finally.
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
