/*
 * Tests the main screen: its idle animation and delayed unlocking of controls, the talking clock,
 * the lamp and its robot command, the family photo dialog and the exit dialog. It also covers taps
 * on the character's head and belly and the transition into each section. Frames change on timed
 * posts, so most checks collect the shown bitmaps after every main-looper task through runFor
 * watchers.
 */
package com.valrelio.lyt.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.valrelio.lyt.storyapp.util.MyApplication;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class MainScreenTest extends AppTestBase {

	static Bitmap shown(ImageView view) {
		// Assumes a BitmapDrawable. Returning the same Bitmap instance lets tests compare against
		// the screen's bitmap fields by identity.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void idleScreenCyclesFramesAndUnlocksControlsAfterStart() throws Exception {
		MainActivity main = launch().get();
		runFor(100);
		// Controls are still locked 100 ms after launch.
		assertFalse(main.findViewById(R.id.bt_main_story).isClickable());
		assertEquals("mainbj.mp3", clip(main.bgMusic));
		assertTrue(main.bgMusic.isPlaying() && main.bgMusic.isLooping());
		runFor(1800);
		// They become clickable by about 1.9 s after launch.
		assertTrue(main.findViewById(R.id.bt_main_story).isClickable());
		Set<Bitmap> leaves = new HashSet<Bitmap>(), boxes = new HashSet<Bitmap>();
		// Within 1.3 s the leaf and box images must each pass through all three of their frames.
		runFor(1300, () -> {
			leaves.add(shown(main.iv_list));
			boxes.add(shown(main.iv_box));
		});
		assertTrue(leaves.containsAll(Arrays.asList(main.leaf4, main.leaf5, main.leaf6)));
		assertTrue(boxes.containsAll(Arrays.asList(main.box1, main.box2, main.box3)));
	}

	List<String> announce(MainActivity main, long time) throws Exception {
		// Wall time is set before tapping the clock, so the announcement speaks that time.
		SystemClock.setCurrentTimeMillis(time);
		click(main.iv_biao);
		List<String> clips = new ArrayList<String>();
		// Records the clip given to cakeM and advances one clip length until istime signals the
		// end of the announcement.
		while (!main.istime) {
			clips.add(clip(main.cakeM));
			clockFor(CLIP_MS);
		}
		return clips;
	}

	@Test
	public void clockSaysTheTimeClipByClip() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is UTC, so the epoch values below give the hours in the assertions.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			MainActivity main = launch().get();
			long day = 1893456000000L; // 2030-01-01 00:00 UTC
			assertEquals(Arrays.asList("nowtime.mp3", "time1.mp3", "time10.mp3", "time3.mp3", "hour.mp3", "time5.mp3",
					"minute.mp3"), announce(main, day + (13 * 60 + 5) * 60000L));
			assertEquals("13点05分", ShadowToast.getTextOfLatestToast());
			assertEquals(Arrays.asList("nowtime.mp3", "time0.mp3", "hour.mp3", "minute.mp3"), announce(main, day + 86400000L));
			assertEquals("00点00分", ShadowToast.getTextOfLatestToast());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void lampTogglesAfterDelayAndKeepsItsStateOnResume() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		runFor(1800);
		// Two taps in a row log nothing for the first 300 ms. By 1.3 s exactly one command, 1, is
		// logged and light_count is 1.
		click(main.iv_deng);
		click(main.iv_deng);
		runFor(300);
		assertTrue(commands().isEmpty());
		runFor(1000);
		assertEquals(Arrays.asList(1), commands());
		assertEquals(1, MyApplication.light_count);
		controller.pause().stop().restart().start().resume();
		// The lit image survives stop and restart; one more tap brings light_count back to 0 and
		// shows the unlit image.
		assertSame(main.bit_deng2, shown(main.iv_deng));
		click(main.iv_deng);
		runFor(1400);
		assertEquals(0, MyApplication.light_count);
		assertSame(main.bit_deng1, shown(main.iv_deng));
	}

	@Test
	public void photoDialogPlaysEachFamilyClip() throws Exception {
		MainActivity main = launch().get();
		click(main.findViewById(R.id.iv_main_photo));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String[] clips = { "f_pa.mp3", "f_ma.mp3", "f_granpa.mp3", "f_grandma.mp3", "f_me.mp3" };
		for (int i = 0; i < clips.length; i++) {
			// The dialog's content holds one layout whose children, in order, are the five family
			// buttons.
			click(child(child(dialog.findViewById(android.R.id.content), 0), i));
			assertEquals(clips[i], clip(main.anim_v));
		}
	}

	@Test
	public void backKeyOffersExitWhereStayClosesAndLeaveTellsTheRobot() throws Exception {
		MainActivity main = launch().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// Child 0 of the exit dialog's layout closes it and stays on the screen.
		click(child(child(exit.findViewById(android.R.id.content), 0), 0));
		assertFalse(exit.isShowing());
		click(main.findViewById(R.id.bt_main_list));
		// Child 4 of the list dialog opens the exit dialog again.
		click(child(child(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), 0), 4));
		exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		// Child 1 leaves: it logs command 0 and finishes the screen.
		click(child(child(exit.findViewById(android.R.id.content), 0), 1));
		assertEquals(Arrays.asList(0), commands());
		assertTrue(main.isFinishing());
	}

	void touch(MainActivity main, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Both events carry the same coordinates, which the caller computes from iv_yaya's window
		// position and size.
		main.iv_yaya.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		main.iv_yaya.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void headTapEatsTheCakeAndBellyTapPlaysTheBelly() throws Exception {
		MainActivity main = launch().get();
		runFor(1800);
		int[] at = new int[2];
		main.iv_yaya.getLocationInWindow(at);
		int height = main.iv_yaya.getHeight();
		// At the horizontal centre, a fifth of the way down the figure, the tap hits the head and
		// starts the cake animation.
		touch(main, at[0] + main.iv_yaya.getWidth() / 2, at[1] + height / 5);
		// Controls stay locked while the cake is eaten.
		assertFalse(main.findViewById(R.id.bt_main_story).isClickable());
		clockFor(200);
		assertEquals("cake.mp3", clip(main.anim_v));
		assertEquals("cake_aiyo.mp3", clip(main.cakeM));
		// The first eating frame may already be up: it can arrive while the cake flies in.
		Set<Bitmap> frames = new HashSet<Bitmap>(Arrays.asList(shown(main.iv_yaya)));
		runFor(2400, () -> frames.add(shown(main.iv_yaya)));
		// Every bitmap in cyaya must appear. Afterwards the figure shows its normal or smiling
		// image and the controls unlock.
		assertTrue(frames.containsAll(Arrays.asList(main.cyaya)));
		assertTrue(Arrays.asList(main.main_yaya, main.main_yaya_smile).contains(shown(main.iv_yaya)));
		assertTrue(main.findViewById(R.id.bt_main_story).isClickable());

		// Five ninths down at mid-screen counts as the belly.
		touch(main, main.ScreamW / 2, at[1] + height * 5 / 9);
		assertEquals("duzi.mp3", clip(main.anim_v));
		frames.clear();
		runFor(4800, () -> frames.add(shown(main.iv_yaya)));
		assertTrue(frames.containsAll(Arrays.asList(main.duziy)));
		assertTrue(Arrays.asList(main.main_yaya, main.main_yaya_smile).contains(shown(main.iv_yaya)));
		assertTrue(main.findViewById(R.id.bt_main_story).isClickable());
	}

	@Test
	public void everyEntryPlaysTheTransitionAndOpensItsScreen() throws Exception {
		// Ids above 3 are buttons on the screen; 0 to 3 are child indexes in the list dialog's
		// layout.
		Object[][] entries = { { R.id.bt_main_story, Story.class }, { R.id.bt_main_music, Music.class },
				{ R.id.bt_main_poetry, Poetry.class }, { R.id.bt_iv_box, Box.class }, { 0, English.class },
				{ 1, MathMain.class }, { 2, Food_cover.class }, { 3, Personality.class } };
		for (Object[] entry : entries) {
			MainActivity main = launch().get();
			runFor(1800);
			int id = (Integer) entry[0];
			if (id > 3) {
				click(main.findViewById(id));
			} else {
				click(main.findViewById(R.id.bt_main_list));
				click(child(child(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), 0), id));
			}
			Set<Bitmap> frames = new HashSet<Bitmap>();
			// null marks a missing drawable. Nulls and the resting image are removed before
			// counting, and at least three other frames show that the transition played.
			runFor(1000, () -> frames.add(main.iv_yaya.getDrawable() == null ? null : shown(main.iv_yaya)));
			assertTrue(main.isFinishing());
			frames.removeAll(Arrays.asList(null, main.main_yaya));
			assertTrue(frames.size() >= 3);
			assertEquals(((Class<?>) entry[1]).getName(), nextStarted().getComponent().getClassName());
		}
		// After all eight launches, no thread running MainActivity's nested classes may remain.
		assertEquals(Arrays.asList(), workers(MainActivity.class));
	}
}
