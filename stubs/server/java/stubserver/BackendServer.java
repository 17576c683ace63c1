// Stand-in for the app's backend, written for local runs and tests: a small HTTP server on
// 127.0.0.1 that answers the app's POST <base>/api calls from the seed data and serves the
// placeholder images under <base>/images/.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class BackendServer
{
	/** The request envelope the app sends (Request/clsAPIRequest). */
	static final class ApiRequest
	{
		String Controller;
		String Action;
		Map<String, String> Arguments;
	}

	/** A request's arguments: missing ones read as "", values are trimmed. */
	static final class Args
	{
		private final Map<String, String> values;

		Args(Map<String, String> values)
		{
			this.values = values == null ? new LinkedHashMap<>() : values;
		}

		String get(String key)
		{
			String v = values.get(key);
			return v == null ? "" : v.trim();
		}

		boolean ar()
		{
			return "ar".equalsIgnoreCase(get("language"));
		}

		/** The English or the Arabic text, by the request's language. */
		String t(String en, String ar)
		{
			return ar() && ar != null && !ar.isEmpty() ? ar : en;
		}
	}

	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store;
	private final Path imagesDir;
	private final AccountActions account;
	private final CatalogActions catalog;
	private final OrderActions orders;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private BackendServer(int port, Store store, Path imagesDir) throws IOException
	{
		this.store = store;
		this.imagesDir = imagesDir;
		this.account = new AccountActions(store);
		this.catalog = new CatalogActions(store);
		this.orders = new OrderActions(store);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", this::handleApi);
		server.createContext("/images/", this::handleImage);
		executor = Executors.newFixedThreadPool(4);
		server.setExecutor(executor);
	}

	/**
	 * Binds 127.0.0.1 (port 0 = a free port) with fresh state loaded from the seed data: the file in
	 * system property stubserver.data, else stubs/server/data.json; images from the folder in
	 * stubserver.images, else stubs/server/images (both relative to the working directory).
	 */
	public static BackendServer start(int port) throws IOException
	{
		Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json"));
		Path images = Paths.get(System.getProperty("stubserver.images", "stubs/server/images")).toAbsolutePath().normalize();
		BackendServer s = new BackendServer(port, Store.load(data), images);
		s.server.start();
		return s;
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public String baseUrl()
	{
		return "http://127.0.0.1:" + port();
	}

	public void stop()
	{
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer s = start(port);
		System.out.println("Backend stand-in listening on " + s.baseUrl() + " (API " + s.baseUrl() + "/api, images "
				+ s.baseUrl() + "/images/)");
	}

	// ---- HTTP ----

	private void handleApi(HttpExchange ex) throws IOException
	{
		try
		{
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod()))
			{
				send(ex, 405, "text/plain; charset=utf-8", "Use POST".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			String json = gson.toJson(answer(body));
			send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	private void handleImage(HttpExchange ex) throws IOException
	{
		try
		{
			String name = ex.getRequestURI().getPath().substring("/images/".length());
			Path file = imagesDir.resolve(name).normalize();
			boolean plainName = !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
			if (!"GET".equalsIgnoreCase(ex.getRequestMethod()) || !plainName || !file.startsWith(imagesDir)
					|| !Files.isRegularFile(file))
			{
				send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = name.toLowerCase().endsWith(".png") ? "image/png" : "application/octet-stream";
			send(ex, 200, type, Files.readAllBytes(file));
		}
		finally
		{
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		in.transferTo(buf);
		return buf.toByteArray();
	}

	// ---- Envelope and dispatch ----

	/** The whole reply: {"Error":{...},"Response":...}. */
	private Map<String, Object> answer(String body)
	{
		String action = "";
		try
		{
			ApiRequest req;
			try
			{
				req = gson.fromJson(body, ApiRequest.class);
			}
			catch (JsonParseException e)
			{
				throw new Store.Refusal("The request could not be read.");
			}
			if (req == null || req.Action == null) throw new Store.Refusal("The request could not be read.");
			action = req.Action;
			if (!"User".equals(req.Controller)) throw new Store.Refusal("Unknown controller: " + req.Controller);
			Object response;
			synchronized (store)
			{
				response = dispatch(action, new Args(req.Arguments));
			}
			return envelope(0, "", null, response);
		}
		catch (Store.Refusal r)
		{
			return envelope(1, action.isEmpty() ? "Refused" : action + " refused", r.getMessage(), null);
		}
		catch (RuntimeException e)
		{
			// A fault of this stand-in: tell the client, and show the trace on the console.
			e.printStackTrace();
			return envelope(2, action + " failed: " + e, "The request could not be processed.", null);
		}
	}

	private static Map<String, Object> envelope(int code, String description, String message, Object response)
	{
		Map<String, Object> error = new LinkedHashMap<>();
		error.put("ErrorCode", code);
		error.put("ErrorDescription", description);
		error.put("ErrorMessage", message);
		Map<String, Object> reply = new LinkedHashMap<>();
		reply.put("Error", error);
		reply.put("Response", response);
		return reply;
	}

	private Object dispatch(String action, Args a)
	{
		switch (action)
		{
			// Start-up, account, addresses, pages
			case "Wjbaatpointperaed": return account.pointRate(a);
			case "getUsersNewOrderCount": return account.newOrderCount(a);
			case "getLogin": return account.login(a);
			case "setRegister": return account.register(a);
			case "getAccountDetails": return account.accountDetails(a);
			case "setAccountDetails": return account.saveAccountDetails(a);
			case "setUserlanguage": return account.setLanguage(a);
			case "UnSetDeviceToken": return account.unsetDeviceToken(a);
			case "getForgotpassword": return account.forgotPassword(a);
			case "setChangepassword": return account.changePassword(a);
			case "getDeliveryAddress": return account.addresses(a);
			case "setDeliveryAddress": return account.addAddress(a);
			case "DeleteDeliveryAddress": return account.deleteAddress(a);
			case "getStaticpagelist": return account.pageList(a);
			case "getStaticpage": return account.page(a);
			case "getTermsCondition": return account.terms(a);
			case "getContact": return account.contact(a);
			// Location, cuisines, restaurants, menu, offers
			case "getCities": return catalog.cities(a);
			case "getCityarea": return catalog.cityAreas(a);
			case "getLocationAreaByCityID": return catalog.deliveryAreas(a);
			case "getCuisinesNew": return catalog.cuisines(a);
			case "getRestaurants": return catalog.restaurants(a);
			case "getRestaurantdetails": return catalog.restaurantDetails(a);
			case "getRestaurant": return catalog.restaurant(a);
			case "getCuisines": return catalog.mealCategories(a);
			case "getMeals": return catalog.meals(a);
			case "getMealsFavourite": return catalog.favourite(a);
			case "getMealsDetail": return catalog.mealDetail(a);
			case "getMealsOptionItem": return catalog.optionItems(a);
			case "getOffers": return catalog.offers(a);
			// Checkout, orders, ratings
			case "getOrderDeliveryTypes": return orders.deliveryTypes(a);
			case "getRestaurantDeliveryCharge": return orders.deliveryCharge(a);
			case "getCustomerAvailable": return orders.customerAvailable(a);
			case "setOrder": return orders.placeOrder(a);
			case "setOrderStatus": return orders.setPaymentStatus(a);
			case "getUserOrderList": return orders.orderList(a);
			case "getOrderDetail": return orders.orderDetail(a);
			case "setRestaurantRatingComment": return orders.rate(a);
			default: throw new Store.Refusal("Unknown action: " + action);
		}
	}
}
