/*
 * Stand-in for the Baidu map SDK (the parts of an address), which is not to be had here.
 */
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
