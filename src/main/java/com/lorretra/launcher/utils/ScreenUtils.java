/*
 * Reads screen size and density from display metrics and converts between dp and px, rounding to
 * the nearest int.
 */
package com.lorretra.launcher.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
	private static int screenWidth = -1;
	private static int screenHeight = -1;
	private static float density = -1.0f;

	/**
	 * Metrics are re-read on every call, so the width follows the current configuration.
	 */
	public static int getScreenWidth(Context context) {

		initMetrics(context);
		return screenWidth;
	}

	public static int getScreenHeight(Context context) {

		initMetrics(context);
		return screenHeight;
	}

	/**
	 * Density is read fresh each time; for example, 28 px at density 2.75 gives 10.18, and adding
	 * 0.5 gives 10.
	 */
	public static int pxToDp(Context context,float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int)(pxValue/scale + 0.5f);
	}
	
	public static int dpToPx(float dpValue, Context context) {
		// -1 marks density as unread, so after the first call dpToPx keeps that density; for
		// example, 10 dp at 2.75 gives 28.
		if (density == -1.0f) {
			initMetrics(context);
		}
		return (int) ((dpValue * density) + 0.5);
	}

	private static void initMetrics(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		density = metrics.density;
	}
}
