/*
 * Retrofit interface declaring the market GET endpoints; ApiFactory builds it against
 * BootConfig.getMarketUrl, so every path here is relative to that base. Each method returns an
 * unexecuted Call whose body Gson converts into the declared bean type, and MarketRequests is
 * where they are enqueued or executed. Several paths already carry an action parameter, and
 * Retrofit appends each @Query value after it.
 */
package com.lorretra.launcher.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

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

public interface MarketService {

    /**
     * Endpoints with no parameters, such as this one, fetchSearchRecommend, fetchSearchFloating
     * and fetchFloatImage, send only the fixed path and action.
     */
    @GET("new_market/index.php")
    public Call<AppBean> fetchIndex();

    @GET("new_market/service.php?action=getDrawerBanner")
    public Call<BannerEntity> fetchDrawerBanner(@Query("channel") String channel);
    
    @GET("new_market/service.php?action=fuzzysearch")
    public Call<FuzzyBean> fuzzySearch(@Query("keyword") String keyword,
    		@Query("channel") String channel);
    
    /**
     * With position "3", from "x" and channel "c", Retrofit requests
     * new_market/index.php?action=GetDrawerRecommend&position=3&from=x&channel=c relative to the
     * base, URL-encoding each value.
     */
    @GET("new_market/index.php?action=GetDrawerRecommend")
    public Call<RecomBean> fetchDrawerRecommend(@Query("position") String position,
        @Query("from") String from, @Query("channel") String channel);
    
    /**
     * fetchAdInstall and fetchAdInstall2 take identical parameters and differ only in the action
     * value; fetchPreinstallApps uses the same four names on service.php.
     */
    @GET("new_market/index.php?action=GetAdInstall")
    public Call<AppBean> fetchAdInstall(@Query("channel") String channel,
    		@Query("hver") String hver,
    		@Query("gver") String gver,
    		@Query("ver") String ver);
    
    @GET("new_market/service.php?action=getsearchrecommend")
    public Call<AppBean> fetchSearchRecommend();
   
    @GET("new_market/service.php?action=getadvertiserinfo")
    public Call<AdLocationBean> fetchAdvertiserInfo(@Query("channel") String channel);
    
    @GET("new_market/search.php?action=Search")
    public Call<AppBean> searchAppsByKeyword(@Query("keyword") String keyword,
                                             @Query("channel") String channel);
    
    @GET("new_market?action=GetDetail")
    public Call<RecomBean> fetchAppDetail(@Query("id") String id,
    		@Query("from") String from,
    		@Query("channel") String channel);

    @GET("new_market/index.php?action=GetAdInstall2")
    public Call<AppBean> fetchAdInstall2(@Query("channel") String channel,
                                         @Query("hver") String hver,
                                         @Query("gver") String gver,
                                         @Query("ver") String ver);

    @GET("new_market/service.php?action=getsearchfloating")
    public Call<SearchListBean> fetchSearchFloating();

    @GET("new_market/service.php?action=getsearchrankapp")
    public Call<AppBean> fetchSearchRankApps(@Query("channel") String channel);

    /**
     * The Android version goes out under the name androidversion, not os_version; fetchAdWhitelist
     * uses the same mapping.
     */
    @GET("new_market/service.php?action=getadblacklist")
    public Call<BlackAppBean> fetchAdBlacklist(@Query("androidversion") String os_version,
                                               @Query("channel") String channel);

    @GET("new_market/service.php?action=getpreinstallapp")
    public Call<AppBean> fetchPreinstallApps(@Query("channel") String channel,
                                             @Query("hver") String hver,
                                             @Query("gver") String gver,
                                             @Query("ver") String ver);

    @GET("new_market/service.php?action=getfloatimage")
    public Call<FloatImage> fetchFloatImage();

    @GET("new_market/service.php?action=getadwhitelist")
    public Call<WhiteAppBean> fetchAdWhitelist(@Query("androidversion") String os_version,
                                               @Query("channel") String channel);

    @GET("new_market/service.php?action=getfuzzysearchapps")
    public Call<XYGuessBean> fetchFuzzyAppSuggestions(@Query("keyword") String keyword,
                                                      @Query("channel") String channel);

}
