/*
 * Draws an animated ripple: a filled circle centered in the largest square inside the bounds grows
 * until it fills the square while fading, and beyond that radius the frame is built in an
 * offscreen bitmap. onBoundsChange sizes the square, allocates the buffer and builds an
 * ObjectAnimator that drives radius through radiusProperty and alpha through setAlpha. That
 * animator invalidates on every frame, so draw repaints with the current values. start and stop
 * depend on bounds having been set, and setDuration takes effect only when the animator is next
 * rebuilt.
 */
package com.lorretra.launcher.drawer.shapeImage;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.view.animation.LinearInterpolator;

public class CircleRippleDrawable extends Drawable implements Animatable {
    /**
     * Shared by all instances; SRC_IN keeps new pixels only where the buffer already has content.
     */
    private static final PorterDuffXfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private RectF circleBounds = new RectF();
    private ValueAnimator animator;
    /**
     * Time in ms to reach maxRadius, which is the first 70% of the animation rather than its total
     * length.
     */
    private int duration = 800;
    private int startDelay;

    /**
     * Lets the animator write the private radius field through a typed property instead of looking
     * up a setter by name.
     */
    Property<CircleRippleDrawable, Integer> radiusProperty = new Property<CircleRippleDrawable, Integer>(Integer.class, "radius") {

        @Override
        public Integer get(CircleRippleDrawable object) {
            return getRadiusValue(object);
        }

        @Override
        public void set(CircleRippleDrawable object, Integer value) {
            setRadiusValue(object, value);
        }

        public void setRadiusValue(CircleRippleDrawable rippleDrawable, Integer value) {
            rippleDrawable.setRadius(value);
        }

        public Integer getRadiusValue(CircleRippleDrawable rippleDrawable) {
            return rippleDrawable.getRadius();
        }
    };
    /**
     * Current circle radius in pixels, animated from 0 up to 2 * maxRadius.
     */
    private int radius;
    private Paint paint;

    /**
     * Half the square's side; a radius above it switches draw to the buffer path.
     */
    private int maxRadius;
    private Bitmap buffer;
    private Canvas bufferCanvas;

    public CircleRippleDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
    }

    private int getRadius() {
        return radius;
    }

    private void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // Beyond maxRadius the frame is built in the offscreen buffer, which holds just the square:
        // first the full circle, then a SRC_IN circle of radius % maxRadius; e.g. 30 and 45 give 15.
        if (radius > maxRadius) {
            bufferCanvas.drawCircle(maxRadius, maxRadius, maxRadius, paint);

            paint.setXfermode(srcInXfermode);
            bufferCanvas.drawCircle(maxRadius, maxRadius, radius % maxRadius, paint);
            paint.setXfermode(null);

            // Drawn at the square's corner with the same paint, so the current alpha fades the
            // buffer too.
            canvas.drawBitmap(buffer, circleBounds.left, circleBounds.top, paint);
        } else {
            canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), radius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        circleBounds.set(squareBounds(bounds));

        // The animator is about to be replaced, so the running one is ended first; end jumps it to
        // its final values.
        if (isRunning()) stop();

        //create the offscreen buffer
        buffer = Bitmap.createBitmap((int) circleBounds.width(), (int) circleBounds.height(), Bitmap.Config.ARGB_8888);
        // The buffer is the size of the square, so in its coordinates the center is (maxRadius,
        // maxRadius); empty bounds give a width of 0, and Bitmap.createBitmap throws.
        bufferCanvas = new Canvas(buffer);

        maxRadius = (int) (circleBounds.width() / 2);

        // With the linear interpolator the radius is 0 at the start, maxRadius at 70% and 2 *
        // maxRadius at the end, so it keeps growing at one steady rate.
        Keyframe radiusFrame0 = Keyframe.ofInt(0f, 0);
        Keyframe radiusFrame1 = Keyframe.ofInt(.7f, maxRadius);
        Keyframe radiusFrame2 = Keyframe.ofInt(1, maxRadius * 2);
        PropertyValuesHolder radiusHolder = PropertyValuesHolder
                .ofKeyframe(radiusProperty, radiusFrame0, radiusFrame1, radiusFrame2);
        // Alpha drops from 255 to 50 over the first 70%, then to 0 over the last 30%; the name
        // "alpha" makes the animator call setAlpha(int).
        Keyframe alphaFrame0 = Keyframe.ofInt(0f, 255);
        Keyframe alphaFrame1 = Keyframe.ofInt(.7f, 50);
        Keyframe alphaFrame2 = Keyframe.ofInt(1, 0);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder
                .ofKeyframe("alpha", alphaFrame0, alphaFrame1, alphaFrame2);

        animator = ObjectAnimator.ofPropertyValuesHolder(this, radiusHolder, alphaHolder);
        animator.setStartDelay(startDelay);
        animator.setInterpolator(new LinearInterpolator());

        // Stretches the total so that 70% of it equals this.duration: the default 800 gives 1142
        // ms, reaching maxRadius at about 800 ms.
        int duration = (int) (this.duration / 0.7f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Changing radius and alpha does not invalidate on its own, so without this the
                // drawable would not repaint.
                invalidateSelf();
            }
        });
    }

    private Rect squareBounds(Rect bounds) {
        int width = bounds.width();
        int height = bounds.height();
        // For example, bounds (0,0,200,100) give side 100 and center (100,50), hence
        // (50,0,150,100); an odd side such as 101 loses a pixel because minLength / 2 rounds down.
        int minLength = Math.min(width, height);

        int centerX = bounds.centerX();
        int centerY = bounds.centerY();

        int l = centerX - minLength / 2;
        int t = centerY - minLength / 2;
        int r = centerX + minLength / 2;
        int b = centerY + minLength / 2;
        return new Rect(l, t, r, b);
    }

    @Override
    public void start() {
        // Does nothing before the first bounds change, since the animator is created there.
        if (animator != null) animator.start();
    }

    @Override
    public void stop() {
        // Needs the animator built in onBoundsChange; it finishes at the final values instead of
        // cancelling.
        animator.end();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public void setDuration(int duration) {
        // Read only when the animator is built, so a new value applies after the next
        // onBoundsChange.
        this.duration = duration;
    }
}
