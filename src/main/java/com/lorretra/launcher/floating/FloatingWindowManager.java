/*
 * Static registry for three overlay windows: the ball, its menu and a centred app-detail search
 * view. Each is added through one cached WindowManager with its own LayoutParams, and those params
 * are kept across hide and show so size and type are set only once. hideBall records the ball's
 * side and y, and showBall restores them. The menu opens at the ball's x, 90 dp above it, and
 * animateOutAnimView plays the exit animation before removing it. The progressPaused flag is
 * shared with FloatingAnimView, which sets it during a memory clean.
 */
package com.lorretra.launcher.floating;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.search.AppDetailView;
import com.lorretra.launcher.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

public class FloatingWindowManager {

	private static WindowManager windowManager;

	private static FloatingBallView ballView;
	private static WindowManager.LayoutParams ballLayoutParams;

	private static AppDetailView searchView;
	private static WindowManager.LayoutParams searchLayoutParams;

    public static FloatingAnimView animView;
	public static WindowManager.LayoutParams animLayoutParams;
    private static boolean animVisible;

    public static boolean floatingOpen = true;
	public static boolean ballLeftSide = true;
    public static boolean progressPaused;
	/**
	 * -1 means no position has been saved yet, so showBall centres the ball vertically.
	 */
	private static int savedBallY = -1;

	/**
	 * 创建小球的悬浮窗
	 * 
	 * @param context
	 *            可传入应用程序上下文。
	 */
	public static void showBall(Context context) {
		WindowManager windowManager = getWindowManager(context);
		if (windowManager == null)  return;
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		if (ballView == null) {
			ballView = new FloatingBallView(context);
			if (ballLayoutParams == null) {
				ballLayoutParams = new WindowManager.LayoutParams();
				// FLAG_NOT_TOUCH_MODAL lets touches outside the ball reach other windows, and
				// FLAG_NOT_FOCUSABLE keeps key focus away from the overlay.
				ballLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				ballLayoutParams.format = PixelFormat.RGBA_8888;
				ballLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				ballLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				ballLayoutParams.width = FloatingBallView.ballWidth;
				ballLayoutParams.height = FloatingBallView.ballHeight;
			}
			ballLayoutParams.x = ballLeftSide ? 0 : dm.widthPixels;
            // Example: on a 1920 px display with a 150 px ball and a 60 px status bar, y = 960 -
            // 75 - 60 = 825. If the lookup fails (-1), 20 px is used instead.
            ballLayoutParams.y = (savedBallY == -1 ? dm.heightPixels / 2 - ballLayoutParams.height / 2 -
                    (getStatusBarHeight(context) == -1 ? 20 : getStatusBarHeight(context)) : savedBallY);
			ballView.setParams(ballLayoutParams);
			windowManager.addView(ballView, ballLayoutParams);
		}
	}

    // 获取系统状态栏高度
    private static int getStatusBarHeight(Context context) {
        int statusBarHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int m = (Integer) field.get(object);
            statusBarHeight = context.getResources().getDimensionPixelSize(m);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

	/**
	 * 将小球的浮窗移除
	 * @param context 上下文
	 */
	public static void hideBall(Context context) {
		if (ballView != null) {
			hideAnimView(context);
			WindowManager windowManager = getWindowManager(context);
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			ballView.stopTimers();
			windowManager.removeView(ballView);
			ballLeftSide = ballLayoutParams.x < dm.widthPixels / 2;
			savedBallY = ballLayoutParams.y;
			ballView = null;
		}
	}

	/**
	 * 创建动画浮窗，位置取自小球
	 * @param context 
	 */
	public static void showAnimView(Context context) {
		WindowManager windowManager = getWindowManager(context);
		if (animView == null) {
			animView = new FloatingAnimView(context);
			if (animLayoutParams == null) {
				animLayoutParams = new WindowManager.LayoutParams();
				animLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				animLayoutParams.x = ballLayoutParams.x;
				animLayoutParams.y = ballLayoutParams.y - ScreenUtils.dpToPx(90.0F, context);
				animLayoutParams.format = PixelFormat.RGBA_8888;
				animLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				animLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				animLayoutParams.width = FloatingAnimView.animWidth;
				animLayoutParams.height = FloatingAnimView.animHeight;
			} else {
				animLayoutParams.x = ballLayoutParams.x;
                animLayoutParams.y = ballLayoutParams.y - ScreenUtils.dpToPx(90.0F, context);
            }
			windowManager.addView(animView, animLayoutParams);
		}
        // Runs even when the view already exists, replaying the entry animation.
        animView.slideIn(FloatingBallView.isLeftSide());
        animVisible = true;
	}

	/**
	 * Removes the window at once, with no exit animation and no reset.
	 */
	public static void hideAnimView(Context context) {
		if (animView != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(animView);
			animView = null;
		}
	}

	/**
	 * 动画出场，结束后移除动画浮窗
	 */
	public static void animateOutAnimView(final Context context) {
		if (animView != null) {
            animVisible = false;
			final WindowManager windowManager = getWindowManager(context);
			animView.slideOut(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (animView != null) {
								windowManager.removeView(animView);
								animView.reset();
								animView = null;
							}
						}
					}, 10);
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
            }, FloatingBallView.isLeftSide());
        }
    }

    /**
     * Skipped while a clean animation owns the ball's progress.
     */
    public static void updateBallProgress(Context context) {
        if (ballView != null && !progressPaused)        // 动画过程中暂停进度条动画
            ballView.setProgress(SystemUtils.getMemoryUsagePercent(context));
    }

	/**
	 * 是否有悬浮窗(包括小球和大球)显示在屏幕上。
	 * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
	 */
	public static boolean isShowing() {
		return ballView != null || animView != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * @param context 上下文
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
	 */
	private static WindowManager getWindowManager(Context context) {
		try {
			if (windowManager == null) {
				windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return windowManager;
	}

	public static void setBallProgress(float percent) {
		if (ballView != null)
			ballView.setProgress(percent);
	}

	/**
	 * 打开搜索界面，居中显示
	 *
	 * @param context 上下文
	 * @param app     应用信息
	 * @param module  模块
	 */
	public static void showSearchView(Context context, AppBean.AppInfo app, String module) {
		WindowManager windowManager = getWindowManager(context);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		if (searchView == null) {
			searchView = new AppDetailView(context, app, module);
			if (searchLayoutParams == null) {
				searchLayoutParams = new WindowManager.LayoutParams();
				searchLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				searchLayoutParams.format = PixelFormat.RGBA_8888;
				searchLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
				searchLayoutParams.width = AppDetailView.itemWidth;
				searchLayoutParams.height = AppDetailView.itemHeight;
			}
            searchLayoutParams.x = screenWidth / 2 - AppDetailView.itemWidth / 2;
            searchLayoutParams.y = screenHeight / 2 - AppDetailView.itemHeight / 2;
            windowManager.addView(searchView, searchLayoutParams);
		}
	}

	/**
	 * 将搜索视图的浮窗移除
	 * @param context 上下文
	 */
	public static void hideSearchView(Context context) {
		if (searchView != null) {
            EventBus.getDefault().unregister(searchView);
			WindowManager windowManager = getWindowManager(context);
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			windowManager.removeView(searchView);
			searchView = null;
		}
	}

}
