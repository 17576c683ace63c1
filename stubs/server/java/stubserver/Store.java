// Stand-in for the app's backend, written for local runs and tests: the seed data read from
// data.json and the in-memory state (users, addresses, favourites, orders, ratings) of one run.
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;

final class Store
{
	static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A request that is refused; its message is shown to the user as Error.ErrorMessage. */
	static final class Refusal extends RuntimeException
	{
		private static final long serialVersionUID = 1L;

		Refusal(String message)
		{
			super(message);
		}
	}

	// ---- Shapes of data.json (field names are the file's keys) ----

	static final class AppSettings { double pointsPerAed, usDollarPerAed; String instagram, twitter, facebook, country, countryAr; }
	static final class Contact { String email, telephone, mapUrl; }
	static final class City { String id, name, nameAr; }
	static final class Area { String id, cityId, name, nameAr; double latitude, longitude; }
	static final class Cuisine { String id, name, nameAr, image; }
	static final class Shift { String from, to; }
	static final class DeliveryArea { String areaId; double charge; int minutes; double minimumOrder; }
	static final class Category { String id, restaurantId, name, nameAr, image; }
	static final class Variant { String id, caption, captionAr; double price; }
	static final class OptionItem { String id, name, nameAr; double price; }
	static final class Option { String id, name, nameAr; List<OptionItem> items = new ArrayList<>(); }
	static final class Page { String id, name, nameAr, body, bodyAr; }

	static final class Restaurant
	{
		String id, locationId, areaId, name, nameAr, logo, email;
		List<String> cuisineIds = new ArrayList<>();
		List<Shift> shifts = new ArrayList<>();
		boolean busy, delivery, takeAway, bookTable;
		double serviceTax, points, minimumOrder;
		List<DeliveryArea> deliveryAreas = new ArrayList<>();
	}

	static final class Meal
	{
		String id, restaurantId, categoryId, name, nameAr, description, descriptionAr, photo;
		double price;
		List<String> images = new ArrayList<>();
		List<Variant> variants = new ArrayList<>();
		List<Option> options = new ArrayList<>();
	}

	static final class Offer
	{
		String id, type, name, nameAr, restaurantId, mealId, image, from, to;
		double discount, points;
	}

	static final class User
	{
		String id, firstName, lastName, email, mobile, password, photo = "", language = "en", deviceToken = "";
		double points;
		boolean guest;
		Set<String> favourites = new LinkedHashSet<>();
	}

	static final class Address
	{
		String id, userId, cityId, areaId, company, flatNo, apartment, postCode, address, instructions;
	}

	static final class Rating
	{
		String restaurantId, userId, orderId, name, comment, insertedOn;
		int stars;
	}

	/** One cart line as the client sends it in setOrder's CartItem (keys as in CartListObject). */
	static final class CartLine
	{
		String MealID, MealName, MealPrice, PriceMealID, Quantity, MealSpecialRequest;
		Map<String, List<String>> Options;
	}

	static final class OrderOption
	{
		String id, optionId, itemId;
	}

	static final class OrderItem
	{
		String id, mealId, priceMealId, specialRequest;
		int quantity;
		double unitPrice, optionsPrice;
		List<OrderOption> options = new ArrayList<>();
	}

	static final class Order
	{
		String id, uniqueNumber, userId, restaurantId, dateTime, device = "ANDROID", language = "en";
		String status = "Pending", paymentStatus = "Unpaid", paymentMethod = "", deliveryType, deliveryTime = "";
		String firstName, lastName, mobile, email;
		String orderCityId = "", orderAreaId = "", deliveryCityId = "", deliveryAreaId = "", restaurantAreaId = "";
		String company = "", flatNo = "", apartment = "", postCode = "", address = "", instructions = "";
		String seats = "", bookDate = "";
		double subtotal, serviceTax, deliveryCharge, total, redeemedPoints;
		boolean rated, seen;
		List<CartLine> cart = new ArrayList<>();
		transient List<OrderItem> items = new ArrayList<>();
	}

	static final class Seed
	{
		AppSettings settings;
		Contact contact;
		List<City> cities = new ArrayList<>();
		List<Area> areas = new ArrayList<>();
		List<Cuisine> cuisines = new ArrayList<>();
		List<Restaurant> restaurants = new ArrayList<>();
		List<Category> categories = new ArrayList<>();
		List<Meal> meals = new ArrayList<>();
		List<Offer> offers = new ArrayList<>();
		List<Page> pages = new ArrayList<>();
		List<User> users = new ArrayList<>();
		List<Address> addresses = new ArrayList<>();
		List<Rating> ratings = new ArrayList<>();
		List<Order> orders = new ArrayList<>();
	}

	final Seed data;
	private int nextUserId, nextAddressId, nextOrderId, nextLineId;

	private Store(Seed data)
	{
		this.data = data;
		for (User u : data.users) nextUserId = Math.max(nextUserId, Integer.parseInt(u.id));
		for (Address a : data.addresses) nextAddressId = Math.max(nextAddressId, Integer.parseInt(a.id));
		for (Order o : data.orders) nextOrderId = Math.max(nextOrderId, Integer.parseInt(o.id));
		for (Order o : data.orders)
		{
			Restaurant r = restaurant(o.restaurantId);
			o.items = buildItems(o.cart, r);
			o.uniqueNumber = uniqueNumber(o.id);
			priceOrder(o, r);
		}
	}

	static Store load(Path file) throws IOException
	{
		try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8))
		{
			Seed seed = new Gson().fromJson(in, Seed.class);
			if (seed == null || seed.settings == null || seed.contact == null)
				throw new IOException("Incomplete seed data in " + file);
			return new Store(seed);
		}
	}

	// ---- Ids ----

	String newUserId() { return String.valueOf(++nextUserId); }
	String newAddressId() { return String.valueOf(++nextAddressId); }
	String newOrderId() { return String.valueOf(++nextOrderId); }
	String newLineId() { return String.valueOf(++nextLineId); }
	static String uniqueNumber(String orderId) { return String.format(Locale.US, "WJ-%06d", Integer.parseInt(orderId)); }

	// ---- Lookups (null when absent) ----

	City city(String id)
	{
		for (City c : data.cities) if (c.id.equals(id)) return c;
		return null;
	}

	Area area(String id)
	{
		for (Area a : data.areas) if (a.id.equals(id)) return a;
		return null;
	}

	Cuisine cuisine(String id)
	{
		for (Cuisine c : data.cuisines) if (c.id.equals(id)) return c;
		return null;
	}

	Restaurant restaurant(String id)
	{
		for (Restaurant r : data.restaurants) if (r.id.equals(id)) return r;
		return null;
	}

	Category category(String id)
	{
		for (Category c : data.categories) if (c.id.equals(id)) return c;
		return null;
	}

	Meal meal(String id)
	{
		for (Meal m : data.meals) if (m.id.equals(id)) return m;
		return null;
	}

	Option option(String id)
	{
		for (Meal m : data.meals)
			for (Option o : m.options) if (o.id.equals(id)) return o;
		return null;
	}

	Page page(String id)
	{
		for (Page p : data.pages) if (p.id.equals(id)) return p;
		return null;
	}

	User user(String id)
	{
		for (User u : data.users) if (u.id.equals(id)) return u;
		return null;
	}

	/** A registered (not guest) user with this email or mobile, or null. */
	User registeredByEmail(String email)
	{
		for (User u : data.users) if (!u.guest && u.email.equalsIgnoreCase(email.trim())) return u;
		return null;
	}

	User registeredByMobile(String mobile)
	{
		String digits = mobileDigits(mobile);
		if (digits.isEmpty()) return null;
		for (User u : data.users) if (!u.guest && mobileDigits(u.mobile).equals(digits)) return u;
		return null;
	}

	Order order(String id)
	{
		for (Order o : data.orders) if (o.id.equals(id)) return o;
		return null;
	}

	// ---- Restaurants ----

	/** "Open", "bussy" or "Close" at the JVM's current local time. */
	String flag(Restaurant r)
	{
		LocalTime time = LocalTime.now();
		int now = time.getHour() * 60 + time.getMinute();
		for (Shift s : r.shifts)
		{
			if (s.from.isEmpty() || s.to.isEmpty()) continue;
			if (now >= minutes(s.from) && now <= minutes(s.to)) return r.busy ? "bussy" : "Open";
		}
		return "Close";
	}

	private static int minutes(String hhmm)
	{
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	DeliveryArea deliveryTo(Restaurant r, String areaId)
	{
		if (!r.delivery) return null;
		for (DeliveryArea d : r.deliveryAreas) if (d.areaId.equals(areaId)) return d;
		return null;
	}

	/** A restaurant serves an area when it delivers there or its branch is there. */
	boolean serves(Restaurant r, String areaId)
	{
		return r.areaId.equals(areaId) || deliveryTo(r, areaId) != null;
	}

	List<Offer> activeOffers(String restaurantId)
	{
		LocalDate today = LocalDate.now();
		List<Offer> list = new ArrayList<>();
		for (Offer o : data.offers)
		{
			if (!o.restaurantId.equals(restaurantId)) continue;
			if (today.isBefore(LocalDate.parse(o.from)) || today.isAfter(LocalDate.parse(o.to))) continue;
			list.add(o);
		}
		return list;
	}

	/** The percentage of today's discount offer on this meal (or on the whole menu), else 0. */
	double discount(Meal m)
	{
		double best = 0;
		for (Offer o : activeOffers(m.restaurantId))
			if ("1".equals(o.type) && ("0".equals(o.mealId) || m.id.equals(o.mealId))) best = Math.max(best, o.discount);
		return best;
	}

	/** Rounded average of the restaurant's ratings, "0" when there are none. */
	String ratingAverage(Restaurant r)
	{
		int sum = 0, count = 0;
		for (Rating x : data.ratings) if (x.restaurantId.equals(r.id)) { sum += x.stars; count++; }
		return count == 0 ? "0" : String.valueOf(Math.round((float) sum / count));
	}

	String commentCount(Restaurant r)
	{
		int count = 0;
		for (Rating x : data.ratings) if (x.restaurantId.equals(r.id)) count++;
		return String.valueOf(count);
	}

	// ---- Cart lines to order items (shared by setOrder and the seed orders) ----

	List<OrderItem> buildItems(List<CartLine> cart, Restaurant r)
	{
		if (cart == null || cart.isEmpty()) throw new Refusal("Your basket is empty.");
		List<OrderItem> items = new ArrayList<>();
		for (CartLine line : cart)
		{
			Meal m = line == null ? null : meal(nz(line.MealID));
			if (m == null) throw new Refusal("An item in your basket is no longer on the menu.");
			if (!m.restaurantId.equals(r.id)) throw new Refusal("All items in the basket must come from one restaurant.");
			OrderItem item = new OrderItem();
			item.id = newLineId();
			item.mealId = m.id;
			item.specialRequest = nz(line.MealSpecialRequest);
			try
			{
				item.quantity = Integer.parseInt(nz(line.Quantity).trim());
			}
			catch (NumberFormatException e)
			{
				item.quantity = 0;
			}
			if (item.quantity < 1) throw new Refusal("The quantity of " + m.name + " is not valid.");
			double price = m.price;
			item.priceMealId = "";
			String variantId = nz(line.PriceMealID).trim();
			if (!m.variants.isEmpty())
			{
				Variant v;
				if (!variantId.isEmpty() && !variantId.equals("0"))
				{
					v = null;
					for (Variant x : m.variants) if (x.id.equals(variantId)) v = x;
					if (v == null) throw new Refusal("The chosen size of " + m.name + " is not available.");
				}
				else
					v = sizeByPrice(m, line.MealPrice); // a reordered line carries no PriceMealID
				item.priceMealId = v.id;
				price = v.price;
			}
			item.unitPrice = round2(price - price * discount(m) / 100);
			if (line.Options != null)
			{
				for (Map.Entry<String, List<String>> e : line.Options.entrySet())
				{
					Option opt = null;
					for (Option o : m.options) if (o.id.equals(e.getKey())) opt = o;
					if (opt == null) throw new Refusal("An option chosen for " + m.name + " is not available.");
					if (e.getValue() == null) continue;
					for (String itemId : e.getValue())
					{
						OptionItem oi = null;
						for (OptionItem x : opt.items) if (x.id.equals(itemId)) oi = x;
						if (oi == null) throw new Refusal("An option chosen for " + m.name + " is not available.");
						OrderOption oo = new OrderOption();
						oo.id = newLineId();
						oo.optionId = opt.id;
						oo.itemId = oi.id;
						item.options.add(oo);
						item.optionsPrice += oi.price;
					}
				}
			}
			items.add(item);
		}
		return items;
	}

	/** The size whose (discounted) price is the line's unit price, else the first size. */
	private Variant sizeByPrice(Meal m, String linePrice)
	{
		try
		{
			double unit = Double.parseDouble(nz(linePrice));
			for (Variant v : m.variants)
				if (Math.abs(v.price - v.price * discount(m) / 100 - unit) < 0.005) return v;
		}
		catch (NumberFormatException e)
		{
			// no usable price: fall back to the first size
		}
		return m.variants.get(0);
	}

	static double subtotal(List<OrderItem> items)
	{
		double sum = 0;
		for (OrderItem i : items) sum += (i.unitPrice + i.optionsPrice) * i.quantity;
		return round2(sum);
	}

	/** Subtotal, service tax, delivery charge and total of an order, from its items and the data. */
	void priceOrder(Order o, Restaurant r)
	{
		o.subtotal = subtotal(o.items);
		// in float and to two places, as the app works it out and shows it before the order is sent
		o.serviceTax = Double.parseDouble(money((float) o.subtotal * (float) r.serviceTax / 100));
		DeliveryArea d = "Delivery".equals(o.deliveryType) ? deliveryTo(r, o.deliveryAreaId) : null;
		o.deliveryCharge = d == null ? 0 : d.charge;
		o.total = round2(o.subtotal + o.serviceTax + o.deliveryCharge);
	}

	/** The option item with this id inside the given option. */
	OptionItem optionItem(String optionId, String itemId)
	{
		Option o = option(optionId);
		if (o != null) for (OptionItem x : o.items) if (x.id.equals(itemId)) return x;
		return null;
	}

	// ---- Small helpers ----

	static String nz(String s)
	{
		return s == null ? "" : s;
	}

	static double round2(double v)
	{
		return Math.round(v * 100.0) / 100.0;
	}

	static String money(double v)
	{
		return String.format(Locale.US, "%.2f", v);
	}

	/** "5" for 5.0, "2.5" for 2.5. */
	static String plain(double v)
	{
		return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
	}

	static String now()
	{
		return LocalDateTime.now().format(DATE_TIME);
	}

	/** Mobile digits without the "(971) " prefix, a leading 971 or a trunk 0. */
	static String mobileDigits(String mobile)
	{
		String d = nz(mobile).replace("(971)", "").replaceAll("[^0-9]", "");
		if (d.startsWith("971") && d.length() > 9) d = d.substring(3);
		while (d.startsWith("0")) d = d.substring(1);
		return d;
	}
}
