/*
 * Holds the fields every event record shares; PointEventUtils.initCommonHeader fills all six.
 */
package com.lorretra.launcher.point;

public class CommonHeader {
     String action;
     String channelId; // 渠道id
     String mac; // 网卡mac地址
     String marketVersion;
     String version;
     String userName;
}
