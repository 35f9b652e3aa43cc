package com.lorretra.launcher.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.lorretra.launcher.boot.BootConfig;

public class ApiFactory {

  /**
   * Both services are built lazily on first use. The base URL is read from BootConfig only once,
   * so later changes there are not picked up.
   */
  private static MarketService marketService;
  private static MarketPostApi marketPostApi;
  private static final Converter.Factory converterFactory = GsonConverterFactory.create();

  public static MarketService getMarketService() {
    if (marketService == null) {
      final String marketUrl = BootConfig.getMarketUrl();
      Retrofit retrofit = createRetrofit(marketUrl);
      marketService = retrofit.create(MarketService.class);
    }
    return marketService;
  }

  public static MarketPostApi getMarketPostApi() {
    if (marketPostApi == null) {
      final String marketHost = BootConfig.getMarketHost();
      Retrofit retrofit = createRetrofit(marketHost);
      marketPostApi = retrofit.create(MarketPostApi.class);
    }
    return marketPostApi;
  }

  /**
   * Each service gets its own OkHttpClient. Retrofit rejects a base URL that does not end in "/".
   * Callbacks run on the main thread, as Retrofit does by default on Android, also on a JVM host.
   */
  private static Retrofit createRetrofit(final String baseUrl) {
    return new Retrofit.Builder()
        .client(new OkHttpClient.Builder().build())
        .baseUrl(baseUrl)
        // Callbacks run on the main thread, as Retrofit does on Android by itself.
        .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
        .addConverterFactory(converterFactory)
        .build();
  }
}
