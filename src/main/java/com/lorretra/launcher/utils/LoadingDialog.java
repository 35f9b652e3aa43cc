/*
 * A full-screen loading dialog. The constructor applies R.style.dialog and uses a system alert
 * window when the context is a Service or Application. Each show inflates launcher_dialog anew and
 * sizes the window to the display's pixel width and height.
 */
package com.lorretra.launcher.utils;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lorretra.launcher.R;

/**
 * 	全屏加载loading类
 *
 */
public class LoadingDialog extends Dialog {

    private LayoutInflater inflater;
    private DisplayMetrics displayMetrics;

    public LoadingDialog(final android.content.Context context) {
        super(context, R.style.dialog);
        initialize(context);
    }

    private void initialize(android.content.Context a_context) {
        inflater = LayoutInflater.from(a_context);
        displayMetrics = a_context.getResources().getDisplayMetrics();

        // A non-activity context has no window token, so the dialog needs a system window type to
        // appear.
        if(a_context instanceof Service || a_context instanceof Application)
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    @Override
    public void show() {
        super.show();
        // Content is inflated on each show, after super.show(), replacing any earlier view.
        View contentView = this.inflater.inflate(R.layout.launcher_dialog, null);
        setContentView(contentView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int width = this.displayMetrics.widthPixels;
        int height = this.displayMetrics.heightPixels;
        // Display metrics are read once at construction, so a later rotation keeps the old size.
        lp.width = width;
        lp.height = height;
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

}
