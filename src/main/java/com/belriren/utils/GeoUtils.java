/*
 * Wraps the Google Maps geocoding and Places web services and turns their JSON replies into
 * CustomerAddressesData objects. Place calls (autocomplete, nearby, details) put the "placesKey"
 * preference into the URL as a key parameter, while geocoding calls (address to coordinates and
 * back) carry the "geoClientId" preference and go through signUrl first. Each method formats a URL
 * template, fetches it with HTTPUtils.doHTTPGetRequest, checks the "status" field and copies
 * fields out of the result. The typical flow is that autocomplete or nearby results supply a
 * place_id in the reference number, which updateLocationDetails or getLocationDetails then expand
 * into coordinates and a postal code.
 */
package com.belriren.utils;

import android.content.Context;
import android.util.Log;

import com.belriren.R;
import com.belriren.data.ConstantData;
import com.belriren.data.CustomerAddressesData;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has only static members and keeps no state between calls. Every method reads its credential from
 * CryptoManager's preferences again on each call, so a changed key takes effect on the next
 * request.
 */
public class GeoUtils {

    /**
     * Log tag for the Log.e calls below, set to the fully qualified class name.
     */
    private final static String TAG = GeoUtils.class.getName();
    /**
     * Placeholders, in order: the URL-encoded address, then the client id. URLs built from this
     * template are passed through signUrl before they are sent.
     */
    private final static String URL_GET_LAT_LONG = ConstantData.MAPS_URL + "/maps/api/geocode/json?address=%s&sensor=false&client=%s";
    /**
     * Placeholders, in order: latitude, longitude, client id. The coordinates are formatted with
     * %s, so a double such as 40.5 appears as "40.5". URLs from this template are also signed.
     */
    private final static String URL_CURRENT_LOCATION = ConstantData.MAPS_URL + "/maps/api/geocode/json?latlng=%s,%s&sensor=false&client=%s";

    /**
     * Placeholders, in order: the encoded input text, latitude, longitude, Places key. Unlike the
     * geocode templates, Places URLs are sent without a signature.
     */
    private final static String URL_LOCATION_AUTOCOMPLETE = ConstantData.MAPS_URL + "/maps/api/place/autocomplete/json?input=%s&sensor=true&location=%s,%s&key=%s&radius=100.000000";
    /**
     * Placeholders, in order: the place id, then the Places key. getLocationDetails and
     * updateLocationDetails share this template.
     */
    private final static String URL_LOCATION_DETAILS = ConstantData.MAPS_URL + "/maps/api/place/details/json?placeid=%s&sensor=true&key=%s";
    /**
     * Placeholders, in order: latitude, longitude, Places key, with a fixed radius of 200 that the
     * call sites cannot change.
     */
    private final static String URL_LOCATION_NEARBY = ConstantData.MAPS_URL + "/maps/api/place/nearbysearch/json?location=%s,%s&radius=200&sensor=false&key=%s";

    /**
     * Retrieves place suggestions for the given text near a certain Latitude and Longitude
     *
     */
    public static ArrayList<CustomerAddressesData> getAutocompleteLocations(Context context, String keyword, double latitude, double longitude) throws Exception {

        // If the status is not OK, this list is returned empty. Predictions that fail to parse are
        // left out of it.
        ArrayList<CustomerAddressesData> data = new ArrayList<>();
        CryptoManager prefManager = CryptoManager.getInstance(context);
        // Only the keyword is URL-encoded. The doubles go in through %s, which uses
        // Double.toString and therefore does not depend on the locale.
        String url = String.format(URL_LOCATION_AUTOCOMPLETE, URLEncoder.encode(keyword, "UTF-8"), latitude, longitude, prefManager.getPrefs().getString("placesKey", ""));
        Log.e(TAG, "getAutocompleteLocations : " + keyword);
        // This method has no outer try. Network and top-level JSON errors reach the caller as
        // their own exception types, not as the localized location error used by the other
        // methods.
        String result = HTTPUtils.doHTTPGetRequest(url);
        JSONObject jObjResult = new JSONObject(result);
        // A status other than OK, such as ZERO_RESULTS, is not treated as an error here. The
        // method simply returns the empty list.
        if (jObjResult.getString("status").equalsIgnoreCase("OK")) {
            JSONArray jArrayPredictions = jObjResult.getJSONArray("predictions");
            for (int i = 0; i < jArrayPredictions.length(); i++) {

                // The try is per prediction, so one malformed entry is logged and skipped while
                // the rest of the list is still built.
                try {
                    JSONObject jObj = jArrayPredictions.getJSONObject(i);
                    CustomerAddressesData item = new CustomerAddressesData();
                    item.getAddress().setFullAddress(jObj.getString("description"));
                    item.getAddress().setReferenceNum(jObj.getString("place_id"));

                    // The types array is joined into one string. For example,
                    // ["establishment","geocode"] produces ",establishment,geocode", and the step
                    // below drops the first comma. An empty array leaves the string as "".
                    String types = "";
                    for (int j = 0; j < jObj.getJSONArray("types").length(); j++) {
                        types += "," + jObj.getJSONArray("types").getString(j);
                    }
                    // replaceFirst takes a regex, but a comma is literal in a regex. The
                    // startsWith check ensures that only the leading comma is removed.
                    if (types.startsWith(",")) {
                        types = types.replaceFirst(",", "");
                    }
                    // An establishment's description is split at its first comma. "P, Q, R" gives
                    // the nickname "P" and the full address " Q, R", keeping the leading space. If
                    // there is no comma, indexOf returns -1, substring throws, and the catch below
                    // drops the item.
                    if (types.contains("establishment")) {
                        String add = item.getAddress().getFullAddress();
                        item.setNickName(add.substring(0, add.indexOf(",")));
                        item.getAddress().setFullAddress(add.substring(add.indexOf(",") + 1));
                    }
                    // These tokens are not wrapped in brackets, so contains matches any substring.
                    // A type such as "subpremise" therefore also satisfies the "premise" test
                    // below.
                    if (types.contains("airport")) {
                        item.getAddress().setIsAirport("Y");
                    }
                    if (types.contains("street_address") || types.contains("establishment") || types.contains("premise")) {
                        item.getAddress().setStreetAddress(true);
                    }
                    data.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.toString());
                }
            }
        }
        return data;
    }
    /**
     * Lists establishments around the given coordinates. Unlike autocomplete, each returned item
     * already carries a name, place id, vicinity and GPS position, so no details call is needed.
     * Any failure, including a non-OK status, reaches the caller only as the localized location
     * error.
     */
    public static ArrayList<CustomerAddressesData> getNearByLocations(Context context, double latitude, double longitude) throws Exception {

        ArrayList<CustomerAddressesData> data = new ArrayList<>();
        try {
            CryptoManager prefManager = CryptoManager.getInstance(context);
            // The coordinates are formatted with %s exactly as in autocomplete. The radius is
            // fixed by the template.
            String url = String.format(URL_LOCATION_NEARBY, latitude, longitude, prefManager.getPrefs().getString("placesKey", ""));
            Log.e(TAG, "getNearByLocations : " + latitude + "," + longitude);
            String result = HTTPUtils.doHTTPGetRequest(url);
            JSONObject jObjResult = new JSONObject(result);
            if (jObjResult.getString("status").equalsIgnoreCase("OK")) {
                // The nearby-search reply keeps its entries under "results", not "predictions",
                // although the variable name is reused from autocomplete.
                JSONArray jArrayPredictions = jObjResult.getJSONArray("results");
                for (int i = 0; i < jArrayPredictions.length(); i++) {

                    try {
                        JSONObject jObj = jArrayPredictions.getJSONObject(i);
                        CustomerAddressesData item = new CustomerAddressesData();

                        String types = "";
                        for (int j = 0; j < jObj.getJSONArray("types").length(); j++) {
                            types += "," + jObj.getJSONArray("types").getString(j);
                        }
                        if (types.startsWith(",")) {
                            types = types.replaceFirst(",", "");
                        }
                        // Entries without an establishment type are skipped without any log
                        // message. Only establishments are added to the list.
                        if (types.contains("establishment")) {
                            item.setNickName(jObj.getString("name"));
                            // Here the place id goes into the address ID, whereas the autocomplete
                            // items keep it in the address's reference number.
                            item.setAddressID(jObj.getString("place_id"));
                            item.getAddress().setFullAddress(jObj.getString("vicinity"));
                            // The lat and lng values are read from geometry.location. If either
                            // key is missing, getDouble throws and the catch drops this item.
                            item.getAddress().getGPS().setLatitude(jObj.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                            item.getAddress().getGPS().setLongitude(jObj.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                            item.getAddress().setStreetAddress(true);
                            if (types.contains("airport")) {
                                item.getAddress().setIsAirport("Y");
                            }
                            data.add(item);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                }
            } else {
                // This status message is caught at once by the outer catch and replaced, so the
                // caller never sees the raw status text.
                throw new Exception(jObjResult.getString("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure path ends here. The original exception is only printed, and the caller
            // gets the localized error_finding_location string as the message.
            throw new Exception(context.getString(R.string.error_finding_location));
        }
        return data;
    }
    /**
     * Fetches the full details for one place id and builds a new CustomerAddressesData from them.
     * It fills in the street-address flag, the airport flag and name, the display address, the
     * reference number, the postal code as "country zip", and the GPS position. Any failure,
     * including a non-OK status, is rethrown as the localized location error.
     */
    public static CustomerAddressesData getLocationDetails(Context context, String place_id) throws Exception{

        try {
            CryptoManager prefManager = CryptoManager.getInstance(context);
            String url = String.format(URL_LOCATION_DETAILS, place_id, prefManager.getPrefs().getString("placesKey", ""));
            String result = HTTPUtils.doHTTPGetRequest(url);
            JSONObject jObjResponse = new JSONObject(result);
            if (jObjResponse.getString("status").equalsIgnoreCase("OK")) {
                JSONObject jObjResult = jObjResponse.getJSONObject("result");
                CustomerAddressesData data = new CustomerAddressesData();
                // Both values start empty. If no component supplies them, the postal code falls
                // back as described further down.
                String countryCode = "";
                String zipCode = "";
                JSONArray jArrayAddComp = jObjResult.getJSONArray("address_components");
                // The components are scanned in order. If more than one component carries a
                // country or postal_code type, the last one wins.
                for (int i = 0; i < jArrayAddComp.length(); i++) {
                    JSONObject jObj = jArrayAddComp.getJSONObject(i);

                    String types = "";
                    for (int j = 0; j < jObj.getJSONArray("types").length(); j++) {
                        // Each token is wrapped in brackets so that contains matches whole tokens.
                        // ["postal_code","premise"] becomes "[postal_code],[premise]", so
                        // "[premise]" matches but a "[subpremise]" token would not.
                        types += ",[" + jObj.getJSONArray("types").getString(j) + "]";
                    }
                    if (types.startsWith(",")) {
                        types = types.replaceFirst(",", "");
                    }
                    if (types.contains("[street_address]") || types.contains("[premise]")) {
                        data.getAddress().setStreetAddress(true);
                    }
                    if (types.contains("[country]")) {
                        countryCode = jObj.getString("short_name");
                    }
                    if (types.contains("[postal_code]")) {
                        zipCode = jObj.getString("short_name");
                    }
                }
                // The place's own types are joined the same way, separately from the component
                // types. These outer types decide the airport flag and how the display address is
                // built.
                String typesOuter = "";
                for (int j = 0; j < jObjResult.getJSONArray("types").length(); j++) {
                    typesOuter += ",[" + jObjResult.getJSONArray("types").getString(j) + "]";
                }
                if (typesOuter.startsWith(",")) {
                    typesOuter = typesOuter.replaceFirst(",", "");
                }
                // The airport name is copied only when the result has a name field. Otherwise only
                // the flag is set.
                if (typesOuter.contains("[airport]")) {
                    data.getAddress().setIsAirport("Y");
                    if (jObjResult.has("name")) {
                        data.getAddress().setAirportName(jObjResult.getString("name"));
                    }
                }
                // Besides the types checked on the components, the establishment type also counts
                // as a street address at this level.
                if (typesOuter.contains("[street_address]") || typesOuter.contains("[establishment]") || typesOuter.contains("[premise]")) {
                    data.getAddress().setStreetAddress(true);
                }
                // Street addresses and premises use formatted_address as it is. Any other place
                // gets its name in front when it has one: name "A" with formatted address "B, C"
                // gives "A, B, C".
                if (typesOuter.contains("[street_address]") || typesOuter.contains("[premise]")) {
                    data.getAddress().setFullAddress(jObjResult.getString("formatted_address"));
                }else {
                    if(jObjResult.has("name")){
                        data.getAddress().setFullAddress(jObjResult.getString("name") + ", " + jObjResult.getString("formatted_address"));
                    }else {
                        data.getAddress().setFullAddress(jObjResult.getString("formatted_address"));
                    }
                }

                // If no postal_code component was found, the zip code is set to "00000", so the
                // postal code below is never just the country.
                if(Utils.isEmpty(zipCode)){
                    zipCode = "00000";
                }

                data.getAddress().setReferenceNum(jObjResult.getString("place_id"));
                data.getAddress().setPostalCode(zipCode);
                // This second call replaces the value set on the line above. Country "US" with no
                // postal component ends up as "US 00000". With no country component, the result is
                // " 00000" with a leading space.
                data.getAddress().setPostalCode(countryCode+" "+zipCode);
                data.getAddress().getGPS().setLatitude(jObjResult.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                data.getAddress().getGPS().setLongitude(jObjResult.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                return data;
            } else {
                // Non-OK statuses such as NOT_FOUND or INVALID_REQUEST are converted here and then
                // replaced by the localized message in the catch.
                throw new Exception(jObjResponse.getString("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getString(R.string.error_finding_location));
        }
    }
    /**
     * Refreshes an existing object in place from a details lookup on its reference number, which
     * must already hold a place id, for example one taken from an autocomplete prediction. It
     * returns the same instance it was given. Only places whose outer types include airport,
     * street_address, establishment or premise get updated; other places come back unchanged.
     */
    public static CustomerAddressesData updateLocationDetails(Context context, CustomerAddressesData data) throws Exception{

        try {
            CryptoManager prefManager = CryptoManager.getInstance(context);
            // If the reference number is empty or not a valid place id, the service answers with a
            // non-OK status, and that surfaces as the localized error.
            String url = String.format(URL_LOCATION_DETAILS, data.getAddress().getReferenceNum(), prefManager.getPrefs().getString("placesKey", ""));
            String result = HTTPUtils.doHTTPGetRequest(url);
            JSONObject jObjResponse = new JSONObject(result);
            if (jObjResponse.getString("status").equalsIgnoreCase("OK")) {
                JSONObject jObjResult = jObjResponse.getJSONObject("result");
                String countryCode = "";
                String zipCode = "";
                JSONArray jArrayAddComp = jObjResult.getJSONArray("address_components");
                String typesOuter = "";
                for (int j = 0; j < jObjResult.getJSONArray("types").length(); j++) {
                    typesOuter += ",[" + jObjResult.getJSONArray("types").getString(j) + "]";
                }
                if (typesOuter.startsWith(",")) {
                    typesOuter = typesOuter.replaceFirst(",", "");
                }
                // This gate is checked before the components are read. For a place outside these
                // four types, none of its fields are copied, yet the method still returns
                // normally.
                if (typesOuter.contains("[airport]") || typesOuter.contains("[street_address]") || typesOuter.contains("[establishment]") || typesOuter.contains("[premise]")) {

                    for (int i = 0; i < jArrayAddComp.length(); i++) {
                        JSONObject jObj = jArrayAddComp.getJSONObject(i);

                        String types = "";
                        for (int j = 0; j < jObj.getJSONArray("types").length(); j++) {
                            types += ",[" + jObj.getJSONArray("types").getString(j) + "]";
                        }
                        if (types.startsWith(",")) {
                            types = types.replaceFirst(",", "");
                        }
                        if (types.contains("[street_address]") || types.contains("[premise]")) {
                            // Flags are only ever set to true. A street-address flag or airport
                            // flag that was already on the object stays on even if the new lookup
                            // would not set it.
                            data.getAddress().setStreetAddress(true);
                        }
                        if (types.contains("[country]")) {
                            countryCode = jObj.getString("short_name");
                        }
                        if (types.contains("[postal_code]")) {
                            zipCode = jObj.getString("short_name");
                        }
                    }

                    if (typesOuter.contains("[airport]")) {
                        data.getAddress().setIsAirport("Y");
                        if (jObjResult.has("name")) {
                            data.getAddress().setAirportName(jObjResult.getString("name"));
                        }
                    }
                    if (typesOuter.contains("[street_address]") || typesOuter.contains("[establishment]") || typesOuter.contains("[premise]")) {
                        data.getAddress().setStreetAddress(true);
                    }

                    if (typesOuter.contains("[street_address]") || typesOuter.contains("[premise]")) {
                        data.getAddress().setFullAddress(jObjResult.getString("formatted_address"));
                    }else {
                        if(jObjResult.has("name")){
                            data.getAddress().setFullAddress(jObjResult.getString("name") + ", " + jObjResult.getString("formatted_address"));
                        }else {
                            data.getAddress().setFullAddress(jObjResult.getString("formatted_address"));
                        }
                    }

                    if(Utils.isEmpty(zipCode)){
                        zipCode = "00000";
                    }

                    // The reference number is overwritten with the place_id from the reply, which
                    // can differ from the one sent in the request.
                    data.getAddress().setReferenceNum(jObjResult.getString("place_id"));
                    data.getAddress().setPostalCode(zipCode);
                    data.getAddress().setPostalCode(countryCode+" "+zipCode);
                    data.getAddress().getGPS().setLatitude(jObjResult.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                    data.getAddress().getGPS().setLongitude(jObjResult.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                }
                // The same object that was passed in is returned, whether or not it was changed.
                return data;
            } else {
                throw new Exception(jObjResponse.getString("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getString(R.string.error_finding_location));
        }
    }

    /**
     * Forward-geocodes free text to coordinates through the signed geocoding endpoint. The
     * returned object keeps the caller's text as its full address and adds only a GPS position. No
     * postal code, flags or formatted address are set.
     */
    public static CustomerAddressesData getLatLngFromAddress(Context context, String address) throws Exception {

        try {
            CryptoManager prefManager = CryptoManager.getInstance(context);
            CustomerAddressesData data = new CustomerAddressesData();
            data.getAddress().setFullAddress(address);
            // The address is URL-encoded before signUrl signs it. The client id comes from the
            // "geoClientId" preference.
            String url = signUrl(context, String.format(URL_GET_LAT_LONG, URLEncoder.encode(address, "UTF-8"), prefManager.getPrefs().getString("geoClientId", "")));
            String result = HTTPUtils.doHTTPGetRequest(url);
            JSONObject jObjResult = new JSONObject(result);
            // A non-OK status throws, while OK with zero results does not: the object comes back
            // with the text but no GPS values set.
            if (jObjResult.getString("status").equalsIgnoreCase("OK")) {
                JSONArray jArray = jObjResult.getJSONArray("results");
                if (jArray.length() > 0) {
                    // Only the first result is used. Other candidate matches for an ambiguous
                    // address are ignored.
                    JSONObject jObjLocation = jArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                    data.getAddress().getGPS().setLatitude(jObjLocation.getDouble("lat"));
                    data.getAddress().getGPS().setLongitude(jObjLocation.getDouble("lng"));
                    
                }
            } else {
                throw new Exception(jObjResult.getString("status"));
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getString(R.string.error_finding_location));
        }
    }

    /**
     * Reverse-geocodes coordinates through the signed endpoint and parses the first result into a
     * new object. The parsing rules match getLocationDetails, except that no reference number is
     * set here.
     */
    public static CustomerAddressesData getAddressFromLatLng(Context context, double latitude, double longitude) throws Exception {

        try {
            CryptoManager prefManager = CryptoManager.getInstance(context);
            // The coordinates go in unencoded through %s. The whole URL is then handed to signUrl,
            // which signs its path and query.
            String url = signUrl(context, String.format(URL_CURRENT_LOCATION, latitude, longitude, prefManager.getPrefs().getString("geoClientId", "")));
            String result = HTTPUtils.doHTTPGetRequest(url);
            JSONObject jObjResponse = new JSONObject(result);
            // Unlike getLatLngFromAddress, an OK status with an empty results array also throws.
            // In that case the message is "OK" before the catch replaces it.
            if (jObjResponse.getString("status").equalsIgnoreCase("OK") && jObjResponse.getJSONArray("results").length() > 0) {
                JSONObject jObjResult = jObjResponse.getJSONArray("results").getJSONObject(0);
                CustomerAddressesData data = new CustomerAddressesData();
                String countryCode = "";
                String zipCode = "";
                JSONArray jArrayAddComp = jObjResult.getJSONArray("address_components");
                for (int i = 0; i < jArrayAddComp.length(); i++) {
                    JSONObject jObj = jArrayAddComp.getJSONObject(i);

                    String types = "";
                    for (int j = 0; j < jObj.getJSONArray("types").length(); j++) {
                        types += ",[" + jObj.getJSONArray("types").getString(j) + "]";
                    }
                    if (types.startsWith(",")) {
                        types = types.replaceFirst(",", "");
                    }
                    if (types.contains("[street_address]") || types.contains("[premise]")) {
                        data.getAddress().setStreetAddress(true);
                    }
                    if (types.contains("[country]")) {
                        countryCode = jObj.getString("short_name");
                    }
                    if (types.contains("[postal_code]")) {
                        zipCode = jObj.getString("short_name");
                    }
                }
                String typesOuter = "";
                for (int j = 0; j < jObjResult.getJSONArray("types").length(); j++) {
                    typesOuter += ",[" + jObjResult.getJSONArray("types").getString(j) + "]";
                }
                if (typesOuter.startsWith(",")) {
                    typesOuter = typesOuter.replaceFirst(",", "");
                }
                if (typesOuter.contains("[airport]")) {
                    data.getAddress().setIsAirport("Y");
                    if (jObjResult.has("name")) {
                        data.getAddress().setAirportName(jObjResult.getString("name"));
                    }
                }
                if (typesOuter.contains("[street_address]") || typesOuter.contains("[establishment]") || typesOuter.contains("[premise]")) {
                    data.getAddress().setStreetAddress(true);
                }
                if (typesOuter.contains("[street_address]") || typesOuter.contains("[premise]")) {
                    data.getAddress().setFullAddress(jObjResult.getString("formatted_address"));
                }else {
                    if(jObjResult.has("name")){
                        data.getAddress().setFullAddress(jObjResult.getString("name") + ", " + jObjResult.getString("formatted_address"));
                    }else {
                        data.getAddress().setFullAddress(jObjResult.getString("formatted_address"));
                    }
                }

                if(Utils.isEmpty(zipCode)){
                    zipCode = "00000";
                }

                // Here the GPS position is set before the postal code, but these setters do not
                // depend on each other, so the order does not matter.
                data.getAddress().getGPS().setLatitude(jObjResult.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                data.getAddress().getGPS().setLongitude(jObjResult.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                data.getAddress().setPostalCode(zipCode);
                data.getAddress().setPostalCode(countryCode+" "+zipCode);
                return data;
            } else {
                throw new Exception(jObjResponse.getString("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getString(R.string.error_finding_location));
        }
    }
    /**
     * Forward-geocodes an address and fully parses the first match, with the same rules as
     * getAddressFromLatLng. It differs from getLatLngFromAddress in that the display address comes
     * from the reply, not from the caller's text, and the postal code and flags are filled in.
     */
    public static CustomerAddressesData getAddress(Context context, String address) throws Exception {

        try {
            CryptoManager prefManager = CryptoManager.getInstance(context);
            // URLEncoder turns spaces into "+". The space replacement in signUrl therefore affects
            // only spaces that come from other parts of the template.
            String url = signUrl(context, String.format(URL_GET_LAT_LONG, URLEncoder.encode(address, "UTF-8"), prefManager.getPrefs().getString("geoClientId", "")));
            String result = HTTPUtils.doHTTPGetRequest(url);
            JSONObject jObjResponse = new JSONObject(result);
            if (jObjResponse.getString("status").equalsIgnoreCase("OK") && jObjResponse.getJSONArray("results").length() > 0) {
                JSONObject jObjResult = jObjResponse.getJSONArray("results").getJSONObject(0);
                CustomerAddressesData data = new CustomerAddressesData();
                String countryCode = "";
                String zipCode = "";
                JSONArray jArrayAddComp = jObjResult.getJSONArray("address_components");
                for (int i = 0; i < jArrayAddComp.length(); i++) {
                    JSONObject jObj = jArrayAddComp.getJSONObject(i);

                    String types = "";
                    for (int j = 0; j < jObj.getJSONArray("types").length(); j++) {
                        types += ",[" + jObj.getJSONArray("types").getString(j) + "]";
                    }
                    if (types.startsWith(",")) {
                        types = types.replaceFirst(",", "");
                    }
                    if (types.contains("[street_address]") || types.contains("[premise]")) {
                        data.getAddress().setStreetAddress(true);
                    }
                    if (types.contains("[country]")) {
                        countryCode = jObj.getString("short_name");
                    }
                    if (types.contains("[postal_code]")) {
                        zipCode = jObj.getString("short_name");
                    }
                }
                String typesOuter = "";
                for (int j = 0; j < jObjResult.getJSONArray("types").length(); j++) {
                    typesOuter += ",[" + jObjResult.getJSONArray("types").getString(j) + "]";
                }
                if (typesOuter.startsWith(",")) {
                    typesOuter = typesOuter.replaceFirst(",", "");
                }
                if (typesOuter.contains("[airport]")) {
                    data.getAddress().setIsAirport("Y");
                    if (jObjResult.has("name")) {
                        data.getAddress().setAirportName(jObjResult.getString("name"));
                    }
                }
                if (typesOuter.contains("[street_address]") || typesOuter.contains("[establishment]") || typesOuter.contains("[premise]")) {
                    data.getAddress().setStreetAddress(true);
                }
                if (typesOuter.contains("[street_address]") || typesOuter.contains("[premise]")) {
                    data.getAddress().setFullAddress(jObjResult.getString("formatted_address"));
                }else {
                    if(jObjResult.has("name")){
                        data.getAddress().setFullAddress(jObjResult.getString("name") + ", " + jObjResult.getString("formatted_address"));
                    }else {
                        data.getAddress().setFullAddress(jObjResult.getString("formatted_address"));
                    }
                }

                if(Utils.isEmpty(zipCode)){
                    zipCode = "00000";
                }

                data.getAddress().getGPS().setLatitude(jObjResult.getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                data.getAddress().getGPS().setLongitude(jObjResult.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                data.getAddress().setPostalCode(zipCode);
                data.getAddress().setPostalCode(countryCode+" "+zipCode);
                return data;
            } else {
                throw new Exception(jObjResponse.getString("status"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getString(R.string.error_finding_location));
        }
    }

    /**
     * Builds a signed geocoding URL. The key stored under "googleKey" is in the URL-safe Base64
     * alphabet, and the signature is HMAC-SHA1 over the path and query. The returned URL is
     * rebuilt from protocol, host (with its port) and that same resource string, so the bytes that were signed are
     * exactly the bytes sent. The signature must stay the last parameter and must not be covered
     * by itself. Any failure is rethrown as the localized location error.
     */
    private static String signUrl(Context context, String stringUrl) throws Exception {

        try {
            // Sign the request URL
            stringUrl = stringUrl.replaceAll(" ", "%20");
            // A "#" would start a URL fragment, and getQuery would leave everything after it out
            // of the signed resource. Removing every "#" keeps the whole query in the signature.
            stringUrl = stringUrl.replaceAll("#", "");
            URL url = new URL(stringUrl);
            CryptoManager prefManager = CryptoManager.getInstance(context);
            // Create a signature
            byte[] key = Base64.decode(prefManager.getPrefs().getString("googleKey", "").replace('-', '+').replace('_', '/'));
            // The protocol and host are left out of the signed text. The query comes from the
            // parsed URL, so it contains the "%20" forms produced above.
            String resource = url.getPath() + '?' + url.getQuery();

            SecretKeySpec keySpec = new SecretKeySpec(key, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            // getBytes uses the platform default charset. The URL-encoded address and the
            // %s-formatted numbers are ASCII, so their bytes are the same in any ASCII-compatible
            // charset.
            byte[] sigBytes = mac.doFinal(resource.getBytes());
            String signature = Base64.encode(sigBytes);
            Log.e("signature: ", signature);
            // The signature is converted to the URL-safe alphabet, so it can be appended as a
            // query value without '+' or '/' needing further escaping.
            signature = signature.replace('+', '-').replace('/', '_');

            // Return signed URL

            return url.getProtocol() + "://" + url.getAuthority() + resource + "&signature=" + signature;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(context.getString(R.string.error_finding_location));
        }
    }

}
