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
		assertEquals("10", main.settings.preference.getString("Wjbaatpointperaed", ""));
	}
}
