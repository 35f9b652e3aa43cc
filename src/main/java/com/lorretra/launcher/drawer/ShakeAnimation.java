package com.lorretra.launcher.drawer;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Swings a view about its top centre, like a pendulum coming to rest: three swings of fading width. */
public class ShakeAnimation extends Animation {

    private static ShakeAnimation instance;

    private int rotateDegree;
    private float pivotX;

    public static ShakeAnimation getInstance() {
        if (instance == null) {
            instance = new ShakeAnimation();
        }
        return instance;
    }

    public void setRotateDegree(int degree) {
        rotateDegree = degree;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degree = (float) (rotateDegree * (1 - interpolatedTime) * Math.sin(interpolatedTime * Math.PI * 6));
        t.getMatrix().setRotate(degree, pivotX, 0);
    }
}
