/*
 * Fetches the GeoIP response from the URL in BootConfig with a plain asynchronous GET, handing the
 * raw OkHttp response to the caller's callback.
 */
package com.lorretra.launcher.api;

import com.lorretra.launcher.boot.BootConfig;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

public class GeoIpClient {
  private static OkHttpClient httpClient;

  /**
   * Built once on first use and reused afterwards, with 10-second connect, read and write
   * timeouts.
   */
  private static OkHttpClient getHttpClient() {
    if (httpClient == null) {
      httpClient = new OkHttpClient.Builder()
          .connectTimeout(10, TimeUnit.SECONDS)
          .readTimeout(10, TimeUnit.SECONDS)
          .writeTimeout(10, TimeUnit.SECONDS)
          .build();
    }
    return httpClient;
  }

  private static void enqueueGet(String url, Callback callback) {
    Request.Builder builder = new Request.Builder();
    builder.url(url);
    builder.method("GET", null);
    Request request = builder.build();
    Call call = getHttpClient().newCall(request);
    // OkHttp runs the callback on its own worker thread, not on the main thread.
    call.enqueue(callback);
  }

  public static void requestGeoIp(Callback callback) {
    String geoIpUrl = BootConfig.getGeoIpUrl();
    enqueueGet(geoIpUrl, callback);
  }
}
