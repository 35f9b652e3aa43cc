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

    public int getCellContentWidth() {
        return getMeasuredWidth() / Math.max(1, cellLayout.getCountX());
    }

    public int getCellContentHeight() {
        return getMeasuredHeight() / Math.max(1, cellLayout.getCountY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int cellW = getCellContentWidth();
        int cellH = getCellContentHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellParams lp = (CellLayout.CellParams) child.getLayoutParams();
            child.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, cellW * lp.spanX - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, cellH * lp.spanY - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellW = getCellContentWidth();
        int cellH = getCellContentHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            CellLayout.CellParams lp = (CellLayout.CellParams) child.getLayoutParams();
            int left = lp.cellX * cellW + lp.leftMargin;
            int top = lp.cellY * cellH + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
