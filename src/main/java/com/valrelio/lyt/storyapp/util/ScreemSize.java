/*
 * Fills the caller's DisplayMetrics from the activity's default display and returns the pixel
 * width and height in a new map under the keys SWIDTH and SHIGH.
 */
package com.valrelio.lyt.storyapp.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

public class ScreemSize {
	/**
	 * 获取屏幕分辨率
	 */
	public Map<String, Integer> screemSize(Activity activity, DisplayMetrics dm) {
		// 获取屏幕分辨率
		
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Map<String, Integer> screemmap = new HashMap<String, Integer>();
		// 屏幕宽度
		int screemWidth = dm.widthPixels;
		// 屏幕高度
		int screamheigth = dm.heightPixels;
		screemmap.put("SWIDTH", screemWidth);
		screemmap.put("SHIGH", screamheigth);
		return screemmap;
	}
}
