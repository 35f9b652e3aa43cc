/*
 * Search bar and drop-down panel for the launcher. Tapping the hint label either opens a web
 * search page or shows the panel, depending on a global flag. getData builds the adapters and
 * starts a background thread that polls for a hint word and then loads hot games and apps. Typing
 * restarts a 100 ms timer whose finish requests keyword suggestions, and the search button or
 * Enter searches the typed text or, if that is empty, the hint. The panel shows one of three areas
 * at a time, suggestions, recommendations or results, switched by the show methods.
 */
package com.lorretra.launcher.search;

import retrofit2.Callback;
import retrofit2.Call;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Response;

import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.R;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.FuzzyBean;
import com.lorretra.launcher.bean.SearchListBean;
import com.lorretra.launcher.floating.FloatWindowManager;
import com.lorretra.launcher.floating.FloatingWindowManager;
import com.lorretra.launcher.point.PointEventUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XYSearch extends FrameLayout implements TextWatcher,
        View.OnClickListener, View.OnKeyListener {

    private ImageView searchButton;
    private LinearLayout resultContainer;
    private AnimateTextView showText;
    private EditText searchInput;

    private ImageView backButton;

    private LinearLayout detailContainer;

    private TextView enterMarketText;

    private RecyclerView gameList;
    private RecyclerView appList;
    private RecyclerView resultList;
    private RecyclerView fuzzyList;
    private LinearLayout recommendContainer;
    private Launcher launcher;
    private RelativeLayout content;

    private AppRecommendAdapter gameAdapter;
    private AppRecommendAdapter appAdapter;
    private AppRecommendAdapter resultAdapter;

    private FuzzyAdapter fuzzyAdapter;

    private Animation showAnim;
    private Animation hideAnim;
    private FuzzySearchTimer fuzzyTimer;
    /**
     * Identity of the current polling thread; it is volatile because the poller reads it on its
     * own thread to learn whether it is still the current one.
     */
    private volatile Thread pollThread;

    public XYSearch(Context context) {
        super(context);

    }
    public XYSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * content is only found in onFinishInflate, so this must run after inflation; the launcher is
     * also needed by the poller and by the panel's background change.
     */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        content.setOnClickListener(launcher);
    }

    @Override
    protected void onFinishInflate() {
        showText = (AnimateTextView) findViewById(R.id.show_text);
        searchInput = (EditText) findViewById(R.id.editText);
        backButton = (ImageView) findViewById(R.id.search_back);
        searchButton = (ImageView) findViewById(R.id.search_button);
        enterMarketText = (TextView) findViewById(R.id.enter_market_tv);
        detailContainer = (LinearLayout) findViewById(R.id.detail_container);
        gameList = (RecyclerView) findViewById(R.id.game);
        appList = (RecyclerView) findViewById(R.id.app);
        resultList = (RecyclerView) findViewById(R.id.result);
        content= (RelativeLayout) findViewById(R.id.content);
        recommendContainer = (LinearLayout) findViewById(R.id.recommend_container);
        fuzzyList = (RecyclerView) findViewById(R.id.fuzzy_container);
        resultContainer= (LinearLayout) findViewById(R.id.result_container);

        // Both animations are loaded once here and reused each time the panel opens or closes.
        showAnim = AnimationUtils.loadAnimation(getContext(), R.anim.search_show_anim);
        hideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.search_hide_anim);

        backButton.setOnClickListener(this);
        enterMarketText.setOnClickListener(this);
        searchInput.setOnKeyListener(this);
        searchButton.setOnClickListener(this);
        showText.setOnClickListener(this);
        searchInput.addTextChangedListener(this);

        super.onFinishInflate();
    }

    /**
     * Does nothing while web search is on or the view is hidden. Each call rebuilds all adapters
     * and starts a new polling thread, which ends the previous call's one.
     */
    public void getData() {
        if (!LauncherApplication.useWebSearch && getVisibility() == VISIBLE) {
            initLists();
        }
    }

    /**
     * Builds new, empty adapters on every call, so anything loaded earlier is dropped from all
     * four lists.
     */
    private void initLists() {
        List<AppBean.AppInfo> gameLists = new ArrayList<>();
        gameAdapter = new AppRecommendAdapter(getContext(),
                gameLists, "launcher-search_hot");

        List<AppBean.AppInfo> appLists = new ArrayList<>();
        appAdapter = new AppRecommendAdapter(getContext(),
                appLists, "launcher-search_hot");

        List<AppBean.AppInfo> resultLists = new ArrayList<>();
        resultAdapter = new AppRecommendAdapter(getContext(),
                resultLists, "launcher-search_result");

        List<FuzzyBean.FuzzyInfo> fuzzyLists = new ArrayList<>();
        fuzzyAdapter = new FuzzyAdapter(getContext(), fuzzyLists);
        fuzzyAdapter.setListener(new FuzzyAdapter.OnKeywordClickListener() {
            @Override
            public void onKeywordClick(String keyword) {
                searchKeyword(keyword);
            }
        });

        // getCurrentOrientation gives 1 in landscape, for a 4-column grid, and 0 otherwise, for 3
        // columns.
        int column;
        if (getCurrentOrientation() == 1) {
            column = 4;
        } else {
            column = 3;
        }

        // One decoration object is shared by all three grids, so its column count matches the
        // layout managers set below.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(getContext(),
                column, R.dimen.grid_item_space,
                false);
        // A repeated call replaces the previous call's decoration instead of adding another.
        if (gameList.getItemDecorationCount() > 0) {
            gameList.removeItemDecorationAt(0);
            appList.removeItemDecorationAt(0);
            resultList.removeItemDecorationAt(0);
        }
        gameList.setLayoutManager(new GridLayoutManager(getContext(), column));
        gameList.addItemDecoration(itemDecoration);
        gameList.setAdapter(gameAdapter);
        // A zero change duration lets item updates redraw at once without the change cross-fade.
        gameList.getItemAnimator().setChangeDuration(0L);

        appList.setLayoutManager(new GridLayoutManager(getContext(), column));
        appList.addItemDecoration(itemDecoration);
        appList.setAdapter(appAdapter);
        appList.getItemAnimator().setChangeDuration(0L);

        resultList.setLayoutManager(new GridLayoutManager(getContext(), column));
        resultList.addItemDecoration(itemDecoration);
        resultList.setAdapter(resultAdapter);
        resultList.getItemAnimator().setChangeDuration(0L);

        fuzzyList.setLayoutManager(new LinearLayoutManager(getContext()));
        fuzzyList.setAdapter(fuzzyAdapter);
        // Polls once a second until the list is non-null and non-empty. It stops early when the
        // thread is interrupted or a later call has started another polling thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                //上报结果为空一直loading

                List<SearchListBean.SearchListInfo> searchBeans;
                boolean waiting = true;

                // Assigning a newer thread to pollThread makes this check fail, so an older poller
                // stops at its next pass.
                while (waiting && pollThread == Thread.currentThread()) {
                    try {
                        // This request runs on the polling thread; a null or empty list waits one
                        // second and asks again, with no upper limit on tries.
                        if ((searchBeans = MarketRequests.loadSearchFloatingInfos()) != null) {
                            if (searchBeans.size() != 0) {
                                waiting = false;
                                // The first entry's name becomes both the label text and the input
                                // hint; these UI changes and loadRecommendations are posted to the
                                // main thread through the launcher.
                                final String hintText = searchBeans.get(0).getName();
                                launcher.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showText.setText(hintText);
                                        searchInput.setHint(hintText);
                                        loadRecommendations();
                                    }
                                });
                            } else {
                                //小于1
                                Thread.sleep(1000);
                            }
                        } else {
                            //null
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        // Interruption ends polling for good, and the label keeps whatever it
                        // showed.
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        // pollThread is set before start so the new thread passes its own check from its first
        // pass.
        pollThread = new Thread(r);
        pollThread.start();
    }


    //横向（LANDSCAPE）返回 1，其余返回 0
    private int getCurrentOrientation() {
        final int o;
        switch (getResources().getConfiguration().orientation) {

            case Configuration.ORIENTATION_LANDSCAPE:
                o = 1;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
            default:
                o = 0;
        }
        return o;
    }


    /**
     * Empty input searches the hint, which is the polled word once it has arrived.
     */
    private void onSearchClick() {
        if (searchInput.getText().length() == 0) {
            searchKeyword(searchInput.getHint().toString());
        } else {
            searchKeyword(searchInput.getText().toString());
        }
    }

    /**
     * A reply replaces the old results, so a word with no match shows an empty result. A failure
     * leaves the current view as it was.
     */
    private void searchKeyword(String keyword) {
        MarketRequests.searchApps(keyword, new Callback<AppBean>() {
            @Override
            public void onResponse(Call<AppBean> call, Response<AppBean> response) {
                if (response.isSuccessful()) {
                    List<AppBean.AppInfo> datas = response.body().getApk();
                    // Clearing first means a reply with a null list leaves the results empty; one
                    // notify then redraws the grid before it is shown.
                    resultAdapter.clearApps();
                    if (datas != null) {
                        resultAdapter.addApps(datas);
                    }
                    resultAdapter.notifyDataSetChanged();
                    showResultList();
                }
            }

            @Override
            public void onFailure(Call<AppBean> call, Throwable t) {

            }
        });
    }

    /**
     * Acts only while the panel is on screen: from results it goes back to recommendations; from
     * recommendations or suggestions it closes the panel.
     */
    public void onBackClick() {
        if (detailContainer.isShown()) {
            if (resultContainer.isShown()) {
                showRecommend();
            } else {
                hideSearchPanel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_text:
                // The global web-search flag decides the label's action; getData also does nothing
                // while it is set.
                if (LauncherApplication.useWebSearch) {
                    openWebSearch();
                } else {
                    showSearchPanel();
                }
                break;
            case R.id.search_back:
                onBackClick();
                break;
            case R.id.enter_market_tv:
                openMarketApp();
                break;
            case R.id.search_button:
                onSearchClick();
                break;

        }
    }

    private void showSearchPanel() {

        // The panel opens only once game recommendations have loaded; until then a tap just starts
        // loadRecommendations, and a later tap opens it. The click report is sent either way.
        if (gameAdapter != null && gameAdapter.hasApps()) {
            SearchContainerHelper.applyBackground(launcher, getResources().getColor(R.color.search_container_bg));
            detailContainer.startAnimation(showAnim);
            detailContainer.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            // The floating window stays hidden while the panel is open; hideSearchPanel shows it
            // again.
            FloatWindowManager.setVisible(false);
        } else {
            loadRecommendations();
        }
        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-search"));
    }

    private void openWebSearch() {
        // Opens a fixed search page through ACTION_VIEW in whichever app handles it.
        Uri url = Uri.parse("http://www.searchpage.example/search/");

        getContext().startActivity(new Intent(Intent.ACTION_VIEW, url));
        //上报
        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-search"));
    }

    private void openMarketApp() {
        Intent intent;
        try {
            // The report is sent before the launch, so it is counted even when the target activity
            // is absent and ActivityNotFoundException is caught; NEW_TASK lets the start work from
            // a non-activity context.
            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-search_market"));
            intent = new Intent();
            ComponentName cn = new ComponentName("com.lorretra.market",
                    "com.lorretra.market.activity.MainActivity");
            intent.setComponent(cn);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Latest text from onTextChanged, read by FuzzySearchTimer.onFinish when the delay ends.
     */
    private String keyword;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        keyword = s.toString();
        // Clearing the input cancels any pending suggestion request and drops the timer, then
        // shows recommendations.
        if (keyword.length() == 0) {
            if (fuzzyTimer != null) {
                fuzzyTimer.cancel();
                fuzzyTimer = null;
            }
            showRecommend();
        } else {
            // Debounce: each keystroke restarts the 100 ms countdown, so typing three letters 50
            // ms apart sends one suggestion request about 100 ms after the last one.
            if (fuzzyTimer != null) {
                if (fuzzyTimer.isRunning()) {
                    fuzzyTimer.cancel();
                    fuzzyTimer.setTimes(100, 100);
                    fuzzyTimer.start();
                } else {
                    fuzzyTimer.start();
                }
            } else {
                // The first keystroke creates the timer; later ones reuse it until the input is
                // emptied.
                fuzzyTimer = new FuzzySearchTimer(100, 100);
                fuzzyTimer.start();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void showFuzzyList() {
        // A suggestion reply that arrives after the input was cleared is not shown, so it cannot
        // cover the recommendations.
        if (searchInput.getText().length() != 0) {
            fuzzyList.setVisibility(View.VISIBLE);
            recommendContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.GONE);
        }
    }

    private void showRecommend() {
        fuzzyList.setVisibility(View.GONE);
        resultContainer.setVisibility(View.GONE);
        recommendContainer.setVisibility(View.VISIBLE);
    }

    private void showResultList() {
        fuzzyList.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
        recommendContainer.setVisibility(View.GONE);
    }

    public void hideSearchPanel() {
        if (detailContainer.isShown()) {
            // Clearing the text fires onTextChanged, which cancels the timer and switches back to
            // recommendations, so the panel reopens on them.
            searchInput.setText("");
            content.setVisibility(View.GONE);
            detailContainer.startAnimation(hideAnim);
            detailContainer.setVisibility(View.GONE);
            SearchContainerHelper.restoreBackground(launcher);
            FloatWindowManager.setVisible(true);
            FloatingWindowManager.hideSearchView(getContext());
        }
    }


    public void loadRecommendations() {
        MarketRequests.loadSearchRecommend(new Callback<AppBean>() {
            @Override
            public void onResponse(Call<AppBean> call, Response<AppBean> response) {
                if (response.isSuccessful()) {
                    List<AppBean.AppInfo> datas = response.body().getApps();
                    List<AppBean.AppInfo> gameDatas = new ArrayList<>();
                    List<AppBean.AppInfo> appDatas = new ArrayList<>();
                    if (datas != null && datas.size() != 0) {
                        // Items with apptype 1 go to the game grid and all others to the app grid,
                        // capped at 16 and 4: a reply of 20 games and 2 apps adds 16 and 2.
                        for (AppBean.AppInfo item : datas) {
                            if (item.getApptype() == 1) {
                                gameDatas.add(item);
                            } else {
                                appDatas.add(item);
                            }
                        }
                        if (gameDatas.size() > 16) {
                            gameDatas = gameDatas.subList(0, 16);
                        }
                        if (appDatas.size() > 4) {
                            appDatas = appDatas.subList(0, 4);
                        }
                        // addApps adds to what the adapters already hold; initLists is what starts
                        // them empty again.
                        gameAdapter.addApps(gameDatas);
                        appAdapter.addApps(appDatas);

                    }
                }
            }

            @Override
            public void onFailure(Call<AppBean> call, Throwable t) {

            }
        });
    }

    private void searchFuzzy(String keyword) {
        MarketRequests.loadFuzzySearch(keyword, new Callback<FuzzyBean>() {
            @Override
            public void onResponse(Call<FuzzyBean> call, Response<FuzzyBean> response) {
                // An unsuccessful, empty or failed reply keeps the earlier suggestions and the
                // current area.
                if (response.isSuccessful()) {
                    List<FuzzyBean.FuzzyInfo> lists = response.body().getInfos();
                    if (lists != null && lists.size() != 0) {
                        fuzzyAdapter.updateData(lists);
                        showFuzzyList();
                    }


                }
            }

            @Override
            public void onFailure(Call<FuzzyBean> call, Throwable t) {

            }
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter searches, so one press sends one request; returning false
        // lets the EditText handle the key too.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() ==
                KeyEvent.ACTION_DOWN) {
            onSearchClick();
        }
        return false;
    }


    /**
     * Used only for its finish; it reads the outer keyword and input and calls back into the outer
     * view.
     */
    class FuzzySearchTimer extends CountDownTimer {


        public FuzzySearchTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Marks the timer idle so the next keystroke restarts it through the plain start
            // branch.
            fuzzyTimer.setRunning(false);
            // A backslash or space anywhere ends here without a request and without changing the
            // visible area.
            if ((keyword.indexOf("\\") != -1) || (keyword.indexOf(" ") != -1)) {
                return;
            }
            // Character class of ASCII and full-width punctuation; any match, like empty live
            // input, shows recommendations instead, so "qq!" shows them while "qq" requests
            // suggestions.
            String regE = "[`~!@#$%^&*()+=|{}\':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】" +
                    "‘；：”“’。，、？]";
            Pattern pattern = Pattern.compile(regE);
            Matcher m = pattern.matcher(keyword);


            if (searchInput.length() != 0) {
                if (!keyword.equals("") && !m.find()) {
                    searchFuzzy(keyword);
                } else {
                    showRecommend();
                }
            } else {
                showRecommend();
            }

        }
    }

}
