package com.app.wjbaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.BackendServer;

/**
 * Starts the backend's stand-in and the app as a user starts it, and waits for the screens' loaders.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	/**
	 * Filled on the first reset only, from the values the fields hold at that moment; every later
	 * reset writes these same values back.
	 */
	static Map<Field, Object> settingsDefaults;

	BackendServer server;
	ActivityMain main;
	ActivityController<ActivityMain> mainController;

	@Before
	public void startServer() throws Exception
	{
		resetStatics();
		// The URLs below depend on the started server's baseUrl, so they are set after start and
		// before the app first reads Settings.
		server = BackendServer.start(0);
		Settings.ServiceURL = server.baseUrl() + "/api";
		Settings.RestaurantLogo = Settings.MealsPhoto = Settings.OffersPhoto = Settings.CustomerPhoto = server.baseUrl() + "/images/";
		// Robolectric makes bindService fail at once for this action.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	// The app's static state outlives a test in Robolectric's sandbox: each test starts from the defaults.
	static void resetStatics() throws Exception
	{
		if (settingsDefaults == null)
		{
			settingsDefaults = new HashMap<Field, Object>();
			for (Field field : Settings.class.getDeclaredFields())
			{
				// ArrayList fields are left out because writing the saved reference back would
				// keep the same list with its old contents; the basket is emptied below instead.
				if (Modifier.isStatic(field.getModifiers()) && !field.getType().equals(java.util.ArrayList.class))
				{
					field.setAccessible(true);
					settingsDefaults.put(field, field.get(null));
				}
			}
		}
		for (Map.Entry<Field, Object> entry : settingsDefaults.entrySet())
		{
			entry.getKey().set(null, entry.getValue());
		}
		// The basket list is emptied in place, so anything still holding the list sees it empty.
		new Settings(RuntimeEnvironment.getApplication()).CartItemsList.clear();
		ServiceGPSTracker.sIsGPSTrackingEnabled = false;
		ServiceGPSTracker.sLatitude = 0.0;
		ServiceGPSTracker.sLongitude = 0.0;
		// A fixed locale keeps formatted amounts and dates in the form the tests compare against,
		// such as "AED 47.25".
		Locale.setDefault(Locale.ENGLISH);
	}

	/** The launcher activity, then ActivityMain after the splash's delay, with its start-up loaders done. */
	ActivityMain startApp()
	{
		ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
		idle();
		// The splash's delayed start only runs once the looper clock moves on; if that delay
		// exceeds 3 seconds, no activity is started and next is null.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertTrue(splash.get().isFinishing());
		// ActivityMain is built from the splash's own intent, so whatever extras the splash passes
		// still arrive.
		mainController = Robolectric.buildActivity(ActivityMain.class, next).setup();
		main = mainController.get();
		idle();
		return main;
	}

	NetworkInfo online;

	/** Takes the phone's connection away, or gives it back. */
	void connected(boolean on)
	{
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network of the first call is kept, so connected(true) later restores that same
		// network.
		if (online == null)
		{
			online = network.getActiveNetworkInfo();
		}
		shadowOf(network).setActiveNetworkInfo(on ? online : null);
	}

	/** The user leaves the app with the home key and comes back to it. */
	void leaveAndReturn()
	{
		// The full lifecycle order of a trip to the home screen; skipping restart() would leave
		// onRestart untested.
		mainController.pause().stop().restart().start().resume();
		idle();
	}

	/** Lets the app's loader threads answer and the main looper run what they posted, until all is quiet (a handler may start the next loader). */
	void idle()
	{
		// Gives up quietly after 15 seconds with no assertion, unlike waitFor, so a stuck loader
		// shows up only as a later failing check.
		long end = System.currentTimeMillis() + 15000;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			// The pause gives background threads time to run between looper passes.
			sleep(20);
		}
		while ((loadersRunning() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
		// Runs anything a thread posted after the loop's last check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean loadersRunning()
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
		{
			// Only threads whose class lies in the app's package count; a plain Thread running a
			// Runnable is java.lang.Thread and is not waited for.
			if (thread.isAlive() && thread.getClass().getName().startsWith("com.app.wjbaat."))
			{
				return true;
			}
		}
		return false;
	}

	void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
			{
				return;
			}
			sleep(20);
		}
		// Checks one last time, so the failure carries the message instead of ending the loop
		// silently.
		assertTrue("timed out waiting", condition.call());
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	Fragment screen()
	{
		return main.getFragmentManager().findFragmentById(R.id.Frame_Layout);
	}

	void type(int id, String text)
	{
		((EditText) view(id)).setText(text);
	}

	/** On the login screen that is showing. */
	void login(String username, String password)
	{
		type(R.id.et_Username, username);
		type(R.id.et_Password, password);
		click(R.id.rl_DoLogin);
	}

	/** Signs the seed user in through the drawer's user row and the login screen. */
	void signIn()
	{
		main.selectDrawerItem(0);
		idle();
		login("sara@example.com", "secret123");
		// 0 is the value read when no user is stored, so 1 proves the seed user's ID was saved.
		assertEquals(1, main.settings.preference.getInt("UserID", 0));
	}

	/** Taps the collapsed search item, as a user does, and submits the query. */
	void search(String query)
	{
		SearchView searchView = (SearchView) ((Toolbar) view(R.id.action_bar)).getMenu().findItem(R.id.action_search_main_menu).getActionView();
		// The search item must start collapsed; a search left open by an earlier step fails here.
		assertFalse(searchView.isShown());
		click(R.id.action_search_main_menu);
		assertTrue(searchView.isShown());
		// Passing true submits the query, as the keyboard's search key does.
		searchView.setQuery(query, true);
		idle();
	}

	<T extends View> T view(int id)
	{
		// The cast is unchecked, so a wrong type fails with ClassCastException at the caller.
		return (T) main.findViewById(id);
	}

	String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	void click(int id)
	{
		// performClick returns false when the view has no listener, so a tap that does nothing
		// fails here.
		assertTrue(view(id).performClick());
		idle();
	}

	/** The message of the latest alert that is showing, or null. */
	static String alertMessage()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed, so it counts only while showing.
		if (dialog == null || !dialog.isShowing())
		{
			return null;
		}
		return shadowOf(dialog).getMessage().toString();
	}
}
