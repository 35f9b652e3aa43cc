/*
 * Click event record with the fixed op "click", plus module, resource type, app identity, source
 * and position; PointEventUtils writes "-1" into any field that is unknown.
 */
package com.lorretra.launcher.point;

/**
 * 主屏页面、搜索相关页面底层埋点，点击类型
 */

public class ClickHeader extends CommonHeader {
    String op="click";//操作方式
     String module;//模块
     String resourceType;//主要指一组数据如果预览包含了多种类型数据，那么resourceType加以区分
     String appName;
     String packageAppName;
     String appId;
     String appFrom;
     String position;//位置，本来指的是主次顺序
}
