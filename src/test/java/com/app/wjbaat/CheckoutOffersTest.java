/*
 * Drives the app's checkout and offer flows end to end through its screens, on the backend server
 * and start-up that AppTestBase provides. Each test starts the app, picks a Dubai area, a
 * restaurant and a meal, then walks the delivery type, contact form, charge dialog, confirm
 * screen, payment method and order details, asserting the texts each screen shows. List rows are
 * found by the text they show and tapped through their first view with a click listener. Dialog
 * helpers always read the latest dialog, so they must run right after the action that opened it.
 * The same button id rl_GoToOrderPaymentMethod moves forward on several screens, so repeated
 * clicks on it step from screen to screen.
 */
package com.app.wjbaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutOffersTest extends AppTestBase
{
	/** Dubai and the area on the address screen. */
	void chooseArea(String area)
	{
		// Drawer item 1 opens the address screen; the city must be chosen before its areas can be
		// listed.
		main.selectDrawerItem(1);
		idle();
		click(R.id.ll_ChooseCities);
		row(R.id.lv_ChooseCity, "Dubai");
		click(R.id.ll_ChooseLocations);
		row(R.id.lv_ChooseCityArea, area);
	}

	/** The user's way into the basket: the area, the restaurant, then the meal of a category. */
	void fillBasket(String area, String restaurant, String category, String meal)
	{
		// The area comes first because the restaurant list is built for the chosen area.
		chooseArea(area);
		click(R.id.rl_ShowRestaurants);
		row(R.id.lv_Restaurants, restaurant);
		addMeal(category, meal);
	}

	/** From the restaurant's categories: the category, the meal, "add to basket". */
	void addMeal(String category, String meal)
	{
		row(R.id.lv_Cuisines, category);
		row(R.id.lv_Meals, meal);
		click(R.id.rl_AddToBasket);
	}

	/** Taps the row of a list that shows the label. */
	void row(int listId, String label)
	{
		// getView with a null convertView inflates a fresh row for each position, so rows are
		// found whether or not the ListView has laid them out.
		ListView lv = view(listId);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
		{
			View row = lv.getAdapter().getView(i, null, lv);
			if (shows(row, label))
			{
				// The row must hold a view with a click listener; the tap goes to the first one
				// found depth-first, which may be the row itself.
				assertTrue(clickable(row).performClick());
				idle();
				return;
			}
		}
		// Reached only when no position of the adapter shows the label.
		throw new AssertionError("no row " + label);
	}

	/**
	 * Depth-first search for any TextView whose text contains the label; it matches substrings, so
	 * "Deira" also matches a row reading "Deira, Al Rigga", and row() takes the first match in
	 * adapter order.
	 */
	static boolean shows(View v, String label)
	{
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(label))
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

	/**
	 * Returns the view itself when it has a listener, else the first descendant that does in child
	 * order, else null.
	 */
	static View clickable(View v)
	{
		if (v.hasOnClickListeners())
		{
			return v;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = clickable(((ViewGroup) v).getChildAt(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the box directly rather than clicking it, so no click handler of the box runs.
	 */
	void check(int id)
	{
		((CheckBox) view(id)).setChecked(true);
	}

	/** A guest's contact and address on the checkout form, terms accepted. */
	void fillContact(String email)
	{
		// The mobile number keeps the "(971) " prefix form; a shorter one such as "(971) 5098" is
		// refused for its length.
		type(R.id.et_FirstName, "Omar");
		type(R.id.et_LastName, "Khan");
		type(R.id.et_Email, email);
		type(R.id.et_MobileNo, "(971) 509876543");
		type(R.id.et_FlatHouseNo, "12");
		type(R.id.et_Apartment, "Palm Tower");
		type(R.id.et_Address, "Street 5");
		check(R.id.cb_TermsAndConditions);
	}

	/**
	 * Asserts the latest dialog is still showing before tapping, so a tap on a dialog already
	 * dismissed fails here.
	 */
	void tapDialog(int id)
	{
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
		idle();
	}

	String dialogText(int id)
	{
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void deliveryOrderPaidCashOnDelivery()
	{
		startApp();
		fillBasket("Deira", "Al Bait Grill", "Grills", "Mixed Grill");
		click(R.id.rl_GoToChooseDeliveryType);
		// The basket total already includes the service charge: 45.00 subtotal plus 2.25 gives
		// 47.25.
		assertEquals("AED 47.25", text(R.id.tv_BasketTotal));
		click(R.id.rl_Delivery);
		// sign in from the form: back on the form with the profile's contact and a saved address
		click(R.id.tv_GoToSignIn);
		login("sara@example.com", "secret123");
		assertTrue(screen() instanceof FragmentOrderDeliveryAddress);
		assertEquals("Sara", text(R.id.et_FirstName));
		assertEquals("sara@example.com", text(R.id.et_Email));
		assertEquals("(971) 501234567", text(R.id.et_MobileNo));
		assertEquals("Deira", text(R.id.tv_CityArea));
		click(R.id.tv_GoToChooseAddress);
		row(R.id.lv_DeliveryAddresses, "Deira");
		assertTrue(screen() instanceof FragmentOrderDeliveryAddress);
		assertEquals("Villa 12", text(R.id.et_FlatHouseNo));
		check(R.id.cb_TermsAndConditions);
		click(R.id.rl_GoToOrderPaymentMethod);
		// Going on to payment first shows the area's delivery charge and minimum order in a
		// dialog; ContinueButton accepts them.
		assertEquals("AED 5.00", dialogText(R.id.tv_deliverycharge_val));
		assertEquals("AED 20.00", dialogText(R.id.tv_deliveryminimymorder_val));
		tapDialog(R.id.ContinueButton);
		assertTrue(screen() instanceof FragmentVieworder);
		assertEquals("AED 45.00", text(R.id.tv_SubTotal));
		assertEquals("AED 2.25", text(R.id.tv_ServiceCharge));
		assertEquals("AED 5.00", text(R.id.tv_DeliveryCharges));
		// Grand total traced: 45.00 + 2.25 + 5.00 = 52.25.
		assertEquals("AED 52.25", text(R.id.tv_GrandTotal));
		// back to the form and on again: the charge still counts once
		click(R.id.tv_EditContactdetail);
		check(R.id.cb_TermsAndConditions);
		click(R.id.rl_GoToOrderPaymentMethod);
		tapDialog(R.id.ContinueButton);
		assertEquals("AED 52.25", text(R.id.tv_GrandTotal));
		// From the confirm screen the same button id leads on to the payment method screen.
		click(R.id.rl_GoToOrderPaymentMethod);
		assertTrue(screen() instanceof FragmentOrderPaymentMethod);
		assertEquals("AED 52.25", text(R.id.tv_GrandTotal));
		assertEquals("USD 14.11", text(R.id.tv_GrandTotalUsDollar));
		click(R.id.rl_CashOnDelivery);
		// the thank-you screen shows the order as the stand-in stored it
		assertTrue(screen() instanceof FragmentOrdersDetails);
		assertEquals("WJ-000002", text(R.id.tv_OrderUniqueNumber));
		assertEquals("Sara Ahmed", text(R.id.tv_NameOnOrder));
		assertEquals("AED 5.00", text(R.id.tv_DeliveryCharges));
		assertEquals("AED 52.25", text(R.id.tv_GrandTotal));
		assertEquals("Unpaid", text(R.id.tv_PaymentStatus));
		assertEquals("Deira", text(R.id.tv_CityAreaName));
		assertEquals("Al Rigga Road, near the clock tower", text(R.id.tv_Address));
		// Placing the order empties the basket, so the next fillBasket starts from no items.
		assertEquals(0, main.settings.CartItemsList.size());
		// then a pick-up at another restaurant goes to that restaurant
		fillBasket("Deira", "Burger Yard", "Burgers", "Classic Beef Burger");
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_PickUp);
		check(R.id.cb_TermsAndConditions);
		// For a pick-up no charge dialog appears: the first click reaches the confirm screen, the
		// second the payment method screen.
		click(R.id.rl_GoToOrderPaymentMethod);
		click(R.id.rl_GoToOrderPaymentMethod);
		click(R.id.rl_CashOnDelivery);
		assertTrue(screen() instanceof FragmentOrdersDetails);
		assertEquals("Burger Yard", text(R.id.tv_OrderRestaurant));
		assertEquals("AED 31.50", text(R.id.tv_GrandTotal));
	}

	@Test
	public void pickUpOrderPaidOnlineStaysUnpaid()
	{
		startApp();
		fillBasket("Deira", "Al Bait Grill", "Grills", "Mixed Grill");
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_PickUp);
		// Choosing pick-up hides the address fields, so fillContact's address entries are not
		// shown.
		assertEquals(View.GONE, view(R.id.ll_DeliveryAddressContainer).getVisibility());
		// the customer check refuses a guest who gives a registered user's email
		fillContact("sara@example.com");
		click(R.id.rl_GoToOrderPaymentMethod);
		// Still on the form after the refusal; only the email changes before the retry.
		assertTrue(alertMessage().contains("registered to another account"));
		type(R.id.et_Email, "omar@example.com");
		click(R.id.rl_GoToOrderPaymentMethod);
		assertTrue(screen() instanceof FragmentVieworder);
		// A pick-up order has no delivery charge row, so the grand total equals the basket total
		// of 47.25.
		assertEquals(View.GONE, view(R.id.ll_deliverycharge).getVisibility());
		assertEquals("AED 47.25", text(R.id.tv_GrandTotal));
		click(R.id.rl_GoToOrderPaymentMethod);
		assertEquals("AED 47.25", text(R.id.tv_GrandTotal));
		click(R.id.rl_OnlinePayment);
		// Online payment that does not complete leaves the user on the payment screen with this
		// alert.
		assertEquals(main.getString(R.string.FragmentOrderPaymentMethod_notpaid), alertMessage());
		assertTrue(screen() instanceof FragmentOrderPaymentMethod);
		// Drawer item 3 lists orders; the first row is checked to hold this unpaid 47.25 order,
		// which was still stored.
		main.selectDrawerItem(3);
		idle();
		ListView orders = view(R.id.lv_Orders);
		View first = orders.getAdapter().getView(0, null, orders);
		// endsWith is used because the row's text carries a label before the value.
		assertTrue(((TextView) first.findViewById(R.id.tv_PaymentStatus)).getText().toString().endsWith("Unpaid"));
		assertTrue(((TextView) first.findViewById(R.id.tv_OrderTotalAmount)).getText().toString().endsWith("47.25"));
	}

	/** 20 June 2030 in the booking form's date picker, which then opens the time picker. */
	void pickBookingDate()
	{
		click(R.id.et_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 5 is June.
		date.updateDate(2030, 5, 20);
		// Confirming the date opens the time picker, which the caller reads as the latest dialog.
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void tableBookingCarriesDateTimeAndSeats()
	{
		startApp();
		fillBasket("Deira", "Al Bait Grill", "Grills", "Mixed Grill");
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_BookTable);
		fillContact("omar@example.com");
		click(R.id.rl_GoToOrderPaymentMethod);
		// With no seats entered the form refuses before any date is checked.
		assertEquals(main.getString(R.string.FragmentOrderDeliveryValidateSeat), alertMessage());
		type(R.id.et_no_seats, "4");
		pickBookingDate();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The form shows day-month-year without zero padding, while the details screen below shows
		// year-month-day.
		assertEquals("20-6-2030 12:45", text(R.id.et_date));
		click(R.id.rl_GoToOrderPaymentMethod);
		assertTrue(screen() instanceof FragmentVieworder);
		assertEquals("4", text(R.id.tv_NumberofSeat));
		assertEquals("AED 47.25", text(R.id.tv_GrandTotal));
		click(R.id.rl_GoToOrderPaymentMethod);
		click(R.id.rl_CashOnDelivery);
		assertTrue(screen() instanceof FragmentOrdersDetails);
		assertEquals("4", text(R.id.tv_NumberofSeat));
		assertEquals("2030-06-20 12:45", text(R.id.tv_BookTableTime));
	}

	@Test
	public void confirmScreenWithoutABookingTimeOrADeliveryCharge()
	{
		startApp();
		fillBasket("Deira", "Al Bait Grill", "Grills", "Mixed Grill");
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_BookTable);
		fillContact("omar@example.com");
		type(R.id.et_no_seats, "4");
		// a date, then the time picker cancelled
		pickBookingDate();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		click(R.id.rl_GoToOrderPaymentMethod);
		assertTrue(screen() instanceof FragmentVieworder);
		// With the time picker cancelled only the date reaches the confirm screen.
		assertEquals("20-6-2030", text(R.id.tv_BookTableTime));
		click(R.id.rl_GoToOrderPaymentMethod);
		// The confirm screen still refuses to go on without a booking time.
		assertEquals("Please enter the number of seats and the booking time.", alertMessage());
		// delivery chosen instead, then back to the confirm screen before any charge is known
		click(R.id.tv_EditDeliverytype);
		click(R.id.rl_Delivery);
		// Two back presses from the delivery form return to the confirm screen without passing the
		// charge dialog.
		main.onBackPressed();
		idle();
		main.onBackPressed();
		idle();
		assertTrue(screen() instanceof FragmentVieworder);
		// No delivery charge is known yet, so the total stays at 47.25 with nothing added.
		assertEquals("AED 47.25", text(R.id.tv_GrandTotal));
	}

	@Test
	public void contactFormRefusalsAndMinimumOrder()
	{
		startApp();
		// The sandwich basket comes to 12.00, under the area's minimum order.
		fillBasket("Deira", "Al Bait Grill", "Sandwiches", "Shawarma Sandwich");
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_Delivery);
		fillContact("omar@example.com");
		type(R.id.et_FirstName, "");
		click(R.id.rl_GoToOrderPaymentMethod);
		// Each refusal leaves the user on the form; each field is corrected before the next check
		// is reached.
		assertEquals(main.getString(R.string.FragmentOrderDeliveryValidateFirstname), alertMessage());
		type(R.id.et_FirstName, "Omar");
		type(R.id.et_Email, "omar@example");
		click(R.id.rl_GoToOrderPaymentMethod);
		assertEquals(main.getString(R.string.FragmentOrderDeliveryValidateValidEmail), alertMessage());
		type(R.id.et_Email, "omar@example.com");
		type(R.id.et_MobileNo, "(971) 5098");
		click(R.id.rl_GoToOrderPaymentMethod);
		assertEquals(main.getString(R.string.FragmentOrderDeliveryValidateMobileLength), alertMessage());
		type(R.id.et_MobileNo, "(971) 509876543");
		click(R.id.rl_GoToOrderPaymentMethod);
		// 12.00 is under Deira's minimum of 20.00: only the way back to the meal is offered
		assertTrue(dialogText(R.id.tv_deliverymessage).contains("AED20.00"));
		// The continue button exists in this dialog but is hidden, unlike the dialog for an area
		// the restaurant does not serve.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ContinueButton).getVisibility());
		tapDialog(R.id.returnButton);
		assertTrue(screen() instanceof FragmentMealsDetails);
		// the terms link opens page 2
		main.onBackPressed();
		idle();
		click(R.id.tv_GoToTermsAndConditions);
		assertTrue(screen() instanceof FragmentAboutUs);
		assertEquals(main.getString(R.string.ActionbarTitle_TermsAndConditions), main.TopTitle.getText().toString());
		WebView page = view(R.id.wv_Content);
		// The terms page is loaded as HTML data into the WebView, so its text is read from the
		// last loadDataWithBaseURL call.
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Points have no cash value."));
	}

	@Test
	public void deliveryRefusedWhereTheRestaurantDoesNotDeliver()
	{
		startApp();
		fillBasket("Deira", "Al Bait Grill", "Grills", "Mixed Grill");
		// the user moves to Abu Dhabi with the basket still full
		main.selectDrawerItem(1);
		idle();
		click(R.id.ll_ChooseCities);
		row(R.id.lv_ChooseCity, "Abu Dhabi");
		click(R.id.ll_ChooseLocations);
		row(R.id.lv_ChooseCityArea, "Al Khalidiya");
		click(R.id.rl_ShowRestaurants);
		// With the basket still full, showing restaurants lands on the basket instead of the
		// restaurant list.
		assertTrue(screen() instanceof FragmentBasket);
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_Delivery);
		assertEquals("Al Khalidiya", text(R.id.tv_CityArea));
		fillContact("omar@example.com");
		click(R.id.rl_GoToOrderPaymentMethod);
		Dialog notHere = ShadowDialog.getLatestDialog();
		assertNotNull(notHere.findViewById(R.id.returnButton));
		// Here the continue button is absent from the dialog altogether, not merely hidden.
		assertNull(notHere.findViewById(R.id.ContinueButton));
		tapDialog(R.id.returnButton);
		// Returning keeps the user on the delivery form to change the area.
		assertTrue(screen() instanceof FragmentOrderDeliveryAddress);
	}

	@Test
	public void offersNeedALocationThenADiscountOfferOpensItsMeal()
	{
		startApp();
		// Drawer item 6 is the offers screen; without a chosen location it sends the user to the
		// address screen with a toast.
		main.selectDrawerItem(6);
		idle();
		assertTrue(screen() instanceof FragmentAddress);
		assertEquals("Please choose your location", ShadowToast.getTextOfLatestToast());
		chooseArea("Deira");
		main.selectDrawerItem(6);
		idle();
		assertTrue(screen() instanceof FragmentOffers);
		ListView offers = view(R.id.lv_Offers);
		// Deira has two offers; the discount offer is the first row.
		assertEquals(2, offers.getAdapter().getCount());
		View discount = offers.getAdapter().getView(0, null, offers);
		assertEquals("10% off Shish Tawook", ((TextView) discount.findViewById(R.id.tv_offername)).getText().toString());
		assertEquals("Offer Valid 2024-01-01 to 2099-12-31", ((TextView) discount.findViewById(R.id.tv_offerperiod)).getText().toString());
		// The extra idle lets the image loader thread finish, so the offer image is cached under
		// OffersPhoto plus its file name.
		idle();
		assertTrue(ImageLoader.memoryCache.containsKey(Settings.OffersPhoto + "offer_9001.png"));
		row(R.id.lv_Offers, "10% off Shish Tawook");
		assertTrue(screen() instanceof FragmentMealsDetails);
		assertEquals("Shish Tawook", main.TopTitle.getText().toString());
		click(R.id.rl_AddToBasket);
		// the basket holds the discounted meal alone, without options of its own
		assertTrue(screen() instanceof FragmentBasket);
		assertEquals("AED 31.50", text(R.id.tv_SubTotal));
		// The discount offer adds its meal alone: 31.50 subtotal and no options.
		assertEquals(0, main.settings.CartItemsList.get(0).Options.size());
	}

	@Test
	public void pointsOfferPaidWithPoints()
	{
		startApp();
		// Signing in first gives the user the points the offer is paid with.
		signIn();
		fillBasket("Deira", "Al Bait Grill", "Grills", "Mixed Grill");
		// the points offer of the same restaurant keeps the basket
		main.selectDrawerItem(6);
		idle();
		row(R.id.lv_Offers, "Pay with your points");
		assertTrue(screen() instanceof FragmentCuisines);
		addMeal("Drinks", "Lemon Mint");
		// The offer's meal is added beside the grill already in the basket, making two items.
		assertEquals(2, main.settings.CartItemsList.size());
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_Delivery);
		// from an offer the area is chosen among those the restaurant delivers to
		assertEquals("", text(R.id.tv_CityArea));
		click(R.id.ll_ChooseLocations);
		row(R.id.lv_ChooseCityArea, "Jumeirah");
		assertEquals("Jumeirah", text(R.id.tv_CityArea));
		type(R.id.et_FlatHouseNo, "3");
		type(R.id.et_Apartment, "Beach Villas");
		type(R.id.et_Address, "Road 7");
		check(R.id.cb_TermsAndConditions);
		click(R.id.rl_GoToOrderPaymentMethod);
		// Jumeirah's delivery charge is 7.00, not Deira's 5.00.
		assertEquals("AED 7.00", dialogText(R.id.tv_deliverycharge_val));
		tapDialog(R.id.ContinueButton);
		assertTrue(screen() instanceof FragmentVieworder);
		// The button reads PLACE ORDER for a points order, and one click goes straight to the
		// order details, skipping the payment method screen.
		assertEquals("PLACE ORDER", text(R.id.tv_orderdelivery));
		assertEquals("AED 64.75", text(R.id.tv_GrandTotal));
		click(R.id.rl_GoToOrderPaymentMethod);
		assertTrue(screen() instanceof FragmentOrdersDetails);
		assertEquals("Paid", text(R.id.tv_PaymentStatus));
		assertEquals("Jumeirah", text(R.id.tv_CityAreaName));
		assertEquals("AED 64.75", text(R.id.tv_GrandTotal));
		// 647.5 of the 1500 points are spent
		main.selectDrawerItem(6);
		idle();
		// 64.75 AED cost 647.5 points, ten points to the dirham, so 852.5 points remain, worth
		// 85.25 AED.
		assertEquals("85.25", main.settings.preference.getString("UserWjbaatPointAED", ""));
	}

	@Test
	public void pointsThatDoNotCoverTheOrderAreRefused()
	{
		startApp();
		chooseArea("Deira");
		main.selectDrawerItem(6);
		idle();
		row(R.id.lv_Offers, "Pay with your points");
		addMeal("Drinks", "Lemon Mint");
		click(R.id.rl_GoToChooseDeliveryType);
		click(R.id.rl_PickUp);
		fillContact("omar@example.com");
		// a guest has no points
		click(R.id.rl_GoToOrderPaymentMethod);
		// The guest has no points, so the order is refused on the form and the user stays there.
		assertEquals("Your points are worth 0 AED, which does not cover this order.", alertMessage());
		assertTrue(screen() instanceof FragmentOrderDeliveryAddress);
	}
}
