/*
 * A single BroadcastReceiver that turns each broadcast into a connected or disconnected flag
 * through LauncherUtils.isNetworkConnected. It then calls the matching method on every registered
 * NetworkListener. The flag and the observer list are static, so they are shared by all instances.
 */
package com.lorretra.launcher.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private static boolean connected = false;
	//singleton
	private static NetworkChangeReceiver instance = null;
	public static synchronized NetworkChangeReceiver getInstance(){
		if(instance==null)
			instance = new NetworkChangeReceiver();
		return instance;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netWorkInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo netWorkInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo curNetInfo = cm.getActiveNetworkInfo();
		// The flag comes only from LauncherUtils; the NetworkInfo values read above do not affect
		// it.
		if(!LauncherUtils.isNetworkConnected(context)){
			connected = false;
		}else
			connected = true;
		notifyObservers();
	}
	
	private static ArrayList<NetworkListener> observers;
	/**
	 * Adding the same listener twice has no effect; observers are called in the order they were
	 * added.
	 */
	public void addObserver(NetworkListener observer){
		if(observers==null)
			observers = new ArrayList<NetworkListener>();
		if(!observers.contains(observer))
			observers.add(observer);
	}
	/**
	 * Every broadcast notifies, even if the state is the same as the last one.
	 */
	private void notifyObservers(){
		if(observers!=null){
			for(int i=0;i<observers.size();++i){
				if(connected)
					observers.get(i).onNetworkConnected();
				else
					observers.get(i).onNetworkDisconnected();
			}
		}
	}

}
