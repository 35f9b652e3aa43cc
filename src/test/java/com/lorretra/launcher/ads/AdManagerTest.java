package com.lorretra.launcher.ads;

import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.Start;
import com.lorretra.launcher.bean.AdLocationBean;
import com.lorretra.stubs.MarketServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Glide decodes RGB_565 icons, which legacy graphics can't draw
public class AdManagerTest {

    /**
     * The names are read through a copy of adList, so they come from a snapshot even while loads
     * go on.
     */
    private static List<String> adNames() {
        List<String> names = new ArrayList<>();
        for (AdModels.AdItem ad : new ArrayList<>(AdManager.getInstance().adList)) {
            names.add(ad.getName());
        }
        return names;
    }

    /** The catalogue with other ad settings, other black/white lists and another ad app. */
    private static File otherData() throws Exception {
        // Reads the stub catalogue and changes it: refresh time 45, the first advertiser's offer
        // count 7, and its first source's placement id 20001. It also adds an ad blacklist naming
        // one app and puts id 1 in the adInstall list. The test later expects refreshTime 45,
        // todayOfferCount 7 and todayMobvistaId 20001.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/market.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject location = data.getAsJsonObject("adLocation");
        location.addProperty("time", "45");
        JsonObject today = location.getAsJsonArray("advertisers").get(0).getAsJsonObject();
        today.addProperty("offercount", "7");
        today.getAsJsonArray("adsources").get(0).getAsJsonObject().addProperty("placementid", "20001");
        JsonArray black = new JsonArray();
        black.add("Star Tiles");
        data.add("adBlacklist", black);
        JsonArray adInstall = new JsonArray();
        adInstall.add("1");
        data.getAsJsonObject("lists").add("adInstall", adInstall);
        File f = new File("target/market-other.json");
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void startLoadsAdConfigAndAdAppsAndRepeats() throws Exception {
        MarketServer server = Start.startMarket(new File("stubs/data/market.json"));
        try {
            AdManager.getInstance().adList.clear(); // an earlier test's launcher may have filled it
            // and its failed loads used up attempts: the call after the 20th loads nothing
            ReflectionHelpers.setField(AdManager.getInstance(), "retryCount", 0);
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            // Three ad apps and a non-null whitelist show that both the ad apps and the ad
            // settings have loaded.
            waitFor(() -> adNames().size() == 3 && AdConfig.appWhitelist != null);
            assertTrue(launcher.indexAppsLoaded);
            assertEquals(30, AdConfig.refreshTime);
            assertEquals(20, AdConfig.todayOfferCount);
            assertEquals("10001", AdConfig.todayMobvistaId);
            assertEquals("1500000000001", AdConfig.todayInmobiId);
            assertEquals("an-speedup-1", AdConfig.floatingBallAppnextId);
            assertEquals("Coin Flood", AdConfig.appBlacklist.get(0).getAppname());
            assertEquals("Star Tiles", AdConfig.appWhitelist.get(0).getAppname());
            assertEquals(List.of("Photo Studio", "Chess Master", "News Daily"), adNames());
            AdModels.AdItem first = AdManager.getInstance().adList.get(0);
            assertEquals("lorretra", first.getChannel());
            assertNotNull(first.getIconBitmap());

            // The server's data changes: the periodic refresh picks up the new ad apps ...
            server.stop();
            File other = otherData();
            server = Start.onFixedPort(() -> MarketServer.start(18765, other)); // this test's own loads go on
            ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
            waitFor(() -> adNames().equals(List.of("Galaxy Racer")));

            // ... and the next start the new ad settings.
            Robolectric.buildActivity(Launcher.class).setup();
            waitFor(() -> AdConfig.refreshTime == 45);
            // The blacklist check waits as well, since its first entry changes only when the new
            // start's settings arrive.
            waitFor(() -> "Star Tiles".equals(AdConfig.appBlacklist.get(0).getAppname()));
            assertEquals(7, AdConfig.todayOfferCount);
            assertEquals("20001", AdConfig.todayMobvistaId);
        } finally {
            server.stop();
        }
    }

    /** The periodic refresh ticks that AdManager has pending on the main looper. */
    private static int refreshTicks() {
        // Walks the main queue's private linked list through mMessages and next without draining
        // it, counting messages with what 0 whose target is AdManager's handler.
        Handler handler = ReflectionHelpers.getField(AdManager.getInstance(), "handler");
        int n = 0;
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            n += m.getTarget() == handler && m.what == 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void manyAnsweredStartsEachLoadAndKeepOneRefresh() throws Exception {
        MarketServer server = Start.startMarket(new File("stubs/data/market.json"));
        try {
            ReflectionHelpers.setField(AdManager.getInstance(), "retryCount", 0); // earlier tests' failed loads
            Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
            // 21 loads in one process, as 21 launcher starts (or rotations) make, each one answered
            for (int i = 0; i < 20; i++) {
                waitFor(() -> launcher.indexAppsLoaded);
                launcher.indexAppsLoaded = false;
                AdManager.getInstance().loadAppList(new Handler());
            }
            waitFor(() -> launcher.indexAppsLoaded);
            assertEquals(1, refreshTicks());
        } finally {
            server.stop();
        }
    }

    @Test
    public void indexAppsHttpErrorIsRetriedUntilTheMarketAnswers() throws Exception {
        AtomicInteger indexRequests = new AtomicInteger();
        HttpServer failing = Start.onFixedPort(() -> {
            // The failing server takes the same fixed port and answers every request with 503 and
            // no body. Only index requests without a query string are counted.
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
            s.createContext("/", ex -> {
                if (ex.getRequestURI().getPath().equals("/new_market/index.php") && ex.getRequestURI().getQuery() == null) {
                    indexRequests.incrementAndGet();
                }
                ex.sendResponseHeaders(503, -1);
                ex.close();
            });
            s.start();
            return s;
        });
        ReflectionHelpers.setField(AdManager.getInstance(), "retryCount", 0);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Two index requests prove a retry happened while nothing loaded.
        waitFor(() -> indexRequests.get() >= 2);
        assertFalse(launcher.indexAppsLoaded);
        failing.stop(0);
        MarketServer server = Start.startMarket(new File("stubs/data/market.json"));
        try {
            waitFor(() -> launcher.indexAppsLoaded);
        } finally {
            server.stop();
        }
    }

    @Test
    public void searchAdsLoadWhenTheAdLocationListsNoAdvertisers() throws Exception {
        MarketServer server = Start.startMarket(new File("stubs/data/market.json"));
        try {
            // attempts used up: the launcher loads no ads of its own, so only the call below fills the list
            ReflectionHelpers.setField(AdManager.getInstance(), "retryCount", 20);
            Robolectric.buildActivity(Launcher.class).setup();
            AdConfig.adLocation = new AdLocationBean(); // ad settings with no advertiser list
            SearchAdManager.lorretraAds.clear();
            SearchAdManager.getInstance().loadAdConfig();
            waitFor(() -> SearchAdManager.lorretraAds.size() == 4); // the search rank apps
        } finally {
            server.stop();
        }
    }
}
