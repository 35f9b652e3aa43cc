/*
 * Thin wrappers over the market endpoints: each method reads request parameters from BootConfig,
 * Build and AppUtils, gets the lazily built MarketService or MarketPostApi from ApiFactory, and
 * either enqueues the call with the caller's Retrofit callback or runs it synchronously. Enqueued
 * results reach the callback through ApiFactory's executor, which posts to the main looper. The
 * blocking methods, loadSearchFloatingInfos and the two Glide icon loaders, wait on the calling
 * thread and return null on a caught failure instead of throwing.
 */
package com.lorretra.launcher.api;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import android.graphics.Bitmap;
import android.os.Build;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorretra.launcher.BitmapUtils;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.bean.AdLocationBean;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.BannerEntity;
import com.lorretra.launcher.bean.BlackAppBean;
import com.lorretra.launcher.bean.FloatImage;
import com.lorretra.launcher.bean.FuzzyBean;
import com.lorretra.launcher.bean.RecomBean;
import com.lorretra.launcher.bean.SearchListBean;
import com.lorretra.launcher.bean.WhiteAppBean;
import com.lorretra.launcher.bean.XYGuessBean;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.point.CommonHeader;
import com.lorretra.launcher.utils.AppUtils;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 网络请求工具类：市场数据、广告等
 * 
 */
public class MarketRequests {

  /**
   * Sends the channel, the BootConfig.getHver value, the Android release string (for example "9")
   * and the app's version name as the four query values; loadPreinstallApps and loadAdInstall2Apps
   * build the same four.
   */
  public static void loadAdInstallApps(Callback<AppBean> callback) {
    String channel = BootConfig.getChannel();
    String hver = BootConfig.getHver();
    String gver = Build.VERSION.RELEASE;
    String ver = AppUtils.getVersionName();
    Call<AppBean> call = ApiFactory.getMarketService().fetchAdInstall(
        channel, hver, gver, ver);
    call.enqueue(callback);
  }

  /**
   * Blocks until Glide has fetched the image center-cropped to 200x200, then scales it to a
   * BitmapUtils.iconSize square and rounds the corners with radius 12; any exception during the
   * load is printed and yields null.
   */
  public static Bitmap loadRoundedIcon(String iconUrl) {
    Bitmap orgIcon = null;
    try {
      orgIcon = Glide.with(LauncherApplication.getContext())
          .load(iconUrl)
          .asBitmap()
          .centerCrop()
          .into(200, 200)
          .get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (orgIcon != null) {
      Bitmap icon = Bitmap.createScaledBitmap(orgIcon,
          BitmapUtils.iconSize, BitmapUtils.iconSize, true);
      icon = BitmapUtils.getRoundedCornerBitmap(icon, 12);
      return icon;
    }
    return null;
  }

  /**
   * This request and loadIndexApps and loadFloatImage send no parameters of their own, only the
   * fixed path and action.
   */
  public static void loadSearchRecommend(Callback<AppBean> callback) {
    Call<AppBean> call = ApiFactory.getMarketService()
        .fetchSearchRecommend();
    call.enqueue(callback);
  }

  /**
   * The int position travels as a query string, so 3 becomes "3"; the from value is the fixed
   * literal shown, not a caller choice.
   */
  public static void loadDrawerRecommend(int position,
      Callback<RecomBean> callback) {
    Call<RecomBean> call = ApiFactory.getMarketService()
        .fetchDrawerRecommend("" + position, "官方", BootConfig.getChannel());
    call.enqueue(callback);
  }

  public static void loadDrawerBanner(Callback<BannerEntity> callback) {
    Call<BannerEntity> call = ApiFactory.getMarketService()
        .fetchDrawerBanner(BootConfig.getChannel());
    call.enqueue(callback);
  }

  /**
   * Runs the request synchronously on the calling thread. A network error, or a non-success
   * response whose body() is null and triggers a NullPointerException, lands in the catch, so null
   * means no data, not an empty list.
   */
  public static List<SearchListBean.SearchListInfo> loadSearchFloatingInfos() {
    List<SearchListBean.SearchListInfo> result = null;
    Call<SearchListBean> call = ApiFactory.getMarketService().fetchSearchFloating();
    try {
      Response<SearchListBean> response = call.execute();
      result = response.body().getInfos();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  public static void loadFuzzySearch(String keyword, Callback<FuzzyBean> callback) {
    String channel = BootConfig.getChannel();
    Call<FuzzyBean> call = ApiFactory.getMarketService().fuzzySearch(keyword, channel);
    call.enqueue(callback);
  }

  public static void searchApps(String keyword, Callback<AppBean> callback) {
    String channel = BootConfig.getChannel();
    Call<AppBean> call = ApiFactory.getMarketService().searchAppsByKeyword(keyword, channel);
    call.enqueue(callback);
  }

  /**
   * Blacklist and whitelist requests share the same shape: the Android release string goes out as
   * the androidversion query value alongside the channel.
   */
  public static void loadAdBlacklist(Callback<BlackAppBean> callback) {
    String channel = BootConfig.getChannel();
    String os_version = Build.VERSION.RELEASE;
    Call<BlackAppBean> call = ApiFactory.getMarketService()
        .fetchAdBlacklist(os_version, channel);
    call.enqueue(callback);
  }

  public static void loadAdWhitelist(Callback<WhiteAppBean> callback) {
    String channel = BootConfig.getChannel();
    String os_version = Build.VERSION.RELEASE;
    Call<WhiteAppBean> call = ApiFactory.getMarketService()
        .fetchAdWhitelist(os_version, channel);
    call.enqueue(callback);
  }

  public static void loadAdvertiserInfo(Callback<AdLocationBean> callback) {
    String channel = BootConfig.getChannel();
    Call<AdLocationBean> call = ApiFactory.getMarketService().
        fetchAdvertiserInfo(channel);
    call.enqueue(callback);
  }

  public static void loadPreinstallApps(Callback<AppBean> callback) {
    String channel = BootConfig.getChannel();
    String hver = BootConfig.getHver();
    String gver = Build.VERSION.RELEASE;
    String ver = AppUtils.getVersionName();
    Call<AppBean> call = ApiFactory.getMarketService().
        fetchPreinstallApps(channel, hver, gver, ver);
    call.enqueue(callback);
  }

  public static void loadSearchRankApps(Callback<AppBean> callback) {
    String channel = BootConfig.getChannel();
    Call<AppBean> call = ApiFactory.getMarketService().fetchSearchRankApps(channel);
    call.enqueue(callback);
  }

  public static void loadAdInstall2Apps(Callback<AppBean> callback) {
    String channel = BootConfig.getChannel();
    String hver = BootConfig.getHver();
    String gver = Build.VERSION.RELEASE;
    String ver = AppUtils.getVersionName();
    Call<AppBean> call = ApiFactory.getMarketService().fetchAdInstall2(
        channel, hver, gver, ver);
    call.enqueue(callback);
  }

  public static void loadIndexApps(Callback<AppBean> callback) {
    Call<AppBean> call = ApiFactory.getMarketService().fetchIndex();
    call.enqueue(callback);
  }

  public static void loadFloatImage(Callback<FloatImage> callback) {
    Call<FloatImage> call = ApiFactory.getMarketService().fetchFloatImage();
    call.enqueue(callback);
  }

  /**
   * Serializes the header with a fresh Gson to JSON and posts it as the body; both callback
   * methods are empty, so the outcome is neither reported nor retried.
   */
  public static void reportHeader(CommonHeader header) {
    Gson gson = new Gson();
    String json = gson.toJson(header);
    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);
    Call<ResponseBody> call = ApiFactory.getMarketPostApi().postRequest(body);
    call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
      }
    });
  }

  /**
   * The id and from values pass through unchanged with the configured channel; the response parses
   * into the same RecomBean type the drawer recommendation uses.
   */
  public static void loadAppDetail(String id, String from, Callback<RecomBean> callback) {
    String channel = BootConfig.getChannel();
    Call<RecomBean> call = ApiFactory.getMarketService().fetchAppDetail(id, from, channel);
    call.enqueue(callback);
  }

  public static void loadFuzzyAppSuggestions(String keyword, Callback<XYGuessBean> callback) {
    String channel = BootConfig.getChannel();
    Call<XYGuessBean> call = ApiFactory.getMarketService().fetchFuzzyAppSuggestions(keyword, channel);
    call.enqueue(callback);
  }

  /**
   * Like loadRoundedIcon but without crop, scaling or rounding, at the caller's width and height.
   * Only InterruptedException and ExecutionException are caught here, so any other exception from
   * Glide reaches the caller; those two yield null.
   */
  public static Bitmap loadIconBitmapSized(String iconUrl, int w, int h) {
    Bitmap orgIcon = null;
    try {
      orgIcon = Glide.with(LauncherApplication.getContext())
          .load(iconUrl)
          .asBitmap()
          .into(w, h)
          .get();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (ExecutionException e) {
      e.printStackTrace();
    }
    return orgIcon;
  }
}
