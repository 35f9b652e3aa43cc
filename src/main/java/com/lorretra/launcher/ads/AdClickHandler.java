package com.lorretra.launcher.ads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.R;
import com.lorretra.launcher.api.MarketRequests;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.RecomBean;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.point.PointEventUtils;
import com.lorretra.launcher.utils.LoadingDialog;

/**
 * @description This class is the control flow of Launcher advertising.
 */
public class AdClickHandler {
    /**
     * One WebView shared by every http(s) ad open. It is created on first use with the
     * application context, so it keeps no activity alive, and reused afterwards.
     */
    private static WebView adWebView;


    /**
     * Converts the recommendation bean with toAppInfo and then takes the same route as an app
     * click.
     */
    public static void handleApkClick(Context context, RecomBean.ApkBean appInfo, int position, String module, boolean isFromOutSide) {
        handleAppClick(context, toAppInfo(appInfo), position, module, isFromOutSide);
    }


    /**
     * Picks one action from the download URL. Null opens the store page for the package name, and
     * a google: or googles: prefix is rewritten and opened as an ad URL. An http: or https address
     * either downloads an APK or opens in an external browser. Any other URL, and an .apk whose
     * package is already installed, gets no action and no report.
     */
    public static void handleAppClick(Context context, AppBean.AppInfo appInfo, int position, String module, boolean isFromOutSide) {
        // The copy is what the google branch rewrites, so the caller's object keeps its original
        // URL.
        AppBean.AppInfo info = new AppBean.AppInfo();
        info.setDownloadUrl(appInfo.getDownloadUrl());
        info.setFrom(appInfo.getFrom());
        info.setName(appInfo.getName());
        info.setId(appInfo.getId());
        info.setModule(appInfo.getModule());
        info.setPackageName(appInfo.getPackageName());
        // The click is reported before the store is opened, so it is counted even if no store app
        // accepts the intent.
        if (appInfo.getDownloadUrl() == null) {
            MarketRequests.reportHeader(PointEventUtils.getClickHeader(module, "19",
                    appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-gp", String.valueOf(position)));
            openMarketById(context, appInfo.getPackageName(), isFromOutSide);
            return;
        } else if (appInfo.getDownloadUrl().startsWith("google:") || appInfo.getDownloadUrl().startsWith("googles:")) {
            //替换google:成http:
            String downloadUrl = info.getDownloadUrl().replaceFirst("google", "http");
            info.setDownloadUrl(downloadUrl);
            MarketRequests.reportHeader(PointEventUtils.getClickHeader(module, "19",
                    appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-ad", String.valueOf(position)));
            openAdDownloadUrl(context, info, isFromOutSide);
            return;
        } else if (appInfo.getDownloadUrl().startsWith("http:") || appInfo.getDownloadUrl().startsWith("https")) {


            // Only URLs ending in .apk are downloaded; a query string after the file name fails
            // this test and sends the URL to the browser instead.
            if (info.getDownloadUrl().endsWith(".apk")) {
                if (!isPackageInstalled(info.getPackageName(), context)) {
                    MarketRequests.reportHeader(PointEventUtils.getClickHeader(module, "-1",
                            appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), appInfo.getFrom(), String.valueOf(position)));
                    // The download receives the caller's appInfo and the module argument, not the
                    // copy.
                    DownloadManager.getInstance(context).startDownload(appInfo, module);
                    return;
                }
            } else {
                // Non-APK pages open in the system browser with NEW_TASK and skip the WebView path
                // in openUrl.
                openUrlExternal(context, info.getDownloadUrl());
                MarketRequests.reportHeader(PointEventUtils.getClickHeader(module, "5", appInfo.getName(), appInfo.getPackageName(), appInfo.getId(), "i18n-ad", String.valueOf(position)));
                return;
            }
        }
    }

    /**
     * Returns true when PackageManager knows the package under flags 0. The NameNotFoundException
     * thrown for an unknown package is the not-installed case.
     */
    public static boolean isPackageInstalled(String packageName, Context context) {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        //通过PackageManager的getPackageInfo方法检查当前手机是否已经安装
        //如果该程序没有安装，那么将抛出NameNotFoundException异常
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            if (pi != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Each apply step moves its filled placeholder to the end of the URL, so with all four present
     * the tail reads gaid, dev, osver, cip in that order. A placeholder counts only when preceded
     * by &, so one right after ? is left as it is.
     */
    public static void openAdDownloadUrl(Context context, AppBean.AppInfo appInfo, boolean isFromOutSide) {
        String url = appInfo.getDownloadUrl();
        url = applyGaidParam(url);
        url = applyDevParam(url);
        url = applyOsVerParam(url);
        url = applyCipParam(url);
        openUrl(context, url, isFromOutSide);
    }

    /**
     * Same rewriting and opening as openAdDownloadUrl, with the URL taken from a LauncherAd
     * instead.
     */
    public static void openLauncherAd(Context context, LauncherAd appInfo, boolean isFromOutSide) {
        String url = appInfo.getDownloadUrl();
        url = applyGaidParam(url);
        url = applyDevParam(url);
        url = applyOsVerParam(url);
        url = applyCipParam(url);
        openUrl(context, url, isFromOutSide);
    }


    private static String applyCipParam(String url) {
        String newUrl = url;
        String cipArgName;
        if (newUrl.contains("&memu_cip=")) {
            int startIndex = newUrl.indexOf("&memu_cip=");
            // Searching from startIndex + 1 skips the placeholder's own leading & and finds where
            // the next parameter starts, or -1 when the placeholder is last.
            int endIndex = newUrl.indexOf("&", startIndex + 1);
            if (endIndex == -1) {
                String param = newUrl.substring(startIndex);
                cipArgName = "";
                // Because the trimmed text is compared with the prefix length, a bare &memu_cip=
                // leaves cipArgName empty.
                if (param.trim().length() > "&memu_cip=".length())
                    cipArgName = param.substring("&memu_cip=".length());
                if (cipArgName.trim().length() == 0 || isCipMissing())
                    newUrl = newUrl.substring(0, startIndex);
                else
                    newUrl = newUrl.substring(0, startIndex) + "&" + cipArgName + "=" + getCip();
            } else {
                String param = newUrl.substring(startIndex, endIndex);
                cipArgName = "";
                if (param.trim().length() > "&memu_cip=".length())
                    cipArgName = param.substring("&memu_cip=".length());
                if (cipArgName.trim().length() == 0 || isCipMissing())
                    newUrl = newUrl.substring(0, startIndex) + newUrl.substring(endIndex);
                else
                    newUrl = newUrl.substring(0, startIndex) + newUrl.substring(endIndex) + "&" + cipArgName + "=" + getCip();
            }
        }
        return newUrl;
    }

    /**
     * Same placement rule as applyCipParam. The named parameter is filled with the
     * ro.product.device system property, which is read only when the placeholder is present.
     */
    private static String applyDevParam(String url) {
        String newUrl = url;
        String devArg;
        if (newUrl.contains("&memu_dev=")) {

            String argVal = BootConfig.getSystemProperty("ro.product.device", "");

            if (!TextUtils.isEmpty(argVal)) {

                // Spaces become hyphens, so a device value of "my box" is sent as my-box; no other
                // character is encoded.
                argVal = argVal.replaceAll(" ", "-");
            }
            int startIndex = newUrl.indexOf("&memu_dev=");
            int endIndex = newUrl.indexOf("&", startIndex + 1);
            if (endIndex == -1) {   //是最后一个参数
                String param = newUrl.substring(startIndex);
                devArg = "";
                if (param.trim().length() > "&memu_dev=".length())
                    devArg = param.substring("&memu_dev=".length());
                if (devArg.trim().length() == 0 || TextUtils.isEmpty(argVal)) { //没有设备参数值，去掉此参数
                    newUrl = newUrl.substring(0, startIndex);
                } else { //有设备参数值，替换此参数
                    newUrl = newUrl.substring(0, startIndex) + "&" + devArg + "=" + argVal;
                }
            } else {
                String param = newUrl.substring(startIndex, endIndex);
                devArg = "";
                if (param.trim().length() > "&memu_dev=".length())
                    devArg = param.substring("&memu_dev=".length());
                if (devArg.trim().length() == 0 || TextUtils.isEmpty(argVal)) { //没有设备参数值, 去掉此参数
                    newUrl = newUrl.substring(0, startIndex) + newUrl.substring(endIndex);
                } else { //有设备参数值， 替换此参数
                    newUrl = newUrl.substring(0, startIndex) + newUrl.substring(endIndex) + "&" + devArg + "=" + argVal;
                }
            }
        }
        return newUrl;
    }

    /**
     * Same as applyDevParam but uses ro.build.version.release, sent as returned with no hyphen
     * replacement.
     */
    private static String applyOsVerParam(String url) {
        String newUrl = url;
        String osverArg;
        if (newUrl.contains("&memu_osver=")) {
            String argVal = BootConfig.getSystemProperty("ro.build.version.release", "");
            int startIndex = newUrl.indexOf("&memu_osver=");
            int endIndex = newUrl.indexOf("&", startIndex + 1);
            if (endIndex == -1) {   //是最后一个参数
                String param = newUrl.substring(startIndex);
                osverArg = "";
                if (param.trim().length() > "&memu_osver=".length())
                    osverArg = param.substring("&memu_osver=".length());
                if (osverArg.trim().length() == 0 || TextUtils.isEmpty(argVal)) { //没有系统版本参数值，去掉此参数
                    newUrl = newUrl.substring(0, startIndex);
                } else { //有系统版本参数值，替换此参数
                    newUrl = newUrl.substring(0, startIndex) + "&" + osverArg + "=" + argVal;
                }
            } else {
                String param = newUrl.substring(startIndex, endIndex);
                osverArg = "";
                if (param.trim().length() > "&memu_osver=".length())
                    osverArg = param.substring("&memu_osver=".length());
                if (osverArg.trim().length() == 0 || TextUtils.isEmpty(argVal)) { //没有系统版本参数值，去掉此参数
                    newUrl = newUrl.substring(0, startIndex) + newUrl.substring(endIndex);
                } else { //有系统版本参数值，替换此参数
                    newUrl = newUrl.substring(0, startIndex) + newUrl.substring(endIndex) + "&" + osverArg + "=" + argVal;
                }
            }
        }
        return newUrl;
    }

    /**
     * Both checks treat the string "-1" as the value being unavailable, and the apply steps then
     * drop the placeholder instead of sending it.
     */
    private static boolean isGaidMissing() {
        return LauncherApplication.getGaid().equals("-1");
    }

    private static boolean isCipMissing() {
        return LauncherApplication.getCip().equals("-1");
    }

    private static String getGaid() {
        return LauncherApplication.getGaid();
    }

    private static String getCip() {
        return LauncherApplication.getCip();
    }

    /**
     * Same placement rule as applyCipParam, filling the named parameter from getGaid() unless
     * isGaidMissing.
     */
    private static String applyGaidParam(String url) {
        String newUrl = url;
        String gaidArg;
        if (newUrl.contains("&memu_gaid=")) {
            int startIndex = newUrl.indexOf("&memu_gaid=");
            int endIndex = newUrl.indexOf("&", startIndex + 1);
            if (endIndex == -1) {
                String param = newUrl.substring(startIndex);
                gaidArg = "";
                if (param.trim().length() > "&memu_gaid=".length())
                    gaidArg = param.substring("&memu_gaid=".length());
                if (gaidArg.trim().length() == 0 || isGaidMissing())
                    newUrl = newUrl.substring(0, startIndex);
                else
                    newUrl = newUrl.substring(0, startIndex) + "&" + gaidArg + "=" + getGaid();
            } else {
                String param = newUrl.substring(startIndex, endIndex);
                gaidArg = "";
                if (param.trim().length() > "&memu_gaid=".length())
                    gaidArg = param.substring("&memu_gaid=".length());
                if (gaidArg.trim().length() == 0 || isGaidMissing())
                    newUrl = newUrl.substring(0, startIndex) + newUrl.substring(endIndex);
                else
                    newUrl = newUrl.substring(0, startIndex) + newUrl.substring(endIndex) + "&" + gaidArg + "=" + getGaid();
            }
        }
        return newUrl;
    }

    /**
     * True for the play.google.com or market.android.com host or the market scheme, and false for
     * null or empty input. The WebView client uses it to decide when a redirect chain has reached
     * a store address.
     */
    private static boolean isPlayStoreUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return "play.google.com".equals(host) ||
                    "market.android.com".equals(host) ||
                    "market".equals(scheme);

        }
        return false;
    }

    /**
     * @description Specified website for parsing
     */
    private static void openUrl(final Context context, final String url, final boolean isFromOutSide) {
        Uri uri = Uri.parse(url);
        if ("play.google.com".equals(uri.getAuthority()) && url.startsWith("https")) {
            //如果是 google play市场 ，先把url转换成market
            String[] strs = url.split("\\?");
            // A store address without a query names no app: it opens as it is.
            if (strs.length > 1) {
                openMarketByQuery(context, strs[1], isFromOutSide);
            } else {
                startViewIntent(context, url, isFromOutSide);
            }
        } else if (BootConfig.isDirectOpenEnabled() || url.startsWith("market://")) {
            startViewIntent(context, url, isFromOutSide);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // WebView must be created and used on the UI thread, so the work is posted through the
            // Launcher instance whatever thread the caller is on.
            Launcher.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // For outside clicks the dialog is built on the application context instead of
                    // the caller's context.
                    final LoadingDialog dialog = new LoadingDialog(isFromOutSide ? LauncherApplication.getAppContext() : context);
                    if (BootConfig.isLoadingDialogEnabled()) {
                        dialog.show();
                    }
                    // Built once and reused by later calls, which reapply the same settings.
                    if (adWebView == null) {
                        adWebView = new WebView(context.getApplicationContext());
                    }
                    WebSettings webSettings = adWebView.getSettings();
                    webSettings.setSupportZoom(true);
                    webSettings.setJavaScriptEnabled(true);
                    // Network images are blocked during the load, while JavaScript stays enabled
                    // so script-driven redirects still run.
                    adWebView.getSettings().setBlockNetworkImage(true);
                    adWebView.loadUrl(url);
                    // Each call installs a new client that replaces the earlier one, so from then
                    // on callbacks dismiss only the newest call's dialog.
                    adWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            // Returning true for every URL keeps navigation under this code. Store
                            // addresses leave the WebView through an intent and close the dialog,
                            // while other addresses load in the same view so the redirect chain
                            // continues.
                            if (isPlayStoreUrl(url)) {
                                startViewIntent(context, url, isFromOutSide);
                                dialog.dismiss();
                            } else {
                                view.loadUrl(url);
                            }
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // A finished page closes the dialog only if it is a store address;
                            // ordinary pages leave it open for a later redirect, an error or the
                            // timeout.
                            if (dialog.isShowing() && isPlayStoreUrl(url)) {
                                dialog.dismiss();
                            }
                            super.onPageFinished(view, url);
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            super.onReceivedError(view, errorCode, description, failingUrl);
                        }

                        @Override
                        public void onReceivedSslError(WebView view,
                                                       SslErrorHandler handler, SslError error) {
                            // 证书无效时不继续加载
                            handler.cancel();
                        }

                    });

                    // Closes the dialog after 10 seconds if nothing else has, so a redirect chain
                    // that never reaches a store does not leave it showing.
                    adWebView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 10 * 1000);
                }
            });
        }
    }

    /**
     * NEW_TASK is added only for outside clicks. When no activity can handle the intent, a toast
     * is shown instead of the exception propagating.
     */
    private static void startViewIntent(final Context context, final String url, final boolean isFromOutSide) {
        try {
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (isFromOutSide) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.xyaz_ad_no_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike startViewIntent, it always adds NEW_TASK, so it can start an activity from a
     * non-activity context.
     */
    public static void openUrlExternal(final Context context, final String url) {
        try {
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.xyaz_ad_no_open, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception, not only a missing store app, is caught and printed, and no toast is shown.
     */
    private static void openMarketByQuery(final Context context, final String query, final boolean isFromOutSide) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?" + query);
            intent.setData(uri);
            if (isFromOutSide) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void openMarketById(final Context context, final String id, final boolean isFromOutSide) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("market://details?id=" + id);
            intent.setData(uri);
            if (isFromOutSide) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the name, id, source, download URL, package name and icon URL; module is not set
     * here.
     */
    private static AppBean.AppInfo toAppInfo(RecomBean.ApkBean apkBean) {
        AppBean.AppInfo appInfo = new AppBean.AppInfo();
        appInfo.setName(apkBean.getName());
        appInfo.setId(apkBean.getId());
        appInfo.setFrom(apkBean.getFrom());
        appInfo.setDownloadUrl(apkBean.getDownloadUrl());
        appInfo.setPackageName(apkBean.getPackageName());
        appInfo.setIconUrl(apkBean.getIconUrl());
        return appInfo;
    }
}
