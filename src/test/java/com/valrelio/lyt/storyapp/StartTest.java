package com.valrelio.lyt.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrelio.lyt.storyapp.util.MyApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
	@Test
	public void launcherStoresScreenAndOpensMainScreen() {
		ActivityController<MainActivity> main = launch();
		assertEquals(320, MyApplication.screemW);
		assertEquals(470, MyApplication.screemH);
		assertTrue(main.get().findViewById(R.id.main_yaya).isShown());
		main.get().isThreadStop = true;
	}
}
