/*
 * Holds a list of banners, each an image URL plus the app id and source it points to. All values
 * are strings, and getBanners returns the stored list, null if never filled.
 */
package com.lorretra.launcher.bean;

import java.util.List;

/** Market reply of getDrawerBanner. */
public class BannerEntity {
    private List<BannersBean> banners;

    public List<BannersBean> getBanners() {
        return banners;
    }

    public static class BannersBean {
        private String imageUrl;
        private String appId;
        private String appFrom;
        /** "0" marks a topic image, anything else a pager banner. */
        private String mainBanner;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppFrom() {
            return appFrom;
        }

        public String getMainBanner() {
            return mainBanner;
        }
    }
}
