// Stand-in for the Mobvista SDK: preloading is a no-op here, as ads are fetched from the market stand-in on load.
package com.mobvista.msdk;

import java.util.Map;

public class MobVistaSDK {

    public void preload(Map<String, Object> properties) {
    }
}
