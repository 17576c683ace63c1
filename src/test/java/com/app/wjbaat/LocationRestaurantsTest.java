/*
 * Robolectric tests that drive the address screen by clicking its pickers and list rows, then
 * check what the restaurants screen and the menu screen show. Three small helpers build a list row
 * through its adapter, click that row, and read a TextView from it. names joins the restaurant
 * names of one group list, and chooseDubaiDeira replays the city, area and cuisine picks. Each
 * test first calls startApp, and tapRow calls idle after every click, before anything is read. The
 * assertions rest on the loaded data: two cities, three Dubai areas, five cuisine rows, and four
 * Deira restaurants split into open, busy and closed groups.
 */
package com.app.wjbaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Choose a location, use the phone's location, the restaurant list, its search and a row tap. */
public class LocationRestaurantsTest extends AppTestBase
{
	/**
	 * Asks the list's adapter for the row at this position with no view to reuse, so each call
	 * builds the row from the adapter's current data rather than reading an on-screen child;
	 * positions outside the adapter are not guarded.
	 */
	View row(int listId, int position)
	{
		ListView lv = view(listId);
		return lv.getAdapter().getView(position, null, lv);
	}

	void tapRow(int listId, int position)
	{
		// performClick returns true only when the row has a click listener, so this assert fails
		// if the adapter left the row without one, instead of the tap silently doing nothing.
		assertTrue(row(listId, position).performClick());
		idle();
	}

	static String text(View row, int id)
	{
		// The cast to TextView means an id missing from the row, or one naming a non-text view,
		// throws rather than returning empty text.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Names of the rows of one restaurant group. */
	String names(int listId)
	{
		ListView lv = view(listId);
		StringBuilder names = new StringBuilder();
		// The isShown check comes first, so a hidden group list yields an empty string even if its
		// adapter still has rows; a group reads as comma-separated names, for example "Al Bait
		// Grill, Burger Yard".
		for (int i = 0; lv.isShown() && i < lv.getAdapter().getCount(); i++)
		{
			names.append(i == 0 ? "" : ", ").append(text(row(listId, i), R.id.tv_RestaurantName));
		}
		return names.toString();
	}

	/** The address screen's pickers: city Dubai, its first area Deira, then the cuisine row given (0 = all). */
	void chooseDubaiDeira(int cuisineRow)
	{
		// Each picker opens its list with a click on its row layout, and the first row is taken
		// each time: city row 0 is Dubai and area row 0 is Deira, as the address screen later
		// shows.
		click(R.id.ll_ChooseCities);
		tapRow(R.id.lv_ChooseCity, 0);
		click(R.id.ll_ChooseLocations);
		tapRow(R.id.lv_ChooseCityArea, 0);
		click(R.id.ll_ChooseCuisine);
		tapRow(R.id.lv_ChooseCuisine, cuisineRow);
	}

	@Test
	public void chooseCityAreaAndCuisineThenShowThoseRestaurants()
	{
		startApp();
		click(R.id.ll_ChooseCities);
		// Two cities are offered; row 0 is the one the later asserts read as Dubai.
		assertEquals(2, ((ListView) view(R.id.lv_ChooseCity)).getAdapter().getCount());
		tapRow(R.id.lv_ChooseCity, 0);
		click(R.id.ll_ChooseLocations);
		ListView areas = view(R.id.lv_ChooseCityArea);
		assertEquals(3, areas.getAdapter().getCount());
		// Area rows keep their load order, with Deira at 0 and Dubai Marina at 2.
		assertEquals("Dubai Marina", text(row(R.id.lv_ChooseCityArea, 2), R.id.tv_CityAreaName));
		tapRow(R.id.lv_ChooseCityArea, 0);
		click(R.id.ll_ChooseCuisine);
		// Row 0 of the cuisine list is the All Cuisines choice, which is why chooseDubaiDeira(0)
		// means no cuisine filter; row 2, tapped below, is Indian.
		assertEquals("All Cuisines", text(row(R.id.lv_ChooseCuisine, 0), R.id.tv_CuisineName));
		assertEquals(5, ((ListView) view(R.id.lv_ChooseCuisine)).getAdapter().getCount());
		tapRow(R.id.lv_ChooseCuisine, 2);

		assertTrue(screen() instanceof FragmentAddress);
		assertEquals("Dubai", text(R.id.tv_City));
		assertEquals("Deira", text(R.id.tv_CityArea));
		assertEquals("Indian", text(R.id.tv_Cuisine));
		// With the Indian filter only Spice Route is left, and it sits in the busy group, so the
		// open and closed lists come back empty.
		click(R.id.rl_ShowRestaurants);
		assertTrue(screen() instanceof FragmentRestaurants);
		assertEquals("Dubai", main.tv_TopCityName.getText().toString());
		assertEquals("Deira", main.tv_TopCityAreaName.getText().toString());
		assertEquals("", names(R.id.lv_Restaurants));
		assertEquals("Spice Route", names(R.id.lv_Restaurants_busy));
		assertEquals("", names(R.id.lv_Restaurants_close));
	}

	@Test
	public void showRestaurantsWarnsWithoutCityOrArea()
	{
		startApp();
		// With nothing chosen, the city check fires first and the screen stays on the address
		// fragment.
		click(R.id.rl_ShowRestaurants);
		assertEquals(main.getString(R.string.FragmentAddress_vaidatecity), alertMessage());
		assertTrue(screen() instanceof FragmentAddress);

		click(R.id.ll_ChooseCities);
		tapRow(R.id.lv_ChooseCity, 0);
		// Once a city is set, the same button moves on to the area check, so the checks run in
		// city-then-area order.
		click(R.id.rl_ShowRestaurants);
		assertEquals(main.getString(R.string.FragmentAddress_vaidatelocation), alertMessage());
		assertTrue(screen() instanceof FragmentAddress);
	}

	@Test
	public void useCurrentLocationWaitsForAFixThenListsTheRestaurantsNearIt()
	{
		startApp();
		// ActivityMain starts the tracker; Robolectric only records that, so the test creates it as the system would.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// getNextStartedService removes the first recorded start from the queue, so the tracker's
		// start must be read here, before anything else starts a service.
		assertEquals(ServiceGPSTracker.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(ServiceGPSTracker.class, started).create();

		// Before any fix the button only warns with message1 and leaves the address screen in
		// place.
		click(R.id.rl_UseCurrentLocation);
		assertTrue(alertMessage().startsWith(main.getString(R.string.FragmentAddress_message1)));
		assertTrue(screen() instanceof FragmentAddress);

		// The phone's GPS gets a fix in Dubai Marina.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.081);
		fix.setLongitude(55.141);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands the fix to the shadow LocationManager; the time is set to now so
		// the fix carries a current timestamp.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// The same button, tapped again after the fix, now opens the restaurants with the city and
		// area taken from the phone's position.
		click(R.id.rl_UseCurrentLocation);
		assertTrue(screen() instanceof FragmentRestaurants);
		assertEquals("Dubai", main.tv_TopCityName.getText().toString());
		assertEquals("Dubai Marina", main.tv_TopCityAreaName.getText().toString());
		assertEquals("Al Bait Grill", names(R.id.lv_Restaurants));
		assertEquals("AED 10.00", text(row(R.id.lv_Restaurants, 0), R.id.tv_RestaurantDeliveryCharges));
		// The closed header is the count followed by the closerestaurant string; it is 0 here
		// because Dubai Marina has no closed restaurant.
		assertEquals("0 " + main.getString(R.string.FragmentRestaurants_closerestaurant), text(R.id.tv_CloseRestaurants));
	}

	@Test
	public void restaurantsShowTheirGroupsAndRowsAndTheSortHeaderResortsAGroup()
	{
		startApp();
		chooseDubaiDeira(0);
		click(R.id.rl_ShowRestaurants);
		// With All Cuisines chosen, Deira's four restaurants split 2 open, 1 busy and 1 closed,
		// and each header shows its group's count.
		assertEquals("2 Open Restaurants", text(R.id.tv_AvailableRestaurants));
		assertEquals("1 Busy Restaurants", text(R.id.tv_BusyRestaurants));
		assertEquals("1 Closed Restaurants", text(R.id.tv_CloseRestaurants));
		assertEquals("Al Bait Grill, Burger Yard", names(R.id.lv_Restaurants));
		assertEquals("Spice Route", names(R.id.lv_Restaurants_busy));
		assertEquals("Pasta Corner", names(R.id.lv_Restaurants_close));

		View grill = row(R.id.lv_Restaurants, 0);
		assertEquals("Arabic, Burgers", text(grill, R.id.tv_RestaurantCuisines));
		assertEquals("AED 5.00", text(grill, R.id.tv_RestaurantDeliveryCharges));
		assertEquals("30 min", text(grill, R.id.tv_RestaurantDeliveryTime));
		assertEquals("AED 20.00", text(grill, R.id.tv_RestaurantMinimumOrder));
		assertEquals(main.getString(R.string.DrawerMenuItem_Offer), text(grill, R.id.tv_restaurantoffer));
		// getCreatedFromResId tells which drawable each star was built from; star four yellow and
		// star five gray means this row fills four of five stars.
		assertEquals(R.drawable.star_yellow_icon, shadowOf(((ImageView) grill.findViewById(R.id.iv_StarFour)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star_gray_icon, shadowOf(((ImageView) grill.findViewById(R.id.iv_StarFive)).getDrawable()).getCreatedFromResId());
		// A restaurant without an offer gets an empty offer label.
		assertEquals("", text(row(R.id.lv_Restaurants, 1), R.id.tv_restaurantoffer));

		// The first tap sorts the open group A-Z, the second Z-A.
		click(R.id.tv_Availableres_orderby);
		// The list already reads A-Z, so the first tap leaves the order unchanged and only the
		// second tap reverses it.
		assertEquals("Al Bait Grill, Burger Yard", names(R.id.lv_Restaurants));
		click(R.id.tv_Availableres_orderby);
		assertEquals("Burger Yard, Al Bait Grill", names(R.id.lv_Restaurants));
		// Sorting touches only the open group; the busy list keeps its row.
		assertEquals("Spice Route", names(R.id.lv_Restaurants_busy));
	}

	@Test
	public void searchFromTheActionBarListsOnlyMatchesOrSaysNoRestaurants()
	{
		startApp();
		chooseDubaiDeira(0);
		click(R.id.rl_ShowRestaurants);
		// With the search open and nothing typed, a row tap still opens the menu under its header.
		click(R.id.action_search_main_menu);
		tapRow(R.id.lv_Restaurants, 0);
		assertTrue(screen() instanceof FragmentCuisines);
		assertEquals("Menu", main.TopTitle.getText().toString());
		((Toolbar) view(R.id.action_bar)).collapseActionView();
		// Collapsing the search and going back returns to the restaurants screen, which the
		// searches below act on.
		main.onBackPressed();
		idle();

		// Pasta matches only the closed Pasta Corner, so the open and busy lists are empty, while
		// the empty notice stays hidden because one group still has a match.
		search("pasta");
		assertTrue(screen() instanceof FragmentRestaurants);
		assertEquals("0 Open Restaurants", text(R.id.tv_AvailableRestaurants));
		assertEquals("", names(R.id.lv_Restaurants) + names(R.id.lv_Restaurants_busy));
		assertEquals("Pasta Corner", names(R.id.lv_Restaurants_close));
		assertFalse(view(R.id.tv_empty_restaurant).isShown());

		// No restaurant matches sushi, so the empty notice replaces the groups and no alert is
		// raised.
		search("sushi");
		assertTrue(view(R.id.tv_empty_restaurant).isShown());
		assertEquals(main.getString(R.string.FragmentRestaurants_norestaurant), text(R.id.tv_empty_restaurant));
		assertFalse(view(R.id.ll_AvailableRestaurants).isShown());
		assertNull(alertMessage());
	}

	@Test
	public void rowTapStoresTheRestaurantAndOpensItsMenu()
	{
		startApp();
		chooseDubaiDeira(0);
		click(R.id.rl_ShowRestaurants);
		tapRow(R.id.lv_Restaurants_busy, 0);
		// Values are read as strings with an empty default, so a missing key fails the compare
		// instead of throwing; the busy flag is 1 because the tapped row came from the busy list.
		assertEquals("102", main.settings.preference.getString("RestaurantID", ""));
		assertEquals("Spice Route", main.settings.preference.getString("RestaurantName", ""));
		assertEquals("8.00", main.settings.preference.getString("Deliverycharge", ""));
		assertEquals("25.00", main.settings.preference.getString("RestaurantMinimumorder", ""));
		assertEquals("12", main.settings.preference.getString("CityAreaID", ""));
		assertEquals("1", main.settings.preference.getString("RestaurantbussyFlag", ""));

		assertTrue(screen() instanceof FragmentCuisines);
		assertEquals("Spice Route", text(R.id.tv_RestaurantName));
		// The menu screen shows the busy notice for this restaurant and lists its two categories,
		// with Curries first.
		assertTrue(view(R.id.tv_RestaurantBusy).isShown());
		ListView categories = view(R.id.lv_Cuisines);
		assertEquals(2, categories.getAdapter().getCount());
		assertEquals("Curries", text(categories.getAdapter().getView(0, null, categories), R.id.tv_CuisineName));
	}
}
