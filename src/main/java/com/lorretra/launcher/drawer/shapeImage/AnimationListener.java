package com.lorretra.launcher.drawer.shapeImage;

import android.animation.Animator;

/** Leaves the button at full size when its pop-in ends or is cancelled. */
public class AnimationListener implements Animator.AnimatorListener {

    private final FunnyButton button;

    public AnimationListener(FunnyButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        button.resetScale();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        button.resetScale();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
