package com.dorroto.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class AddressUtils {

  private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?latlng=";

  /**
   * The newest last-known location of the GPS, network and passive providers, stored as the
   * located coordinates. Null when there is none or the app may not locate.
   */
  public static Location getLocation(Context context) {
    // Either the fine or the coarse permission is enough. Only when both are denied is there
    // nothing to read.
    if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      return null;
    }
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager == null) {
      return null;
    }
    Location newest = null;
    String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
        LocationManager.PASSIVE_PROVIDER};
    for (String provider : providers) {
      try {
        Location location = manager.getLastKnownLocation(provider);
        // The fix with the latest time wins. On equal times the earlier provider in the list is
        // kept, so GPS beats network and network beats passive.
        if (location != null && (newest == null || location.getTime() > newest.getTime())) {
          newest = location;
        }
      } catch (SecurityException | IllegalArgumentException e) {
        // No permission for this provider, or the device has no such provider.
      }
    }
    // The stored coordinates change only when some provider had a fix; otherwise they keep their
    // old values.
    if (newest != null) {
      PreferenceUtils.setGPSCityLat(context, newest.getLatitude());
      PreferenceUtils.setGPSCityLon(context, newest.getLongitude());
    }
    return newest;
  }

  /**
   * Locates the device and looks up its city and country; stores them and returns them.
   * Blocking; null on any failure.
   */
  public static AmberLocation updateAddress(Context context) {
    try {
      Location location = getLocation(context);
      if (location == null) {
        return null;
      }
      double lat = location.getLatitude();
      double lon = location.getLongitude();
      // Coordinates go in as Java's default double text, e.g. "35.68,139.69", and the language is
      // the device locale, e.g. "en_US".
      String url = GEOCODE_URL + lat + "," + lon + "&sensor=true&language=" + Locale.getDefault().toString();
      String data = OKHttpGetClientUtil.getDataStringFromUrl(url);
      if (OKHttpGetClientUtil.BAD_REQUEST.equals(data)) {
        return null;
      }
      JSONObject json = new JSONObject(data);
      JSONArray results = json.optJSONArray("results");
      // A status other than OK, or an empty result list, is a failure even though the request
      // itself succeeded.
      if (!"OK".equals(json.optString("status")) || results == null || results.length() == 0) {
        return null;
      }
      JSONArray components = results.getJSONObject(0).getJSONArray("address_components");
      // With no "locality" component the first one stands in for the city, and with no "country"
      // component the last one stands in for the country.
      int cityIndex = indexOfType(components, "locality", 0);
      int countryIndex = indexOfType(components, "country", components.length() - 1);
      String city = components.getJSONObject(cityIndex).getString("long_name");
      String country = components.getJSONObject(countryIndex).getString("long_name");
      // With a single component the city is also the country; it is not named twice.
      String longName = cityIndex == countryIndex ? city : city + ", " + country;

      // The shown address is the city itself; only the long name adds the country.
      PreferenceUtils.setLocatedCity(context, city);
      PreferenceUtils.setShownAddress(context, city);
      PreferenceUtils.setLongShownAddress(context, longName);
      PreferenceUtils.setLocatedCountry(context, country);

      AmberLocation amberLocation = new AmberLocation();
      amberLocation.setLatitude(lat);
      amberLocation.setLongitude(lon);
      amberLocation.setCityName(city);
      amberLocation.setShownAddressName(city);
      amberLocation.setLongName(longName);
      return amberLocation;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /** Index of the first component whose types contain type, else fallback. */
  private static int indexOfType(JSONArray components, String type, int fallback) {
    for (int i = 0; i < components.length(); i++) {
      // Components that are not objects or have no types array are skipped.
      JSONArray types = components.optJSONObject(i) == null ? null : components.optJSONObject(i).optJSONArray("types");
      for (int j = 0; types != null && j < types.length(); j++) {
        if (type.equals(types.optString(j))) {
          return i;
        }
      }
    }
    return fallback;
  }
}
