/*
 * Opens a fixed URL with a view intent whenever the view it is set on is clicked.
 */
package com.belbelix.sdk.internal.listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.belbelix.sdk.logger.Logger;

/**
 * Opens its URL in a browser when the view is clicked.
 */
public class OpenUrlClickListener implements View.OnClickListener {

    private final String url;

    public OpenUrlClickListener(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("No activity to open " + url, e);
        }
    }
}
