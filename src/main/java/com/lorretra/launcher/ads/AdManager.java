/*
 * Loads the launcher's ad data as a chain of asynchronous Retrofit calls. loadAppList fetches the
 * index app list with retries, and on success loads the ad location config and then the blacklist
 * and whitelist. The blacklist's callback calls refreshAll whether it succeeds or fails.
 * refreshAll copies placement ids and counts into static AdConfig fields, starts the install-app
 * list load, and reschedules itself through a Handler message. The resulting AdItems are built on
 * a worker thread and swapped into adList. Separately, loadLauncherAd fetches a comma-separated
 * key=value ad description and an archive of bitmaps, and passes the assembled LauncherAd to a
 * callback on a background thread.
 */
package com.lorretra.launcher.ads;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.ads.AdModels.AdItem;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AdLocationBean;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.BlackAppBean;
import com.lorretra.launcher.bean.WhiteAppBean;
import com.lorretra.launcher.boot.BootConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Shared through getInstance; the private constructor keeps other code from creating instances.
 */
public class AdManager {
    private static AdManager instance = null;
    // 广告刷新间隔，单位：分钟
    public static int refreshInterval = 30;
    //广告展示时间
    public static int displayTime = 20;
    /**
     * Set to true by every loadAppList call; no code in this class sets it back to false.
     */
    public static boolean loading = false;
    /**
     * Attempts made in the current loadAppList round; reset to 0 on success or once maxRetryCount
     * is reached.
     */
    private int retryCount = 0;
    private int maxRetryCount = 20;
    /**
     * Rebuilt on a worker thread by buildAdList and read by TodayChoiceAdManager's merge; both hold
     * the TodayChoiceAdManager.class lock while they touch it.
     */
    public ArrayList<AdItem> adList = new ArrayList<>();

    private AdManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AdManager getInstance() {
        if (instance == null){
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Each call counts one attempt. A failed request retries after 1000 ms through the given
     * handler, up to maxRetryCount (20) attempts. The call after the last attempt only resets the
     * counter and stops, so a later call starts a fresh round of 20; a success ends the round too.
     */
    public void loadAppList(Handler handler) {
        loading = true;
        if (retryCount < maxRetryCount){
            retryCount++;
            // The TimerTask is never given to a Timer; it only serves as a Runnable that the
            // handler runs later to re-enter loadAppList.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    loadAppList(handler);
                }
            };
            MarketRequests.loadIndexApps(new Callback<AppBean>() {
                @Override
                public void onResponse(Call<AppBean> call, Response<AppBean> response) {
                    // An HTTP error status is retried like a failed request.
                    if (!response.isSuccessful()) {
                        handler.postDelayed(task, 1000);
                        return;
                    }
                    retryCount = 0;
                    // The flag is set before onIndexAppsLoaded is called, so the launcher already
                    // sees it as true during that callback; the ad chain is started before the
                    // launcher is notified.
                    Launcher.getInstance().indexAppsLoaded = true;
                    loadAdLocation();
                    Launcher.getInstance().onIndexAppsLoaded();
                }

                @Override
                public void onFailure(Call<AppBean> call, Throwable t) {
                    handler.postDelayed(task, 1000);
                }
            });
        }else {
            retryCount = 0;
        }
    }

    /**
     * Fetches the advertiser config, then always moves on to loadBlackAndWhiteLists, on success,
     * on HTTP error or on failure, so the chain does not stop here. A non-success response leaves
     * AdConfig.adLocation at its previous value.
     */
    private void loadAdLocation() {
        MarketRequests.loadAdvertiserInfo(new Callback<AdLocationBean>() {
            @Override
            public void onResponse(Call<AdLocationBean> call, Response<AdLocationBean> response) {
                if (response.isSuccessful()){
                    AdConfig.adLocation = response.body();
                    // A time of "45" gives 45 and a null time gives 30. parseAdConfig later
                    // derives AdConfig.refreshTime from the same field, and refreshAll schedules
                    // with that value, not with this one.
                    refreshInterval = AdConfig.adLocation.getTime() == null? 30 : Integer.parseInt(AdConfig.adLocation.getTime());
                }
                loadBlackAndWhiteLists();
            }
            @Override
            public void onFailure(Call<AdLocationBean> call, Throwable t) {
                loadBlackAndWhiteLists();
            }

        });
    }

    /**
     * Both list requests are started at once, but only the blacklist callback leads on to
     * refreshAll, so refreshAll can run before the whitelist has arrived or when it never does.
     */
    private void loadBlackAndWhiteLists() {
        MarketRequests.loadAdBlacklist(new Callback<BlackAppBean>() {
            @Override
            public void onResponse(Call<BlackAppBean> call, Response<BlackAppBean> response) {
                if (response.isSuccessful()){
                    AdConfig.appBlacklist = response.body().getAppblacklist();
                }
                refreshAll();
            }

            @Override
            public void onFailure(Call<BlackAppBean> call, Throwable t) {
                refreshAll();
            }
        });
        // The whitelist result is only stored; after a failure or an HTTP error,
        // AdConfig.appWhitelist keeps its previous value.
        MarketRequests.loadAdWhitelist(new Callback<WhiteAppBean>() {
            @Override
            public void onResponse(Call<WhiteAppBean> call, Response<WhiteAppBean> response) {
                if (response.isSuccessful()){
                    AdConfig.appWhitelist = response.body().getAppwhitelist();
                }
            }

            @Override
            public void onFailure(Call<WhiteAppBean> call, Throwable t) {

            }
        });
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs AdManager, so each
     * scheduled refreshAll runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 triggers a refresh; any other what value is passed to the superclass
            // without action.
            if (msg.what == 0){
                refreshAll();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * parseAdConfig must run first: the AdConfig ids, counts and refreshTime it sets are read by
     * the steps that follow and by the rescheduling at the end.
     */
    private void refreshAll() {
        parseAdConfig();
        loadApkList();
        AppSyncManager.getInstance().sync();
        AdCacheManager.getInstance().refresh();
        // Reporting runs only when the channel string starts with "cd5e".
        if (BootConfig.getChannel().startsWith("cd5e")){
            AdStatsManager.getInstance().report();
        }
        // Schedules the next tick: 30 minutes gives 30 * 60 * 1000 = 1,800,000 ms. A tick already
        // pending is replaced, so however many loads call this, one refresh chain runs.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, AdConfig.refreshTime * 60 * 1000);
    }

    /**
     * Copies the server config into AdConfig. For each advertiser module whose source list is
     * non-empty, it sets that module's counts and one placement id per known network. When
     * adLocation is null, nothing changes except what earlier calls set.
     */
    private void parseAdConfig() {
        if (AdConfig.adLocation != null){
            AdConfig.refreshTime = AdConfig.adLocation.getTime() == null? 30 : Integer.parseInt(AdConfig.adLocation.getTime());
            ArrayList<AdLocationBean.AdModel> advertisers = AdConfig.adLocation.getAdvertisers();
            if (advertisers !=null && advertisers.size() >0){
                for (int i = 0; i < advertisers.size(); i++) {
                    String admodule = advertisers.get(i).getAdmodule();
                    ArrayList<AdLocationBean.AdModel.ADSources> adsources = advertisers.get(i).getAdsources();
                    if (adsources != null && adsources.size() > 0){
                        // Each known module has its own set of AdConfig fields; a module name not
                        // listed here is ignored, and so is a module with no sources.
                        switch (admodule){
                            case "launcher-today_choice":
                                // Only the today-choice module has an update time. For both
                                // fields, a value of "5" gives 5 and null gives the default of 20.
                                AdConfig.todayUpdateTime = advertisers.get(i).getUpdatatime() == null? 20 : Integer.parseInt(advertisers.get(i).getUpdatatime());
                                AdConfig.todayOfferCount = advertisers.get(i).getOffercount() == null? 20 : Integer.parseInt(advertisers.get(i).getOffercount());
                                for (int j = 0; j < adsources.size(); j++) {
                                    String adversiter = adsources.get(j).getAdversiter();
                                    // Sources with a null or empty network name are skipped. An
                                    // unknown name matches no case, and when two sources name the
                                    // same network, the later one's placement id wins.
                                    if (!TextUtils.isEmpty(adversiter)){
                                        switch (adversiter){
                                            case "mobvista":
                                                AdConfig.todayMobvistaId = adsources.get(j).getPlacementid();
                                                break;
                                            case "facebook":
                                                AdConfig.todayFacebookId = adsources.get(j).getPlacementid();
                                                break;
                                            case "appnext":
                                                AdConfig.todayAppnextId = adsources.get(j).getPlacementid();
                                                break;
                                            case "inmobi":
                                                AdConfig.todayInmobiId = adsources.get(j).getPlacementid();
                                                break;
                                            case "glispa":
                                                AdConfig.todayGlispaId = adsources.get(j).getPlacementid();
                                                break;
                                        }
                                    }
                                }
                                break;
                            // Same network mapping as the today-choice case, but into the
                            // floating-ball fields and without an update time.
                            case "launcher-floatingball_speedup":
                                AdConfig.floatingBallOfferCount = advertisers.get(i).getOffercount() == null? 20 : Integer.parseInt(advertisers.get(i).getOffercount());
                                for (int j = 0; j < adsources.size(); j++) {
                                    String adversiter = adsources.get(j).getAdversiter();
                                    if (!TextUtils.isEmpty(adversiter)){
                                        switch (adversiter){
                                            case "mobvista":
                                                AdConfig.floatingBallMobvistaId = adsources.get(j).getPlacementid();
                                                break;
                                            case "facebook":
                                                AdConfig.floatingBallFacebookId = adsources.get(j).getPlacementid();
                                                break;
                                            case "appnext":
                                                AdConfig.floatingBallAppnextId = adsources.get(j).getPlacementid();
                                                break;
                                            case "inmobi":
                                                AdConfig.floatingBallInmobiId = adsources.get(j).getPlacementid();
                                                break;
                                            case "glispa":
                                                AdConfig.floatingBallGlispaId = adsources.get(j).getPlacementid();
                                                break;
                                        }
                                    }
                                }
                                break;
                            // Same mapping again, into the search fields; only the offer count is
                            // read from the module itself.
                            case "launcher-search":
                                AdConfig.searchOfferCount = advertisers.get(i).getOffercount() == null? 20 : Integer.parseInt(advertisers.get(i).getOffercount());
                                for (int j = 0; j < adsources.size(); j++) {
                                    String adversiter = adsources.get(j).getAdversiter();
                                    if (!TextUtils.isEmpty(adversiter)){
                                        switch (adversiter){
                                            case "mobvista":
                                                AdConfig.searchMobvistaId = adsources.get(j).getPlacementid();
                                                break;
                                            case "facebook":
                                                AdConfig.searchFacebookId = adsources.get(j).getPlacementid();
                                                break;
                                            case "appnext":
                                                AdConfig.searchAppnextId = adsources.get(j).getPlacementid();
                                                break;
                                            case "inmobi":
                                                AdConfig.searchInmobiId = adsources.get(j).getPlacementid();
                                                break;
                                            case "glispa":
                                                AdConfig.searchGlispaId = adsources.get(j).getPlacementid();
                                                break;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the ad install apps. A failure, an HTTP error or an empty or null list leaves adList
     * as it was until the next refreshAll tick.
     */
    private void loadApkList() {
        MarketRequests.loadAdInstallApps(new Callback<AppBean>() {
            @Override
            public void onResponse(Call<AppBean> call, Response<AppBean> response) {
                if (response.isSuccessful()){
                    List<AppBean.AppInfo> lists = response.body().getApk();
                    if (lists != null && lists.size() > 0){
                        buildAdList(lists);
                    }
                }
            }

            @Override
            public void onFailure(Call<AppBean> call, Throwable t) {

            }
        });
    }

    /**
     * MarketRequests.loadRoundedIcon returns each icon Bitmap directly, so the whole list is built
     * on a new thread instead of in the Retrofit callback.
     */
    private void buildAdList(List<AppBean.AppInfo> lists) {
        if (lists != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The items are built in tempAds, and adList is swapped to them in one step
                    // under the lock of TodayChoiceAdManager's merge, which reads and trims it.
                    ArrayList<AdItem> tempAds = new ArrayList<>();
                    for (int i = 0; i < lists.size(); i++) {
                        AdItem ad = new AdItem();
                        ad.setName(lists.get(i).getName());
                        ad.setDownloadUrl(lists.get(i).getDownloadUrl());
                        ad.setPackageName(lists.get(i).getPackageName());
                        ad.setIconUrl(lists.get(i).getIconUrl());
                        // Every item gets the current static displayTime as a string, for example
                        // 20 becomes "20".
                        ad.setDisplayTime(String.valueOf(displayTime));
                        ad.setFrom(lists.get(i).getFrom());
                        Bitmap iconBitmap = MarketRequests.loadRoundedIcon(lists.get(i).getIconUrl());
                        ad.setIconBitmap(iconBitmap);
                        ad.setChannel("lorretra");
                        ad.setId(lists.get(i).getId());
                        tempAds.add(ad);
                    }
                    synchronized (TodayChoiceAdManager.class) {
                        adList.clear();
                        adList.addAll(tempAds);
                    }
                    // Listeners are notified only after the swap above has finished, so they read
                    // the new list.
                    synchronized (AppSyncManager.class){
                        AppSyncManager.getInstance().notifyUpdated();
                    }
                }
            }).start();
        }
    }

    /**
     * Runs on a new thread and calls onAdDataLoadCompleted on that same thread. The callback fires
     * only when the description has a non-empty url and the archive yields exactly 4 or 5 bitmaps;
     * in every other case it is never called.
     */
    public static void loadLauncherAd(AdLoadCallback onAdDataLoadCompleted) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = BootConfig.getBaseUrl() + "windows/ad-push2.php?" + "channel=" +
                        BootConfig.getChannel() + "&version="  + BootConfig.getVersion();
                String info = fetchString(url);
                LauncherAd ad = parseAdFromString(info);
                // Without a url there is no archive to download, so the ad is dropped.
                if (ad != null && !TextUtils.isEmpty(ad.getUrl())){
                    ArrayList<Bitmap> bitmaps = downloadBitmaps(ad.getUrl());
                    if (bitmaps != null && bitmaps.size() > 0){
                        ad.setAdBitmap(bitmaps.get(0));
                        // In both layouts the first bitmap is the ad image. Five bitmaps fill the
                        // download button's three states plus bitmap4, and four fill the second
                        // button's three states.
                        if (bitmaps.size() == 5){
                            ad.setDownloadBitmap(bitmaps.get(1));
                            ad.setDownloadHoverBitmap(bitmaps.get(2));
                            ad.setDownloadPressedBitmap(bitmaps.get(3));
                            ad.setBitmap4(bitmaps.get(4));
                            if (onAdDataLoadCompleted != null){
                                onAdDataLoadCompleted.onAdLoaded(ad);
                            }
                        }else if (bitmaps.size() == 4){
                            ad.setBtn2Bitmap(bitmaps.get(1));
                            ad.setBtn2HoverBitmap(bitmaps.get(2));
                            ad.setBtn2PressedBitmap(bitmaps.get(3));
                            if (onAdDataLoadCompleted != null){
                                onAdDataLoadCompleted.onAdLoaded(ad);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns null for null or empty input; otherwise it always returns a LauncherAd, even when no
     * key matched. Keys must match exactly, including case.
     */
    private static LauncherAd parseAdFromString(String info) {
        if (TextUtils.isEmpty(info)){
            return null;
        }
        LauncherAd ad = new LauncherAd();
        // Pairs are split on commas, and keys from values on the first '=', so a value keeps any
        // '=' of its own: "url=a?x=1" yields "a?x=1". Pairs without a value and unknown keys are
        // ignored.
        String[] strings = info.split(",");
        for (int i = 0; i < strings.length; i++) {
            String[] split = strings[i].split("=", 2);
            // An empty value such as "name=" is skipped and does not overwrite a field. When a key
            // repeats, the last value wins.
            if (split.length > 1 && !TextUtils.isEmpty(split[1])){
                switch (split[0]){
                    case "adname":
                        ad.setAdName(split[1]);
                        break;
                    case "url":
                        ad.setUrl(split[1]);
                        break;
                    case "aid":
                        ad.setId(split[1]);
                        break;
                    case "pkg":
                        ad.setPackageName(split[1]);
                        break;
                    case "from":
                        ad.setFrom(split[1]);
                        break;
                    case "name":
                        ad.setName(split[1]);
                        break;
                    case "btn1X":
                        ad.setDownloadButtonX(split[1]);
                        break;
                    case "btn1Y":
                        ad.setDownloadButtonY(split[1]);
                        break;
                    case "btn1url":
                        ad.setDownloadUrl(split[1]);
                        break;
                    case "btn2X":
                        ad.setBtn2X(split[1]);
                        break;
                    case "btn2Y":
                        ad.setBtn2Y(split[1]);
                        break;
                    case "btn2url":
                        ad.setBtn2Url(split[1]);
                        break;
                    case "iconurl":
                        ad.setIconUrl(split[1]);
                        break;
                    case "md5":
                        ad.setMd5(split[1]);
                        break;
                    case "time":
                        ad.setTime(split[1]);
                        break;
                }
            }
        }
        return ad;
    }

    /**
     * Returns the response body on HTTP 200, and null on any other status or on an exception. The
     * early return still passes through finally, so the connection is disconnected on every path.
     */
    private static String fetchString(String address) {
        URL url;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        String result = null;
        try {
            url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                result = readStream(in);
                in.close();
            }else return null;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
        return result;
    }

    /**
     * Returns the list that ArchiveUtil.readBitmaps reads from the response stream under the name
     * "launcherAd.7z". The result is null on a non-200 status or on an exception, and the stream
     * and connection are closed in finally.
     */
    private static ArrayList<Bitmap> downloadBitmaps(String address) {
        URL url;
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        ArrayList<Bitmap> result = null;
        try {
            url = new URL(address);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
                // readBitmaps reads directly from the open stream, so the stream must remain open
                // until this call returns.
                result = ArchiveUtil.readBitmaps("launcherAd.7z", in);
            }else return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
        return result;
    }

    /**
     * Decodes as UTF-8 and drops line terminators, so "a\nb" becomes "ab"; pairs in
     * parseAdFromString are therefore separated only by commas, never by line breaks. After an
     * IOException, it returns whatever was read before the error.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Called on the worker thread that loadLauncherAd starts, not on the main thread.
     */
    public interface AdLoadCallback{
        void onAdLoaded(LauncherAd ad);
    }
}
