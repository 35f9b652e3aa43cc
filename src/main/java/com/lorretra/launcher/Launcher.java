package com.lorretra.launcher;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** The home screen. */
public class Launcher extends Activity {

    private static Launcher instance;

    /** Told when QrCodeManager swaps the workspace icons for QR codes and back. */
    public interface QrIconListener {
        void onShowQrIcons();

        void onRestoreIcons();
    }

    public Workspace workspace;
    public IconCache iconCache;
    /** Frames of the market icon's loading animation, filled by FrameAnimationThread. */
    public AnimationDrawable frameAnimation;
    public QrIconListener qrIconListener;
    /** Corner mark ids of ad packages (cd5e channels). */
    public Map<String, Integer> packageMarkIds = new HashMap<>();
    public boolean indexAppsLoaded;
    public boolean adsEnabled = true;
    public boolean loadAdsPending = true;
    private boolean resumed;

    public static Launcher getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /** Reports are sent while the home screen is in front. */
    public boolean canReport() {
        return resumed;
    }

    /** The ad config and the "lorretra" ad apps are loaded (AdManager). */
    public void onIndexAppsLoaded() {
    }
}
