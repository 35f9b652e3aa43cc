/*
 * Shows a single app's detail card inside the floating search view and keeps its download control
 * in step with the download manager. The constructor inflates the views and picks either the
 * download button or the progress bar from the app's current status. It then wires clicks, starts
 * an async detail request that fills the icon, name, size/count and description, and finally
 * registers on the event bus. Download events for the same package switch between the two controls
 * on the main thread. A tap on the card, a failed detail load, or the back, home or menu key hides
 * the search view.
 */
package com.lorretra.launcher.search;

import retrofit2.Callback;
import retrofit2.Call;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Response;

import com.lorretra.download.event.DownloadMessageEvent;
import com.lorretra.launcher.R;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.RecomBean;
import com.lorretra.launcher.download.SearchDetailDownloadButton;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.download.DownloadProgressbar;
import com.lorretra.launcher.floating.FloatingWindowManager;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.utils.AppUtils;
import com.lorretra.launcher.utils.SizeCountFormatter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppDetailView extends LinearLayout implements View.OnClickListener {
    /**
     * Shared by every instance and overwritten by each new card with the detail layout's own
     * layout-param width and height, which can be a MATCH_PARENT or WRAP_CONTENT constant rather
     * than a pixel size.
     */
    public static int itemWidth;
    public static int itemHeight;

    private RelativeLayout detailLayout;
    ImageView icon;
    TextView appName;
    TextView countText;
    TextView description;
    private SearchDetailDownloadButton downloadButton;
    private DownloadProgressbar progressBar;

    private Context context;
    private AppBean.AppInfo appInfo;
    /**
     * Tag passed to startDownload and to the click report.
     */
    private String module;

    /**
     * Order matters: listeners attach to views found in initViews, and the detail callback writes
     * to those same views, so both must come after it.
     */
    public AppDetailView(Context context, AppBean.AppInfo appInfo, String module) {
        super(context);
        this.context = context;
        this.appInfo = appInfo;
        this.module = module;
        initViews();
        bindListeners();
        loadDetail();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.search_app_detail_view, this);
        detailLayout = (RelativeLayout) findViewById(R.id.appDetailLayout);

        icon = (ImageView) detailLayout.findViewById(R.id.iconImageView);
        appName = (TextView) detailLayout.findViewById(R.id.appNameTextView);
        countText = (TextView) detailLayout.findViewById(R.id.countTextView);
        description = (TextView) detailLayout.findViewById(R.id.descriptionTextView);
        downloadButton = (SearchDetailDownloadButton) detailLayout.findViewById(R.id.downloadButton);
        progressBar = (DownloadProgressbar) detailLayout.findViewById(R.id.appProgress);

        itemWidth = detailLayout.getLayoutParams().width;
        itemHeight = detailLayout.getLayoutParams().height;

        // Status 3 shows the progress bar at the package's current progress; any other status
        // shows the button set to that status, so exactly one of the two is visible.
        int buttonState = DownloadManager.getInstance(context).getAppStatus(appInfo);
        if (buttonState != 3) {
            progressBar.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setButtonStatus(buttonState);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            progressBar.setProgress(DownloadManager.getInstance(context).getAppProgress(appInfo
                    .getPackageName()));
        }
    }

    private void bindListeners() {
        detailLayout.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        progressBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.appDetailLayout:
                FloatingWindowManager.hideSearchView(context);
                break;

            // Tapping the progress bar pauses this package's task.
            case R.id.appProgress:
                DownloadManager.getInstance(context).pauseTask(appInfo.getPackageName());
                break;

            case R.id.downloadButton:
                // Statuses 4 and 1 both start the download, but only 1 sends the click report
                // first; 6 opens the installed app; any other status is ignored.
                switch (downloadButton.getStatus()) {
                    case 4:
                        DownloadManager.getInstance(context).startDownload(appInfo, module);
                        break;
                    case 1:
                        MarketRequests.reportHeader(PointEventUtils.getClickHeader(module,
                                "6", appInfo.getName(), appInfo
                                .getPackageName(), appInfo.getId(), appInfo.getFrom(), "0"));
                        DownloadManager.getInstance(context).startDownload(appInfo, module);
                        break;
                    case 6:
                        AppUtils.launchApp(context, appInfo.getPackageName());
                        break;
                }
                break;
        }
    }

    /**
     * Only a successful reply with at least one apk entry fills the card, from the first entry,
     * and returns; an unsuccessful reply or an empty list falls through to the toast and closes
     * the search view, the same as onFailure.
     */
    private void loadDetail() {
        MarketRequests.loadAppDetail(appInfo.getId(), appInfo.getFrom(), new Callback<RecomBean>() {
            @Override
            public void onResponse(Call<RecomBean> call, Response<RecomBean> response) {
                if (response.isSuccessful()) {
                    if (response.body().getApk().size() > 0) {
                        RecomBean.ApkBean bean = response.body().getApk().get(0);
                        ImageLoader.loadImage(context, icon, bean.getIconUrl(), 0);
                        appName.setText(bean.getName());
                        description.setText(bean.getDescription());
                        countText.setText(SizeCountFormatter.formatSizeAndCount(bean.getApkSize(),
                                bean.getDownloadTimes()));
                        return;
                    }
                }

                ToastUtils.showShort(context, "网络连接失败，请重试");
                FloatingWindowManager.hideSearchView(context);
            }

            @Override
            public void onFailure(Call<RecomBean> call, Throwable t) {
                // A failed request closes the card after the same message as an unusable reply.
                t.printStackTrace();
                ToastUtils.showShort(context, "网络连接失败，请重试");
                FloatingWindowManager.hideSearchView(context);
            }
        });
    }

    /**
     * Runs on the main thread and ignores events for other packages. Status 3 shows the progress
     * bar with the event's progress; 2, 4, 5 and 6 show the button in the matching wait, pause,
     * installing or open state; 1 and 7 only show the button without changing its status; any
     * other status leaves the card as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadMessageEvent event) {
        if (appInfo.getPackageName().equals(event.getPackageName())) {
            if (event.getStatus() == 1) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            } else if (event.getStatus() == 3) {
                progressBar.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.GONE);
                progressBar.setProgress(event.getProgress());
            } else if (event.getStatus() == 2) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setWaitStatus();
            } else if (event.getStatus() == 4) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setPauseStatus();
            } else if (event.getStatus() == 5) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setInstallingStatus();
            } else if (event.getStatus() == 6) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setOpenStatus();
            } else if (event.getStatus() == 7) {
                progressBar.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Back, home and menu close the search view, but the event is still handed to super, so normal
     * key handling runs as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                FloatingWindowManager.hideSearchView(context);
                break;

        }
        return super.dispatchKeyEvent(event);
    }
}
