/*
 * Impression event record with the fixed op "show", plus module, position and app identity, all
 * filled by PointEventUtils.
 */
package com.lorretra.launcher.point;

public class ShowHeader extends CommonHeader {
    String op="show";//操作方式
     String module;//模块
    String position;//位置，本来指的是主次顺序
     String appName;
     String packageName;
     String appId;
     String appFrom;
}
