/*
 * Stand-in for the app's web service (<service>/mapp/Service.asmx/<method>) and, through
 * MapsStandIn, for Google's map web services, neither of which can be had here. It listens on
 * 127.0.0.1 and keeps real state in memory: accounts with passwords, cards, phones, e-mails,
 * addresses and promo codes (seeded from stub/accounts.json), reservations and their vehicles.
 * Each ws_* method reads the "inParm" JSON that the app's WebServiceRequestBuilder makes and answers
 * JSON in the shapes that the app's own parsing reads, inside the XML string wrapper of an ASMX
 * service. Mail and SMS that the service would send go to an outbox (outbox(), or GET /outbox);
 * the confirmation links in them are served under /confirm. The chauffeur's vehicle is a plain
 * stand-in too: it sets off towards the pick-up when a car is booked and moves at a steady speed.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceStandIn {
	/** Average speed of the stand-in vehicle, in metres a second. */
	private static final double VEHICLE_SPEED = 10;
	private static final String RES_TIME = "MM/dd/yyyy hh:mm a";

	private final HttpServer server;
	private MapsStandIn maps;
	private final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> corporateAccounts = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> promoCodes = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> reservations = new LinkedHashMap<String, JSONObject>();
	private final Map<String, String> confirmations = new LinkedHashMap<String, String>();
	private final List<String> confirmed = new ArrayList<String>();
	private final List<String> outbox = new ArrayList<String>();
	private JSONObject carTypes;
	private final Random random = new Random();
	private int nextId = 1000;

	public static ServiceStandIn start() throws Exception {
		return new ServiceStandIn();
	}

	private ServiceStandIn() throws Exception {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mapp/Service.asmx/", exchange -> serve(exchange));
		server.createContext("/maps/api/", exchange -> reply(exchange, "application/json", maps.answer(exchange.getRequestURI())));
		server.createContext("/confirm", exchange -> {
			String code = exchange.getRequestURI().getQuery().replace("code=", "");
			reply(exchange, "text/plain", confirm(code) ? "Confirmed." : "This link is not valid.");
		});
		server.createContext("/outbox", exchange -> reply(exchange, "text/plain", String.join("\n\n", outbox())));
		// The car types' pictures, at the ImageURL that the car list answers.
		server.createContext("/cars/", exchange -> reply(exchange, "image/png",
				ServiceStandIn.class.getClassLoader().getResourceAsStream("stub" + exchange.getRequestURI().getPath()).readAllBytes()));
		server.start();
	}

	/** Back to the seeded accounts, with no reservations and an empty outbox. */
	public synchronized void reset() throws Exception {
		accounts.clear();
		corporateAccounts.clear();
		promoCodes.clear();
		reservations.clear();
		confirmations.clear();
		confirmed.clear();
		outbox.clear();
		JSONObject seed = new JSONObject(resource("stub/accounts.json"));
		JSONArray jAccounts = seed.getJSONArray("Accounts");
		for (int i = 0; i < jAccounts.length(); i++) {
			JSONObject account = jAccounts.getJSONObject(i);
			accounts.put(account.getString("EmailAddress").toLowerCase(Locale.US), account);
			JSONArray cards = account.getJSONArray("CCList");
			for (int j = 0; j < cards.length(); j++) {
				cards.put(j, storedCard(cards.getJSONObject(j), cards.getJSONObject(j).getString("ID")));
			}
		}
		JSONArray jCorporate = seed.getJSONArray("CorporateAccounts");
		for (int i = 0; i < jCorporate.length(); i++) {
			corporateAccounts.put(jCorporate.getJSONObject(i).getString("AccountNum"), jCorporate.getJSONObject(i));
		}
		JSONArray jPromo = seed.getJSONArray("PromoCodes");
		for (int i = 0; i < jPromo.length(); i++) {
			promoCodes.put(jPromo.getJSONObject(i).getString("PromoCode").toUpperCase(Locale.US), jPromo.getJSONObject(i));
		}
		carTypes = seed.getJSONObject("CarTypes");
		maps = new MapsStandIn(seed.getJSONObject("MapKeys"));
	}

	/** The base address that the app's ConstantData.SERVICE_URL takes. */
	public String serviceUrl() {
		return baseUrl() + "/mapp/Service.asmx/";
	}

	/** The base address that the app's ConstantData.MAPS_URL takes. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public synchronized List<String> outbox() {
		return new ArrayList<String>(outbox);
	}

	/** Follows a confirmation link that a mail or SMS of the outbox carries. */
	public synchronized boolean confirm(String code) {
		String address = confirmations.remove(code);
		if (address == null) {
			return false;
		}
		confirmed.add(address);
		return true;
	}

	private static String resource(String name) throws Exception {
		InputStream in = ServiceStandIn.class.getClassLoader().getResourceAsStream(name);
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().replaceFirst(".*/", "");
		String json;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject request = new JSONObject();
			for (String pair : body.split("&")) {
				if (pair.startsWith("inParm=")) {
					request = new JSONObject(URLDecoder.decode(pair.substring(7), "UTF-8"));
				}
			}
			synchronized (this) {
				json = handle(method, request).toString();
			}
		} catch (Exception e) {
			// A real ASMX service answers a failure with HTTP 500 and an error page; here it is a
			// 200 with Code 0 inside the usual wrapper.
			json = "{\"ReturnStatus\":{\"Code\":0,\"Message\":" + JSONObject.quote("The service failed: " + e) + "}}";
		}
		// The JSON goes in without XML escaping, unlike a real ASMX string answer, which escapes
		// &, < and >.
		reply(exchange, "text/xml; charset=utf-8",
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + json + "</string>");
	}

	private static void reply(HttpExchange exchange, String type, String text) throws IOException {
		reply(exchange, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static JSONObject status(int code, String message) throws Exception {
		return new JSONObject().put("ReturnStatus", new JSONObject().put("Code", code).put("Message", message));
	}

	private static JSONObject code(int code, String message) throws Exception {
		return new JSONObject().put("Code", code).put("Message", message);
	}

	private void send(String to, String subject, String text) {
		outbox.add("To: " + to + "\nSubject: " + subject + "\n\n" + text);
	}

	private JSONObject account(JSONObject request) throws Exception {
		String userId = request.optString("UserID");
		for (JSONObject account : accounts.values()) {
			if (account.getString("UserID").equals(userId)) {
				return account;
			}
		}
		throw new Exception("no customer " + userId);
	}

	private JSONObject handle(String method, JSONObject request) throws Exception {
		switch (method) {
		case "ws_Login":
			return login(request);
		case "SendMailForgotPassword":
			return forgotPassword(request);
		case "SendMailChangePassword":
			return changePassword(request);
		case "ws_SendConfirmationEmailMsg":
			return sendConfirmation(request.getString("emailId"), "e-mail", request.optString("firstName"));
		case "ws_SendConfirmationSMSMsg":
			return sendConfirmation(request.getString("phoneNumber"), "text", request.optString("firstName"));
		case "ws_VerifyEmailByUser":
			return code(confirmed.contains(request.getString("emailId")) ? 1 : 0, "");
		case "ws_VerifyPhoneNumberByUser":
			return code(confirmed.contains(request.getString("phoneNumber")) ? 1 : 0, "");
		case "ws_Register":
			return register(request);
		case "ws_UpdateCustomerName":
			return updateName(request);
		case "ws_SetCustomerPicture":
			account(request).put("Picture", request.getString("Picture"));
			return code(1, "Your picture is saved.");
		case "ws_GetCustomerPicture":
			JSONObject owner = account(request);
			return owner.has("Picture") ? status(1, "").put("Picture", owner.getString("Picture")) : status(0, "No picture.");
		case "ws_SetPhoneNumber":
			return setContact(request, "PhoneContacts", "PhoneNum");
		case "ws_RemovePhoneNumber":
			return removeContact(request, "PhoneContacts", "PhoneNum");
		case "ws_SetEmail":
			return setContact(request, "EmailContacts", "EmailAddress");
		case "ws_RemoveEmail":
			return removeContact(request, "EmailContacts", "EmailAddress");
		case "ws_ValidateAcctReq":
			return validateAcctReq(request);
		case "ws_ValidateCC":
			String problem = cardProblem(request.getJSONObject("CCInfo"));
			return code(problem == null ? 1 : 0, problem == null ? "The card is valid." : problem);
		case "ws_AddCC":
			return addCard(request);
		case "ws_RemoveCC":
			return removeCard(request);
		case "ws_GetCustomerAddresses":
			return status(1, "").put("CustomerAddresses", account(request).getJSONArray("CustomerAddresses"));
		case "ws_SetCustomerAddress":
			return setAddress(request);
		case "ws_RemoveCustomerAddress":
			return removeAddress(request);
		case "ws_CorporateContactUs":
			return contactUs(request);
		case "ws_GetTermsPage":
			return page("terms");
		case "ws_GetFAQPage":
			return page("faq");
		case "ws_GetAboutUsPage":
			return page("about");
		case "ws_GetSupportPage":
			return page("support");
		case "ws_LoadVehicleTypes":
			JSONArray types = new JSONArray(carTypes.getJSONArray("VehicleList").toString());
			for (int i = 0; i < types.length(); i++) {
				types.getJSONObject(i).put("ImageURL", baseUrl() + types.getJSONObject(i).getString("ImageURL"));
			}
			return status(1, "").put("VehicleList", types);
		case "ws_GetCarList":
			return carList(request);
		case "ws_VerifyPromoCode":
			return verifyPromo(request);
		case "ws_BookACar":
			return book(request.getJSONObject("ResInfo"));
		case "ws_GetUpcomingRides":
			return rides(request, null, null);
		case "ws_GetHistoryRides":
			return rides(request, request.getString("FromDate"), request.getString("ToDate"));
		default:
			return reservationMethod(method, request);
		}
	}

	// ---------------------------------------------------------------- accounts

	private JSONObject custInfo(JSONObject account) throws Exception {
		JSONObject info = new JSONObject(account.toString());
		info.remove("Password");
		info.remove("Picture");
		info.put("gglGeoCodeClientId", maps.clientId());
		info.put("gglGeoCodeKey", maps.signingKey());
		info.put("gglPlaceAndKey", maps.placesKey());
		JSONArray current = new JSONArray();
		for (JSONObject res : reservations.values()) {
			if (res.getString("UserID").equals(account.getString("UserID")) && isUpcoming(res)) {
				current.put(rideInfo(res));
			}
		}
		info.put("CurrentRes", current);
		JSONArray promo = new JSONArray();
		for (int i = 0; i < account.getJSONArray("PromoCodes").length(); i++) {
			promo.put(promoCodes.get(account.getJSONArray("PromoCodes").getString(i)));
		}
		info.remove("PromoCodes");
		info.put("PromoList", promo);
		return info;
	}

	private JSONObject login(JSONObject request) throws Exception {
		JSONObject account = accounts.get(request.getString("EmailAddress").toLowerCase(Locale.US));
		if (account == null || !account.getString("Password").equals(request.getString("Password"))) {
			return status(0, "The e-mail address or the password is wrong.");
		}
		account.put("DeviceToken", request.optString("DeviceToken"));
		return status(1, "Welcome back.").put("CustInfo", custInfo(account));
	}

	private JSONObject forgotPassword(JSONObject request) throws Exception {
		JSONObject account = accounts.get(request.getString("emailId").toLowerCase(Locale.US));
		if (account == null) {
			return new JSONObject().put("Status", "No account has this e-mail address.");
		}
		String password = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
		account.put("Password", password);
		send(account.getString("EmailAddress"), "Your new password",
				"Hello " + account.getString("FirstName") + ", your new password is " + password + ".");
		return new JSONObject().put("Status", "A new password has been sent to " + account.getString("EmailAddress") + ".");
	}

	private JSONObject changePassword(JSONObject request) throws Exception {
		JSONObject account = accounts.get(request.getString("emailId").toLowerCase(Locale.US));
		if (account == null) {
			return new JSONObject().put("Status", "No account has this e-mail address.");
		}
		String code = UUID.randomUUID().toString();
		confirmations.put(code, "password:" + account.getString("EmailAddress"));
		send(account.getString("EmailAddress"), "Change your password", "Hello " + request.optString("FirstName")
				+ ", follow " + baseUrl() + "/confirm?code=" + code + " to choose a new password.");
		return new JSONObject().put("Status", "1");
	}

	private JSONObject sendConfirmation(String address, String kind, String firstName) throws Exception {
		if (address.trim().isEmpty()) {
			return code(0, "There is no " + kind + " to confirm.");
		}
		String code = UUID.randomUUID().toString();
		confirmations.put(code, address);
		send(address, "Confirm your " + kind, "Hello " + firstName + ", confirm your " + kind + " at "
				+ baseUrl() + "/confirm?code=" + code);
		return code(1, "A confirmation has been sent to " + address + ".");
	}

	/** A corporate registration needs the customer's name on the account's list of employees. */
	private boolean onCorporateList(JSONObject account) throws Exception {
		JSONObject corporate = corporateAccounts.get(account.optString("AccountNum"));
		if (corporate == null) {
			return false;
		}
		JSONArray employees = corporate.getJSONArray("Employees");
		for (int i = 0; i < employees.length(); i++) {
			if (employees.getString(i).equalsIgnoreCase(account.getString("FirstName") + " " + account.getString("LastName"))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject register(JSONObject request) throws Exception {
		String email = request.getString("EmailAddress").trim();
		if (accounts.containsKey(email.toLowerCase(Locale.US))) {
			return status(3, "You are already registered. Please sign in.");
		}
		if (!confirmed.contains(email) || !confirmed.contains(request.optString("MobileCountryCode") + request.getString("MobileNumber"))) {
			return status(0, "Please confirm your e-mail address and phone number first.");
		}
		boolean retail = "RETAILCC".equals(request.optString("AccountNumber"));
		if (retail && !request.has("CCInfo")) {
			return status(0, "Must provide Credit Card Info for Retail Registeration");
		}
		if (!retail && !corporateAccounts.containsKey(request.optString("AccountNumber"))) {
			return status(0, "No corporate account has the number " + request.optString("AccountNumber") + ".");
		}
		if (request.has("CCInfo")) {
			String problem = cardProblem(request.getJSONObject("CCInfo"));
			if (problem != null) {
				return status(0, problem);
			}
		}
		JSONObject account = new JSONObject();
		account.put("UserID", String.valueOf(nextId++));
		account.put("EmailAddress", email);
		account.put("Password", request.getString("Password"));
		account.put("FirstName", request.getString("FirstName"));
		account.put("LastName", request.getString("LastName"));
		account.put("PhoneCountryCode", request.optString("MobileCountryCode"));
		account.put("PhoneNum", request.getString("MobileNumber"));
		account.put("CustomerType", retail ? "1" : "2");
		account.put("PaymentType", retail ? "2" : "1");
		account.put("AccountNum", retail ? "" : request.getString("AccountNumber"));
		account.put("AccountName", retail ? "" : corporateAccounts.get(request.getString("AccountNumber")).getString("AccountName"));
		account.put("AcctReqs", retail ? new JSONArray() : corporateAccounts.get(request.getString("AccountNumber")).getJSONArray("AcctReqs"));
		account.put("PhoneContacts", new JSONArray());
		account.put("EmailContacts", new JSONArray());
		account.put("CustomerAddresses", new JSONArray());
		account.put("PromoCodes", new JSONArray().put("WELCOME10"));
		account.put("CCList", new JSONArray());
		if (request.has("CCInfo")) {
			account.getJSONArray("CCList").put(storedCard(request.getJSONObject("CCInfo"), String.valueOf(nextId++)));
		}
		accounts.put(email.toLowerCase(Locale.US), account);
		if (!retail && !onCorporateList(account)) {
			account.put("Pending", true);
			return status(2, "Your name is not on the list of " + account.getString("AccountName")
					+ ". Please check your details.").put("CustInfo", custInfo(account));
		}
		return status(1, "Welcome! You are registered.").put("CustInfo", custInfo(account));
	}

	private JSONObject updateName(JSONObject request) throws Exception {
		JSONObject account = account(request);
		if (request.getString("FirstName").trim().isEmpty() || request.getString("LastName").trim().isEmpty()) {
			return status(0, "The first and last names can't be empty.");
		}
		account.put("FirstName", request.getString("FirstName").trim());
		account.put("LastName", request.getString("LastName").trim());
		if (!request.optString("MobileNumber").isEmpty()) {
			account.put("PhoneNum", request.getString("MobileNumber"));
		}
		if (request.has("MobileCountryCode")) {
			account.put("PhoneCountryCode", request.getString("MobileCountryCode"));
		}
		if (account.optBoolean("Pending")) {
			if (!onCorporateList(account)) {
				return status(2, "Your name is still not on the list of " + account.getString("AccountName") + ".")
						.put("CustInfo", custInfo(account));
			}
			account.remove("Pending");
		}
		return status(1, "Your details are saved.").put("CustInfo", custInfo(account));
	}

	private JSONObject setContact(JSONObject request, String list, String key) throws Exception {
		JSONObject account = account(request);
		String value = request.getString(key).trim();
		if (value.isEmpty()) {
			return status(0, "Please enter the " + (key.equals("PhoneNum") ? "phone number." : "e-mail address."));
		}
		JSONObject contact = new JSONObject();
		for (String field : new String[] { "PhoneNum", "NickName", "MobilePhone", "CountryCode", "SendText", "EmailAddress" }) {
			if (request.has(field)) {
				contact.put(field, request.get(field));
			}
		}
		JSONArray contacts = account.getJSONArray(list);
		for (int i = 0; i < contacts.length(); i++) {
			if (contacts.getJSONObject(i).getString(key).equals(value)) {
				contacts.put(i, contact);
				return status(1, "Saved.");
			}
		}
		contacts.put(contact);
		return status(1, "Added.");
	}

	private JSONObject removeContact(JSONObject request, String list, String key) throws Exception {
		JSONArray contacts = account(request).getJSONArray(list);
		for (int i = 0; i < contacts.length(); i++) {
			if (contacts.getJSONObject(i).getString(key).equals(request.getString(key).trim())) {
				contacts.remove(i);
				return status(1, "Removed.");
			}
		}
		return status(0, "This contact is not on your account.");
	}

	/** Each answer must fit its requirement: one of its listed values, or its mask. */
	private JSONObject validateAcctReq(JSONObject request) throws Exception {
		JSONObject account = account(request);
		JSONArray reqs = account.getJSONArray("AcctReqs");
		JSONArray values = request.getJSONArray("AcctReqValues");
		for (int i = 0; i < values.length(); i++) {
			JSONObject value = values.getJSONObject(i);
			for (int j = 0; j < reqs.length(); j++) {
				JSONObject req = reqs.getJSONObject(j);
				if (!req.getString("ReqNum").equals(value.getString("ReqNum"))) {
					continue;
				}
				String entered = value.getString("ValueEntered").trim();
				if (!fits(req, entered)) {
					return status(0, req.getString("Label") + " is not valid.");
				}
				// The booking marks a kept answer "Y", the profile "S".
				if ("Y".equals(value.optString("Save")) || "S".equals(value.optString("Save"))) {
					req.put("DefValue", entered);
					req.put("Save", "Y");
				}
			}
		}
		return status(1, "Thank you.");
	}

	private static boolean fits(JSONObject req, String entered) throws Exception {
		if (entered.isEmpty()) {
			return false;
		}
		// VCode "5" picks from the list; any other code with a list must type one of its values.
		if (req.getJSONArray("VerifyList").length() > 0) {
			JSONArray list = req.getJSONArray("VerifyList");
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).getString("Display").equalsIgnoreCase(entered)
						|| list.getJSONObject(i).getString("Code").equalsIgnoreCase(entered)) {
					return true;
				}
			}
			return false;
		}
		String mask = req.optString("Mask");
		if (mask.isEmpty()) {
			return true;
		}
		if (mask.length() != entered.length()) {
			return false;
		}
		for (int i = 0; i < mask.length(); i++) {
			char m = mask.charAt(i), c = entered.charAt(i);
			if ((m == '#' && !Character.isDigit(c)) || (m == '!' && !Character.isLetter(c)) || (m != '#' && m != '!' && m != c)) {
				return false;
			}
		}
		return true;
	}

	// ---------------------------------------------------------------- cards and addresses

	/** The first day after the card's month, for an expiry sent as "MM/YYYY". */
	private static long expiryEnd(String expiry) {
		String[] parts = expiry.split("/");
		Calendar end = Calendar.getInstance();
		end.clear();
		end.set(Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[0].trim()) - 1, 1);
		end.add(Calendar.MONTH, 1);
		return end.getTimeInMillis();
	}

	/** Null when the card passes: a number with a good check digit, a future expiry, a CVV. */
	private String cardProblem(JSONObject card) throws Exception {
		String number = card.optString("CardNum").replaceAll("[ -]", "");
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (digit < 0 || digit > 9) {
				return "The card number is not valid.";
			}
			sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
		}
		if (number.length() < 13 || sum % 10 != 0) {
			return "The card number is not valid.";
		}
		try {
			if (expiryEnd(card.getString("ExpirationDate")) <= System.currentTimeMillis()) {
				return "The card has expired.";
			}
		} catch (Exception e) {
			return "The expiry date is not valid.";
		}
		if (card.has("SecurityCode") && !card.getString("SecurityCode").matches("\\d{3,4}")) {
			return "The security code is not valid.";
		}
		return null;
	}

	/** A card as the service keeps it: with an id, and its expiry as a JSON date of that month. */
	private JSONObject storedCard(JSONObject card, String id) throws Exception {
		JSONObject stored = new JSONObject(card.toString());
		stored.put("ID", id);
		stored.put("CardNum", card.getString("CardNum").replaceAll("[ -]", ""));
		Calendar month = Calendar.getInstance();
		month.setTimeInMillis(expiryEnd(card.getString("ExpirationDate")));
		month.add(Calendar.MONTH, -1);
		stored.put("ExpirationDate", "/Date(" + month.getTimeInMillis() + ")/");
		return stored;
	}

	private JSONObject addCard(JSONObject request) throws Exception {
		JSONObject account = account(request);
		JSONObject card = request.getJSONObject("CCInfo");
		String problem = cardProblem(card);
		if (problem != null) {
			return status(0, problem).put("Message", problem);
		}
		JSONArray cards = account.getJSONArray("CCList");
		if (!"0".equals(card.optString("ID", "0"))) {
			for (int i = 0; i < cards.length(); i++) {
				if (cards.getJSONObject(i).getString("ID").equals(card.getString("ID"))) {
					cards.put(i, storedCard(card, card.getString("ID")));
					return status(1, "The card is changed.").put("CCList", cards);
				}
			}
		}
		cards.put(storedCard(card, String.valueOf(nextId++)));
		return status(1, "The card is added.").put("CCList", cards);
	}

	private JSONObject removeCard(JSONObject request) throws Exception {
		JSONArray cards = account(request).getJSONArray("CCList");
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getString("ID").equals(request.getJSONObject("CCInfo").getString("ID"))) {
				cards.remove(i);
				return status(1, "The card is removed.").put("CCList", cards);
			}
		}
		return status(0, "This card is not on your account.").put("CCList", cards);
	}

	private JSONObject setAddress(JSONObject request) throws Exception {
		JSONObject address = request.getJSONObject("CustomerAddress");
		if (address.optString("NickName").trim().isEmpty()) {
			return code(0, "Please enter a nickname.");
		}
		JSONArray addresses = account(request).getJSONArray("CustomerAddresses");
		for (int i = 0; i < addresses.length(); i++) {
			if (addresses.getJSONObject(i).getString("AddressID").equals(address.getString("AddressID"))) {
				addresses.put(i, address);
				return code(1, "The address is saved.");
			}
		}
		address.put("AddressID", String.valueOf(nextId++));
		addresses.put(address);
		return code(1, "The address is added to your favourites.");
	}

	private JSONObject removeAddress(JSONObject request) throws Exception {
		JSONArray addresses = account(request).getJSONArray("CustomerAddresses");
		String id = request.getJSONObject("CustomerAddress").getString("AddressID");
		for (int i = 0; i < addresses.length(); i++) {
			if (addresses.getJSONObject(i).getString("AddressID").equals(id)) {
				addresses.remove(i);
				return code(1, "The address is removed.");
			}
		}
		return code(0, "This address is not on your account.");
	}

	// ---------------------------------------------------------------- corporate contact and pages

	private JSONObject contactUs(JSONObject request) throws Exception {
		if (request.optString("CompanyName").trim().isEmpty()) {
			return status(0, "Please enter the company's name.");
		}
		String number = "C" + (nextId++);
		JSONObject corporate = new JSONObject().put("AccountNum", number).put("AccountName", request.getString("CompanyName"))
				.put("Employees", new JSONArray().put(request.getString("Name"))).put("AcctReqs", new JSONArray());
		corporateAccounts.put(number, corporate);
		send("sales@service.example", "Corporate account request", request.toString(2));
		return status(1, "Thank you, your account " + number + " is opened.").put("AccountNum", number)
				.put("AccountName", request.getString("CompanyName"));
	}

	private JSONObject page(String name) throws Exception {
		InputStream in = ServiceStandIn.class.getClassLoader().getResourceAsStream("stub/pages/" + name + ".html");
		if (in == null) {
			return status(0, "This page is not available.");
		}
		return status(1, "").put("HtmlDoc", new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- cars, fares and booking

	/** Straight-line distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double tripKm(JSONObject start, JSONObject end) throws Exception {
		JSONObject a = start.getJSONObject("GPS"), b = end.getJSONObject("GPS");
		return distance(a.getDouble("Latitude"), a.getDouble("Longitude"), b.getDouble("Latitude"), b.getDouble("Longitude")) / 1000;
	}

	/** The fare of one car type: its base, per kilometre or per hour for an hourly trip. */
	private static double fare(JSONObject car, String tripType, double km, int hours) throws Exception {
		double fare = tripType.equals("3") ? car.getDouble("PerHour") * Math.max(hours, 1)
				: car.getDouble("Base") + car.getDouble("PerKm") * km;
		return Math.round((tripType.equals("2") ? fare * 2 : fare) * 100) / 100.0;
	}

	private JSONObject carList(JSONObject request) throws Exception {
		JSONObject start = request.getJSONObject("StartLocation");
		if (start.getJSONObject("GPS").getDouble("Latitude") == 0 && start.getJSONObject("GPS").getDouble("Longitude") == 0) {
			return status(0, "The pick-up address has no position.");
		}
		String tripType = request.optString("TripType", "1");
		double km = tripType.equals("3") ? 0 : tripKm(start, request.getJSONObject("EndLocation"));
		int hours = Integer.parseInt(request.optString("Hours", "0"));
		String requests = request.optJSONArray("SpecialRequest") == null ? "" : request.getJSONArray("SpecialRequest").toString();
		JSONArray list = new JSONArray();
		JSONArray cars = carTypes.getJSONArray("VehicleList");
		for (int i = 0; i < cars.length(); i++) {
			JSONObject car = cars.getJSONObject(i);
			if (requests.contains("NOSUV") && car.getString("CarTypeCode").equals("SUV")) {
				continue;
			}
			list.put(new JSONObject().put("CarTypeCode", car.getString("CarTypeCode")).put("CarName", car.getString("CarTypeName"))
					.put("Price", String.format(Locale.US, "%.2f", fare(car, tripType, km, hours)))
					.put("ETA", (5 + 3 * i) + " min").put("Description", car.getString("Description"))
					.put("ImageURL", baseUrl() + car.getString("ImageURL")).put("TipAllowed", "Y").put("PromoAllowed", "Y"));
		}
		return status(1, "").put("CarList", list);
	}

	/** The promo code's discount on the price, when the customer holds a code still valid. */
	private JSONObject verifyPromo(JSONObject request) throws Exception {
		JSONObject account = account(request);
		String code = request.getString("PromoCode").trim().toUpperCase(Locale.US);
		JSONObject promo = promoCodes.get(code);
		boolean held = false;
		for (int i = 0; i < account.getJSONArray("PromoCodes").length(); i++) {
			held |= account.getJSONArray("PromoCodes").getString(i).equals(code);
		}
		if (promo == null || !held) {
			return status(0, "The promo code " + code + " is not valid.");
		}
		long validTo = Long.parseLong(promo.getString("ValidTo").replaceAll("[^0-9]", ""));
		if (validTo < System.currentTimeMillis()) {
			return status(0, "The promo code " + code + " has expired.");
		}
		double price = request.getDouble("Price");
		double adjusted = Math.round(price * (100 - promo.getDouble("Percent"))) / 100.0;
		return status(1, "The promo code is applied.").put("AdjustedPrice", adjusted);
	}

	private JSONObject book(JSONObject info) throws Exception {
		JSONObject account = account(info);
		Date resTime;
		try {
			resTime = new SimpleDateFormat(RES_TIME, Locale.US).parse(info.getString("ResTime"));
		} catch (Exception e) {
			return status(0, "Please choose the date and time of the ride.");
		}
		if (resTime.before(new Date(System.currentTimeMillis() - 60000))) {
			return status(0, "The time of the ride has passed.");
		}
		if (info.getJSONObject("PickupLocation").getString("FullAddress").trim().isEmpty()) {
			return status(0, "Please choose the pick-up address.");
		}
		boolean chargedToAccount = account.getString("CustomerType").equals("2") && account.getString("PaymentType").equals("1");
		if (!chargedToAccount && !hasCard(account, info.optString("CCID"))) {
			return status(0, "Please choose the card that pays for the ride.");
		}
		JSONObject car = null;
		for (int i = 0; i < carTypes.getJSONArray("VehicleList").length(); i++) {
			if (carTypes.getJSONArray("VehicleList").getJSONObject(i).getString("CarTypeCode").equals(info.optString("CarType"))) {
				car = carTypes.getJSONArray("VehicleList").getJSONObject(i);
			}
		}
		if (car == null) {
			return status(0, "Please choose a car.");
		}
		double fare = fare(car, info.getString("TripType"), info.getString("TripType").equals("3") ? 0
				: tripKm(info.getJSONObject("PickupLocation"), info.getJSONObject("DropOffLocation")),
				Integer.parseInt(info.optString("Hours", "0")));
		JSONObject res = new JSONObject(info.toString());
		String resNum = "R" + (nextId++);
		res.put("ResNum", resNum);
		res.put("Fare", fare);
		if (!info.optString("PromoCode").isEmpty()) {
			JSONObject promo = verifyPromo(new JSONObject().put("UserID", info.getString("UserID"))
					.put("PromoCode", info.getString("PromoCode")).put("Price", fare));
			if (promo.getJSONObject("ReturnStatus").getInt("Code") != 1) {
				return promo;
			}
			res.put("Fare", promo.getDouble("AdjustedPrice"));
		}
		res.put("ResState", "Booked");
		res.put("ResStatus", "Confirmed");
		res.put("CanCancel", "Y");
		res.put("CanChange", "Y");
		res.put("BookedAt", System.currentTimeMillis());
		// The stand-in vehicle sets off 3 km north of the pick-up.
		JSONObject pickup = info.getJSONObject("PickupLocation").getJSONObject("GPS");
		res.put("VehicleStart", new JSONObject().put("Latitude", pickup.getDouble("Latitude") + 0.027)
				.put("Longitude", pickup.getDouble("Longitude")));
		res.put("VehicleInfo", new JSONObject().put("VehicleID", "V" + (nextId++)).put("DriverName", "Sam Porter")
				.put("PhoneCountryCode", "1").put("PhoneNum", "5555550100").put("VehicleMake", "Lincoln")
				.put("VehicleModel", car.getString("CarTypeName")).put("VehicleColor", "Black").put("LicensePlateNum", "BLR 1024"));
		reservations.put(resNum, res);
		send(account.getString("EmailAddress"), "Your reservation " + resNum,
				"Your car is booked for " + info.getString("ResTime") + ", fare $" + String.format(Locale.US, "%.2f", res.getDouble("Fare")));
		return status(1, "Your car is booked.").put("ResNum", resNum);
	}

	private static boolean hasCard(JSONObject account, String ccid) throws Exception {
		JSONArray cards = account.getJSONArray("CCList");
		for (int i = 0; i < cards.length(); i++) {
			if (cards.getJSONObject(i).getString("ID").equals(ccid)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- trips

	private static boolean isUpcoming(JSONObject res) throws Exception {
		return res.getString("ResState").equals("Booked");
	}

	/** A booked ride whose time is more than three hours past is over. */
	private static void closeIfOver(JSONObject res, long now) throws Exception {
		long at = new SimpleDateFormat(RES_TIME, Locale.US).parse(res.getString("ResTime")).getTime();
		if (isUpcoming(res) && at + 3 * 3600 * 1000L < now) {
			res.put("ResState", "Completed");
			res.put("ResStatus", "Completed");
			res.put("ClosedAt", at);
		}
	}

	private static JSONObject rideInfo(JSONObject res) throws Exception {
		JSONObject ride = new JSONObject();
		for (String key : new String[] { "ResNum", "TripType", "ResTime", "ResState", "ResStatus", "CanCancel", "CanChange", "PickupLocation" }) {
			ride.put(key, res.get(key));
		}
		return ride;
	}

	/** Upcoming rides, or, between two dates (M-d-yyyy), the rides that are over or cancelled. */
	private JSONObject rides(JSONObject request, String from, String to) throws Exception {
		String userId = account(request).getString("UserID");
		SimpleDateFormat dates = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
		long start = from == null ? 0 : dates.parse(from).getTime();
		long end = to == null ? 0 : dates.parse(to).getTime() + 24L * 3600 * 1000;
		JSONArray list = new JSONArray();
		for (JSONObject res : reservations.values()) {
			if (!res.getString("UserID").equals(userId)) {
				continue;
			}
			closeIfOver(res, System.currentTimeMillis());
			if (from == null ? isUpcoming(res) : !isUpcoming(res) && res.getLong("ClosedAt") >= start && res.getLong("ClosedAt") < end) {
				list.put(rideInfo(res));
			}
		}
		return status(1, "").put("RideInfo", list);
	}

	/** Where the stand-in vehicle is now: on the straight way to the pick-up, at a steady speed. */
	private double[] vehiclePosition(JSONObject res, long at) throws Exception {
		JSONObject from = res.getJSONObject("VehicleStart");
		JSONObject to = res.getJSONObject("PickupLocation").getJSONObject("GPS");
		double total = distance(from.getDouble("Latitude"), from.getDouble("Longitude"), to.getDouble("Latitude"), to.getDouble("Longitude"));
		double done = Math.min(1, total == 0 ? 1 : (at - res.getLong("BookedAt")) / 1000.0 * VEHICLE_SPEED / total);
		return new double[] { from.getDouble("Latitude") + (to.getDouble("Latitude") - from.getDouble("Latitude")) * done,
				from.getDouble("Longitude") + (to.getDouble("Longitude") - from.getDouble("Longitude")) * done,
				total * (1 - done) };
	}

	private static JSONObject gps(double latitude, double longitude) throws Exception {
		return new JSONObject().put("Latitude", latitude).put("Longitude", longitude).put("Speed", VEHICLE_SPEED).put("Bearing", 180);
	}

	private JSONObject reservationMethod(String method, JSONObject request) throws Exception {
		JSONObject res = reservations.get(request.optString("ResNum"));
		if (res == null || !res.getString("UserID").equals(account(request).getString("UserID"))) {
			return status(0, "No reservation " + request.optString("ResNum") + " is on your account.");
		}
		long now = System.currentTimeMillis();
		switch (method) {
		case "ws_GetRideDetail":
			JSONObject detail = new JSONObject(res.toString());
			detail.put("PhoneNum", res.optString("PhoneNum"));
			detail.put("EmailAddress", res.optString("EmailAddress"));
			return status(1, "").put("ResDetail", detail);
		case "ws_GetRideReceipt":
			return status(1, "").put("Receipt", String.format(Locale.US,
					"<b>Reservation %s</b><br/>%s<br/>From %s<br/>To %s<br/>Car %s<br/>Fare $%.2f<br/>Tip %.0f%%: $%.2f<br/><b>Total $%.2f</b>",
					res.getString("ResNum"), res.getString("ResTime"), res.getJSONObject("PickupLocation").getString("FullAddress"),
					res.getJSONObject("DropOffLocation").getString("FullAddress"), res.getString("CarType"), res.getDouble("Fare"),
					res.optDouble("TipPercentage", 0), res.getDouble("Fare") * res.optDouble("TipPercentage", 0) / 100,
					res.getDouble("Fare") * (1 + res.optDouble("TipPercentage", 0) / 100)));
		case "ws_GetResState":
			return status(1, "").put("ResState", res.getString("ResState")).put("ResStatus", res.getString("ResStatus"));
		case "ws_GetDriverPicture":
			return status(1, "").put("Picture", Base64.getEncoder().encodeToString(
					ServiceStandIn.class.getClassLoader().getResourceAsStream("stub/driver.png").readAllBytes()));
		case "ws_GetVehicleLocation":
			double[] position = vehiclePosition(res, now);
			return status(1, "").put("VehicleLocation", new JSONObject().put("VehicleID", res.getJSONObject("VehicleInfo").getString("VehicleID"))
					.put("ETA", Math.round(position[2] / VEHICLE_SPEED / 60) + " min").put("GPS", gps(position[0], position[1])));
		case "ws_GetVehiclePath":
			JSONArray path = new JSONArray();
			SimpleDateFormat time = new SimpleDateFormat("hh:mm:ss a", Locale.US);
			for (long at = res.getLong("BookedAt"); at <= now; at += Math.max(1000, (now - res.getLong("BookedAt")) / 5)) {
				double[] point = vehiclePosition(res, at);
				path.put(new JSONObject().put("FuncCode", point[2] == 0 ? "ARRIVED" : "ENROUTE")
						.put("FuncTime", time.format(new Date(at))).put("GPS", gps(point[0], point[1])));
			}
			return status(1, "").put("VehiclePath", path);
		}
		if (!isUpcoming(res)) {
			return status(0, "The reservation " + res.getString("ResNum") + " can't be changed any more.");
		}
		switch (method) {
		case "ws_ResChangePULocation":
			JSONObject pickup = request.getJSONObject("PickupLocation");
			if (pickup.getString("FullAddress").trim().isEmpty()) {
				return status(0, "Please enter the new pick-up address.");
			}
			res.put("PickupLocation", pickup);
			res.put("IsAirportPU", request.optString("IsAirportPU", "N"));
			res.put("VehicleStart", gps(vehiclePosition(res, now)[0], vehiclePosition(res, now)[1]));
			res.put("BookedAt", now);
			return status(1, "The pick-up is now " + pickup.getString("FullAddress") + ".");
		case "ws_ResDriverWaitForMe":
			res.put("ResStatus", "Driver waiting");
			return status(1, "The driver will wait for you.");
		case "ws_FollowCustomerLocation":
			res.put("CustomerGPS", request.getJSONObject("GPS"));
			return status(1, "The driver can see where you are.");
		case "ws_CancelReservation":
		case "ws_ResCancelRequest":
			res.put("ResState", "Cancelled");
			res.put("ResStatus", method.equals("ws_CancelReservation") ? "Cancelled by customer" : "Cancelled by dispatcher");
			res.put("CanCancel", "N");
			res.put("CanChange", "N");
			res.put("ClosedAt", now);
			return status(1, "The reservation " + res.getString("ResNum") + " is cancelled.");
		default:
			return status(0, "Unknown method " + method);
		}
	}
}
