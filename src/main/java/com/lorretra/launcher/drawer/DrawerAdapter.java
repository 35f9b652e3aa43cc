package com.lorretra.launcher.drawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.R;
import com.lorretra.launcher.ads.AdClickHandler;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.RecomBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The drawer's grid of recommended apps, below an optional header and above a footer shown while
 * more pages may come. A tap loads the app's detail, hands it to the click handling and tells the
 * listener.
 */
public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnAdClickListener {
        void onAdClick();
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    private final List<RecomBean.ApkBean> apps;
    private OnAdClickListener listener;
    private View headerView;
    private View footerView;
    private boolean loadingMore = true;

    public DrawerAdapter(Context context, List<RecomBean.ApkBean> apps) {
        this.context = context;
        this.apps = apps;
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    public boolean isHeaderPosition(int position) {
        return headerView != null && position == 0;
    }

    /** The footer follows the apps while more may load and there are apps to follow. */
    public boolean isFooterPosition(int position) {
        return footerView != null && loadingMore && !apps.isEmpty() && position == headerCount() + apps.size();
    }

    @Override
    public int getItemCount() {
        int count = headerCount() + apps.size();
        return isFooterPosition(count) ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : isFooterPosition(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_HEADER ? headerView : viewType == TYPE_FOOTER ? footerView
                : LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_ITEM) {
            return;
        }
        final int index = position - headerCount();
        final RecomBean.ApkBean app = apps.get(index);
        ((TextView) holder.itemView.findViewById(R.id.drawer_item_name)).setText(app.getName());
        Glide.with(LauncherApplication.getInstance()).load(app.getIconUrl()).placeholder(R.drawable.xy_loading_re)
                .into((ImageView) holder.itemView.findViewById(R.id.drawer_item_icon));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketRequests.loadAppDetail(app.getId(), app.getFrom(), new Callback<RecomBean>() {
                    @Override
                    public void onResponse(Call<RecomBean> call, Response<RecomBean> response) {
                        if (response.isSuccessful() && response.body().getApk().size() > 0) {
                            AdClickHandler.handleApkClick(context, response.body().getApk().get(0), index, "launcher-drawer_ad", false);
                        }
                    }

                    @Override
                    public void onFailure(Call<RecomBean> call, Throwable t) {
                    }
                });
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        });
    }
}
