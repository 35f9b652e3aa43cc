/*
 * Holds static fields only, with no methods, shared across the whole process. The plain fields
 * have no locking; only the three merged lists are copy-on-write. The per-module ids and counts
 * are read when each ad manager starts its loaders, so a change takes effect at the next load. The
 * defaults of 20 and 30 apply until AdManager sets other values.
 */
package com.lorretra.launcher.ads;

import com.lorretra.launcher.ads.AdModels.AdItem;
import com.lorretra.launcher.bean.AdLocationBean;
import com.lorretra.launcher.bean.BlackAppBean;
import com.lorretra.launcher.bean.WhiteAppBean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad settings from the market server, filled by AdManager, and the merged ad lists of the
 * three ad modules (today's choice, floating-ball speed-up, search).
 */
public class AdConfig {
    /** Ad modules with their networks (getadvertiserinfo). */
    public static AdLocationBean adLocation;
    /** Minutes between two refreshes of the ad config. */
    public static int refreshTime = 30;
    /** App names whose ads are dropped / shown first. */
    public static List<BlackAppBean.AppblacklistBean> appBlacklist;
    /**
     * SearchAdManager.mergeAds compares each entry's getAppname with item names using exact,
     * case-sensitive equals. A null or empty list skips that pass.
     */
    public static List<WhiteAppBean.AppwhitelistBean> appWhitelist;

    /** Module "launcher-today_choice". */
    public static int todayUpdateTime = 20;
    public static int todayOfferCount = 20;
    public static String todayMobvistaId;
    public static String todayFacebookId;
    public static String todayAppnextId;
    public static String todayInmobiId;
    public static String todayGlispaId;

    /** Module "launcher-floatingball_speedup". */
    public static int floatingBallOfferCount = 20;
    public static String floatingBallMobvistaId;
    public static String floatingBallFacebookId;
    public static String floatingBallAppnextId;
    public static String floatingBallInmobiId;
    public static String floatingBallGlispaId;

    /** Module "launcher-search". */
    public static int searchOfferCount = 20;
    public static String searchMobvistaId;
    public static String searchFacebookId;
    public static String searchAppnextId;
    public static String searchInmobiId;
    /**
     * SearchAdManager.loadInmobiAds parses this with Long.parseLong.
     */
    public static String searchGlispaId;

    /** Merged ads of each module: TodayChoiceAdManager, SpeedUpAdManager, SearchAdManager. */
    /** Rebuilt by the managers' loader threads while the screens read them on the UI thread. */
    public static List<AdItem> todayChoiceAds = new CopyOnWriteArrayList<>();
    public static List<AdItem> speedUpAds = new CopyOnWriteArrayList<>();
    /**
     * searchAds keeps entries across merges. SearchAdManager.removeDuplicates clears and refills
     * it, so a reader on another thread can see it empty between those two steps.
     */
    public static List<AdItem> searchAds = new CopyOnWriteArrayList<>();

    /** Read by SearchDialog; nothing sets it. */
    public static Object adSource;
}
