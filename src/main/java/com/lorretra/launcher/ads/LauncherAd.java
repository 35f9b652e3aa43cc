/*
 * A plain holder with one private field per value, a setter for each field and getters for most.
 * The ad server's texts go into the String fields and the decoded archive images into the Bitmap
 * fields. Button positions are kept as the strings received, so whoever places the buttons must
 * parse them first. No field is checked or given a default, so each getter returns null until its
 * setter has run.
 */
package com.lorretra.launcher.ads;

import android.graphics.Bitmap;

/**
 * The launcher's pop-up ad (ad-push2.php): its texts and buttons, and the images of its archive. An
 * archive of five images holds the ad, the download button (normal, hover, pressed) and one unused
 * image; one of four holds the ad and the second button (normal, hover, pressed).
 */
public class LauncherAd {
    private String adName;
    private String url;
    private String id;
    private String packageName;
    private String from;
    private String name;
    /**
     * Position of the download button over the ad image, stored as text just as it arrived.
     */
    private String downloadButtonX;
    private String downloadButtonY;
    private String downloadUrl;
    /**
     * The second button has the same parts as the download button: position text, a target address
     * and three state images.
     */
    private String btn2X;
    private String btn2Y;
    private String btn2Url;
    private String iconUrl;
    /**
     * md5 and time are stored through their setters, but no getter in this class returns them.
     */
    private String md5;
    private String time;
    /**
     * adBitmap is the first image of the archive in both layouts, because readBitmaps keeps
     * archive order with the main image first.
     */
    private Bitmap adBitmap;
    private Bitmap downloadBitmap;
    private Bitmap downloadHoverBitmap;
    private Bitmap downloadPressedBitmap;
    /**
     * Filled only from the five-image layout and, like md5 and time, it has a setter but no
     * getter.
     */
    private Bitmap bitmap4;
    private Bitmap btn2Bitmap;
    private Bitmap btn2HoverBitmap;
    private Bitmap btn2PressedBitmap;

    /**
     * Every setter stores its argument as given, null included, and replaces any earlier value.
     */
    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadButtonX() {
        return downloadButtonX;
    }

    public void setDownloadButtonX(String downloadButtonX) {
        this.downloadButtonX = downloadButtonX;
    }

    public String getDownloadButtonY() {
        return downloadButtonY;
    }

    public void setDownloadButtonY(String downloadButtonY) {
        this.downloadButtonY = downloadButtonY;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getBtn2X() {
        return btn2X;
    }

    public void setBtn2X(String btn2X) {
        this.btn2X = btn2X;
    }

    public String getBtn2Y() {
        return btn2Y;
    }

    public void setBtn2Y(String btn2Y) {
        this.btn2Y = btn2Y;
    }

    public String getBtn2Url() {
        return btn2Url;
    }

    public void setBtn2Url(String btn2Url) {
        this.btn2Url = btn2Url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The getters return the stored Bitmap itself, so recycling it through one caller affects
     * everyone else holding this ad.
     */
    public Bitmap getAdBitmap() {
        return adBitmap;
    }

    public void setAdBitmap(Bitmap adBitmap) {
        this.adBitmap = adBitmap;
    }

    public Bitmap getDownloadBitmap() {
        return downloadBitmap;
    }

    public void setDownloadBitmap(Bitmap downloadBitmap) {
        this.downloadBitmap = downloadBitmap;
    }

    public Bitmap getDownloadHoverBitmap() {
        return downloadHoverBitmap;
    }

    public void setDownloadHoverBitmap(Bitmap downloadHoverBitmap) {
        this.downloadHoverBitmap = downloadHoverBitmap;
    }

    public Bitmap getDownloadPressedBitmap() {
        return downloadPressedBitmap;
    }

    public void setDownloadPressedBitmap(Bitmap downloadPressedBitmap) {
        this.downloadPressedBitmap = downloadPressedBitmap;
    }

    public void setBitmap4(Bitmap bitmap4) {
        this.bitmap4 = bitmap4;
    }

    public Bitmap getBtn2Bitmap() {
        return btn2Bitmap;
    }

    public void setBtn2Bitmap(Bitmap btn2Bitmap) {
        this.btn2Bitmap = btn2Bitmap;
    }

    public Bitmap getBtn2HoverBitmap() {
        return btn2HoverBitmap;
    }

    public void setBtn2HoverBitmap(Bitmap btn2HoverBitmap) {
        this.btn2HoverBitmap = btn2HoverBitmap;
    }

    public Bitmap getBtn2PressedBitmap() {
        return btn2PressedBitmap;
    }

    public void setBtn2PressedBitmap(Bitmap btn2PressedBitmap) {
        this.btn2PressedBitmap = btn2PressedBitmap;
    }
}
