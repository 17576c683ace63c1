package com.app.wjbaat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * What every screen of the app shares: the settings, alerts, the connection check and the language.
 */
public class ActivityBase extends AppCompatActivity
{
	Settings settings;
	boolean bCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// A language chosen earlier in this run is applied again to a new or recreated screen.
		if (Settings.AppLang != null)
		{
			changeLang(Settings.AppLang);
		}
		super.onCreate(savedInstanceState);
		settings = new Settings(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Until this point changeLang only updates the configuration. After it, a real change of
		// language also recreates the screen, so the call from onCreate never triggers a recreate.
		bCreated = true;
	}

	public void displayAlert(String title, String message)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton("OK", null);
		alert.show();
	}

	public boolean checkInternetConnection()
	{
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * Switches the strings to "en" or "ar" at once; a screen already shown is made again in the new language.
	 */
	public void changeLang(String lang)
	{
		Locale locale = new Locale(lang);
		Configuration config = getResources().getConfiguration();
		// This is read before the configuration is overwritten below. Choosing the same language
		// again, in any letter case, gives false and no recreate.
		boolean bChanged = !lang.equalsIgnoreCase(config.locale.getLanguage());
		Locale.setDefault(locale);
		config.setLocale(locale);
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		if (bChanged && bCreated)
		{
			recreate();
		}
	}
}
