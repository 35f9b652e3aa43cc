package com.lorretra.launcher.drawer.shapeImage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A fading ring that spreads from the button's centre over the Activity's content while the
 * button pops in; (x, y) is the button's left and bottom. It removes itself when done.
 */
public class FunnyOverlay extends View {

    private final int x;
    private final int y;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private FunnyButton button;
    private float fraction;

    public FunnyOverlay(Activity activity, int x, int y) {
        super(activity);
        this.x = x;
        this.y = y;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (button != null) {
                    button.removeOverlay(FunnyOverlay.this);
                }
            }
        });
    }

    public void setAnimatorDelay(int delay) {
        animator.setStartDelay(delay);
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void attachButton(FunnyButton button) {
        this.button = button;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (button == null || fraction == 0) {
            return;
        }
        float r = button.getWidth() / 2f;
        paint.setAlpha((int) (255 * (1 - fraction)));
        paint.setStrokeWidth(r / 4);
        canvas.drawCircle(x + r, y - r, r * (1 + fraction), paint);
    }
}
