package com.lorretra.launcher;

import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretra.launcher.ads.ArchiveUtil;
import com.lorretra.launcher.drawer.ShakeAnimation;
import com.lorretra.launcher.drawer.TopSlidingDrawer;
import com.lorretra.launcher.drawer.shapeImage.FunnyButton;
import com.lorretra.stubs.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TopSlidingDrawerTest {

    private MarketServer server;
    private Launcher launcher;
    private TopSlidingDrawer drawer;

    /** The stand-in's data with 40 more official apps, so the recommendations fill two pages. */
    @Before
    public void startServer() throws Exception {
        JsonObject data;
        try (FileReader in = new FileReader("stubs/data/market.json")) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        JsonArray apps = data.getAsJsonArray("apps");
        // The copies get ids 100 to 139, names App 0 to App 39 and packages com.example.app0 to
        // app39. deepCopy keeps each edit off the template entry.
        for (int i = 0; i < 40; i++) {
            JsonObject app = apps.get(0).getAsJsonObject().deepCopy();
            app.addProperty("id", "" + (100 + i));
            app.addProperty("name", "App " + i);
            app.addProperty("packageName", "com.example.app" + i);
            apps.add(app);
        }
        File file = new File("target/drawer-market.json");
        try (FileWriter out = new FileWriter(file)) {
            out.write(data.toString());
        }
        server = Start.startMarket(file);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void startLoaded() throws InterruptedException {
        start();
        waitLoaded();
    }

    private void waitLoaded() throws InterruptedException {
        // More than 40 items means the first page, header and footer included, has arrived; the
        // paging test counts 42 at that point.
        waitFor(() -> drawer.getHandle().getVisibility() == View.VISIBLE && list().getAdapter().getItemCount() > 40);
    }

    private void start() {
        launcher = Start.startLauncher();
        drawer = (TopSlidingDrawer) launcher.findViewById(R.id.drawer);
    }

    private RecyclerView list() {
        return (RecyclerView) drawer.findViewById(R.id.xyl_ad_rv);
    }

    /**
     * A report matches only if it holds both the op and the module as exact JSON pairs without
     * spaces, e.g. "op":"click" and "module":"launcher-drawer_ad".
     */
    private boolean reported(String op, String module) {
        for (String r : server.getReports()) {
            if (r.contains("\"op\":\"" + op + "\"") && r.contains("\"module\":\"" + module + "\"")) {
                return true;
            }
        }
        return false;
    }

    /**
     * x is the handle's left edge plus half its width, and y is passed as given. Sending the event
     * through the drawer's dispatchTouchEvent lets its interception see it, and the event is
     * recycled afterwards.
     */
    private void touch(int action, float y) {
        View handle = drawer.getHandle();
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                handle.getLeft() + handle.getWidth() / 2f, y, 0);
        drawer.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tapAndDragOpenTheDrawerAndTheHandleShakesAfterClosing() throws Exception {
        startLoaded();
        // the handle's icon has popped in as the home screen came up
        assertEquals(1f, ((FunnyButton) drawer.findViewById(R.id.contentImageView)).getScale(), 0f);

        // A tap is a down and an up at the handle's mid-height, with no move between them.
        float y = drawer.getHandle().getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, y);
        touch(MotionEvent.ACTION_UP, y);
        waitFor(drawer::isOpened);
        assertEquals(View.VISIBLE, drawer.getContent().getVisibility());

        // The shared animation is reset, so hasStarted reflects only the close that follows.
        ShakeAnimation.getInstance().reset();
        drawer.findViewById(R.id.xy_back_arrow).performClick();
        waitFor(() -> !drawer.isOpened());
        // the handle has shaken (the host's frames run it to its end at once)
        assertTrue(ShakeAnimation.getInstance().hasStarted());

        // The drag moves 30 px per step for ten steps, 300 px in all, and lifts where the last
        // move ended.
        touch(MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, y + 30 * i);
        }
        touch(MotionEvent.ACTION_UP, y + 300);
        waitFor(drawer::isOpened);
    }

    @Test
    public void drawerShowsTodaysDateAndTheStandInsWeather() throws Exception {
        startLoaded();
        TextView temp = (TextView) drawer.findViewById(R.id.xyl_temp);
        // Weather arrives asynchronously, so the temperature text is awaited first. The date is
        // compared with ArchiveUtil's own text for today, so the test does not depend on the day
        // it runs.
        waitFor(() -> temp.getText().length() > 0);
        assertEquals(ArchiveUtil.getDateText(), ((TextView) drawer.findViewById(R.id.xyl_date)).getText().toString());
        assertEquals("Shenzhen, Guangdong", ((TextView) drawer.findViewById(R.id.xyl_location)).getText().toString());
        assertEquals("Sunny 18~26℃", temp.getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void bannersFillThePagerAndTopicsAndATapStartsTheAppsClickHandling() throws Exception {
        startLoaded();
        ViewPager pager = (ViewPager) ((ViewGroup) drawer.findViewById(R.id.xyl_roll_pager)).getChildAt(0);
        waitFor(() -> pager.getChildCount() > 0);
        assertEquals(1, pager.getAdapter().getCount());
        waitFor(() -> reported("show", "launcher-drawer_banner_right"));

        drawer.open();
        waitFor(drawer::isOpened);
        // The banner tap reports a click under launcher-drawer_banner and closes the drawer; the
        // topic tap then reports under the same module as the earlier show report.
        pager.getChildAt(0).performClick();
        waitFor(() -> reported("click", "launcher-drawer_banner"));
        waitFor(() -> !drawer.isOpened());
        drawer.findViewById(R.id.xyl_topic_1).performClick();
        waitFor(() -> reported("click", "launcher-drawer_banner_right"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndATapClosesTheDrawer() throws Exception {
        startLoaded();
        // header, 40 apps and the footer
        assertEquals(42, list().getAdapter().getItemCount());
        drawer.open();
        waitFor(drawer::isOpened);
        // Position 41 is the footer; scrolling to it asks for the next page.
        list().scrollToPosition(41);
        // header and 50 apps: the short second page ends the paging and drops the footer
        waitFor(() -> list().getAdapter().getItemCount() == 51);

        // the first app of the second page
        waitFor(() -> list().findViewHolderForAdapterPosition(41) != null);
        // Position 41 is the first app of the second page: the header is at 0 and the first page's
        // 40 apps are at 1 to 40.
        list().findViewHolderForAdapterPosition(41).itemView.performClick();
        waitFor(() -> !drawer.isOpened() && reported("click", "launcher-drawer_ad"));
    }

    @Test
    public void withoutNetworkTheDrawerLoadsNothingAndReloadsOnReconnect() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved, so the reconnect below restores the same object.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        // One simulated second lets the start's posted work run while no active network is
        // reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // no handle to open the drawer, and the list holds its header alone
        assertEquals(View.GONE, drawer.getHandle().getVisibility());
        assertEquals(1, list().getAdapter().getItemCount());

        shadowOf(cm).setActiveNetworkInfo(network);
        // After restoring the network info, the connectivity broadcast is sent; the test expects
        // it to trigger the reload.
        launcher.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> list().getAdapter().getItemCount() > 40);
    }

    @Test
    public void openDrawerBroadcastOpensTheDrawer() throws Exception {
        startLoaded();
        // The broadcast goes through the launcher's context, and the drawer opens on this action
        // with no touch involved.
        launcher.sendBroadcast(new Intent("com.lorretra.open_drawer"));
        waitFor(drawer::isOpened);
    }
}
