/*
 * Stand-in for the Baidu map SDK (the engine: no key check, since there is no map server to ask), which is not to be had here.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		locationManager.removeAll();
		return true;
	}

	public void destroy() {
		stop();
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
