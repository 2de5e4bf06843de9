/*
 * Stores and reads the location module's values in the app's default SharedPreferences:
 * coordinates as floats, city and address strings, two country strings and two update timestamps.
 * Each setter writes one key and saves it with a synchronous commit. Each getter reads the same
 * key back with a fallback when it was never written: 0 for coordinates, -1 for timestamps, an
 * empty string for the "ipcontry" value and the current_location string resource for the other
 * text fields. Setters and getters are linked only by the shared key names, so a value can be read
 * only under the exact key it was written with.
 */
package com.dorroto.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

  /**
   * These key strings are what is saved on the device; renaming one leaves older saved values
   * unread, and the getter then returns its default.
   */
  public static final String GPS_CITY_LAT = "Located_CityLat";
  public static final String GPS_CITY_LON = "Located_CityLon";
  public static final String LOCATED_CITY = "located_city";
  public static final String SHOWN_ADDRESS = "ShownAddress";
  public static final String LONG_SHOWN_ADDRESS = "LongShownAddress";
  public static final String LOCATED_COUNTRY = "located_country";
  public static final String ADDRESS_LAST_UPDATE = "address_last_update";
  public static final String LAT_LONG_LAST_UPDATE = "lat_long_last_update";

  /**
   * The cast to float keeps about 7 significant digits, so 51.5074123 may read back as 51.507412.
   */
  public static void setGPSCityLat(Context context, double dlat) {
    float flat = (float) dlat;
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // commit() writes to disk before returning, so it blocks the calling thread for the duration
    // of the write.
    sharedPreferences.edit().putFloat(GPS_CITY_LAT, flat).commit();
  }

  public static float getGPSCityLat(Context context) {
    // Because the default is 0, an unset latitude reads as 0.0 and cannot be told apart from a
    // stored 0.0.
    return PreferenceManager.getDefaultSharedPreferences(context).getFloat(GPS_CITY_LAT, 0);
  }

  public static void setGPSCityLon(Context context, double dlon) {
    // Longitude is narrowed to float in the same way as latitude, with the same loss of precision.
    float flon = (float) dlon;
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putFloat(GPS_CITY_LON, flon).commit();
  }

  public static float getGPSCityLon(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getFloat(GPS_CITY_LON, 0);
  }

  public static void setLocatedCity(Context context, String name) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putString(LOCATED_CITY, name).commit();
  }

  public static String getLocatedCity(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The fallback is looked up from resources on every call, so an unset city reads as the
    // localized current_location label rather than null.
    return prefs.getString(LOCATED_CITY, context.getResources().getString(R.string.current_location));
  }

  public static void setShownAddress(Context context, String name) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putString(SHOWN_ADDRESS, name).commit();
  }

  public static String getShownAddress(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getString(SHOWN_ADDRESS, context.getResources().getString(R.string.current_location));
  }

  public static void setLongShownAddress(Context context, String name) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putString(LONG_SHOWN_ADDRESS, name).commit();
  }

  public static String getLongShownAddress(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    return prefs.getString(LONG_SHOWN_ADDRESS, context.getResources().getString(R.string.current_location));
  }

  /**
   * The key is a literal string rather than a constant, so getIPcontry must use exactly the same
   * spelling.
   */
  public static void setIPContry(Context context, String contry) {
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putString("ipcontry", contry)
        .commit();
  }

  public static String getIPcontry(Context context) {
    // Returns an empty string, rather than the resource label, when no value was ever stored.
    String contry = PreferenceManager.getDefaultSharedPreferences(context).getString("ipcontry", "");
    return contry;
  }

  public static void setLocatedCountry(Context context, String name) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putString(LOCATED_COUNTRY, name).commit();
  }

  public static String getLocatedCountry(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // Like the address getters, an unset country falls back to the current_location label.
    return prefs.getString(LOCATED_COUNTRY, context.getResources().getString(R.string.current_location));
  }

  public static void setAddressLastUpdate(Context context, long timeMillis) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putLong(ADDRESS_LAST_UPDATE, timeMillis).commit();
  }

  public static long getAddressLastUpdate(Context context) {
    // A value of -1 means no address update has succeeded; AddressController stores
    // System.currentTimeMillis() here only after a successful update.
    return PreferenceManager.getDefaultSharedPreferences(context).getLong(ADDRESS_LAST_UPDATE, -1);
  }

  public static void setLatLongLastUpdate(Context context, long timeMillis) {
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    sharedPreferences.edit().putLong(LAT_LONG_LAST_UPDATE, timeMillis).commit();
  }

  public static long getLatLongLastUpdate(Context context) {
    // This timestamp is kept apart from the address timestamp, so a coordinates-only update leaves
    // getAddressLastUpdate unchanged.
    return PreferenceManager.getDefaultSharedPreferences(context).getLong(LAT_LONG_LAST_UPDATE, -1);
  }

}
