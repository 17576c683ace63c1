// Stand-in for the app's backend, written for local runs and tests: the start-up and account
// actions, the address book and the static pages.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer.Args;
import stubserver.Store.Address;
import stubserver.Store.Area;
import stubserver.Store.City;
import stubserver.Store.Order;
import stubserver.Store.Page;
import stubserver.Store.Refusal;
import stubserver.Store.User;

final class AccountActions
{
	private final Store store;

	AccountActions(Store store)
	{
		this.store = store;
	}

	/** A JSON object from key, value pairs, in that order. */
	static Map<String, Object> obj(Object... keyValues)
	{
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
		return m;
	}

	static Map<String, Object> done(String message)
	{
		return obj("message", message, "status", "Success");
	}

	/** The signed-in user of a request's UserID (guests who ordered count too). */
	User user(Args a)
	{
		User u = store.user(a.get("UserID"));
		if (u == null) throw new Refusal(a.t("Please sign in first.", "يرجى تسجيل الدخول أولاً."));
		return u;
	}

	// ---- Start-up ----

	Object pointRate(Args a)
	{
		if (!"1".equals(a.get("Wjbaatsetting"))) throw new Refusal("Unknown setting.");
		Store.AppSettings s = store.data.settings;
		return obj("WjbaatPointsPerAED", Store.plain(s.pointsPerAed), "UserInstagram", s.instagram,
				"UserTwitter", s.twitter, "UserFacebook", s.facebook, "UsDollarPerAED", Store.plain(s.usDollarPerAed));
	}

	Object newOrderCount(Args a)
	{
		int count = 0;
		for (Order o : store.data.orders) if (o.userId.equals(a.get("UserID")) && !o.seen) count++;
		return obj("OrderCount", String.valueOf(count));
	}

	// ---- Account ----

	private static Map<String, Object> profile(User u)
	{
		return obj("UserID", u.id, "FirstName", u.firstName, "LastName", u.lastName, "Email", u.email,
				"Mobile", u.mobile, "UserPhoto", u.photo, "UserLanguage", u.language);
	}

	Object login(Args a)
	{
		String name = a.get("Username");
		User u = name.contains("@") ? store.registeredByEmail(name) : store.registeredByMobile(name);
		if (u == null || !u.password.equals(a.get("Password")))
		{
			Map<String, Object> r = obj("UserID", "0", "FirstName", "", "LastName", "", "Email", "", "Mobile", "",
					"UserPhoto", "", "UserLanguage", "");
			r.put("message", a.t("The email, mobile or password is incorrect.", "البريد الإلكتروني أو رقم الجوال أو كلمة المرور غير صحيحة."));
			r.put("status", "Error");
			return r;
		}
		if (!a.get("DeviceToken").isEmpty()) u.deviceToken = a.get("DeviceToken");
		Map<String, Object> r = profile(u);
		r.put("message", a.t("Signed in.", "تم تسجيل الدخول."));
		r.put("status", "Success");
		return r;
	}

	private static void requireProfile(Args a, boolean withPassword)
	{
		boolean missing = a.get("FirstName").isEmpty() || a.get("LastName").isEmpty() || a.get("Email").isEmpty()
				|| Store.mobileDigits(a.get("Mobile")).isEmpty() || (withPassword && a.get("Password").isEmpty());
		if (missing) throw new Refusal(a.t("Please fill in all the fields.", "يرجى تعبئة جميع الحقول."));
		if (!a.get("Email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Refusal(a.t("Please enter a valid email address.", "يرجى إدخال بريد إلكتروني صحيح."));
	}

	/** Refuses an email or mobile that belongs to another registered user. */
	private void requireFree(Args a, User self)
	{
		User byEmail = store.registeredByEmail(a.get("Email"));
		if (byEmail != null && byEmail != self)
			throw new Refusal(a.t("This email is already registered.", "هذا البريد الإلكتروني مسجل مسبقاً."));
		User byMobile = store.registeredByMobile(a.get("Mobile"));
		if (byMobile != null && byMobile != self)
			throw new Refusal(a.t("This mobile number is already registered.", "رقم الجوال هذا مسجل مسبقاً."));
	}

	Object register(Args a)
	{
		requireProfile(a, true);
		requireFree(a, null);
		// A guest who ordered with this email becomes the registered user (and keeps the orders).
		User u = null;
		for (User x : store.data.users) if (x.guest && x.email.equalsIgnoreCase(a.get("Email"))) u = x;
		if (u == null)
		{
			u = new User();
			u.id = store.newUserId();
			store.data.users.add(u);
		}
		u.guest = false;
		u.firstName = a.get("FirstName");
		u.lastName = a.get("LastName");
		u.email = a.get("Email");
		u.mobile = Store.mobileDigits(a.get("Mobile"));
		u.password = a.get("Password");
		u.language = a.ar() ? "ar" : "en";
		u.deviceToken = a.get("DeviceToken");
		Map<String, Object> r = profile(u);
		r.put("message", a.t("Your account has been created.", "تم إنشاء حسابك."));
		r.put("status", "Success");
		return r;
	}

	Object accountDetails(Args a)
	{
		User u = user(a);
		return obj("FirstName", u.firstName, "LastName", u.lastName, "Email", u.email, "Mobile", u.mobile,
				"UserPhoto", u.photo);
	}

	Object saveAccountDetails(Args a)
	{
		User u = user(a);
		requireProfile(a, false);
		requireFree(a, u);
		u.firstName = a.get("FirstName");
		u.lastName = a.get("LastName");
		u.email = a.get("Email");
		u.mobile = Store.mobileDigits(a.get("Mobile"));
		return done(a.t("Your account details have been saved.", "تم حفظ بيانات حسابك."));
	}

	Object setLanguage(Args a)
	{
		User u = user(a);
		String lang = a.get("language");
		if (!lang.equals("en") && !lang.equals("ar")) throw new Refusal("Unknown language: " + lang);
		u.language = lang;
		return done(a.t("Language saved.", "تم حفظ اللغة."));
	}

	Object unsetDeviceToken(Args a)
	{
		User u = user(a);
		u.deviceToken = "";
		return done(a.t("Signed out.", "تم تسجيل الخروج."));
	}

	Object forgotPassword(Args a)
	{
		User u = store.registeredByEmail(a.get("Email"));
		if (u == null)
			throw new Refusal(a.t("No account is registered with this email.", "لا يوجد حساب مسجل بهذا البريد الإلكتروني."));
		return done(a.t("Your password has been sent to " + u.email + ".", "تم إرسال كلمة المرور إلى " + u.email + "."));
	}

	Object changePassword(Args a)
	{
		User u = user(a);
		if (u.guest || !u.password.equals(a.get("Oldpassword")))
			throw new Refusal(a.t("Your old password is incorrect.", "كلمة المرور القديمة غير صحيحة."));
		if (a.get("Newpassword").isEmpty())
			throw new Refusal(a.t("Please enter a new password.", "يرجى إدخال كلمة مرور جديدة."));
		u.password = a.get("Newpassword");
		return done(a.t("Your password has been changed.", "تم تغيير كلمة المرور."));
	}

	// ---- Address book ----

	Object addresses(Args a)
	{
		List<Object> list = new ArrayList<>();
		for (Address x : store.data.addresses)
		{
			if (!x.userId.equals(a.get("UserID"))) continue;
			if (!a.get("CityID").isEmpty() && !x.cityId.equals(a.get("CityID"))) continue;
			if (!a.get("CityAreaID").isEmpty() && !x.areaId.equals(a.get("CityAreaID"))) continue;
			City c = store.city(x.cityId);
			Area ar = store.area(x.areaId);
			list.add(obj("AddressBookID", x.id, "CityID", x.cityId, "CityName", a.t(c.name, c.nameAr),
					"CityAreaID", x.areaId, "CityAreaName", a.t(ar.name, ar.nameAr), "Company", x.company,
					"FlatNo", x.flatNo, "Appartment", x.apartment, "PostCode", x.postCode, "Address", x.address,
					"DeliveryInstructions", x.instructions));
		}
		return list;
	}

	Object addAddress(Args a)
	{
		User u = user(a);
		Area area = store.area(a.get("CityAreaID"));
		if (store.city(a.get("CityID")) == null || area == null || !area.cityId.equals(a.get("CityID")))
			throw new Refusal(a.t("Please choose a city and an area.", "يرجى اختيار المدينة والمنطقة."));
		Address x = new Address();
		x.id = store.newAddressId();
		x.userId = u.id;
		x.cityId = area.cityId;
		x.areaId = area.id;
		x.company = a.get("Company");
		x.flatNo = a.get("FlatNo");
		x.apartment = a.get("Appartment");
		x.postCode = a.get("PostCode");
		x.address = a.get("Address");
		x.instructions = a.get("DeliveryInstructions");
		store.data.addresses.add(x);
		return done(a.t("The address has been saved.", "تم حفظ العنوان."));
	}

	Object deleteAddress(Args a)
	{
		boolean removed = store.data.addresses.removeIf(x -> x.id.equals(a.get("AddressBookID")));
		if (!removed) throw new Refusal(a.t("This address was not found.", "لم يتم العثور على هذا العنوان."));
		return done(a.t("The address has been deleted.", "تم حذف العنوان."));
	}

	// ---- Static pages and contact ----

	Object pageList(Args a)
	{
		List<Object> list = new ArrayList<>();
		for (Page p : store.data.pages) list.add(obj("PageID", p.id, "PageName", a.t(p.name, p.nameAr)));
		return list;
	}

	Object page(Args a)
	{
		Page p = store.page(a.get("PageID"));
		if (p == null) throw new Refusal(a.t("This page was not found.", "لم يتم العثور على هذه الصفحة."));
		return obj("PageName", a.t(p.name, p.nameAr), "PageDescription", a.t(p.body, p.bodyAr));
	}

	Object terms(Args a)
	{
		Page p = store.page("2");
		return obj("PageName", a.t(p.name, p.nameAr), "PageDescription", a.t(p.body, p.bodyAr));
	}

	Object contact(Args a)
	{
		Store.Contact c = store.data.contact;
		return obj("ContactEmail", c.email, "ContactTelephone", c.telephone, "MapUrl", c.mapUrl);
	}
}
