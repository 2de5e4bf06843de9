package com.dorroto.location;

import android.content.Context;
import android.location.Location;

public class AddressController {

  /**
   * Update the Address or Location Data through {@link LocationUpdateListener}.
   *
   * @param context activity context
   * @param onlyLocation just update the query latitude & longitude
   * @param locationUpdateListener {@link LocationUpdateListener}
   */
  public static void updateAddressOnNewThread(final Context context,
      final boolean onlyLocation,
      final LocationUpdateListener locationUpdateListener) {

    // The listener is called on this background thread, not the caller's thread, so any UI work in
    // onSuccess or onError must be posted back to the main thread.
    Thread updateAddressThread = new Thread(null, new Runnable() {
      @Override public void run() {
        if (onlyLocation) {
          // Only the coordinates are fetched here; the stored address strings and the address
          // timestamp are left unchanged.
          Location location = AddressUtils.getLocation(context);
          if (location != null) {
            // The timestamp is written before the listener runs, so a listener that reads
            // getLastLatLongUpdateTimeMillis sees this update.
            PreferenceUtils.setLatLongLastUpdate(context, System.currentTimeMillis());
            AmberLocation amberLocation = new AmberLocation();
            amberLocation.setLatitude(location.getLatitude());
            amberLocation.setLongitude(location.getLongitude());
            locationUpdateListener.onSuccess(amberLocation);
          } else {
            // Both failure paths report the same code 0, so the listener cannot tell a failed
            // position fix from a failed address lookup.
            locationUpdateListener.onError(0);
          }
        } else {
          AmberLocation location = AddressUtils.updateAddress(context);
          if (location != null) {
            // The address timestamp is set only on success; a failure leaves the previous value,
            // or -1 if none was ever stored.
            PreferenceUtils.setAddressLastUpdate(context, System.currentTimeMillis());
            locationUpdateListener.onSuccess(location);
          } else {
            locationUpdateListener.onError(0);
          }
        }
      }
    }, "UpdateAddressData");

    updateAddressThread.start();
  }

  /**
   * After received the LocationUpdateSuccess Message from {@link com.dorroto.location.LocationUpdateListener}, user can get an updated
   * Latitude from local.
   *
   * @param context Application Context
   * @return city latitude
   */
  public static double getLat(Context context) {
    // The stored value is a float widened to double, so it carries only float precision.
    return PreferenceUtils.getGPSCityLat(context);
  }

  /**
   * After received the LocationUpdateSuccess Message from {@link com.dorroto.location.LocationUpdateListener}, user can get an updated
   * Longitude from local.
   *
   * @param context Application Context
   * @return city longitude
   */
  public static double getLon(Context context) {
    return PreferenceUtils.getGPSCityLon(context);
  }

  /**
   * After received the LocationUpdateSuccess Message from {@link com.dorroto.location.LocationUpdateListener}, user can get an updated
   * Address from local.
   *
   * @param context Application Context
   * @return City at present
   */
  public static String getAddress(Context context) {
    return PreferenceUtils.getShownAddress(context);
  }

  /**
   * After received the LocationUpdateSuccess Message from {@link LocationUpdateListener}, user can get an updated
   * Address from local.
   *
   * @param context Application Context
   * @return City,Country at present
   */
  public static String getLongAddress(Context context) {
    return PreferenceUtils.getLongShownAddress(context);
  }

  /**
   * Get the address update received time.
   *
   * @param context Application Context
   * @return milliseconds(UTC) (-1 if no address has been updated successfully)
   */
  public static long getLastUpdateTimeMillis(Context context) {
    // Falls back to -1 until a successful full address update has stored a time.
    return PreferenceUtils.getAddressLastUpdate(context);
  }

  /**
   * Get the location update received time.
   *
   * @param context Application Context
   * @return milliseconds(UTC) (-1 if no location has been updated successfully)
   */
  public static long getLastLatLongUpdateTimeMillis(Context context) {
    return PreferenceUtils.getLatLongLastUpdate(context);
  }

}
