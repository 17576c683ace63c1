/*
 * Runs the app's main screen: a side drawer and one frame into which each screen fragment is
 * swapped, under a custom action-bar header whose menu icon, back icon, title and city and area
 * labels are shown or hidden per screen. Two switches drive navigation: selectDrawerItem for
 * drawer taps and selectItem for screen numbers used by the back icon, bottom menu, search and
 * sign-out. Both replace the frame's fragment and push a back-stack entry named after the title
 * being left, which onBackPressed reads to restore the header before popping. Three worker threads
 * post JSON requests to the service URL, store the parsed reply in a shared field and message a
 * main-thread handler, which shows an alert or stores the results.
 */
package com.app.wjbaat;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsUnsetDeviceTokenResponse;
import com.app.wjbaat.Request.clsUserLanguageResponse;
import com.app.wjbaat.Request.clsWjbaatpointaedResponse;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

/**
 * Navigation state is kept in fields shared by the two switches, onBackPressed and the search
 * listener: ScreenTitle, iScreenNo and the header views found in onCreate. These views must be set
 * before either switch runs, because every switch call changes their visibility first.
 */
public class ActivityMain  extends ActivityBase
{
    /**
     * Filled in onCreate with fixed sets of attribute names, option values, prices and a size,
     * each keyed by a number or by "Size".
     */
    public CartListObject TempOCart= new CartListObject();
    /**
     * The drawer list's click listener passes the tapped position to selectDrawerItem, whose cases
     * follow the order in which Fill_LeftList adds labels.
     */
    DrawerLayout mDrawerlayout; ListView mDrawerList_Left ;
    /**
     * First found in the activity layout, then reassigned in onCreate to the header copy; from
     * then on the click listener and all visibility changes act on the header icon.
     */
    public ImageView imgLeftMenu;
	 RelativeLayout rl_BasketIcon;
	/**
	 * Drawer labels by position; the adapter reads labels and count from this list, not from the
	 * list it was built with.
	 */
	ArrayList<String> dataArray_left = new ArrayList<String>();
	/**
	 * One placeholder Object per label, rebuilt by RefreshListView, so the adapter's base list has
	 * the same size as dataArray_left.
	 */
	ArrayList<Object> objectArray_left = new ArrayList<Object>();
	/**
	 * Drawer icon resource ids, indexed by the same position as dataArray_left; Fill_LeftList
	 * fills indexes 0 to 10.
	 */
	int[] imageList = new int[100];
	/**
	 * Per-position counters, set to zero for positions 0 to 10 by Fill_LeftList.
	 */
	int[] menuCounter = new int[1000];
	  
	ListItemsAdapter_Left Left_Adapter;
	
	/**
	 * Title of the screen on show. It is used as the fragment tag, as the header text and, in the
	 * search listener, to pick which screen to rebuild.
	 */
	public String ScreenTitle;
	public ImageView iv_BackIcon;
	public TextView TopTitle;

	/**
	 * Each pair couples a reply with the thread that fills it: the loader writes the reply field
	 * on its own thread and then sends a message, and the matching handler reads the field on the
	 * main thread.
	 */
	clsUnsetDeviceTokenResponse getUnsetDeviceTokenResponse;UnsetDeviceTokenLoader Unset_DeviceToken_Loader;
	clsUserLanguageResponse getUserlanguageResponse;UserlanguageLoader  User_language_loader ;
	clsWjbaatpointaedResponse getWjbaatpointaedResponse ;WjbaatpointaedLoader Wjbaat_point_aed_loader ;
	public TextView tv_TopCityName ;
	public TextView  tv_TopCityAreaName;
	
   /**
    * Screen number set by each switch case. Drawer cases reuse selectItem's numbers, e.g. drawer
    * position 2 (restaurants) sets 1 and drawer position 0 sets 3 or 22.
    */
   public Integer iScreenNo;
   ProgressBar progressBar;
   FrameLayout mFrame_Layout;
   
   
   
   /**
    * Replaced with a new loader each time the drawer's user row is drawn with a photo.
    */
   public ImageLoader imageLoader ;
   
   
 
   /**
    * Set-up order matters: the content view must exist before views are found, the header before
    * the language choice and the first screen, and the drawer labels before RefreshListView.
    */
   @Override
	protected void onCreate(Bundle savedInstanceState)
   {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		 // The SDK is initialised before activateApp and newLogger, which both use it; the logger
		 // is kept for logSentFriendRequestEvent.
		 FacebookSdk.sdkInitialize(getApplicationContext());
		  AppEventsLogger.activateApp(this);
		  logger = AppEventsLogger.newLogger(this);
		  
		  
	      // Builds sample sets and puts them into TempOCart's four maps: names under key 1,
	      // options under 10, prices under 1 and a size under "Size".
	      Set<String> SelectedNames = new HashSet<String>() ; SelectedNames.add("test") ;SelectedNames.add("test2"); 
		  TempOCart.Attributes = new HashMap<Integer, Set<String>>(); TempOCart.Attributes.put(1, SelectedNames);
		  
		  Set<String> SelectedOptions = new HashSet<String>() ; SelectedOptions.add("10") ;SelectedOptions.add("20");
		  TempOCart.Options = new HashMap<Integer, Set<String>> () ; TempOCart.Options.put(10, SelectedOptions);
		  
		  Set<String> SPrize = new HashSet<String>() ; SPrize.add("1") ;SPrize.add("2");
		  TempOCart.AttributesPrize = new HashMap<Integer, Set<String>>(); 
		  TempOCart.AttributesPrize.put(1, SPrize);
		
		  Set<String> SAttribs = new HashSet<String>() ; SAttribs.add("medium") ;  
		  TempOCart.Attribs = new HashMap<String, Set<String>>(); TempOCart.Attribs.put("Size", SAttribs);
		  
		  
		  // These ids come from activity_main; imgLeftMenu is found again in the header a few
		  // lines on.
		  mDrawerlayout  = (DrawerLayout) findViewById(R.id.drawer_layout);
		  mDrawerList_Left = (ListView) findViewById(R.id.drawer_list_left);
		  imgLeftMenu = (ImageView) findViewById(R.id.imgLeftMenu);
			 
		   
		  // Drawer taps go through DrawerItemClickListener to selectDrawerItem.
		  mDrawerList_Left.setOnItemClickListener(new DrawerItemClickListener()); 
		  mFrame_Layout  = (FrameLayout)findViewById(R.id.Frame_Layout);
		  
    	// The header is inflated with no parent; it is attached when set as the action bar's
    	// custom view below.
    	LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =inflator.inflate(R.layout.activity_header, null);
        
        // The header's own views replace the earlier lookup, so the handlers and visibility
        // changes act on what the action bar shows.
        imgLeftMenu = (ImageView) v.findViewById(R.id.imgLeftMenu);
        iv_BackIcon = (ImageView) v.findViewById(R.id.iv_BackIcon);
        TopTitle = (TextView) v.findViewById(R.id.TopTitle);
         tv_TopCityName = (TextView) v.findViewById(R.id.tv_TopCityName);
         tv_TopCityAreaName = (TextView) v.findViewById(R.id.tv_TopCityAreaName);
         
        // The action bar shows only the custom header: no title, no logo, no elevation shadow, a
        // primary-colour background and a transparent icon.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.ColorPrimary));
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        
        
        // From here the header views are on screen, and the language block and selectItem(0)
        // change their text and visibility.
        getSupportActionBar().setCustomView(v);
        
        
        // Toggles the left drawer: closes it when open, opens it otherwise.
        imgLeftMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				
				if (mDrawerlayout.isDrawerOpen(mDrawerList_Left))
				 mDrawerlayout.closeDrawer(mDrawerList_Left);
	            else
	            	mDrawerlayout.openDrawer(mDrawerList_Left);
				
			} 
        });
        
        iv_BackIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				// BackScreenFragment holds a selectItem number, not a drawer position; with
				// nothing stored the default 0 opens the address screen.
				Integer BackScreenFragment =   settings.preference.getInt("BackScreenFragment",0);
				selectItem(BackScreenFragment);
				 
			} 
        });
     
        
        // A saved choice of "en" or "ar" wins; with nothing saved, AppLang is set to English only
        // if no earlier code set it, and changeLang is then not called. A screen made again after a
        // language switch (savedInstanceState set) keeps AppLang, which ActivityBase applied.
        if(savedInstanceState == null && settings.preference.getString("UserLanguage", "").equalsIgnoreCase("en"))
        {
        	Settings.AppLang = "en";
        	changeLang("en");
        }
        else if(savedInstanceState == null && settings.preference.getString("UserLanguage", "").equalsIgnoreCase("ar"))
        {
        	Settings.AppLang = "ar";
        	changeLang("ar");
        }
        else
        {
        	if(Settings.AppLang == null)
    		{
    			Settings.AppLang = "en";
    			changeLang("en");
    		}
        } 
        
        // Fill_LeftList runs before RefreshListView, because the placeholders are counted from the
        // labels it adds; a JSONException is only printed, and the list then keeps whatever labels
        // it already holds.
        try
		{
			Fill_LeftList();
		} catch (JSONException e)
		{

			e.printStackTrace();
		}
		RefreshListView();
		
		   
		// The currency is set before the first screen is built.
		Settings.Currency = "AED";
		// Opens the address screen and pushes the first back-stack entry. onBackPressed pops only
		// while more than one entry is on the stack, so this entry stays until the exit path.
		selectItem(0); 
		
		// The GPS service is started on each call to onCreate, including after a language change
		// remakes the activity.
		startService(new Intent(getApplicationContext(), ServiceGPSTracker.class));
		
		// The point-rate fetch runs only when online; its handler stores the rate and the social
		// links that drawer positions 8 to 10 read.
		if (checkInternetConnection())
		{
			
			 Wjbaat_point_aed_loader  = new WjbaatpointaedLoader(WjbaatpointaedHandler);
			 Wjbaat_point_aed_loader.start();
			
		}
	}
	
	
	
	/**
	 * Each call replaces the placeholders and sets a fresh adapter, so the drawer is redrawn from
	 * current settings, e.g. the user row after login or sign-out. Both switches call it before
	 * choosing a screen.
	 */
	public void RefreshListView()
    {
    	
    	objectArray_left.clear();
    	// With the 11 labels from Fill_LeftList this adds 11 placeholders, one for each drawer
    	// row.
    	for (int i = 0; i < dataArray_left.size(); i++) 
        {
        	
            Object obj = new Object(); 
            objectArray_left.add(obj);
        }
    	Log.d("object array", "" + objectArray_left.size());
    	 Left_Adapter = new ListItemsAdapter_Left(objectArray_left,1);
     
    	 mDrawerList_Left.setAdapter(Left_Adapter);
    }
    
	/**
	 * Labels, icons and counters share one index, and that index is the position handed to
	 * selectDrawerItem. Adding or moving an entry means changing all three and that switch's
	 * cases.
	 */
	public void Fill_LeftList() throws JSONException
    {
	   	 
    	dataArray_left.clear();
    	    
    		 // Positions 0 and 1 both get the address label; the adapter draws position 0 as the
    		 // user row and never shows its label.
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Address));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Address));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Restaurant));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Orders));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Account));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Help));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Offer));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Language));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_Instagram));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_twitter));
    		 dataArray_left.add(getResources().getString(R.string.DrawerMenuItem_facebook));
    		  
    
    		 // Icon for each position, in the same order as the labels above; the adapter reads
    		 // imageList[position] for every row except 0.
    		 imageList[0] = R.drawable.address_icon;
    		 imageList[1] = R.drawable.address_icon;
    		 imageList[2] = R.drawable.restaurants_icon;
    		 imageList[3] = R.drawable.orders_icon;
    		 imageList[4] = R.drawable.account_icon;
    		 imageList[5] = R.drawable.help_icon;
    		 imageList[6] = R.drawable.offer_icon;
    		 imageList[7] = R.drawable.language_icon;
    		 imageList[8] = R.drawable.istagram_icon;
    		 imageList[9] = R.drawable.tw_icon;
    		 imageList[10] = R.drawable.fb_icon;
    		    
    		  
    	   
    		 
    		 // Every counter for the 11 positions is reset to zero.
    		 menuCounter[0] = 0;
    		 menuCounter[1] = 0;
    		 menuCounter[2] = 0;
    		 menuCounter[3] = 0;
    		 menuCounter[4] = 0;
    		 menuCounter[5] = 0;
    		 menuCounter[6] = 0;
    		 menuCounter[7] = 0;
    		 menuCounter[8] = 0;
    		 menuCounter[9] = 0;
    		 menuCounter[10] = 0;
    		   

         
    	 
    	 
    }
    
     
    
     /**
      * Starts a new fetch and returns the stored rate at once without waiting, so the caller gets
      * the value saved by an earlier fetch, or "" when none has been saved yet.
      */
     public String setWjbaatpointperaed()
     {
    	  Wjbaat_point_aed_loader = new WjbaatpointaedLoader(WjbaatpointaedHandler);
    	  Wjbaat_point_aed_loader.start();
    	  String wjbaatpointaed  = settings.preference.getString("Wjbaatpointperaed", "");
		return wjbaatpointaed;
		  
	 }
     
     /**
      * Starts the language sync and returns true at once; failures are reported only by alerts
      * from UserlanguageHandler.
      */
     public Boolean setUserlanguage()
     {
    	  User_language_loader = new UserlanguageLoader(UserlanguageHandler);
    	  User_language_loader.start();
    	  return true;
	 }
    
     
     /**
      * ACTION_CALL places the call directly and needs the platform's CALL_PHONE permission; a
      * number "12345" becomes the URI "tel:12345".
      */
     public void callNumber(String PhoneNumber)
     {
    	 Intent callIntent = new Intent(Intent.ACTION_CALL);
         callIntent.setData(Uri.parse("tel:"+PhoneNumber));
         startActivity(callIntent);
     }
        
     /**
      * Returns true only when the whole string matches, and the pattern is compiled anew on each
      * call.
      */
     public boolean emailValidator(String email)
     {
    	    Pattern pattern;
    	    Matcher matcher;
    	    final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    	    pattern = Pattern.compile(EMAIL_PATTERN);
    	    matcher = pattern.matcher(email);
    	    return matcher.matches();
    	    
     }
     
    
     
     /**
      * Made while the activity is constructed on the main thread, so handleMessage runs there and
      * may touch views and show alerts.
      */
     final Handler WjbaatpointaedHandler = new Handler() 
 	{
 		@Override
 		public void handleMessage(Message msg)
 		{
 			
 			// Any exception in the block below is swallowed, e.g. a null reply, which Gson gives
 			// for empty text; then nothing is stored and no alert is shown.
 			try
 			{
 				
 			
 			
 			// The loader always sends -1, so this branch runs on every message and the reply's
 			// fields decide the outcome.
 			int total = msg.getData().getInt("total");
 			if (total <= 0)
 			{
 				
 			  	
 				// A reply with no error block gets the generic alert.
 				if (getWjbaatpointaedResponse.APIError == null)
 				{
 					displayAlert("", "Couldn't process your request, try after sometime.");
 					
 				}
 				else
 				{
 					// An error block with a message means the server refused, and the message is
 					// shown; an error block without a message is treated as success.
 					if (getWjbaatpointaedResponse.APIError.ErrorMessage != null)
 					{ 
 						displayAlert("", getWjbaatpointaedResponse.APIError.ErrorMessage);
 					}
 					else
 					{
 						//Store the point rates and social links in the settings
 						String Wjbaatpointperaed =getWjbaatpointaedResponse.Wjbaatpoint.WjbaatPointsPerAED;
 						String UserInstagram =getWjbaatpointaedResponse.Wjbaatpoint.UserInstagram;
 						String UserTwitter =getWjbaatpointaedResponse.Wjbaatpoint.UserTwitter;
 						String UserFacebook =getWjbaatpointaedResponse.Wjbaatpoint.UserFacebook;
 						String UsDollarPerAED =getWjbaatpointaedResponse.Wjbaatpoint.UsDollarPerAED;
 						// Saved under the keys that setWjbaatpointperaed and drawer positions 8 to
 						// 10 read back.
 						settings.setString("Wjbaatpointperaed", Wjbaatpointperaed);
 						settings.setString("UserInstagram", UserInstagram);
 						settings.setString("UserTwitter", UserTwitter);
 						settings.setString("UserFacebook", UserFacebook);
 						settings.setString("UsDollarPerAED", UsDollarPerAED);
 					}
 				}
 				
 				
 			}
 			}
 			catch (Exception ex)
 			{
 				
 			}
 		}
 	};
 	//Thread for reading JSON Data 
 	private class WjbaatpointaedLoader extends Thread
 	{
 		/**
 		 * Handler on the main thread that receives the completion message.
 		 */
 		Handler mHandler;
 		WjbaatpointaedLoader(Handler h)
 		{
 			mHandler = h;
 		}
 		/**
 		 * Runs on its own thread. The shared field is written before the message is sent, so the
 		 * handler reads this run's reply.
 		 */
 		public void run()
 		{
 			// runJSONParser also assigns this field; this line sets it to the returned value,
 			// which is an empty reply when an exception was caught.
 			getWjbaatpointaedResponse = runJSONParser();
 			Message msg = mHandler.obtainMessage();
 			Bundle b = new Bundle();
 			
 			
 			// The count is always -1; the handler uses the reply field, not this count.
 			b.putInt("total", -1);
 			msg.setData(b);
 			mHandler.sendMessage(msg);
 		}
 		
 		/**
 		 * Builds a User/Wjbaatpointperaed request with the single argument Wjbaatsetting=1, posts
 		 * it as JSON to Settings.ServiceURL and parses the reply into a response object. The call
 		 * blocks, which is why it runs on the loader thread.
 		 */
 		public clsWjbaatpointaedResponse runJSONParser()
 		{
 			clsWjbaatpointaedResponse result;
 			try
 			{
 				
 			
				 
		         Gson gson = new Gson();
	 		     // req2 is an activity field; each run overwrites its controller, action and
	 		     // arguments before serialising it.
	 		     req2.Controller = "User";
	 		     req2.Action = "Wjbaatpointperaed";
	 		     req2.arguments = new Hashtable<String, String>();
	 		     req2.arguments.put("Wjbaatsetting", "1");
	 		     String postMessage = gson.toJson(req2);
		       
		         // The same Settings.RequestTimeOut value, in milliseconds, limits both connecting
		         // and waiting for data; when either runs out execute throws and the catch returns
		         // an empty reply.
		         HttpParams httpParameters = new BasicHttpParams(); HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut); HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut); 
		 		 HttpClient client = new DefaultHttpClient(httpParameters);
	 		         
	 		     HttpPost post = new HttpPost(Settings.ServiceURL); 
	 		     post.setHeader("Content-type", "application/json");
	 		     post.setHeader("Accept", "application/json");
	 		     post.setEntity(new StringEntity(postMessage, "UTF-8"));
	 		  	
	 		     // Blocks until the server answers or a timeout or network error throws.
	 		     HttpResponse response = client.execute(post);
	 		      
	 		     HttpEntity entity = response.getEntity();
	 		     // With no entity, an empty response is returned, as on a failure.
	 		     getWjbaatpointaedResponse = new clsWjbaatpointaedResponse();
	 		     if (entity != null)
	 		     {
	 		    	 InputStream instream = entity.getContent();
	 		    	 // The whole body is read into one string before parsing; the helper closes
	 		    	 // the stream.
	 		    	 String result1 = convertStreamToString(instream);
	 		    	 // Gson fills the reply's fields from JSON keys of the same name; missing keys
	 		    	 // leave them at their defaults.
	 		    	 getWjbaatpointaedResponse = gson.fromJson(result1, clsWjbaatpointaedResponse.class);
	 		    	 instream.close();
	 		    	 
	 		    	 
	 		    }
	 		     result =  getWjbaatpointaedResponse;
 			}
 			catch (Exception ex)
 			{
 				// On any failure an empty reply is returned, so run still sends its message and
 				// the handler still runs.
 				result = new clsWjbaatpointaedResponse();
 				System.out.println(ex.getMessage());
 			}
 			return result;
 		}
 	
 		/**
 		 * Reads lines with the platform default charset and adds "\n" after each, so "a\r\nb"
 		 * becomes "a\nb\n". An IOException while reading returns the text read so far, and the
 		 * stream is closed in either case.
 		 */
 		public String convertStreamToString(InputStream is)
 		{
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

 	 

 	/**
 	 * Only reports failures: a generic alert when the reply has no error block, or the server's
 	 * message. A success updates nothing on screen.
 	 */
 	final Handler UserlanguageHandler = new Handler() 
 	{
 		@Override
 		public void handleMessage(Message msg)
 		{
 			
 			try
 			{
 				
 			
 			
 			// The loader always sends -1, so this branch runs for every reply.
 			int total = msg.getData().getInt("total");
 			if (total <= 0)
 			{
 				
 			  	
 				if (getUserlanguageResponse.APIError == null)
 				{
 					displayAlert("", "Couldn't process your request, try after sometime.");
 					
 				}
 				else
 				{
 					if (getUserlanguageResponse.APIError.ErrorMessage != null)
 					{ 
 						displayAlert("", getUserlanguageResponse.APIError.ErrorMessage);
 					}
 				}
 				
 				
 			}
 			}
 			catch (Exception ex)
 			{
 				
 			}
 		}
 	};
 	//Thread for reading JSON Data 
 	private class UserlanguageLoader extends Thread
 	{
 		Handler mHandler;
 		UserlanguageLoader(Handler h)
 		{
 			mHandler = h;
 		}
 		/**
 		 * Same thread-to-handler flow as the point-rate loader: the reply field is set first, then
 		 * the message is sent.
 		 */
 		public void run()
 		{
 			getUserlanguageResponse = runJSONParser();
 			Message msg = mHandler.obtainMessage();
 			Bundle b = new Bundle();
 	 			
 			b.putInt("total", -1);
 			msg.setData(b);
 			mHandler.sendMessage(msg);
 		}
 		
 		public clsUserLanguageResponse runJSONParser()
 		{
 			clsUserLanguageResponse result;
 			try
 			{
 				
 				// UserID defaults to 0 when nothing is stored; callers start this loader only when
 				// it is above 0.
 				Integer iUserID = settings.preference.getInt("UserID",0);
 				// The language is saved locally before the request is sent, so the choice is kept
 				// for the next onCreate even if the request fails.
 				settings.setString("UserLanguage", Settings.AppLang);
 				
		         Gson gson = new Gson();
	 		     req3.Controller = "User";
	 		     req3.Action = "setUserlanguage";
	 		     req3.arguments = new Hashtable<String, String>();
	 		     req3.arguments.put("UserID", String.valueOf(iUserID));
	 		     // Sends Settings.AppLang as it stands when the thread runs; selectDrawerItem sets
	 		     // it before calling setUserlanguage.
	 		     req3.arguments.put("language", Settings.AppLang);
	 		     String postMessage = gson.toJson(req3);
		     
		         HttpParams httpParameters = new BasicHttpParams(); HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut); HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut); 
		 		 HttpClient client = new DefaultHttpClient(httpParameters);
	 		         
	 		     HttpPost post = new HttpPost(Settings.ServiceURL); 
	 		     post.setHeader("Content-type", "application/json");
	 		     post.setHeader("Accept", "application/json");
	 		     post.setEntity(new StringEntity(postMessage, "UTF-8"));
	 		  	
	 		     HttpResponse response = client.execute(post);
	 		      
	 		     HttpEntity entity = response.getEntity();
	 		     // No empty reply is made first here, so with no entity the field keeps its
	 		     // earlier value, null on the first call, and that value is returned.
	 		     if (entity != null)
	 		     {
	 		    	 InputStream instream = entity.getContent();
	 		    	 String result1 = convertStreamToString(instream);
	 		    	 getUserlanguageResponse = gson.fromJson(result1, clsUserLanguageResponse.class);
	 		    	 instream.close();
	 		    	 
	 		    	 
	 		    }
	 		     
	 		     
	 		     
	 		     result =  getUserlanguageResponse;
 			}
 			catch (Exception ex)
 			{
 				// On any failure an empty reply is returned, so the handler still gets a message.
 				result = new clsUserLanguageResponse();
 				System.out.println(ex.getMessage());
 			}
 			return result;
 		}
 	
 		public String convertStreamToString(InputStream is)
 		{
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

     private class ViewHolder {
         ImageView iv;
         TextView text,textcounter;
     }
	

	 
	/**
	 * Passes the tapped row's position straight to selectDrawerItem.
	 */
	private	class DrawerItemClickListener  implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) { 
			selectDrawerItem(position);
		}
	}
	
	/**
	 * One request object per loader: req1 for removing the device token, req2 for the point rate,
	 * req3 for the language sync.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	clsAPIRequest req2 = new clsAPIRequest();
	clsAPIRequest req3 = new clsAPIRequest();
	 /**
	  * Handles drawer positions 0 to 10 in Fill_LeftList's order. It resets the header, picks a
	  * fragment, title and screen number, then swaps the frame, or only acts when the case opens
	  * nothing.
	  */
	 public void selectDrawerItem(int position)
	 {
		 
		 	// Default header: menu icon and title shown, back icon and city labels hidden; case 2
		 	// changes this afterwards.
		 	imgLeftMenu.setVisibility(View.VISIBLE);
		 	iv_BackIcon.setVisibility(View.GONE);
			TopTitle.setVisibility(View.VISIBLE);
			tv_TopCityName.setVisibility(View.GONE);
			tv_TopCityAreaName.setVisibility(View.GONE);
			
			Fragment fragment = null;

			
			  // Cases that open no screen keep the title of the screen that stays.
			  ScreenTitle = TopTitle.getText().toString();
			  
			  // Drawer navigation always clears this flag; only selectItem(37) sets it.
			  Settings.sOrDeR_DeliveryAddress =false;
			  // The title being left becomes the name of the back-stack entry pushed below, and
			  // onBackPressed restores it from there.
			  String currentTitle = TopTitle.getText().toString() ;
			  Integer iUserID = settings.preference.getInt("UserID",0);
			  
			  // Redraws the drawer so the user row and the order counter match current settings.
			  RefreshListView();
			 
			  switch (position)
			  {
			  	case 0:
			  	   
			  		// A logged-in user (UserID above 0) gets the account screen, anyone else the
			  		// login screen; the screen numbers match selectItem's 3 and 22.
			  		if(iUserID > 0)
			  		{
			  			fragment = new FragmentAccount();
				 		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Account);
				 		iScreenNo = 3;
			  		}
			  		else
			  		{
			  			fragment = new FragmentLogin();
				 		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Login);
				 		iScreenNo = 22;
			  		}
			  		
			  		
			  		break; 
			  		
			  		
			  	// The address screen uses the app name as its title, which onBackPressed checks to
			  	// restore the home header.
			  	case 1:
			  		
			  		fragment = new FragmentAddress();
			  		ScreenTitle = getResources().getString(R.string.app_name);
			 		iScreenNo = 0;
			  		break; 
			  	case 2:
			  		
			  		fragment = new FragmentRestaurants();
			  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Restaurant);
					iScreenNo = 1;
			 	
			 	    TopTitle.setVisibility(View.GONE);
			 	   // Clears the stored offer type before the restaurant list opens, and the header
			 	   // then shows city and area names instead of a title.
			 	   settings.setString("Offertype","");
			 		tv_TopCityName.setVisibility(View.VISIBLE);
					tv_TopCityAreaName.setVisibility(View.VISIBLE);
			  		break; 
			  		
			  	case 3:
			  		
			  		fragment = new FragmentOrders();
			  		// Opening orders resets the stored count that the drawer shows on the orders
			  		// row.
			  		settings.setString("UserOrderCount", "0");
			  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Orders);
			 		iScreenNo = 2;
			  		break; 
			  		
			  	case 4:
			  		
			  		fragment = new FragmentAccount();
			  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Account);
			 		iScreenNo = 3;
			  		break; 
			  	case 5:
			  		
			  		fragment = new FragmentHelp();
			  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Help);
			 		iScreenNo = 5;
			  		break;
			  		
			  	case 6:
			  		
			  		 
			 		String CityIDCheck = settings.preference.getString("ChosenCityID","");
					String CityAreaIDCheck = settings.preference.getString("ChosenCityAreaID","");
					// Offers need both a chosen city and a chosen area; with, e.g., city "5" and
					// area "", the address screen opens with a prompt instead.
					if (!CityAreaIDCheck.equalsIgnoreCase("") && !CityIDCheck.equalsIgnoreCase(""))
				 	{
						fragment = new FragmentOffers();
						 
			 		    ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Offer);
			 		    iScreenNo = 31;
				 	}
				 	else
				 	{
				 		   	fragment = new FragmentAddress();
				 		    ScreenTitle = getResources().getString(R.string.app_name);
				 		   iScreenNo = 0;
				 		    Toast.makeText(getBaseContext(), "Please choose your location", Toast.LENGTH_SHORT).show();
				 	}
			 		
			  		break;
			  	case 7:
			  		// The toggle reads the default locale, not Settings.AppLang; with a locale
			  		// that is neither "en" nor "ar", e.g. "fr", nothing changes.
			  		if((Locale.getDefault().getLanguage().equalsIgnoreCase("en")))
			  		{
			  			
			  			 changeLang("ar");
			  			 Settings.AppLang = "ar";
			  			 // The server copy of the language is updated only for a logged-in user.
			  			 if(iUserID > 0){
			  			   setUserlanguage();
			  			 }
			  		
			  			  
			  		}
			  		else if((Locale.getDefault().getLanguage().equalsIgnoreCase("ar")))
			  		{
			  			 
			  			 changeLang("en");
			  			 Settings.AppLang = "en";
			  			 if(iUserID > 0){
			  			   setUserlanguage();
				  			 }
			  		}
			  		
			  		break;
			  		
			  	case 8:
			  			
			  		// If the point request never succeeded the stored link is empty, and nothing is opened.
			  		String user_instagram_url = settings.preference.getString("UserInstagram","");
			  		Uri uri_inst = Uri.parse(user_instagram_url);
		         
		        	Intent intent = new Intent(Intent.ACTION_VIEW, uri_inst);
		        	// The intent is built even for an empty link but is started only when the
		        	// stored link is not empty.
		        	if(user_instagram_url.length() > 0)
		        		startActivity(intent);
			  		  
			 		break;
			  	case 9:
			  			
			  		// Same as position 8, using the stored UserTwitter link.
			  		String user_twitter_url = settings.preference .getString("UserTwitter","");
			  		Uri uri_tw = Uri.parse(user_twitter_url);
		        	Intent intent_tw = new Intent(Intent.ACTION_VIEW, uri_tw);
		        	if(user_twitter_url.length() > 0)
		        		startActivity(intent_tw);
			  		  
			 		break;
			  		
			  	case 10:
			  			
			  		// Same as position 8, using the stored UserFacebook link.
			  		String user_facebook_url = settings.preference.getString("UserFacebook","");
			  		Uri uri_fb = Uri.parse(user_facebook_url);
		         
		        	Intent intent_fb = new Intent(Intent.ACTION_VIEW, uri_fb);
		        	if(user_facebook_url.length() > 0)
		        		startActivity(intent_fb);
			  		  
			 		break;
			 	
			  }

			  
			  
			  
			  // Cases that only switch language or open a link leave fragment null, so the header
			  // and back stack are kept as they are. A new screen from the drawer leaves the order process.
			  if (fragment != null)
			  {
				  settings.setString("FromOrderProcess", "");
			      FragmentManager fragmentManager = getFragmentManager(); 
			      // The four animations are enter, exit, pop-enter and pop-exit. The new fragment
			      // is tagged with its title, and the entry is named with the previous title.
			      // commit is asynchronous, so the swap happens after this method returns.
			      fragmentManager.beginTransaction() .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right).replace(R.id.Frame_Layout,fragment,ScreenTitle).addToBackStack(currentTitle).commit();
			      // Marks the tapped row as checked, then sets the header title and closes the
			      // drawer.
			      mDrawerList_Left.setItemChecked(position, true);
			      TopTitle.setText(ScreenTitle);
			      mDrawerlayout.closeDrawer(mDrawerList_Left);
			  }
		  
	 }
	 
	
	
	 

	/**
	 * Opens a screen by number for the back icon, the bottom menu, search and sign-out. Numbers
	 * run from 0 to 37; 14, 19 and any other unlisted number fall to default and change nothing
	 * except the header reset and drawer refresh.
	 */
	public void selectItem(int position) 
	{

		imgLeftMenu.setVisibility(View.VISIBLE);
	 	iv_BackIcon.setVisibility(View.GONE);
		TopTitle.setVisibility(View.VISIBLE);
		tv_TopCityName.setVisibility(View.GONE);
		tv_TopCityAreaName.setVisibility(View.GONE);
		Fragment fragment = null;

		
		  // Set to null first, so cases that open no screen (6, 7 and unlisted numbers) leave
		  // ScreenTitle null afterwards.
		  ScreenTitle = null;
		  
		  // Cleared on each call; case 37 sets it again after this line.
		  Settings.sOrDeR_DeliveryAddress =false;
		  String currentTitle = TopTitle.getText().toString() ;

		  RefreshListView();
		  
		  
		  
		  switch (position) 
		  {
		  	case 0:
		  	    
		  		
		  		fragment = new FragmentAddress();
		  		ScreenTitle = getResources().getString(R.string.app_name);
		 		iScreenNo = 0;
		  		break;
		  		
		  	case 1:
		  		
		  		fragment = new FragmentRestaurants();
		  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Restaurant);
				iScreenNo = 1;
		 	
		 		TopTitle.setVisibility(View.GONE);
				tv_TopCityName.setVisibility(View.VISIBLE);
				tv_TopCityAreaName.setVisibility(View.VISIBLE);
				
		  		break;
		  		
		  	case 2:
		  		
		  		fragment = new FragmentOrders();
		  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Orders);
		 		iScreenNo = 2;
		  		break;
		  		
		  	case 3:
		  		
		  		fragment = new FragmentAccount();
		  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Account);
		 		iScreenNo = 3;
		  		break;
		  	case 4:
		  		
		  		fragment = new FragmentSettings();
		  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Settings);
		 		iScreenNo = 4;
		  		break;
		  	case 5:
		  		
		  		fragment = new FragmentHelp();
		  		ScreenTitle = getResources().getString(R.string.DrawerMenuItem_Help);
		 		iScreenNo = 5;
		  		break;
		  	// Same locale-based toggle as drawer position 7, but without any server sync.
		  	case 6:
		  		if((Locale.getDefault().getLanguage().equalsIgnoreCase("en")))
		  		{
		  		 changeLang("ar");
		  		 Settings.AppLang = "ar";
		  			 
		  		}
		  		else if((Locale.getDefault().getLanguage().equalsIgnoreCase("ar")))
		  		{
		  		 changeLang("en");
		  		 Settings.AppLang = "en";
		  			 
		  		}
		  		
		  		break;
		  	// Asks to confirm sign-out. On Yes while online it shows the progress bar and starts
		  	// the token removal; the handler signs out and opens screen 21. While offline, Yes
		  	// does nothing.
		  	case 7:
		  		
		  		 
		  		  
		  		final AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		    	myAlertDialog.setMessage(  getResources().getString(R.string.ActivityMain_exitmessage));
		    	myAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
		    	{
		    		public void onClick(DialogInterface dialog, int which) 
		    		{
		    			// The progress bar is found here, before the loader starts, so
		    			// UnsetDeviceTokenHandler can hide it.
		    			progressBar = (ProgressBar) findViewById(R.id.progressBar);
		    			if (checkInternetConnection())
		    			{	 
		    				   progressBar.setVisibility(View.VISIBLE);
		    				   Unset_DeviceToken_Loader  = new UnsetDeviceTokenLoader(UnsetDeviceTokenHandler) ;
		    				   Unset_DeviceToken_Loader.start();
		    			}
		    		}});
		    	myAlertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		    	{
		    		public void onClick(DialogInterface dialog, int which)
		    		{
		    		}});
		    	myAlertDialog.show();
		  		
		  		break;
		  		
		  		
		  	case 8:
		  		
		  		fragment = new FragmentAddressChooseCity();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_AddressChooseCity);
		 		iScreenNo = 8;
		  		break;
		  	
		  	case 9:
		  		
		  		fragment = new FragmentAddressChooseCityArea();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_AddressChooseCityArea);
		 		iScreenNo = 9;
		  		break;
		  		
		  	case 10:
		  		
		  		fragment = new FragmentCuisines();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Cuisines);
		 		iScreenNo = 9;
		  		break;
		  	
		  	case 11:
		  		
		  		fragment = new FragmentMeals();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Meals);
		 		iScreenNo = 11;
		  		break;
		  		
		  	case 12:
		  		
		  		fragment = new FragmentMealsDetails();
		  		// Title is the stored MealName, or an empty string when none is stored.
		  		ScreenTitle = settings.preference.getString("MealName", "");
		 		iScreenNo = 12;
		  		break;
		  		
		  	case 13:
		  		
		  		fragment = new FragmentMealsDetailsOptionsItems();
		  		ScreenTitle = settings.preference.getString("MealDetailsOptionName", "");
		 		iScreenNo = 13;
		  		break;
		  		
		  	 
		  	case 15:
		  		
		  		fragment = new FragmentBasket();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Basket);
		 		iScreenNo = 15;
		  		break;
		  		
		  	case 16:
		  		
		  		fragment = new FragmentOrderDeliveryType();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_DeliveryType);
		 		iScreenNo = 16;
		  		break;  	
		  		
		  	case 17:
		  		
		  		fragment = new FragmentOrderDeliveryAddress();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_DeliveryAddress);
		 		iScreenNo = 17;
		  		break;
		  		
		  	case 18:
		  		
		  		fragment = new FragmentOrderPaymentMethod();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_OrderPaymentMethod);
		 		iScreenNo = 18;
		  		break;
		  		
		  	case 20:
		  		
		  		fragment = new FragmentChangePassword();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_ChangePassword);
		 		iScreenNo = 20;
		  		break;
		  	
		  	
		  	case 21:
		  		
		  		fragment = new FragmentLoginOrRegister();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_LoginOrRegister);
		 		iScreenNo = 21;
		  		break;
		  	case 22:
		  		
		  		fragment = new FragmentLogin();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Login);
		 		iScreenNo = 22;
		  		break;
		  	case 23:
		  		
		  		fragment = new FragmentRegister();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Register);
		 		iScreenNo = 23;
		  		break;
		  	case 24:
		  		
		  		fragment = new FragmentForgotPassword();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_ForgotPassword);
		 		iScreenNo = 24;
		  		break;
		  	case 25:
		  		
		  		fragment = new FragmentDeliveryAddressCreate();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_DeliveryAddressCreate);
		 		iScreenNo = 25;
		  		break;
		  	case 26:
		  		
		  		fragment = new FragmentDeliveryAddressList();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_DeliveryAddressesList);
		 		iScreenNo = 26;
		  		break;
		  	case 27:
		  		
		  		fragment = new FragmentOrdersDetails();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_OrdersDetails);
		 		iScreenNo = 27;
		  		break;
		  	case 28:
		  		
		  		 
	 		    // Title for the page screen is the stored PageName; FragmentAboutUs is used for
	 		    // every such page.
	 		    String pagename = settings.preference.getString("PageName","");
	 		   
		  		fragment = new FragmentAboutUs();
		  		ScreenTitle = pagename;
		 		iScreenNo = 28;
		  		break;
		  	case 29:
		  		
		  		fragment = new FragmentContact();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Contact);
		 		iScreenNo = 29;
		  		break;
		  	case 30:
		  		
		  		fragment = new FragmentTermsAndConditions();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_TermsAndConditions);
		 		iScreenNo = 30;
		  		break;
		  	case 31: //Thank you for order
		  		
		  		// Reuses the order details screen from case 27 with a thank-you title.
		  		fragment = new FragmentOrdersDetails();  
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_ThankyouFororder);
		  		iScreenNo = 31;
		  		break;
		  		
		  	case 32: 
		  		
		  		fragment = new FragmentLocationAddressChooseCityArea();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_AddressChooseCityArea);
		 		iScreenNo = 32;
		  		break;
		  		
		  	case 33:
		  	
		  		fragment = new FragmentRestaurantsDetail();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Restaurantdetail);
		 		iScreenNo = 33;
		  		break;
		  		
		  	case 34:
		  	
		  		fragment = new FragmentRestaurantRatingComment();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Restaurantratingcomment);
		 		iScreenNo = 34;
		  		break;
		  		
		  	 
		  	case 35:
		  		
		  		fragment = new FragmentVieworder();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_Confirmorder);
		 		iScreenNo = 35;
		  		break;
		  		
		  	case 36:
		  		
		  		fragment = new FragmentAddressChooseCuisine();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_AddressChooseCuisineArea);
		 		iScreenNo = 36;
		  		break;
		  		
		  	case 37:
		  		// Set after the reset at the top, so only this route into the address list runs
		  		// with the flag true.
		  		Settings.sOrDeR_DeliveryAddress =true;
		  		fragment = new FragmentDeliveryAddressList();
		  		ScreenTitle = getResources().getString(R.string.ActionbarTitle_DeliveryAddressesList);
		 		iScreenNo = 37;
		  		break;
		  		
		  	 
		 		
		  	default: break;
		  }
		  
		  // Same swap as in selectDrawerItem, but FromOrderProcess is left unchanged here.
		  if (fragment != null)
		  {
		      FragmentManager fragmentManager = getFragmentManager(); 
		      fragmentManager.beginTransaction() .setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right).replace(R.id.Frame_Layout,fragment,ScreenTitle).addToBackStack(currentTitle).commit();
		      mDrawerList_Left.setItemChecked(position, true);
		      TopTitle.setText(ScreenTitle);
		      mDrawerlayout.closeDrawer(mDrawerList_Left);
			  
		      
		  }
		  
		  
		
	}
	
	/**
	 * Sends title changes to the framework action bar; the header text on screen is TopTitle, set
	 * by the navigation methods.
	 */
	@Override
	public void setTitle(CharSequence title) {
		getActionBar().setTitle(title);
	}
	
	/**
	 * Receives clicks from views whose tag holds a selectItem number as text, e.g. tag "15" opens
	 * the basket.
	 */
	public void BottomMenuClicked(View v)
	{
	     // A tag that is not an integer string throws NumberFormatException here.
	     int tag = Integer.parseInt( v.getTag().toString());
	     selectItem(tag) ;
	}
	
	/**
	 * True for 2000 ms after the first back press on the last screen; a second press within that
	 * time leaves the screen.
	 */
	boolean doubleBackToExitPressedOnce;
	
	/**
	 * With more than one entry it restores the header from the top entry and pops it; otherwise it
	 * asks for a second press. Example: going from address to restaurants pushes an entry named
	 * with the app name, so back sets the title to the app name and pops to address.
	 */
	@Override
	public void onBackPressed()
	{
		 

		// The first entry, pushed by selectItem(0) in onCreate, holds the home screen, so popping
		// stops at one entry.
		if (getFragmentManager().getBackStackEntryCount() > 1)
		{
		    // The top entry's name is the title of the screen beneath it, saved as currentTitle
		    // when it was pushed.
		    FragmentManager.BackStackEntry backEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
		    String str = backEntry.getName();
		   

		    TopTitle.setText(str);
		    ScreenTitle = str;
		    TopTitle.setVisibility(View.VISIBLE);
		    tv_TopCityName.setVisibility(View.GONE);
		    tv_TopCityAreaName.setVisibility(View.GONE);
		    // Returning to the address screen shows the app name and the menu icon.
		    if(str.equalsIgnoreCase(getResources().getString(R.string.app_name)))
		    {
		    	TopTitle.setText(getResources().getString(R.string.app_name));
		    	TopTitle.setVisibility(View.VISIBLE);
		    	imgLeftMenu.setVisibility(View.VISIBLE);
		    	tv_TopCityName.setVisibility(View.GONE);
		    	tv_TopCityAreaName.setVisibility(View.GONE);
		    }
		    
		    // Returning to the restaurant list shows the saved city and area names in place of the
		    // title.
		    if(str.equalsIgnoreCase(getResources().getString(R.string.DrawerMenuItem_Restaurant)) )
		    {
		    	
		    	imgLeftMenu.setVisibility(View.VISIBLE);
			 	
			  
			  TopTitle.setVisibility(View.GONE);
				
				tv_TopCityName.setVisibility(View.VISIBLE);
				// Names come from settings, or "" when none has been saved.
				tv_TopCityName.setText(settings.preference.getString("ChosenCityName",""));
				
				tv_TopCityAreaName.setVisibility(View.VISIBLE);
				tv_TopCityAreaName.setText(settings.preference.getString("ChosenCityAreaName",""));
		    }
		    // Returning to the meals screen shows the menu icon; the title was already set from
		    // the entry name.
		    if(str.equalsIgnoreCase(getResources().getString(R.string.ActionbarTitle_Meals)) )
		    {
		    	imgLeftMenu.setVisibility(View.VISIBLE);
		    }
		   // Pops asynchronously; the header has already been updated above.
		   getFragmentManager().popBackStack();
		   
		   
		   
		   
		}
		else
		{
		
			// A second press within the window goes to the base class handling.
			if (doubleBackToExitPressedOnce)
			{
		           super.onBackPressed();
		           return;
		    }

			 
		    // The flag is set and a toast asks for a second press.
		    this.doubleBackToExitPressedOnce = true;
		    Toast.makeText(this,getResources().getString( R.string.ActivityMain_backmessage ), Toast.LENGTH_SHORT).show();
		    // Posted to the main thread's handler; after 2000 ms the flag is cleared and a single
		    // press no longer exits.
		    new Handler().postDelayed(new Runnable()
		    {
		    	@Override
		        public void run()
		    	{
		    		doubleBackToExitPressedOnce = false;
		        }
		    },2000);
		 
		 }
	}
	
	
	/**
	 * Set in onCreate; logSentFriendRequestEvent needs onCreate to have run.
	 */
	AppEventsLogger logger;

	/**
	 * Logs the event name "sentFriendRequest" through the SDK logger.
	 */
	public void logSentFriendRequestEvent()
	{
		  logger.logEvent("sentFriendRequest");
		  
		   
		}
	
	 
	 /**
	  * Builds drawer rows from dataArray_left and imageList; the placeholder list given to the
	  * base class only supplies its size.
	  */
	 private class ListItemsAdapter_Left extends ArrayAdapter<Object> 
	 {
     	
			public ListItemsAdapter_Left(List<Object> items, int x) 
	         {
	 			// The base class's row layout is not used, since getView inflates its own rows.
	 			super(ActivityMain.this, android.R.layout.simple_list_item_single_choice,items);
	         }
		 
	         /**
	          * Returns the label for a position, not the placeholder.
	          */
	         public String getItem( int pos ) 
	         {
	             return dataArray_left.get(pos);
	         }
	  
	         public int getItemInteger( int pos ) 
	         {
	             return pos;
	             
	         }
	 
	         /**
	          * The count comes from the labels, so it equals the placeholder count only while
	          * RefreshListView runs after each Fill_LeftList.
	          */
	         @Override
	         public int getCount()
	         {
	             return dataArray_left.size();
	         }
	 
	         @Override
	         public long getItemId(int position)
	         {
	             return position;
	         }
	        
	         ViewHolder holder1; 
	         /**
	          * Inflates a new row on every call instead of reusing convertView. There are three
	          * layouts: the user row at position 0, an orders row with a counter for a logged-in
	          * user at position 3, and a plain row everywhere else.
	          */
	         @Override
	         public View getView(int position, View convertView, ViewGroup parent)
	         {
	         	 
	        
	             LayoutInflater inflator = getLayoutInflater();
	           
	              View view = null;
	         
	                	
	                	// Position 0 shows the user: photo and full name when logged in, otherwise
	                	// the login title.
	                	if(position == 0)
	                	{
	                		Integer UserID = settings.preference.getInt("UserID",0);
	                		
	                		view = inflator.inflate(R.layout.drawer_user_item, null);
	                		
	                		// The photo URL is Settings.CustomerPhoto followed by the stored photo
	                		// name.
	                		String UserPhoto = Settings.CustomerPhoto + settings.preference.getString("UserPhoto", "");
	                		if(UserID>0) {
	                			
	                			if(!(UserPhoto.equalsIgnoreCase(""))) 
	                			{
	                				imageLoader=new ImageLoader(getBaseContext());
	                			
	                				// Spaces in the URL are encoded, e.g. "my photo.jpg" becomes
	                				// "my%20photo.jpg"; the name is set in the same branch as the
	                				// photo.
	                				imageLoader.DisplayImage(UserPhoto.replace(" ", "%20"), ((ImageView)view.findViewById(R.id.item_icon)));
	                				((TextView)view.findViewById(R.id.item_text)).setText( settings.preference.getString("FirstName", "") + " " +  settings.preference.getString("LastName", "") );
	                	         
	                	        
	                			}
	                		}else{
	                			 
	                			((TextView)view.findViewById(R.id.item_text)).setText( getResources().getString(R.string.ActionbarTitle_Login));
	                		}
	                		
	                		
	                	
	                	}else{
	                		
		                	
		                	// Only a logged-in user sees the count, read as text from
		                	// UserOrderCount; drawer position 3 resets it to "0".
		                	if(position == 3 && settings.preference.getInt("UserID",0) != 0){
		                		view = inflator.inflate(R.layout.drawer_list_order_item, null);
		                		((TextView)view.findViewById(R.id.item_text)).setText(  dataArray_left.get(position));
		                		((TextView)view.findViewById(R.id.item_counter)).setVisibility(View.VISIBLE);
		                		((TextView)view.findViewById(R.id.item_counter)).setText( settings.preference.getString("UserOrderCount","" ));
			                	((ImageView)view.findViewById(R.id.item_icon)).setImageDrawable(getResources().getDrawable(imageList[position]));
		                	}else{
		                		// Plain rows show the label and icon at the same index.
		                		view = inflator.inflate(R.layout.drawer_list_item, null);
		                		((TextView)view.findViewById(R.id.item_text)).setText(  dataArray_left.get(position));
			                	((ImageView)view.findViewById(R.id.item_icon)).setImageDrawable(getResources().getDrawable(imageList[position]));
		                		
		                	}
		                	
	                		
	                	}
		                	
		            
	        
	         
	            return view;
	         }
	     }
	 
 	

     /**
      * Reruns when the menu is built and clears the stored search string each time.
      */
     @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
         getMenuInflater().inflate(R.menu.menu_main, menu);

         // Retrieve the SearchView and plug it into SearchManager
         final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

         //Searchview
         SearchView searchView = (SearchView) menu.findItem(R.id.action_search_main_menu).getActionView();
         // Links the search view to this activity's searchable configuration from the
         // SearchManager.
         searchView.setSearchableInfo(searchManager
                 .getSearchableInfo(getComponentName()));
         searchView.setIconifiedByDefault(false);
         searchView.setQueryHint("Keywords Search");
         
         /*
          * Reset the search string
          */
         Settings.sSearchString="";
         
         
         // Typing changes nothing; only a submitted query is handled.
         SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
         {
             @Override
             public boolean onQueryTextChange(String newText) {
                  
                 
                 // Returning false leaves suggestions and text handling to the SearchView.
                 return false;
             }

             @Override
             public boolean onQueryTextSubmit(String query)
             {
            	 /*
            	  * Store the submitted search string
            	  */
            	 Settings.sSearchString=query;
            	 // Collapsed first, so the header is back in the action bar for the results screen.
            	 menu.findItem(R.id.action_search_main_menu).collapseActionView();
            	 
	                 // Only the restaurant and meal screens react to a search.
	                 if(ScreenTitle.equalsIgnoreCase(getResources().getString(R.string.DrawerMenuItem_Restaurant)))
	                 {
	                	 // Rebuilds the restaurant list as a new screen with a new back-stack
	                	 // entry; the query is read from Settings.sSearchString.
	                	 selectItem(1); 
	                	
	                 }
	                 
	                 // Uses the same title test for the meals screen, which is rebuilt by number
	                 // 11.
	                 if(ScreenTitle.equalsIgnoreCase(getResources().getString(R.string.ActionbarTitle_Meals)))
	                 {
	                	 selectItem(11); 
	                	
	                 }
                 
                 // Returning false lets the SearchView also run its default submit action.
                 return false;
             }
         };
         searchView.setOnQueryTextListener(textChangeListener);
         return true;
     }
     
     
     /**
      * hideActionBar and showActionBar switch the whole header, including the menu and back icons.
      */
     public void hideActionBar(){
    	 getSupportActionBar().hide();
     }
     
     public void showActionBar(){
    	 getSupportActionBar().show();
     }
     
     /**
      * Multiplies parsed quantity by parsed price, e.g. "2" and "7.5" give 15.0; if either string
      * fails to parse the result is 0.0.
      */
     public float getTotal(String quantity, String price)
     {
    	float total = 0.0f;
    	 float quant,unitCost;
    	 try {
 	    	 // A parse failure jumps to the empty catch, so total keeps its starting 0.0.
 	    	 quant = Float.parseFloat(quantity);
 	    	 unitCost = Float.parseFloat(price);
 	    	 total = unitCost * quant;
 		} catch (Exception e) {
 		}
    	
    	
    	return total; 
     }
     
     /**
      * Rebuilds settings.CartItemsList without the item at index ItemToRemove, so later items move
      * down, e.g. removing 1 from [A, B, C] leaves [A, C]. An index outside the list removes
      * nothing, and a null index throws on the first comparison when the list is not empty.
      */
     public void removeCartItem(Integer ItemToRemove)
     {
    	   // Survivors are copied into a temporary list, because the cart list itself is cleared
    	   // before it is refilled.
    	   ArrayList<TempCartListObject> TempCartItemsList = new ArrayList<TempCartListObject>();
    	 
    	   for(int i =0 ; i < settings.CartItemsList.size();i++)
    	   {
    		   TempCartListObject TempCart =new TempCartListObject();
    		   
    		   // int compared with Integer unboxes, so this is a numeric comparison.
    		   if (!(i==ItemToRemove)){
    			   TempCart.MealID = settings.CartItemsList.get(i).MealID;
    	    	   TempCart.MealName  = settings.CartItemsList.get(i).MealName;
    	    	   TempCart.MealPrice  = settings.CartItemsList.get(i).MealPrice;
    	    	   TempCart.PriceMealID  = settings.CartItemsList.get(i).PriceMealID;
    	    	   TempCart.MealDescription  = settings.CartItemsList.get(i).MealDescription;
    	    	   TempCart.Quantity  = settings.CartItemsList.get(i).Quantity;
    	    	   TempCart.MealSpecialRequest = settings.CartItemsList.get(i).MealSpecialRequest;
    	    	   // The attribute, option and price maps are assigned, not copied, so rebuilt
    	    	   // items share them with the old ones.
    	    	   TempCart.Attribs = settings.CartItemsList.get(i).Attribs;
    	    	   TempCart.Attributes = settings.CartItemsList.get(i).Attributes;
    	    	   TempCart.Options = settings.CartItemsList.get(i).Options;
    	    	   TempCart.AttributesPrize = settings.CartItemsList.get(i).AttributesPrize;
    	    	   TempCart.CartItemSubTotal = settings.CartItemsList.get(i).CartItemSubTotal;
    	    	     
    	    	   TempCartItemsList.add(TempCart);
    		   }
    	   }
    	 
    	 
    	   
    	   // The first clear empties the list, its size becomes 0, and the loop ends after one
    	   // pass.
    	   for(int j=0; j< settings.CartItemsList.size();j++)
    	   {
    		    settings.CartItemsList.clear();
    	   }
    	   
    
    	   // Refills the cart in the original order with new CartListObject items holding the
    	   // copied fields.
    	   for(int k=0; k< TempCartItemsList.size();k++)
    	   {
    		   CartListObject Cart =new CartListObject();
    		   
    		      Cart.MealID  = TempCartItemsList.get(k).MealID;
	    	   	  Cart.MealName  = TempCartItemsList.get(k).MealName;
	    	   	  Cart.MealPrice  = TempCartItemsList.get(k).MealPrice;
	    	   	  Cart.PriceMealID  = TempCartItemsList.get(k).PriceMealID;
	    	   	  Cart.MealDescription  = TempCartItemsList.get(k).MealDescription;
	    	   	  Cart.MealSpecialRequest = TempCartItemsList.get(k).MealSpecialRequest;
	    	   	  Cart.Quantity = TempCartItemsList.get(k).Quantity;
	    	   	  Cart.Attribs = TempCartItemsList.get(k).Attribs;
	    	   	  Cart.Attributes = TempCartItemsList.get(k).Attributes;
	    	   	  Cart.Options = TempCartItemsList.get(k).Options;
	    	   	  Cart.AttributesPrize=TempCartItemsList.get(k).AttributesPrize;
	    	   	  Cart.CartItemSubTotal = TempCartItemsList.get(k).CartItemSubTotal;
    	   	   
    	   	   
    	   	     
    	    	  settings.CartItemsList.add(Cart);
    		   
    	   }
    
     }
     
     /**
      * Hides the progress bar, then on success signs out locally, redraws the drawer so the user
      * row shows login again, and opens screen 21.
      */
     final Handler UnsetDeviceTokenHandler = new Handler() 
 	{
 		@Override
 		public void handleMessage(Message msg)
 		{
 			
 			try
 			{
 				
 				// progressBar was set by the dialog's Yes handler before the loader started.
 				progressBar.setVisibility(View.GONE);
 				int total = msg.getData().getInt("total");
 				// The loader always sends -1, so the reply alone decides the outcome.
 				if (total <= 0)
 				{
	 					
	 			  	
	 				if (getUnsetDeviceTokenResponse.APIError == null)
	 				{
	 					displayAlert("", "Couldn't process your request, try after sometime.");
	 					
	 				}
	 				else
	 				{
	 					// An error block with a message means the server refused, so the user
	 					// stays signed in.
	 					if (getUnsetDeviceTokenResponse.APIError.ErrorMessage != null)
	 					{ 
	 						displayAlert("", getUnsetDeviceTokenResponse.APIError.ErrorMessage);
	 					}
	 					else
	 					{
		 						progressBar.setVisibility(View.GONE);
		 					     
		 						// Local sign-out runs only after the server confirms the token was
		 						// removed.
		 						settings.SignOut();
		 						RefreshListView();
		 						// Opens the login-or-register screen, pushing it onto the back
		 						// stack like any other screen.
		 						selectItem(21);
	 					     }
	 				     }
 				
 				
             }
 			}
 			catch (Exception ex)
 			{
 				
 			}
 		}
 	};
 	//Thread for reading JSON Data 
 	private class UnsetDeviceTokenLoader extends Thread
 	{
 		Handler mHandler;
 		UnsetDeviceTokenLoader(Handler h)
 		{
 			mHandler = h;
 		}
 		/**
 		 * Same order as the other loaders: the shared reply field first, then the message.
 		 */
 		public void run()
 		{
 			getUnsetDeviceTokenResponse = runJSONParser();
 			Message msg = mHandler.obtainMessage();
 			Bundle b = new Bundle();
 			
 			
 			b.putInt("total", -1);
 			msg.setData(b);
 			mHandler.sendMessage(msg);
 		}
 		
 		public clsUnsetDeviceTokenResponse runJSONParser()
 		{
 			clsUnsetDeviceTokenResponse result;
 			try
 			{
 				
 				// Sends the stored UserID, or 0 when none is stored, as the user whose device
 				// token is removed.
 				Integer iUserID = settings.preference.getInt("UserID",0);
		         
		         
		         Gson gson = new Gson();
	 		     req1.Controller = "User";
	 		     req1.Action = "UnSetDeviceToken";
	 		     req1.arguments = new Hashtable<String, String>();
	 		     req1.arguments.put("UserID", String.valueOf(iUserID));
	 		     String postMessage = gson.toJson(req1);
		     
		         HttpParams httpParameters = new BasicHttpParams(); HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut); HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut); 
		 		 HttpClient client = new DefaultHttpClient(httpParameters);
	 		         
	 		     HttpPost post = new HttpPost(Settings.ServiceURL); 
	 		     post.setHeader("Content-type", "application/json");
	 		     post.setHeader("Accept", "application/json");
	 		     post.setEntity(new StringEntity(postMessage, "UTF-8"));
	 		  	
	 		     HttpResponse response = client.execute(post);
	 		      
	 		     HttpEntity entity = response.getEntity();
	 		     // Starts from an empty reply, so with no entity the handler receives that instead
	 		     // of an earlier value.
	 		     getUnsetDeviceTokenResponse = new clsUnsetDeviceTokenResponse();
	 		     if (entity != null)
	 		     {
	 		    	 InputStream instream = entity.getContent();
	 		    	 String result1 = convertStreamToString(instream);
	 		    	 getUnsetDeviceTokenResponse = gson.fromJson(result1, clsUnsetDeviceTokenResponse.class);
	 		    	 instream.close();
	 		    	 
	 		    	 
	 		    }
	 		     
	 		     
	 		     
	 		     // The parsed reply is returned and stored again by run.
	 		     result =  getUnsetDeviceTokenResponse;
 			}
 			catch (Exception ex)
 			{
 				result = new clsUnsetDeviceTokenResponse();
 				System.out.println(ex.getMessage());
 			}
 			return result;
 		}
 	
 		/**
 		 * Same reader as in the other loaders: lines joined with "\n", default charset, stream
 		 * closed in finally.
 		 */
 		public String convertStreamToString(InputStream is)
 		{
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
