/*
 * Starts the app and checks its first screen: the address fragment in the main frame, the app name
 * as title, a visible current-location row, 11 entries in the left drawer and no alert, then the
 * start-up settings stored in preferences.
 */
package com.app.wjbaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

public class StartTest extends AppTestBase
{
	@Test
	public void splashOpensTheAddressScreenWithHeaderAndDrawer()
	{
		startApp();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_Layout) instanceof FragmentAddress);
		assertEquals(main.getString(R.string.app_name), main.TopTitle.getText().toString());
		assertTrue(view(R.id.rl_UseCurrentLocation).isShown());
		assertEquals(11, ((ListView) view(R.id.drawer_list_left)).getAdapter().getCount());
		assertNull(alertMessage());
		// the point rate and social links of stubs/server/data.json
		assertEquals("10", main.settings.preference.getString("Wjbaatpointperaed", ""));
		assertEquals("0.27", main.settings.preference.getString("UsDollarPerAED", ""));
		assertEquals("https://www.instagram.com/example", main.settings.preference.getString("UserInstagram", ""));
		assertEquals("https://twitter.com/example", main.settings.preference.getString("UserTwitter", ""));
		assertEquals("https://www.facebook.com/example", main.settings.preference.getString("UserFacebook", ""));
	}
}
