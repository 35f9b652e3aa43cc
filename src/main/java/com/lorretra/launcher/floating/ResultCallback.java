/*
 * Success-or-failure callback; WeatherFetcher calls it from its own worker thread.
 */
package com.lorretra.launcher.floating;

public interface ResultCallback<T> {
	void onSuccess(T result);
	void onFailure(int errorCode, String errorMsg);
}
