/*
 * Builds a one-shot frame animation on the Launcher and replays it on a timer. run decodes 44
 * numbered drawables on this thread and posts each one to the UI thread as a 30 ms frame, so one
 * play lasts 1320 ms. startTimer then restarts the animation at a fixed rate, and cancelTimer
 * stops the replays.
 */
package com.lorretra.launcher.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;

import com.lorretra.launcher.BitmapUtils;
import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 异步加载帧动画资源 加载后开启图片轮播并循环逐帧播放动画
 */
public class FrameAnimationThread extends Thread {
	private Timer timer;
	private RefreshTask refreshTask;

	@Override
	public void run() {
		super.run();
		Launcher.getInstance().frameAnimation = new AnimationDrawable();
		Launcher.getInstance().frameAnimation.setOneShot(true);
		// i runs from 1 to 44. Indexes below 10 are zero-padded, so names end in 01 to 09, then 10
		// to 44.
		for (int i = 1; i < 45; i++) {
			String picName;
			if (i < 10)
				picName = Launcher.getInstance().getString(R.string.image_name) + "0"
						+ String.valueOf(i);
			else
				picName = Launcher.getInstance().getString(R.string.image_name)
						+ String.valueOf(i);
			final int resource = getResourceId(picName);
			final Bitmap bitmap = BitmapFactory.decodeResource(Launcher.getInstance().getResources(),
					resource);
			// Frames are added on the UI thread; the check skips adding if the animation was
			// cleared or already holds 45 frames.
			Launcher.getInstance().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (Launcher.getInstance().frameAnimation != null
							&& Launcher.getInstance().frameAnimation.getNumberOfFrames() < 45)
						Launcher.getInstance().frameAnimation.addFrame(BitmapUtils.toDrawable(bitmap), 30);
				}
			});
		}
		
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name.
	 */
	private int getResourceId(String imageName) {
		Context ctx = Launcher.getInstance().getBaseContext();
		int resId = Launcher.getInstance().getResources().getIdentifier(imageName, "drawable",
				ctx.getPackageName());
		return resId;
	}
	
	// 取消 TimerTask	
	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}

	// 开启图片轮播
	public void startTimer() {
		// The first replay comes after 200 ms, then one every 8 seconds. A second call while the
		// timer exists does nothing.
		if (refreshTask == null)
			refreshTask = new RefreshTask();
		if (timer == null) {
			timer = new Timer();
			timer.schedule(refreshTask, 200, 8 * 1000);
		}
	}
	
	// 定时触发循环轮播
	private class RefreshTask extends TimerTask {
		@Override
		public void run() {
			Launcher.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (Launcher.getInstance().frameAnimation != null) {
						Launcher.getInstance().frameAnimation.stop();
						Launcher.getInstance().frameAnimation.start();
					}
				}
			});
		}
	}
}
