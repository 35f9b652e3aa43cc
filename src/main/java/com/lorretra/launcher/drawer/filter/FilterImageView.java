package com.lorretra.launcher.drawer.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/** Draws an image through an ImageFilter on a GL surface, a frame per render request. */
public class FilterImageView implements GLSurfaceView.Renderer {

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final FloatBuffer cube = buffer(CUBE);
    private final FloatBuffer textureCoords = buffer(TEXTURE);
    private GLSurfaceView view;
    private volatile ImageFilter filter;
    private ImageFilter initFilter;
    private volatile Bitmap image;
    private Bitmap loadedImage;
    private int texture = -1;
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    public FilterImageView(Context context) {
    }

    public void setGLView(GLSurfaceView view) {
        this.view = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setFilter(ImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    public void setImage(Bitmap image) {
        this.image = image;
        requestRender();
    }

    private void requestRender() {
        if (view != null) {
            view.requestRender();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        initFilter = null;
        loadedImage = null;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        ImageFilter f = filter;
        Bitmap b = image;
        if (f == null || b == null) {
            return;
        }
        if (initFilter != f) {
            f.init();
            initFilter = f;
        }
        if (loadedImage != b) {
            int[] id = {texture};
            if (texture == -1) {
                GLES20.glGenTextures(1, id, 0);
                texture = id[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
            loadedImage = b;
        }
        f.draw(texture, cube, textureCoords);
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
