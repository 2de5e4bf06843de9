package com.dorroto.location;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.concurrent.TimeUnit;

public class OKHttpGetClientUtil {

  /** Returned instead of a body when the request fails. */
  public static final String BAD_REQUEST = "__badrequest__";

  /**
   * Blocking GET; call it off the main thread.
   *
   * @return the body of a 2xx answer, else {@link #BAD_REQUEST}
   */
  public static String getDataStringFromUrl(String url) {
    try {
      // A new client is built for every call, so no settings or connections are shared between
      // calls.
      OkHttpClient client = new OkHttpClient();
      // Only the connect wait is limited, to 15 seconds; read and write keep the client defaults.
      client.setConnectTimeout(15, TimeUnit.SECONDS);
      Request request = new Request.Builder().url(url).build();
      Response response = client.newCall(request).execute();
      if (!response.isSuccessful()) {
        // The body of a failed answer is closed so its connection is released.
        response.body().close();
        return BAD_REQUEST;
      }
      return response.body().string();
    } catch (Exception e) {
      // IOException for network failures, IllegalArgumentException for a malformed url.
      e.printStackTrace();
      return BAD_REQUEST;
    }
  }
}
