/*
 * Stand-in for the Baidu map SDK (network and key state callbacks), which is not to be had here.
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
