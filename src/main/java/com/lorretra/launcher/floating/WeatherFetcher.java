/*
 * Fetches weather JSON on a new thread by sending a seconds timestamp and a signature built from
 * it, then hands the raw response text or a failure to a ResultCallback.
 */
package com.lorretra.launcher.floating;

import com.lorretra.launcher.boot.BootConfig;

import java.util.ArrayList;
import java.util.List;

public class WeatherFetcher {

	private static String serviceUrl = "http://www.vendor.example/new_market/service.php?";
	
	public static void fetchWeather(final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = BootConfig.getBaseUrl() + "xyweather/weather.php";
				String act = "timestamp=";
	            String timestamp = "" + System.currentTimeMillis()/1000;
	            String key = "YOUR_SIGN_KEY";
	            // The signed string is "timestamp=" plus the same seconds value that is sent, then
	            // "&" and the key.
	            String sign = SystemUtils.getSign(act+timestamp+"&"+key);
	            List<NamedValue> pairs = new ArrayList<NamedValue>();
	            pairs.add(new NameValuePair("timestamp", timestamp));
	            pairs.add(new NameValuePair("sign", sign));
	            String json = HttpUtils.request(url, pairs);
	            // An empty response becomes onFailure(0, "error"). Both callbacks run on this
	            // worker thread, so UI work must be posted elsewhere.
	            if (json.equals("") || json.length() == 0) {
	            	callback.onFailure(0, "error");
	            } else {
	            	callback.onSuccess(json);
	            }
			}
		}).start();
	}
}
