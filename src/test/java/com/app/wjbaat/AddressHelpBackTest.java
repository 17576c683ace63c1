package com.app.wjbaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Address book, help and contact, social links, back navigation. */
public class AddressHelpBackTest extends AppTestBase
{
	/** Dubai and Deira on the address screen, then the restaurants. */
	void showDeiraRestaurants()
	{
		// The city comes first; the area list shows only that city's areas.
		click(R.id.ll_ChooseCities);
		row(R.id.lv_ChooseCity, "Dubai");
		click(R.id.ll_ChooseLocations);
		row(R.id.lv_ChooseCityArea, "Deira");
		click(R.id.rl_ShowRestaurants);
	}

	/** A signed-in user's way to the address book: a Shish Tawook in the basket, delivery, then "choose address". */
	void openAddressBookFromCheckout()
	{
		startApp();
		// The address book needs a signed-in user.
		signIn();
		showDeiraRestaurants();
		row(R.id.lv_Restaurants, "Al Bait Grill");
		row(R.id.lv_Cuisines, "Grills");
		row(R.id.lv_Meals, "Shish Tawook");
		click(R.id.rl_AddToBasket);
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_Delivery);
		assertTrue(screen() instanceof FragmentOrderDeliveryAddress);
		click(R.id.tv_GoToChooseAddress);
		assertTrue(screen() instanceof FragmentDeliveryAddressList);
	}

	/** The position of the list's row that shows the label; fails when no row shows it. */
	int position(int listId, String label)
	{
		ListView lv = view(listId);
		// A list with no adapter has no rows, so the search fails too.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
		{
			if (shows(lv.getAdapter().getView(i, null, lv), label))
			{
				return i;
			}
		}
		throw new AssertionError("no row " + label);
	}

	View findRow(int listId, String label)
	{
		ListView lv = view(listId);
		// A fresh view from the adapter, not the one on screen.
		return lv.getAdapter().getView(position(listId, label), null, lv);
	}

	/** Taps the row that shows the label (its own click listener, else the list's item click). */
	void row(int listId, String label)
	{
		ListView lv = view(listId);
		int i = position(listId, label);
		View row = lv.getAdapter().getView(i, null, lv);
		// performClick is false when the row has no click listener of its own.
		if (!row.performClick())
		{
			lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
		}
		// Lets posted work, such as the screen change, finish before the next step.
		idle();
	}

	static boolean shows(View v, String label)
	{
		// Only the whole text counts, not a part of it.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label))
		{
			return true;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				if (shows(((ViewGroup) v).getChildAt(i), label))
				{
					return true;
				}
			}
		}
		return false;
	}

	int rows(int listId)
	{
		ListView lv = view(listId);
		// A hidden list counts as empty even when its adapter has rows.
		return lv.getAdapter() == null || !lv.isShown() ? 0 : lv.getAdapter().getCount();
	}

	/** What the header shows: the title, or the city and area when they are shown instead. */
	String header()
	{
		if (main.tv_TopCityName.isShown())
		{
			// The title and the city header are never shown together.
			assertFalse(main.TopTitle.isShown());
			return main.tv_TopCityName.getText() + " / " + main.tv_TopCityAreaName.getText();
		}
		assertTrue(main.TopTitle.isShown());
		return main.TopTitle.getText().toString();
	}

	/** The HTML the WebView shows: loadData puts its text in a data: URL, where a '#' starts the fragment and ends the page. */
	static String shown(WebView page)
	{
		ShadowWebView.LoadDataWithBaseURL whole = shadowOf(page).getLastLoadDataWithBaseURL();
		if (whole != null)
		{
			return whole.data;
		}
		ShadowWebView.LoadData data = shadowOf(page).getLastLoadData();
		// getSchemeSpecificPart also undoes percent-encoding, e.g. %20 back to a space.
		return Uri.parse("data:" + data.mimeType + "," + data.data).getSchemeSpecificPart();
	}

	void back()
	{
		main.onBackPressed();
		idle();
	}

	Intent started()
	{
		// Takes the intent off the queue; null when nothing was started.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void savedAddressTappedDuringCheckoutFillsTheOrderForm()
	{
		openAddressBookFromCheckout();
		assertEquals(1, rows(R.id.lv_DeliveryAddresses));
		row(R.id.lv_DeliveryAddresses, "Al Rigga Road, near the clock tower");
		assertTrue(screen() instanceof FragmentOrderDeliveryAddress);
		assertEquals("Villa 12", text(R.id.et_FlatHouseNo));
		assertEquals("Al Rigga", text(R.id.et_Apartment));
		assertEquals("Al Rigga Road, near the clock tower", text(R.id.et_Address));
		assertEquals("Ring the bell twice", text(R.id.et_DeliveryInstructions));
	}

	@Test
	public void newAddressWithPickedCityAndAreaIsListedAndOneIsDeletedAfterConfirm()
	{
		openAddressBookFromCheckout();
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_delivery_address));
		idle();
		assertTrue(screen() instanceof FragmentDeliveryAddressCreate);
		// the pickers return to the form, with the areas of the city picked for this address, also
		// after the user has left the app and come back to them
		click(R.id.ll_ChooseCities);
		leaveAndReturn();
		row(R.id.lv_ChooseCity, "Abu Dhabi");
		assertTrue(screen() instanceof FragmentDeliveryAddressCreate);
		assertEquals("Abu Dhabi", text(R.id.tv_City));
		click(R.id.ll_ChooseLocations);
		// Abu Dhabi has two areas.
		assertEquals(2, rows(R.id.lv_ChooseCityArea));
		leaveAndReturn();
		row(R.id.lv_ChooseCityArea, "Al Reem Island");
		assertTrue(screen() instanceof FragmentDeliveryAddressCreate);
		assertEquals("Abu Dhabi", text(R.id.tv_City));
		assertEquals("Al Reem Island", text(R.id.tv_CityArea));
		type(R.id.et_FlatHouseNo, "Flat 804");
		type(R.id.et_Address, "Marina Square, Tower B");
		click(R.id.rl_Save);
		assertEquals("The address has been saved.", alertMessage());
		// the user's book, now with both addresses
		assertTrue(screen() instanceof FragmentDeliveryAddressList);
		assertEquals(2, rows(R.id.lv_DeliveryAddresses));
		View stored = findRow(R.id.lv_DeliveryAddresses, "Marina Square, Tower B");
		// The new row shows the area, city and flat as entered.
		assertTrue(shows(stored, "Al Reem Island") && shows(stored, "Abu Dhabi") && shows(stored, "Flat 804"));

		// a long press asks first; Cancel keeps the address, Yes deletes it
		findRow(R.id.lv_DeliveryAddresses, "Al Rigga Road, near the clock tower").performLongClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.CancelButton).performClick();
		idle();
		assertFalse(confirm.isShowing());
		assertEquals(2, rows(R.id.lv_DeliveryAddresses));
		findRow(R.id.lv_DeliveryAddresses, "Al Rigga Road, near the clock tower").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.YesButton).performClick();
		idle();
		// A deletion is reported by a toast, not an alert.
		assertEquals("The address has been deleted.", ShadowToast.getTextOfLatestToast());
		// the book reloads for the checkout's Deira, where no address is left
		assertTrue(screen() instanceof FragmentDeliveryAddressList);
		assertEquals(0, rows(R.id.lv_DeliveryAddresses));
		assertEquals("No Delivery Address Stored", text(R.id.tv_EmptyText));
	}

	@Test
	public void addressFormRefusesMissingCityThenMissingArea()
	{
		openAddressBookFromCheckout();
		assertTrue(shadowOf(main).clickMenuItem(R.id.action_add_delivery_address));
		idle();
		type(R.id.et_Address, "Corniche Road");
		click(R.id.rl_Save);
		// A missing city is reported before a missing area.
		assertEquals(main.getString(R.string.FragmentAddress_vaidatecity), alertMessage());
		click(R.id.ll_ChooseCities);
		row(R.id.lv_ChooseCity, "Dubai");
		click(R.id.rl_Save);
		assertEquals(main.getString(R.string.FragmentAddress_vaidatecityarea), alertMessage());
		assertTrue(screen() instanceof FragmentDeliveryAddressCreate);
		// nothing was stored: back through the picker, the first form, to the book with only the seed address
		back();
		back();
		back();
		assertTrue(screen() instanceof FragmentDeliveryAddressList);
		assertEquals(1, rows(R.id.lv_DeliveryAddresses));
	}

	@Test
	public void helpListsPagesThatOpenTheirHtmlAndContactCallsEmailsAndMaps()
	{
		startApp();
		main.selectDrawerItem(5);
		idle();
		assertEquals("Help", header());
		assertEquals(3, rows(R.id.lv_cmspages));
		// The inner ll_cmspage carries the click, not the row.
		findRow(R.id.lv_cmspages, "About Us").findViewById(R.id.ll_cmspage).performClick();
		idle();
		assertTrue(screen() instanceof FragmentAboutUs);
		assertEquals("About Us", header());
		WebView page = view(R.id.wv_Content);
		assertTrue(shown(page).contains("<p>We bring the food of your favourite local restaurants to your door.</p>"));
		back();
		assertEquals("Help", header());

		click(R.id.ll_Contact);
		assertEquals(main.getString(R.string.ActionbarTitle_Contact), header());
		// No alert means the contact details loaded.
		assertNull(alertMessage());
		assertEquals("+97140000000", text(R.id.tv_ContactTelephone));
		assertEquals("support@example.com", text(R.id.tv_ContactEmail));
		click(R.id.ll_ContactTelephone);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+97140000000", call.getDataString());
		click(R.id.ll_ContactEmail);
		Intent mail = started();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
		click(R.id.ll_ContactMap);
		Intent map = started();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("https://maps.google.com/?q=25.2711,55.3075", map.getDataString());
	}

	@Test
	public void registerTermsLinkShowsTheTermsAndConditions()
	{
		startApp();
		main.selectDrawerItem(4);
		idle();
		click(R.id.rl_GoToRegister);
		click(R.id.tv_GoToTermsAndConditions);
		assertTrue(screen() instanceof FragmentTermsAndConditions);
		assertEquals(main.getString(R.string.ActionbarTitle_TermsAndConditions), header());
		WebView page = view(R.id.wv_Content);
		assertTrue(shown(page).contains("<p>Points have no cash value.</p>"));
	}

	@Test
	public void drawerSocialRowsOpenTheStoredLinks()
	{
		startApp();
		ListView drawer = view(R.id.drawer_list_left);
		String[] links = { "https://www.instagram.com/example", "https://twitter.com/example", "https://www.facebook.com/example" };
		for (int i = 0; i < links.length; i++)
		{
			// Rows 8 to 10 are the social links, in this order.
			drawer.performItemClick(drawer.getAdapter().getView(8 + i, null, drawer), 8 + i, drawer.getAdapter().getItemId(8 + i));
			idle();
			Intent link = started();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(links[i], link.getDataString());
		}
		// the links open outside the app: the screen and its header stay
		assertTrue(screen() instanceof FragmentAddress);
		assertEquals(main.getString(R.string.app_name), header());
	}

	@Test
	public void socialRowWithNoStoredLinkOpensNothingAndASearchAfterItStillRuns()
	{
		// a first start offline: the request that stores the links never ran
		connected(false);
		startApp();
		connected(true);
		showDeiraRestaurants();
		Fragment restaurants = screen();
		// as on a phone, an intent that no app can open throws
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ListView drawer = view(R.id.drawer_list_left);
		drawer.performItemClick(drawer.getAdapter().getView(8, null, drawer), 8, drawer.getAdapter().getItemId(8));
		idle();
		// With no link stored, nothing starts, nothing throws and the screen stays.
		assertNull(started());
		assertTrue(screen() == restaurants);
		search("grill");
		// The search still makes a new restaurants screen.
		assertTrue(screen() instanceof FragmentRestaurants && screen() != restaurants);
	}

	@Test
	public void backReturnsThroughVisitedScreensWithTheirHeader()
	{
		startApp();
		showDeiraRestaurants();
		assertEquals("Dubai / Deira", header());
		row(R.id.lv_Restaurants, "Al Bait Grill");
		row(R.id.lv_Cuisines, "Grills");
		assertTrue(screen() instanceof FragmentMeals);
		back();
		assertTrue(screen() instanceof FragmentCuisines);
		assertEquals(main.getString(R.string.ActionbarTitle_Cuisines), header());
		back();
		assertTrue(screen() instanceof FragmentRestaurants);
		assertEquals("Dubai / Deira", header());
		// the screen gone back to answers its own search again
		search("Pasta");
		// No open restaurant matches; the match is in the closed list.
		assertEquals(0, rows(R.id.lv_Restaurants));
		findRow(R.id.lv_Restaurants_close, "Pasta Corner");
		back();
		back();
		assertTrue(screen() instanceof FragmentAddress);
		assertEquals(main.getString(R.string.app_name), header());
		// from the drawer: Help, then Restaurants, then back to Help with its title
		main.selectDrawerItem(5);
		idle();
		// The restaurants row reuses the city and area picked earlier.
		main.selectDrawerItem(2);
		idle();
		assertEquals("Dubai / Deira", header());
		back();
		assertTrue(screen() instanceof FragmentHelp);
		assertEquals("Help", header());
	}

	@Test
	public void backOnTheFirstScreenAsksOnceThenLeavesWithinTwoSeconds()
	{
		startApp();
		back();
		assertEquals(main.getString(R.string.ActivityMain_backmessage), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// after two seconds the first press is forgotten
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShadowToast.reset();
		back();
		assertEquals(main.getString(R.string.ActivityMain_backmessage), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press within two seconds leaves.
		back();
		assertTrue(main.isFinishing());
	}
}
