package com.lorretra.launcher.search;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {


    /**
     * One shared toast is reused, so a new message replaces the old one instead of queueing. Its
     * duration is fixed by the first call, so showLong after showShort stays short. It is made with
     * the application context, so it keeps no activity alive.
     */
    private static Toast toast;

    public static void showShort(Context context, CharSequence charSequence) {

        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), charSequence, Toast.LENGTH_SHORT);
        } else {
            toast.setText(charSequence);
        }
        toast.show();

    }

    public static void showLong(Context context, CharSequence charSequence) {

        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), charSequence, Toast.LENGTH_LONG);
        } else {
            toast.setText(charSequence);
        }
        toast.show();
    }

}
