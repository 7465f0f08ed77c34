/*
 * Stand-in for Google's geocoding and places web services, which can't be had here; part of the
 * service stand-in's server. It answers geocode (address and position), place autocomplete,
 * details and nearby-search requests from a small gazetteer (stub/gazetteer.json). Places requests
 * must carry the places key, and geocode requests the client id and an HMAC-SHA1 signature made
 * with the signing key, as the service hands them out at sign-in; any other request is denied.
 */
package stub;

import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

class MapsStandIn {
	private final JSONObject keys;
	private final JSONArray places;

	MapsStandIn(JSONObject keys) throws Exception {
		this.keys = keys;
		InputStream in = MapsStandIn.class.getClassLoader().getResourceAsStream("stub/gazetteer.json");
		places = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	String clientId() throws Exception {
		return keys.getString("ClientId");
	}

	String signingKey() throws Exception {
		return keys.getString("SigningKey");
	}

	String placesKey() throws Exception {
		return keys.getString("PlacesKey");
	}

	private static Map<String, String> query(String rawQuery) throws Exception {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** True when the request carries the signature of its own path and query. */
	private boolean signed(URI uri) throws Exception {
		String raw = uri.getRawPath() + "?" + uri.getRawQuery();
		int at = raw.lastIndexOf("&signature=");
		if (at < 0) {
			return false;
		}
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(Base64.getUrlDecoder().decode(signingKey()), "HmacSHA1"));
		String expected = Base64.getUrlEncoder().encodeToString(mac.doFinal(raw.substring(0, at).getBytes(StandardCharsets.UTF_8)));
		return expected.equals(raw.substring(at + "&signature=".length()));
	}

	String answer(URI uri) {
		try {
			Map<String, String> params = query(uri.getRawQuery());
			String path = uri.getPath();
			if (path.endsWith("/geocode/json")) {
				if (!clientId().equals(params.get("client")) || !signed(uri)) {
					return denied();
				}
				// Google answers a geocode request that has neither address nor latlng with
				// INVALID_REQUEST; in this stub the missing address matches nothing, so the answer
				// is ZERO_RESULTS.
				return params.containsKey("latlng") ? reverse(params.get("latlng")) : geocode(params.get("address"));
			}
			if (!placesKey().equals(params.get("key"))) {
				return denied();
			}
			if (path.endsWith("/place/autocomplete/json")) {
				return autocomplete(params.get("input"));
			} else if (path.endsWith("/place/details/json")) {
				JSONObject place = byId(params.get("placeid"));
				return place == null ? status("NOT_FOUND").toString() : status("OK").put("result", result(place)).toString();
			} else if (path.endsWith("/place/nearbysearch/json")) {
				return nearby(params.get("location"), Double.parseDouble(params.get("radius")));
			}
			return status("INVALID_REQUEST").toString();
		} catch (Exception e) {
			return "{\"status\":\"INVALID_REQUEST\"}";
		}
	}

	private static JSONObject status(String status) throws Exception {
		return new JSONObject().put("status", status);
	}

	private static String denied() throws Exception {
		return status("REQUEST_DENIED").put("error_message", "The key or signature is not valid.").toString();
	}

	private static String label(JSONObject place) throws Exception {
		return place.getString("name").isEmpty() ? place.getString("formatted_address")
				: place.getString("name") + ", " + place.getString("formatted_address");
	}

	private JSONObject byId(String id) throws Exception {
		for (int i = 0; i < places.length(); i++) {
			if (places.getJSONObject(i).getString("place_id").equals(id)) {
				return places.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONArray matching(String text) throws Exception {
		JSONArray found = new JSONArray();
		String wanted = text == null ? "" : text.trim().toLowerCase(Locale.US);
		for (int i = 0; i < places.length() && !wanted.isEmpty(); i++) {
			if (label(places.getJSONObject(i)).toLowerCase(Locale.US).contains(wanted)) {
				found.put(places.getJSONObject(i));
			}
		}
		return found;
	}

	/** A place as the details and geocode answers give it. */
	private static JSONObject result(JSONObject place) throws Exception {
		JSONObject result = new JSONObject();
		result.put("place_id", place.getString("place_id"));
		if (!place.getString("name").isEmpty()) {
			result.put("name", place.getString("name"));
		}
		result.put("formatted_address", place.getString("formatted_address"));
		result.put("types", place.getJSONArray("types"));
		result.put("vicinity", place.getString("formatted_address"));
		result.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))));
		// Google gives many address components, and each has a long_name as well as a short_name;
		// this stub gives only the postal code and the country, with the short_name alone.
		result.put("address_components", new JSONArray()
				.put(new JSONObject().put("short_name", place.getString("postal_code")).put("types", new JSONArray().put("postal_code")))
				.put(new JSONObject().put("short_name", place.getString("country")).put("types", new JSONArray().put("country").put("political"))));
		return result;
	}

	private String autocomplete(String input) throws Exception {
		// Google's autocomplete gives at most five predictions, and each also has terms and
		// matched substrings; this stub gives every place whose label contains the input, with
		// only description, place_id and types.
		JSONArray found = matching(input), predictions = new JSONArray();
		for (int i = 0; i < found.length(); i++) {
			predictions.put(new JSONObject().put("description", label(found.getJSONObject(i)))
					.put("place_id", found.getJSONObject(i).getString("place_id")).put("types", found.getJSONObject(i).getJSONArray("types")));
		}
		return status(predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions).toString();
	}

	private String geocode(String address) throws Exception {
		JSONArray found = matching(address), results = new JSONArray();
		for (int i = 0; i < found.length(); i++) {
			results.put(result(found.getJSONObject(i)));
		}
		return status(results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results).toString();
	}

	/** The place nearest to the position. */
	private String reverse(String latlng) throws Exception {
		// Google's reverse geocoding gives several results, from the most specific address to the
		// least; this stub gives only the one nearest place.
		String[] at = latlng.split(",");
		JSONObject nearest = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double d = ServiceStandIn.distance(Double.parseDouble(at[0]), Double.parseDouble(at[1]), place.getDouble("lat"), place.getDouble("lng"));
			if (d < best) {
				best = d;
				nearest = place;
			}
		}
		return status("OK").put("results", new JSONArray().put(result(nearest))).toString();
	}

	private String nearby(String location, double radius) throws Exception {
		String[] at = location.split(",");
		JSONArray results = new JSONArray();
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			if (place.getJSONArray("types").toString().contains("establishment") && ServiceStandIn.distance(Double.parseDouble(at[0]),
					Double.parseDouble(at[1]), place.getDouble("lat"), place.getDouble("lng")) <= radius) {
				results.put(result(place));
			}
		}
		return status(results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results).toString();
	}
}
