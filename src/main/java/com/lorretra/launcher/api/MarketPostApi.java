/*
 * One POST endpoint; the caller's request body goes as-is to new_market/service.php on the market
 * host.
 */
package com.lorretra.launcher.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MarketPostApi {
    @POST("new_market/service.php")
    public Call<ResponseBody> postRequest(@Body RequestBody body);
}
