/*
 * Stand-in for the Baidu map SDK (location callback), which is not to be had here.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
