/*
 * Groups ad data types as static nested classes; AdItem is a mutable bean whose fields are set one
 * by one through setters and read through getters.
 */
package com.lorretra.launcher.ads;

import android.graphics.Bitmap;

public class AdModels {
    /**
     * One ad entry for the launcher. AdManager fills it from a server app list, with channel fixed
     * to "lorretra" and the icon already loaded as a Bitmap.
     */
    public static class AdItem {
        private String channel;
        /**
         * Stays "-1" until setId is called; AdManager overwrites it with the server's id, which
         * may be null.
         */
        private String id = "-1";
        private String name;
        private String iconUrl;
        private String downloadUrl;
        private String packageName;
        private String displayTime;
        private String from;
        /**
         * Written only through the package-private setCategory and read only by toString; there is
         * no getter.
         */
        private String category;
        /**
         * Has no setter or getter, so it stays false and appears only in toString, under the label
         * isDownload.
         */
        private boolean downloaded;
        private Bitmap iconBitmap;
        /**
         * Defaults to 0.0 until setRating is called.
         */
        private double rating;
        private String description;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getRating() {
            return rating;
        }

        public void setRating(double rating) {
            this.rating = rating;
        }

        public Bitmap getIconBitmap() {
            return iconBitmap;
        }

        public void setIconBitmap(Bitmap iconBitmap) {
            this.iconBitmap = iconBitmap;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getDisplayTime() {
            return displayTime;
        }

        /**
         * Package-private, so only code in com.lorretra.launcher.ads can set it; AdManager passes
         * AdManager.displayTime as a string.
         */
        void setDisplayTime(String displayTime) {
            this.displayTime = displayTime;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        void setCategory(String category) {
            this.category = category;
        }

        /**
         * Includes the Bitmap's own toString for iconBitmap, and leaves out rating and
         * description.
         */
        @Override
        public String toString() {
            return "AD{" +
                    "channel='" + channel + '\'' +
                    ", id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", displayTime='" + displayTime + '\'' +
                    ", from='" + from + '\'' +
                    ", category='" + category + '\'' +
                    ", isDownload=" + downloaded +
                    ", iconBitmap=" + iconBitmap +
                    '}';
        }
    }

}
