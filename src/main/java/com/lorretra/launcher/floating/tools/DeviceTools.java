/*
 * Wallpaper and memory helpers for the floating window. applyWallpaperFromConfig runs a background
 * thread that clears a picture folder and signals a local socket. It then polls for a JSON config
 * file naming an image, fits that image to the screen, saves it beside the folder and reports back
 * through the Handler with numeric message codes. setWallpaperFromStream applies the same
 * fit-to-screen math and installs the result as the system wallpaper, while setWallpaperFromPath
 * hands the file to WallpaperManager unchanged. cleanMemory runs on a worker thread, kills
 * background packages outside a two-entry whitelist and reports the change in available memory, in
 * MB, through a ResultCallback.
 */
package com.lorretra.launcher.floating.tools;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.lorretra.launcher.BitmapUtils;
import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.R;
import com.lorretra.launcher.floating.FloatingWindowManager;
import com.lorretra.launcher.floating.ResultCallback;
import com.lorretra.launcher.search.ToastUtils;
import com.lorretra.launcher.utils.ScreenUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static; the methods that start threads return at once and deliver results later
 * through a Handler or a ResultCallback.
 */
public class DeviceTools {
    /**
     * Returns immediately and sends at most one message to the Handler's thread: 36867 with the
     * saved path, 36866 with a user-facing string, or 36868 with no object.
     */
    public static void applyWallpaperFromConfig(final Context mContext, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "XYFWallpaper");
                    // Earlier images and any old config must be cleared first, because the polling
                    // loop below acts on the config file as soon as it exists, so a leftover file
                    // would be read before this request is answered.
                    if (f.exists() && f.isDirectory()) {
                        String[] tempList = f.list(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                // Matching is case-insensitive for the three image extensions but
                                // exact for the config name.
                                return name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".gif") || name.toLowerCase().endsWith(".jpg") || name.equals("xyfConfig");
                            }
                        });
                        for (String one : tempList) {
                            File temp = new File(f, one);
                            if (temp.exists() && ! temp.isDirectory()) {
                                temp.delete();
                            }
                        }
                    } else {
                        f.mkdirs();
                    }
                    // Sends the bare text setWallpaper, with no line terminator, and closes the
                    // connection; a refused or failed connection raises IOException and ends in
                    // 36868 before any polling starts.
                    Socket client = new Socket("127.0.0.1", 21505);
                    OutputStream output=client.getOutputStream();
                    PrintWriter writer=new PrintWriter(output);
                    writer.write("setWallpaper");
                    writer.flush();
                    writer.close();
                    output.close();
                    client.close();
                    final File config = new File(f, "xyfConfig");
                    // Polls with no time limit: every 100 ms until the config file appears, then
                    // every 50 ms while its contents are blank. Only a non-blank read leaves the
                    // loop, through the break or one of the returns.
                    while (true) {
                        if (config.exists() && !config.isDirectory()) {
                            Thread.sleep(50);
                            // The file is read as GB2312 and its lines are joined without
                            // separators, so a JSON object split across lines still parses;
                            // malformed JSON throws JSONException and yields 36868.
                            InputStreamReader read = new InputStreamReader(new FileInputStream(config), "gb2312");
                            BufferedReader bufferedReader = new BufferedReader(read);
                            String lineTxt = null;
                            String readstr = "";
                            while ((lineTxt = bufferedReader.readLine()) != null) {
                                readstr += lineTxt;
                            }
                            bufferedReader.close();
                            if (! readstr.trim().equals("")) {
                                Message msg = handler.obtainMessage();
                                JSONObject jsonObject = new JSONObject(readstr);
                                // A missing or non-numeric status reads as 0, so any value other
                                // than exactly 1 takes the cancel branch.
                                int status = jsonObject.optInt("status", 0);
                                if (status == 1) {
                                    String fileName = jsonObject.optString("fileName");
                                    // optString gives an empty string for a missing key, so this
                                    // check catches both an absent and an explicitly empty name.
                                    if (fileName == null || fileName.equals("")) {
                                        msg.what = 36866;
                                        msg.obj = mContext.getResources().getString(R.string.xyf_wallpaper_not_find);
                                        handler.sendMessage(msg);
                                        return;
                                    }
                                    File wallpaperFile = new File(f, fileName);
                                    // The canonical-path test rejects a fileName that resolves
                                    // outside the folder; for example "../a.png" lands in the
                                    // parent and falls to the not-found branch.
                                    if (isInsideFolder(f, wallpaperFile) && wallpaperFile.exists() && !wallpaperFile.isDirectory()) {
                                        FileInputStream in = new FileInputStream(wallpaperFile);
                                        // An unreadable or non-image file decodes to null and is
                                        // reported as 36868.
                                        Bitmap temp = BitmapFactory.decodeStream(in);
                                        in.close();
                                        if (temp == null) {
                                            handler.sendEmptyMessage(36868);
                                            return;
                                        }
                                        int dw = ScreenUtils.getScreenWidth(mContext);
                                        int dh = ScreenUtils.getScreenHeight(mContext);
                                        // Orients the target box to match the image: a landscape
                                        // image gets a landscape box and any other image a
                                        // portrait one, with screen width and height swapped when
                                        // needed, and a square image counts as portrait. For
                                        // example, a 1080x1920 screen with a 3000x2000 image gives
                                        // dw=1920 and dh=1080.
                                        if (temp.getWidth() > temp.getHeight()) {
                                            if (dw < dh) {
                                                dw = ScreenUtils.getScreenHeight(mContext);
                                                dh = ScreenUtils.getScreenWidth(mContext);
                                            }
                                        } else {
                                            if (dw > dh) {
                                                dw = ScreenUtils.getScreenHeight(mContext);
                                                dh = ScreenUtils.getScreenWidth(mContext);
                                            }
                                        }
                                        int width = 0;
                                        int height = 0;
                                        // Scales so the image covers the whole box, matching one
                                        // side exactly and overflowing the other. Continuing the
                                        // example, 1080*3000/2000=1620 in integer division is at
                                        // most 1920, so width=1920 and height=1920*2000/3000+0.5,
                                        // truncated to 1280. A 2000x2000 image on a portrait
                                        // 1080x1920 box gives 1920*2000/2000=1920, which exceeds
                                        // 1080, so both sides become 1920.
                                        if (dw >= dh * temp.getWidth() / temp.getHeight()) {
                                            width = dw;
                                            height = (int)((float) dw * (float) temp.getHeight() / (float) temp.getWidth() + 0.5);
                                        } else {
                                            width = (int)((float) dh * (float) temp.getWidth() / (float) temp.getHeight() + 0.5);
                                            height = dh;
                                        }
                                        Bitmap bitmap = BitmapUtils.scaleBitmap(temp, width, height);
                                        if (bitmap == null) {
                                            handler.sendEmptyMessage(36868);
                                            return;
                                        }
                                        // Asks cropBitmap for exactly dw x dh from the oversized
                                        // scaled bitmap.
                                        Bitmap des = BitmapUtils.cropBitmap(bitmap, dw, dh, false);
                                        if (des == null) {
                                            handler.sendEmptyMessage(36868);
                                            return;
                                        }
                                        // The result is saved one level up, beside the folder,
                                        // under the same name. A failed save is reported as 36868.
                                        boolean rs = BitmapUtils.saveBitmap(f.getParent(), des, fileName, 100, true);
                                        if (rs) {
                                            msg.what = 36867;
                                            // The reported path is the save location: the folder's
                                            // parent plus the same file name.
                                            msg.obj = f.getParent() + File.separator + fileName;
                                            handler.sendMessage(msg);
                                        } else {
                                            handler.sendEmptyMessage(36868);
                                        }
                                        // Clears the folder again, including the source image and
                                        // the config, so the next request starts from an empty
                                        // folder.
                                        if (f.exists() && f.isDirectory()) {
                                            String[] tempList = f.list(new FilenameFilter() {
                                                @Override
                                                public boolean accept(File dir, String name) {
                                                    return name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".gif") || name.toLowerCase().endsWith(".jpg") || name.equals("xyfConfig");
                                                }
                                            });
                                            for (String one : tempList) {
                                                File temp1 = new File(f, one);
                                                if (temp1.exists() && ! temp1.isDirectory()) {
                                                    temp1.delete();
                                                }
                                            }
                                        }
                                        // Frees the pixel memory of the decoded, scaled and
                                        // cropped bitmaps after the save and the message are done;
                                        // the file on disk is unaffected.
                                        if (! temp.isRecycled()) {
                                            temp.recycle();
                                        }
                                        if (! bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                        if (!des.isRecycled()) {
                                            des.recycle();
                                        }
                                    } else {
                                        // Reached when the named file lies outside the folder, is
                                        // absent or is a directory.
                                        msg.what = 36866;
                                        msg.obj = mContext.getResources().getString(R.string.xyf_wallpaper_not_find);
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    // Any status other than 1 sends the cancel text.
                                    msg.what = 36866;
                                    msg.obj = mContext.getResources().getString(R.string.xyf_set_cancel);
                                    handler.sendMessage(msg);
                                }
                                // Leaves the polling loop after one config has been handled; a
                                // blank read skips this block and the loop reads the file again.
                                break;
                            }
                        } else {
                            Thread.sleep(100);
                        }
                    }
                } catch (IOException | JSONException | InterruptedException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(36868);
                }
            }
        }).start();

    }

    /**
     * Runs on the caller's thread and fits the image to the screen with the same orientation and
     * cover math as applyWallpaperFromConfig, then installs the cropped bitmap directly instead of
     * saving it. Input that can't be decoded, or a null result from scaling or cropping, returns
     * without a toast.
     */
    public static void setWallpaperFromStream(InputStream is, Context mContext) {
        Bitmap temp = BitmapFactory.decodeStream(is);
        try {
            if (temp == null) {
                return;
            }
            int dw = ScreenUtils.getScreenWidth(mContext);
            int dh = ScreenUtils.getScreenHeight(mContext);
            if (temp.getWidth() > temp.getHeight()) {
                if (dw < dh) {
                    dw = ScreenUtils.getScreenHeight(mContext);
                    dh = ScreenUtils.getScreenWidth(mContext);
                }
            } else {
                if (dw > dh) {
                    dw = ScreenUtils.getScreenHeight(mContext);
                    dh = ScreenUtils.getScreenWidth(mContext);
                }
            }
            int width = 0;
            int height = 0;
            if (dw >= dh * temp.getWidth() / temp.getHeight()) {
                width = dw;
                height = (int)((float) dw * (float) temp.getHeight() / (float) temp.getWidth() + 0.5);
            } else {
                width = (int)((float) dh * (float) temp.getWidth() / (float) temp.getHeight() + 0.5);
                height = dh;
            }
            Bitmap bitmap = BitmapUtils.scaleBitmap(temp, width, height);
            if (bitmap == null) {
                return;
            }
            Bitmap des = BitmapUtils.cropBitmap(bitmap, dw, dh, false);
            if (des == null) {
                return;
            }
            // setBitmap can throw IOException, which is only logged, and the success toast is then
            // not shown.
            WallpaperManager mWallManager = WallpaperManager.getInstance(mContext);
            mWallManager.setBitmap(des);
            is.close();
            ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.xyf_set_success));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike setWallpaperFromStream, passes the file's bytes to WallpaperManager without scaling
     * or cropping. A missing path or a directory shows the not-found text as a long toast, and the
     * finally block closes the stream on every path that opened it.
     */
    public static void setWallpaperFromPath(String path, Context mContext) {
        InputStream is = null;
        try {
            File f = new File(path);
            if (f.exists() && ! f.isDirectory()) {
                is = new FileInputStream(new File(path));
                WallpaperManager mWallManager = WallpaperManager.getInstance(mContext);
                mWallManager.setStream(is);
                ToastUtils.showShort(mContext, mContext.getResources().getString(R.string.xyf_set_success));
            } else {
                ToastUtils.showLong(mContext, mContext.getResources().getString(R.string.xyf_wallpaper_not_find));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bridges cleanMemory to a Handler: the freed-memory string arrives as message 17, posted from
     * the worker thread so that the Handler's own thread receives it.
     */
    public static void cleanMemoryAndReport(final Context mContext, final Handler handler) {
        cleanMemory(mContext, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                Message msg = new Message();
                msg.what = 17;
                msg.obj = response.toString();
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int type, String e) {
                FloatingWindowManager.animateOutAnimView(mContext);
            }
        });
    }
    /**
     * Starts a worker thread and returns at once; callback.onSuccess runs on that worker thread,
     * not the caller's, with the change in available memory in whole MB as a string.
     */
    public static void cleanMemory(final Context context, final ResultCallback callback){
        new Thread(new Runnable() {

            @Override
            public void run() {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                assert mActivityManager != null;
                List<ActivityManager.RunningAppProcessInfo> runningApps = mActivityManager.getRunningAppProcesses();

                //过滤掉白名单
                List<ActivityManager.RunningAppProcessInfo> filterLists = filterProcesses(runningApps);
                // Available memory is sampled before and after the kills, and the difference can
                // be zero or negative because other processes allocate in the meantime. For
                // example, 1200 MB before and 1350 MB after gives "150".
                long start = getAvailableMemory(context);
                int releaseAppCount = 0;
                if (filterLists != null) {
                    for (int m= 0; m<filterLists.size(); m++) {
                        ActivityManager.RunningAppProcessInfo wProcessInfo = filterLists.get(m);
                        // Above IMPORTANCE_VISIBLE is less important than visible, so
                        // foreground and visible processes are skipped.
                        if (wProcessInfo.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            String[] pkgNameList = wProcessInfo.pkgList;
                            for (int i1 = 0; i1 < pkgNameList.length; i1++) {
                                String pkgName = pkgNameList[i1];
                                // killBackgroundProcesses is called once per package, so a process
                                // hosting several packages leads to one call for each.
                                mActivityManager.killBackgroundProcesses(pkgName);
                                releaseAppCount++;
                            }
                        }
                    }
                }
                long end = getAvailableMemory(context);
                callback.onSuccess("" + (int)(end - start));
            }
        }).start();
    }
    /**
     * Drops processes whose name exactly equals a whitelisted package, and those that host one,
     * such as its ":suffix" process or a process it shares with another package, since cleanMemory
     * kills every package a process hosts. Returns an empty list, never null, for null or empty
     * input.
     */
    public static List<ActivityManager.RunningAppProcessInfo> filterProcesses(List<ActivityManager.RunningAppProcessInfo> infoLists) {
        List<String> whiteLists = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> filterLists = new ArrayList<>();
        // The condition below reads entries 0 and 1 by index, so a third entry added here would
        // have no effect unless that condition is extended too.
        whiteLists.add("com.lorretra.market");//应用市场
        whiteLists.add("com.lorretra.download");//下载管理器
        if (infoLists == null || infoLists.size() == 0) {
            return filterLists;
        }
        for (int i=0; i<infoLists.size(); i++) {
            List<String> pkgs = Arrays.asList(infoLists.get(i).pkgList);
            if (!(infoLists.get(i).processName.equals(whiteLists.get(0)))
                    && !(infoLists.get(i).processName.equals(whiteLists.get(1)))
                    && !pkgs.contains(whiteLists.get(0)) && !pkgs.contains(whiteLists.get(1))) {
                filterLists.add(infoLists.get(i));
            }
        }
        return filterLists;
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before comparing. The trailing
     * separator stops a sibling folder whose name merely starts with the base name from passing
     * the prefix test, and it means the base folder itself does not count as inside.
     * getCanonicalPath can throw IOException, which the caller turns into 36868.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns system-wide available memory in whole MB, truncating: 1,610,612,736 bytes divided by
     * 1,048,576 gives 1536.
     */
    private static long getAvailableMemory(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem / (1024 * 1024);
    }

    /**
     * Opens a system chooser for content of any type that can be opened, launched from the
     * Launcher singleton, so Launcher.getInstance() must be non-null when this runs.
     */
    public static void openFileChooser(Context ctx) {
        Intent fileIntent=new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.setType("*/*");
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        try{
            // The result goes to the Launcher's onActivityResult under request code 7851. ctx
            // is used only for the toast.
            Launcher.getInstance().startActivityForResult(Intent.createChooser(fileIntent, "Select"),7851);
        }catch (ActivityNotFoundException ex) {
            ToastUtils.showShort(ctx, "please install a file manager");
            ex.printStackTrace();
        }
    }
}
