/*
 * Lays out a page's child views on a grid whose column and row counts come from the given
 * CellLayout. onMeasure splits the measured size into equal cells and sizes each child to its span
 * minus its margins. onLayout then places each child at cellX and cellY times the cell size. Every
 * child must carry CellLayout.CellParams, or the casts throw ClassCastException.
 */
package com.lorretra.launcher;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Holds the icons of a CellLayout and places each in its cell. */
public class PageContainer extends ViewGroup {

    private final CellLayout cellLayout;

    public PageContainer(Context context, CellLayout cellLayout) {
        super(context);
        this.cellLayout = cellLayout;
    }

    /** A cell's size: its share of the measured page, or before the first measure the DeviceProfile's cell. */
    public int getCellContentWidth() {
        // Integer division: a 1080 px page with 4 columns gives 270 px cells, and any remainder
        // stays empty at the right edge. Math.max(1, …) stops a zero count from dividing by zero.
        return getMeasuredWidth() > 0 ? getMeasuredWidth() / Math.max(1, cellLayout.getCountX())
                : LauncherApp.getInstance().getDeviceProfile().cellWidth;
    }

    public int getCellContentHeight() {
        return getMeasuredHeight() > 0 ? getMeasuredHeight() / Math.max(1, cellLayout.getCountY())
                : LauncherApp.getInstance().getDeviceProfile().cellSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The own size must be set first, because the cell getters read getMeasuredWidth and
        // getMeasuredHeight; before this call they would fall back to the DeviceProfile cell.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int cellW = getCellContentWidth();
        int cellH = getCellContentHeight();
        int contentHeight = LauncherApp.getInstance().getDeviceProfile().cellSize;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellParams lp = (CellLayout.CellParams) child.getLayoutParams();
            // Example: a 300 px cell with span 1 and margins of 10 and 10 gives 280 px. The max
            // stops large margins from producing a negative size.
            int height = Math.max(0, cellH * lp.spanY - lp.topMargin - lp.bottomMargin);
            // For a 280 px cell and a 200 px DeviceProfile cellSize, the top padding is (280 −
            // 200) / 2 = 40. A cell shorter than cellSize gets 0.
            if (child instanceof BubbleTextView) {
                // An icon and its label, one DeviceProfile cell high, stand in the middle of a taller cell.
                child.setPadding(0, Math.max(0, (height - contentHeight) / 2), 0, 0);
            }
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, cellW * lp.spanX - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellW = getCellContentWidth();
        int cellH = getCellContentHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellParams lp = (CellLayout.CellParams) child.getLayoutParams();
            // Coordinates are relative to this view, so l and t are not used. The child's right
            // and bottom come from the size measured in onMeasure.
            int left = lp.cellX * cellW + lp.leftMargin;
            int top = lp.cellY * cellH + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
