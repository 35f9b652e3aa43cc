/*
 * Supplies the two dot drawables that DotIndicatorBase asks for: the focused and normal dots are
 * the same 8 dp rounded shape and differ only in the fill colour given to the constructor.
 */
package com.lorretra.launcher.floating.rollviewpager.indicator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * 功    能：    可选择颜色的点点指示器
 */

public class ColorDotIndicator extends DotIndicatorBase {

    private int focusColor;

    private int normalColor;

    /**
     * The colours are colour ints used as GradientDrawable fills, and they are read only when
     * setupDots asks for the drawables.
     */
    public ColorDotIndicator(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
    }


    @Override
    public Drawable createFocusDrawable() {
        GradientDrawable dot_focus = new GradientDrawable();
        dot_focus.setColor(focusColor);
        // A radius of half the 8 dp side makes each dot a full circle.
        dot_focus.setCornerRadius(dp2px(getContext(),4));
        dot_focus.setSize(dp2px(getContext(),8),dp2px(getContext(),8));
        return dot_focus;
    }

    @Override
    public Drawable createNormalDrawable() {
        GradientDrawable dot_normal = new GradientDrawable();
        dot_normal.setColor(normalColor);
        dot_normal.setCornerRadius(dp2px(getContext(),4));
        dot_normal.setSize(dp2px(getContext(),8),dp2px(getContext(),8));
        return dot_normal;
    }

    /**
     * Converts dp to pixels and rounds to nearest: at density 2.625, 4 dp is 10.5, which becomes
     * 11 after adding 0.5 and truncating, and 8 dp gives 21.
     */
    private int dp2px(Context mContext, float dpValue){
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue*scale + 0.5);
    }

}
