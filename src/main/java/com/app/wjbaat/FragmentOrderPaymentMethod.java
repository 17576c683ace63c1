/*
 * Formats the grand total from Settings.sOrDeR_Payment_GrandTotal once, in onCreateView, and uses
 * that one string both on screen and as the amount given to CardPayment.pay. setOrderStatus hands
 * the chosen method and status to OrderStatusLoader through fields. That thread posts them with
 * the stored UserID and OrderID, keeps the reply in a shared field and messages
 * OrderStatusHandler. The handler reads that reply on the UI thread and, on success, empties the
 * basket before moving on.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsOrderStatusResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import billing.CardPayment;

/**
 * Last checkout step for an order already placed (pref OrderID): cash on delivery, or an online
 * card payment through the payment gateway. Either way setOrderStatus records the method and the
 * payment status, then the thank-you screen (31) shows the order.
 */
public class FragmentOrderPaymentMethod extends Fragment
{
	OrderStatusLoader OrderStatus_Loader;
	clsOrderStatusResponse getOrderStatusResponse;
	clsAPIRequest req1 = new clsAPIRequest();
	ProgressBar progressBar;
	/**
	 * Set by setOrderStatus on the UI thread and read by the loader thread it then starts.
	 */
	String sPaymentMethod = "";
	String sPaymentStatus = "";
	/**
	 * Two-decimal total from onCreateView; empty until the view is built.
	 */
	String sGrandTotal = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		// Each stop, including the move to screen 31, records 18 under BackScreenFragment.
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 18);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_order_payment_method, container, false);
		setHasOptionsMenu(true);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		TextView tv_GrandTotal = (TextView) view.findViewById(R.id.tv_GrandTotal);
		TextView tv_GrandTotalUsDollar = (TextView) view.findViewById(R.id.tv_GrandTotalUsDollar);

		float fGrandTotal = 0;
		try
		{
			// A null or unparseable total, including an empty string, leaves 0, so the screen
			// shows 0.00.
			fGrandTotal = Float.parseFloat(Settings.sOrDeR_Payment_GrandTotal);
		}
		catch(Exception e)
		{
		}
		// Locale.US keeps a dot as the decimal separator on any device locale: 12.5 becomes
		// "12.50" and 7 becomes "7.00".
		sGrandTotal = String.format(Locale.US, "%.2f", fGrandTotal);
		tv_GrandTotal.setText(Settings.Currency + " " + sGrandTotal);

		// The dollar rate comes from the start-up call; without it only the local amount shows.
		try
		{
			// The default is an empty string, which Float.parseFloat rejects, so a missing rate
			// lands in the catch.
			float fUsDollarPerAED = Float.parseFloat(((ActivityMain)getActivity()).settings.preference.getString("UsDollarPerAED", ""));
			// The rate multiplies the unrounded total, e.g. a total of 100.00 with a stored rate
			// of 0.27 reads "USD 27.00".
			tv_GrandTotalUsDollar.setText("USD " + String.format(Locale.US, "%.2f", fGrandTotal * fUsDollarPerAED));
			tv_GrandTotalUsDollar.setVisibility(View.VISIBLE);
		}
		catch(Exception e)
		{
			tv_GrandTotalUsDollar.setVisibility(View.GONE);
		}

		RelativeLayout rl_CashOnDelivery = (RelativeLayout) view.findViewById(R.id.rl_CashOnDelivery);
		rl_CashOnDelivery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cash needs no payment step, so the order is recorded as Unpaid at once.
				setOrderStatus("Cash On Delivery", "Unpaid");
			}
		});

		RelativeLayout rl_OnlinePayment = (RelativeLayout) view.findViewById(R.id.rl_OnlinePayment);
		rl_OnlinePayment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The same OrderID preference is sent again by setOrderStatus; if it is unset, the
				// empty default goes to the payment.
				String sOrderID = ((ActivityMain)getActivity()).settings.preference.getString("OrderID", "");
				// An unpaid answer leaves the order unpaid and the user on this screen.
				if(CardPayment.pay(sOrderID, sGrandTotal))
				{
					setOrderStatus("Online Payment", "Paid");
				}
				else
				{
					((ActivityMain)getActivity()).displayAlert(getResources().getString(R.string.FragmentOrderPaymentMethod_notpaidtitle), getResources().getString(R.string.FragmentOrderPaymentMethod_notpaid));
				}
			}
		});

		return view;
	}

	/**
	 * Offline, nothing happens: the fields keep their earlier values and no thread starts. The
	 * fields are written before start(), and Thread.start happens-before the new thread's actions,
	 * so the loader sees these values.
	 */
	public void setOrderStatus(String PaymentMethod, String PaymentStatus)
	{
		if(((ActivityMain)getActivity()).checkInternetConnection())
		{
			sPaymentMethod = PaymentMethod;
			sPaymentStatus = PaymentStatus;
			progressBar.setVisibility(View.VISIBLE);
			OrderStatus_Loader = new OrderStatusLoader(OrderStatusHandler);
			OrderStatus_Loader.start();
		}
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
	 * normally the main thread, where views may be changed.
	 */
	final Handler OrderStatusHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				progressBar.setVisibility(View.GONE);
				// The loader always sends -1, so every reply takes this branch: no APIError gives
				// the generic alert, an ErrorMessage is shown as sent, and only an APIError
				// without one counts as success.
				int total = msg.getData().getInt("total");
				if(total <= 0)
				{
					if(getOrderStatusResponse.APIError == null)
					{
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}
					else if(getOrderStatusResponse.APIError.ErrorMessage != null)
					{
						((ActivityMain)getActivity()).displayAlert("", getOrderStatusResponse.APIError.ErrorMessage);
					}
					else
					{
						// The order is done: the basket and the offer type go, as after a
						// points order.
						((ActivityMain)getActivity()).settings.CartItemsList.clear();
						((ActivityMain)getActivity()).settings.setString("Offertype", "");
						((ActivityMain)getActivity()).selectItem(31);
					}
				}
			}
			catch(Exception ex)
			{
			}
		}
	};

	/**
	 * Single-use worker: run fetches and parses the reply, stores it in getOrderStatusResponse,
	 * then posts one message to the handler.
	 */
	private class OrderStatusLoader extends Thread
	{
		Handler mHandler;

		OrderStatusLoader(Handler h)
		{
			mHandler = h;
		}

		public void run()
		{
			getOrderStatusResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		public clsOrderStatusResponse runJSONParser()
		{
			try
			{
				// A missing UserID gives 0 and is sent as "0". Both preferences are read here off
				// the UI thread through getActivity(), which is null once the fragment is detached
				// and then sends control to the catch.
				Integer iUserID = ((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
				String sOrderID = ((ActivityMain)getActivity()).settings.preference.getString("OrderID", "");
				Gson gson = new Gson();
				req1.Controller = "User";
				req1.Action = "setOrderStatus";
				req1.arguments = new Hashtable<String, String>();
				req1.arguments.put("language", Settings.AppLang);
				req1.arguments.put("UserID", String.valueOf(iUserID));
				req1.arguments.put("OrderID", sOrderID);
				req1.arguments.put("PaymentMethod", sPaymentMethod);
				req1.arguments.put("PaymentStatus", sPaymentStatus);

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
				// With no body, the field is not assigned and keeps its earlier value, which is
				// null on the first request.
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					String result = convertStreamToString(instream);
					getOrderStatusResponse = gson.fromJson(result, clsOrderStatusResponse.class);
					instream.close();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				// On any failure, such as a timeout or unparseable JSON, a fresh empty response
				// replaces the field for the handler.
				getOrderStatusResponse = new clsOrderStatusResponse();
			}
			return getOrderStatusResponse;
		}

		/**
		 * Rejoins the lines with "\n", returns what was read before any IOException and closes the
		 * stream in finally.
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
