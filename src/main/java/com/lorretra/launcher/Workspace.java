package com.lorretra.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The home screen's pages: each child is a CellLayout. */
public class Workspace extends LinearLayout {

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isInterceptingTouch() {
        return false;
    }
}
