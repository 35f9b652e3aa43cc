/*
 * Checks how AdClickHandler turns a click on an ad app into an action: a store page, a browser
 * view, a download, a toast, or a hidden WebView that follows redirects until it reaches a store
 * URL. Each test first starts a Launcher and builds an AppInfo for one fixed package with a chosen
 * download URL. It then calls handleAppClick and reads the next activity the application was asked
 * to start, which is null when the click started none.
 */
package com.lorretra.launcher.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.R;
import com.lorretra.launcher.Start;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.stubs.MarketServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdClickHandlerTest {
    private static final String PKG = "com.example.galaxyracer";
    private Application app;

    @Before
    public void setUp() {
        Robolectric.buildActivity(Launcher.class).setup();
        app = RuntimeEnvironment.getApplication();
    }

    private static AppBean.AppInfo info(String downloadUrl) {
        AppBean.AppInfo info = new AppBean.AppInfo();
        info.setName("Galaxy Racer");
        info.setId("1");
        info.setPackageName(PKG);
        info.setDownloadUrl(downloadUrl);
        return info;
    }

    /**
     * The started intent is consumed when read, so each call sees only the activity its own click
     * started.
     */
    private Intent click(String downloadUrl) {
        AdClickHandler.handleAppClick(app, info(downloadUrl), 2, "launcher-today_choice", true);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void noDownloadUrlOpensStorePage() {
        assertEquals("market://details?id=" + PKG, click(null).getData().toString());
    }

    @Test
    public void adUrlForStoreOpensMarketDirectly() {
        Intent intent = click("googles://play.google.com/store/apps/details?id=" + PKG);
        assertEquals("market://details?id=" + PKG, intent.getData().toString());
    }

    @Test
    public void adUrlForStoreWithoutQueryOpensIt() {
        Intent intent = click("googles://play.google.com/store/apps");
        assertEquals("https://play.google.com/store/apps", intent.getData().toString());
    }

    @Test
    public void adUrlIsFollowedInHiddenWebViewUntilStoreUrl() throws Exception {
        // the launcher's start looks up this machine's address at the market stand-in
        MarketServer market = Start.startMarket(new File("stubs/data/market.json"));
        // cip is set to "-1" so the wait below can see the new launcher's lookup replace it.
        ReflectionHelpers.setStaticField(LauncherApplication.class, "cip", "-1");
        Robolectric.buildActivity(Launcher.class).setup();
        Start.waitFor(() -> !"-1".equals(LauncherApplication.getCip()));
        market.stop();
        assertEquals(null, click("google://127.0.0.1:18765/ad?c=1&memu_gaid=aid&memu_cip=ip&memu_osver=os"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The WebView is held in a private static field, reached by reflection.
        Field f = AdClickHandler.class.getDeclaredField("adWebView");
        f.setAccessible(true);
        WebView webView = (WebView) f.get(null);
        ShadowWebView shadow = shadowOf(webView);
        // gaid is unknown ("-1"): its marker goes; the OS version and the address move to the end under their names.
        assertEquals("http://127.0.0.1:18765/ad?c=1&os=15&ip=127.0.0.1", shadow.getLastLoadedUrl());

        // A redirect that is not a store URL loads in the same WebView and starts nothing. The
        // store URL is handed to an ACTION_VIEW activity and closes the loading dialog.
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:18765/next");
        assertEquals("http://127.0.0.1:18765/next", shadow.getLastLoadedUrl());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        String store = "https://play.google.com/store/apps/details?id=" + PKG;
        shadow.getWebViewClient().shouldOverrideUrlLoading(webView, store);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(store, intent.getData().toString());
        assertFalse(loading.isShowing());
    }

    @Test
    public void webLinkOpensInBrowser() {
        Intent intent = click("https://example.com/promo");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/promo", intent.getData().toString());
        // The start comes from the application context rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK must be set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void apkLinkOfMissingAppStartsDownload() throws Exception {
        MarketServer market = MarketServer.start(0, new File("stubs/data/market.json"));
        assertEquals(null, click("http://127.0.0.1:" + market.getPort() + "/files/app_1.apk"));
        // The APK link starts no activity; instead the download manager holds a task keyed by the
        // package name.
        assertTrue(DownloadManager.getInstance(app).isTaskExists(PKG));
        market.stop();
    }

    @Test
    public void urlNoAppCanOpenShowsToast() {
        // With checkActivities on, Robolectric refuses starts that no activity matches, so the
        // malformed URL takes the toast path.
        shadowOf(app).checkActivities(true);
        AdClickHandler.openUrlExternal(app, "htp:/malformed");
        assertEquals(app.getString(R.string.xyaz_ad_no_open), ShadowToast.getTextOfLatestToast());
    }
}
