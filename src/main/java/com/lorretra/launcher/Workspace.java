/*
 * Places each page one view-width to the right of the previous one and shows the current page by
 * scrolling the whole group. Touches go to the pages until a horizontal move passes the touch
 * slop; after that this view takes over the gesture. On release, a drag longer than a quarter of
 * the width turns one page, clamped to the first and last page. snapToPage jumps straight to the
 * page, with no animation.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/** The home screen's pages, side by side: each child is a CellLayout. A horizontal drag turns the page. */
public class Workspace extends ViewGroup {

    private int currentPage;
    private float downX;
    private boolean intercepting;
    private final int touchSlop;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** True while a drag that turns the page is under way. */
    public boolean isInterceptingTouch() {
        return intercepting;
    }

    private void snapToPage(int page) {
        // Clamped, so a drag past the last page stays on it. With no children, max(0, −1) gives
        // page 0.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        scrollTo(currentPage * getWidth(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts: with a 24 px slop, a 30 px sideways move
                // intercepts and a 10 px move does not. Once this returns true, the rest of the
                // gesture goes to onTouchEvent.
                intercepting = Math.abs(ev.getX() - downX) > touchSlop;
                break;
        }
        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the down event keeps the gesture when no child took it, so the
                // up event still arrives here. When a child took the down event, downX comes from
                // onInterceptTouchEvent instead.
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                // On a 1080 px wide view the threshold is 270 px. A leftward drag (negative dx)
                // goes to the next page. The page does not follow the finger during the move.
                if (Math.abs(dx) > getWidth() / 4f) {
                    snapToPage(currentPage + (dx < 0 ? 1 : -1));
                }
                intercepting = false;
                return true;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            // Each page spans the full height; on a 1080 px wide view, page 2 spans x = 2160 to
            // 3240.
            page.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Applies the scroll again after a size change, so the current page stays in view at the
        // new width.
        scrollTo(currentPage * width, 0);
    }
}
