/*
 * Robolectric tests for a signed-in user's orders: the drawer's new-order counter, the order list
 * and its details, rating an order, reordering into the basket, placing a pick-up cash order, and
 * a push message becoming a notification. tapRow clicks a row through its own listener when the
 * adapter set one, otherwise through the list's item click, and returns the row it built.
 * chooseDubaiDeira and openSeedOrder move through the drawer to the address screen and to order
 * WJ-000001, and pickUpPaidCash carries a filled basket to the thank-you screen. dump flattens any
 * view tree to its texts, so a test can search a row without knowing its layout.
 */
package com.app.wjbaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OrdersRatingPushTest extends AppTestBase
{
	/** A tap on a list row: the row's own click listener where the adapter set one, else the list's item click. */
	View tapRow(int listId, int i)
	{
		ListView lv = view(listId);
		View row = lv.getAdapter().getView(i, null, lv);
		// hasOnClickListeners tells the two cases apart; performItemClick passes the adapter's
		// item id, so an OnItemClickListener gets the same arguments as a real tap.
		if (row.hasOnClickListeners())
		{
			row.performClick();
		}
		else
		{
			lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
		}
		idle();
		return row;
	}

	static String rowText(ListView lv, int i, int id)
	{
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	/** The counter on the drawer's Orders row as the drawer shows it. */
	String drawerOrderCount()
	{
		ListView drawer = view(R.id.drawer_list_left);
		// Child 3 of the drawer is the Orders row, the same position selectDrawerItem(3) opens;
		// getChildAt reads a laid-out child, so it is null if the drawer has not laid out that
		// row.
		return ((TextView) drawer.getChildAt(3).findViewById(R.id.item_counter)).getText().toString();
	}

	/** Dubai / Deira through the address screen's city and area lists. */
	void chooseDubaiDeira()
	{
		main.selectDrawerItem(1);
		idle();
		click(R.id.ll_ChooseCities);
		tapRow(R.id.lv_ChooseCity, 0);
		click(R.id.ll_ChooseLocations);
		tapRow(R.id.lv_ChooseCityArea, 0);
		assertEquals("Deira", text(R.id.tv_CityArea));
	}

	void openSeedOrder()
	{
		// Drawer position 3 opens the orders list; with a single order, row 0 is WJ-000001.
		main.selectDrawerItem(3);
		idle();
		tapRow(R.id.lv_Orders, 0);
		assertEquals("WJ-000001", text(R.id.tv_OrderUniqueNumber));
	}

	@Test
	public void splashFetchesNewOrderCountForDrawerUntilOrderListOpens()
	{
		startApp();
		signIn();
		// The second start, after signing in, is what fetches the count of 1 new order.
		startApp();
		assertEquals("1", drawerOrderCount());
		main.selectDrawerItem(3);
		idle();
		// Opening the list clears the counter, and a later start fetches 0 again.
		assertEquals("0", drawerOrderCount());
		// the stand-in marked the order seen: the next start fetches 0
		startApp();
		assertEquals("0", drawerOrderCount());
	}

	@Test
	public void orderListAndDetails()
	{
		startApp();
		signIn();
		main.selectDrawerItem(3);
		idle();
		ListView lv = view(R.id.lv_Orders);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("WJ-000001", rowText(lv, 0, R.id.tv_OrderNumber));
		// 103.00 for the items + 5% tax of 5.15 + 5.00 delivery = 113.15, the same total the list
		// row shows.
		assertEquals("Order Total : AED 113.15", rowText(lv, 0, R.id.tv_OrderTotalAmount));
		assertEquals("Ordered On : 2024-11-20 19:45:00", rowText(lv, 0, R.id.tv_OrderDate));
		assertEquals("Payment Status : Paid", rowText(lv, 0, R.id.tv_PaymentStatus));
		assertEquals("Delivered", rowText(lv, 0, R.id.tv_OrderStatus));

		tapRow(R.id.lv_Orders, 0);
		assertEquals("Al Bait Grill", text(R.id.tv_OrderRestaurant));
		ListView items = view(R.id.lv_OrderDetailItems);
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("Mixed Grill - Large", rowText(items, 0, R.id.tv_OrderItemName));
		// Options read as the group name, a newline, then each item indented with a trailing
		// comma, one group after another.
		assertEquals("Extra Sides\n  Hummus,\nBread\n  Arabic Bread,", rowText(items, 0, R.id.tv_OptionItem));
		assertEquals("2", rowText(items, 1, R.id.tv_OrderItemqty));
		assertEquals("AED 30.0", rowText(items, 1, R.id.tv_OrderItemPrice));
		assertEquals("AED 103.00", text(R.id.tv_OrderTotal));
		assertEquals("AED 5.15", text(R.id.tv_ServiceTax));
		assertEquals("AED 5.00", text(R.id.tv_DeliveryCharges));
		assertEquals("AED 113.15", text(R.id.tv_GrandTotal));
		// A delivery order shows the address block and hides the table booking block, and the
		// rating area shows while the order is unrated.
		assertTrue(view(R.id.ll_DeliveryAddressContainer).isShown());
		assertFalse(view(R.id.ll_BookTableContainer).isShown());
		assertEquals("Deira", text(R.id.tv_CityAreaName));
		assertTrue(view(R.id.ll_orderratingcomment).isShown());
	}

	@Test
	public void guestOrdersScreenSendsToLoginOrRegister()
	{
		startApp();
		main.selectDrawerItem(3);
		idle();
		assertEquals("You have not placed any Order so far", text(R.id.tv_EmptyText));
		// performIdentifierAction returns true only when the account action is handled, and the
		// action leads a guest to the login-or-register screen.
		assertTrue(((Toolbar) view(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_my_account, 0));
		idle();
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_Layout) instanceof FragmentLoginOrRegister);
	}

	@Test
	public void ratingIsStoredAndShownInRestaurantDetails()
	{
		startApp();
		signIn();
		openSeedOrder();
		click(R.id.tv_Restaurantcommentrating);
		RadioGroup stars = view(R.id.radioRestaurantRating);
		// Child 1 of the rating group is the second star button.
		stars.getChildAt(1).performClick();
		type(R.id.et_restaurantcomments, "Tasty, a bit late");
		click(R.id.tv_commentratingpost);
		assertEquals("Thank you for rating your order.", ShadowToast.getTextOfLatestToast());
		// back on the order, which offers no rating now
		assertEquals("WJ-000001", text(R.id.tv_OrderUniqueNumber));
		assertFalse(view(R.id.ll_orderratingcomment).isShown());

		chooseDubaiDeira();
		click(R.id.rl_ShowRestaurants);
		ListView open = view(R.id.lv_Restaurants);
		assertEquals("Al Bait Grill", rowText(open, 0, R.id.tv_RestaurantName));
		tapRow(R.id.lv_Restaurants, 0);
		click(R.id.tv_RestaurantInfo);
		// The restaurant now counts two comments; dump collects every text of each row, so the new
		// comment and its author are found whatever the row layout.
		assertEquals("2", text(R.id.tv_CommentsCount));
		ListView comments = view(R.id.lv_Comment);
		String all = "";
		for (int i = 0; i < comments.getAdapter().getCount(); i++)
		{
			all += dump(comments.getAdapter().getView(i, null, comments)) + "|";
		}
		assertTrue(all, all.contains("Tasty, a bit late") && all.contains("Sara Ahmed"));
	}

	/** The basket ordered for pick-up and paid cash, up to the thank-you screen. */
	void pickUpPaidCash()
	{
		// Pick-up skips the address step, the terms box is ticked directly, and the payment button
		// is clicked twice before cash ends at the thank-you screen.
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_PickUp);
		((CheckBox) view(R.id.cb_TermsAndConditions)).setChecked(true);
		click(R.id.rl_GoToOrderPaymentMethod);
		click(R.id.rl_GoToOrderPaymentMethod);
		click(R.id.rl_CashOnDelivery);
	}

	@Test
	public void reorderFillsBasketAndNextOrderKeepsSizeAndOptions()
	{
		startApp();
		signIn();
		chooseDubaiDeira();
		openSeedOrder();
		// Reorder rebuilds the basket from the order's lines: the grill at quantity 1 with its
		// option choices, and the second meal at 2.
		click(R.id.tv_reorder);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.Frame_Layout) instanceof FragmentBasket);
		assertEquals(2, main.settings.CartItemsList.size());
		CartListObject grill = main.settings.CartItemsList.get(0);
		assertEquals("1", grill.Quantity);
		// Options maps each option id to the list of chosen item ids, compared through the list's
		// toString.
		assertEquals("[8001]", grill.Options.get(7001).toString());
		assertEquals("[8004]", grill.Options.get(7002).toString());
		assertEquals("2", main.settings.CartItemsList.get(1).Quantity);
		assertEquals("AED 103.00", text(R.id.tv_SubTotal));
		// The basket shows no delivery charge: 103.00 + 5% tax of 5.15 = 108.15.
		assertEquals("AED 108.15", text(R.id.tv_GrandTotal));

		// the reordered lines carry no size id: the next order still gets the Large grill
		pickUpPaidCash();
		assertEquals("WJ-000002", text(R.id.tv_OrderUniqueNumber));
		ListView items = view(R.id.lv_OrderDetailItems);
		// The new order's grill line keeps the Large size and is priced 73.0, with the second line
		// at 30.0, as in the first order.
		assertEquals("Mixed Grill - Large", rowText(items, 0, R.id.tv_OrderItemName));
		assertEquals("AED 73.0", rowText(items, 0, R.id.tv_OrderItemPrice));
		assertEquals("AED 30.0", rowText(items, 1, R.id.tv_OrderItemPrice));
	}

	@Test
	public void detailsLoadedAgainShowEachRowsOwnOptions()
	{
		startApp();
		signIn();
		chooseDubaiDeira();
		// a second order, one Lemon Mint picked up: the thank-you screen shows it
		click(R.id.rl_ShowRestaurants);
		tapRow(R.id.lv_Restaurants, 0);
		tapRow(R.id.lv_Cuisines, 2);
		tapRow(R.id.lv_Meals, 0);
		click(R.id.rl_AddToBasket);
		pickUpPaidCash();
		assertEquals("WJ-000002", text(R.id.tv_OrderUniqueNumber));
		// the seed order opened from the list, then back to the thank-you screen, which loads it again
		main.selectDrawerItem(3);
		idle();
		// With two orders listed, row 1 is the earlier order, as the number asserted after going
		// back shows.
		tapRow(R.id.lv_Orders, 1);
		main.onBackPressed();
		idle();
		main.onBackPressed();
		idle();
		assertEquals("WJ-000001", text(R.id.tv_OrderUniqueNumber));
		ListView items = view(R.id.lv_OrderDetailItems);
		// The reloaded details show that order's own options on row 0, not the options of the
		// order viewed just before.
		assertEquals("Extra Sides\n  Hummus,\nBread\n  Arabic Bread,", rowText(items, 0, R.id.tv_OptionItem));
		assertEquals("AED 30.0", rowText(items, 1, R.id.tv_OrderItemPrice));
	}

	@Test
	public void gcmMessagePostsNotificationThatOpensTheApp()
	{
		startApp();
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		// The category and the package are both set to the app's package, so only the app's own
		// receiver gets the broadcast.
		gcm.addCategory(app.getPackageName());
		gcm.setPackage(app.getPackageName());
		gcm.putExtra("message", "Your order WJ-000001 is on its way");
		app.sendBroadcast(gcm);
		idle();
		Intent started;
		// Each getNextStartedService call removes one recorded start; the loop skips other
		// services until it reaches the notification service or null, and null would make the next
		// line throw.
		do
		{
			started = shadowOf(app).getNextStartedService();
		}
		while (started != null && !started.getComponent().getClassName().equals(ServiceGCMSendNotifications.class.getName()));
		assertEquals("Your order WJ-000001 is on its way", started.getStringExtra("message"));
		// Robolectric records a started service without running it: run it as the system would
		Robolectric.buildIntentService(ServiceGCMSendNotifications.class, started).create().handleIntent();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted, carrying the message as its text and a content
		// intent that starts ActivitySplash.
		assertEquals(1, shadowOf(manager).size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Your order WJ-000001 is on its way", shadowOf(notification).getContentText().toString());
		assertEquals(ActivitySplash.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Recursively joins every TextView's text, each followed by a semicolon, visiting children in
	 * order; views that are neither text views nor groups add nothing.
	 */
	static String dump(View v)
	{
		if (v instanceof TextView)
		{
			return ((TextView) v).getText() + ";";
		}
		String s = "";
		if (v instanceof android.view.ViewGroup)
		{
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
			{
				s += dump(((android.view.ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}
}
