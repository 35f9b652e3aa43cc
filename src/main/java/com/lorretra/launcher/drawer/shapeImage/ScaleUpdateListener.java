package com.lorretra.launcher.drawer.shapeImage;

import android.animation.ValueAnimator;

/** Applies each animated scale to the button and its icon. */
public class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final FunnyButton button;

    public ScaleUpdateListener(FunnyButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float scale = (Float) animation.getAnimatedValue();
        button.setScale(scale);
        button.iconView.setScaleX(scale);
        button.iconView.setScaleY(scale);
    }
}
