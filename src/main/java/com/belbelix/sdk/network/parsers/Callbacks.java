/*
 * Keeps an ad's click and impression tracking URLs as unmodifiable lists, built from a JSON object
 * with "click" and "impression" arrays or copied from an existing instance through newBuilder().
 * The private UrlList copies or filters its source. Builder.build() substitutes an empty list for
 * any array that was absent, so both public fields are never null.
 */
package com.belbelix.sdk.network.parsers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Callbacks {

    public final List<String> clickUrls;
    public final List<String> impressionUrls;

    private Callbacks(List<String> clickUrls, List<String> impressionUrls) {
        this.clickUrls = Collections.unmodifiableList(clickUrls);
        this.impressionUrls = Collections.unmodifiableList(impressionUrls);
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {

        private UrlList clickUrls;
        private UrlList impressionUrls;

        /**
         * Each origin list is copied into a new ArrayList by UrlList.
         */
        public Builder(Callbacks origin) {
            this.clickUrls = new UrlList(origin.clickUrls);
            this.impressionUrls = new UrlList(origin.impressionUrls);
        }

        public Builder(JSONObject json) {
            // A null json, or one lacking either array, leaves that field null until build()
            // replaces it with an empty list.
            parseJson(json);
        }

        private void parseJson(JSONObject json) {
            if (json != null) {
                if (json.optJSONArray("click") != null) {
                    this.clickUrls = new UrlList(json.optJSONArray("click"));
                }
                if (json.optJSONArray("impression") != null) {
                    this.impressionUrls = new UrlList(json.optJSONArray("impression"));
                }
            }
        }

        public Callbacks build() {
            if (clickUrls == null) {
                this.clickUrls = new UrlList();
            }
            if (impressionUrls == null) {
                this.impressionUrls = new UrlList();
            }
            return new Callbacks(clickUrls.getUrls(), impressionUrls.getUrls());
        }

    }

    private static class UrlList {

        private List<String> urls;

        UrlList() {
        }

        UrlList(List<String> urls) {
            this.urls = new ArrayList<String>(urls);
        }

        UrlList(JSONArray json) {
            final int length = json.length();
            this.urls = new ArrayList<String>(length);

            for (int i = 0; i < length; i++) {
                // Entries that are missing or empty are dropped, so for ["a", "", "b"] the list
                // holds a and b.
                final String url = json.optString(i, null);
                if (!TextUtils.isEmpty(url)) {
                    this.urls.add(url);
                }
            }
        }

        public List<String> getUrls() {
            return urls == null ? Collections.<String>emptyList() : urls;
        }

    }

}
