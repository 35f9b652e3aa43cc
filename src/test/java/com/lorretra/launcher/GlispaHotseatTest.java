/*
 * Checks the glispa source of the hotseat's today's-choice ads, loaded through the real SDK from a
 * local ad server. start rewrites the market catalogue so that today's choice keeps only glispa
 * and the named networks. It then starts the market and ad servers on free ports, points the SDK's
 * handshake at the ad server, and wraps the manager's SDK callback to record failures before it
 * launches the Launcher. The tests read the hotseat ad cell and the ad server's impression
 * records, and tearDown undoes every static and settings change; native graphics mode lets the
 * icon test read real pixels.
 */
package com.lorretra.launcher;

import static com.lorretra.launcher.HotseatTest.text;
import static com.lorretra.launcher.Start.findAdView;
import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.belbelix.sdk.base.EndpointMap;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.NativeAssetsAd;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretra.launcher.ads.AdConfig;
import com.lorretra.launcher.ads.AdModels;
import com.lorretra.launcher.ads.TodayChoiceAdManager;
import com.lorretra.stubs.AdServer;
import com.lorretra.stubs.MarketServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The "glispa" source of the hotseat's today's choice, loaded by the SDK from the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlispaHotseatTest {

    private MarketServer market;
    private AdServer adServer;
    /**
     * Captured when the test object is built, before start changes it, so tearDown can put the
     * SDK's endpoint back.
     */
    private final String handshakeUrl = EndpointMap.getHandshakeUrl();
    /**
     * The manager's own callback; the wrapper forwards to it, and tearDown puts it back.
     */
    private NativeAssetsAdCallback managerCallback;
    /**
     * SDK failure statuses in the order they arrive, filled by the wrapper.
     */
    private final List<ResponseStatus> failures = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // tearDown assumes that start has run; every test here calls it first.
        market.stop();
        adServer.stop();
        Start.restoreSettings();
        EndpointMap.setHandshakeUrl(handshakeUrl);
        field(TodayChoiceAdManager.class, "nativeAssetsCallback").set(TodayChoiceAdManager.getInstance(), managerCallback);
        Start.clearTodaysChoice();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, so the class that owns
        // the field must be named.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The stand-ins on free ports; the catalogue's today's choice keeps the named sources, glispa's with this ad unit. */
    private Launcher start(String glispaUnit, String... networks) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/market.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The first advertiser entry is today's choice, and its sources list is rebuilt below.
        JsonObject today = data.getAsJsonObject("adLocation").getAsJsonArray("advertisers").get(0).getAsJsonObject();
        JsonArray sources = new JsonArray();
        for (JsonElement source : today.getAsJsonArray("adsources")) {
            String name = source.getAsJsonObject().get("adversiter").getAsString();
            // A null unit keeps the catalogue's own placement id. start(null) keeps only glispa,
            // unchanged; start("no-such-unit", "mobvista") keeps glispa with that unit, plus
            // mobvista.
            if (name.equals("glispa") && glispaUnit != null) {
                source.getAsJsonObject().addProperty("placementid", glispaUnit);
            }
            if (name.equals("glispa") || List.of(networks).contains(name)) {
                sources.add(source);
            }
        }
        today.add("adsources", sources);
        // Written under target so that the shared market.json is left unchanged.
        File f = new File("target/market-glispa.json");
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Start.clearTodaysChoice();
        // Port 0 picks a free port, and useSettings then points the launcher at it.
        market = MarketServer.start(0, f);
        adServer = AdServer.start(0, new File("stubs/data/adserver/ads.json"));
        Start.useSettings("cd5e10", market.getPort());
        // The SDK asks this stand-in, not an ad unit endpoint an earlier run was given.
        EndpointMap.setHandshakeUrl("http://127.0.0.1:" + adServer.getPort());
        ((Map<?, ?>) field(EndpointMap.class, "endpointMap").get(EndpointMap.getInstance())).clear();
        // The manager's SDK callback, watched on its way.
        managerCallback = (NativeAssetsAdCallback) field(TodayChoiceAdManager.class, "nativeAssetsCallback")
                .get(TodayChoiceAdManager.getInstance());
        // The wrapper passes every call through unchanged and only records failures, so the
        // manager behaves as it would without it.
        field(TodayChoiceAdManager.class, "nativeAssetsCallback").set(TodayChoiceAdManager.getInstance(), new NativeAssetsAdCallback() {
            @Override
            public void onAdLoaded(NativeAssetsAd ad, NativeAssets assets) {
                managerCallback.onAdLoaded(ad, assets);
            }

            @Override
            public void onAdFailed(NativeAssetsAd ad, ResponseStatus status) {
                failures.add(status);
                managerCallback.onAdFailed(ad, status);
            }

            @Override
            public void onAdShown(NativeAssetsAd ad) {
                managerCallback.onAdShown(ad);
            }

            @Override
            public void onAdClosed(NativeAssetsAd ad) {
                managerCallback.onAdClosed(ad);
            }
        });
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    private int impressions() {
        int count = 0;
        for (String impression : adServer.getImpressions()) {
            // Only records of type impression are counted; other events the ad server logs are
            // ignored.
            if (impression.contains("\"type\":\"impression\"")) {
                count++;
            }
        }
        return count;
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        // Iterates over a copy, since the shared ad list can change while the tests poll it.
        for (AdModels.AdItem ad : new ArrayList<>(AdConfig.todayChoiceAds)) {
            names.add(ad.getName());
        }
        return names;
    }

    @Test
    public void cellShowsTheGlispaAdAndItsImpressionReachesTheServerOnce() throws Exception {
        Launcher launcher = start(null);
        AdTextView cell = findAdView(launcher.findViewById(R.id.hotseat));
        // A loaded ad is not shown at once, because the cell moves through its ads; the loop moves
        // the main clock on 20 s at a time, at most 8 times, until Sunny Weather shows.
        waitFor(() -> names().contains("Sunny Weather") && !text(cell).isEmpty());
        for (int i = 0; i < 8 && !"Sunny Weather".equals(text(cell)); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        }
        assertEquals("Sunny Weather", text(cell));
        // The icon is the stand-in's icon-weather.png, a solid #1E88E5.
        Bitmap icon = ((BitmapDrawable) cell.getCompoundDrawables()[1]).getBitmap();
        assertEquals(0xFF1E88E5, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));

        // Idling inside the poll lets the impression for the shown cell go out.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return impressions() == 1;
        });
        // Another 3 s of clock time and half a second of real time give a repeat impression the
        // chance to arrive; the count must still be 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Thread.sleep(500);
        assertEquals(1, impressions());
    }

    @Test
    public void unknownAdUnitFailsAndTheCellGoesOnWithTheOtherAds() throws Exception {
        Launcher launcher = start("no-such-unit", "mobvista");
        AdTextView cell = findAdView(launcher.findViewById(R.id.hotseat));
        // The unknown unit makes the SDK report ERROR once, and meanwhile the cell shows Star
        // Tiles from the remaining source.
        waitFor(() -> failures.size() == 1 && "Star Tiles".equals(text(cell)));
        assertEquals(ResponseStatus.ERROR, failures.get(0));
        // After 20 s the cell has moved on from Star Tiles to another loaded ad, and glispa's
        // Sunny Weather was never added.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse("Star Tiles".equals(text(cell)));
        assertTrue(names().contains(text(cell)));
        assertFalse(names().contains("Sunny Weather"));
    }
}
