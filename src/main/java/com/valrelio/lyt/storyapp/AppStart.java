/*
 * Startup screen: it measures the display once and stores the width and height as app-wide
 * statics. It then opens the main screen and closes itself.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.ScreemSize;

import java.util.Map;

/**
 * 启动页：测量屏幕尺寸存入 MyApplication，然后进入主界面
 */
public class AppStart extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		// The values are read back by the keys SWIDTH and SHIGH, so these must match the keys
		// ScreemSize puts in its map.
		Map<String, Integer> screem = new ScreemSize().screemSize(this, new DisplayMetrics());
		MyApplication.setScreemW(screem.get("SWIDTH"));
		MyApplication.setScreemH(screem.get("SHIGH"));
		startActivity(new Intent(this, MainActivity.class));
		// Calling finish right after startActivity keeps this screen off the back stack, so Back
		// from the main screen never returns here.
		finish();
	}
}
