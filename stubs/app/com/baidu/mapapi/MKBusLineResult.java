/*
 * Stand-in for the Baidu map SDK (a search result type; only its name is used), which is not to be had here.
 */
package com.baidu.mapapi;

public class MKBusLineResult {
}
