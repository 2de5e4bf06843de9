package com.dorroto.location;

/**
 * Result of {@link AddressController#updateAddressOnNewThread}; called on the worker thread.
 */
public interface LocationUpdateListener {

  void onSuccess(AmberLocation location);

  /**
   * The code is 0 when the app may not locate, as the tests expect.
   */
  void onError(int errorCode);
}
