/*
 * Builds event records. Each factory creates a header, fills the shared fields through
 * initCommonHeader, then sets its own fields and writes "-1" for any value the caller does not
 * supply. The overloads differ only in which fields come from arguments, an AppInfo, an ApkBean or
 * a banner, and which fields default to "-1". Nothing is sent or stored here.
 */
package com.lorretra.launcher.point;

import android.content.pm.PackageManager;

import com.lorretra.launcher.LauncherApplication;
import com.lorretra.launcher.bean.AppBean;
import com.lorretra.launcher.bean.BannerEntity;
import com.lorretra.launcher.bean.RecomBean;
import com.lorretra.launcher.boot.BootConfig;

public class PointEventUtils {
	/**
	 * Every factory here calls this before setting its own fields; each call reads the channel,
	 * MAC and version from BootConfig again.
	 */
	public static void initCommonHeader(CommonHeader c) {
		c.action="postpcmanagementop";
		c.channelId=BootConfig.getChannel();
		c.mac=BootConfig.getMac();
		// This default is kept when the package lookup fails, which makes marketVersion
		// launcher_-1.
		String marketVersion="-1";
		try {
			marketVersion=LauncherApplication.getInstance().getPackageManager().getPackageInfo("com.lorretra.launcher",0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// For example, a versionName of 3.2 gives launcher_3.2.
		c.marketVersion="launcher_"+marketVersion;
		c.version=BootConfig.getVersion();
		// The user name is always the placeholder -1.
		c.userName="-1";
	}


	/**
	 * Only the module and resource type vary; every app field and the position are -1.
	 */
	public static ClickHeader getClickHeader(String module,String resourceType) {
		ClickHeader c=new ClickHeader();
        initCommonHeader(c);

		c.module=module;
		c.resourceType=resourceType;
		c.appName="-1";
		c.packageAppName="-1";
		c.appId="-1";
		c.appFrom="-1";
		c.position="-1";
		return c;
	}

    /**
     * Copies all seven arguments exactly as given, with no -1 defaults, so any null argument stays
     * null.
     */
    public static ClickHeader getClickHeader(String module,String resourceType,String appName,String packageName,String appId,String appFrom,String position) {
        ClickHeader c=new ClickHeader();
        initCommonHeader(c);

        c.module=module;
        c.resourceType=resourceType;
        c.appName=appName;
        c.packageAppName=packageName;
        c.appId=appId;
        c.appFrom=appFrom;
        c.position=position;
        return c;
    }

	/**
	 * Same as the seven-argument form, except that appId and position are fixed at -1.
	 */
	public static ClickHeader getClickHeader(String module,String resourceType,String appName,String packageName,String appFrom) {
		ClickHeader c=new ClickHeader();
        initCommonHeader(c);

		c.module=module;
		c.resourceType=resourceType;
		c.appName=appName;
		c.packageAppName=packageName;
		c.appId="-1";
		c.appFrom=appFrom;
		c.position="-1";
		return c;
	}
	public static ClickHeader getClickHeader(String module,String resourceType,String appName,String packageName,String appFrom,int position) {
		ClickHeader c=new ClickHeader();
        initCommonHeader(c);

		c.module=module;
		c.resourceType=resourceType;
		c.appName=appName;
		c.packageAppName=packageName;
		c.appId="-1";
		c.appFrom=appFrom;
		// String concatenation turns position 3 into "3", and a position of -1 becomes "-1", which
		// matches the placeholder.
		c.position=""+position;
		return c;
	}
	/**
	 * Takes the name, package, id, source and URL from info, which must be non-null. position and
	 * progressOnCancel are both -1 at creation, and because the fields are public they can be
	 * overwritten afterwards.
	 */
	public static DownloadHeader getDownloadHead(String module,AppBean.AppInfo info,String type){
		DownloadHeader downloadHeader=new DownloadHeader();
        initCommonHeader(downloadHeader);

		downloadHeader.module=module;
		downloadHeader.position="-1";
		downloadHeader.appName=info.getName();
		downloadHeader.packageAppName=info.getPackageName();
		downloadHeader.appId=info.getId();
		downloadHeader.appFrom=info.getFrom();
		downloadHeader.type=type;
		downloadHeader.downloadType="1";
		downloadHeader.progressOnCancel="-1";
		downloadHeader.downloadUrl=info.getDownloadUrl();
		return downloadHeader;
	}

	/**
	 * The most general click record: only the module is set, and every other click field is -1.
	 */
	public static ClickHeader getClickHeader(String module) {
		ClickHeader c=new ClickHeader();
        initCommonHeader(c);

		c.module=module;
		c.resourceType="-1";
		c.appName="-1";
		c.packageAppName="-1";
		c.appId="-1";
		c.appFrom="-1";
		c.position="-1";
		return c;
	}

	/**
	 * Delegates to the three-argument AppInfo form with position -1.
	 */
	public static ShowHeader getShowHeader(String module,AppBean.AppInfo info) {
		return getShowHeader(module,info,"-1");
	}

	/**
	 * Same as the next overload, with position fixed at -1.
	 */
	public static ShowHeader getShowHeaderFrom(String module,String appName,String packageAppName,String appId,String appFrom ) {
		ShowHeader c=new ShowHeader();
		initCommonHeader(c);
		c.module=module;
		c.position="-1";
		c.appName=appName;
		c.packageName=packageAppName;
		c.appId=appId;
		c.appFrom=appFrom;
		return c;
	}

	public static ShowHeader getShowHeaderFrom(String module,String appName,String packageAppName,String appId,String appFrom ,String position) {
		ShowHeader c=new ShowHeader();
		initCommonHeader(c);
		c.module=module;
		c.position=position;
		c.appName=appName;
		c.packageName=packageAppName;
		c.appId=appId;
		c.appFrom=appFrom;
		return c;
	}
	/**
	 * A banner supplies only appId and appFrom; the name and package stay -1.
	 */
	public static ShowHeader getShowHeader(String module,BannerEntity.BannersBean info) {
		ShowHeader c=new ShowHeader();
		initCommonHeader(c);
		c.module=module;
		c.position="-1";
		c.appName="-1";
		c.packageName="-1";
		c.appId=info.getAppId();
		c.appFrom=info.getAppFrom();
		return c;
	}
	public static ShowHeader getShowHeader(String module,AppBean.AppInfo info,String position) {
		ShowHeader c=new ShowHeader();
		initCommonHeader(c);
		c.module=module;
		c.position=position;
		c.appName=info.getName();
		c.packageName=info.getPackageName();
		c.appId=info.getId();
		c.appFrom=info.getFrom();
		return c;
	}
	/**
	 * Same mapping as the AppInfo form, reading the same four getters from an ApkBean.
	 */
	public static ShowHeader getShowHeader(String module,RecomBean.ApkBean info,String position) {
		ShowHeader c=new ShowHeader();
		initCommonHeader(c);
		c.module=module;
		c.position=position;
		c.appName=info.getName();
		c.packageName=info.getPackageName();
		c.appId=info.getId();
		c.appFrom=info.getFrom();
		return c;
	}

	/**
	 * The gift id and gift name are always -1, and DetailHeader fixes op to detail.
	 */
	public static DetailHeader getDetailHeader(String type,String module,String appName,String appId,String appFrom){
		DetailHeader detailHeader=new DetailHeader();
		initCommonHeader(detailHeader);

		detailHeader.type=type;
		detailHeader.module=module;
		detailHeader.giftId="-1";
		detailHeader.giftName="-1";
		detailHeader.appName=appName;
		detailHeader.appId=appId;
		detailHeader.appFrom=appFrom;
		return detailHeader;
	}
}
