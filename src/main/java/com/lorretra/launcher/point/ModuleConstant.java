/*
 * Module name strings for event records, each made of the launcher- prefix, then a screen area
 * and, for sub-parts, an underscore suffix.
 */
package com.lorretra.launcher.point;

/**
 * 模块名称
 * 
 */

public class ModuleConstant {
	
	/**
	 * The auto entry differs from LAUNCHER_PREINSTALL only by its trailing _auto part.
	 */
	public static final String LAUNCHER_LOADING = "launcher-loading";
	public static final String LAUNCHER_PREINSTALL = "launcher-preinstall";
	public static final String LAUNCHER_PREINSTALL_AUTO = "launcher-preinstall_auto";
	public static final String LAUNCHER_POP = "launcher-pop";
	
	/**
	 * App drawer entries: the banner, its right-hand part and the ad slot.
	 */
	public static final String LAUNCHER_DRAWER_BANNER = "launcher-drawer_banner";
	public static final String LAUNCHER_DRAWER_BANNER_RIGHT = "launcher-drawer_banner_right";
	public static final String LAUNCHER_DRAWER_AD = "launcher-drawer_ad";
	
	public static final String LAUNCHER_TODAY_CHOICE = "launcher-today_choice";
	
	/**
	 * The plain floating ball value is a prefix of all five sub-entries below it, so a startsWith
	 * check on it matches all six.
	 */
	public static final String LAUNCHER_FLOATINGBALL = "launcher-floatingball";
	public static final String LAUNCHER_FLOATINGBALL_CHANGE = "launcher-floatingball_change";
	public static final String LAUNCHER_FLOATINGBALL_EXPORT = "launcher-floatingball_export";
	public static final String LAUNCHER_FLOATINGBALL_MARKET = "launcher-floatingball_market";
	public static final String LAUNCHER_FLOATINGBALL_SPEEDUP = "launcher-floatingball_speedup";
	public static final String LAUNCHER_FLOATINGBALL_WALLPAPER = "launcher-floatingball_wallpaper";
	
	/**
	 * The fuzzy and rank entries have the values launcher-widget_fuzzy and launcher-widget_rank,
	 * without the search part their names carry.
	 */
	public static final String LAUNCHER_WIDGET_SEARCH = "launcher-widget_search";
	public static final String LAUNCHER_WIDGET_SEARCH_FUZZY = "launcher-widget_fuzzy";
	public static final String LAUNCHER_WIDGET_SEARCH_RANK = "launcher-widget_rank";

	public static final String LAUNCHER_SEARCH="launcher-search";
	public static final String LAUNCHER_SEARCH_MARKET="launcher-search_market";
	public static final String LAUNCHER_SEARCH_HOT="launcher-search_hot";
	public static final String LAUNCHER_SEARCH_RESULT="launcher-search_result";

	/**
	 * This value is a prefix of every widget value above, so prefix matching cannot tell them
	 * apart.
	 */
	public static final String LAUNCHER_WIDGET="launcher-widget";
}
