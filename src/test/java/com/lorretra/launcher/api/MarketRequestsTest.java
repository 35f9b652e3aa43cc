/*
 * Checks that an app click passed to AdClickHandler.handleAppClick produces a report at a
 * MarketServer started from stubs/data/market.json, and that the report holds the click's values.
 * Those values are the app's name, id and package, the module and the position given to the call,
 * and the channel from BootConfig, plus fixed action, op, resourceType and appFrom values. The
 * test runs under Robolectric, and the server is stopped in finally so that a failed assertion
 * does not leave it running.
 */
package com.lorretra.launcher.api;

import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.Start;
import com.lorretra.launcher.ads.AdClickHandler;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.stubs.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MarketRequestsTest {

    @Test
    public void clickReportReachesServerLogWithItsFields() throws Exception {
        MarketServer server = Start.startMarket(new File("stubs/data/market.json"));
        try {
            AppBean.AppInfo info = new AppBean.AppInfo();
            info.setName("Photo Studio");
            info.setId("2");
            info.setPackageName("com.example.photostudio");
            AdClickHandler.handleAppClick(LauncherApplication.getContext(), info, 3, "launcher-today_choice", true);

            // The report can arrive after handleAppClick returns, so the test waits until the
            // server holds at least one before reading any.
            waitFor(() -> !server.getReports().isEmpty());
            // Each report is kept by the server as a JSON string, and only the first one is parsed
            // and checked.
            JsonObject report = JsonParser.parseString(server.getReports().get(0)).getAsJsonObject();
            assertEquals("postpcmanagementop", report.get("action").getAsString());
            // The channel is compared with BootConfig's value rather than a literal, so the test
            // holds for whatever channel the build carries.
            assertEquals(BootConfig.getChannel(), report.get("channelId").getAsString());
            assertEquals("click", report.get("op").getAsString());
            assertEquals("launcher-today_choice", report.get("module").getAsString());
            assertEquals("19", report.get("resourceType").getAsString());
            assertEquals("Photo Studio", report.get("appName").getAsString());
            assertEquals("com.example.photostudio", report.get("packageAppName").getAsString());
            assertEquals("2", report.get("appId").getAsString());
            assertEquals("i18n-gp", report.get("appFrom").getAsString());
            // The position goes in as the int 3 and must come back as the string "3".
            assertEquals("3", report.get("position").getAsString());
        } finally {
            server.stop();
        }
    }
}
