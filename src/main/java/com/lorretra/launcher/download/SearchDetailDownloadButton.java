/*
 * TextView that shows one of seven download states by swapping its label, background drawable and
 * text color. setButtonStatus maps the integer codes 1 to 7 onto the per-state setters, and
 * getStatus recovers the code by comparing the current text with the same string resources, so the
 * label is the only stored state. Codes outside 1 to 7 leave the view unchanged, and text matching
 * no state label makes getStatus return -1.
 */
package com.lorretra.launcher.download;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorretra.launcher.R;

public class SearchDetailDownloadButton extends TextView {
    public SearchDetailDownloadButton(Context context) {
        super(context);
    }

    public SearchDetailDownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchDetailDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Download is the only state that uses a hard-coded white instead of a color resource; it
     * shares its background with pause, open and update.
     */
    public void setDownloadStatus() {
        this.setText(getResources().getString(R.string.download_btn_download));
        this.setBackgroundResource(R.drawable.ic_gameui_long_button);
        this.setTextColor(Color.WHITE);
    }

    /**
     * Stop takes a color state list, so its text color can follow the view's pressed or enabled
     * state, unlike the single colors of the other states.
     */
    public void setStopStatus() {
        this.setText(getResources().getString(R.string.download_btn_stop));
        this.setBackgroundResource(R.drawable.ic_gameui_progressbar_long_detection_round);
        this.setTextColor(getResources().getColorStateList(R.color.downloadbutton_stop_textcolor));
    }

    /**
     * Wait and installing use the same background and text color and differ only in their label.
     */
    public void setWaitStatus() {
        this.setText(getResources().getString(R.string.download_btn_wait));
        this.setBackgroundResource(R.drawable.ic_gameui_waiting_button);
        this.setTextColor(getResources().getColor(R.color.white_50_transparency));
    }

    /**
     * Pause, open and update look identical apart from the label: same long button background and
     * same text color.
     */
    public void setPauseStatus() {
        this.setText(getResources().getString(R.string.download_btn_pause));
        this.setBackgroundResource(R.drawable.ic_gameui_long_button);
        this.setTextColor(getResources().getColor(R.color.text_battery));
    }

    public void setInstallingStatus() {
        this.setText(getResources().getString(R.string.download_btn_installing));
        this.setBackgroundResource(R.drawable.ic_gameui_waiting_button);
        this.setTextColor(getResources().getColor(R.color.white_50_transparency));
    }

    public void setOpenStatus() {
        this.setText(getResources().getString(R.string.download_btn_open));
        this.setBackgroundResource(R.drawable.ic_gameui_long_button);
        this.setTextColor(getResources().getColor(R.color.text_battery));
    }

    public void setUpdateStatus() {
        this.setText(getResources().getString(R.string.download_btn_update));
        this.setBackgroundResource(R.drawable.ic_gameui_long_button);
        this.setTextColor(getResources().getColor(R.color.text_battery));
    }

    /**
     * Codes map as 1 download, 2 wait, 3 stop, 4 pause, 5 installing, 6 open, 7 update; any other
     * value falls through the switch with no change to the view.
     */
    public void setButtonStatus(int status) {
        switch (status) {
            case 1:
                setDownloadStatus();
                break;
            case 4:
                setPauseStatus();
                break;
            case 3:
                setStopStatus();
                break;
            case 2:
                setWaitStatus();
                break;
            case 6:
                setOpenStatus();
                break;
            case 5:
                setInstallingStatus();
                break;
            case 7:
                setUpdateStatus();
                break;
        }
    }

    /**
     * Because the state is read back from the label, text set elsewhere makes this return -1, and
     * if two state strings resolved to the same text the earlier check would win, e.g. identical
     * download and stop labels would both return 1.
     */
    public int getStatus() {
        if (getText().equals(getResources().getString(R.string.download_btn_download))) {
            return 1;
        }
        if (getText().equals(getResources().getString(R.string.download_btn_stop))) {
            return 3;
        }
        if (getText().equals(getResources().getString(R.string.download_btn_wait))) {
            return 2;
        }
        if (getText().equals(getResources().getString(R.string.download_btn_pause))) {
            return 4;
        }
        if (getText().equals(getResources().getString(R.string.download_btn_installing))) {
            return 5;
        }
        if (getText().equals(getResources().getString(R.string.download_btn_open))) {
            return 6;
        }
        if (getText().equals(getResources().getString(R.string.download_btn_update))) {
            return 7;
        }
        return -1;
    }
}
