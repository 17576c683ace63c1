/*
 * Shows one restaurant's details. onCreateView starts a RestaurantsDetailLoader thread when the
 * activity reports a connection. That thread posts a JSON request for the restaurant ID kept in
 * preferences, stores the Gson-parsed reply in getRestaurantsDetailResponse, then messages
 * RestaurantsDetailHandler. The handler hides the progress bar and either shows an alert or fills
 * the name, contact, shift, offer, star-rating and image views and the comment list. Comments pass
 * through two parallel string lists into RestaurantsDetailAdapter, which renders one row per
 * comment; the response field is the state the worker thread and the handler share.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsRestaurantsDetailResponse;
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

public class FragmentRestaurantsDetail extends Fragment
{
	
	/**
	 * Worker thread, created anew on each onCreateView that finds a connection.
	 */
	RestaurantsDetailLoader RestaurantsDetail_Loader;
	/**
	 * Written by the loader thread before it sends its message and read by the handler afterwards;
	 * it stays null until a request has produced a value.
	 */
	clsRestaurantsDetailResponse getRestaurantsDetailResponse;
	/**
	 * Request object reused across calls; runJSONParser overwrites its controller, action and
	 * arguments each time.
	 */
	clsAPIRequest req1=new clsAPIRequest();
	ProgressBar progressBar;
	
	
	/**
	 * Parallel lists: index i in both holds the name and text of the same comment, filled together
	 * from the response and emptied before each refill.
	 */
	final ArrayList<String> List_CommentUsername=new ArrayList<String>();
	final ArrayList<String> List_Comment=new ArrayList<String>();
	public ImageLoader imageLoader; 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onStop() 
	{
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 28);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{

		View view=inflater.inflate(R.layout.fragment_restaurant_detail, container, false);
		// Without this call the framework does not invoke onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
	
		
		// Without a connection no request is made, and the progress bar keeps whatever visibility
		// the layout gives it.
		if(((ActivityMain)getActivity()).checkInternetConnection())
		{
			progressBar.setVisibility(View.VISIBLE);
			RestaurantsDetail_Loader=new RestaurantsDetailLoader(RestaurantsDetailHandler);
			RestaurantsDetail_Loader.start();
		}
		
		return view;
	}
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		// The inflated menu still holds a search item; removing it leaves this screen without
		// search.
		menu.removeItem(R.id.action_search_main_menu);
	} 	
	
	/**
	 * A Handler built with no looper argument binds to the thread that constructs the fragment, so
	 * handleMessage runs there rather than on the loader thread.
	 */
	final Handler RestaurantsDetailHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Any exception in this block is caught and ignored. Examples are a null response when
			// the first request returned no body, or a null Comments array. The progress bar stays
			// hidden and views not yet set keep their layout values.
			try
			{
				progressBar.setVisibility(View.GONE);
				int total = msg.getData().getInt("total");
				// The loader always sends -1, so this branch is always taken and the outcome
				// depends only on APIError: null gives a generic alert, a non-null message shows
				// that message, and an APIError with a null message is the one case that fills the
				// screen.
				if(total<=0)
				{
					if(getRestaurantsDetailResponse.APIError==null)
					{
						((ActivityMain)getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");	
					}else if(getRestaurantsDetailResponse.APIError.ErrorMessage!=null)
					{
						((ActivityMain)getActivity()).displayAlert("",getRestaurantsDetailResponse.APIError.ErrorMessage);
					}else 
					{
                   
					
					ImageView iv_RestaurantLogo=(ImageView) getView().findViewById(R.id.iv_RestaurantLogo);
					ImageView iv_RestaurantOfferImage=(ImageView) getView().findViewById(R.id.iv_RestaurantOfferImage);
					
					ImageView iv_StarOne=(ImageView) getView().findViewById(R.id.iv_StarOne);
					ImageView iv_StarTwo=(ImageView) getView().findViewById(R.id.iv_StarTwo);
					ImageView iv_StarThree=(ImageView) getView().findViewById(R.id.iv_StarThree);
					ImageView iv_StarFour=(ImageView) getView().findViewById(R.id.iv_StarFour);
					ImageView iv_StarFive=(ImageView) getView().findViewById(R.id.iv_StarFive);
					TextView tv_CommentsCount=(TextView)getView().findViewById(R.id.tv_CommentsCount);
					
					// Rating is matched as exact text: "0" or empty grays all five stars, and "1"
					// to "5" light that many stars yellow from the left. For example, "3" gives
					// three yellow and two gray. Any other text, such as "3.5", leaves the stars
					// as the layout draws them.
					if(getRestaurantsDetailResponse.RestaurantsDetail.RatingAverage.equalsIgnoreCase("0") ||getRestaurantsDetailResponse.RestaurantsDetail.RatingAverage.equalsIgnoreCase(""))
					{
						iv_StarOne.setImageResource(R.drawable.star_gray_icon);
						iv_StarTwo.setImageResource(R.drawable.star_gray_icon);
						iv_StarThree.setImageResource(R.drawable.star_gray_icon);
						iv_StarFour.setImageResource(R.drawable.star_gray_icon);
						iv_StarFive.setImageResource(R.drawable.star_gray_icon);
					}
					if(getRestaurantsDetailResponse.RestaurantsDetail.RatingAverage.equalsIgnoreCase("1"))
					{
						iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
						iv_StarTwo.setImageResource(R.drawable.star_gray_icon);
						iv_StarThree.setImageResource(R.drawable.star_gray_icon);
						iv_StarFour.setImageResource(R.drawable.star_gray_icon);
						iv_StarFive.setImageResource(R.drawable.star_gray_icon);
					}
					if(getRestaurantsDetailResponse.RestaurantsDetail.RatingAverage.equalsIgnoreCase("2"))
					{
						iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
						iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
						iv_StarThree.setImageResource(R.drawable.star_gray_icon);
						iv_StarFour.setImageResource(R.drawable.star_gray_icon);
						iv_StarFive.setImageResource(R.drawable.star_gray_icon);
					}
					if(getRestaurantsDetailResponse.RestaurantsDetail.RatingAverage.equalsIgnoreCase("3"))
					{
						iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
						iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
						iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
						iv_StarFour.setImageResource(R.drawable.star_gray_icon);
						iv_StarFive.setImageResource(R.drawable.star_gray_icon);
					}
					if(getRestaurantsDetailResponse.RestaurantsDetail.RatingAverage.equalsIgnoreCase("4"))
					{
						iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
						iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
						iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
						iv_StarFour.setImageResource(R.drawable.star_yellow_icon);
						iv_StarFive.setImageResource(R.drawable.star_gray_icon);
					}
					if(getRestaurantsDetailResponse.RestaurantsDetail.RatingAverage.equalsIgnoreCase("5"))
					{
						iv_StarOne.setImageResource(R.drawable.star_yellow_icon);
						iv_StarTwo.setImageResource(R.drawable.star_yellow_icon);
						iv_StarThree.setImageResource(R.drawable.star_yellow_icon);
						iv_StarFour.setImageResource(R.drawable.star_yellow_icon);
						iv_StarFive.setImageResource(R.drawable.star_yellow_icon);
					}
					// The offer block is made visible only when an offer name is present; the
					// offer text fields below are set either way.
					if(getRestaurantsDetailResponse.RestaurantsDetail.RestaurantOfferName!=null)
				     {
				    	 
				    	 LinearLayout ll_RestaurantOffer=(LinearLayout) getView().findViewById(R.id.ll_RestaurantOffer);
				    	 ll_RestaurantOffer.setVisibility(View.VISIBLE);
				    	 
				     }
					tv_CommentsCount.setText(getRestaurantsDetailResponse.RestaurantsDetail.CommentCount);
					TextView tv_RestaurantName=(TextView) getView().findViewById(R.id.tv_RestaurantName);
					TextView tv_DeliveryOptions=(TextView) getView().findViewById(R.id.tv_DeliveryOptions);
					TextView tv_mealcategory=(TextView) getView().findViewById(R.id.tv_mealcategory);
					TextView tv_points=(TextView) getView().findViewById(R.id.tv_points);
					TextView tv_RestaurantEmail=(TextView) getView().findViewById(R.id.tv_RestaurantEmail);
					TextView tv_Restaurantshift1=(TextView) getView().findViewById(R.id.tv_Restaurantshift1);
					TextView tv_Restaurantshift2=(TextView) getView().findViewById(R.id.tv_Restaurantshift2);
					TextView tv_Restaurantoffername=(TextView) getView().findViewById(R.id.tv_Restaurantoffername);
					TextView tv_Restaurantoffertime=(TextView) getView().findViewById(R.id.tv_Restaurantoffertime);
					
					String restaurant_shift1_from=getRestaurantsDetailResponse.RestaurantsDetail.RestaurantShift1From;
					String restaurant_shift1_to=getRestaurantsDetailResponse.RestaurantsDetail.RestaurantShift1To;
					String restaurant_shift2_from=getRestaurantsDetailResponse.RestaurantsDetail.RestaurantShift2From;
					String restaurant_shift2_to=getRestaurantsDetailResponse.RestaurantsDetail.RestaurantShift2To;
					String offerfromdate=getRestaurantsDetailResponse.RestaurantsDetail.RestaurantOfferFrom;
					String offertodate=getRestaurantsDetailResponse.RestaurantsDetail.RestaurantOfferTo;
					
					
					tv_RestaurantName.setText(getRestaurantsDetailResponse.RestaurantsDetail.RestaurantName);
					tv_DeliveryOptions.setText(getRestaurantsDetailResponse.RestaurantsDetail.DeliveryOption);
					tv_mealcategory.setText(getRestaurantsDetailResponse.RestaurantsDetail.RestaurantMealCategory);
					tv_points.setText(getRestaurantsDetailResponse.RestaurantsDetail.RestaurantWjbbatPoints);
					tv_RestaurantEmail.setText(getRestaurantsDetailResponse.RestaurantsDetail.RestaurantEmail);
					// Each shift reads as from + " To " + to, e.g. "10:00" and "14:00" give "10:00
					// To 14:00"; the offer period is built the same way.
					tv_Restaurantshift1.setText(restaurant_shift1_from+" To "+restaurant_shift1_to);
					tv_Restaurantshift2.setText(restaurant_shift2_from+" To "+restaurant_shift2_to);
					tv_Restaurantoffername.setText(getRestaurantsDetailResponse.RestaurantsDetail.RestaurantOfferName);
					tv_Restaurantoffertime.setText(offerfromdate+" To "+offertodate);
					imageLoader=new ImageLoader(getActivity());
			        // Spaces in the file name are escaped before it is appended to the base path,
			        // e.g. "main logo.png" becomes "main%20logo.png"; a null or empty name loads
			        // nothing.
			        if(getRestaurantsDetailResponse.RestaurantsDetail.RestaurantLogo!=null && !getRestaurantsDetailResponse.RestaurantsDetail.RestaurantLogo.isEmpty())
			        {
			            imageLoader.DisplayImage(Settings.RestaurantLogo+getRestaurantsDetailResponse.RestaurantsDetail.RestaurantLogo.replace(" ", "%20"), iv_RestaurantLogo);
			        }
			        if(getRestaurantsDetailResponse.RestaurantsDetail.RestaurantOfferImage!=null && !getRestaurantsDetailResponse.RestaurantsDetail.RestaurantOfferImage.isEmpty())
			        {
				    imageLoader.DisplayImage(Settings.OffersPhoto+getRestaurantsDetailResponse.RestaurantsDetail.RestaurantOfferImage.replace(" ", "%20"), iv_RestaurantOfferImage);
			        }
				    
			        // removeAll with the list itself empties it, so a second response does not
			        // append to the first one's comments.
			        List_Comment.removeAll(List_Comment);
					List_CommentUsername.removeAll(List_CommentUsername);
					
					LinearLayout ll_UserComment=(LinearLayout) getView().findViewById(R.id.ll_UserComment);
					// Hidden first and shown again only when at least one comment exists.
					ll_UserComment.setVisibility(View.GONE);
					for(int i=0;i<getRestaurantsDetailResponse.RestaurantsDetail.Comments.length;i++)
					{
						List_Comment.add(getRestaurantsDetailResponse.RestaurantsDetail.Comments[i].Comment);
						List_CommentUsername.add(getRestaurantsDetailResponse.RestaurantsDetail.Comments[i].Name);
						
					}
					if(getRestaurantsDetailResponse.RestaurantsDetail.Comments.length>0)
					{
						ListView lv_Comment = (ListView) getView().findViewById(R.id.lv_Comment);
						RestaurantsDetailAdapter adapter = new RestaurantsDetailAdapter(getActivity(),List_Comment,List_CommentUsername);
						lv_Comment.setAdapter(adapter);
						ll_UserComment.setVisibility(View.VISIBLE);
						lv_Comment.setVisibility(View.VISIBLE);
					Utility.setListViewHeightBasedOnChildren(lv_Comment);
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
	 * Adapter over the comment lists; it copies them, so clearing the fragment's lists later does
	 * not change rows it already holds.
	 */
	final class RestaurantsDetailAdapter extends BaseAdapter 
	{
		public ImageLoader imageLoader; 
		private ArrayList<String> mListComment = new ArrayList<String>();
		private ArrayList<String> mListCommentUsername;
		private LayoutInflater mInflater;

		public RestaurantsDetailAdapter(Context context, ArrayList<String> List_comment,ArrayList<String> List_commentusername) 
		{
			mListComment.addAll(List_comment);
			mListCommentUsername = new ArrayList<String>();
			// Usernames are copied from the fragment's List_CommentUsername field. The one caller
			// passes that same list, so both copies have equal length and match by index.
			mListCommentUsername.addAll(List_CommentUsername);
			mInflater = LayoutInflater.from(context);
			imageLoader=new ImageLoader(context);
		}

		public int getCount() {
			// Row count follows the comments; getView reads the username at the same position.
			return mListComment.size();
		}

		/**
		 * getItem and getItemId return fixed placeholders; rows here are built by position only.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View convertView,ViewGroup parent) 
		{
			View view = null;
			
			
			// A new row is inflated on every call; convertView is not reused.
			view = mInflater.inflate(R.layout.fragment_comment_list_item, parent, false);
			TextView tv_CommentUserName=(TextView)view.findViewById(R.id.tv_CommentUserName);
			TextView tv_UserComment=(TextView)view.findViewById(R.id.tv_UserComment);
			
			tv_CommentUserName.setText(mListCommentUsername.get(position));
			tv_UserComment.setText(mListComment.get(position));
			
			
			return view;
		}

	}

	
	/**
	 * Background thread that makes the blocking HTTP call away from the handler's thread and
	 * reports back through mHandler.
	 */
	private class RestaurantsDetailLoader extends Thread
	{
		Handler mHandler;

		RestaurantsDetailLoader(Handler h) 
		{
			mHandler = h;
		}

		public void run() 
		{
			// Assigned before the message is sent, so the handler reads the finished response.
			getRestaurantsDetailResponse = runJSONParser();
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// Always -1 whatever the outcome; the handler tells success from failure by the
			// response's APIError instead.
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		public clsRestaurantsDetailResponse runJSONParser()
		{
			try 
			{
				// A missing ID gives "", which is still sent. If the fragment is detached,
				// getActivity() returns null and the resulting exception falls to the catch below.
				String sRestaurantID=((ActivityMain)getActivity()).settings.preference.getString("RestaurantID", "");
				Gson gson=new Gson();
				req1.Controller="User";
				req1.Action="getRestaurantdetails";
				req1.arguments=new Hashtable<String,String>();
			
				req1.arguments.put("language", Settings.AppLang);
				req1.arguments.put("RestaurantID", sRestaurantID);
				
				String postMessage=gson.toJson(req1);
				HttpParams httpParameters = new BasicHttpParams();
				// The same timeout applies to connecting and to waiting for data on the socket.
				HttpConnectionParams.setConnectionTimeout(httpParameters,Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(Settings.ServiceURL);
				httppost.setHeader("Content-type", "application/json");
				httppost.setHeader("Accept", "application/json");
				httppost.setEntity(new StringEntity(postMessage,"UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// With no body, the field keeps its earlier value, which is null on the first
				// request.
				if (entity != null)
				{
					InputStream instream = entity.getContent();
					String result= convertStreamToString(instream);
					getRestaurantsDetailResponse=gson.fromJson(result, clsRestaurantsDetailResponse.class);
					instream.close();
				}
			}
			catch (Exception e)
			{
				System.out.println( e.getMessage());
				// Any failure yields an empty response object; its null APIError makes the handler
				// show the generic alert.
				getRestaurantsDetailResponse=new clsRestaurantsDetailResponse();
			}
			return getRestaurantsDetailResponse;
		}

		/**
		 * Reads line by line and appends a newline after each, so "a\r\nb" becomes "a\nb\n". An
		 * IOException is printed and whatever was read so far is returned. The stream is closed in
		 * finally, so the caller's later close acts on a stream already closed.
		 */
		public String convertStreamToString(InputStream is) {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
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
	
}
