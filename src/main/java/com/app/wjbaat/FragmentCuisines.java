/*
 * Shows one restaurant's meal categories, chosen by the RestaurantID kept in settings.
 * onCreateView shows the busy notice and minimum order stored in settings and starts
 * CuisinesLoader, a background thread that posts a "getCuisines" request and keeps the reply in
 * getCuisinesResponse. CuisinesHandler then stores and shows the restaurant name and logo, refills
 * four parallel lists and gives CuisinesAdapter copies of them. Tapping a category stores its id
 * as CuisineID and then opens screen 11.
 */
package com.app.wjbaat;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsCuisinesResponse;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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
 * The chosen restaurant's menu: its meal categories. A category opens its meals (screen 11), the
 * info link opens the restaurant details (screen 33).
 */
public class FragmentCuisines extends Fragment
{
	CuisinesLoader Cuisines_Loader;
	clsCuisinesResponse getCuisinesResponse;
	/**
	 * Reused for each call; its Controller, Action and arguments are set again before serialising.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	ProgressBar progressBar;
	/**
	 * Loads the restaurant logo; it is replaced by a new loader on each successful reply.
	 */
	public ImageLoader imageLoader;

	/**
	 * Four lists kept parallel by index, one entry per meal category. They are final and reused,
	 * so each reply empties them before refilling.
	 */
	final ArrayList<String> List_CuisineID = new ArrayList<String>();
	final ArrayList<String> List_CuisineName = new ArrayList<String>();
	final ArrayList<String> List_CuisineCount = new ArrayList<String>();
	final ArrayList<String> List_CuisineImage = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		// Each time the screen stops, it stores its own number, 10, under BackScreenFragment.
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 10);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_cuisines, container, false);
		setHasOptionsMenu(true);

		// The busy flag and the minimum order were stored by the restaurant row that opened
		// this screen.
		TextView tv_RestaurantBusy = (TextView) view.findViewById(R.id.tv_RestaurantBusy);
		// The notice shows only when the stored flag is "1". A missing flag reads as "" and hides
		// it.
		if(((ActivityMain)getActivity()).settings.preference.getString("RestaurantbussyFlag", "").equalsIgnoreCase("1"))
		{
			tv_RestaurantBusy.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_RestaurantBusy.setVisibility(View.GONE);
		}

		TextView tv_MinimumOrder = (TextView) view.findViewById(R.id.tv_MinimumOrder);
		String sMinimumOrder = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantMinimumorder", "");
		// An empty or missing minimum order hides the line. Otherwise, a stored "50" reads as the
		// label, a space, Settings.Currency, a space and "50".
		if(sMinimumOrder.equalsIgnoreCase(""))
		{
			tv_MinimumOrder.setVisibility(View.GONE);
		}
		else
		{
			tv_MinimumOrder.setText(getResources().getString(R.string.FragmentCuisines_minimumorder) + " " + Settings.Currency + " " + sMinimumOrder);
			tv_MinimumOrder.setVisibility(View.VISIBLE);
		}

		TextView tv_RestaurantInfo = (TextView) view.findViewById(R.id.tv_RestaurantInfo);
		tv_RestaurantInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain)getActivity()).selectItem(33);
			}
		});

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		// Without a connection no request is made and the list stays empty, with no message.
		if(((ActivityMain)getActivity()).checkInternetConnection())
		{
			progressBar.setVisibility(View.VISIBLE);
			Cuisines_Loader = new CuisinesLoader(CuisinesHandler);
			Cuisines_Loader.start();
		}

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		// The restaurants menu resource is used with its search item removed.
		inflater.inflate(R.menu.menu_fragment_restaurants, menu);
		menu.removeItem(R.id.action_search_main_menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_my_account:
				// A UserID of 0 or less means a guest, who gets item 21, login-or-register. A
				// signed-in user gets item 3, the account screen.
				if(((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0) <= 0)
				{
					((ActivityMain)getActivity()).selectItem(21);
				}
				else
				{
					((ActivityMain)getActivity()).selectItem(3);
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Runs once CuisinesLoader has sent its message. It reads getCuisinesResponse, which the
	 * loader set before sending.
	 */
	final Handler CuisinesHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Any exception thrown while applying the reply is caught and dropped, so the screen
			// keeps whatever it had shown.
			try
			{
				progressBar.setVisibility(View.GONE);
				// CuisinesLoader puts -1 here, so the checks below run on every reply.
				int total = msg.getData().getInt("total");
				if(total <= 0)
				{
					// No APIError object gives the generic alert, and an APIError with a message
					// shows that message. An APIError with a null message means success.
					if(getCuisinesResponse.APIError == null)
					{
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}
					else if(getCuisinesResponse.APIError.ErrorMessage != null)
					{
						((ActivityMain)getActivity()).displayAlert("", getCuisinesResponse.APIError.ErrorMessage);
					}
					else
					{
						String sRestaurantName = getCuisinesResponse.Cuisines.restaurant_name;
						String sRestaurantLogo = getCuisinesResponse.Cuisines.restaurant_logo;
						// The offers path opens this screen without a restaurant row, so the name
						// and logo that later screens read are stored from this reply.
						if(sRestaurantName != null)
						{
							((ActivityMain)getActivity()).settings.setString("RestaurantName", sRestaurantName);
						}
						if(sRestaurantLogo != null)
						{
							((ActivityMain)getActivity()).settings.setString("RestaurantLogo", sRestaurantLogo);
						}

						TextView tv_RestaurantName = (TextView) getView().findViewById(R.id.tv_RestaurantName);
						ImageView iv_RestaurantLogo = (ImageView) getView().findViewById(R.id.iv_RestaurantLogo);
						// A null name shows as empty text, while settings keep the older name,
						// because the store above is skipped for null.
						tv_RestaurantName.setText(sRestaurantName);
						imageLoader = new ImageLoader(getActivity());
						if(sRestaurantLogo != null && !sRestaurantLogo.equals(""))
						{
							// Only spaces are escaped: "my logo.png" becomes "my%20logo.png",
							// which is appended to Settings.RestaurantLogo.
							imageLoader.DisplayImage(Settings.RestaurantLogo + sRestaurantLogo.replace(" ", "%20"), iv_RestaurantLogo);
						}

						// removeAll given the list itself empties it, so entries from an earlier
						// reply do not remain.
						List_CuisineID.removeAll(List_CuisineID);
						List_CuisineName.removeAll(List_CuisineName);
						List_CuisineCount.removeAll(List_CuisineCount);
						List_CuisineImage.removeAll(List_CuisineImage);

						// Each category adds one entry to every list, so index i names the same
						// category in all four.
						for(int i = 0; i < getCuisinesResponse.Cuisines.restaurant_meal_category.length; i++)
						{
							List_CuisineID.add(getCuisinesResponse.Cuisines.restaurant_meal_category[i].meal_category_id);
							List_CuisineName.add(getCuisinesResponse.Cuisines.restaurant_meal_category[i].meal_category_name);
							List_CuisineCount.add(getCuisinesResponse.Cuisines.restaurant_meal_category[i].meal_category_count);
							List_CuisineImage.add(getCuisinesResponse.Cuisines.restaurant_meal_category[i].meal_category_image);
						}

						TextView tv_NoCuisines = (TextView) getView().findViewById(R.id.tv_NoCuisines);
						ListView lv_Cuisines = (ListView) getView().findViewById(R.id.lv_Cuisines);
						// With no categories the list is hidden and tv_NoCuisines is shown
						// instead.
						if(List_CuisineID.size() > 0)
						{
							// A new adapter is built on each reply. It copies the lists, so
							// emptying them on a later reply does not change rows already bound.
							CuisinesAdapter adapter = new CuisinesAdapter(getActivity(), List_CuisineID, List_CuisineName, List_CuisineCount, List_CuisineImage);
							lv_Cuisines.setAdapter(adapter);
							lv_Cuisines.setVisibility(View.VISIBLE);
							tv_NoCuisines.setVisibility(View.GONE);
						}
						else
						{
							lv_Cuisines.setVisibility(View.GONE);
							tv_NoCuisines.setVisibility(View.VISIBLE);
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
	 * Builds one row per category from its own copies of the four lists; each row carries its own
	 * click handler.
	 */
	final class CuisinesAdapter extends BaseAdapter
	{
		public ImageLoader imageLoader;
		private ArrayList<String> mListCuisineID = new ArrayList<String>();
		private ArrayList<String> mListCuisineName = new ArrayList<String>();
		private ArrayList<String> mListCuisineCount = new ArrayList<String>();
		private ArrayList<String> mListCuisineImage = new ArrayList<String>();
		private LayoutInflater mInflater;

		public CuisinesAdapter(Context context, ArrayList<String> List_CuisineID, ArrayList<String> List_CuisineName, ArrayList<String> List_CuisineCount, ArrayList<String> List_CuisineImage)
		{
			mListCuisineID.addAll(List_CuisineID);
			mListCuisineName.addAll(List_CuisineName);
			mListCuisineCount.addAll(List_CuisineCount);
			mListCuisineImage.addAll(List_CuisineImage);
			mInflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);
		}

		public int getCount()
		{
			return mListCuisineID.size();
		}

		public Object getItem(int position)
		{
			return null;
		}

		public long getItemId(int position)
		{
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated for every position; convertView is not reused.
			View view = mInflater.inflate(R.layout.fragment_cuisines_list_item, parent, false);
			LinearLayout ll_Cuisine = (LinearLayout) view.findViewById(R.id.ll_Cuisine);
			ImageView iv_CuisineImage = (ImageView) view.findViewById(R.id.iv_CuisineImage);
			TextView tv_CuisineName = (TextView) view.findViewById(R.id.tv_CuisineName);
			TextView tv_CuisineCount = (TextView) view.findViewById(R.id.tv_CuisineCount);

			tv_CuisineName.setText(mListCuisineName.get(position));
			// The count is shown in brackets: "12" is shown as "(12)".
			tv_CuisineCount.setText("(" + mListCuisineCount.get(position) + ")");
			// A null or empty image name leaves the layout's default picture. Any other name has
			// its spaces made %20 and is appended to Settings.MealsPhoto.
			if(mListCuisineImage.get(position) != null && !mListCuisineImage.get(position).equals(""))
			{
				imageLoader.DisplayImage(Settings.MealsPhoto + mListCuisineImage.get(position).replace(" ", "%20"), iv_CuisineImage);
			}

			// The id is stored before item 11 is selected, so it is already in settings when that
			// screen starts.
			ll_Cuisine.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((ActivityMain)getActivity()).settings.setString("CuisineID", mListCuisineID.get(position));
					((ActivityMain)getActivity()).selectItem(11);
				}
			});

			return view;
		}
	}

	private class CuisinesLoader extends Thread
	{
		Handler mHandler;

		CuisinesLoader(Handler h)
		{
			mHandler = h;
		}

		public void run()
		{
			getCuisinesResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		/**
		 * Posts Controller "User", Action "getCuisines", the language and the stored RestaurantID.
		 * A failure replaces the field with a newly constructed response, and a reply with no body
		 * leaves the field's earlier value.
		 */
		public clsCuisinesResponse runJSONParser()
		{
			try
			{
				// A missing RestaurantID is sent as "".
				String sRestaurantID = ((ActivityMain)getActivity()).settings.preference.getString("RestaurantID", "");
				Gson gson = new Gson();
				req1.Controller = "User";
				req1.Action = "getCuisines";
				req1.arguments = new Hashtable<String, String>();
				req1.arguments.put("language", Settings.AppLang);
				req1.arguments.put("RestaurantID", sRestaurantID);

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
					getCuisinesResponse = gson.fromJson(result, clsCuisinesResponse.class);
					instream.close();
				}
			}
			catch (Exception e)
			{
				System.out.println(e.getMessage());
				getCuisinesResponse = new clsCuisinesResponse();
			}
			return getCuisinesResponse;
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
