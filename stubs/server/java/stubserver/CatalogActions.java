// Stand-in for the app's backend, written for local runs and tests: cities and areas, cuisines,
// restaurants, menus, meal details, favourites and offers.
package stubserver;

import static stubserver.AccountActions.done;
import static stubserver.AccountActions.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.BackendServer.Args;
import stubserver.Store.Area;
import stubserver.Store.Category;
import stubserver.Store.City;
import stubserver.Store.Cuisine;
import stubserver.Store.DeliveryArea;
import stubserver.Store.Meal;
import stubserver.Store.Offer;
import stubserver.Store.Option;
import stubserver.Store.OptionItem;
import stubserver.Store.Rating;
import stubserver.Store.Refusal;
import stubserver.Store.Restaurant;
import stubserver.Store.User;
import stubserver.Store.Variant;

final class CatalogActions
{
	private final Store store;

	CatalogActions(Store store)
	{
		this.store = store;
	}

	// ---- Cities and areas ----

	Object cities(Args a)
	{
		List<Object> list = new ArrayList<>();
		for (City c : store.data.cities) list.add(obj("cityid", c.id, "cityname", a.t(c.name, c.nameAr)));
		return list;
	}

	private Map<String, Object> location(Area area, Args a)
	{
		City c = store.city(area.cityId);
		return obj("city_area_id", area.id, "city_area_name", a.t(area.name, area.nameAr),
				"city_cover_area_id", area.id, "city_id", c.id, "city_name", a.t(c.name, c.nameAr));
	}

	Object cityAreas(Args a)
	{
		if (store.city(a.get("CityId")) == null)
			throw new Refusal(a.t("Please choose a city first.", "يرجى اختيار المدينة أولاً."));
		List<Object> list = new ArrayList<>();
		for (Area area : store.data.areas) if (area.cityId.equals(a.get("CityId"))) list.add(location(area, a));
		return list;
	}

	Object deliveryAreas(Args a)
	{
		Restaurant r = restaurant(a, a.get("RestaurantID"));
		List<Object> list = new ArrayList<>();
		if (r.delivery) for (DeliveryArea d : r.deliveryAreas) list.add(location(store.area(d.areaId), a));
		return list;
	}

	Object cuisines(Args a)
	{
		List<Object> list = new ArrayList<>();
		for (Cuisine c : store.data.cuisines)
			list.add(obj("cuisine_approved", "1", "cuisine_id", c.id, "cuisine_image", c.image, "cuisine_name", a.t(c.name, c.nameAr)));
		return list;
	}

	// ---- Restaurants ----

	private Restaurant restaurant(Args a, String id)
	{
		Restaurant r = store.restaurant(id);
		if (r == null) throw new Refusal(a.t("This restaurant was not found.", "لم يتم العثور على هذا المطعم."));
		return r;
	}

	private String cuisineNames(Restaurant r, Args a)
	{
		List<String> names = new ArrayList<>();
		for (String id : r.cuisineIds)
		{
			Cuisine c = store.cuisine(id);
			names.add(a.t(c.name, c.nameAr));
		}
		return String.join(", ", names);
	}

	static String deliveryOptions(Restaurant r, Args a)
	{
		List<String> names = new ArrayList<>();
		if (r.delivery) names.add(a.t("Delivery", "توصيل"));
		if (r.takeAway) names.add(a.t("Pick Up", "استلام"));
		if (r.bookTable) names.add(a.t("Book Table", "حجز طاولة"));
		return String.join(a.ar() ? "، " : ", ", names);
	}

	static String minutes(int minutes, Args a)
	{
		return minutes <= 0 ? "" : minutes + a.t(" min", " دقيقة");
	}

	/** The fields every restaurant summary shares; delivery terms are those for areaId. */
	private Map<String, Object> summary(Restaurant r, String areaId, Args a)
	{
		DeliveryArea d = store.deliveryTo(r, areaId);
		Area branch = store.area(r.areaId);
		return obj("RestaurantID", r.id, "RestaurantLocationID", r.locationId, "RestaurantName", a.t(r.name, r.nameAr),
				"RestaurantLogo", r.logo, "RestaurantCuisines", cuisineNames(r, a), "RestaurantPoint", Store.plain(r.points),
				"DeliveryCharges", Store.money(d == null ? 0 : d.charge), "DeliveryTime", d == null ? "" : minutes(d.minutes, a),
				"MinimumOrderValue", Store.money(d == null ? r.minimumOrder : d.minimumOrder),
				"DeliveryOption", deliveryOptions(r, a), "RatingAverage", store.ratingAverage(r),
				"CommentCount", store.commentCount(r), "Restaurantoffer", store.activeOffers(r.id).isEmpty() ? "0" : "1",
				"RestaurantFlag", store.flag(r), "CityAreaID", branch.id, "CityAreaName", a.t(branch.name, branch.nameAr));
	}

	Object restaurants(Args a)
	{
		Area area = null;
		boolean unknownArea = false;
		String cityId = a.get("CityId");
		if (cityId.isEmpty() && !a.get("Latitude").isEmpty() && !a.get("Longitude").isEmpty())
			area = nearestArea(a);
		else if (!a.get("AreaId").isEmpty())
		{
			area = store.area(a.get("AreaId"));
			unknownArea = area == null || (!cityId.isEmpty() && !area.cityId.equals(cityId));
			if (unknownArea) area = null;
		}
		City city = area != null ? store.city(area.cityId) : store.city(cityId);

		// City mode without an area lists the whole city; an unknown area lists nothing.
		List<Map<String, Object>> open = new ArrayList<>(), busy = new ArrayList<>(), closed = new ArrayList<>();
		if (city != null && !unknownArea)
		{
			for (Restaurant r : store.data.restaurants)
			{
				if (!inPlace(r, city, area) || !matches(r, a)) continue;
				Map<String, Object> row = summary(r, area == null ? r.areaId : area.id, a);
				String flag = (String) row.get("RestaurantFlag");
				(flag.equals("Open") ? open : flag.equals("bussy") ? busy : closed).add(row);
			}
		}
		String type = a.get("RestaurantsType"), order = a.get("RestaurantOrderby");
		if (!order.isEmpty())
		{
			List<Map<String, Object>> group = type.equalsIgnoreCase("Open") ? open
					: type.equalsIgnoreCase("Bussy") ? busy : type.equalsIgnoreCase("Close") ? closed : null;
			if (group != null)
			{
				Comparator<Map<String, Object>> byName = Comparator.comparing(m -> ((String) m.get("RestaurantName")).toLowerCase());
				group.sort(order.equalsIgnoreCase("DESC") ? byName.reversed() : byName);
			}
		}
		boolean none = open.isEmpty() && busy.isEmpty() && closed.isEmpty();
		return obj("CityID", city == null ? "" : city.id, "CityAreaID", area == null ? "" : area.id,
				"CityName", city == null ? "" : a.t(city.name, city.nameAr),
				"CityAreaName", area == null ? "" : a.t(area.name, area.nameAr),
				"no_record", none ? a.t("No restaurants found.", "لم يتم العثور على مطاعم.") : "",
				"open", open, "close", closed, "bussy", busy);
	}

	private boolean inPlace(Restaurant r, City city, Area area)
	{
		if (area != null) return store.serves(r, area.id);
		for (Area x : store.data.areas) if (x.cityId.equals(city.id) && store.serves(r, x.id)) return true;
		return false;
	}

	/** The cuisine filter ("" or "0" = all) and the search string (name or cuisine). */
	private boolean matches(Restaurant r, Args a)
	{
		String cuisine = a.get("RestaurantCuisineId");
		if (!cuisine.isEmpty() && !cuisine.equals("0") && !r.cuisineIds.contains(cuisine)) return false;
		String q = a.get("SearchString").toLowerCase();
		if (q.isEmpty() || r.name.toLowerCase().contains(q) || r.nameAr.contains(q)) return true;
		for (String id : r.cuisineIds)
		{
			Cuisine c = store.cuisine(id);
			if (c.name.toLowerCase().contains(q) || c.nameAr.contains(q)) return true;
		}
		return false;
	}

	private Area nearestArea(Args a)
	{
		double lat, lng;
		try
		{
			lat = Double.parseDouble(a.get("Latitude"));
			lng = Double.parseDouble(a.get("Longitude"));
		}
		catch (NumberFormatException e)
		{
			throw new Refusal(a.t("Your location could not be read.", "تعذرت قراءة موقعك."));
		}
		Area best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Area x : store.data.areas)
		{
			// Equirectangular distance is enough to pick the nearest of a few areas.
			double dx = Math.toRadians(x.longitude - lng) * Math.cos(Math.toRadians((x.latitude + lat) / 2));
			double dy = Math.toRadians(x.latitude - lat);
			double distance = dx * dx + dy * dy;
			if (distance < bestDistance)
			{
				bestDistance = distance;
				best = x;
			}
		}
		return best;
	}

	Object restaurantDetails(Args a)
	{
		Restaurant r = restaurant(a, a.get("RestaurantID"));
		List<String> categories = new ArrayList<>();
		for (Category c : store.data.categories) if (c.restaurantId.equals(r.id)) categories.add(a.t(c.name, c.nameAr));
		List<Object> comments = new ArrayList<>();
		for (Rating x : store.data.ratings)
			if (x.restaurantId.equals(r.id))
				comments.add(0, obj("Comment", x.comment, "InsertedOn", x.insertedOn, "Name", x.name, "UserID", x.userId));
		List<Offer> offers = store.activeOffers(r.id);
		Offer offer = offers.isEmpty() ? null : offers.get(0);
		Map<String, Object> m = obj("RestaurantID", r.id, "RestaurantName", a.t(r.name, r.nameAr), "RestaurantLogo", r.logo,
				"RestaurantEmail", r.email, "DeliveryOption", deliveryOptions(r, a),
				"RestaurantMealCategory", String.join(", ", categories), "RestaurantWjbbatPoints", Store.plain(r.points),
				"RatingAverage", store.ratingAverage(r), "CommentCount", store.commentCount(r));
		for (int i = 0; i < 2; i++)
		{
			boolean has = i < r.shifts.size();
			m.put("RestaurantShift" + (i + 1) + "From", has ? r.shifts.get(i).from : "");
			m.put("RestaurantShift" + (i + 1) + "To", has ? r.shifts.get(i).to : "");
		}
		m.put("RestaurantOfferName", offer == null ? null : a.t(offer.name, offer.nameAr));
		m.put("RestaurantOfferImage", offer == null ? "" : offer.image);
		m.put("RestaurantOfferFrom", offer == null ? "" : offer.from);
		m.put("RestaurantOfferTo", offer == null ? "" : offer.to);
		m.put("Comments", comments);
		return m;
	}

	Object restaurant(Args a)
	{
		Restaurant r = restaurant(a, a.get("RestaurantID"));
		Map<String, Object> m = summary(r, r.areaId, a);
		m.put("ServiceTax", Store.plain(r.serviceTax));
		return m;
	}

	Object mealCategories(Args a)
	{
		Restaurant r = restaurant(a, a.get("RestaurantID"));
		List<Object> list = new ArrayList<>();
		for (Category c : store.data.categories)
		{
			if (!c.restaurantId.equals(r.id)) continue;
			int count = 0;
			for (Meal m : store.data.meals) if (m.categoryId.equals(c.id)) count++;
			list.add(obj("meal_category_approved", "1", "meal_category_count", String.valueOf(count),
					"meal_category_id", c.id, "meal_category_image", c.image, "meal_category_name", a.t(c.name, c.nameAr)));
		}
		return obj("restaurant_id", r.id, "restaurant_logo", r.logo, "restaurant_name", a.t(r.name, r.nameAr),
				"restaurant_point", Store.plain(r.points), "restaurant_meal_category", list);
	}

	// ---- Menu ----

	private Meal meal(Args a, String id)
	{
		Meal m = store.meal(id);
		if (m == null) throw new Refusal(a.t("This meal was not found.", "لم يتم العثور على هذه الوجبة."));
		return m;
	}

	/** The price shown for a meal: its first size's price when it has sizes. */
	static double basePrice(Meal m)
	{
		return m.variants.isEmpty() ? m.price : m.variants.get(0).price;
	}

	Object meals(Args a)
	{
		Restaurant r = restaurant(a, a.get("RestaurantId"));
		User u = store.user(a.get("UserID"));
		String category = a.get("CuisineID"), q = a.get("SearchString").toLowerCase();
		List<Object> items = new ArrayList<>();
		for (Meal m : store.data.meals)
		{
			if (!m.restaurantId.equals(r.id)) continue;
			if (!category.isEmpty() && !category.equals("0") && !m.categoryId.equals(category)) continue;
			if (!q.isEmpty() && !m.name.toLowerCase().contains(q) && !m.nameAr.contains(q)
					&& !m.description.toLowerCase().contains(q) && !m.descriptionAr.contains(q)) continue;
			double discount = store.discount(m);
			items.add(obj("MealID", m.id, "PriceMealID", m.variants.isEmpty() ? "0" : m.variants.get(0).id,
					"MealName", a.t(m.name, m.nameAr), "MealDescription", a.t(m.description, m.descriptionAr),
					"MealPhoto", m.photo, "MealPrice", Store.money(basePrice(m)),
					"OfferDiscount", discount > 0 ? Store.money(discount) : "0.00",
					"MealIsFavourite", u != null && u.favourites.contains(m.id) ? "Yes" : "No"));
		}
		return obj("RestaurantID", r.id, "RestaurantName", a.t(r.name, r.nameAr), "RestaurantLogo", r.logo,
				"RestaurantRating", store.ratingAverage(r), "RestaurantComment", store.commentCount(r), "MealsItems", items);
	}

	Object favourite(Args a)
	{
		User u = store.user(a.get("UserID"));
		if (u == null) throw new Refusal(a.t("Please sign in to keep favourites.", "يرجى تسجيل الدخول لحفظ المفضلة."));
		Meal m = meal(a, a.get("MealID"));
		switch (a.get("Status"))
		{
			case "Add":
				u.favourites.add(m.id);
				return done(a.t("Added to your favourites.", "تمت الإضافة إلى المفضلة."));
			case "Remove":
				u.favourites.remove(m.id);
				return done(a.t("Removed from your favourites.", "تمت الإزالة من المفضلة."));
			default:
				throw new Refusal("Unknown favourite status: " + a.get("Status"));
		}
	}

	Object mealDetail(Args a)
	{
		Meal m = meal(a, a.get("MealsID"));
		List<Object> images = new ArrayList<>();
		for (int i = 0; i < m.images.size(); i++) images.add(obj("ImageID", String.valueOf(i + 1), "Image", m.images.get(i)));
		List<Object> sizes = new ArrayList<>();
		for (Variant v : m.variants)
			sizes.add(obj("MealPriceID", v.id, "MealCaption", a.t(v.caption, v.captionAr), "MealAdditionPrice", Store.money(v.price)));
		List<Object> options = new ArrayList<>();
		for (Option o : m.options) options.add(obj("MealsOptionID", o.id, "MealsOptionName", a.t(o.name, o.nameAr)));
		double discount = store.discount(m);
		return obj("MealID", m.id, "MealName", a.t(m.name, m.nameAr), "MealDescription", a.t(m.description, m.descriptionAr),
				"MealPrice", Store.money(basePrice(m)), "OfferDiscount", discount > 0 ? Store.money(discount) : "0",
				"MealsImage", images, "MealsAdditionCaption", sizes, "MealsOptions", options);
	}

	Object optionItems(Args a)
	{
		Option o = store.option(a.get("MealOptionID"));
		if (o == null) throw new Refusal(a.t("This option was not found.", "لم يتم العثور على هذا الخيار."));
		List<Object> list = new ArrayList<>();
		for (OptionItem i : o.items)
			list.add(obj("MealOptionItemID", i.id, "MealOptionItemName", a.t(i.name, i.nameAr), "MealOptionItemPrice", Store.money(i.price)));
		return list;
	}

	// ---- Offers ----

	Object offers(Args a)
	{
		Area area = store.area(a.get("CityAreaID"));
		if (area == null)
			throw new Refusal(a.t("Please choose a city and an area first.", "يرجى اختيار المدينة والمنطقة أولاً."));
		User u = store.user(a.get("UserID"));
		String points = u == null ? "" : Store.money(u.points / store.data.settings.pointsPerAed);
		List<Object> list = new ArrayList<>();
		for (Restaurant r : store.data.restaurants)
		{
			if (!store.serves(r, area.id)) continue;
			for (Offer o : store.activeOffers(r.id))
			{
				Meal m = store.meal(o.mealId);
				list.add(obj("offer_id", o.id, "offer_name", a.t(o.name, o.nameAr), "offer_type", o.type,
						"offer_points", Store.plain(o.points), "offer_restaurant_id", r.id, "offer_meals_id", o.mealId,
						"offer_meal_name", m == null ? r.name : m.name, "offer_meal_name_ar", m == null ? r.nameAr : m.nameAr,
						"offer_image", o.image, "offer_fromdate", o.from, "offer_todate", o.to,
						"offer_restaurant_flag", store.flag(r), "userpoint_covert_aed", points));
			}
		}
		return list;
	}
}
