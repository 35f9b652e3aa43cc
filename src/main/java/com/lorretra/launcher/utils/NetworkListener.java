/*
 * Callbacks for network connect and disconnect changes.
 */
package com.lorretra.launcher.utils;

//network's status
public interface NetworkListener {
	public void onNetworkConnected();
	public void onNetworkDisconnected();
}
