/*
 * Shows a search popup that switches between a two-column grid of up to four recent searches with
 * an ad footer, and a one-column list of keyword suggestions. Typing drives the switch: a
 * non-empty input calls updateForKeyword, which swaps to the list and restarts debounceTimer,
 * whose finish fetches suggestions; clearing the input calls populateResults, which refills
 * history and restores the grid. The historyGridShown flag records which mode the shared adapter
 * and RecyclerView are in, and late network replies are dropped when the mode or the typed keyword
 * no longer matches. History lives in SearchCache.historyList and is saved to SharedPreferences,
 * while ads are copied from AdConfig.searchAds into SearchCache.adCache and reused until the
 * refresh interval passes. open() must run for any views to exist, since show() inflates the
 * layout that bindViews wires.
 */
package com.lorretra.launcher.utils;

import retrofit2.Response;
import retrofit2.Callback;
import retrofit2.Call;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.R;
import com.lorretra.launcher.LauncherApp;
import com.lorretra.launcher.ads.AdClickHandler;
import com.lorretra.launcher.ads.AdConfig;
import com.lorretra.launcher.ads.AdManager;
import com.lorretra.launcher.ads.SearchAdManager;
import com.lorretra.launcher.ads.AdModels;
import com.lorretra.launcher.ads.listener.SearchCallback;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.XYBaseBean;
import com.lorretra.launcher.bean.XYGuessBean;
import com.lorretra.launcher.bean.XYHistoryBean;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.floating.FloatWindowManager;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.search.CountDownTimer;
import com.lorretra.launcher.search.ToastUtils;
import com.lorretra.launcher.widgets.SearchCache;
import com.lorretra.launcher.widgets.SearchResultAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles three kinds of callbacks: key events from the input, ad-loading events from
 * SearchAdManager, and row clicks from SearchResultAdapter.
 */
public class SearchDialog extends Dialog implements View.OnKeyListener,SearchCallback,SearchResultAdapter.ItemClickListener {

    /**
     * One adapter serves both modes; bindViews creates a fresh one on every open, and
     * populateResults and updateForKeyword change only its layout manager and footer.
     */
    private SearchResultAdapter adapter;
    private LayoutInflater inflater;
    private RecyclerView resultList;

    private ImageView searchButton;
    private EditText searchInput;
    private TextView historyTitle;
    private LinearLayout adContainer;
    private View adSplit;
    private TextView adTitle;

    /**
     * Replaced by each show() call; open() passes it to bindViews, so it is null until the dialog
     * has been shown once.
     */
    private View dialogView;

    /**
     * True while resultList uses the two-column grid with footer (history mode), false in the
     * one-column keyword list. Suggestion replies are applied only while it is false.
     */
    private boolean historyGridShown;

    /**
     * Set together by convertAds; refreshAds treats SearchCache.adCache as current until
     * adCacheMinutes minutes after adLoadTime. Both start at zero in a new dialog, so its first
     * refresh sees any cached ads as expired.
     */
    private long adLoadTime;
    private int adCacheMinutes;

    public SearchDialog(Context context) {
        super(context, R.style.searchDialog);
        initViews(context);
    }

    /**
     * A Service or Application context has no activity window to attach to, so the window is
     * raised to a system alert type to appear over other apps.
     */
    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        if (context instanceof Service || context instanceof Application) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * If the dialog is already up, show() is skipped and bindViews rewires the existing layout,
     * rebuilding the adapter and the history grid. The floating window is disabled while the
     * dialog is visible and re-enabled by dismiss().
     */
    public void open() {
        if (!isShowing()) {
            FloatWindowManager.enabled = false;
            show();
        }
        bindViews(getContext(), dialogView);

        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget","5"));
    }

    /**
     * Inflates a new layout each time, so views from a previous showing are discarded and open()
     * must bind this new dialogView. The window sits at the top, centred, 45 pixels down, with its
     * width from a dimension resource.
     */
    @Override
    public void show() {
        super.show();
        dialogView = inflater.inflate(R.layout.a_pop_search, null);
        setContentView(dialogView);
        getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.width = (int) getContext().getResources().getDimension(R.dimen.xyw_search_dialog_width);
        wmlp.y = 45;
        getWindow().setAttributes(wmlp);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the window work with the soft keyboard so the search
        // field can receive typed input.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    public void dismiss() {
        // Search, the footer button, item clicks and ad clicks all end here, so the floating
        // window is turned back on as the dialog closes.
        FloatWindowManager.enabled = true;
        super.dismiss();
    }

    /**
     * Wires a freshly inflated layout. It registers this dialog as the SearchAdManager listener and
     * starts in history mode.
     */
    private void bindViews(final Context context, View convertView) {
        SearchAdManager.getInstance().setListener(this);
        // Cleared so the populateResults call at the end installs the grid layout and footer on
        // the new adapter, since that setup runs only when the flag is false.
        historyGridShown = false;
        searchInput = (EditText) convertView.findViewById(R.id.xyw_search_input);
        searchInput.requestFocus();
        final View clear_text = convertView.findViewById(R.id.xyw_edit_clear);
        historyTitle = (TextView) convertView.findViewById(R.id.xyw_history_title);
        searchButton = (ImageView) convertView.findViewById(R.id.xyw_search);
        resultList = (RecyclerView) convertView.findViewById(R.id.xyw_content);

        // The adapter starts empty; populateResults fills it from history.
        List<XYBaseBean> list = new ArrayList<>();
        adapter = new SearchResultAdapter(context, list);
        adapter.setItemClickListener(this);


        // The clear button stays hidden until the text watcher sees a non-empty input.
        clear_text.setVisibility(View.GONE);

        // Enter in the input reaches this handler too, through onKey. Blank or whitespace-only
        // input does nothing; otherwise the query is stored first, then Google Play search opens
        // and the dialog closes.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String searchStr = searchInput.getText().toString().trim();
                if (searchStr.length() == 0) {
                    return;
                }
                saveHistory(context,searchStr);
                openGooglePlay(context, searchStr);

                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_search","24",searchStr,"-1","-1",-1));
                dismiss();
            }
        });
        clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        //防止粘帖
        searchInput.setClickable(false);
        searchInput.setLongClickable(false);
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen editor, so the
        // dialog stays visible while typing.
        searchInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Disable the text selection action mode
        searchInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Returning false aborts the action mode, so no cut, copy or paste menu appears
                // even if a selection starts.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
        // This watcher switches modes: any text leads to keyword suggestions, and an empty field
        // returns to history.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    //显示清除按钮
                    if (clear_text.getVisibility() != View.VISIBLE)
                        clear_text.setVisibility(View.VISIBLE);
                    //隐藏标题
                    if (historyTitle.getVisibility() != View.GONE)
                        historyTitle.setVisibility(View.GONE);

                    String str = s.toString();

                    //限制长度
                    if (s.length() > 39) {
                        // Text over 39 characters is cut back, e.g. a 45-character paste becomes
                        // its first 39. setText re-enters this method with the short text, which
                        // runs the same path, and the outer call then continues with str already
                        // cut.
                        str = s.subSequence(0, 39).toString();
                        searchInput.setText(str);
                    }

                    // Keeps the cursor at the end of the text, including after the shortening
                    // setText above.
                    searchInput.setSelection(str.length());

                    // Switches to list mode if needed and restarts the debounce; the fetch itself
                    // happens later.
                    updateForKeyword(context, resultList, adapter,str);

                } else {
                    //隐藏清除按钮
                    if (clear_text.getVisibility() != View.GONE)
                        clear_text.setVisibility(View.GONE);
                    //显示标题
                    if (historyTitle.getVisibility() != View.VISIBLE)
                        historyTitle.setVisibility(View.VISIBLE);

                    // An empty field cancels any pending fetch and shows history again.
                    populateResults(context, resultList, adapter);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnKeyListener(this);
        // History mode starts with its title visible; populateResults hides it again if there is
        // no history.
        historyTitle.setVisibility(View.VISIBLE);

        populateResults(context, resultList, adapter);
    }

    /**
     * Refills the adapter with at most four history entries, newest first because saveHistory
     * inserts at the front; seven saved entries show as the first four. The grid and footer are
     * built only on a fresh bind or when leaving keyword mode.
     */
    private void populateResults(final Context context, RecyclerView resultList, final SearchResultAdapter adapter) {
        adapter.getItems().clear();
        for(int i = 0 ;i < (SearchCache.historyList.size() > 4 ? 4 : SearchCache.historyList.size());i++)
            adapter.getItems().add(SearchCache.historyList.get(i));
        // With no saved history the title is hidden.
        if (adapter.getItems().size() == 0)
            historyTitle.setVisibility(adapter.getItems().size() == 0 ? View.GONE : View.VISIBLE);

        // Cancelling the debounce stops a suggestion fetch from starting after the field was
        // cleared.
        if(!debounceTimer.isCancelled())
            debounceTimer.cancel();

        // Setting the flag here means later calls while history is already shown only refill items
        // and keep the current layout and footer.
        if (!historyGridShown) {
            historyGridShown = true;
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            resultList.setLayoutManager(gridLayoutManager);
            View footerView = LayoutInflater.from(context).inflate(R.layout.a_search_footer, resultList, false);
            adapter.setFooterView(footerView);
            resultList.setAdapter(adapter);
            bindFooter(context, footerView);
            // The footer spans the whole row
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 2, each history entry takes one column and the footer
                    // takes both, so four entries form two rows above it.
                    return (adapter.isFooterPosition(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Binds the footer's divider, ad section and drawer button, then loads ads. The six ad slots
     * are inflated hidden once per footer, and showAds only toggles and fills them.
     */
    private void bindFooter(final Context context, View ftView) {
        View line = ftView.findViewById(R.id.xyw_footer_split);
        // The divider is hidden when there is no history above it.
        line.setVisibility(adapter.getItems().size() == 0 ? View.GONE : View.VISIBLE);
        adSplit = ftView.findViewById(R.id.xyw_footer_split2);
        adTitle = (TextView) ftView.findViewById(R.id.ad_footer_title);
        adContainer = (LinearLayout) ftView.findViewById(R.id.xyw_ad_container);
        adContainer.removeAllViews();
        for (int i = 0; i < 6; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.a_item_ad, null);
            view.setVisibility(View.GONE);
            adContainer.addView(view);
        }

        View go_gp = ftView.findViewById(R.id.xyw_go_gp);
        go_gp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("com.lorretra.open_drawer");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(intent);
                dismiss();
            }
        });

        // Runs last because refreshAds and showAds use adContainer, adSplit and adTitle, which are
        // assigned just above.
        refreshAds(context);
    }

    /**
     * Returns without change if the footer has not been bound yet. Slots are matched to ads by
     * index: three ads show slots 0 to 2 and hide 3 to 5, and ads past the sixth are not shown.
     */
    private void showAds(final Context context, final List<AppBean.AppInfo> adList) {
        if (adContainer == null || adList == null) return;

        if (adList.size() == 0) {
            adContainer.setVisibility(View.GONE);
            adSplit.setVisibility(View.GONE);
            adTitle.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            adSplit.setVisibility(View.VISIBLE);
            adTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < 6; i++) {
                View childView = adContainer.getChildAt(i);
                if (i < adList.size()) {
                    childView.setVisibility(View.VISIBLE);
                    ImageView icon = (ImageView) childView.findViewById(R.id.xyw_ad_icon);
                    Glide.with(LauncherApplication.getInstance())
                            .load(adList.get(i).getIconUrl())
                            .placeholder(R.drawable.xy_loading_pic)
                            .into(icon);
                    TextView title = (TextView) childView.findViewById(R.id.xyw_ad_name);
                    title.setText(adList.get(i).getName());
                    // Copied into a final local so the click listener can capture this slot's
                    // index.
                    final int pos = i;
                    // Only these four channel values get a click listener, which routes through
                    // onItemClick with the rank module; other channels get none here.
                    if(adList.get(i).getChannel().equals("lorretra") ||
                            adList.get(i).getChannel().equals("appnext") ||
                                adList.get(i).getChannel().equals("glispa") ||
                                    adList.get(i).getChannel().equals("inmobi") ){
                        childView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onItemClick(context, adList.get(pos), pos, "launcher-widget_rank", v);
                            }
                        });
                    }

                    //埋点曝光
                    if(BootConfig.isEnabled(0) && adList.get(i).getChannel().equals("lorretra")){
                        // Exposure is reported only when BootConfig.isEnabled(0) holds. For this
                        // first channel the source label depends on the download URL: none gives
                        // i18n-gp, a google: or googles: prefix gives i18n-ad, an http or https
                        // prefix gives the item's own from value, and any other URL is not
                        // reported.
                        AppBean.AppInfo appInfo = adList.get(pos);
                        if (appInfo.getDownloadUrl() == null){
                            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-widget_rank", appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"i18n-gp", String.valueOf(pos)));
                        }else if (appInfo.getDownloadUrl().startsWith("google:") ||appInfo.getDownloadUrl().startsWith("googles:")) {
                            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-widget_rank", appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"i18n-ad", String.valueOf(pos)));
                        }else if(appInfo.getDownloadUrl().startsWith("http:") || appInfo.getDownloadUrl().startsWith("https")){
                            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-widget_rank", appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),appInfo.getFrom(),String.valueOf(pos)));
                        }
                    }else if(BootConfig.isEnabled(0) && adList.get(i).getChannel().equals("facebook")){
                        // The remaining channels report with their channel name as the source
                        // label.
                        AppBean.AppInfo appInfo = adList.get(pos);
                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-widget_rank", appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"facebook", String.valueOf(pos)));
                    }else if(BootConfig.isEnabled(0) && adList.get(i).getChannel().equals("mobvista")){
                        AppBean.AppInfo appInfo = adList.get(pos);
                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-widget_rank", appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"mobvista", String.valueOf(pos)));
                    }else if(BootConfig.isEnabled(0) && adList.get(i).getChannel().equals("appnext")){
                        AppBean.AppInfo appInfo = adList.get(pos);
                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-widget_rank", appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"appnext", String.valueOf(pos)));
                    }else if(BootConfig.isEnabled(0) && adList.get(i).getChannel().equals("glispa")){
                        AppBean.AppInfo appInfo = adList.get(pos);
                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-widget_rank", appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"glispa", String.valueOf(pos)));
                    }else if(BootConfig.isEnabled(0) && adList.get(i).getChannel().equals("inmobi")){
                        AppBean.AppInfo appInfo = adList.get(pos);
                        MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-widget_rank", appInfo.getName(),appInfo.getPackageName(),appInfo.getId(),"inmobi", String.valueOf(pos)));
                    }


                    // Registration with SearchAdManager runs for every shown slot, whichever
                    // exposure branch above was taken.
                    reportAdChannel(pos,childView,adList);
                } else {
                    childView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The channel is read from AdConfig.searchAds at the same index, not from adList. The two agree
     * when adList was built by convertAds from that list.
     */
    private void reportAdChannel(int index,View adView,List<AppBean.AppInfo> adList){
        // Slots past the end of AdConfig.searchAds are skipped, e.g. six cached ads against a
        // reloaded list of four leave slots 4 and 5 unregistered.
        if (index < AdConfig.searchAds.size()) {
            AdModels.AdItem adItem = AdConfig.searchAds.get(index);
            assert adItem != null;
            String channel = adItem.getChannel();

            // Empty channels and values not listed below do nothing. Each listed channel maps to
            // one SearchAdManager call, some needing the slot view, the item name or the index as
            // text.
            if (!TextUtils.isEmpty(channel)) {
                switch (channel) {
                    case "facebook":
                        SearchAdManager.getInstance().registerFacebookView(adView,adList.get(index).getName());
                        break;
                    case "appnext":
                        SearchAdManager.getInstance().reportAppnextImpression(adList.get(index).getName(),String.valueOf(index));
                        break;
                    case "glispa":
                        SearchAdManager.getInstance().registerGlispaView(adView);
                        break;
                    case "inmobi":
                        SearchAdManager.getInstance().addInmobiView(adContainer,adView);
                        break;
                    case "mobvista":
                        SearchAdManager.getInstance().registerMobvistaView(adView,adList.get(index).getName(),String.valueOf(index));
                        break;
                }

            }
        }
    }

    /**
     * Moves a repeated query to the front instead of storing it twice: with history a, b, c,
     * saving b gives b, a, c. The in-memory list is not trimmed; only its first four entries are
     * written.
     */
    private void saveHistory(Context context, String searchStr) {
        if (searchStr == null || searchStr.length() <= 0)
            return;

        for (int i = 0; i < SearchCache.historyList.size(); i++) {
            if (SearchCache.historyList.get(i).getHisInput().equals(searchStr)) {
                SearchCache.historyList.remove(i);
                break;
            }
        }

        XYHistoryBean xyHistoryBean = new XYHistoryBean();
        xyHistoryBean.setHisInput(searchStr);
        SearchCache.historyList.add(0, xyHistoryBean);

        persistHistory(context);
    }

    private void persistHistory(Context context) {
        SharedPreferences mSharedPrefs = context.getSharedPreferences(LauncherApp.getPrefsName(), Context.MODE_PRIVATE);

        StringBuilder stringBuilder = new StringBuilder();
        // Up to four entries are joined with "&". For example, ["x","y"] is stored as "x&y". An
        // entry's own "%" and "&" are stored as "%25" and "%26", which SearchCache reads back.
        for (int i = 0; i < (SearchCache.historyList.size() > 4 ? 4 : SearchCache.historyList.size()); i++) {
            stringBuilder.append(SearchCache.historyList.get(i).getHisInput().replace("%", "%25").replace("&", "%26")).append("&");
        }
        // Drops the trailing separator. The loop has appended at least one entry, because
        // saveHistory adds one just before calling this.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);

        // apply() writes in the background; SearchCache.historyList is already updated, so later
        // reads in this dialog do not wait on it.
        mSharedPrefs.edit().putString("xyw_history", stringBuilder.toString()).apply();
    }

    /**
     * Dispatches by row type. Fallback rows are recognised by the name suffix set in
     * showFallbackResults, real suggestions and ads go to the ad or app handlers, and history rows
     * refill the input.
     */
    @Override
    public void onItemClick(final Context context, XYBaseBean baseBean, final int pos, String module, View v) {

        if (baseBean instanceof AppBean.AppInfo) {
            AppBean.AppInfo fuzzyInfo = (AppBean.AppInfo) baseBean;
            String searchStr = fuzzyInfo.getName();

            if (searchStr.endsWith(" - Google Play Search")) {
                // Strips the 21-character suffix: "maps - Google Play Search" has length 25, so
                // endIndex is 4 and the query becomes "maps".
                int endIndex = searchStr.length() - " - Google Play Search".length();
                searchStr = searchStr.substring(0, endIndex);
                openGooglePlay(context, searchStr);
                saveHistory(context, searchStr);

                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_fuzzy","24",searchStr, fuzzyInfo.getPackageName(),fuzzyInfo.getId(),"-1", String.valueOf(pos)));
                dismiss();
            } else if (searchStr.endsWith(" - Google Web Search")) {
                // The web suffix is 20 characters, so "maps - Google Web Search" (length 24) is
                // cut at 4 to "maps".
                int endIndex = searchStr.length() - " - Google Web Search".length();
                searchStr = searchStr.substring(0, endIndex);
                openGoogleWeb(context, searchStr);
                saveHistory(context, searchStr);
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-widget_fuzzy","25",searchStr, fuzzyInfo.getPackageName(),fuzzyInfo.getId(),"-1", String.valueOf(pos)));
                dismiss();
            } else {
                // The row's name is saved as a query. With AdConfig.adSource set, only three
                // channel values trigger a SearchAdManager click call and the dialog stays open
                // unless onAdClicked later closes it; without it, openApp handles the click and
                // dismisses.
                saveHistory(context, searchStr);
                if(AdConfig.adSource != null){
                    switch (fuzzyInfo.getChannel()) {
                        case "appnext":
                            SearchAdManager.getInstance().reportAppnextClick(fuzzyInfo.getName());
                            break;
                        case "glispa":
                            SearchAdManager.getInstance().handleGlispaAdChoiceClick(v);
                            break;
                        case "inmobi":
                            SearchAdManager.getInstance().reportInmobiClick(v);
                            break;
                    }
                }else {
                    openApp(context,fuzzyInfo,pos,module);
                }
            }
        }else if (baseBean instanceof XYHistoryBean) {
            XYHistoryBean historyBean = (XYHistoryBean) baseBean;
            String searchStr = historyBean.getHisInput();
            saveHistory(context, searchStr);
            // Setting the text runs the text watcher, which switches to keyword mode and schedules
            // a new suggestion fetch for this query.
            searchInput.setText(searchStr);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may be a Service or Application rather
     * than an Activity. A missing handler for market URIs shows a toast; any other failure is only
     * printed.
     */
    private void openGooglePlay(Context context, String searchStr) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.encode escapes spaces and reserved characters, so "a&b" becomes the single query
            // value a%26b.
            Uri content_url = Uri.parse("market://search?q=" + Uri.encode(searchStr));
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            if (e instanceof ActivityNotFoundException) {
                ToastUtils.showShort(context, context.getString(R.string.search_no_google_play));
            }
            e.printStackTrace();
        }
    }
    /**
     * Unlike openGooglePlay, a failure to start the browser is not caught here and propagates to
     * the caller.
     */
    private void openGoogleWeb(Context context, String searchStr) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("https://www.google.com/search?q=" + Uri.encode(searchStr));
        intent.setData(content_url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A null item is ignored and the dialog stays open; otherwise AdClickHandler receives the
     * position and module and the dialog closes.
     */
    private void openApp(Context context,AppBean.AppInfo appInfo,int position,String module) {
        if (appInfo != null) {
            AdClickHandler.handleAppClick(context, appInfo, position, module, true);
            dismiss();
        }
    }

    /**
     * Enter is consumed on both key down and key up so the field never acts on it itself, while
     * the search runs only on key up, once per press. Other keys return false and keep their
     * default handling.
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                searchButton.callOnClick();
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onAppSelected(String pkg) {

    }

    /**
     * Called by SearchAdManager after an ad click it handles, closing the dialog like the other
     * exits.
     */
    @Override
    public void onAdClicked() {
        dismiss();
    }

    @Override
    public void onDataLoaded() {
        // The ad callback may arrive off the main thread, so the view work in convertAds is posted
        // to the UI thread of Launcher.getInstance().
        Launcher.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
               convertAds(AdConfig.searchAds);
            }
        });
    }

    /**
     * Reuses SearchCache.adCache while it is fresh; otherwise hides the ad section and rebuilds it
     * from AdConfig.searchAds.
     */
    private void refreshAds(Context context) {
        if (SearchCache.adCache.size() > 0) {
            long nowTime = System.currentTimeMillis();
            // With an interval of 30 minutes, cacheMillis is 1,800,000; ads loaded at time T are
            // reused until T + 1,800,000 ms and rebuilt on the first open after that.
            long cacheMillis = adCacheMinutes * 60 * 1000L;
            if (adLoadTime + cacheMillis < nowTime) {
                adContainer.setVisibility(View.GONE);
                adSplit.setVisibility(View.GONE);
                adTitle.setVisibility(View.GONE);
            } else {
                showAds(context, SearchCache.adCache);
                return;
            }
        } else {
            adContainer.setVisibility(View.GONE);
            adSplit.setVisibility(View.GONE);
            adTitle.setVisibility(View.GONE);
        }
        // An expired or empty cache hides the ad section and rebuilds it from AdConfig.searchAds, if
        // any are loaded.
        if(AdConfig.searchAds == null || AdConfig.searchAds.size() <= 0) return;
        convertAds(AdConfig.searchAds);
    }

    /**
     * Copies each AdItem into an AppInfo in list order, so index i of adCache matches index i of
     * AdConfig.searchAds, which reportAdChannel relies on. A null or empty list leaves the
     * existing cache untouched.
     */
    private void convertAds(List<AdModels.AdItem> lorretraADList){
        if (lorretraADList == null || lorretraADList.size() == 0) {
            return;
        } else {
            ArrayList<AppBean.AppInfo> list = new ArrayList<AppBean.AppInfo>();
            for (int i = 0; i < lorretraADList.size(); i++) {
                AppBean.AppInfo ad = new AppBean.AppInfo();
                ad.setDownloadUrl(lorretraADList.get(i).getDownloadUrl());
                ad.setName(lorretraADList.get(i).getName());
                ad.setChannel(lorretraADList.get(i).getChannel());
                ad.setIconUrl(lorretraADList.get(i).getIconUrl());
                ad.setDisplayTime(lorretraADList.get(i).getDisplayTime());
                ad.setPackageName(lorretraADList.get(i).getPackageName());
                ad.setFrom(lorretraADList.get(i).getFrom());
                ad.setId(lorretraADList.get(i).getId());
                ad.setIconBitmap(lorretraADList.get(i).getIconBitmap());
                list.add(ad);
            }

            // The shared cache is replaced, not merged, and the load time and
            // AdManager.refreshInterval are recorded for the freshness check in refreshAds.
            SearchCache.adCache.clear();
            SearchCache.adCache.addAll(list);
            adLoadTime = System.currentTimeMillis();
            adCacheMinutes = AdManager.refreshInterval;
            showAds(getContext(), SearchCache.adCache);
        }
    }

    /**
     * Debounces suggestion fetches: updateForKeyword restarts it on every change, so only the last
     * change before it finishes triggers a request. It is created with the field, so it exists
     * before bindViews first cancels it.
     */
    private CountDownTimer debounceTimer = new CountDownTimer(200, 100) {

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // Reads the input at finish time rather than when the timer started, so the request
            // uses the latest text; whitespace-only input sends nothing.
            String keyword = searchInput.getText().toString().trim();
            if (keyword.length() > 0) {
                fetchGuesses(keyword);
            }
        }
    };

    private void fetchGuesses(final String keyword) {
        // Each outcome either fills the list with returned apps or falls back to the two search
        // rows.
        MarketRequests.loadFuzzyAppSuggestions(keyword, new Callback<XYGuessBean>() {
            @Override
            public void onResponse(Call<XYGuessBean> call, Response<XYGuessBean> response) {
                if (response.isSuccessful()) {
                    // Results are applied only while the list is in keyword mode and the input
                    // still holds this keyword. A reply that arrives after the input was cleared
                    // back to history or changed to another keyword is dropped.
                    if (!historyGridShown && keyword.equals(searchInput.getText().toString().trim())) {
                        List<AppBean.AppInfo> lists = response.body().getApps();
                        // A null or empty app list falls back to the search rows; otherwise the
                        // apps replace the adapter contents.
                        if(lists == null || lists.size() == 0){
                            showFallbackResults(keyword);
                        }else {
                            adapter.setItems(lists);
                        }
                    }
                } else {
                    // HTTP errors and network failures also use the fallback, which repeats the
                    // mode and keyword check, so stale failures are dropped as well.
                    showFallbackResults(keyword);
                }
            }

            @Override
            public void onFailure(Call<XYGuessBean> call, Throwable t) {
                showFallbackResults(keyword);
            }
        });
    }

    /**
     * Builds two rows whose names carry the suffixes onItemClick looks for: "maps" gives "maps -
     * Google Play Search" and "maps - Google Web Search". Nothing happens unless the list is in
     * keyword mode with this keyword still typed.
     */
    private void showFallbackResults(String keyword) {
        if (!historyGridShown && keyword.equals(searchInput.getText().toString().trim())) {
            List<AppBean.AppInfo> lists = new ArrayList<>();
            AppBean.AppInfo fuzzyName = new AppBean.AppInfo();
            fuzzyName.setName(keyword + " - Google Play Search");
            fuzzyName.setIconUrl("");
            lists.add(fuzzyName);
            AppBean.AppInfo fuzzyName2 = new AppBean.AppInfo();
            fuzzyName2.setName(keyword + " - Google Web Search");
            lists.add(fuzzyName2);
            fuzzyName.setIconUrl("");
            adapter.setItems(lists);
        }
    }

    /**
     * The first change after history mode swaps to a one-column list without the footer; later
     * changes skip that and only restart the timer. Both branches end with start(), so each change
     * pushes the fetch back by the full delay.
     */
    private void updateForKeyword(Context context,RecyclerView recyclerView,SearchResultAdapter adapter,String str){
        if (historyGridShown) {
            final LinearLayoutManager manager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(manager);
            adapter.setFooterView(null);
            adapter.refresh();
            recyclerView.setAdapter(adapter);
            historyGridShown = false;
        }
        if(!debounceTimer.isCancelled()){
            debounceTimer.cancel();
            debounceTimer.start();
        }else {
            debounceTimer.start();
        }
    }
}
