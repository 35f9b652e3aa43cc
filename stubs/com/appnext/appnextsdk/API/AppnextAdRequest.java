// Stand-in for the Appnext SDK's ad request: the number of ads to load.
package com.appnext.appnextsdk.API;

public class AppnextAdRequest {

    private int count;

    public AppnextAdRequest setCount(int count) {
        this.count = count;
        return this;
    }

    int getCount() {
        return count;
    }
}
