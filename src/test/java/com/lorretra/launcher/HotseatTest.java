/*
 * Robolectric tests of the hotseat's today's-choice cell and recommendation slots, each run
 * against a MarketServer serving a rewritten copy of stubs/data/market.json. The start helper puts
 * one ad source per given network name into the first advertiser of adLocation and drops
 * downloadUrl from the app with id 2. It then serves the copy on a free port, points the settings
 * at it and builds the Launcher. Tests read the shared statics AdConfig.todayChoiceAds and
 * TodayChoiceAdManager's fields, along with the server's recorded reports. tearDown stops the
 * server and calls Start.restoreSettings and Start.clearTodaysChoice so those statics and settings
 * don't carry into the next test.
 */
package com.lorretra.launcher;

import static com.lorretra.launcher.Start.findAdView;
import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretra.launcher.ads.AdConfig;
import com.lorretra.launcher.ads.AdModels;
import com.lorretra.launcher.ads.TodayChoiceAdManager;
import com.lorretra.stubs.MarketServer;
import com.mobvista.msdk.out.Campaign;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics mode gives real Bitmap and drawable objects, which the icon and glow checks
 * create, compare and inspect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HotseatTest {

    /**
     * Set by start or directly by a test; it stays null when a test never starts one, which is why
     * tearDown checks it.
     */
    private MarketServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        // This runs after every test, including failed ones, so the next test in the same JVM sees
        // neither this test's channel and port nor its today's-choice list.
        Start.restoreSettings();
        Start.clearTodaysChoice();
    }

    /** The catalogue whose today's choice names these sources; "Photo Studio" is a store ad. */
    private Launcher start(String channel, String... networks) throws Exception {
        // The fixture is read fresh on each call and never written back, so the edits below affect
        // only the copy.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/data/market.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // There is one source object per network name, all with placement id 10001. With no names
        // the array is empty, so the advertiser ends up with no ad sources at all.
        JsonArray sources = new JsonArray();
        for (String name : networks) {
            JsonObject source = new JsonObject();
            source.addProperty("adversiter", name);
            source.addProperty("placementid", "10001");
            sources.add(source);
        }
        // Only advertiser 0's adsources is replaced; any other advertisers keep the fixture's
        // sources.
        data.getAsJsonObject("adLocation").getAsJsonArray("advertisers").get(0).getAsJsonObject().add("adsources", sources);
        for (com.google.gson.JsonElement app : data.getAsJsonArray("apps")) {
            // Only the app whose id is "2" loses its downloadUrl; every other app keeps it.
            if (app.getAsJsonObject().get("id").getAsString().equals("2")) {
                app.getAsJsonObject().remove("downloadUrl");
            }
        }
        // The copy is written under target/ and overwritten by each call, and the server serves it
        // from there.
        File f = new File("target/market-hotseat.json");
        Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The market stand-in on a free port, and the settings pointing at it with the given channel.
        Start.clearTodaysChoice();
        // Port 0 lets the server take a free port, which getPort then hands to the settings.
        server = MarketServer.start(0, f);
        Start.useSettings(channel, server.getPort());
        // setup() runs the activity through create, start and resume, so the hotseat exists before
        // the test looks it up.
        return Robolectric.buildActivity(Launcher.class).setup().get();
    }

    /**
     * This iterates over a snapshot of the shared list rather than the list itself, which other
     * threads may change while the test reads it.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (AdModels.AdItem ad : new ArrayList<>(AdConfig.todayChoiceAds)) {
            names.add(ad.getName());
        }
        return names;
    }

    private static List<String> texts(List<AdTextView> slots) {
        List<String> texts = new ArrayList<>();
        for (AdTextView slot : slots) {
            texts.add(text(slot));
        }
        return texts;
    }

    /**
     * The cast means any view that is not an AdTextView throws ClassCastException.
     */
    static String text(View v) {
        return ((AdTextView) v).getText().toString();
    }

    /**
     * Every recorded report is parsed, and the appName is kept when op matches and module is
     * launcher-today_choice. Order and duplicates follow the server's list. A report missing op,
     * module or appName makes getAsString throw NullPointerException.
     */
    private List<String> reports(String op) {
        List<String> found = new ArrayList<>();
        for (String r : server.getReports()) {
            JsonObject o = JsonParser.parseString(r).getAsJsonObject();
            if (op.equals(o.get("op").getAsString()) && "launcher-today_choice".equals(o.get("module").getAsString())) {
                found.add(o.get("appName").getAsString());
            }
        }
        return found;
    }

    @Test
    public void cellRotatesAdsAndAStoreClickOpensItsPageAndDropsIt() throws Exception {
        // Two sources are used: the store's own apps and the mobvista campaigns.
        Launcher launcher = start("cd5e10", "lorretra", "mobvista");
        Hotseat hotseat = launcher.findViewById(R.id.hotseat);
        AdTextView cell = findAdView(hotseat);
        // The blacklisted mobvista ad is dropped, the whitelisted one is pinned first, the "lorretra" apps follow.
        waitFor(() -> "Star Tiles".equals(text(cell)));
        // Index 1 of getCompoundDrawables is the top drawable, so an icon must sit above the
        // label.
        assertNotNull(cell.getCompoundDrawables()[1]);
        // Advancing the main looper's clock by 20 s lets the rotation fire; the cell must then
        // show something other than the first ad.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(!"Star Tiles".equals(text(cell)));
        // The clock is stepped 20 s at a time, at most eight times, stopping as soon as Photo
        // Studio comes round.
        for (int i = 0; i < 8 && !"Photo Studio".equals(text(cell)); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        }
        assertEquals("Photo Studio", text(cell));

        cell.performClick();
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals("market://details?id=com.example.photostudio", store.getDataString());
        // The clicked ad is gone from the rotation: none of the next eight 20 s steps may bring it
        // back.
        for (int i = 0; i < 8; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            assertTrue(!"Photo Studio".equals(text(cell)));
        }
        // The click on Photo Studio and the earlier show of Star Tiles must both reach the server
        // as reports.
        waitFor(() -> reports("click").contains("Photo Studio") && reports("show").contains("Star Tiles"));
    }

    @Test
    public void recommendationChannelShowsFiveSlotsAndAClickRefillsTheSlot() throws Exception {
        Launcher launcher = start("cd5e21", "lorretra", "mobvista", "appnext", "facebook");
        Hotseat hotseat = launcher.findViewById(R.id.hotseat);
        // The slot views are read straight from the hotseat's list, so their order is the slot
        // order.
        List<AdTextView> slots = hotseat.recommendViews;
        assertEquals(5, slots.size());
        // All four sources merged: the slots show the first five of the six entries.
        waitFor(() -> AdConfig.todayChoiceAds.size() == 6 && hotseat.getLayout().getVisibility() == View.VISIBLE
                && texts(slots).equals(names().subList(0, 5)));
        // Each slot must be drawn in full, not clipped.
        for (AdTextView slot : slots) {
            Start.assertShownWhole(slot);
        }
        List<String> shown = texts(slots);
        // indexOf gives -1 if Photo Studio is not among the five shown, and get(-1) would then
        // throw.
        int clicked = shown.indexOf("Photo Studio");
        slots.get(clicked).performClick();
        // Runs the work the click posted, so the refill has happened before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.example.photostudio",
                shadowOf(launcher).getNextStartedActivity().getDataString());
        // The sixth entry takes the clicked slot; the others stay.
        shown.set(clicked, AdConfig.todayChoiceAds.get(5).getName());
        assertEquals(shown, texts(slots));
    }

    @Test
    public void glowShowsBehindTheCellOnceAdsArrive() throws Exception {
        Launcher launcher = start("cd5e10", "lorretra", "mobvista");
        Hotseat hotseat = launcher.findViewById(R.id.hotseat);
        // Before any ad arrives, the glow is GONE rather than merely invisible.
        assertEquals(View.GONE, hotseat.glowView.getVisibility());
        waitFor(() -> hotseat.glowView.getVisibility() == View.VISIBLE);
        // Once the glow shows, it carries a filter and the hotseat holds an animation task.
        assertNotNull(hotseat.glowView.getFilter());
        assertTrue(hotseat.animTask != null);
    }

    @Test
    public void aNewBatchWaitsForTheRefreshRunning() throws Exception {
        // Called with no network names, so advertiser 0 gets an empty adsources array.
        AdTextView cell = findAdView(start("cd5e10").findViewById(R.id.hotseat));
        // getStaticField returns the manager's live list, so adding to it changes the manager's
        // own state.
        List<AdModels.AdItem> mobvista = ReflectionHelpers.getStaticField(TodayChoiceAdManager.class, "mobvistaAds");
        AdModels.AdItem old = new AdModels.AdItem();
        old.setName("Old Tiles");
        // Builds a Campaign by reflection through its JSONObject constructor, with a name and an
        // icon URL served by this test's server.
        Campaign campaign = ReflectionHelpers.callConstructor(Campaign.class, ClassParameter.from(JSONObject.class,
                new JSONObject().put("name", "Chat Pal").put("iconUrl", "http://127.0.0.1:" + server.getPort() + "/files/net_fb_1.png")));
        // The test holds TodayChoiceAdManager's class monitor while the campaigns are delivered.
        // After a one-second sleep, mobvistaAds must still hold only the planted item, so the
        // batch may be applied only after this block releases the lock.
        synchronized (TodayChoiceAdManager.class) {
            mobvista.add(old);
            ReflectionHelpers.callInstanceMethod(TodayChoiceAdManager.getInstance(), "onMobvistaCampaignsLoaded",
                    ClassParameter.from(List.class, Arrays.asList(campaign)));
            Thread.sleep(1000);
            // Another loader's refresh holds the lock: the list it reads stays as it was.
            assertEquals(Arrays.asList(old), mobvista);
        }
        // Once the lock is released, the batch lands and the cell shows the campaign's name.
        waitFor(() -> "Chat Pal".equals(text(cell)));
    }

    @Test
    public void anIconLoadedAfterAnInsertionGoesToItsOwnAd() throws Exception {
        // Serves the unmodified fixture. Only the icon URLs point at this server; the settings are
        // left unchanged.
        server = MarketServer.start(0, new File("stubs/data/market.json"));
        // One 1x1 bitmap is shared by the first three ads, so assertSame can tell whether ad 2
        // kept its own.
        Bitmap shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        List<AdModels.AdItem> ads = new ArrayList<>();
        // All four ads use the same icon URL; ads 0 to 2 already hold the bitmap and ad 3 has
        // none.
        for (int i = 0; i < 4; i++) {
            AdModels.AdItem ad = new AdModels.AdItem();
            ad.setIconUrl("http://127.0.0.1:" + server.getPort() + "/files/icon_1.png");
            ad.setIconBitmap(i < 3 ? shown : null);
            ads.add(ad);
        }
        AdConfig.todayChoiceAds.addAll(ads);
        TodayChoiceAdManager.getInstance().setIconLoadListener(null);
        // With loadedIconCount set to 3 and three icons already present, the fourth ad is the next
        // one loadNextIcons loads.
        ReflectionHelpers.setField(TodayChoiceAdManager.getInstance(), "loadedIconCount", 3);
        TodayChoiceAdManager.getInstance().loadNextIcons();
        // A refresh puts a pinned ad at the head while the fourth ad's icon loads.
        AdConfig.todayChoiceAds.add(0, new AdModels.AdItem());
        // The insertion at index 0 shifts the fourth ad to index 4 and the third to index 3. The
        // loaded icon must still reach the fourth ad's own object, and the third ad must keep its
        // original bitmap rather than receive it through a stale index.
        waitFor(() -> ads.get(3).getIconBitmap() != null);
        assertSame(shown, ads.get(2).getIconBitmap());
    }
}
