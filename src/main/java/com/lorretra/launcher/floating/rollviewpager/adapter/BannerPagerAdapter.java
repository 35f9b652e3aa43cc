package com.lorretra.launcher.floating.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.R;
import com.lorretra.launcher.bean.BannerEntity;
import com.lorretra.launcher.floating.rollviewpager.RollPagerView;

import java.util.List;

/** One image page per banner of the list; a tap goes to the listener with the module "launcher-drawer_banner". */
public class BannerPagerAdapter extends PagerAdapter {

    public interface OnBannerClickListener {
        void onBannerClick(BannerEntity.BannersBean bean, int pos, String module);
    }

    private final RollPagerView pager;
    private final List<BannerEntity.BannersBean> banners;
    private OnBannerClickListener listener;

    public BannerPagerAdapter(RollPagerView pager, List<BannerEntity.BannersBean> banners) {
        this.pager = pager;
        this.banners = banners;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final BannerEntity.BannersBean bean = banners.get(position);
        ImageView view = new ImageView(pager.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(LauncherApplication.getInstance()).load(bean.getImageUrl()).placeholder(R.drawable.xy_loading_re).into(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBannerClick(bean, position, "launcher-drawer_banner");
                }
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt when the list changes. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
