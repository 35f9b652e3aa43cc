/*
 * FrameLayout that inflates an icon and a loading image and plays a pop-in effect. startAnimation
 * adds a FunnyOverlay over the activity's content view at the stored x and y location and passes
 * it this button through attachButton. It then shrinks the icon to zero, runs a keyframed scale
 * animator and starts the CircleRippleDrawable loading effect; removeOverlay takes the overlay off
 * again. setXLocation and setYLocation must be called before startAnimation because the overlay is
 * built from them. The overlay and bottomHeight apply only when the context is an Activity.
 */
package com.lorretra.launcher.drawer.shapeImage;

import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorretra.launcher.BitmapUtils;
import com.lorretra.launcher.R;

public class FunnyButton extends FrameLayout {
    private static final int NORMAL_DURATION = 400;
    /**
     * Set to 120 ms in initView; the overlay gets an animator delay of 300 minus this, i.e. 180
     * ms, against the scale animator's 300 ms start delay.
     */
    private int delayOffset;
    private ValueAnimator scaleAnimator;

    //x点
    private int xLocation;
    private int yLocation;

    //加载
    private CircleRippleDrawable loadingDrawable;
    // 图标
    ImageView iconView;
    private Activity activity;
    // 底部的高度
    private int bottomHeight;

    /**
     * The two shorter constructors chain into this one, passing a null attribute set and -1 as
     * defStyleAttr, so initView runs exactly once per instance.
     */
    public FunnyButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private float scale;
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
    /**
     * Field initializers run after super() and before initView in the constructor body, so this
     * property already exists when initView builds the animator from it.
     */
    Property<FunnyButton, Float> scaleProperty =
            new ScaleProperty(this, Float.class, "scale");
    public FunnyButton(Context context) {
        this(context, null);
    }

    public FunnyButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void initView(Context context) {
        if(context instanceof Activity) {
            activity = (Activity)context;
        }
        LayoutInflater.from(context).inflate(R.layout.funny_button, this, true);
        ImageView loadImg = (ImageView) findViewById(R.id.loadImg);
        iconView = (ImageView) findViewById(R.id.shopIcon);
        // Over the 400 ms run the scale goes 0 at the start, 1.0 at 160 ms, overshoots to 1.2 at
        // 240 ms, dips to 0.9 at 320 ms and settles at 1.0 at 400 ms.
        Keyframe k0 = Keyframe.ofFloat(0f, 0);
        Keyframe k1 = Keyframe.ofFloat(0.4f, 1.0f);
        Keyframe k2 = Keyframe.ofFloat(0.6f, 1.2f);
        Keyframe k3 = Keyframe.ofFloat(0.8f, 0.9f);
        Keyframe k4 = Keyframe.ofFloat(1.0f, 1.0f);
        scaleAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofKeyframe(scaleProperty, k0, k1, k2, k3, k4));
        scaleAnimator.setDuration(NORMAL_DURATION);
        scaleAnimator.setStartDelay(300);
        scaleAnimator.addUpdateListener(new ScaleUpdateListener(this));
        scaleAnimator.addListener(new AnimationListener(this));

        delayOffset = 30 * 4;
        loadingDrawable = new CircleRippleDrawable();
        loadingDrawable.setDuration(300);
        loadImg.setImageDrawable(loadingDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure pass: screen height minus the view's top in the window, e.g.
        // 1920 − 1500 = 420 px.
        if (activity != null) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int[] location = new int[2];
            getLocationInWindow(location);
            bottomHeight = metrics.heightPixels - location[1];
        }
    }

    public int getBottomHeight() {
        return bottomHeight;
    }

    /**
     * Undoes any scaling on both the button and its icon, setting all four scale values back to 1.
     */
    final void resetScale() {
        ViewCompat.setScaleX(this, 1.0f);
        ViewCompat.setScaleY(this, 1.0f);
        ViewCompat.setScaleX(iconView, 1.0f);
        ViewCompat.setScaleY(iconView, 1.0f);
    }

    public void setIcon(int id) {
        iconView.setImageResource(id);
    }

    /**
     * Converts the icon's current drawable to a new bitmap through BitmapUtils on each call.
     */
    public Bitmap getIcon(){
       return BitmapUtils.drawableToBitmap(iconView.getDrawable());
    }
    public void startAnimation() {
        if (activity != null) {
            final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
            FunnyOverlay view = new FunnyOverlay(activity, xLocation, yLocation);
            view.setAnimatorDelay(300 - delayOffset);
            view.setDuration(NORMAL_DURATION);
            view.attachButton(this);
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The icon stays invisible at scale 0 until something rescales it; resetScale brings it
        // back to 1.
        iconView.setScaleX(0f);
        iconView.setScaleY(0f);
        scaleAnimator.start();
        // 启动加载过程
        loadingDrawable.start();
    }

    /**
     * Removes the overlay from the same content view that startAnimation added it to; without an
     * Activity context nothing was added and nothing is removed.
     */
    public void removeOverlay(FunnyOverlay view) {
        if (activity != null) {
            final ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
            parent.removeView(view);
        }
    }

    //设置 x 坐标
    public void setXLocation(int x) {
        this.xLocation = x;
    }

    // 设置y 坐标
    public void setYLocation(int y) {
        this.yLocation = y;
    }
}
