/*
 * Shows recommended apps in a RecyclerView, one row per app with icon, corner badge, name, size
 * and download count, and a download control. bindItem records each package's row position in
 * positionByPackage. While the adapter is attached, it listens on the EventBus for
 * DownloadMessageEvent and re-binds rows whose package matches, so each row's button or progress
 * bar is redrawn from DownloadManager's current status. A button click starts or resumes a
 * download or opens the app, a progress bar click pauses it, and a row click reports a detail
 * event and opens the floating search view; module is passed along with each report and download.
 */
package com.lorretra.launcher.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorretra.download.event.DownloadMessageEvent;
import com.lorretra.launcher.R;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.download.SearchDetailDownloadButton;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.download.DownloadProgressbar;
import com.lorretra.launcher.floating.FloatingWindowManager;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.utils.AppUtils;
import com.lorretra.launcher.utils.SizeCountFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppRecommendAdapter extends RecyclerView.Adapter<AppRecommendAdapter.AppViewHolder> {
    /**
     * The list given to the constructor is stored as is, not copied, so addApps and clearApps also
     * change the caller's list.
     */
    private List<AppBean.AppInfo> apps;
    private Context context;
    /**
     * Maps a package name to the position it was last bound at. Entries are only added or
     * overwritten, so if two rows share a package, the later bind wins and only that row is
     * refreshed by events.
     */
    private Map<String, Integer> positionByPackage = new HashMap<>();
    /**
     * Passed to click reports, download starts and the floating view; the detail report uses it
     * with "-app_detail" appended.
     */
    private String module;

    public AppRecommendAdapter(Context context, List<AppBean.AppInfo> apps, String module) {
        this.context = context;
        this.module = module;
        // A null list leaves apps null, and getItemCount and hasApps then treat the adapter as
        // empty.
        if (apps != null) {
            this.apps = apps;
        }
    }

    /**
     * Replaces the rows rather than appending. An empty input is ignored and the current rows
     * stay; otherwise the list is cleared, refilled and fully refreshed.
     */
    public void addApps(List<AppBean.AppInfo> apps) {
        if (!apps.isEmpty()) {
            clearApps();
            this.apps.addAll(apps);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the adapter itself, so a caller other than addApps must trigger the refresh.
     */
    public void clearApps() {
        if (apps == null || apps.size() == 0) {
            return;
        }
        apps.clear();
    }

    public boolean hasApps() {
        return !(apps == null || apps.size() == 0);
    }

    /**
     * Download events are received only while a list shows this adapter, so an adapter that a list
     * replaces leaves the event bus.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Every row uses the same search_recommend_item layout; viewType is not used.
     */
    public AppViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recommend_item, parent, false));
    }

    /**
     * Looks up the row's six views once per inflated layout, so bindItem can reuse them each time
     * a recycled row is bound.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView cornerView;
        private TextView nameView;
        private TextView sizeView;
        private DownloadProgressbar progressBar;
        private SearchDetailDownloadButton downloadButton;

        public AppViewHolder(View view) {
            super(view);

            iconView = (ImageView) view.findViewById(R.id.app_icon);
            cornerView = (ImageView) view.findViewById(R.id.app_corner);
            nameView = (TextView) view.findViewById(R.id.app_name);
            sizeView = (TextView) view.findViewById(R.id.app_size);
            progressBar = (DownloadProgressbar) view.findViewById(R.id.app_btn_progress);
            downloadButton = (SearchDetailDownloadButton) view.findViewById(R.id.app_btn_state);
        }
    }

    /**
     * Fills one row from apps.get(position) and installs three click listeners. The listeners look
     * up apps.get(position) when clicked, using the position from this bind.
     */
    public void bindItem(final AppViewHolder holder, final int position) {
        // Recording the position here lets onDownloadEvent map a package name back to a row.
        positionByPackage.put(apps.get(position).getPackageName(), position);
        ImageLoader.loadImage(context, holder.iconView, apps.get(position).getIconUrl(), R.drawable.app_loading_icon);
        // markid 1 to 4 selects the corner drawable named in each case. A value of 0 or any other
        // value hides the badge.
        switch (apps.get(position).getMarkid()) {
            case 0:
                holder.cornerView.setVisibility(View.GONE);
                break;
            case 1:
                holder.cornerView.setVisibility(View.VISIBLE);
                holder.cornerView.setImageResource(R.drawable.corner_activity);
                break;
            case 2:
                holder.cornerView.setVisibility(View.VISIBLE);
                holder.cornerView.setImageResource(R.drawable.corner_first);
                break;
            case 3:
                holder.cornerView.setVisibility(View.VISIBLE);
                holder.cornerView.setImageResource(R.drawable.corner_gift);
                break;
            case 4:
                holder.cornerView.setVisibility(View.VISIBLE);
                holder.cornerView.setImageResource(R.drawable.corner_bt);
                break;
            default:
                holder.cornerView.setVisibility(View.GONE);
                break;
        }
        holder.nameView.setText(apps.get(position).getName());
        holder.sizeView.setText(SizeCountFormatter.formatSizeAndCount(apps.get(position).getApkSize(), apps.get(position).getDownloadTimes()));
        // Only one of the progress bar and the button is visible. The status is handed to the
        // button, so the button's own getStatus later decides what a click does.
        int status = DownloadManager.getInstance(context).getAppStatus(apps.get(position));
        if (status != 3) {
            //非下载中
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadButton.setButtonStatus(status);
        } else {
            //下载中..
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.GONE);
            holder.progressBar.setProgress(DownloadManager.getInstance(context).getAppProgress(apps.get(position).getPackageName()));
        }

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the button's status at click time. Statuses 1 and 4 both start the
                // download, but only 1 sends a click report, with the position as a string. Status
                // 6 opens the app, and any other status does nothing.
                switch (holder.downloadButton.getStatus()) {
                    //点击下载
                    case 1:
                        //统计手点
                        MarketRequests.reportHeader(PointEventUtils.getClickHeader(module, "6", apps.get(position).getName(), apps.get(position).getPackageName(), apps.get(position).getId(), apps.get(position).getFrom(), String.valueOf(position)));
                        DownloadManager.getInstance(context).startDownload(apps.get(position), module);
                        break;
                    //点击继续
                    case 4:
                        DownloadManager.getInstance(context).startDownload(apps.get(position), module);
                        break;
                    //点击打开
                    case 6:
                        AppUtils.launchApp(context, apps.get(position).getPackageName());
                        break;
                    default:
                        break;
                }
            }
        });

        // Pauses the package's task without changing the row here; onDownloadEvent re-binds the
        // row when a matching event arrives.
        holder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance(context).pauseTask(apps.get(position).getPackageName());
            }
        });

        // A tap anywhere else on the row sends a detail report, then opens the floating search
        // view for that app.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketRequests.reportHeader(PointEventUtils.getDetailHeader("detail", module + "-app_detail", apps.get(position).getName(), apps.get(position).getId(), apps.get(position).getFrom()));
                FloatingWindowManager.showSearchView(context, apps.get(position), module);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps == null ? 0 : apps.size();
    }


    /**
     * MAIN thread mode makes notifyItemChanged run on the UI thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(DownloadMessageEvent event) {
        // Events from source "market" are ignored; a null or empty source, or any other source, is
        // handled. For example, an event for a package last bound at row 3 calls
        // notifyItemChanged(3), and bindItem then reads the fresh status.
        if (TextUtils.isEmpty(event.getSource()) || !event.getSource().equals("market")) {
            for (Map.Entry<String, Integer> entry : positionByPackage.entrySet()) {
                if (event.getPackageName().equals(entry.getKey())) {
                    int position = entry.getValue();
                    notifyItemChanged(position);
                }
            }
        }
    }
}
