/*
 * Robolectric tests of the search bar's panel and the search dialog, each starting the launcher
 * against a MarketServer on a free port with the settings set to a given channel. SearchCache,
 * AdConfig.searchAds and SearchAdManager's source lists are static, so start clears the ad lists
 * before launching. tearDown clears history, ad cache and search ads, hides the floating search
 * view and restores the settings. Helpers lay out a RecyclerView at a fixed size before reading
 * cell names, type a word and press Enter, and find the newest SearchDialog. The tests drive the
 * panel's suggestion, keyword, detail and back flows and the dialog's history and ad footer.
 */
package com.lorretra.launcher;

import static com.lorretra.launcher.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorretra.launcher.ads.AdConfig;
import com.lorretra.launcher.ads.SearchAdManager;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.XYBaseBean;
import com.lorretra.launcher.bean.XYHistoryBean;
import com.lorretra.launcher.floating.FloatWindowManager;
import com.lorretra.launcher.floating.FloatingWindowManager;
import com.lorretra.launcher.utils.SearchDialog;
import com.lorretra.launcher.utils.SizeCountFormatter;
import com.lorretra.launcher.widgets.SearchCache;
import com.lorretra.launcher.widgets.SearchResultAdapter;
import com.lorretra.stubs.MarketServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The search bar's panel (XYSearch) and the search dialog, against the market stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {
    /**
     * Both fields are set by start, which every test calls before tearDown uses them.
     */
    private MarketServer server;
    private Launcher launcher;

    @After
    public void tearDown() throws Exception {
        // Hides the floating search view first, so it doesn't outlive this test's launcher.
        FloatingWindowManager.hideSearchView(launcher);
        server.stop();
        Start.restoreSettings();
        // These caches are static and would otherwise carry this test's history and ads into the
        // next one.
        SearchCache.historyList.clear();
        SearchCache.adCache.clear();
        AdConfig.searchAds.clear();
    }

    /** The launcher with the market stand-in on a free port, the settings pointing at it. */
    private void start(String channel) throws Exception {
        // Port 0 takes a free port, which is then written into the settings.
        server = MarketServer.start(0, new File("stubs/data/market.json"));
        Start.useSettings(channel, server.getPort());
        AdConfig.searchAds.clear();
        // and the search ads' sources that an earlier test's launcher loaded, which a merge would add again
        for (List<?> source : Arrays.asList(SearchAdManager.mobvistaAds, SearchAdManager.appnextAds, SearchAdManager.facebookAds, SearchAdManager.lorretraAds)) {
            source.clear();
        }
        launcher = Start.startLauncher();
    }

    private RecyclerView list(int id) {
        // The cast is unchecked, so the id must name a RecyclerView.
        return (RecyclerView) launcher.findViewById(id);
    }

    private void openPanel() throws Exception {
        // Waits until the game list has items before tapping the bar, so the panel opens with its
        // recommendations loaded.
        waitFor(() -> list(R.id.game).getAdapter().getItemCount() > 0);
        launcher.findViewById(R.id.show_text).performClick();
    }

    /** The cells' names, once the list is laid out. */
    private static List<String> names(RecyclerView list) {
        // Measures at exactly 600 px wide with an unspecified height (spec 0), then lays out at
        // 600x2000, so the RecyclerView creates child views to read. Only cells that fit in those
        // 2000 px are listed.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 600, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.app_name);
            // App cells have an app_name view; suggestion cells have only fuzzy_text, which the
            // fallback reads.
            names.add(String.valueOf(name != null ? name.getText() : ((TextView) list.getChildAt(i).findViewById(R.id.fuzzy_text)).getText()));
        }
        return names;
    }

    private void search(String word) throws Exception {
        EditText input = launcher.findViewById(R.id.editText);
        input.setText(word);
        // Enter is sent as a key-down event only after the suggestion list has appeared.
        waitFor(() -> list(R.id.fuzzy_container).isShown());
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void barShowsTheHintAndOpensThePanel() throws Exception {
        start("lorretra");
        TextView bar = launcher.findViewById(R.id.show_text);
        waitFor(() -> bar.getText().toString().equals("Galaxy Racer"));
        openPanel();
        assertTrue(launcher.findViewById(R.id.detail_container).isShown());
        // When the panel is open, the drag layer takes the search_container_bg colour and the
        // floating window is hidden.
        assertEquals(launcher.getResources().getColor(R.color.search_container_bg),
                ((ColorDrawable) launcher.findViewById(R.id.drag_layer).getBackground()).getColor());
        assertFalse(FloatWindowManager.visible);
    }

    @Test
    public void openPanelShowsRecommendedGamesAndApps() throws Exception {
        start("lorretra");
        openPanel();
        assertEquals(Arrays.asList("Galaxy Racer", "Puzzle Quest"), names(list(R.id.game)));
        assertEquals(Arrays.asList("Photo Studio", "Weather Now"), names(list(R.id.app)));
    }

    @Test
    public void typingListsSuggestionsAndATapSearchesThatWord() throws Exception {
        start("lorretra");
        openPanel();
        ((EditText) launcher.findViewById(R.id.editText)).setText("Phot");
        waitFor(() -> list(R.id.fuzzy_container).isShown());
        // Typing Phot lists two suggestions. Tapping the second searches for that exact name, and
        // the result then holds only it.
        assertEquals(Arrays.asList("Photo Studio", "Photo Editor Pro"), names(list(R.id.fuzzy_container)));
        list(R.id.fuzzy_container).getChildAt(1).performClick();
        waitFor(() -> list(R.id.result).isShown());
        assertEquals(Arrays.asList("Photo Editor Pro"), names(list(R.id.result)));
    }

    @Test
    public void keywordSearchListsTheMatchesAndBackStepsOut() throws Exception {
        start("lorretra");
        openPanel();
        search("photo");
        waitFor(() -> list(R.id.result).isShown());
        assertEquals(Arrays.asList("Photo Studio", "Photo Editor Pro"), names(list(R.id.result)));
        // a word with no match shows the empty result
        EditText input = launcher.findViewById(R.id.editText);
        input.setText("zzzz");
        // The search button is used here instead of Enter.
        launcher.findViewById(R.id.search_button).performClick();
        // Runs a second of looper time, sleeps for background work, then drains again before
        // counting the results.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(0, list(R.id.result).getAdapter().getItemCount());
        assertTrue(list(R.id.result).isShown());
        // back: results -> recommendations -> closed
        launcher.onBackPressed();
        assertTrue(launcher.findViewById(R.id.recommend_container).isShown());
        launcher.onBackPressed();
        assertFalse(launcher.findViewById(R.id.detail_container).isShown());
        assertTrue(FloatWindowManager.visible);
    }

    @Test
    public void aTapOnACellShowsItsDetailCardAndBackClosesIt() throws Exception {
        start("lorretra");
        openPanel();
        search("photo");
        waitFor(() -> list(R.id.result).isShown());
        // Called only to lay out the result list, so that getChildAt(0) exists.
        names(list(R.id.result));
        TextView button = list(R.id.result).getChildAt(0).findViewById(R.id.app_btn_state);
        assertEquals(launcher.getString(R.string.download_btn_download), button.getText().toString());
        list(R.id.result).getChildAt(0).performClick();
        // The detail card is FloatingWindowManager's static searchView, read by reflection.
        View card = ReflectionHelpers.getStaticField(FloatingWindowManager.class, "searchView");
        TextView description = card.findViewById(R.id.descriptionTextView);
        waitFor(() -> description.getText().toString().equals("Take, crop and share photos."));
        assertEquals("Photo Studio", ((TextView) card.findViewById(R.id.appNameTextView)).getText().toString());
        // The count line must equal SizeCountFormatter's output for size 4608 and count 96000,
        // whatever form that takes.
        assertEquals(SizeCountFormatter.formatSizeAndCount("4608", "96000"),
                ((TextView) card.findViewById(R.id.countTextView)).getText().toString());
        // Back sent to the card itself must leave the static searchView null.
        card.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(ReflectionHelpers.getStaticField(FloatingWindowManager.class, "searchView"));
    }

    @Test
    public void loadingThePanelAgainTakesTheReplacedListsOffTheEventBus() throws Exception {
        start("lorretra");
        RecyclerView.Adapter<?> old = list(R.id.game).getAdapter();
        assertTrue(EventBus.getDefault().isRegistered(old));
        // getData rebuilds the panel's lists. The replaced game adapter must be unregistered from
        // the default EventBus and the new one registered, so the old adapter no longer receives
        // events.
        launcher.search.getData();
        assertFalse(EventBus.getDefault().isRegistered(old));
        assertTrue(EventBus.getDefault().isRegistered(list(R.id.game).getAdapter()));
    }

    @Test
    public void theMarketLinkStartsTheMarketApp() throws Exception {
        start("lorretra");
        openPanel();
        launcher.findViewById(R.id.enter_market_tv).performClick();
        assertEquals("com.lorretra.market",
                shadowOf(launcher.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    private static List<String> dialogItems(Dialog dialog) {
        List<String> items = new ArrayList<>();
        // Items are either history entries, read by their input, or apps, read by name; any other
        // XYBaseBean subtype throws ClassCastException.
        for (XYBaseBean item : ((SearchResultAdapter) ((RecyclerView) dialog.findViewById(R.id.xyw_content)).getAdapter()).getItems()) {
            items.add(item instanceof XYHistoryBean ? ((XYHistoryBean) item).getHisInput() : ((AppBean.AppInfo) item).getName());
        }
        return items;
    }

    private Dialog openDialog() {
        // Earlier dialogs remain in ShadowDialog's shown list, so the last SearchDialog is taken;
        // get() throws if none was shown.
        launcher.onSearchRequested();
        ShadowLooper.idleMainLooper();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.stream().filter(d -> d instanceof SearchDialog).reduce((a, b) -> b).get();
    }

    @Test
    public void searchDialogKeepsHistoryAndSuggestsApps() throws Exception {
        start("lorretra");
        Dialog dialog = openDialog();
        ((EditText) dialog.findViewById(R.id.xyw_search_input)).setText("photo");
        // The search button records photo and closes the dialog.
        dialog.findViewById(R.id.xyw_search).performClick();
        assertFalse(dialog.isShowing());
        dialog = openDialog();
        EditText input = dialog.findViewById(R.id.xyw_search_input);
        input.setText("music");
        // Enter on key-up records music the same way.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        dialog = openDialog();
        // History lists newest first, and the preference stores the entries joined with an
        // ampersand.
        assertEquals(Arrays.asList("music", "photo"), dialogItems(dialog));
        assertEquals("music&photo", launcher.getSharedPreferences(LauncherApp.getPrefsName(), Context.MODE_PRIVATE)
                .getString("xyw_history", null));
        ((EditText) dialog.findViewById(R.id.xyw_search_input)).setText("phot");
        Dialog d = dialog;
        // Typing phot in the reopened dialog turns the list from history into app suggestions.
        waitFor(() -> dialogItems(d).contains("Photo Studio"));
        assertEquals(Arrays.asList("Photo Studio", "Photo Editor Pro"), dialogItems(dialog));
    }

    @Test
    public void searchDialogShowsTheAdFooterOnCd5eChannels() throws Exception {
        start("cd5e01");
        Dialog dialog = openDialog();
        // the search ads: the ranked apps of the store and the facebook and inmobi sources
        waitFor(() -> AdConfig.searchAds.size() == 6);
        ShadowLooper.idleMainLooper();
        ViewGroup ads = dialog.findViewById(R.id.xyw_ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ads.getChildCount(); i++) {
            TextView name = ads.getChildAt(i).findViewById(R.id.xyw_ad_name);
            // Only visible children that have a name view count. The names are sorted, so the
            // footer's order is not part of the check.
            if (name != null && ads.getChildAt(i).getVisibility() == View.VISIBLE) {
                names.add(name.getText().toString());
            }
        }
        names.sort(null);
        assertEquals(Arrays.asList("Chat Pal", "Galaxy Racer", "Music Box", "Photo Editor Pro", "Shop Deals", "Video Player HD"), names);
    }
}
