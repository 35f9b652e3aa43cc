/*
 * Shows a launcher pop-up ad as a dialog whose content is built once in the constructor from the
 * LauncherAd's bitmaps. The ad image fills the layout, one button is placed on top of it, and a
 * close icon sits near the top right. A second button with a bitmap takes priority and opens its
 * own URL in a browser. Otherwise the download button sends the click to the store, to
 * AdClickHandler.openLauncherAd, or to DownloadManager. show and dismiss add an animation and a
 * show report, and dismiss also deletes the ad archive and its extracted files from the public
 * Downloads folder.
 */
package com.lorretra.launcher.ads;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorretra.launcher.R;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.utils.AppUtils;
import com.lorretra.launcher.utils.ScreenUtils;

import java.io.File;

public class AdDialog extends Dialog {

    /**
     * Source of every bitmap, position string, URL and report field; click handlers read it again
     * at click time, not only while building.
     */
    private LauncherAd adInfo;
    /**
     * Holds the show animation until dismiss overwrites it with the dismiss animation.
     */
    private Animation showAnimation;
    /**
     * Null when there is no ad bitmap; show and dismiss check it before animating.
     */
    private RelativeLayout rootLayout;
    private Context context;

    /**
     * Exceptions from buildContent are printed and swallowed, so the dialog is still constructed,
     * and show displays whatever content view was set, possibly none.
     */
    public AdDialog(Context context, LauncherAd launcherCreateAd, int theme) {
        super(context, theme);
        adInfo = launcherCreateAd;
        this.context = context;
        try {
            buildContent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With a null ad bitmap nothing is built: no content view and no window animation.
     */
    private void buildContent() {
        Bitmap ad = adInfo.getAdBitmap();
        String downloadUrl = adInfo.getDownloadUrl();
        String posX = adInfo.getDownloadButtonX();
        String posY = adInfo.getDownloadButtonY();
        String posY2 = adInfo.getBtn2Y();
        String posX2 = adInfo.getBtn2X();
        final Bitmap downloadBitmap = adInfo.getDownloadBitmap();
        final Bitmap downloadBitmapHover = adInfo.getDownloadHoverBitmap();
        final Bitmap downloadBitmapPressed = adInfo.getDownloadPressedBitmap();
        final String btn2url = adInfo.getBtn2Url();
        final Bitmap btn2 = adInfo.getBtn2Bitmap();
        final Bitmap btn2Hover = adInfo.getBtn2HoverBitmap();
        final Bitmap btn2Pressed = adInfo.getBtn2PressedBitmap();
        int layoutW, layoutH;
        if (ad != null) {

            layoutW = ad.getWidth();
            layoutH = ad.getHeight();
            // Bitmap pixel sizes are converted with ScreenUtils.pxToDp, and the results are used
            // directly as layout sizes and margins.
            layoutW = ScreenUtils.pxToDp(context, layoutW);
            layoutH = ScreenUtils.pxToDp(context, layoutH);
            // Only the shown button's position is parsed, in its branch below. A null or
            // non-numeric value there throws, and the constructor then drops the whole layout.

            rootLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(layoutW, layoutH);
            rootLayout.setLayoutParams(rootLayoutParams);

            ImageView bgImageView = new ImageView(context);
            bgImageView.setImageBitmap(ad);
            bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutW, layoutH);
            bgImageView.setLayoutParams(layoutParams);
            rootLayout.addView(bgImageView);
            // btn2 wins over the download button; when its bitmap exists, the download button is
            // not added at all.
            if (btn2 != null) {
                // The configured X and Y mark the button's centre, and half its converted size is
                // subtracted. A converted position of 200 with a converted width of 50 gives a
                // left margin of 175.
                int btn2LeftMargin = ScreenUtils.pxToDp(context, Integer.parseInt(posX2));
                int btn2TopMargin = ScreenUtils.pxToDp(context, Integer.parseInt(posY2));

                // 布局的宽 高
                int btn2W = btn2.getWidth();
                int btn2H = btn2.getHeight();
                btn2W = ScreenUtils.pxToDp(context, btn2W);
                btn2H = ScreenUtils.pxToDp(context, btn2H);

                // 位置调整
                btn2LeftMargin = btn2LeftMargin - btn2W / 2;
                btn2TopMargin = btn2TopMargin - btn2H / 2;

                RelativeLayout.LayoutParams btLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btLayoutParams.setMargins(btn2LeftMargin, btn2TopMargin, 0, 0);
                final ImageView bt2ImageView = new ImageView(context);
                bt2ImageView.setImageBitmap(btn2);
                bt2ImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                bt2ImageView.setLayoutParams(btLayoutParams);
                rootLayout.addView(bt2ImageView);

                bt2ImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismisses first, which also deletes the downloaded ad files, then opens
                        // btn2url in an external browser and reports the click.
                        dismiss();
                        AdClickHandler.openUrlExternal(context, btn2url);
                        MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-pop", "26", adInfo.getName(), adInfo.getFrom(), adInfo.getId(), adInfo.getFrom(), "-1"));
                    }
                });

                bt2ImageView.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        // Hover enter swaps to the hover bitmap and hover exit restores the normal
                        // one. Returning false lets other handling of the event continue.
                        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                            bt2ImageView.setImageBitmap(btn2Hover);
                        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                            bt2ImageView.setImageBitmap(btn2);
                        }
                        return false;
                    }
                });


                bt2ImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Any action other than ACTION_DOWN, moves included, restores the normal
                        // bitmap. Returning false leaves the event to the view, so the click
                        // listener still fires.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            bt2ImageView.setImageBitmap(btn2Pressed);
                        } else {
                            bt2ImageView.setImageBitmap(btn2);
                        }
                        return false;
                    }
                });
            } else if (downloadBitmap != null) {
                // Same centring as the second button, using the download button's X and Y.
                int btLeftMargin = ScreenUtils.pxToDp(context, Integer.parseInt(posX));
                int btTopMargin = ScreenUtils.pxToDp(context, Integer.parseInt(posY));
                // 布局的宽 高
                int btW = ScreenUtils.pxToDp(context, downloadBitmap.getWidth());
                int btH = ScreenUtils.pxToDp(context, downloadBitmap.getHeight());
                // 位置调整
                btLeftMargin = btLeftMargin - btW / 2;
                btTopMargin = btTopMargin - btH / 2;

                RelativeLayout.LayoutParams btLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btLayoutParams.setMargins(btLeftMargin, btTopMargin, 0, 0);
                final ImageView btImageView = new ImageView(context);
                btImageView.setImageBitmap(downloadBitmap);
                btImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                btImageView.setLayoutParams(btLayoutParams);
                rootLayout.addView(btImageView);
                // 鼠标悬浮  按下
                btImageView.setOnHoverListener(new View.OnHoverListener() {

                    @Override
                    public boolean onHover(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                            btImageView.setImageBitmap(downloadBitmapHover);
                        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                            btImageView.setImageBitmap(downloadBitmap);
                        }
                        return false;
                    }
                });
                // 手指触摸
                btImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            btImageView.setImageBitmap(downloadBitmapPressed);
                        } else {
                            btImageView.setImageBitmap(downloadBitmap);
                        }
                        return false;
                    }
                });
                btImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A null URL opens the store page directly, without NEW_TASK. With no
                        // store app to open it, a toast says so.
                        if (adInfo.getDownloadUrl() == null) {
                            MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-pop", "19", adInfo.getName(), adInfo.getPackageName(), adInfo.getId(), "i18n-gp", "-1"));
                            Uri uri = Uri.parse("market://details?id=" + adInfo.getPackageName());
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                Toast.makeText(context, R.string.xyaz_ad_no_open, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The package name com.lorretra.adurl marks a link ad. Its URL goes
                            // through AdClickHandler's parameter rewriting and openUrl with
                            // isFromOutSide false, so no NEW_TASK flag is added.
                            if ("com.lorretra.adurl".equals(adInfo.getPackageName())) {
                                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-pop", "19", adInfo.getName(), adInfo.getFrom(), adInfo.getId(), "i18n-ad", "-1"));
                                //打开链接
                                AdClickHandler.openLauncherAd(context, adInfo, false);
                            } else if (adInfo.getDownloadUrl().startsWith("http:") || adInfo.getDownloadUrl().startsWith("https")) {
                                // For an installed app the click only closes the dialog, and a
                                // download URL with any other scheme also just closes it.
                                if (AppUtils.isAppInstalled(adInfo.getPackageName())) {
                                    //如果应用已经安装了，点击不处理
                                } else {
                                    //点击，开始下载
                                    DownloadManager.getInstance(context).startDownload(adInfo, "launcher-pop");
                                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-pop", "6", adInfo.getName(), adInfo.getPackageName(), adInfo.getId(), adInfo.getFrom(), "-1"));
                                }
                            }
                        }
                        // Reached on every branch, so the dialog closes after any download-button
                        // click.
                        dismiss();
                    }
                });
            }

            ImageView cancelImageView = new ImageView(context);
            // The icon is a 10 dp square converted with dpToPx. Its left margin is layoutW minus
            // 25 dp in pixels and its top margin 10 dp.
            RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(ScreenUtils.dpToPx(10.0F, context), ScreenUtils.dpToPx(10.0F, context));
            cancelLayoutParams.leftMargin = layoutW - ScreenUtils.dpToPx(25.0F, context);
            cancelLayoutParams.topMargin = ScreenUtils.dpToPx(10.0F, context);
            cancelImageView.setImageResource(R.drawable.cancel);
            cancelImageView.setLayoutParams(cancelLayoutParams);
            rootLayout.addView(cancelImageView);


            // 设置窗口的内容页面
            setContentView(rootLayout);

            cancelImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The window animation style is set after the content view, and only in this non-null
            // ad branch.
            Window window = getWindow();
            assert window != null;
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.windowAnimations = R.style.AdDialogAnim;
            window.setAttributes(wlp);
        }
    }

    @Override
    public void show() {
        // Each show allows cancelling by touching outside, reloads the show animation and, when
        // BootConfig.isEnabled(0) holds, sends a show report before super.show.
        setCanceledOnTouchOutside(true);
        showAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.free_dialog_show);
        if (rootLayout != null)
            rootLayout.startAnimation(showAnimation);
        if (BootConfig.isEnabled(0)) {
            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-pop", adInfo.getName(), adInfo.getPackageName(), adInfo.getId(), adInfo.getFrom()));
        }

        super.show();
    }

    @Override
    public void dismiss() {
        // The dismiss animation is started immediately before super.dismiss, within the same call.
        showAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.free_dialog_dimiss);
        if (rootLayout != null)
            rootLayout.startAnimation(showAnimation);

        //删除压缩包
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "launcherAd.7z");
        // This cleanup runs on every dismiss, button clicks included.
        if (file.exists()) {
            file.delete();
        }
        //删除压缩包解压之后的文件夹及文件
        File file2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "extracted");
        if(file2.exists() && file2.isDirectory()){
            // Only direct files are deleted; File.delete on the folder then succeeds only if no
            // subfolder remains.
            for(File child : file2.listFiles()){
                if(child.isFile()){
                    child.delete();
                }
            }
            file2.delete();
        }
        super.dismiss();
    }
}
