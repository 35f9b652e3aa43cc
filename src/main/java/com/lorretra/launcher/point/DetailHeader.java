package com.lorretra.launcher.point;

/**
 * 主屏页面、搜索相关页面底层埋点，详情类型
 */

public class DetailHeader extends CommonHeader {
    /**
     * op is fixed as "detail", and getDetailHeader always sets the gift fields to "-1".
     */
    String op="detail";//操作方式
     String type;//详情的类型,比如专题，游戏
     String module;//从哪跳转过来的
     String giftId;//礼包ID
     String giftName;//礼包名字
     String appName;//应用名字
     String appFrom;//应用所属榜单
     String appId;//应用id
}
