/*
 * Shows a popup menu beside a launcher item and carries out the action picked from it: uninstall,
 * app info, a QR code, or export. show reads the item's tag into itemInfo, component and mode,
 * uses mode to choose the visible rows and the size, and places the popup below the item or above
 * it when space runs out. onClick sends each row to uninstall, showInfo, showQrCode or
 * showExportDialog, and the export choices go out as text commands through SocketNotifier. The QR
 * row runs QrCodeTask, which fetches a URL off the UI thread, encodes it with ZXing, trims the
 * margin and draws the item icon in the centre. Every action reads the fields that show sets, so
 * show must run before any click.
 */
package com.lorretra.launcher;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lorretra.download.event.DownloadMessageEvent;
import com.lorretra.launcher.ads.BitmapSaver;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.boot.SocketNotifier;
import com.lorretra.launcher.download.DownloadManager;
import com.lorretra.launcher.install.InstallHelper;
import com.lorretra.launcher.qr.QrCodeManager;
import com.lorretra.launcher.search.ToastUtils;
import com.lorretra.launcher.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Hashtable;

/**
 * 应用图标的功能弹窗：卸载、详情、二维码与导出
 */
public class FeatureWindow implements OnClickListener {
    /**
     * Both URLs are built once, when the class loads, from the base URL BootConfig returns at that
     * moment.
     */
    private static String marketUrl = BootConfig.getBaseUrl() + "new_market/";
    private static String marketQueryUrl = BootConfig.getBaseUrl() + "new_market/?";
    private Launcher launcher;
    private View anchorView;
    private ItemTag itemInfo;
    private LinearLayout containerLayout;
    private TextView qrcodeTextView;
    private LinearLayout featureLayout;
    private LinearLayout loadingLayout;
    private LinearLayout showQrcodeLayout;
    private LinearLayout qrcodeLayout;
    private LinearLayout uninstallLayout;
    private LinearLayout infoLayout;
    private LinearLayout installLayout;
    private View lineView1;
    private View lineView2;
    private View lineView4;
    private int cellSize;
    private PopupWindow popupWindow;
    private ImageView qrcodeImageView;
    private ImageView loadingImageView;
    private int screenWidth;
    private int screenHeight;
    private int menuHeight;
    private int popupOffsetY;
    private View popupLayout;
    /**
     * Copied from the item's itemType on each show. It chooses the popup layout, and 5 blocks
     * uninstall. For a system-app launcher, uninstall treats values above 1 as an update or
     * install in progress.
     */
    private int mode;
    private ComponentName component;
    /**
     * Set once in initViews. It decides whether uninstall hands removal to the launcher or takes
     * the system-app branches.
     */
    private boolean isSystemApp;
    private final InstallHelper installHelper;
    /**
     * These three flags are written only by the export dialog's radio-button listeners and are
     * read when its confirm button is pressed.
     */
    private boolean exportComputerChecked = false;
    private boolean exportPhoneChecked = false;
    private boolean exportWindowsChecked = false;
    /**
     * The context is cast to Launcher, so it must be that activity. cellSize from the device
     * profile scales every popup dimension, which is written as a count of 1/72 of a cell.
     */
    public FeatureWindow(Context context){
        this.launcher = (Launcher) context;
        LauncherApp app = LauncherApp.getInstance();
        DeviceProfile grid = app.getModel().getDeviceProfile();
        cellSize = grid.cellSize;
        DisplayMetrics dm = launcher.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        isLandscape();
        initViews();
        installHelper = InstallHelper.create(Launcher.getInstance());
    }

    private void initViews() {
        // Inflated once with no parent, and the same view is handed to each new PopupWindow that
        // show creates.
        popupLayout = LayoutInflater.from(launcher).inflate(R.layout.feature_window_layout, null);
        containerLayout = (LinearLayout) popupLayout.findViewById(R.id.feature_window_container);
        loadingLayout = (LinearLayout)popupLayout.findViewById(R.id.loading_layout);
        loadingImageView = (ImageView) popupLayout.findViewById(R.id.loading_img);
        qrcodeImageView = (ImageView) popupLayout.findViewById(R.id.qrcode_imgView);
        qrcodeTextView = (TextView) popupLayout.findViewById(R.id.qrcode_textView);
        showQrcodeLayout = (LinearLayout) popupLayout.findViewById(R.id.show_qrcode_layout);
        qrcodeLayout = (LinearLayout) popupLayout.findViewById(R.id.qrcode_layout);
        featureLayout = (LinearLayout) popupLayout.findViewById(R.id.feature_layout);
        uninstallLayout = (LinearLayout) popupLayout.findViewById(R.id.uninstall_layout);
        infoLayout = (LinearLayout) popupLayout.findViewById(R.id.info_layout);
        installLayout = (LinearLayout) popupLayout.findViewById(R.id.install_layout);
        lineView1 = popupLayout.findViewById(R.id.lineView1);
        lineView2 = popupLayout.findViewById(R.id.lineView2);
        lineView4 = popupLayout.findViewById(R.id.lineView4);

        qrcodeLayout.setOnClickListener(this);
        uninstallLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        installLayout.setOnClickListener(this);
        isSystemApp = isLauncherSystemApp();
    }

    public void show(View view) {
        this.anchorView = view;
        bindItemInfo(view);
        // Mode 0 hides the QR, install and uninstall rows and keeps info. Mode 1 keeps every row
        // and uses a taller menu height. Any other mode hides QR, install and info and keeps
        // uninstall.
        if (mode == 0) {
            // With cellSize 144, the popup is 144*220/72 = 440 px wide, the offset is 100 and the
            // menu height is 280.
            popupWindow = new PopupWindow(popupLayout, cellSize * 220 / 72, LayoutParams.WRAP_CONTENT, true);
            popupOffsetY = cellSize * 50 / 72;
            menuHeight = cellSize * 140/72;
            qrcodeLayout.setVisibility(View.GONE);
            installLayout.setVisibility(View.GONE);
            uninstallLayout.setVisibility(View.GONE);
            lineView1.setVisibility(View.GONE);
            lineView2.setVisibility(View.GONE);
            lineView4.setVisibility(View.GONE);
        } else if (mode == 1) {
            popupWindow = new PopupWindow(popupLayout, cellSize * 220 / 72, LayoutParams.WRAP_CONTENT, true);
            // Only mode 1 depends on orientation. The offset used when the popup opens above the
            // item is 240 rather than 200 cell units in landscape.
            if (isLandscape()){
                popupOffsetY = cellSize * 240/72;
            } else {
                popupOffsetY = cellSize * 200/72;
            }
            menuHeight = cellSize * 280/72;
        } else {
            popupWindow = new PopupWindow(popupLayout, cellSize * 220 / 72, LayoutParams.WRAP_CONTENT, true);
            popupOffsetY = cellSize * 50 / 72;
            menuHeight = cellSize * 140/72;
            qrcodeLayout.setVisibility(View.GONE);
            installLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            lineView1.setVisibility(View.GONE);
            lineView2.setVisibility(View.GONE);
            lineView4.setVisibility(View.GONE);
        }

        int[] location = new int[2];
        view.getLocationInWindow(location);

        int popupX;
        int popupY;
        // 下方空间不足时显示在图标上方
        if (location[1] + view.getHeight() + menuHeight > screenHeight) {
            containerLayout.setBackgroundResource(R.drawable.feature_window_down_dark);
            // Centres the popup on the item: x = left + itemWidth/2 - popupWidth/2. For example,
            // left 100, width 144 and popup 440 give 100 + 72 - 220 = -48.
            popupX = location[0] + (view.getWidth() / 2 - popupWindow.getWidth() / 2);
            popupY = location[1] - popupOffsetY;
        } else {
            popupX = location[0] + (view.getWidth() / 2 - popupWindow.getWidth() / 2);
            popupY = location[1] + view.getHeight() / 2;
        }
        // A background drawable lets outside taps dismiss the popup on older platform versions,
        // together with setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, popupX, popupY);
    }

    public boolean isLandscape(){
        //获取当前屏幕横竖屏状态，1是竖屏，2是横屏
        return launcher.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * popupWindow is first created in show, so dismiss needs a prior show.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * The view's tag must be an ItemTag whose intent has a component. Every later action uses that
     * component's package.
     */
    private void bindItemInfo(View v) {
        itemInfo = (ItemTag)v.getTag();
        component = itemInfo.intent.getComponent();
        mode = itemInfo.itemType;
    }

    @Override
    public void onClick(final View v) {
        // Uninstall, export and info close the popup. The QR row keeps it open, because the code
        // replaces the menu inside the same popup.
        switch (v.getId()) {
            case R.id.uninstall_layout:
                // While mode is 5 the item is not removed and only a wait message appears.
                if (mode == 5) { //安装过程中
                    ToastUtils.showShort(v.getContext(),v.getContext().
                            getString(R.string.drag_install_please_wait));
                } else {
                    uninstall();
                    popupWindow.dismiss();
                }
                break;
            case R.id.qrcode_layout:
                showQrCode();
                break;
            case R.id.install_layout:
                showExportDialog();
                popupWindow.dismiss();
                break;
            case R.id.info_layout:
                showInfo();
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * dialog.show runs before the window's content is replaced, because AlertDialog installs its
     * own layout on first show and would overwrite an earlier setContentView. The buttons are then
     * looked up in the new content.
     */
    private void showExportDialog(){
        View dialogView;
        dialogView = View.inflate(Launcher.getInstance(), R.layout.choose_export_function_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Launcher.getInstance(), R.style.DialogTheme);
        final AlertDialog dialog = builder.create();
        dialog.show();
        RadioButton exportComputerRadioButton = (RadioButton) dialogView.findViewById(R.id.exportComputerRadioButton);
        RadioButton exportPhoneRadioButton = (RadioButton) dialogView.findViewById(R.id.exportPhoneRadioButton);
        RadioButton exportWindowsRadioButton = (RadioButton) dialogView.findViewById(R.id.exportWindowsRadioButton);
        exportComputerRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                exportComputerChecked = isChecked;
            }
        });

        exportPhoneRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                exportPhoneChecked = isChecked;
            }
        });

        exportWindowsRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                exportWindowsChecked = isChecked;
            }
        });


        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(dialogView);
        }
        dialog.getWindow().findViewById(R.id.cancelTextView).setOnClickListener(new OnClickListener() {
            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.confirmTextView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each checked flag starts its own action, in this order: shortcut, APK to
                // computer, APK to phone. Each one sends a separate command.
                dialog.dismiss();
                if (exportWindowsChecked){ //导出快捷方式
                    exportShortcut();
                }

                if (exportComputerChecked){ //只导出apk到电脑
                    exportApk();
                }

                if (exportPhoneChecked){ // 导出apk到手机然后安装下载
                      importApk();
                }
            }
        });
    }

    private void importApk(){
        assert component != null;
        // The text is fields joined by hyphens. Package com.example.notes and title Notes give
        // "import-com.example.notes-Notes".
        String text = "import-" + component.getPackageName() + "-" + itemInfo.title;
        sendCommand(text);
    }

    private void exportApk(){
        assert component != null;
        String text = "exportapk-" + component.getPackageName() + "-" + itemInfo.title;
        sendCommand(text);
    }

    private void exportShortcut() {
        IconCache iconCache = LauncherApp.getInstance().getIconCache();
        // The icon is written to a file named after the item's title. The shortcut command is sent
        // only if that save reports success, and a failure toast is shown otherwise.
        Bitmap icBitmap = itemInfo.loadIcon(iconCache);
        //先保存到本地
        boolean saveSuccess = BitmapSaver.saveBitmap(icBitmap, "sdcard/Download/", itemInfo.title.toString());
        if (saveSuccess){
            assert component != null;
            // Adds the activity class name as a fourth field after package and title.
            String text = "exportshortcut-" + component.getPackageName() + "-" + itemInfo.title+"-"+component.getClassName();
            sendCommand(text);
        }else {
            ToastUtils.showShort(Launcher.getInstance(),Launcher.getInstance().getString(R.string.xyf_export_to_computer_fail));
        }
    }

    private void showQrCode() {
        // Swaps the menu for a loading view of the same popup, 240/72 of a cell tall. Success
        // replaces it with the QR view, and failure restores the menu.
        featureLayout.setVisibility(View.GONE);
        loadingLayout.getLayoutParams().height = cellSize * 240/72;
        loadingLayout.setVisibility(View.VISIBLE);
        String channel = BootConfig.getChannel();
        // The task runs only when the channel is non-empty and does not start with the fixed
        // prefix. Otherwise the failure toast appears and the menu returns at once.
        if (!TextUtils.isEmpty(channel) && (TextUtils.isEmpty(channel) || !channel.startsWith("cd5e"))) {
            new QrCodeTask().execute(component.getPackageName());
        } else {
            Toast.makeText(launcher, R.string.xyaz_window_qrcode_failed, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.GONE);
            featureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the launcher is not a system app, removal goes to launcher.removeItem with the mode. On
     * a system-app launcher, mode 2 and up hands the item to installHelper and cancels the
     * package's download. Of the rest, mode 1 opens the confirm dialog, while 0 or any other even
     * value shows the cannot-uninstall toast.
     */
    private void uninstall() {
        if (!isSystemApp) {
            launcher.removeItem(component, mode);
        } else {
            if (mode > 1){ // 更新或者安装中
                installHelper.handle(anchorView);
                DownloadManager.getInstance(Launcher.getInstance()).cancelTask(component.getPackageName());
            } else if ((mode & 1) == 0){
                Toast.makeText(Launcher.getInstance(), R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            } else {
                showUninstallDialog();
            }
        }
    }

    /**
     * On confirm, a DownloadMessageEvent for the package is posted on the default EventBus before
     * the uninstall call, and then installHelper gets the anchor view.
     */
    private void showUninstallDialog(){
        View dialogView;
        dialogView = View.inflate(Launcher.getInstance(), R.layout.uninstall_dialog_layout,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(Launcher.getInstance(), R.style.DialogTheme);
        final AlertDialog dialog = builder.create();
        dialog.show();
        ImageView appIconImageView = (ImageView) dialogView.findViewById(R.id.appIconImageView);
        TextView appNameTextView = (TextView) dialogView.findViewById(R.id.appNameTextView);
        appNameTextView.setText(itemInfo.title);
        IconCache iconCache = LauncherApp.getInstance().getIconCache();
        Bitmap icon = itemInfo.loadIcon(iconCache);
        appIconImageView.setImageBitmap(icon);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(dialogView);
        }
        dialog.getWindow().findViewById(R.id.cancelTextView).setOnClickListener(new OnClickListener() {
            @Override

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.confirmTextView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadMessageEvent downloadMessageEvent = new DownloadMessageEvent();
                downloadMessageEvent.setPackageName(component.getPackageName());
                EventBus.getDefault().post(downloadMessageEvent);
                dialog.dismiss();
                AppUtils.uninstallApp(component.getPackageName());
                installHelper.handle(anchorView);
            }
        });
    }

    private void showInfo() {
        launcher.showInfo(component);
    }

    /**
     * Each command goes to the local host bridge on its own thread, which is handed the text, so
     * several commands in a row are all sent.
     */
    private void sendCommand(String str) {
        SocketNotifier.sendMessageAsync(str);
    }

    /**
     * onPreExecute starts the loading animation and doInBackground fetches and encodes off the UI
     * thread. onPostExecute then updates the views on the UI thread through onQrLoaded. A new task
     * is created for each QR click.
     */
    private class QrCodeTask extends AsyncTask<String, Void, Bitmap> {
        private Animation loadingAnimation;

        @Override
        protected Bitmap doInBackground(String... packageName) {
            // Only the first argument is used as the package name.
            return generateQrBitmap(packageName);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onQrLoaded(result);
        }

        protected Bitmap generateQrBitmap(String...packageName) {
            String qrCodeUrl = QrCodeManager.fetchQrCodeUrl(packageName[0]);
            Bitmap bitmap = null;
            // An empty URL leaves the bitmap null, and onQrLoaded turns that into the failure
            // toast with the menu restored.
            if (!TextUtils.isEmpty(qrCodeUrl)) {
                // The requested edge is 180/72 of a cell, for example 360 px at cellSize 144,
                // before trimming shrinks it.
                bitmap = createQrBitmap(qrCodeUrl, cellSize * 180/72);
            }
            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingAnimation == null) {
                loadingAnimation = AnimationUtils.loadAnimation(launcher, R.anim.xysc_loading_animation);
            }
            loadingImageView.setAnimation(loadingAnimation);
            loadingAnimation.start();
        }

        protected void onQrLoaded(Bitmap result) {
            super.onPostExecute(result);
            if(result != null) {
                loadingLayout.setVisibility(View.GONE);
                // Uses the same 240/72 cell height as the loading view, so the popup keeps its
                // height when the QR appears.
                showQrcodeLayout.getLayoutParams().height = cellSize * 240/72;
                showQrcodeLayout.setVisibility(View.VISIBLE);
                qrcodeTextView.setText(R.string.xyaz_window_phone_title);
                qrcodeTextView.setTextSize(14);
                qrcodeImageView.setImageBitmap(result);
            } else {
                Toast.makeText(launcher, R.string.xyaz_window_qrcode_failed, Toast.LENGTH_SHORT).show();
                loadingLayout.setVisibility(View.GONE);
                featureLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Encodes the content as a QR matrix and trims its white border. Dark modules are painted
     * opaque black, and the item icon is drawn in the centre.
     */
    public Bitmap createQrBitmap(String content, int size) {
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // The logo hides the centre of the code: the highest error correction keeps it readable.
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        // 生成二维矩阵,编码时指定大小
        BitMatrix matrix = null;
        try {
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        matrix = trimMatrix(matrix);

        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Unset entries stay 0, which in ARGB_8888 is fully transparent, so only the dark modules
        // are drawn. The index y*width + x stores the rows one after another.
        int[] pixels = new int[width * height];
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                if(matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }

        // 生成二维码图片的格式,使用ARGB_8888
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        IconCache iconCache = LauncherApp.getInstance().getIconCache();
        Bitmap icBitmap = itemInfo.loadIcon(iconCache);
        return overlayLogo(bitmap, icBitmap);
    }

    // 去掉二维码四周的空白边
    private static BitMatrix trimMatrix(BitMatrix matrix) {
        // getEnclosingRectangle gives left, top, width and height of the set bits. With the +1,
        // the copy covers that rectangle plus one column and one row. For example, left 12, top 12
        // and width 33 give a 34×34 result read from source columns 12 to 45.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1])) {
                    resMatrix.set(i, j);
                }
            }
        }
        return resMatrix;
    }

    //在二维码中间添加Logo图案
    private Bitmap overlayLogo(Bitmap src, Bitmap logo) {
        // A missing QR gives null, while a missing or empty logo returns the plain QR unchanged.
        if(src == null) return null;
        if(logo == null) return src;

        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if(srcWidth == 0 || srcHeight == 0) return null;
        if(logoWidth == 0 || logoHeight == 0) return src;

        //logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth ;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // The canvas is scaled about the bitmap's centre, so a logo placed at the centre
            // before scaling stays centred after it.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // Any failure while drawing makes the method return null instead of a partial image.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

    //判断启动器自身是否是系统App
    public boolean isLauncherSystemApp() {
        // Looks up the launcher's own package by its fixed name and tests the FLAG_SYSTEM bit. If
        // the package is not found, the result stays false.
        boolean isLauncherSystemApp = false;
        try {
            PackageInfo pInfo = Launcher.getInstance().getPackageManager().getPackageInfo("com.lorretra.launcher",0);
            if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isLauncherSystemApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isLauncherSystemApp;
    }
}
