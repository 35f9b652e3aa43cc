/*
 * Links installed apps to market page URLs and shows those URLs as QR codes in place of launcher
 * icons. loadChannelOrder fills channelIds from the server; then, once the network is up,
 * fillMissingQrCodes asks the server for each package's source and app id, builds a page URL and
 * stores it through QrCodeDao. applyQrIcons walks the workspace and folders and swaps each app
 * shortcut's icon for a ZXing bitmap of its stored URL. refreshIcons puts the normal icons back.
 * No URL can be built before channelIds has entries, and every network step blocks the calling
 * thread.
 */
package com.lorretra.launcher.qr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lorretra.launcher.BubbleTextView;
import com.lorretra.launcher.CellLayout;
import com.lorretra.launcher.Folder;
import com.lorretra.launcher.FolderIcon;
import com.lorretra.launcher.Launcher;
import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.Workspace;
import com.lorretra.launcher.ItemInfo;
import com.lorretra.launcher.LauncherApp;
import com.lorretra.launcher.ShortcutInfoUtils;
import com.lorretra.launcher.ItemTag;
import com.lorretra.launcher.DeviceProfile;
import com.lorretra.launcher.boot.BootConfig;
import com.lorretra.launcher.utils.LauncherUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QrCodeManager {
	/**
	 * Maps each source name from the channel-order reply to its channel id. fetchQrCodeUrl builds
	 * no URL for a source missing here, so it returns null until loadChannelOrder has filled this
	 * map.
	 */
	public static Map<String, String> channelIds = new HashMap<String, String>();
	/**
	 * fetchAppInfo fills and returns this one shared map, so each call overwrites the "from" and
	 * "appid" entries of the call before.
	 */
	public static Map<String, String> appInfo = new HashMap<String, String>(); 

	/**
	 * Does nothing when the channel is empty or starts with the listed prefix. Skips the listed
	 * system packages and every lorretra package except the market. Runs one blocking network
	 * request per package that has no stored link.
	 */
	public static void fillMissingQrCodes(Context context) {
		String channel = BootConfig.getChannel();
		if(TextUtils.isEmpty(channel) || (!TextUtils.isEmpty(channel) && channel.startsWith("cd5e"))) {
			return;
		}
		
		QrCodeDao qrCodeDao = new QrCodeDao(context);
		PackageManager pm = context.getPackageManager();
		// getInstalledPackages(0) lists every installed package. Each package costs a database
		// lookup and, when no link is stored, a blocking request, so this must run off the main
		// thread, where Android rejects network access.
		List<PackageInfo> applicationInfos = pm.getInstalledPackages(0);
		for(PackageInfo info: applicationInfos) {
			String packageName = info.packageName;
			// LauncherApplication.skipQrFetch is read for every package, so while it is set the
			// loop skips all of them.
			if(packageName.contains("com.android") || packageName.contains("com.cyanogenmod.filemanager") || 
					packageName.contains("com.svox.pico") || packageName.contains("com.koushikdutta.superuser") ||
					"android".equals(packageName) || LauncherApplication.skipQrFetch ||
					(packageName.contains("lorretra") && !"com.lorretra.market".equals(packageName))) {
				continue;
			}
			String savedUrl = qrCodeDao.findQrCodeUrl(packageName);
			if(TextUtils.isEmpty(savedUrl)) {
				// The market is looked up on the server as com.lorretra.xymarket, but its link is
				// stored under com.lorretra.market by fetchQrCodeUrlAndSave.
				if(packageName.equals("com.lorretra.market")) {
					savedUrl = qrCodeDao.findQrCodeUrl(packageName);
					packageName = "com.lorretra.xymarket";
					if(TextUtils.isEmpty(savedUrl)){
						QrCodeManager.fetchQrCodeUrlAndSave(packageName, "com.lorretra.market");
					}
					continue;
				}
				savedUrl = qrCodeDao.findQrCodeUrl(packageName);
				if(TextUtils.isEmpty(savedUrl)){
					// fetchQrCodeUrl returns null when the request fails or the app's source has
					// no channel id. Nothing is saved then, so the package is looked up again on
					// the next pass.
					String qrUrl = fetchQrCodeUrl(packageName);
					if (!TextUtils.isEmpty(qrUrl)) {
						qrCodeDao.saveQrCode(packageName, qrUrl);
					}
				}
			}
		}
		
	}        
	
	/**
	 * Builds a page URL from the source and app id that fetchAppInfo returns and the channel id
	 * that channelIds holds for that source. For example, source "a" with app id "12", and
	 * channelIds mapping "a" to "7", give apps-12-7.html on the market host.
	 */
	public static String fetchQrCodeUrl(String packageName) {
		String qrCodeUrl = null;
		Map<String, String> appInfo = fetchAppInfo(packageName);
		if(appInfo == null) {
			return null;
		}
		String from = appInfo.get("from");
		String appid = appInfo.get("appid");
		if(channelIds != null && channelIds.containsKey(from)) {
			String channelId = channelIds.get(from);
			qrCodeUrl = "http://www.market.example/apps-" + appid +"-"+ channelId + ".html";
		}
		// For the market's server-side name, the result is also written under that same name.
		// fetchQrCodeUrlAndSave is the variant that writes it under another name.
		if(packageName.equals("com.lorretra.xymarket")) {
			QrCodeDao qrCodeDao = new QrCodeDao(Launcher.getInstance());
			qrCodeDao.saveQrCode(packageName, qrCodeUrl);
		}
		return qrCodeUrl;
	}
	
	/**
	 * Same lookup as fetchQrCodeUrl, but for the market's server-side name the URL is stored under
	 * oldPackageName. This lets fillMissingQrCodes keep the link under the installed package name.
	 */
	public static String fetchQrCodeUrlAndSave(String packageName, String oldPackageName) {
		String qrCodeUrl = null;
		Map<String, String> appInfo = fetchAppInfo(packageName);
		if(appInfo == null) {
			return null;
		}
		String from = appInfo.get("from");
		String appid = appInfo.get("appid");
		if(channelIds != null && channelIds.containsKey(from)) {
			String channelId = channelIds.get(from);
			qrCodeUrl = "http://www.market.example/apps-" + appid +"-"+ channelId + ".html";
		}
		if(packageName.equals("com.lorretra.xymarket")) {
			QrCodeDao qrCodeDao = new QrCodeDao(Launcher.getInstance());
			qrCodeDao.saveQrCode(oldPackageName, qrCodeUrl);
		}
		return qrCodeUrl;
	}
	
	/**
	 * Fetches and stores a link for one package only when none is stored yet. As a static
	 * synchronized method it shares the class lock with deleteQrCode, so a save and a delete from
	 * different threads run one after the other.
	 */
	public synchronized static void saveQrCodeIfMissing(Context context, String packageName) {
		QrCodeDao qrCodeDao = new QrCodeDao(context);
		String savedUrl = qrCodeDao.findQrCodeUrl(packageName);
		if(TextUtils.isEmpty(savedUrl)){
			String qrUrl = fetchQrCodeUrl(packageName);
			if (!TextUtils.isEmpty(qrUrl)) {
				qrCodeDao.saveQrCode(packageName, qrUrl);
			}
		}
	}
	
	public synchronized static int deleteQrCode(Context context, String packageName) {
		QrCodeDao qrCodeDao = new QrCodeDao(context);
		return qrCodeDao.deleteQrCode(packageName);
	}
	
	/**
	 * Notifies the optional listener first, then walks each workspace page, so the launcher
	 * instance must already exist. An exception anywhere ends the pass and leaves the icons not
	 * yet reached unchanged.
	 */
	public static void applyQrIcons(Context context) {
		try {
			if(Launcher.getInstance().qrIconListener != null) {
				Launcher.getInstance().qrIconListener.onShowQrIcons();
			}
			Workspace workspace = Launcher.getInstance().workspace;
			for (int i = 0; i < workspace.getChildCount(); i++) {
				ViewGroup cellLayout = (ViewGroup) workspace.getChildAt(i);
				QrCodeManager.applyQrIconsIn(cellLayout, context);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Recurses into plain ViewGroups. For a folder it takes each row child's first child as a
	 * CellLayout, whose first child holds the icon views. Every app shortcut whose package has a
	 * stored link gets a QR bitmap at the grid's icon size. Each icon costs one database query
	 * and, when a link exists, one QR encode.
	 */
	private static void applyQrIconsIn(ViewGroup parentView, Context context) {
		LauncherApp app = LauncherApp.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile(); 
		QrCodeDao qrCodeDao = new QrCodeDao(context);
		int count = parentView.getChildCount();
        for (int i = 0; i < count; i++) {
            final View v = parentView.getChildAt(i);
			if (v instanceof ViewGroup) {
				if (v instanceof FolderIcon) {
					FolderIcon fi = (FolderIcon) v;
					Folder f = fi.getFolder();
					for (int j = 0; j < f.getChildCount(); ++j) {
						if (f.getChildAt(j) instanceof ViewGroup) {
							ViewGroup rowViewGroup = (ViewGroup) f.getChildAt(j);
							CellLayout cl = (CellLayout) rowViewGroup.getChildAt(0);
							ViewGroup cellLayoutChildOfFolder = (ViewGroup) cl.getChildAt(0);
							for (int k = 0; k < cellLayoutChildOfFolder
									.getChildCount(); k++) {
								View folderChildView = cellLayoutChildOfFolder
										.getChildAt(k);
								Object tag = folderChildView.getTag();
								if (ShortcutInfoUtils.isAppShortcut((ItemInfo) tag)) {
									ItemTag info = (ItemTag) tag;
									Intent intent = info.intent;
									ComponentName compName = intent
											.getComponent();

									String packageName = compName
											.getPackageName();
									String savedUrl = qrCodeDao
											.findQrCodeUrl(packageName);
									if (!TextUtils.isEmpty(savedUrl)) {
										Bitmap bitmap = createQrBitmap(savedUrl,
												grid.iconSizePx);
										if (null != bitmap) {
											BubbleTextView icon = (BubbleTextView) folderChildView;
											icon.applyQrInfo(info, bitmap);
										}
									}
								}
							}
						}
					}
				} else {
					ViewGroup cellLayout = (ViewGroup) v;
					QrCodeManager.applyQrIconsIn(cellLayout, context);
				}
			} else {
				Object tag = v.getTag();
				if (ShortcutInfoUtils.isAppShortcut((ItemInfo) tag)) {
					ItemTag info = (ItemTag) tag;
					Intent intent = info.intent;
					// The package is read from the intent's component, so the shortcut intent must
					// name an explicit component.
					ComponentName compName = intent.getComponent();

					String packageName = compName.getPackageName();
					String savedUrl = qrCodeDao.findQrCodeUrl(packageName);

					if (!TextUtils.isEmpty(savedUrl)) {
						Bitmap bitmap = createQrBitmap(savedUrl, grid.iconSizePx);
						if (null != bitmap) {
							BubbleTextView icon = (BubbleTextView) v;
							icon.applyQrInfo(info, bitmap);
						}
					}
				}
			}
        }
	}
	
	/**
	 * Notifies the listener, then redraws icons from the launcher's icon cache over the same walk
	 * that applyQrIcons uses.
	 */
	public static void refreshIcons() {
		try {
			if(Launcher.getInstance().qrIconListener != null) {
				Launcher.getInstance().qrIconListener.onRestoreIcons();
			}
			Workspace workspace = Launcher.getInstance().workspace;
			for (int i = 0; i < workspace.getChildCount(); i++) {
				ViewGroup cellLayout = (ViewGroup) workspace.getChildAt(i);
				QrCodeManager.restoreIconsIn(cellLayout);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Mirrors the walk in applyQrIconsIn and redraws every app shortcut from the icon cache,
	 * whether or not it was showing a QR code.
	 */
	private static void restoreIconsIn(ViewGroup parentView) {
		int count = parentView.getChildCount();
		for (int i = 0; i < count; i++) {
			final View v = parentView.getChildAt(i);
			if (v instanceof ViewGroup) {
				if (v instanceof FolderIcon) {
					FolderIcon fi = (FolderIcon) v;
					Folder f = fi.getFolder();
					for (int j = 0; j < f.getChildCount(); ++j) {
						if (f.getChildAt(j) instanceof ViewGroup) {
							ViewGroup rowViewGroup = (ViewGroup) f.getChildAt(j);
							CellLayout cl = (CellLayout) rowViewGroup.getChildAt(0);
							ViewGroup cellLayoutChildOfFolder = (ViewGroup) cl.getChildAt(0);
							for (int k = 0; k < cellLayoutChildOfFolder
									.getChildCount(); k++) {
								View folderChildView = cellLayoutChildOfFolder
										.getChildAt(k);
								Object tag = folderChildView.getTag();
								if (ShortcutInfoUtils.isAppShortcut((ItemInfo) tag)) {
									ItemTag info = (ItemTag) tag;
									BubbleTextView icon = (BubbleTextView) folderChildView;
									icon.applyIconInfo(info, Launcher.getInstance().iconCache,
											true);
								}
							}
						}
					}
				} else {
					ViewGroup cellLayout = (ViewGroup) v;
					QrCodeManager.restoreIconsIn(cellLayout);
				}
			} else {
				Object tag = v.getTag();
				if (ShortcutInfoUtils.isAppShortcut((ItemInfo) tag)) {
					ItemTag info = (ItemTag) tag;
					BubbleTextView icon = (BubbleTextView) v;
					icon.applyIconInfo(info, Launcher.getInstance().iconCache, true);
				}
			}
		}
	}
	
	/**
	 * Encodes url as a square QR code of drawableLength pixels and crops away the blank margin. It
	 * then paints set modules opaque black and all others opaque white in an ARGB_8888 bitmap.
	 * Because the margin is removed, the bitmap is usually smaller than drawableLength.
	 */
	public static Bitmap createQrBitmap(String url, int drawableLength) {
		BitMatrix matrix = null;
		try {
			matrix = (new MultiFormatWriter()).encode(
					url, BarcodeFormat.QR_CODE, drawableLength, drawableLength);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		matrix = cropMatrix(matrix);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Pixels are stored row by row, so module (x, y) lands at index y * width + x. With a
		// width of 30, (2, 1) goes to index 32.
		int data[] = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					data[y * width + x] = 0xFF000000;
				} else {
					data[y * width + x] = 0xFFFFFFFF;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(data, 0, width, 0, 0, width, height);
		return bitmap;

	}
	
	// Cuts the matrix down to the enclosing rectangle of its set bits, dropping the quiet zone.
	private static BitMatrix cropMatrix(BitMatrix matrix){
		// ZXing returns left, top, width and height of the set region. Adding one makes the copy
		// one column and one row wider than that region: a 21-wide region starting at 4 gives a 22
		// by 22 matrix copied from columns and rows 4 through 25.
		int[]rec=matrix.getEnclosingRectangle();
		int resWidth=rec[2]+1;
		int resHeight=rec[3]+1;
		BitMatrix resMatrix=new BitMatrix(resWidth,resHeight);
		resMatrix.clear();
		for(int i=0;i<resWidth;i++)
			for(int j=0;j<resHeight;j++)
				if(matrix.get(rec[0]+i,rec[1]+j))
					resMatrix.set(i,j);
		return resMatrix;
		}
	
	/**
	 * Downloads the channel order for the configured channel and fills channelIds from the "order"
	 * array of from and id pairs. While the map stays empty, it sleeps five seconds and calls
	 * itself again, up to five times, counted by retryCount. Once entries exist it hands over to
	 * retryFillMissingQrCodes. A failed download ends the method with no retry.
	 */
	public static void loadChannelOrder() {
        try {
            String url = BootConfig.getServerUrl() + "new_market/?action=GetChannelOrder&channel=" + BootConfig.getChannel();
            String result = downloadString(url);
            if(result != null) {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray array = jsonObject.getJSONArray("order");

                if(array != null && array.length() != 0) {
                    for(int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.opt(i);

                        // A later pair with the same source replaces the earlier id.
                        channelIds.put(object.getString("from"), object.getString("id"));
                    }
                }
                if(channelIds == null || channelIds.size() <= 0) {
                	SystemClock.sleep(5 * 1000);
                	if(retryCount < 5) {
                		retryCount++;
                		loadChannelOrder();
                	}
                } else {
                	retryFillMissingQrCodes();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Both retry loops share this counter and it is not reset here, so retries used by
	 * loadChannelOrder lower the number left for retryFillMissingQrCodes. After three channel
	 * retries, seven network checks remain.
	 */
	private static int retryCount =0;
	/**
	 * Runs fillMissingQrCodes as soon as the device reports a connection. Otherwise it sleeps one
	 * second and tries again while retryCount is below ten.
	 */
	private static void retryFillMissingQrCodes() {
		if(LauncherUtils.isNetworkConnected(Launcher.getInstance())) {
			fillMissingQrCodes(Launcher.getInstance());
		} else {
			SystemClock.sleep(1 * 1000);
			if(retryCount < 10) {
				retryCount++;
				retryFillMissingQrCodes();
			}
		}
	}
	
    /**
     * 获取APP所属渠道ID
     */
    public static Map<String, String> fetchAppInfo(String packageName) {
        // Requests the app record for packageName under the configured channel and version, and
        // copies its "from" and "id" values into the shared appInfo map. Returns null when the
        // download fails or parsing throws, for example when the reply has no "app" object.
        try {
            String url = BootConfig.getServerUrl() + "new_market/service.php?action=getappinfo&" + "packagename=" + packageName + "&channel="
                    + BootConfig.getChannel() + "&memuVersion=" + BootConfig.getMemuVersion();
            String result = downloadString(url);
            if(result != null) {
                JSONObject obj = new JSONObject(result);
                obj = obj.getJSONObject("app");
                if(obj != null) {
                    appInfo.put("from", obj.getString("from"));
                    appInfo.put("appid", obj.getString("id"));
                }
                return appInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Performs a blocking GET and returns the body only for HTTP 200. Any other status or an
     * exception gives null. The finally block closes the stream and disconnects on every path.
     */
    private static String downloadString(String urlString) {
		HttpURLConnection connection = null;
		InputStream inputStream = null;

		String resultString = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");

			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
                // Get the Stream
				inputStream = new BufferedInputStream(connection.getInputStream());
				String content = readStreamToString(inputStream);
				inputStream.close();
				resultString = content;
			}
		} catch (Exception e) {
			e.printStackTrace();
        } finally {
        	if(inputStream != null) {
        		try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if(connection != null) {
        		connection.disconnect();
        	}
		}

		return resultString;
	}

	/**
	 * Decodes the stream as UTF-8 and joins its lines with the line breaks removed, so a JSON
	 * reply arrives as one string. On a read error it returns what was read up to that point.
	 */
	public static String readStreamToString(InputStream inputStream) {
        // Read the stream into a String
		BufferedReader reader = null;
		String line = null;
		StringBuffer strBuffer = new StringBuffer();
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
			while ((line = reader.readLine()) != null) {
				strBuffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strBuffer.toString();
	}
}
