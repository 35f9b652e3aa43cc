/*
 * Displays one ad from AdConfig.speedUpAds in a centered dialog. It fills in the ad's icon, name
 * and description, reports an impression, and sets up the learn-more view according to the ad's
 * channel. The constructor makes the dialog SpeedUpAdManager's callback, so the manager can call
 * onDataLoaded (which refreshes the icon while no impression has been reported) and onAdClicked
 * (which closes the dialog). show plays an entry animation on the clear label, and when that
 * animation ends the ad layout is revealed. dismiss plays an exit animation, advances the shared
 * index so the next dialog shows the next ad, and drops the callback if it still points here.
 */
package com.lorretra.launcher.floating;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.R;
import com.lorretra.launcher.ads.AdClickHandler;
import com.lorretra.launcher.ads.AdConfig;
import com.lorretra.launcher.ads.AdModels.AdItem;
import com.lorretra.launcher.ads.SpeedUpAdManager;
import com.lorretra.launcher.ads.TodayChoiceAdManager;
import com.lorretra.launcher.ads.callback.SpeedUpCallback;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.point.PointEventUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one ad from AdConfig.speedUpAds at a time. The static currentIndex rotates through the list
 * across dialog instances.
 */
public class AdDialog extends Dialog implements Animation.AnimationListener, SpeedUpCallback {
    private View rootView;
    /**
     * Carries the entry animation, whose end triggers showAdLayout through onAnimationEnd.
     */
    private TextView clearTextView;
    private ImageView adImageView;
    private TextView appNameTextView;
    private TextView descriptionTextView;
    private TextView learnMoreTextView;
    /**
     * Becomes visible only in showAdLayout, after the entry animation ends.
     */
    private LinearLayout adLayout;
    /**
     * Reassigned in both show and dismiss, but only the entry animation gets this dialog as its
     * listener, so only that one reveals adLayout.
     */
    private Animation animation;
    /**
     * The constructor's context, used to load the reveal animator; the layout itself is inflated
     * with the Launcher instance instead.
     */
    private Context context;
    /**
     * Shared by all dialogs: every dismiss increments it and the constructor wraps it back to 0.
     * With three ads, successive dialogs show 0, 1, 2, then 0 again.
     */
    private static int currentIndex = 0;
    /**
     * Rebuilt from speedUpAds in each constructor and handed to AdClickHandler or DownloadManager
     * when the ad is clicked.
     */
    private List<AppBean.AppInfo> appInfos = new ArrayList<>();
    /**
     * Static, so once any impression is reported, onDataLoaded stops refreshing in every later
     * dialog.
     */
    private static boolean adShown = false;


    /**
     * Inflates and positions the window first, then binds the ad. When speedUpAds is null or empty
     * it returns after the window setup with the views left unfilled; show then refuses to display
     * the dialog.
     */
    AdDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Replaces any earlier callback, so onDataLoaded and onAdClicked reach the newest dialog.
        SpeedUpAdManager.getInstance().setCallback(this);
        rootView = View.inflate(Launcher.getInstance(), R.layout.ad_view_dialog, null);
        setContentView(rootView);
        clearTextView = rootView.findViewById(R.id.clearTextView);
        adLayout = rootView.findViewById(R.id.adLayout);
        adImageView = rootView.findViewById(R.id.adImageView);
        appNameTextView = rootView.findViewById(R.id.appNameTextView);
        descriptionTextView = rootView.findViewById(R.id.descriptionTextView);
        learnMoreTextView = rootView.findViewById(R.id.learnMoreTextView);
        Window window = getWindow();
        assert window != null;
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.y = -250;
        // Applies the style used for the window's enter and exit animations.
        layoutParams.windowAnimations = R.style.AdDialogAnimStyle;
        window.setAttributes(layoutParams);
        if (AdConfig.speedUpAds == null || AdConfig.speedUpAds.size() <= 0) {
            return;
        }

        // Example: with 3 ads, the third dismiss leaves the index at 3, which resets to 0 here.
        if (currentIndex >= AdConfig.speedUpAds.size()) {// 读到末尾时回到第一个
            currentIndex = 0;
        }
        final AdItem adItem = AdConfig.speedUpAds.get(currentIndex);
        if (adItem != null) {
            adImageView.setImageBitmap(adItem.getIconBitmap());
            float adRating = (float) adItem.getRating();
            descriptionTextView.setText(adItem.getDescription());
            appNameTextView.setText(adItem.getName());
            // Runs before the channel check, so every bound ad counts as shown, even one whose
            // channel is empty.
            reportImpression();
            // Click handling indexes appInfos with currentIndex, matching it against the same
            // position in speedUpAds.
            updateAdInfos(AdConfig.speedUpAds);
            // An empty channel returns before any click handling is attached, so the learn-more
            // view does nothing for that ad.
            final String channel = adItem.getChannel();
            if (TextUtils.isEmpty(channel)) {
                return;
            }
            // For these two channels the learn-more view is only handed to SpeedUpAdManager for
            // registration; no local click listener is set.
            if ("mobvista".equals(channel)) {
                SpeedUpAdManager.getInstance().registerMobvistaView(learnMoreTextView, adItem.getName(), "-1");
            } else if ("facebook".equals(channel)) {
                SpeedUpAdManager.getInstance().registerFacebookView(learnMoreTextView,adItem.getName());
            } else {
                //上报header
                if (BootConfig.isEnabled(0)) {
                    if (adItem.getChannel().equals("lorretra")) {
                        if (adItem.getDownloadUrl() == null) {
                            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-floatingball_speedup", adItem.getName(), adItem.getPackageName(), adItem.getId(), "i18n-gp", String.valueOf(currentIndex)));
                        } else if (adItem.getDownloadUrl().startsWith("google:") || adItem.getDownloadUrl().startsWith("googles:")) {//谷歌广告
                            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-floatingball_speedup", adItem.getName(), adItem.getPackageName(), adItem.getId(), "i18n-ad", String.valueOf(currentIndex)));
                        } else if (adItem.getDownloadUrl().startsWith("http:") || adItem.getDownloadUrl().startsWith("https")) {
                            MarketRequests.reportHeader(PointEventUtils.getShowHeaderFrom("launcher-floatingball_speedup", adItem.getName(), adItem.getPackageName(), adItem.getId(), adItem.getFrom(), String.valueOf(currentIndex)));
                        }
                    }
                }
                // For the channel checked first, the click opens the store, a URL, or a download
                // and then closes the dialog. The other three channels only forward the click to
                // the manager, and the dialog stays open.
                learnMoreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("lorretra".equals(channel)) {
                            // A null download URL means a store listing of the package.
                            if (adItem.getDownloadUrl() == null) {
                                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", adItem.getName(), adItem.getPackageName(), adItem.getId(), "i18n-gp", "-1"));
                                Uri uri = Uri.parse("market://details?id=" + adItem.getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                Launcher.getInstance().startActivity(intent);
                            } else if ("com.lorretra.adurl".equals(adItem.getPackageName())) {
                                MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "19", adItem.getName(), adItem.getFrom(), adItem.getId(), "i18n-ad", "-1"));
                                AdClickHandler.openAdDownloadUrl(Launcher.getInstance(), appInfos.get(currentIndex), false);
                            } else if (adItem.getDownloadUrl().startsWith("http:") || adItem.getDownloadUrl().startsWith("https")) {
                                // Example: a URL ending in ".apk" is downloaded through
                                // DownloadManager and reported with action "6"; any other http or
                                // https URL opens externally and is reported with "5".
                                if (!adItem.getDownloadUrl().endsWith(".apk")) {//http://或https开头去网页
                                    AdClickHandler.openUrlExternal(getContext(), adItem.getDownloadUrl());
                                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "5", adItem.getName(), adItem.getPackageName(), adItem.getId(), "i18n-ad", "-1"));
                                } else {
                                    DownloadManager.getInstance(Launcher.getInstance()).startDownload(appInfos.get(currentIndex), "launcher-floatingball_speedup");
                                    MarketRequests.reportHeader(PointEventUtils.getClickHeader("launcher-floatingball_speedup", "6", adItem.getName(), adItem.getPackageName(), adItem.getId(), adItem.getFrom(), "-1"));
                                }
                            }
                            // Runs after whichever branch matched, or none, closing the dialog and
                            // so advancing the shared index.
                            onAdClicked();
                        } else if ("appnext".equals(channel)) {
                            SpeedUpAdManager.getInstance().reportAppnextClick(adItem.getName());
                        } else if ("glispa".equals(channel)) {
                            SpeedUpAdManager.getInstance().registerGlispaClick(learnMoreTextView);
                        } else if ("inmobi".equals(channel)) {
                            SpeedUpAdManager.getInstance().reportInMobiClick(learnMoreTextView);
                        }
                    }
                });
            }
        }
    }

    /**
     * Copies each AdItem's fields into a new AppInfo in list order, then hands the whole list to
     * TodayChoiceAdManager.removeDuplicates.
     */
    private void updateAdInfos(List<AdItem> adItems) {
        appInfos.clear();
        for (int i = 0; i < adItems.size(); i++) {
            AppBean.AppInfo appInfo = new AppBean.AppInfo();
            appInfo.setDownloadUrl(adItems.get(i).getDownloadUrl());
            appInfo.setName(adItems.get(i).getName());
            appInfo.setIconUrl(adItems.get(i).getIconUrl());
            appInfo.setDisplayTime(adItems.get(i).getDisplayTime());
            appInfo.setPackageName(adItems.get(i).getPackageName());
            appInfo.setFrom(adItems.get(i).getFrom());
            appInfo.setId(adItems.get(i).getId());
            appInfo.setIconBitmap(adItems.get(i).getIconBitmap());
            appInfo.setChannel(adItems.get(i).getChannel());
            appInfos.add(appInfo);
        }
        TodayChoiceAdManager.getInstance().removeDuplicates(appInfos);
    }

    @Override
    public void show() {
        // Same emptiness test as the constructor's early return, so a dialog that bound no ad is
        // never displayed through this method.
        if (AdConfig.speedUpAds == null || AdConfig.speedUpAds.size() == 0) {
            return;
        }
        // The animation is started before super.show, and its end calls showAdLayout through the
        // listener set here.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_enter);
        animation.setAnimationListener(this);
        clearTextView.startAnimation(animation);
        super.show();
    }

    View getRootView() {
        return rootView;
    }

    @Override
    public void dismiss() {
        // No listener is attached, so the end of this exit animation does not trigger
        // showAdLayout.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_exit);
        rootView.startAnimation(animation);
        // Advances on every dismiss, whether it comes from a click or from the user closing the
        // dialog.
        currentIndex++;
        // A closed dialog takes no more calls from the manager; a newer dialog's callback stays.
        if (SpeedUpAdManager.getInstance().callback == this) {
            SpeedUpAdManager.getInstance().setCallback(null);
        }
        super.dismiss();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        showAdLayout();
    }

    /**
     * Makes the layout visible, then runs the inflated animator on it.
     */
    private void showAdLayout() {
        adLayout.setVisibility(View.VISIBLE);
        Animator animatorSet = AnimatorInflater.loadAnimator(context, R.animator.ad_dialog_animator);
        animatorSet.setTarget(adLayout);
        animatorSet.start();
    }

    /**
     * Guards the index against the list size before reading the item. Only three channels trigger
     * manager calls here; every other item just sets adShown.
     */
    private void reportImpression() {
        if (currentIndex < AdConfig.speedUpAds.size()){
            final AdItem adItem = AdConfig.speedUpAds.get(currentIndex);
            assert adItem != null;
            final String channel = adItem.getChannel();
            // Set before the channel check, so an ad with no channel also stops later onDataLoaded
            // refreshes.
            adShown = true;
            if (TextUtils.isEmpty(channel)) {
                return;
            }
            switch (channel) {
                case "appnext":
                    // Passes the previous index: currentIndex 2 sends "1", and currentIndex 0
                    // sends "0".
                    SpeedUpAdManager.getInstance().reportAppnextImpression(adItem.getName(), String.valueOf(currentIndex > 0 ? currentIndex - 1 : 0));
                    break;
                case "glispa":
                    // For these two channels the manager gets views to register or render into,
                    // rather than an ad name.
                    SpeedUpAdManager.getInstance().registerGlispaView(learnMoreTextView);
                    break;
                case "inmobi":
                    SpeedUpAdManager.getInstance().renderInMobiView(adLayout, learnMoreTextView);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAdResult(String resultValue) {

    }

    @Override
    public void onAdClicked() {
        dismiss();
    }

    @Override
    public void onDataLoaded() {
        if (adShown==false){
            Launcher.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AdConfig.speedUpAds!=null && AdConfig.speedUpAds.size()>0){
                        // Reads the current index as it stands; unlike the constructor, it does
                        // not wrap it first.
                        AdItem adItem = AdConfig.speedUpAds.get(currentIndex);
                        adImageView.setImageBitmap(adItem.getIconBitmap());
                        reportImpression();
                    }
                }
            });
        }
    }
}
