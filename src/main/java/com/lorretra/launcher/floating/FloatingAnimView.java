/*
 * Shows the expanded floating menu that slides out beside the ball with three icons, and runs the
 * memory-clean, wallpaper and export actions those icons trigger. FloatingWindowManager builds it
 * and calls slideIn; animateOutAnimView calls slideOut. Touch is disabled while the entry
 * animation runs and re-enabled in onAnimationEnd. The icons swap roles with the ball's side: on
 * the left the first icon cleans memory and the third sets the wallpaper, and on the right it is
 * the other way round. Results come back through animHandler, where the clean callback drives a
 * two-phase progress animation on the ball while FloatingWindowManager.progressPaused keeps
 * updateBallProgress from overwriting it.
 */
package com.lorretra.launcher.floating;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.R;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.floating.tools.DeviceTools;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.utils.ScreenUtils;

public class FloatingAnimView extends LinearLayout implements Animator.AnimatorListener,View.OnClickListener,View.OnHoverListener{

	private Context context;
	private RelativeLayout animLayout;
	ImageView firstImageView;
	ImageView secondImageView;
	ImageView thirdImageView;
	TextView firstTextView;
	TextView secondTextView;
	TextView thirdTextView;
	
	RelativeLayout animTarget;
	Animator currentAnimator;
	/**
	 * Memory usage fraction read when the clean finishes; the second animation phase stops once
	 * animProgress passes it.
	 */
	float targetProgress;
	
	/**
	 * Static and read by FloatingWindowManager.showAnimView to size the window, so it holds the
	 * values of the most recently constructed instance.
	 */
	public static int animWidth;		// 画布内容的宽高
	public static int animHeight;
	/**
	 * Static mirror of the enabled state written by setTouchEnabled and reset, exposed through
	 * isTouchEnabled.
	 */
	public static boolean touchEnabled;

    /**
     * Static, so every instance steps the same counters; only message 34 advances and resets them.
     */
    private static float animProgress = 0;    // 进度条动画相关
    private static int animPhase = 0;
    private SharedPreferences prefs;


    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
     * the view. It is passed to DeviceTools so clean and wallpaper results post back here.
     */
    @SuppressLint("HandlerLeak")
    private Handler animHandler = new Handler() {   // 动画界面消息机制
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Message 36866 carries a toast text in obj, 36867 a wallpaper file path. Message 36868
			// reports that the wallpaper change failed.
			if (msg.what == 36866) {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 36867) {
                String path = (String)msg.obj;
				DeviceTools.setWallpaperFromPath(path, context);
			} else if (msg.what == 36868) {    // 更换壁纸失败
				Toast.makeText(context, context.getResources().getString(R.string.xyf_set_fail), Toast.LENGTH_SHORT).show();
			} else if (msg.what == 17) {                            // 一键清理回调
				// Worked example: with usage 0.6, phase 0 steps from 0.60 up past 1.00 (about 40
				// ticks of 10 ms), then phase 1 steps from 0.00 up to 0.60 (about 61 ticks). The
				// float additions of 0.010 drift slightly, so tick counts are approximate.
				targetProgress = SystemUtils.getMemoryUsagePercent(context);
				animProgress = targetProgress;
				// The first tick comes 40 ms later; every later tick is 10 ms apart.
				animHandler.sendEmptyMessageDelayed(34, 40);		// 触发动画效果
                showAdDialog();                                     // 清理完毕弹出广告
			} else if (msg.what == 34) {                            // 处理进度条动画
				if (animPhase == 0) {								// 先给进度条一个去 100% 的动画
					if (animProgress <= 1) {
						FloatingWindowManager.setBallProgress(animProgress);
						animProgress += 0.010;
						animHandler.sendEmptyMessageDelayed(34, 10);
					} else {
                        // Restarting at zero makes phase 1 draw the bar refilling from empty up to
                        // the new usage.
                        animProgress = 0;                           // 执行完上一阶段的动画后重置
                        animPhase = 1;
						animHandler.sendEmptyMessageDelayed(34, 10);
					}
				} else {        									// 然后给进度条一个去目标进度条的动画
					// The last value drawn is the last step that is not above targetProgress, so
					// the bar can end up to one step short of it.
					if (animProgress <= targetProgress) {
						FloatingWindowManager.setBallProgress(animProgress);
						animProgress += 0.010;
						animHandler.sendEmptyMessageDelayed(34, 10);
					} else {										// 动画执行完毕
                        animProgress = 0;                           // 阶段和进度条进度数据重置
                        animPhase = 0;
                        // Releasing the pause lets updateBallProgress drive the ball again.
                        FloatingWindowManager.progressPaused = false;
                        // Drops any other pending 34 messages, for example a second chain started
                        // by an overlapping clean, so nothing keeps stepping the shared counters
                        // after the reset.
                        animHandler.removeMessages(34);
					}
				}
			}
		}
	};

    /**
     * Owned by the Launcher activity instance and shown only while that activity is not finishing.
     * The click listener is attached either way, so tapping anywhere on the dialog's root
     * dismisses it.
     */
    private void showAdDialog() {   // 清理后添加广告Dialog
        final AdDialog adDialog = new AdDialog(Launcher.getInstance(), R.style.AdDialogStyle);
        if (!Launcher.getInstance().isFinishing()) {
            adDialog.show();
        }
        View contentView = adDialog.getRootView();
        if (contentView != null) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adDialog.dismiss();
                }
            });
        }
    }
    
	/**
	 * initViews must run first because setListeners uses the views it looks up.
	 */
	public FloatingAnimView(Context context) {
		super(context);
		this.context = context;
		initViews();
		setListeners();
	}

	/**
	 * The layout variant follows the ball's side at construction time. The manager discards the
	 * view on every hide, so each showing picks up the current side.
	 */
	private void initViews() {
        if (FloatingBallView.isLeftSide()) {
            LayoutInflater.from(context).inflate(R.layout.flloating_window_anim_view, this);    // 借助Layout inflat填充布局
        } else {
            LayoutInflater.from(context).inflate(R.layout.flloating_window_anim_view_right, this);    // 借助Layout inflat填充布局
        }
        //获取ui控件
		animLayout = findViewById(R.id.animLayout);
		firstImageView = animLayout.findViewById(R.id.firstImageView);
		secondImageView = animLayout.findViewById(R.id.secondImageView);
		thirdImageView = animLayout.findViewById(R.id.thirdImageView);
		firstTextView = animLayout.findViewById(R.id.firstTextView);
		secondTextView = animLayout.findViewById(R.id.secondTextView);
		thirdTextView = animLayout.findViewById(R.id.thirdTextView);
		animTarget = animLayout.findViewById(R.id.relativeLayout);
		//重置尺寸
		animWidth = animLayout.getLayoutParams().width;
		animHeight = animLayout.getLayoutParams().height;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
	
	private void setListeners() {
		firstImageView.setOnClickListener(this);
		secondImageView.setOnClickListener(this);
		thirdImageView.setOnClickListener(this);
		animLayout.setOnClickListener(this);
		firstImageView.setOnHoverListener(this);
		secondImageView.setOnHoverListener(this);
		thirdImageView.setOnHoverListener(this);
	}

    /**
     * 非触屏操作，对ImageView设置OnHoverListener，ImageView获取焦点（鼠标悬浮）时显示TextView
     */
	@Override
	public boolean onHover(final View view, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
            case MotionEvent.ACTION_HOVER_ENTER:
                if (view.getId() == R.id.firstImageView) {
                    secondTextView.setVisibility(VISIBLE);
                } else if (view.getId() == R.id.secondImageView) {
                    firstTextView.setVisibility(VISIBLE);
                } else if (view.getId() == R.id.thirdImageView) {
                    thirdTextView.setVisibility(VISIBLE);
                } else {
                    hideTexts();
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                if (view.getId() == R.id.firstImageView) {
                    secondTextView.setVisibility(GONE);
                } else if (view.getId() == R.id.secondImageView) {
                    firstTextView.setVisibility(GONE);
                } else if (view.getId() == R.id.thirdImageView) {
                    thirdTextView.setVisibility(GONE);
                } else {
                    hideTexts();
                }
                break;
            default:
                break;
        }
		return false;
	}

	private void hideTexts() {
		firstTextView.setVisibility(GONE);
		secondTextView.setVisibility(GONE);
		thirdTextView.setVisibility(GONE);
	}
	
	/**
     * 三个图标的点击操作
     * 
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.animLayout:
            FloatingWindowManager.animateOutAnimView(context);
            break;
		case R.id.firstImageView:
            if (FloatingBallView.isLeftSide()) {        // 一键清理功能
                // Set before the clean starts so updateBallProgress cannot redraw the ball
                // meanwhile; the message 17 animation clears it when it finishes.
                FloatingWindowManager.progressPaused = true;       // 暂停进度条
                DeviceTools.cleanMemoryAndReport(context, animHandler);
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "-1"));
            } else {        // 壁纸功能
                DeviceTools.applyWallpaperFromConfig(context, animHandler);
                // 标记功能已点击
                if (prefs != null) {
                    prefs.edit().putBoolean("func_wallpaper", false).apply();
                }
                // 功能点击上报
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_wallpaper", "-1"));
            }
			// Runs for both branches, so the menu animates out after either the clean or the
			// wallpaper action has been started.
			FloatingWindowManager.animateOutAnimView(context);
			break;
        case R.id.secondImageView:      // 导出功能
            // For export, the menu starts closing before the file chooser is opened.
            FloatingWindowManager.animateOutAnimView(context);
            DeviceTools.openFileChooser(context);
            // 标记功能已点击
            if (prefs != null) {
                prefs.edit().putBoolean("func_export", false).apply();
            }
            // 功能点击上报
            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_export", "-1"));
            break;
		case R.id.thirdImageView:
            if (FloatingBallView.isLeftSide()) {        // 壁纸功能
                FloatingWindowManager.animateOutAnimView(context);
                DeviceTools.applyWallpaperFromConfig(context, animHandler);
                // 标记功能已点击
                if (prefs != null) {
                    prefs.edit().putBoolean("func_wallpaper", false).apply();
                }
                // 功能点击上报
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_wallpaper", "-1"));
            } else {            // 一键清理功能
                FloatingWindowManager.progressPaused = true;
                DeviceTools.cleanMemoryAndReport(context, animHandler);
                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "-1"));
                // The right-side clean keeps the same order as the left-side one: pause, start,
                // report, then close.
                FloatingWindowManager.animateOutAnimView(context);
            }
			break;
		}
	}

	/**
     *
     *      入场动画Animator
     */
	public void slideIn(boolean isLeftSide) {
        setTouchEnabled(false);          // 动画过程中禁止点击
        updatePivot();                   // 更新圆心点
        if (isLeftSide) {
            currentAnimator = android.animation.AnimatorInflater.loadAnimator(context, R.animator.in_animator);  // 入场动画
            currentAnimator.setTarget(animTarget);
        } else {
            currentAnimator = android.animation.AnimatorInflater.loadAnimator(context, R.animator.in_animator_right);  // 入场动画
            currentAnimator.setTarget(animTarget);
        }
        currentAnimator.addListener(this);
        startAnimator();
	}
	
	/**
	 * 出场动画Animator
	 */
	public void slideOut(Animator.AnimatorListener listener, boolean isLeftSide) {
		setTouchEnabled(false);
        if (isLeftSide) {
            currentAnimator = android.animation.AnimatorInflater.loadAnimator(context, R.animator.out_animator);     // loadAnimator: 从xml加载
            currentAnimator.setTarget(animTarget);                                                               // 设置将来修改哪个View的值
        } else {
            currentAnimator = android.animation.AnimatorInflater.loadAnimator(context, R.animator.out_animator_right);     // loadAnimator: 从xml加载
            currentAnimator.setTarget(animTarget);                                                               // 设置将来修改哪个View的值
        }
        currentAnimator.addListener(listener);
        startAnimator();
	}
	
	/**
	 * 开启动画
	 */
	private void startAnimator() {     // 开启动画
		currentAnimator.start();
	}
	
	/**
	 * 更新旋转中心
	 */
	private void updatePivot() {                           // 修改圆心点
		ViewGroup.LayoutParams layoutParams = animLayout.getLayoutParams();
		int layoutHeight = layoutParams.height;
		animTarget.setPivotX(-ScreenUtils.dpToPx(12.5f, context));		// 旋转中心设在控件左侧 12.5dp 处
		animTarget.setPivotY(layoutHeight / 2);
	}
	
	/**
	 * Called by the manager after the window is removed. The icons become INVISIBLE and the static
	 * touchEnabled ends as false even though the views themselves were just re-enabled.
	 */
	public void reset() {
		setTouchEnabled(true);
		firstImageView.setVisibility(INVISIBLE);
		secondImageView.setVisibility(INVISIBLE);
		thirdImageView.setVisibility(INVISIBLE);
        touchEnabled = false;
	}

	/**
	 * 设置锁定点击事件
	 */
	private void setTouchEnabled(boolean isEnable) {
		animLayout.setEnabled(isEnable);
		animLayout.setClickable(isEnable);
		firstImageView.setClickable(isEnable);
		firstImageView.setEnabled(isEnable);
		secondImageView.setClickable(isEnable);
		secondImageView.setEnabled(isEnable);
		thirdImageView.setClickable(isEnable);
		thirdImageView.setEnabled(isEnable);
        touchEnabled = isEnable;
    }

    /**
     *
     *      动画监听
     */
	@Override
	public void onAnimationStart(Animator animator) {
		
	}

	@Override
	public void onAnimationEnd(Animator animator) {
		setTouchEnabled(true);
	}

	@Override
	public void onAnimationCancel(Animator animator) {
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

    public static boolean isTouchEnabled() {
        return touchEnabled;
    }
}
