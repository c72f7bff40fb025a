/*
 * Stand-in for the Baidu map SDK (reverse geocoding, answered with the nearest city of a small
 * table, as the map service would), which is not to be had here.
 */
package com.baidu.mapapi;

public class MKSearch {
	private static final String[] CITIES = { "北京市", "上海市", "广州市", "深圳市", "杭州市", "拉萨市" };
	private static final double[][] PLACES = { { 39.90, 116.40 }, { 31.23, 121.47 }, { 23.13, 113.26 },
			{ 22.54, 114.06 }, { 30.27, 120.16 }, { 29.65, 91.13 } };
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		double lat = point.getLatitudeE6() / 1E6, lon = point.getLongitudeE6() / 1E6;
		int nearest = 0;
		for (int i = 1; i < PLACES.length; i++) {
			if (distance(PLACES[i], lat, lon) < distance(PLACES[nearest], lat, lon)) {
				nearest = i;
			}
		}
		MKAddrInfo info = new MKAddrInfo();
		info.addressComponents.city = CITIES[nearest];
		listener.onGetAddrResult(info, 0);
		return 0;
	}

	private static double distance(double[] place, double lat, double lon) {
		return (place[0] - lat) * (place[0] - lat) + (place[1] - lon) * (place[1] - lon);
	}
}
