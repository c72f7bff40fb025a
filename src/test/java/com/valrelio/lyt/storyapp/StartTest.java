/*
 * Checks app start: the application object must hold a 320 by 470 screen size, the launcher's
 * intent must target MainActivity, and the main screen must show main_yaya.
 */
package com.valrelio.lyt.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrelio.lyt.storyapp.util.MyApplication;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void launcherStoresScreenSizeAndOpensMainScreen() {
		assertEquals(320, MyApplication.screemW);
		assertEquals(470, MyApplication.screemH);
		assertEquals(MainActivity.class.getName(), fromLauncher.getComponent().getClassName());
		assertTrue(launch().get().findViewById(R.id.main_yaya).isShown());
	}
}
