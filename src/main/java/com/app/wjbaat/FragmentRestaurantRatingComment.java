/*
 * Lets a user rate and comment on a restaurant for an order, and posts that rating to the app's
 * web service. The view shows the restaurant name and order number from the activity's
 * preferences. The post button checks that a rating is chosen and that a connection exists, sets
 * the Comment and Rating fields, and starts a RatingCommentLoader thread. That thread sends a JSON
 * request, stores the parsed reply in getRatingCommentResponse and messages RatingCommentHandler,
 * which hides the progress bar and shows the outcome. The fields must be set before the thread
 * starts, since it reads them directly.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsRatingCommentResponse;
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

public class FragmentRestaurantRatingComment extends Fragment{

	/**
	 * Set by the post button just before the loader starts, and read by the loader thread as the
	 * Comment and RatingNumber arguments.
	 */
	public String Comment,Rating;
	RatingCommentLoader RatingComment_Loader;
	ProgressBar progressBar;
	public RadioGroup radioRatingGroup;
	public RadioButton radioRatingButton;
	/**
	 * A single request object reused across posts; each run replaces its arguments table.
	 */
	clsAPIRequest req1 =new clsAPIRequest();
	/**
	 * Written by the loader thread before it sends its message and read by the handler afterwards,
	 * so it is null until the first post completes.
	 */
	clsRatingCommentResponse getRatingCommentResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * On stopping, stores 28 as the BackScreenFragment setting in the activity's settings.
	 */
	@Override
	public void onStop() {		
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 28);
	}

	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate( R.layout.fragment_restaurant_rating_comment,container, false);
		// Lets this fragment add the menu built in onCreateOptionsMenu.
		setHasOptionsMenu(true);
		TextView tv_Restaurantname = (TextView)view.findViewById(R.id.tv_Restaurantname);
		TextView tv_OrderUniqueNumber = (TextView)view.findViewById(R.id.tv_OrderUniqueNumber);
		TextView tv_commentratingpost=(TextView)view.findViewById(R.id.tv_commentratingpost);		
		radioRatingGroup = (RadioGroup)view.findViewById(R.id.radioRestaurantRating);
		((ActivityMain)getActivity()).settings.preference.getString("RestaurantCommentID", "");
		String Restaurant_name= ((ActivityMain)getActivity()).settings.preference.getString("RestaurantName", "");
		String Order_unique_no=((ActivityMain)getActivity()).settings.preference.getString("OrderUnique_no", "");
		tv_Restaurantname.setText(Restaurant_name);
		tv_OrderUniqueNumber.setText(Order_unique_no);
		tv_commentratingpost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// getCheckedRadioButtonId returns -1 when no button is checked, and the test below
				// turns that into an alert.
				int selectedId=radioRatingGroup. getCheckedRadioButtonId();
				EditText et_restaurantcomments=(EditText)view.findViewById(R.id.et_restaurantcomments);
				if(selectedId==-1){
					((ActivityMain)getActivity()).displayAlert("Error",((ActivityMain)getActivity()).getResources().getString(R.string.FragmentOrdercommentrating_chooserating));
				}
				else{
					radioRatingButton=(RadioButton)view.findViewById(selectedId);		    	
					// The rating sent is the button's zero-based position in the group, not its
					// id: checking the third button gives index 2 and Rating "2".
					int rating_index=radioRatingGroup.indexOfChild(radioRatingButton);
					Comment=et_restaurantcomments.getText().toString();
					Rating=String.valueOf(rating_index);
					progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
					// With no connection nothing is posted and the progress bar stays hidden.
					if(((ActivityMain)getActivity()).checkInternetConnection()){
						progressBar.setVisibility(View.VISIBLE);						
						// A new thread is made for each tap, since a Thread can be started only
						// once.
						RatingComment_Loader = new RatingCommentLoader(RatingCommentHandler);			
						RatingComment_Loader.start();	
					}
				}			
			}
		});
		return view;		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_with_no_items, menu);
		// Removes the search item from the inflated menu so it does not show on this screen.
		menu.removeItem(R.id.action_search_main_menu);			
	}

	final Handler RatingCommentHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Any exception here is swallowed, such as the one raised when getActivity returns
			// null because the fragment is no longer attached.
			try{
				progressBar.setVisibility(View.GONE);
				// The loader always puts -1 here, so the branch below is taken after every post.
				int total = msg.getData().getInt("total");
				if (total <= 0){
					// A response with no APIError gets the generic alert, one with an ErrorMessage
					// shows that message, and an APIError without a message leads to the toast and
					// a switch to item 31.
					if(getRatingCommentResponse.APIError == null){
						((ActivityMain)getActivity()).displayAlert("","Couldn't process your request, try after sometime.");
					}
					else if(getRatingCommentResponse.APIError.ErrorMessage != null){
						((ActivityMain)getActivity()).displayAlert("",getRatingCommentResponse.APIError.ErrorMessage);
					}
					else{				
						Toast.makeText(((ActivityMain)getActivity()),getRatingCommentResponse.Ratingcomment.message,Toast.LENGTH_SHORT).show();				
						((ActivityMain)getActivity()).selectItem(31);				
					}
				}
			}catch(Exception ex){}
		}};	  	
		/**
		 * Runs the post off the UI thread and reports back through the handler it is given.
		 */
		private class RatingCommentLoader extends Thread {
			Handler mHandler;
			RatingCommentLoader(Handler h){
				mHandler = h;
			}
			public void run(){
				// Assigned before sendMessage, so the handler reads this reply rather than an
				// older one.
				getRatingCommentResponse= runJSONParser();
				Message msg = mHandler.obtainMessage();  	   	    	
				Bundle b = new Bundle();
				b.putInt("total",-1);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}  
			/**
			 * Builds a User/setRestaurantRatingComment request from preferences and the Comment
			 * and Rating fields, posts it as JSON and parses the reply with Gson; any exception is
			 * printed and a new empty response is returned instead.
			 */
			public clsRatingCommentResponse runJSONParser(){
				try{	
					// A missing UserID defaults to 0 and missing IDs to empty strings, and these
					// defaults are still sent.
					Integer iUserID = ((ActivityMain)getActivity()).settings.preference.getInt("UserID", 0);
					String sOrderID = ((ActivityMain)getActivity()).settings.preference.getString("OrderID", "");
					String Restaurant_id= ((ActivityMain)getActivity()).settings.preference.getString("RestaurantCommentID", "");			
					Gson gson = new Gson();
					req1.Controller = "User";
					req1.Action = "setRestaurantRatingComment";
					req1.arguments = new Hashtable<String, String>();
					req1.arguments.put("UserID", String.valueOf(iUserID));
					req1.arguments.put("OrderID", sOrderID);
					req1.arguments.put("RestaurantID", Restaurant_id);
					req1.arguments.put("Comment", Comment);
					req1.arguments.put("RatingNumber", Rating);
					InputStream instream;
					final String  postMessage = gson.toJson(req1);
					HttpParams params = new BasicHttpParams();			
					// Timeout
					HttpConnectionParams.setConnectionTimeout(params, Settings.RequestTimeOut);
					// The same value bounds both connecting and waiting for data.
					HttpConnectionParams.setSoTimeout(params, Settings.RequestTimeOut);				
					final HttpClient client = new DefaultHttpClient(params);				  				  
		  			final HttpPost httpPost = new HttpPost(Settings.ServiceURL);				  		    
		  			httpPost.setHeader("Content-type", "application/json");
		  			httpPost.setHeader("Accept", "application/json");
		  			httpPost.setEntity(new StringEntity(postMessage, "UTF-8"));
		  			final HttpResponse httpresponse = client.execute(httpPost);					   		    
		  			final  HttpEntity entity = httpresponse.getEntity();	
		  			// With no body an empty response is returned, as on a failure.
		  			getRatingCommentResponse = new clsRatingCommentResponse();
		  			if(entity != null){
						instream = entity.getContent();		
						String result = convertStreamToString(instream);
						// Gson maps the JSON body onto clsRatingCommentResponse; a body that is
						// not valid JSON throws and falls through to the catch below.
						getRatingCommentResponse = gson.fromJson(result, clsRatingCommentResponse.class);				        
						instream.close();
		  			}
		  			return getRatingCommentResponse;
				}
				catch(Exception ex){
					System.out.println(ex.getMessage());				
				}
				return new clsRatingCommentResponse();
			} 
			/**
			 * Reads the stream line by line, ends each line with a newline, and closes the stream
			 * when done; on a read error it returns the text read so far.
			 */
			public  String convertStreamToString(InputStream is) {				
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line = null;
				try {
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
