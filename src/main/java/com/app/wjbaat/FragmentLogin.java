/*
 * Shows a login form and, when the login button is tapped, checks that both fields are filled and
 * the device is online. It then posts the credentials as JSON on a background LoginLoader thread.
 * That thread stores the parsed reply in getLoginResponse and sends a message to LoginHandler,
 * which hides the progress bar and either shows an alert or saves the user's details into the
 * activity's settings and switches screens. When the view is created with Google Play services
 * available and no saved GCM registration id, GCMRegistrationTask registers and saves an id, which
 * later login requests send as DeviceToken.
 */
package com.app.wjbaat;

import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.wjbaat.Request.clsAPIRequest;
import com.app.wjbaat.Request.clsLoginResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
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

public class FragmentLogin extends Fragment {

    public TextView tv_GoToForgotPassword;
    public EditText et_Username, et_Password;
    public RelativeLayout rl_DoLogin;

    ProgressBar progressBar;
    /**
     * One request object serves every login attempt; runJSONParser overwrites its controller,
     * action and arguments each time.
     */
    clsAPIRequest request = new clsAPIRequest();
    /**
     * Written by the LoginLoader thread before it sends its message, and read afterwards by
     * LoginHandler.
     */
    clsLoginResponse getLoginResponse;

    LoginLoader Login_Loader;
   /**
    * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
    * fragment, and handleMessage runs there rather than on the loader thread.
    */
   final Handler LoginHandler = new Handler() {
        public void handleMessage(Message msg) {

            try {
                progressBar.setVisibility(View.GONE);

                int total = msg.getData().getInt("total");
                // LoginLoader always sends total as -1, so this branch runs for every reply.
                if (total <= 0) {
                    // A reply with no APIError object gets a generic alert instead of any
                    // per-field handling.
                    if (getLoginResponse.APIError == null) {
                        ((ActivityMain) getActivity()).displayAlert("", "Couldn't process your request, try after sometime.");
                    } else {
                        // Checks run in order: a server error message comes first, then a Login
                        // status of "Error" (matched ignoring case), and any other status is taken
                        // as success.
                        if (getLoginResponse.APIError.ErrorMessage != null) {
                            ((ActivityMain) getActivity()).displayAlert("", getLoginResponse.APIError.ErrorMessage);
                        } else if (getLoginResponse.Login.status.equalsIgnoreCase("Error")) {
                            ((ActivityMain) getActivity()).displayAlert(getLoginResponse.Login.status, getLoginResponse.Login.message);
                        } else {
                            // The id is kept both in the static Settings.UserId and in persisted
                            // settings; a UserID that is not an integer makes parseInt throw, and
                            // the outer catch then ends handling before any field is saved.
                            Settings.UserId =Integer.parseInt(getLoginResponse.Login.UserID);

                            ((ActivityMain) getActivity()).settings.setInt("UserID",Integer.parseInt(getLoginResponse.Login.UserID));
                            ((ActivityMain) getActivity()).settings.setString("FirstName", getLoginResponse.Login.FirstName);
                            ((ActivityMain) getActivity()).settings.setString("LastName", getLoginResponse.Login.LastName);
                            ((ActivityMain) getActivity()).settings.setString("Email", getLoginResponse.Login.Email);
                            ((ActivityMain) getActivity()).settings.setString("Mobile", getLoginResponse.Login.Mobile);

                            ((ActivityMain) getActivity()).settings.setString("UserPhoto", getLoginResponse.Login.UserPhoto);
                            ((ActivityMain) getActivity()).settings.setString("status", getLoginResponse.Login.status);
                            ((ActivityMain) getActivity()).settings.setString("UserLanguage", getLoginResponse.Login.UserLanguage);
                            ((ActivityMain) getActivity()).settings.setString("message", getLoginResponse.Login.message);
                            ((ActivityMain) getActivity()).setUserlanguage();

                            // A stored FromOrderProcess value of "Yes", in any letter case, opens
                            // screen 17; any other value, or a missing one read as "", opens
                            // screen 0.
                            if(((ActivityMain) getActivity()).settings.preference.getString("FromOrderProcess","").equalsIgnoreCase("Yes"))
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


            } catch (Exception ex) {

            }
        }
    };
    /**
     * Set in onCreateView when Play services are available, or by GCMRegistrationTask if it is
     * still null there.
     */
    GoogleCloudMessaging gcm;
    private String gcmRegId;
    private static final String PREF_GCM_REG_ID = "PREF_GCM_REG_ID";
    private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final int ACTION_PLAY_SERVICES_DIALOG = 100;
    private SharedPreferences prefs;
    protected static final int MSG_REGISTER_WITH_GCM = 101;
    protected static final int MSG_REGISTER_WEB_SERVER = 102;
    protected static final int MSG_REGISTER_WEB_SERVER_SUCCESS = 103;
    protected static final int MSG_REGISTER_WEB_SERVER_FAILURE = 104;
    /**
     * Copied from the input fields on each login tap and read by the loader thread when it builds
     * the request.
     */
    String sPassword,sUsername;
    public FragmentLogin() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    /**
     * Records 22 under BackScreenFragment each time the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((ActivityMain)getActivity()).settings.setInt("BackScreenFragment",22);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        setHasOptionsMenu(true);

        // Registration starts only when Play services are available and the saved id is empty or
        // missing; a failed registration saves an empty id, so the next view creation tries again.
        if(isGoogelPlayInstalled()){
            gcm = GoogleCloudMessaging.getInstance(getActivity());
            gcmRegId=((ActivityMain)getActivity()).settings.preference.getString(PREF_GCM_REG_ID,"");

            if (TextUtils.isEmpty(gcmRegId)){
                new GCMRegistrationTask().execute();

            }
        }

        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);

        tv_GoToForgotPassword=(TextView)view.findViewById(R.id.tv_GoToForgotPassword);
        et_Username=(EditText)view.findViewById(R.id.et_Username);
        et_Password=(EditText)view.findViewById(R.id.et_Password);
        rl_DoLogin =(RelativeLayout)view.findViewById(R.id.rl_DoLogin);
        rl_DoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sUsername=et_Username.getText().toString();
                sPassword=et_Password.getText().toString();

                // Only the first failing check is reported; the request starts only when both
                // fields are non-empty and checkInternetConnection returns true.
                if (sUsername.length() == 0) {
                    ((ActivityMain) getActivity()).displayAlert("Invalid", getActivity().getResources().getString(R.string.FragmentLogin_validate_email_mobile));
                }
                else if(sPassword.length() == 0)
                {
                   ((ActivityMain)getActivity()).displayAlert("Invalid",getActivity().getResources().getString(R.string.FragmentLogin_validatepassword));
                }
                else if(((ActivityMain) getActivity()).checkInternetConnection())
                {
                    progressBar.setVisibility(View.VISIBLE);
                    // Each tap that passes the checks starts a new LoginLoader thread that reports
                    // to the same handler.
                    Login_Loader = new LoginLoader(LoginHandler);
                    Login_Loader.start();
                }

            }
        });
        // The forgot-password link switches the activity to screen 24.
        tv_GoToForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityMain)getActivity()).selectItem(24);
            }
        });

        return view;
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS; otherwise it shows the Play services error
     * dialog with request code ACTION_PLAY_SERVICES_DIALOG when the user can resolve the problem,
     * or a short toast when not, and returns false.
     */
    private boolean isGoogelPlayInstalled()
    {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (result == ConnectionResult.SUCCESS) {
            return  true;
        }
        else {
            if(GooglePlayServicesUtil.isUserRecoverableError(result)) {
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                        result,
                        getActivity(),
                        ACTION_PLAY_SERVICES_DIALOG);
                dialog.show();
            } else {
                Toast.makeText(getActivity(),
                        "Google Play Service is not installed",
                        Toast.LENGTH_SHORT).show();
            }

            return false;
        } }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the shared menu, then removes its search item so the login screen shows no
        // search action.
        inflater.inflate(R.menu.menu_with_no_items, menu);
        menu.removeItem(R.id.action_search_main_menu);

    }
    /**
     * Background thread that performs the login request
     */
    private class LoginLoader extends Thread {
        Handler mHandler;

        LoginLoader(Handler h) {

            mHandler = h;
        }

        public void run() {
            // The reply is stored before the message is sent, so LoginHandler reads the reply from
            // this attempt.
            getLoginResponse = runJSONParser();

            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            // The value is fixed at -1, which always steers LoginHandler into its reply-handling
            // branch.
            b.putInt("total", -1);
            msg.setData(b);

            mHandler.sendMessage(msg);
        }

        public clsLoginResponse runJSONParser() {
            try {

                // An empty token is sent when no GCM registration id has been saved yet.
                String sDeviceToken=((ActivityMain)getActivity()).settings.preference.getString(PREF_GCM_REG_ID,"");
                Gson gson = new Gson();
                request.Controller = "User";
                request.Action = "getLogin";
                // A fresh Hashtable replaces the previous arguments; Hashtable rejects null
                // values, so a null language, username, password or token throws, and the catch
                // then returns an empty response.
                request.arguments = new Hashtable<String, String>();
                request.arguments.put("language", Settings.AppLang);
                request.arguments.put("Username", sUsername);
                request.arguments.put("Password", sPassword);
                request.arguments.put("DeviceToken", sDeviceToken);
                // Gson serialises the whole request object (controller, action and arguments) as
                // the JSON body.
                String postMessage = gson.toJson(request);

                HttpParams httpParameters = new BasicHttpParams();
                // The same Settings.RequestTimeOut, in milliseconds, limits both connecting and
                // waiting for data.
                HttpConnectionParams.setConnectionTimeout(httpParameters, Settings.RequestTimeOut);
                HttpConnectionParams.setSoTimeout(httpParameters, Settings.RequestTimeOut);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost(Settings.ServiceURL);
                httppost.setHeader("Content-type", "application/json");
                httppost.setHeader("Accept", "application/json");
                httppost.setEntity(new StringEntity(postMessage, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream instream = null;
                // With no entity, an empty response is returned, as on a failure.
                getLoginResponse = new clsLoginResponse();
                if (entity != null) {
                    instream = entity.getContent();
                    String result = convertStreamToString(instream);
                    getLoginResponse = gson.fromJson(result,
                            clsLoginResponse.class);
                    instream.close();
                }
                return getLoginResponse;

            } catch (Exception e) {
                // Any failure, such as a network error, a timeout or bad JSON, is printed and
                // replaced by a new empty clsLoginResponse, so run still sends its message.
                System.out.println(e.getMessage());
                return new clsLoginResponse();
            }
        }
        /**
         * Reads the stream line by line and appends a newline after each line, so "a\r\nb" becomes
         * "a\nb\n"; an IOException returns what was read so far, and the stream is closed here in
         * every case.
         */
        public String convertStreamToString(java.io.InputStream is) {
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
     * Obtains a GCM registration id off the main thread; onPostExecute then runs on the main
     * thread to save it.
     */
    @SuppressWarnings("deprecation")
    private class GCMRegistrationTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // GCM Registration
            if (gcm == null && isGoogelPlayInstalled()){
                gcm = GoogleCloudMessaging.getInstance(getActivity());
            }
            try {
                // On IOException gcmRegId keeps the value read in onCreateView, an empty string
                // when this task was started from there, and that value is returned.
                gcmRegId = gcm.register(GCM_SENDER_ID);
            } catch (IOException e) {
                e.printStackTrace();

            }
            return gcmRegId;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any non-null result, including an empty one, is saved under PREF_GCM_REG_ID, where
            // runJSONParser later reads it as DeviceToken.
            if (result != null){

            ((ActivityMain)getActivity()).settings.setString(PREF_GCM_REG_ID, result);
            }
        }
    }

}
