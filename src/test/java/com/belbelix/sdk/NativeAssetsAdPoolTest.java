/*
 * Tests the SDK's native ad path end to end, and its resource loader on its own. setUp starts a
 * local ad server on the handshake URL's port and an activity. load goes through the pool, records
 * the ad for destroy in tearDown, and waits until the shared callback has stored either assets or
 * a failure. count tallies the reports the server received by type. The loader tests drive
 * NativeAdResourceLoader directly and use awaitLoaderBlocked to force a chosen thread interleaving
 * on the loader's monitor.
 */
package com.belbelix.sdk;

import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.belbelix.sdk.base.EndpointMap;
import com.belbelix.sdk.mediation.ResponseStatus;
import com.belbelix.sdk.nativeassets.NativeAssetsAd;
import com.belbelix.sdk.nativeassets.NativeAssetsAdPool;
import com.belbelix.sdk.nativeassets.NativeAssetsConfig;
import com.belbelix.sdk.nativeassets.listeners.NativeAssetsAdCallback;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoader;
import com.belbelix.sdk.nativeassets.mediation.NativeAdResourceLoaderOptions;
import com.belbelix.sdk.nativeassets.model.NativeAdData;
import com.belbelix.sdk.nativeassets.model.NativeAssets;
import com.lorretra.launcher.Start;
import com.lorretra.stubs.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads glispa native ads through the SDK's entry point, as the launcher's ad managers do,
 * against the ad server stand-in on the port of the SDK's handshake setting.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAssetsAdPoolTest {

    private AdServer server;
    private Activity activity;
    private final List<NativeAssetsAd> ads = new ArrayList<>();
    /**
     * These are written by callbacks and read by waitFor's polling, so the list is copy-on-write
     * and the two result fields are volatile.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile NativeAssets assets;
    private volatile ResponseStatus failure;

    private final NativeAssetsAdCallback callback = new NativeAssetsAdCallback() {
        @Override
        public void onAdShown(NativeAssetsAd ad) {
            events.add("shown");
        }

        @Override
        public void onAdFailed(NativeAssetsAd ad, ResponseStatus reason) {
            events.add("failed");
            failure = reason;
        }

        @Override
        public void onAdLoaded(NativeAssetsAd ad, NativeAssets nativeAssets) {
            // Checks that loaded results are delivered on the main looper.
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            events.add("loaded");
            assets = nativeAssets;
        }

        @Override
        public void onAdClosed(NativeAssetsAd ad) {
        }
    };

    @Before
    public void setUp() throws Exception {
        // The port comes from the SDK's own handshake URL, so the SDK's requests reach this
        // server; ads are served from the JSON file under stubs.
        server = Start.onFixedPort(() -> AdServer.start(URI.create(EndpointMap.getHandshakeUrl()).getPort(),
                new File("stubs/data/adserver/ads.json")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Destroys every ad the test loaded before the server stops.
        for (NativeAssetsAd ad : ads) {
            ad.destroy();
        }
        server.stop();
    }

    /**
     * The result fields are shared, so only one load per test is meaningful: a second load would
     * return at once because assets or failure is already set.
     */
    private NativeAssetsAd load(String adUnitId) throws Exception {
        final NativeAssetsAd ad = NativeAssetsAdPool.load(activity, adUnitId, new NativeAssetsConfig.Builder()
                .prefetchIcon(true).prefetchImage(true).prefetchAdChoiceIcon(true), callback);
        ads.add(ad);
        waitFor(() -> assets != null || failure != null);
        return ad;
    }

    private int count(String type) {
        int count = 0;
        for (String impression : server.getImpressions()) {
            // Matches the exact fragment "type":"<type>" in each report body, so impression and
            // callback reports are counted apart; two bodies with "type":"impression" give 2.
            if (impression.contains("\"type\":\"" + type + "\"")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void loadsTheServersNativeAdWithItsImages() throws Exception {
        // Icon, image and ad-choice prefetch were all requested, so both images must arrive
        // decoded along with the text fields.
        load("glispa-native");

        assertNull(failure);
        assertEquals("Sunny Weather", assets.getTitle());
        assertNotNull(assets.getIcon().getDrawable());
        assertNotNull(assets.getImage().getDrawable());
        assertTrue(assets.getIcon().getUrl().endsWith("/images/icon-weather.png"));
        assertEquals(4.5, assets.getRating().getValue(), 0);
        assertEquals("market://details?id=com.example.sunnyweather", assets.getClickUrl().getDestinationUrl());
    }

    @Test
    public void waterfallMovesToTheNextCommandWhenOneHasNoAd() throws Exception {
        // The waterfall unit's first command has no ad, so this title shows the next command's ad
        // was used.
        load("glispa-waterfall");

        assertNull(failure);
        assertEquals("Quick Cleaner", assets.getTitle());
    }

    @Test
    public void visibleViewReportsOneImpressionPerLoad() throws Exception {
        final NativeAssetsAd ad = load("glispa-native");
        final View view = new View(activity);
        // Giving the view a 200x200 size in the activity's content makes it visible on screen.
        activity.setContentView(view, new FrameLayout.LayoutParams(200, 200));

        ad.registerViewForImpression(view);
        // Both report types must reach the server once before the second registration.
        waitFor(() -> count("impression") == 1 && count("callback") == 1);
        // The same view is registered again, then three seconds of main-looper time and half a
        // second of real time pass, which gives any repeated report the chance to arrive before
        // the counts are checked.
        ad.registerViewForImpression(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);

        assertEquals(1, count("impression"));
        assertEquals(1, count("callback"));
        // onAdShown fires once, after loaded, and no failure is recorded.
        assertEquals(List.of("loaded", "shown"), events);
    }

    @Test
    public void adChoiceViewOpensTheAdChoiceUrlOnClick() throws Exception {
        final NativeAssetsAd ad = load("glispa-native");
        final View adChoice = new View(activity);

        ad.registerAdChoiceViewForClick(adChoice);
        // The click must start a VIEW activity on the handshake base URL with /adchoice appended.
        adChoice.performClick();

        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(EndpointMap.getHandshakeUrl() + "/adchoice", intent.getDataString());
    }

    @Test
    public void endpointOfANullAdUnitIdIsNull() {
        // A null ad unit id maps to no endpoint rather than throwing.
        assertNull(EndpointMap.getInstance().getEndpoint(null));
    }

    @Test
    public void imageFailingWhileTheLoadStillQueuesTheNextFailsTheAd() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // Counts getResources calls so the loading thread can be held at the second one.
        final Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                // The second call comes inside load, after the icon is queued: wait there until
                // the icon's failure waits for the loader.
                if (calls.incrementAndGet() == 2) {
                    awaitLoaderBlocked();
                }
                return super.getResources();
            }
        };
        final NativeAdResourceLoader loader = new NativeAdResourceLoader(context);
        final List<String> results = new CopyOnWriteArrayList<>();
        // The icon URL points at a missing file while the image exists. The load runs on its own
        // daemon thread because the wrapped context blocks it mid-load, and being a daemon, a hang
        // there cannot keep the JVM alive.
        final Thread loading = new Thread(() -> loader.load(adData("missing.png", "image-weather.png"),
                NativeAdResourceLoaderOptions.DEFAULT, listener(results, "ad")));
        loading.setDaemon(true);
        loading.start();

        waitFor(() -> !results.isEmpty());
        // The icon's failure must fail the whole ad exactly once, even though it arrives while the
        // image is still being queued.
        assertEquals(List.of("ad failed"), results);
        loader.clear();
    }

    @Test
    public void aLateResultOfAReplacedAdLeavesTheNewLoad() throws Exception {
        final NativeAdResourceLoader loader = new NativeAdResourceLoader(activity);
        final List<String> results = new CopyOnWriteArrayList<>();
        // Holding the loader's monitor keeps the first icon's result waiting to enter the loader
        // until the second load has started.
        synchronized (loader) {
            loader.load(adData("icon-weather.png", null), NativeAdResourceLoaderOptions.DEFAULT,
                    listener(results, "first"));
            // The first ad's icon has arrived and waits for the loader while the second load runs.
            awaitLoaderBlocked();
            loader.load(adData("icon-cleaner.png", null), NativeAdResourceLoaderOptions.DEFAULT,
                    listener(results, "second"));
        }

        waitFor(() -> !results.isEmpty());
        // Only the second listener reports: the first ad's late result leaves the newer load
        // alone.
        assertEquals(List.of("second loaded"), results);
        loader.clear();
    }

    private static NativeAdData.AdData adData(String icon, String image) {
        try {
            final String images = EndpointMap.getHandshakeUrl() + "/images/";
            // Both URLs sit under the server's /images/ path. With a null image the key is left
            // out, since JSONObject.put with a null value removes the mapping.
            return new NativeAdData.Builder(new JSONObject().put("title", "Ad").put("icon", images + icon)
                    .put("image", image == null ? null : images + image)).build().adData;
        } catch (Exception e) {
            // Wraps checked JSON and builder exceptions so the helper can be called inside
            // lambdas.
            throw new AssertionError(e);
        }
    }

    private static NativeAdResourceLoader.Listener listener(List<String> results, String name) {
        // Records "<name> loaded" or "<name> failed", so the results show which load reported and
        // how.
        return new NativeAdResourceLoader.Listener() {
            @Override
            public void onAdDataLoaded(NativeAdData.AdData adData) {
                results.add(name + " loaded");
            }

            @Override
            public void onError(IOException e) {
                results.add(name + " failed");
            }
        };
    }

    /** Waits until the loader's dispatcher thread is blocked on entering the loader's lock. */
    private static void awaitLoaderBlocked() {
        // Polls every 20 ms for up to 20 seconds, then fails.
        for (long deadline = System.currentTimeMillis() + 20000; System.currentTimeMillis() < deadline; ) {
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // A thread matches when it is BLOCKED and its top frame is in
                // NativeAdResourceLoader, which is where a thread waiting to enter the loader's
                // lock sits.
                if (thread.getKey().getState() == Thread.State.BLOCKED && thread.getValue().length > 0
                        && thread.getValue()[0].getClassName().equals(NativeAdResourceLoader.class.getName())) {
                    return;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the loader's dispatcher never waited for it");
    }
}
