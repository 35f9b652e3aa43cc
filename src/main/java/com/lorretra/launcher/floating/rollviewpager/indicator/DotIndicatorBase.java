/*
 * Draws a horizontal row of ImageView dots that marks the current page. setupDots must run first:
 * it rebuilds the row, asks the subclass for one focused and one normal drawable, and shares each
 * of them among all the dots. setCurrent then swaps the backgrounds of only the old and new dots,
 * using currentIndex to find the old one.
 */
package com.lorretra.launcher.floating.rollviewpager.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorretra.launcher.floating.rollviewpager.PageIndicator;

public abstract class DotIndicatorBase extends LinearLayout implements PageIndicator {

    private ImageView[] dots;

    /**
     * Starts at 0, so any setCurrent call made before setupDots fails the range check and does
     * nothing.
     */
    private int count = 0;

    private int currentIndex = 0;

    private Drawable focusDrawable;

    private Drawable normalDrawable;

    public DotIndicatorBase(Context context) {
        super(context);

    }

    @Override
    public void setupDots(int length, int gravity) {
        removeAllViews();
        setOrientation(HORIZONTAL);

        // 0：靠左，1：居中，2：靠右
        switch (gravity) {
            // Gravity codes other than 0, 1 or 2 leave the layout's gravity unchanged.
            case 0:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 1:
                setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
        }

        count = length;
        dots = new ImageView[length];
        // The old focus index may lie past the new array; setCurrent(0) below resets from dot 0.
        currentIndex = 0;

        focusDrawable = createFocusDrawable();
        normalDrawable = createNormalDrawable();

        for (int i = 0; i < length; i++) {
            dots[i] = new ImageView(getContext());
            LayoutParams dotlp = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels rather than dp, so the 4 px gap does not scale with
            // screen density.
            dotlp.setMargins(4, 0, 4, 0);
            dots[i].setLayoutParams(dotlp);
            dots[i].setBackgroundDrawable(normalDrawable);
            addView(dots[i]);
        }

        // With length 0 this call fails the range check, and no dot gets focus.
        setCurrent(0);

    }

    @Override
    public void setCurrent(int current) {
        // Out-of-range indices, which means every index when count is 0, are ignored and the focus
        // stays where it was.
        if (current < 0 || current > count - 1)
            return;
        // The previous dot is restored first, so when current equals currentIndex the next line
        // focuses that same dot again.
        dots[currentIndex].setBackgroundDrawable(normalDrawable);
        dots[current].setBackgroundDrawable(focusDrawable);
        currentIndex = current;
    }


    /**
     * 选中状态的 Drawable
     */
    public abstract Drawable createFocusDrawable();

    /**
     * 未选中状态的 Drawable
     */
    public abstract Drawable createNormalDrawable();

}
