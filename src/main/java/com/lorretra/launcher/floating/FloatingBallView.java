/*
 * Draggable overlay ball that shows memory usage and opens the menu when tapped. ACTION_DOWN
 * records where the finger sits inside the ball, ACTION_MOVE moves the window through
 * WindowManager, and ACTION_UP either treats unchanged coordinates as a click or snaps the ball to
 * the nearer side. The window position lives in the LayoutParams handed in by
 * FloatingWindowManager.setParams, which must be called before any touch or configuration change.
 * The static side flag is read by FloatingAnimView and the manager to pick layouts and animations.
 */
package com.lorretra.launcher.floating;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorretra.launcher.R;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.utils.ScreenUtils;

import java.lang.reflect.Field;

public class FloatingBallView extends LinearLayout {

	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int ballWidth;

	/**
	 * 记录小悬浮窗的高度
	 */
	public static int ballHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * Static, starts true, and changes only in snapToEdge.
	 */
	private static boolean leftSide = true;

	/**
	 * 用于更新小悬浮窗的位置
	 */
	private WindowManager windowManager;

	/**
	 * 小悬浮窗的参数
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float rawX;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float rawY;

	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float downRawX;

	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float downRawY;

	/**
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float touchOffsetX;

	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float touchOffsetY;

	/**
	 * 记录指是否正拖拽窗口中
	 */
	private boolean dragging;

	/**
	 * 小悬浮窗的小窗口布局
	 */
	private RelativeLayout smallLayout;

	private MySinkingView progressView;

	private Context context;

	/**
	 * Created in the constructor and nulled by stopTimers; snapToEdge checks for null before using
	 * them.
	 */
	private SnapTimer leftTimer;
	private SnapTimer rightTimer;

	/**
	 * Each tick moves the ball 40 px toward one edge and cancels the timer once the edge is
	 * reached. Left example: with rawX 500 and touchOffsetX 30, the ticks go 460, 420 … 20, and
	 * the last value is clamped to 30, so x becomes 0. Right example: with width 1080, ballWidth
	 * 120 and offset 30, rawX is clamped at 990, so x becomes 960.
	 */
	private class SnapTimer extends CountDownTimer {           // 吸附效果计时器
		private int timerType;

		SnapTimer(long millisInFuture, long countDownInterval, int timerType) {
			super(millisInFuture, countDownInterval);
			this.timerType = timerType;
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			switch (timerType) {
			case 1:                                                 // 向左吸附
				rawX = rawX - 40;
				if (rawX <= touchOffsetX) {
					rawX = touchOffsetX;
					leftTimer.cancel();
				}
				updatePosition();
				break;

			case 2:                                                 // 向右吸附
				rawX = rawX + 40;
				if (rawX >= windowManager.getDefaultDisplay().getWidth() - (ballWidth - touchOffsetX)) {
					rawX = windowManager.getDefaultDisplay().getWidth() - (ballWidth - touchOffsetX);
					rightTimer.cancel();
				}
				updatePosition();
				break;
			}
		}
	}

	public void setProgress(float percent) {
		progressView.setPercent(percent);
	}

	/**
	 * 延时显示小悬浮窗布局
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				handler.sendEmptyMessageDelayed(1, 2000);
			} else if (msg.what == 1) {
				handler.sendEmptyMessage(2);
			} else if (msg.what == 2) {
				smallLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Read again on each configuration change, since rotating the screen alters it.
	 */
	int screenHeight;

	/**
	 * The ball size is published statically from the layout's declared params, and the progress
	 * view starts at the current memory usage.
	 */
	public FloatingBallView(Context context) {
		super(context);
		this.context = context;
		leftTimer = new SnapTimer(3000, 10, 1);
		rightTimer = new SnapTimer(3000, 10, 2);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.floating_ball_small, this);
		smallLayout = findViewById(R.id.small_window_layout);
		ballWidth = smallLayout.getLayoutParams().width;
		ballHeight = smallLayout.getLayoutParams().height;
		progressView = findViewById(R.id.xyf_progress);
		progressView.setPercent(SystemUtils.getMemoryUsagePercent(context));
		screenHeight = windowManager.getDefaultDisplay().getHeight();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Example: a saved y of 1500 after rotating to a height of 1080 restarts rawY at 540. The
		// snap then uses the current rawX.
		rawY = layoutParams.y > screenHeight ? screenHeight / 2 : layoutParams.y;
		snapToEdge();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 手指移动的时候更新小悬浮窗的位置
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The dragging guard ignores further DOWN events until UP, and cancelling both timers
			// stops any snap still in progress so the finger takes over.
			if (!dragging) {
				dragging = true;
                leftTimer.cancel();
                rightTimer.cancel();
				// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();
				downRawX = event.getRawX();
				// The status bar height is subtracted so the raw screen y matches the window's y
				// origin used by updatePosition.
				downRawY = event.getRawY() - getStatusBarHeight();
				rawX = event.getRawX();
				rawY = event.getRawY() - getStatusBarHeight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
            rawX = event.getRawX();
            rawY = event.getRawY() - getStatusBarHeight();
            restoreSize();
            updatePosition();
			break;
		case MotionEvent.ACTION_UP:
            // 如果手指离开屏幕时，横纵坐标都没有发生变化，则视为触发了点击事件
            if (downRawX == rawX && downRawY == rawY) {
                onBallClicked();
                dragging = false;
            } else {
                restoreSize();
                snapToEdge();
                dragging = false;
            }
			break;
		}
		// Consumes every event so the ball window receives the whole gesture.
		return true;
	}

	private void snapToEdge() {
        if (leftTimer != null && rightTimer != null) {                      // 松开时屏幕内的吸附效果
            // This is the ball's centre x: the window left (rawX - touchOffsetX) plus half the
            // width. Example: rawX 600, offset 30 and ballWidth 120 give 630; on a 1080 px display
            // that is past 540, so the ball snaps right.
            float posx = rawX - touchOffsetX + ballWidth / 2;

            if (posx <= windowManager.getDefaultDisplay().getWidth() / 2) {
                leftTimer.start();
                leftSide = true;
            } else {
                rightTimer.start();
                leftSide = false;
            }
        }
	}

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 * 
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		layoutParams = params;
	}

	/**
	 * 更新小悬浮窗在屏幕中的位置
	 */
	private void updatePosition() {
		// The finger's rawY is clamped between 90 dp from the top and 140 dp plus the status bar
		// from the bottom. When clamped, the limit itself becomes y with no touch offset
		// subtracted. Example at 3x density: rawY 200 gives y = 270.
		if (rawY < ScreenUtils.dpToPx(90, context)) {   // 屏幕限定
			layoutParams.y = ScreenUtils.dpToPx(90, context);
		} else if (rawY > screenHeight - ScreenUtils.dpToPx(140, context) - getStatusBarHeight()) {
			layoutParams.y = screenHeight - ScreenUtils.dpToPx(140, context) - getStatusBarHeight();
		} else {
			layoutParams.y = (int) (rawY - touchOffsetY);
		}

		// x is not clamped here; only the snap timers keep it within the screen edges.
		layoutParams.x = (int) (rawX - touchOffsetX);
		windowManager.updateViewLayout(this, layoutParams); // 更新位置
	}

	/**
	 * 恢复小悬浮窗的尺寸
	 */
	private void restoreSize() {
		layoutParams.width = ballWidth;
		layoutParams.height = ballHeight;
		windowManager.updateViewLayout(this, layoutParams);
		smallLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 小球点击事件
	 */
	private void onBallClicked() {
		FloatingWindowManager.showAnimView(getContext());
		MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball","-1"));
	}

	/**
	 * Called by hideBall before the window is removed. With the timers nulled, snapToEdge no
	 * longer snaps.
	 */
	public void stopTimers() {
		if (rightTimer != null && leftTimer != null) {
			rightTimer.cancel();
			rightTimer = null;
			leftTimer.cancel();
			leftTimer = null;
		}
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	public static boolean isLeftSide() {
		return leftSide;
	}
}
