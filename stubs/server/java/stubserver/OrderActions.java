// Stand-in for the app's backend, written for local runs and tests: checkout (delivery types and
// charges, customer check, placing an order, payment status), the order list and details, and
// restaurant ratings.
package stubserver;

import static stubserver.AccountActions.done;
import static stubserver.AccountActions.obj;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import stubserver.BackendServer.Args;
import stubserver.Store.Area;
import stubserver.Store.CartLine;
import stubserver.Store.City;
import stubserver.Store.DeliveryArea;
import stubserver.Store.Meal;
import stubserver.Store.Offer;
import stubserver.Store.Option;
import stubserver.Store.OptionItem;
import stubserver.Store.Order;
import stubserver.Store.OrderItem;
import stubserver.Store.OrderOption;
import stubserver.Store.Rating;
import stubserver.Store.Refusal;
import stubserver.Store.Restaurant;
import stubserver.Store.User;
import stubserver.Store.Variant;

final class OrderActions
{
	private static final List<String> DELIVERY_TYPES = Arrays.asList("Delivery", "Take Away", "Book Table");

	private final Store store;

	OrderActions(Store store)
	{
		this.store = store;
	}

	private Restaurant restaurant(Args a, String id)
	{
		Restaurant r = store.restaurant(id);
		if (r == null) throw new Refusal(a.t("This restaurant was not found.", "لم يتم العثور على هذا المطعم."));
		return r;
	}

	/** The order with this id, if it belongs to the request's user. */
	private Order usersOrder(Args a)
	{
		Order o = store.order(a.get("OrderID"));
		if (o == null || !o.userId.equals(a.get("UserID")))
			throw new Refusal(a.t("This order was not found.", "لم يتم العثور على هذا الطلب."));
		return o;
	}

	private static String flag(boolean on)
	{
		return on ? "1" : "0";
	}

	// ---- Checkout ----

	Object deliveryTypes(Args a)
	{
		Restaurant r = restaurant(a, a.get("RestaurantID"));
		DeliveryArea d = store.deliveryTo(r, r.areaId);
		return obj("TakeAwayOption", flag(r.takeAway), "DeliveryOption", flag(r.delivery), "TableOption", flag(r.bookTable),
				"DeliveryCharges", Store.money(d == null ? 0 : d.charge),
				"DeliveryTime", d == null ? "" : CatalogActions.minutes(d.minutes, a),
				"RestaurantName", a.t(r.name, r.nameAr), "RestaurantLogo", r.logo);
	}

	Object deliveryCharge(Args a)
	{
		Restaurant r = restaurant(a, a.get("RestaurantID"));
		String areaId = a.get("CityCoverAreaID").isEmpty() ? a.get("CityAreaID") : a.get("CityCoverAreaID");
		DeliveryArea d = store.deliveryTo(r, areaId);
		if (d == null) return null;
		return obj("Delivery_delivery_charge", Store.money(d.charge), "Delivery_delivery_time", CatalogActions.minutes(d.minutes, a),
				"Delivery_minimum_order_value", Store.money(d.minimumOrder));
	}

	/** Why this email and mobile may not order for this user, or null when they may. */
	private String customerProblem(Args a, String email, String mobile, User self)
	{
		if (email.isEmpty() || Store.mobileDigits(mobile).isEmpty())
			return a.t("Please enter your email and mobile number.", "يرجى إدخال البريد الإلكتروني ورقم الجوال.");
		User byEmail = store.registeredByEmail(email);
		if (byEmail != null && byEmail != self)
			return a.t("This email is registered to another account. Please sign in first.",
					"هذا البريد الإلكتروني مسجل لحساب آخر. يرجى تسجيل الدخول أولاً.");
		User byMobile = store.registeredByMobile(mobile);
		if (byMobile != null && byMobile != self)
			return a.t("This mobile number is registered to another account. Please sign in first.",
					"رقم الجوال هذا مسجل لحساب آخر. يرجى تسجيل الدخول أولاً.");
		return null;
	}

	Object customerAvailable(Args a)
	{
		String problem = customerProblem(a, a.get("Email"), a.get("Mobile"), store.user(a.get("UserID")));
		if (problem != null) return obj("message", problem, "status", "Error", "userduplicate", "0");
		return obj("message", "", "status", "Success", "userduplicate", "1");
	}

	private static List<CartLine> parseCart(Args a)
	{
		try
		{
			String json = URLDecoder.decode(a.get("CartItem"), "UTF-8");
			CartLine[] lines = new Gson().fromJson(json, CartLine[].class);
			return lines == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(lines));
		}
		catch (UnsupportedEncodingException | IllegalArgumentException | JsonParseException e)
		{
			throw new Refusal(a.t("Your basket could not be read.", "تعذرت قراءة السلة."));
		}
	}

	Object placeOrder(Args a)
	{
		List<CartLine> cart = parseCart(a);
		if (cart.isEmpty() || cart.get(0) == null) throw new Refusal(a.t("Your basket is empty.", "السلة فارغة."));
		Restaurant r = restaurant(a, a.get("RestaurantID"));
		if (store.flag(r).equals("Close"))
			throw new Refusal(a.t(r.name + " is closed now. Please order later.", r.nameAr + " مغلق الآن. يرجى الطلب لاحقاً."));

		String type = a.get("DeliveryType");
		if (!DELIVERY_TYPES.contains(type)) throw new Refusal(a.t("Please choose a delivery type.", "يرجى اختيار طريقة الاستلام."));
		boolean offered = type.equals("Delivery") ? r.delivery : type.equals("Take Away") ? r.takeAway : r.bookTable;
		if (!offered)
			throw new Refusal(a.t(r.name + " does not offer " + type + ".", r.nameAr + " لا يقدم هذه الخدمة."));

		if (a.get("FirstName").isEmpty() || a.get("LastName").isEmpty())
			throw new Refusal(a.t("Please enter your first and last name.", "يرجى إدخال الاسم الأول واسم العائلة."));
		User self = store.user(a.get("UserID"));
		if (self == null && !a.get("UserID").equals("0") && !a.get("UserID").isEmpty())
			throw new Refusal(a.t("Please sign in first.", "يرجى تسجيل الدخول أولاً."));
		String problem = customerProblem(a, a.get("OrderEmail"), a.get("Mobile"), self);
		if (problem != null) throw new Refusal(problem);

		Order o = new Order();
		o.restaurantId = r.id;
		o.deliveryType = type;
		o.items = store.buildItems(cart, r);
		o.cart = cart;
		DeliveryArea d = null;
		if (type.equals("Delivery"))
		{
			d = store.deliveryTo(r, a.get("DeliveryCityAreaID"));
			if (d == null)
				throw new Refusal(a.t(r.name + " does not deliver to the chosen area.", r.nameAr + " لا يوصل إلى المنطقة المختارة."));
			Area area = store.area(d.areaId);
			if (a.get("DeliveryAddress").isEmpty() && a.get("DeliveryFlatHouseNO").isEmpty())
				throw new Refusal(a.t("Please enter your delivery address.", "يرجى إدخال عنوان التوصيل."));
			o.deliveryAreaId = area.id;
			o.deliveryCityId = area.cityId;
		}
		else
		{
			o.deliveryAreaId = a.get("DeliveryCityAreaID");
			o.deliveryCityId = a.get("DeliveryCityID");
		}
		if (type.equals("Book Table"))
		{
			if (!a.get("NumberOfSeats").matches("[1-9][0-9]*") || a.get("BookDate").isEmpty())
				throw new Refusal(a.t("Please enter the number of seats and the booking time.", "يرجى إدخال عدد المقاعد ووقت الحجز."));
			o.seats = a.get("NumberOfSeats");
			o.bookDate = bookDate(a.get("BookDate"));
		}
		store.priceOrder(o, r);
		if (d != null && o.subtotal < d.minimumOrder)
			throw new Refusal(a.t("The minimum order for this area is AED " + Store.money(d.minimumOrder) + ".",
					"الحد الأدنى للطلب لهذه المنطقة هو " + Store.money(d.minimumOrder) + " درهم."));

		String payment = a.get("PaymentStatus").isEmpty() ? "Unpaid" : a.get("PaymentStatus");
		if (!payment.equals("Paid") && !payment.equals("Unpaid")) throw new Refusal("Unknown payment status: " + payment);

		// A points order needs today's points offer of the restaurant and a balance of at least its
		// offer_points; it costs the total in AED times the points per AED.
		boolean byPoints = a.get("Offer_type").equalsIgnoreCase("Points") || a.get("PaymentMethod").equals("By Wajabat Points");
		if (byPoints)
		{
			Offer offer = null;
			for (Offer x : store.activeOffers(r.id)) if (!"1".equals(x.type)) offer = x;
			if (offer == null)
				throw new Refusal(a.t(r.name + " has no points offer today.", r.nameAr + " ليس لديه عرض نقاط اليوم."));
			double needed = Store.round2(o.total * store.data.settings.pointsPerAed);
			if (self == null || self.points + 1e-6 < Math.max(needed, offer.points))
			{
				String have = Store.money(self == null ? 0 : self.points / store.data.settings.pointsPerAed);
				throw new Refusal(a.t("Your points (AED " + have + ") do not cover this order (AED " + Store.money(o.total) + ").",
						"نقاطك (" + have + " درهم) لا تغطي هذا الطلب (" + Store.money(o.total) + " درهم)."));
			}
			self.points = Store.round2(self.points - needed);
			o.redeemedPoints = needed;
		}

		if (self == null) self = guest(a);
		if (!a.get("DeviceToken").isEmpty()) self.deviceToken = a.get("DeviceToken");
		o.id = store.newOrderId();
		o.uniqueNumber = Store.uniqueNumber(o.id);
		o.userId = self.id;
		o.dateTime = Store.now();
		o.device = a.get("OrderDevice").isEmpty() ? "ANDROID" : a.get("OrderDevice");
		o.language = a.get("OrderLanguage").isEmpty() ? (a.ar() ? "ar" : "en") : a.get("OrderLanguage");
		o.paymentStatus = payment;
		o.paymentMethod = a.get("PaymentMethod");
		if (d != null) o.deliveryTime = a.get("DeliveryTime").isEmpty() ? CatalogActions.minutes(d.minutes, a) : a.get("DeliveryTime");
		o.firstName = a.get("FirstName");
		o.lastName = a.get("LastName");
		o.mobile = Store.mobileDigits(a.get("Mobile"));
		o.email = a.get("OrderEmail");
		o.orderCityId = a.get("OrderCityID");
		o.orderAreaId = a.get("OrderCityAreaID");
		o.restaurantAreaId = a.get("DeliveryRestaurantLocationID");
		if (type.equals("Delivery"))
		{
			o.company = a.get("DeliveryCompany");
			o.flatNo = a.get("DeliveryFlatHouseNO");
			o.apartment = a.get("DeliveryApartment");
			o.postCode = a.get("DeliveryPostcode");
			o.address = a.get("DeliveryAddress");
			o.instructions = a.get("DeliveryInstructions");
		}
		store.data.orders.add(o);
		return obj("message", a.t("Your order " + o.uniqueNumber + " has been placed.", "تم تقديم طلبك " + o.uniqueNumber + "."),
				"status", "Success", "OrderID", o.id, "UserID", self.id);
	}

	/** The guest user for this order's email, made on the first guest order. */
	private User guest(Args a)
	{
		for (User u : store.data.users) if (u.guest && u.email.equalsIgnoreCase(a.get("OrderEmail"))) return u;
		User u = new User();
		u.id = store.newUserId();
		u.guest = true;
		u.firstName = a.get("FirstName");
		u.lastName = a.get("LastName");
		u.email = a.get("OrderEmail");
		u.mobile = Store.mobileDigits(a.get("Mobile"));
		u.password = "";
		u.language = a.ar() ? "ar" : "en";
		store.data.users.add(u);
		return u;
	}

	/** Unix seconds as local "yyyy-MM-dd HH:mm"; any other text as given. */
	private static String bookDate(String value)
	{
		try
		{
			return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
					.format(Instant.ofEpochSecond(Long.parseLong(value)).atZone(ZoneId.systemDefault()));
		}
		catch (NumberFormatException e)
		{
			return value;
		}
	}

	Object setPaymentStatus(Args a)
	{
		Order o = usersOrder(a);
		String status = a.get("PaymentStatus");
		if (!status.equals("Paid") && !status.equals("Unpaid")) throw new Refusal("Unknown payment status: " + status);
		o.paymentMethod = a.get("PaymentMethod");
		o.paymentStatus = status;
		return done(a.t("The payment status has been saved.", "تم حفظ حالة الدفع."));
	}

	// ---- Orders ----

	Object orderList(Args a)
	{
		List<Object> list = new ArrayList<>();
		for (Order o : store.data.orders)
		{
			if (!o.userId.equals(a.get("UserID"))) continue;
			o.seen = true;
			list.add(0, obj("OrderID", o.id, "OrderNumber", o.uniqueNumber, "FirstName", o.firstName, "LastName", o.lastName,
					"OrderEmail", o.email, "OrderDateTime", o.dateTime, "OrderPaymentStatus", o.paymentStatus,
					"OrderStatus", o.status, "OrderTotalAmount", Store.money(o.total)));
		}
		return list;
	}

	private String cityName(String id, Args a)
	{
		City c = store.city(id);
		return c == null ? "" : a.t(c.name, c.nameAr);
	}

	private String areaName(String id, Args a)
	{
		Area x = store.area(id);
		return x == null ? "" : a.t(x.name, x.nameAr);
	}

	Object orderDetail(Args a)
	{
		Order o = usersOrder(a);
		Restaurant r = store.restaurant(o.restaurantId);
		Store.AppSettings s = store.data.settings;
		List<Object> items = new ArrayList<>();
		for (OrderItem i : o.items) items.add(item(i, a));
		boolean delivery = o.deliveryType.equals("Delivery");
		return obj("OrderID", o.id, "UserID", o.userId, "UniqueNumber", o.uniqueNumber, "Firstname", o.firstName,
				"Lastname", o.lastName, "Mobile", o.mobile, "OrderEmail", o.email, "OrderDateTime", o.dateTime,
				"PlacedByDevice", o.device, "Status", o.status, "RestaurantStatus", store.flag(r).equals("Open") ? "1" : "0",
				"RestaurantID", r.id, "RestaurantName", a.t(r.name, r.nameAr), "RestaurantLogo", r.logo,
				"OrderCommentStatus", o.rated ? "No" : "Yes", "Payment_Total", Store.money(o.total),
				"ServiceTAX", Store.money(o.serviceTax), "Delivery_Charge", Store.money(o.deliveryCharge),
				"Payment_Method", o.paymentMethod, "Payment_Status", o.paymentStatus, "Delivery_Type", o.deliveryType,
				"Delivery_Time", o.deliveryTime, "DeliveryCityName", delivery ? cityName(o.deliveryCityId, a) : "",
				"DeliveryCityAreaName", delivery ? areaName(o.deliveryAreaId, a) : "", "DeliveryCityAreaID", o.deliveryAreaId,
				"Delivery_Company", o.company, "Delivery_House", o.flatNo, "Delivery_Apartment", o.apartment,
				"Delivery_Postcode", o.postCode, "Delivery_Address", o.address, "Delivery_Instruction", o.instructions,
				"OrderCountryName", a.t(s.country, s.countryAr), "OrderCityName", cityName(o.orderCityId, a),
				"OrderCityAreaName", areaName(o.orderAreaId, a), "BookedDate", o.bookDate, "NumberOfSeats", o.seats,
				"Items", items);
	}

	private Map<String, Object> item(OrderItem i, Args a)
	{
		Meal m = store.meal(i.mealId);
		String name = m.name, nameAr = m.nameAr;
		for (Variant v : m.variants)
		{
			if (!v.id.equals(i.priceMealId)) continue;
			name += " - " + v.caption;
			nameAr += " - " + v.captionAr;
		}
		List<Object> options = new ArrayList<>();
		for (OrderOption oo : i.options)
		{
			Option opt = store.option(oo.optionId);
			OptionItem oi = store.optionItem(oo.optionId, oo.itemId);
			options.add(obj("MealOptionID", opt.id, "OptionID", oo.id, "OptionName", a.t(opt.name, opt.nameAr),
					"OptionNameArabik", opt.nameAr, "OptionQuantity", "1", "MealOptionItemID", oi.id,
					"OptionItemName", a.t(oi.name, oi.nameAr), "OptionItemNameArabik", oi.nameAr,
					"OptionItemPrice", Store.money(oi.price)));
		}
		return obj("MealID", m.id, "MealItemID", i.id, "MealName", a.t(name, nameAr), "MealNameArabik", nameAr,
				"MealDescription", a.t(m.description, m.descriptionAr), "MealDescriptionArabik", m.descriptionAr,
				"MealItemPrice", Store.money(i.unitPrice), "MealQuantity", String.valueOf(i.quantity),
				"MealTotalAmount", Store.money((i.unitPrice + i.optionsPrice) * i.quantity),
				"MealSpecialRequest", i.specialRequest, "Options", options);
	}

	// ---- Ratings ----

	Object rate(Args a)
	{
		Order o = usersOrder(a);
		if (!o.status.equals("Delivered"))
			throw new Refusal(a.t("Only delivered orders can be rated.", "يمكن تقييم الطلبات المسلّمة فقط."));
		if (o.rated) throw new Refusal(a.t("You have already rated this order.", "لقد قمت بتقييم هذا الطلب مسبقاً."));
		int stars;
		try
		{
			stars = Integer.parseInt(a.get("RatingNumber")) + 1;
		}
		catch (NumberFormatException e)
		{
			stars = 0;
		}
		if (stars < 1 || stars > 5) throw new Refusal(a.t("Please choose a rating.", "يرجى اختيار التقييم."));
		User u = store.user(o.userId);
		Rating x = new Rating();
		x.restaurantId = o.restaurantId;
		x.userId = u.id;
		x.orderId = o.id;
		x.name = u.firstName + " " + u.lastName;
		x.comment = a.get("Comment");
		x.stars = stars;
		x.insertedOn = Store.now();
		store.data.ratings.add(x);
		o.rated = true;
		return done(a.t("Thank you for rating your order.", "شكراً لتقييمك الطلب."));
	}
}
