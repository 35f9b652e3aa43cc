package com.lorretra.launcher.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The horizontal 0-100 bar that stands in for the download button while an app downloads. */
public class DownloadProgressbar extends ProgressBar {
    public DownloadProgressbar(Context context) {
        this(context, null);
    }

    public DownloadProgressbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public DownloadProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
