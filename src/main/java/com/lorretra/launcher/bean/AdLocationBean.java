/*
 * Holds the reply as nested per-module AdModel entries, each with its ADSources. Every value,
 * including counts and times, is a String, so callers must parse offercount or updatatime
 * themselves. There are no setters.
 */
package com.lorretra.launcher.bean;

import java.util.ArrayList;

/** Market reply of getadvertiserinfo: refresh time and, per ad module, its update time, offer count and ad sources. */
public class AdLocationBean {
    private String time;
    private ArrayList<AdModel> advertisers;

    public String getTime() {
        return time;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it change the bean; null if never
     * filled.
     */
    public ArrayList<AdModel> getAdvertisers() {
        return advertisers;
    }

    public static class AdModel {
        private String admodule;
        private String updatatime;
        private String offercount;
        private ArrayList<ADSources> adsources;

        public String getAdmodule() {
            return admodule;
        }

        public String getUpdatatime() {
            return updatatime;
        }

        public String getOffercount() {
            return offercount;
        }

        public ArrayList<ADSources> getAdsources() {
            return adsources;
        }

        /** One ad network of a module and its placement id. */
        public static class ADSources {
            private String adversiter;
            private String placementid;

            public String getAdversiter() {
                return adversiter;
            }

            public String getPlacementid() {
                return placementid;
            }
        }
    }
}
