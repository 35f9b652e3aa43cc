package com.lorretra.launcher.point;

/**
 * 行为类型埋点
 */

public class DownloadHeader extends CommonHeader {
    /**
     * Unlike the other headers these fields are public, so code outside this package can set them,
     * such as progressOnCancel.
     */
    public String op="download";//操作方式
    public String type;//类型,比如专题，游戏
    public String module;//从哪跳转过来的
    public String appName;//应用或游戏的名字
    public String packageAppName;
    public String position;//所属推荐位位置 -1：不存在
    public String appFrom;//应用所属榜单
    public String appId;//应用id

     public String downloadType;//下载类型
     public String progressOnCancel; //取消下载时进度
     public String downloadUrl;//	下载地址
}
