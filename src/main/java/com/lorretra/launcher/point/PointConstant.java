/*
 * Click-type codes kept as numeric strings, so they are compared with equals and go into string
 * fields unchanged; each value is unique, but the values are not in order.
 */
package com.lorretra.launcher.point;

/**
 * 常量
 * 
 */

public class PointConstant {
	public static final String CLICK_TYPE_SEARCH_WIDGET="20";
	public static final String CLICK_TYPE_LAUNCHER_POP="26";
	public static final String CLICK_TYPE_APP_DOWNLOAD="6";
	public static final String CLICK_TYPE_APP_OPEN="5";
	//////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////GOOGLE SEARCH////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////
	public static final String CLICK_TYPE_GOOGLE_WEB_SEARCH="25";//google搜索
	/**
	 * Each Google code differs from the four launcher codes above, so a single equals check
	 * identifies the action.
	 */
	public static final String CLICK_TYPE_GOOGLE_PLAY_SEARCH="24";//Google Play Store搜索
	public static final String CLICK_TYPE_GOOGLE_PLAY="19";//google Play Store启动
}
