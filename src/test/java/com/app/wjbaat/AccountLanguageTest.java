/*
 * Drives ActivityMain under Robolectric and checks the fragment shown, alert texts, stored
 * preferences, drawer labels and what the server keeps per user. The helpers read drawer labels,
 * confirm the sign-out dialog and read the server's private fields by reflection. They also follow
 * the activity when a language switch recreates it, and act out a fresh process. Every test begins
 * with startApp from AppTestBase; signIn, where used, signs in the seed user with id 1.
 */
package com.app.wjbaat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, register, password, account, sign out, language, settings screen. */
public class AccountLanguageTest extends AppTestBase
{
	/**
	 * Builds the row through the adapter with no convertView, so the label can be read while the
	 * drawer is closed; row 0 shows the signed-in user's name or the Login title.
	 */
	String drawerRow(int position)
	{
		ListView lv = view(R.id.drawer_list_left);
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.item_text)).getText().toString();
	}

	/** Answers the sign-out question with Yes. */
	void confirmSignOut()
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the message first makes the test fail on any other dialog instead of confirming
		// it; idle() then lets the sign-out finish.
		assertEquals(main.getString(R.string.ActivityMain_exitmessage), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A field of a user as the stand-in holds it. */
	String stored(String userId, String name) throws Exception
	{
		Object store = field(server, "store");
		// Walks server.store.data.users; ids are compared as strings, so callers pass "1", and an
		// unknown id gives null.
		for (Object user : (List<?>) field(field(store, "data"), "users"))
		{
			if (field(user, "id").equals(userId))
			{
				return (String) field(user, name);
			}
		}
		return null;
	}

	/** A field of the stand-in or of a shadow, declared in its class or above. */
	static Object field(Object owner, String name) throws Exception
	{
		// The loop has no end test: a name that no class declares ends with getSuperclass()
		// returning null and a NullPointerException, which fails the test.
		for (Class<?> c = owner.getClass(); ; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (f.getName().equals(name))
				{
					f.setAccessible(true);
					return f.get(owner);
				}
			}
		}
	}

	/** A language row; the activity is made again in the new language. */
	void switchLanguage(Runnable row) throws Exception
	{
		ActivityMain before = main;
		row.run();
		idle();
		// Robolectric's shadow keeps its activity controller in a private field; get() then gives
		// the recreated activity, and the assertion shows that a new one was made.
		main = (ActivityMain) ((ActivityController<?>) field(shadowOf(before), "controller")).get();
		assertTrue(main != before);
	}

	/** The app started again in a new process on an English phone; the preferences stay. */
	void nextStart()
	{
		// Clears the in-memory language and forces English on both the default locale and the app
		// resources before starting, so only stored values can bring another language back.
		Settings.AppLang = null;
		Locale.setDefault(Locale.ENGLISH);
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(Locale.ENGLISH);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		startApp();
	}

	@Test
	public void loginWithGcmRegistrationErrorsAndSuccess() throws Exception
	{
		startApp();
		main.selectDrawerItem(0);
		idle();
		assertTrue(screen() instanceof FragmentLogin);
		// Waits until the push registration id is in the preferences, so the later login has a
		// token that the server must then hold for user 1.
		waitFor(() -> !main.settings.preference.getString("PREF_GCM_REG_ID", "").isEmpty());

		// An empty username is refused before the password is checked.
		click(R.id.rl_DoLogin);
		assertEquals(main.getString(R.string.FragmentLogin_validate_email_mobile), alertMessage());
		type(R.id.et_Username, "sara@example.com");
		click(R.id.rl_DoLogin);
		assertEquals(main.getString(R.string.FragmentLogin_validatepassword), alertMessage());
		login("sara@example.com", "wrong");
		// The server's message for a wrong password; UserID stays 0.
		assertEquals("The email, mobile or password is incorrect.", alertMessage());
		assertEquals(0, main.settings.preference.getInt("UserID", 0));

		// A mobile number logs in as well as an email.
		login("501234567", "secret123");
		assertEquals(1, main.settings.preference.getInt("UserID", 0));
		assertEquals("sara@example.com", main.settings.preference.getString("Email", ""));
		assertEquals("Sara Ahmed", drawerRow(0));
		assertTrue(screen() instanceof FragmentAddress);
		assertEquals(main.settings.preference.getString("PREF_GCM_REG_ID", ""), stored("1", "deviceToken"));
	}

	@Test
	public void registerErrorsThenNewUserSignsOutAndLogsInAgain() throws Exception
	{
		startApp();
		main.selectDrawerItem(4);
		idle();
		assertTrue(screen() instanceof FragmentLoginOrRegister);
		// back from there leaves the guest's account screen too
		main.onBackPressed();
		idle();
		assertTrue(screen() instanceof FragmentAddress);
		assertEquals(main.getString(R.string.app_name), main.TopTitle.getText().toString());
		main.selectDrawerItem(4);
		idle();
		click(R.id.rl_GoToRegister);
		assertTrue(screen() instanceof FragmentRegister);
		type(R.id.et_FirstName, "Omar");
		type(R.id.et_LastName, "Khalid");
		type(R.id.et_Email, "omar@example");
		// Typed with a country prefix and punctuation; the app stores 509876543, as checked below.
		type(R.id.et_Mobile, "(971) 509876543");
		type(R.id.et_Password, "pass1");
		type(R.id.et_ConfirmPassword, "pass2");
		// Both the email and the password pair are wrong here; the email message comes first.
		click(R.id.rl_DoRegister);
		assertEquals(main.getString(R.string.FragmentRegister_validationmsg_validemail), alertMessage());
		type(R.id.et_Email, "omar@example.com");
		click(R.id.rl_DoRegister);
		assertEquals(main.getString(R.string.FragmentRegister_validationmsg_samepassword), alertMessage());
		type(R.id.et_ConfirmPassword, "pass1");
		// The seed user's email, which the server refuses as a duplicate.
		type(R.id.et_Email, "sara@example.com");
		click(R.id.rl_DoRegister);
		assertEquals("This email is already registered.", alertMessage());
		assertEquals(0, main.settings.preference.getInt("UserID", 0));

		type(R.id.et_Email, "omar@example.com");
		click(R.id.rl_DoRegister);
		assertTrue(screen() instanceof FragmentAddress);
		assertEquals("Omar Khalid", drawerRow(0));
		assertEquals("509876543", main.settings.preference.getString("Mobile", ""));
		String id = String.valueOf(main.settings.preference.getInt("UserID", 0));
		assertEquals("Omar", stored(id, "firstName"));

		// sign out from the account screen
		main.selectDrawerItem(4);
		idle();
		assertEquals("omar@example.com", ((EditText) view(R.id.et_Email)).getText().toString());
		click(R.id.rl_SignOut);
		confirmSignOut();
		assertTrue(screen() instanceof FragmentLoginOrRegister);
		assertEquals(main.getString(R.string.ActionbarTitle_Login), drawerRow(0));
		assertEquals(0, main.settings.preference.getInt("UserID", 0));

		click(R.id.rl_GoToLogin);
		login("omar@example.com", "pass1");
		assertTrue(screen() instanceof FragmentAddress);
		assertEquals(id, String.valueOf(main.settings.preference.getInt("UserID", 0)));
		assertEquals("Omar Khalid", drawerRow(0));
	}

	@Test
	public void checkoutLoginReturnsToCheckoutAndItsMenuSignsOut() throws Exception
	{
		startApp();
		// selectItem(17) opens the checkout; its sign-in link brings the user back to the delivery
		// address form after login.
		main.selectItem(17);
		idle();
		click(R.id.tv_GoToSignIn);
		login("sara@example.com", "secret123");
		assertTrue(screen() instanceof FragmentOrderDeliveryAddress);
		assertEquals("Sara Ahmed", drawerRow(0));

		// the checkout's menu item signs out
		shadowOf(main).clickMenuItem(R.id.action_logout);
		confirmSignOut();
		assertTrue(screen() instanceof FragmentLoginOrRegister);
		assertEquals(main.getString(R.string.ActionbarTitle_Login), drawerRow(0));
		// Signing out clears the device token that the server holds for user 1.
		assertEquals("", stored("1", "deviceToken"));

		// at the next start, a login that does not come from the checkout opens the address screen
		nextStart();
		shadowOf(main).clickMenuItem(R.id.action_my_account);
		idle();
		click(R.id.rl_GoToLogin);
		login("sara@example.com", "secret123");
		assertTrue(screen() instanceof FragmentAddress);

		// and after leaving the checkout by the drawer
		main.selectItem(17);
		idle();
		// With a user signed in, drawer row 0 opens the account screen, which has the sign-out
		// row.
		main.selectDrawerItem(0);
		idle();
		click(R.id.rl_SignOut);
		confirmSignOut();
		click(R.id.rl_GoToLogin);
		login("sara@example.com", "secret123");
		// Leaving the checkout through the drawer drops the return to it, so this login too opens
		// the address screen.
		assertTrue(screen() instanceof FragmentAddress);
	}

	@Test
	public void forgotPasswordKnownAndUnknownEmail()
	{
		startApp();
		main.selectDrawerItem(0);
		idle();
		click(R.id.tv_GoToForgotPassword);
		assertTrue(screen() instanceof FragmentForgotPassword);
		type(R.id.et_Email, "nobody@example.com");
		click(R.id.rl_RetrievePassword);
		assertEquals("No account is registered with this email.", alertMessage());
		type(R.id.et_Email, "sara@example.com");
		click(R.id.rl_RetrievePassword);
		assertEquals("Your password has been sent to sara@example.com.", alertMessage());
	}

	@Test
	public void accountDetailsSavedAndPasswordChanged() throws Exception
	{
		startApp();
		signIn();
		main.selectDrawerItem(0);
		idle();
		assertTrue(screen() instanceof FragmentAccount);
		assertEquals("501234567", ((EditText) view(R.id.et_Mobile)).getText().toString());
		type(R.id.et_FirstName, "Sarah");
		// Saved as 501112223, because the prefix and punctuation are stripped again.
		type(R.id.et_Mobile, "(971) 501112223");
		click(R.id.rl_Save);
		assertEquals("Your account details have been saved.", alertMessage());
		assertEquals("Sarah Ahmed", drawerRow(0));
		assertEquals("501112223", main.settings.preference.getString("Mobile", ""));
		assertEquals("Sarah", stored("1", "firstName"));

		click(R.id.rl_GoToChangePassword);
		type(R.id.et_OldPassword, "wrong");
		type(R.id.et_NewPassword, "newpass");
		type(R.id.et_ConfirmNewPassword, "newpass");
		click(R.id.rl_Save);
		assertEquals("Your old password is incorrect.", alertMessage());
		// A wrong old password keeps the user on the change-password screen; success returns to
		// the account screen.
		assertTrue(screen() instanceof FragmentChangePassword);
		type(R.id.et_OldPassword, "secret123");
		click(R.id.rl_Save);
		assertEquals("Your password has been changed.", alertMessage());
		assertTrue(screen() instanceof FragmentAccount);

		click(R.id.rl_SignOut);
		confirmSignOut();
		click(R.id.rl_GoToLogin);
		login("sara@example.com", "secret123");
		assertEquals("The email, mobile or password is incorrect.", alertMessage());
		// The old password no longer works; the new mobile and new password do.
		login("501112223", "newpass");
		assertTrue(screen() instanceof FragmentAddress);
		assertEquals("Sarah Ahmed", drawerRow(0));
	}

	/**
	 * Row 7 shows the name of the language that the switch leads to, not the current one.
	 */
	void assertArabic(boolean arabic)
	{
		assertEquals(arabic ? "طلب الطعام" : "Food Order", main.TopTitle.getText().toString());
		assertEquals(arabic ? "حسابي" : "My Account", drawerRow(4));
		assertEquals(arabic ? "English" : "العربية", drawerRow(7));
	}

	@Test
	public void languageSwitchStoredForSignedInUserAndUsedAtNextStart() throws Exception
	{
		startApp();
		signIn();
		switchLanguage(() -> main.selectDrawerItem(7));
		assertArabic(true);
		// The switch is also stored on the server for the signed-in user.
		assertEquals("ar", stored("1", "language"));

		// After a fresh English start the app comes up in Arabic again, from what it stored.
		nextStart();
		assertArabic(true);

		// a guest on this phone (the language stays after sign-out) switches back to English
		main.selectDrawerItem(0);
		idle();
		click(R.id.rl_SignOut);
		confirmSignOut();
		switchLanguage(() -> main.selectDrawerItem(7));
		assertArabic(false);
		assertEquals(main.getString(R.string.ActionbarTitle_Login), drawerRow(0));
	}

	@Test
	public void settingsScreenSwitchesLanguageAndSignsOut() throws Exception
	{
		startApp();
		signIn();
		// selectItem(4) opens the settings screen; its language row recreates the activity the
		// same way as drawer row 7.
		main.selectItem(4);
		idle();
		switchLanguage(() -> view(R.id.rl_Language).performClick());
		assertArabic(true);
		assertEquals("ar", stored("1", "language"));

		main.selectItem(4);
		idle();
		click(R.id.rl_SignOut);
		confirmSignOut();
		assertTrue(screen() instanceof FragmentLoginOrRegister);
		// Row 0 still shows the Arabic text after sign-out, because the language outlives it.
		assertEquals("تسجيل الدخول", drawerRow(0));
		assertEquals(0, main.settings.preference.getInt("UserID", 0));
	}
}
