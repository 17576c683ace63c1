/*
 * Loads a list of static content pages from the JSON web service and shows them next to a contact
 * row. When a connection is available, onCreateView shows the progress bar and starts a
 * CmspagesLoader thread. That thread posts the request, stores the parsed reply in getCmspages and
 * then messages CmspagesHandler. The handler runs on the thread that built the fragment; it hides
 * the progress bar and either alerts an error or copies page IDs and names into parallel lists for
 * a CmspageAdapter. Tapping a page row saves its ID and name in the activity settings and asks the
 * activity for item 28.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsCmspagesResponse;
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

public class FragmentHelp extends Fragment {

	ProgressBar progressBar;
	
	/**
	 * Reused on each load: runJSONParser overwrites Controller, Action and arguments before
	 * serialising it, so earlier values do not carry into a new request.
	 */
	clsAPIRequest req1 = new clsAPIRequest();
	/**
	 * Written on the loader thread before it sends its message and read by CmspagesHandler after
	 * that message arrives, so the handler reads the reply of the run that messaged it.
	 */
	clsCmspagesResponse getCmspages;
	CmspagesLoader Cmspages_Loader;
	/**
	 * Filled on the UI thread by CmspagesHandler and then copied into the list adapter, so clearing
	 * them later never changes rows already shown.
	 */
	final ArrayList<String> List_PageID = new ArrayList<String>();
	final ArrayList<String> List_PageName = new ArrayList<String>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onStop(){
		// After the base call, stores 5 under BackScreenFragment in the activity's settings every
		// time this fragment stops.
		super.onStop();
		((ActivityMain)getActivity()).settings.setInt("BackScreenFragment", 5);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         //check internet connection + call progress bar
		 View view = inflater.inflate(R.layout.fragment_help, container, false);
		 setHasOptionsMenu(true);
		 progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		 // Without a connection no loader starts and the handler never runs, so neither an alert
		 // nor the page list appears; the contact row below is still wired.
		 if(((ActivityMain) getActivity()).checkInternetConnection()){
			 progressBar.setVisibility(View.VISIBLE);
			 //load Static pages
			 Cmspages_Loader = new CmspagesLoader(CmspagesHandler);
			 // The network call runs off the UI thread; CmspagesHandler was created together with
			 // the fragment, so its handleMessage runs on that thread and may touch views.
			 Cmspages_Loader.start();
		 }
		 
		 LinearLayout ll_Contact = (LinearLayout)view.findViewById(R.id.ll_Contact);
		 
		 // The contact row is set up whatever the connection state and opens item 29 through the
		 // activity.
		 ll_Contact.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				((ActivityMain)getActivity()).selectItem(29);
			}
		 });
		 
		 return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.menu_fragment_help, menu);
		// The search action is dropped by id after inflating, so it does not appear in this
		// screen's menu.
		menu.removeItem(R.id.action_search_main_menu);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean bReturn = true;
	    switch (item.getItemId()) {
	        case R.id.action_my_account:				
	        	// A missing UserID defaults to 0, so no stored ID or any value up to 0 leads to
	        	// item 21, while a positive ID such as 7 leads to item 3.
	        	if(((ActivityMain) getActivity()).settings.preference.getInt("UserID", 0) <= 0){
					((ActivityMain) getActivity()).selectItem(21);
				}else{
					((ActivityMain) getActivity()).selectItem(3);
				}
	            break;    
	        default:
	        	// Any other item falls back to the base handling, and its result is returned.
	        	bReturn = super.onOptionsItemSelected(item);
	            break;
	    }       
	    return bReturn;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private class CmspagesLoader extends Thread {
		Handler mHandler;

		CmspagesLoader(Handler pHandler) {
			mHandler = pHandler;
		}

		public void run() {
			//set get Static pages runJSONParser
			getCmspages = runJSONParser();
			// tell the UI thread we're done with work
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			// The loader always sends -1, so the handler's total <= 0 branch handles every result;
			// success and failure are told apart by APIError rather than by this count.
			b.putInt("total", -1);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}

		// Never returns null, because any failure or a reply with no entity yields an empty response
		// object.
		public clsCmspagesResponse runJSONParser() {
			try {
				Gson gson = new Gson();
				// Controller and Action name the service operation; the only argument sent is the
				// app language from Settings.
				req1.Controller = "User";
		 		req1.Action = "getStaticpagelist";
		 		req1.arguments = new Hashtable();
		 		req1.arguments.put("language", Settings.AppLang);
		            
				String postMessage = gson.toJson(req1);//called to form data for web service
		            
				//Send Data
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect timeout and the read timeout use Settings.RequestTimeOut, so a
				// stalled read fails just as an unanswered connect does.
				HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
				HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(Settings.ServiceURL);
				httppost.setHeader("Content-type", "application/json");
				httppost.setHeader("Accept", "application/json");
				httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// Starts from an empty response, so a reply without an entity still returns a new
				// object rather than the previous run's value.
				getCmspages = new clsCmspagesResponse();
	            if (entity != null) {
	            	InputStream instream = entity.getContent();
	            	String result = this.convertStreamToString(instream);
	            	// convertStreamToString() to convert into String
	            	getCmspages = gson.fromJson(result, clsCmspagesResponse.class);
	            	instream.close();
	            }
			} catch (Exception e) {
				System.out.println(e.getMessage());
				// Any failure in building, sending or parsing the request is printed and replaced
				// by a fresh empty response.
				getCmspages = new clsCmspagesResponse();
			}
			return getCmspages;
		}

		// to Get String from inputStream
		public String convertStreamToString(InputStream is) {

		    // Decodes with the platform default charset and appends "\n" after every line, so
		    // "a\r\nb" comes back as "a\nb\n"; on a read error the text read so far is returned,
		    // and the stream is still closed in the finally block.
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

	//Display Static Pages Result
	final Handler CmspagesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The progress bar is hidden first, so it disappears even if a later step throws
				// and the catch below swallows the exception.
				progressBar.setVisibility(View.GONE);
				int total = msg.getData().getInt("total");
				//retrieve cmspage data if error occurred then break it 
				if (total <= 0) {
					// There are three cases: a null APIError gives the generic alert, an APIError
					// with a message shows that message, and only an APIError whose ErrorMessage
					// is null is treated as success and fills the list.
					if(getCmspages.APIError == null){
						((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
					}else if(getCmspages.APIError.ErrorMessage != null){
						((ActivityMain) getActivity()).displayAlert("", getCmspages.APIError.ErrorMessage);
					}else{
						// Calling removeAll with the list itself empties it, so a repeated load
						// does not append to the pages from a previous one.
						List_PageID.removeAll(List_PageID);
						List_PageName.removeAll(List_PageName);
		    		
						// Both lists grow in the same loop, so index i in each refers to the same
						// page.
						for(int i=0;i<getCmspages.Cmspages.length;i++){
							List_PageID.add(getCmspages.Cmspages[i].PageID);
							List_PageName.add(getCmspages.Cmspages[i].PageName);
						
						}
						//if pages found then display them in a listview using CmspageAdapter
						if (getCmspages.Cmspages.length > 0) {
							ListView lv_cmspages = (ListView)getView().findViewById(R.id.lv_cmspages);
							CmspageAdapter adapter = new CmspageAdapter(getActivity(), List_PageID,List_PageName);
							lv_cmspages.setAdapter(adapter);
							lv_cmspages.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {

			}
		}
	};
	 
	//Display Static Pages List in listview
	final class CmspageAdapter extends BaseAdapter {
		private ArrayList<String> mListPageID = new ArrayList<String>();
		private LayoutInflater mInflater;
		public ImageLoader imageLoader;
		private ArrayList<String> mListPageName;

		public CmspageAdapter(Context context, ArrayList<String> List_PageID,ArrayList<String> List_PageName) {
			mListPageID.addAll(List_PageID);
			mListPageName = new ArrayList<String>();
			mListPageName.addAll(List_PageName);
			mInflater = LayoutInflater.from(context);
			this.imageLoader = new ImageLoader(context);
		}

		/**
		 * The row count comes from the ID list; the name list has the same length because both
		 * were filled in the same loop.
		 */
		public int getCount() {
			return mListPageID.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,ViewGroup parent) {
			// Every call inflates a fresh row and ignores convertView, so each row gets its own
			// click listener bound to its position.
			convertView = mInflater.inflate(R.layout.fragment_cmspage_list,parent, false);
			TextView tv_cmspagetitle = (TextView) convertView.findViewById(R.id.tv_cmspagetitle);
			LinearLayout	ll_cmspage = (LinearLayout) convertView.findViewById(R.id.ll_cmspage);
			
			//on click, store the chosen page and open it using selectItem() Action
			ll_cmspage.setOnClickListener(new View.OnClickListener() {
				
				// Stores the tapped page's ID and name under PageID and PageName before asking for
				// item 28, so both values are already in settings when that item is requested.
				@Override
				public void onClick(View v) {
					((ActivityMain) getActivity()).settings.setString("PageID",mListPageID.get(position));
					((ActivityMain) getActivity()).settings.setString("PageName",mListPageName.get(position));
					((ActivityMain) getActivity()).selectItem(28);				
				}
			});
			tv_cmspagetitle.setText(mListPageName.get(position));
			
			return convertView;
		}
	}
}
