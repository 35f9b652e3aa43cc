/*
 * Hosts a translucent GLSurfaceView, sized from dimension resources and centered horizontally, and
 * pairs it with a FilterImageView that is handed that surface view. Filter, image and scale-type
 * calls are passed on to that FilterImageView, and setting a filter also asks the surface to
 * redraw. Measuring can be constrained at two levels: this layout fits an aspect ratio when
 * aspectRatio is nonzero, and the inner surface takes the exact size in imageSize when that is
 * set.
 */
package com.lorretra.launcher.drawer.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.lorretra.launcher.R;

public class GPUImageView extends FrameLayout {

    private GLSurfaceView surfaceView;
    private FilterImageView gpuImage;
    private ImageFilter filter;
    /**
     * When non-null, the inner surface view measures to exactly this width and height and ignores
     * the specs from this layout.
     */
    public ImageSize imageSize = null;
    /**
     * Width divided by height; 0 turns off the aspect fitting in onMeasure.
     */
    private float aspectRatio = 0.0f;

    public GPUImageView(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        surfaceView = new GpuSurfaceView(context, attrs);
        // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil; the alpha
        // channel together with the TRANSLUCENT format lets content behind the view show through.
        surfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.setZOrderOnTop(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.breath_width),
                getResources().getDimensionPixelOffset(R.dimen.breath_height));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(surfaceView, params);
        gpuImage = new FilterImageView(getContext());
        // The FilterImageView is created after the surface view so it can be bound to it; every
        // setter below uses gpuImage or surfaceView, so they rely on init having run.
        gpuImage.setGLView(surfaceView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio != 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int newWidth, newHeight;
            // Picks the largest box of the ratio that fits. For example, 1000x800 at 1.5 gives
            // 1000x667 because 666.7 < 800, while 1000x500 gives 750x500.
            if ((width / aspectRatio) < height) {
                newWidth = width;
                newHeight = Math.round(width / aspectRatio);
            } else {
                newHeight = height;
                newWidth = Math.round(height * aspectRatio);
            }
            int newWidthSpec = MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.EXACTLY);
            int newHeightSpec = MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY);
            super.onMeasure(newWidthSpec, newHeightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public FilterImageView getGPUImage() {
        return gpuImage;
    }

    public void setScaleType(FilterImageView.ScaleType scaleType) {
        gpuImage.setScaleType(scaleType);
    }

    public void setFilter(final ImageFilter filter) {
        this.filter = filter;
        gpuImage.setFilter(this.filter);
        // Asks for a redraw right away so the new filter shows up.
        GPUImageView.this.renderFrame();
    }

    public ImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        gpuImage.setImage(bitmap);
    }

    public void renderFrame() {
        // Only queues a request; GLSurfaceView draws the frame later on its GL thread.
        surfaceView.requestRender();
    }

    public static class ImageSize {
        int width;
        int height;
    }

    private class GpuSurfaceView extends GLSurfaceView {

        public GpuSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Reads the outer view's imageSize field, so setting it changes how the surface
            // measures from then on.
            if (imageSize != null) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(imageSize.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageSize.height, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
