/*
 * Stand-in for the Baidu map SDK (the address of a reverse geocode), which is not to be had here.
 */
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
