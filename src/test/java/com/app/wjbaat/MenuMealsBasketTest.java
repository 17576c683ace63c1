/*
 * Robolectric tests that walk from the restaurant list into a restaurant's menu, its details page,
 * a category's meals, one meal's sizes and options, and the basket. openMenu writes a Dubai/Deira
 * choice into settings, opens the restaurants screen and taps the row with the given name, and
 * openMixedGrill goes one step further, to the first meal's details. tap clicks either a whole row
 * or one view inside it, and openOptionAndTick opens an option group, ticks items by position and
 * applies them. Basket state is read from the screens and also directly from
 * main.settings.CartItemsList, and each total is checked against the prices the lines were built
 * from.
 */
package com.app.wjbaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A restaurant's menu and details, its meals, a meal's details and the basket. */
public class MenuMealsBasketTest extends AppTestBase
{
	/** Stores the city and area the address screens store, shows the restaurants and taps the named row. */
	void openMenu(String restaurantName)
	{
		// Writing these four keys directly takes the place of the city and area pickers, so the
		// restaurants screen opened next lists Deira.
		main.settings.setString("ChosenCityID", "1");
		main.settings.setString("ChosenCityName", "Dubai");
		main.settings.setString("ChosenCityAreaID", "11");
		main.settings.setString("ChosenCityAreaName", "Deira");
		main.selectItem(1);
		idle();
		// Searches the open, busy and closed groups in that order and taps the first row whose
		// name matches; a group whose list has no adapter is skipped by the null check.
		for (int id : new int[] {R.id.lv_Restaurants, R.id.lv_Restaurants_busy, R.id.lv_Restaurants_close})
		{
			ListView lv = view(id);
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			{
				if (rowText(lv, i, R.id.tv_RestaurantName).equals(restaurantName))
				{
					tap(id, i, 0);
					assertEquals("Menu", main.TopTitle.getText().toString());
					return;
				}
			}
		}
		// Reached only when no group holds the name, so a misspelt name fails here rather than
		// later on the wrong screen.
		throw new AssertionError("no restaurant row " + restaurantName);
	}

	static View row(ListView lv, int i)
	{
		return lv.getAdapter().getView(i, null, lv);
	}

	static String rowText(ListView lv, int i, int id)
	{
		return ((TextView) row(lv, i).findViewById(id)).getText().toString();
	}

	/** Clicks row i of a list, or the view clickId inside it, as the row's own listener expects. */
	void tap(int listId, int i, int clickId)
	{
		View row = row((ListView) view(listId), i);
		// clickId 0 means the row itself, and any other id clicks that child; the assert fails
		// when the clicked view has no click listener.
		assertTrue((clickId == 0 ? row : row.findViewById(clickId)).performClick());
		idle();
	}

	int count(int listId)
	{
		return ((ListView) view(listId)).getAdapter().getCount();
	}

	/** Starts the app and opens the first meal (Mixed Grill) of Al Bait Grill's first category. */
	void openMixedGrill()
	{
		startApp();
		openMenu("Al Bait Grill");
		// Categories react to a click on ll_Cuisine inside the row, while meal rows take the
		// whole-row click.
		tap(R.id.lv_Cuisines, 0, R.id.ll_Cuisine);
		tap(R.id.lv_Meals, 0, 0);
	}

	/**
	 * Ticks by clicking checkboxes on fresh rows from the adapter, then Apply returns to the meal
	 * details; the order of items does not change the result, since 0,1 and 1,0 pick the same set.
	 */
	void openOptionAndTick(int option, int... items)
	{
		tap(R.id.lv_MealsOptions, option, 0);
		for (int i : items)
		{
			((CheckBox) row((ListView) view(R.id.lv_MealsOptionsItems), i).findViewById(R.id.cb_MealsDetailsOptionItem)).performClick();
		}
		click(R.id.rl_ApplySelection);
	}

	static int heart(ListView lv, int i)
	{
		// Returns the drawable resource the heart icon was built from, so callers compare it with
		// heardred_icon to tell whether a meal is a favourite.
		return shadowOf(((ImageView) row(lv, i).findViewById(R.id.iv_isMealFavourite)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuListsCategoriesAndTheInfoLinkShowsHoursPointsOfferAndComments()
	{
		startApp();
		openMenu("Al Bait Grill");
		assertEquals("Al Bait Grill", text(R.id.tv_RestaurantName));
		assertEquals("Minimum order AED 20.00", text(R.id.tv_MinimumOrder));
		assertFalse(view(R.id.tv_RestaurantBusy).isShown());
		ListView lv = view(R.id.lv_Cuisines);
		assertEquals(3, lv.getAdapter().getCount());
		// Each row joins a category name with its meal count in brackets; Grills has 2 meals,
		// matching the two meal rows opened later.
		assertEquals("Grills (2) Sandwiches (1) Drinks (1)", rowText(lv, 0, R.id.tv_CuisineName) + " " + rowText(lv, 0, R.id.tv_CuisineCount)
				+ " " + rowText(lv, 1, R.id.tv_CuisineName) + " " + rowText(lv, 1, R.id.tv_CuisineCount)
				+ " " + rowText(lv, 2, R.id.tv_CuisineName) + " " + rowText(lv, 2, R.id.tv_CuisineCount));

		click(R.id.tv_RestaurantInfo);
		assertEquals("Restaurant Details", main.TopTitle.getText().toString());
		assertEquals("Grills, Sandwiches, Drinks", text(R.id.tv_mealcategory));
		// The shift shows its opening and closing times joined by To.
		assertEquals("00:00 To 23:59", text(R.id.tv_Restaurantshift1));
		assertEquals("5", text(R.id.tv_points));
		assertTrue(view(R.id.ll_RestaurantOffer).isShown());
		assertEquals("10% off Shish Tawook", text(R.id.tv_Restaurantoffername));
		ListView comments = view(R.id.lv_Comment);
		assertTrue(comments.isShown());
		// Comment rows pair the user name with the comment text.
		assertEquals("Omar K.: Great grills and quick delivery.", rowText(comments, 0, R.id.tv_CommentUserName) + ": " + rowText(comments, 0, R.id.tv_UserComment));
		assertEquals(null, alertMessage());
	}

	@Test
	public void mealsOfACategoryWithPricesSearchAndASignedInUsersFavourites()
	{
		startApp();
		signIn();
		openMenu("Al Bait Grill");
		tap(R.id.lv_Cuisines, 0, R.id.ll_Cuisine);
		assertEquals("Meals", main.TopTitle.getText().toString());
		ListView lv = view(R.id.lv_Meals);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Mixed Grill AED 45.00", rowText(lv, 0, R.id.tv_MealName) + " " + rowText(lv, 0, R.id.tv_MealPrice));
		// Mixed Grill has no offer, so its discounted price view is not visible; Shish Tawook's
		// 10% offer takes 35.00 down to 31.50, which is checked by prefix only.
		assertFalse(row(lv, 0).findViewById(R.id.tv_DisMealPrice).getVisibility() == View.VISIBLE);
		assertEquals("Shish Tawook AED 35.00", rowText(lv, 1, R.id.tv_MealName) + " " + rowText(lv, 1, R.id.tv_MealPrice));
		assertTrue(rowText(lv, 1, R.id.tv_DisMealPrice).startsWith("AED 31.5"));
		assertTrue(((ImageView) row(lv, 0).findViewById(R.id.iv_MealPhoto)).getDrawable() instanceof BitmapDrawable);
		// the seed user's favourite is Shish Tawook
		assertEquals(R.drawable.heardred_icon, heart(lv, 1));
		assertFalse(heart(lv, 0) == R.drawable.heardred_icon);

		Toolbar toolbar = view(R.id.action_bar);
		// The favourite filter leaves only the signed-in user's favourites.
		toolbar.getMenu().performIdentifierAction(R.id.action_meals_favorite, 0);
		idle();
		lv = view(R.id.lv_Meals);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Shish Tawook", rowText(lv, 0, R.id.tv_MealName));

		// The first heart tap removes Shish Tawook and the second adds it back, and each tap
		// answers with an alert.
		tap(R.id.lv_Meals, 0, R.id.iv_isMealFavourite);
		assertEquals("Removed from your favourites.", alertMessage());
		tap(R.id.lv_Meals, 0, R.id.iv_isMealFavourite);
		assertEquals("Added to your favourites.", alertMessage());
		// The list is fetched again; row 1 is read, so by now more than the one favourite is
		// listed, and only row 0 has the red heart.
		lv = view(R.id.lv_Meals);
		assertEquals(R.drawable.heardred_icon, heart(lv, 0));
		assertFalse(heart(lv, 1) == R.drawable.heardred_icon);

		// The query matches Mixed Grill although lamb is not in its name.
		search("lamb");
		lv = view(R.id.lv_Meals);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Mixed Grill", rowText(lv, 0, R.id.tv_MealName));
	}

	@Test
	public void mealDetailsSizesOptionsQuantityAndRequestMakeOneBasketLineThatTheSameChoiceAddsTo()
	{
		openMixedGrill();
		assertEquals("Mixed Grill", main.TopTitle.getText().toString());
		// The ViewPager holds the meal's two photos.
		assertEquals(2, ((ViewPager) view(R.id.lv_MealsImages)).getAdapter().getCount());
		ListView sizes = view(R.id.lv_MealsAddition);
		assertEquals("Regular AED 45.00 Large AED 65.00", rowText(sizes, 0, R.id.rb_mealaddition) + " " + rowText(sizes, 0, R.id.tv_MealsAdditionPrice)
				+ " " + rowText(sizes, 1, R.id.rb_mealaddition) + " " + rowText(sizes, 1, R.id.tv_MealsAdditionPrice));
		// The first size is ticked on open, so the total starts at its price, 45.00.
		assertTrue(((RadioButton) row(sizes, 0).findViewById(R.id.rb_mealaddition)).isChecked());
		assertEquals("AED 45.00", text(R.id.tv_TotalAmount));

		tap(R.id.lv_MealsOptions, 0, 0);
		assertEquals("Extra Sides", main.TopTitle.getText().toString());
		ListView items = view(R.id.lv_MealsOptionsItems);
		assertEquals("Hummus AED 8.00", rowText(items, 0, R.id.tv_MealsDetailsOptionItemName) + " " + rowText(items, 0, R.id.tv_MealsDetailsOptionItemPrice));
		assertEquals(3, items.getAdapter().getCount());
		((CheckBox) row(items, 0).findViewById(R.id.cb_MealsDetailsOptionItem)).performClick();
		((CheckBox) row(items, 1).findViewById(R.id.cb_MealsDetailsOptionItem)).performClick();
		// Hummus at 8.00 plus the second item take 45.00 to 59.00, so French Fries costs 6.00; the
		// label lists both in brackets after the group name.
		click(R.id.rl_ApplySelection);
		String label = rowText((ListView) view(R.id.lv_MealsOptions), 0, R.id.tv_MealsDetailsOptionItemName);
		assertTrue(label, label.startsWith("Extra Sides (") && label.contains("Hummus") && label.contains("French Fries"));
		assertEquals("AED 59.00", text(R.id.tv_TotalAmount));
		// Switching to Large (65.00) keeps the extras, giving 65 + 14 = 79.00, and a second unit
		// doubles that to 158.00.
		tap(R.id.lv_MealsAddition, 1, R.id.rb_mealaddition);
		assertEquals("AED 79.00", text(R.id.tv_TotalAmount));
		click(R.id.iv_AddQty);
		assertEquals("2", text(R.id.tv_Qty));
		assertEquals("AED 158.00", text(R.id.tv_TotalAmount));
		type(R.id.et_SpecialRequest, "No onions");
		click(R.id.rl_AddToBasket);

		assertEquals("Basket", main.TopTitle.getText().toString());
		ListView lines = view(R.id.lv_CartItemsList);
		assertEquals(1, lines.getAdapter().getCount());
		// The basket line joins the quantity, the meal with its size, the special request and the
		// line subtotal.
		assertEquals("2 Mixed Grill - Large No onions AED 158.00", rowText(lines, 0, R.id.tv_Quantity) + " " + rowText(lines, 0, R.id.tv_MealDetails)
				+ " " + rowText(lines, 0, R.id.tv_MealSpecialRequest) + " " + rowText(lines, 0, R.id.tv_ItemSubTotal));
		assertTrue(rowText(lines, 0, R.id.tv_MealOptionItem).startsWith("Extra Sides\n"));

		// the same meal, size and options once more: the line's quantity grows
		click(R.id.tv_GoToAddItem);
		// This is the same meal, Large, with the same two extras ticked in the other order, so the
		// basket merges them into the one line: 3 × 79.00 = 237.00.
		tap(R.id.lv_Cuisines, 0, R.id.ll_Cuisine);
		tap(R.id.lv_Meals, 0, 0);
		tap(R.id.lv_MealsAddition, 1, R.id.rb_mealaddition);
		openOptionAndTick(0, 1, 0);
		click(R.id.rl_AddToBasket);
		lines = view(R.id.lv_CartItemsList);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("3 AED 237.00", rowText(lines, 0, R.id.tv_Quantity) + " " + rowText(lines, 0, R.id.tv_ItemSubTotal));
	}

	@Test
	public void aRestaurantThatIsNotOpenShowsItsNoticeAndRefusesTheAdd()
	{
		startApp();
		openMenu("Spice Route");
		assertTrue(view(R.id.tv_RestaurantBusy).isShown());
		tap(R.id.lv_Cuisines, 0, R.id.ll_Cuisine);
		tap(R.id.lv_Meals, 0, 0);
		assertEquals("Butter Chicken", main.TopTitle.getText().toString());
		assertTrue(text(R.id.tv_TotalAmount).startsWith("AED "));
		// For a busy restaurant the add button is hidden, and the basket stays empty.
		assertFalse(view(R.id.rl_AddToBasket).isShown());
		assertEquals(0, main.settings.CartItemsList.size());
	}

	@Test
	public void basketShowsTaxAndTotalAndEditsRemovesAddsAndContinues()
	{
		openMixedGrill();
		tap(R.id.lv_MealsAddition, 1, R.id.rb_mealaddition);
		click(R.id.rl_AddToBasket);
		click(R.id.tv_GoToAddItem);
		assertEquals("Menu", main.TopTitle.getText().toString());
		tap(R.id.lv_Cuisines, 1, R.id.ll_Cuisine);
		tap(R.id.lv_Meals, 0, 0);
		openOptionAndTick(0, 0);
		click(R.id.rl_AddToBasket);
		assertEquals(2, count(R.id.lv_CartItemsList));
		// 65.00 + (12.00 + 3.00), service tax 5% of Al Bait Grill (getRestaurant)
		assertEquals("AED 80.00", text(R.id.tv_SubTotal));
		assertEquals("Service tax (5%)", text(R.id.tv_ServiceChargeLabel));
		assertEquals("AED 4.00", text(R.id.tv_ServiceCharge));
		assertEquals("AED 84.00", text(R.id.tv_GrandTotal));

		click(R.id.tv_GoToEditOrder);
		// Removing the second line, the Sandwiches meal, leaves only the grill and shows a toast.
		tap(R.id.lv_CartItemsList, 1, R.id.iv_DeleteCartItem);
		assertEquals("Item removed from the basket", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(R.id.lv_CartItemsList));
		// Tapping the meal text reopens its details in edit mode, with the add button relabelled
		// Apply Changes and the stored price of 65.00.
		tap(R.id.lv_CartItemsList, 0, R.id.tv_MealDetails);
		assertEquals("Apply Changes", text(R.id.tv_AddtoBasket));
		assertEquals("AED 65.00", text(R.id.tv_TotalAmount));
		// Raising the quantity to 2 and applying gives 130.00, and the 5% tax adds 6.50 for
		// 136.50.
		click(R.id.iv_AddQty);
		click(R.id.rl_AddToBasket);
		click(R.id.rl_ApplyEditOrderChanges);
		ListView lines = view(R.id.lv_CartItemsList);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("2 Mixed Grill - Large AED 130.00", rowText(lines, 0, R.id.tv_Quantity) + " " + rowText(lines, 0, R.id.tv_MealDetails)
				+ " " + rowText(lines, 0, R.id.tv_ItemSubTotal));
		assertEquals("AED 136.50", text(R.id.tv_GrandTotal));

		click(R.id.rl_GoToChooseDeliveryType);
		assertEquals("Delivery Type", main.TopTitle.getText().toString());
		// Moving on stores the grand total in preferences as a two-decimal string.
		assertEquals("136.50", main.settings.preference.getString("OrderBasketTotal", ""));
	}

	@Test
	public void withNoConnectionAddToBasketAndApplyDoNothing()
	{
		startApp();
		openMenu("Al Bait Grill");
		tap(R.id.lv_Cuisines, 0, R.id.ll_Cuisine);
		// Going offline before the meal opens means the add tap leaves the basket empty.
		connected(false);
		tap(R.id.lv_Meals, 0, 0);
		click(R.id.rl_AddToBasket);
		assertEquals(0, main.settings.CartItemsList.size());

		connected(true);
		main.onBackPressed();
		idle();
		tap(R.id.lv_Meals, 0, 0);
		// Offline on the options screen, Apply keeps the option screen open instead of returning
		// to the details.
		connected(false);
		tap(R.id.lv_MealsOptions, 0, 0);
		click(R.id.rl_ApplySelection);
		assertEquals("Extra Sides", main.TopTitle.getText().toString());
	}

	@Test
	public void detailsMadeAgainOnBackShowTheOptionsChosenSinceAndTheBasketFindsItsLine()
	{
		openMixedGrill();
		openOptionAndTick(0, 0);
		// Backing out twice rebuilds the meal details, and the Hummus chosen earlier is still
		// ticked: 45.00 + 8.00 = 53.00.
		main.onBackPressed();
		idle();
		main.onBackPressed();
		idle();
		assertEquals("Mixed Grill", main.TopTitle.getText().toString());
		assertEquals("Extra Sides (Hummus)", rowText((ListView) view(R.id.lv_MealsOptions), 0, R.id.tv_MealsDetailsOptionItemName));
		assertEquals("AED 53.00", text(R.id.tv_TotalAmount));
		click(R.id.rl_AddToBasket);
		// contains goes through CartListObject's equals, so this checks that a line stored in the
		// basket still matches itself.
		CartListObject line = main.settings.CartItemsList.get(0);
		assertTrue(main.settings.CartItemsList.contains(line));
	}
}
