package com.lorretra.launcher.floating.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lorretra.launcher.floating.rollviewpager.indicator.DotIndicatorBase;
import com.lorretra.launcher.utils.ScreenUtils;

import java.lang.reflect.Field;

/**
 * A pager that turns to the next page every play delay while it is shown, with a row of dots
 * over its bottom edge.
 */
public class RollPagerView extends FrameLayout {

    private final ViewPager pager;
    private DotIndicatorBase hintView;
    private int playDelay;

    private final Runnable player = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
            }
            play();
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    public void setPlayDelay(int delay) {
        playDelay = delay;
        play();
    }

    /** The time a page turn takes. */
    public void setAnimationDuration(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setupHint();
            }
        });
        setupHint();
    }

    public void setHintView(DotIndicatorBase hintView) {
        if (this.hintView != null) {
            removeView(this.hintView);
        }
        this.hintView = hintView;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.bottomMargin = ScreenUtils.dpToPx(8, getContext());
        addView(hintView, lp);
        setupHint();
    }

    private void setupHint() {
        if (hintView != null && pager.getAdapter() != null) {
            hintView.setupDots(pager.getAdapter().getCount(), 1);
            hintView.setCurrent(pager.getCurrentItem());
        }
    }

    /** Schedules the next turn while the pager is on screen. */
    private void play() {
        removeCallbacks(player);
        if (playDelay > 0 && isShown()) {
            postDelayed(player, playDelay);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        play();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(player);
        super.onDetachedFromWindow();
    }
}
