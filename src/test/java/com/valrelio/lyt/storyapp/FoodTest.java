/*
 * Tests the food section. The cover plays a frame animation and then opens the galleries. Each
 * gallery opens an introduction card for the tapped picture, and each card speaks the food, shows
 * its name and sends a robot command when tapped. tap clicks a gallery item, returns the card
 * intent, then cycles window focus the way opening and closing the card would.
 */
package com.valrelio.lyt.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FoodTest extends AppTestBase {
	/**
	 * Indexed by gallery number, which is also the tens digit of each card's id.
	 */
	static final int[] GALLERIES = { R.id.gallery1, R.id.gallery2, R.id.gallery3, R.id.gallery4 };

	@Test
	public void coverShowsItsFramesThenOpensTheGalleries() throws Exception {
		Food_cover cover = open(Food_cover.class).get();
		assertEquals("food_back", clip(cover.player));
		List<Integer> frames = new ArrayList<Integer>();
		// Records each distinct background resource in first-seen order and ignores a missing
		// background.
		Runnable watch = () -> {
			int frame = cover.anim.getBackground() == null ? 0 : shadowOf(cover.anim.getBackground()).getCreatedFromResId();
			if (frame != 0 && !frames.contains(frame)) {
				frames.add(frame);
			}
		};
		// Run once before runFor so a frame already up at the start is not missed.
		watch.run();
		runFor(2000, watch);
		// Over 2 s the cover must show back2 through back8 in order and then hand over to Food.
		assertEquals(Arrays.asList(R.drawable.back2, R.drawable.back3, R.drawable.back4, R.drawable.back5,
				R.drawable.back6, R.drawable.back7, R.drawable.back8), frames);
		assertTrue(cover.isFinishing());
		assertEquals(Food.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void coverLeftForAMomentStillOpensTheGalleries() throws Exception {
		// Stopping the cover at once must not cancel its move to the galleries.
		open(Food_cover.class).pause().stop();
		runFor(2000);
		assertEquals(Food.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** Taps the picture at that position of a gallery and returns the card it opens. */
	Intent tap(ActivityController<Food> food, int gallery, int position) {
		Gallery pictures = food.get().findViewById(GALLERIES[gallery]);
		// The item is chosen by position; the view passed is only the currently selected one.
		pictures.performItemClick(pictures.getSelectedView(), position, position);
		Intent card = nextStarted();
		// Focus goes away and comes back, as it would when a card opens over the gallery and
		// closes.
		food.windowFocusChanged(false).windowFocusChanged(true);
		return card;
	}

	@Test
	public void eachGalleryOpensTheCardOfThePictureTappedAndBackReturns() throws Exception {
		ActivityController<Food> food = open(Food.class);
		assertEquals("food_back", clip(food.get().mPlayer1));
		for (int gallery = 0; gallery < 4; gallery++) {
			Gallery pictures = food.get().findViewById(GALLERIES[gallery]);
			// Tapping the currently selected item must give id gallery * 10 + 3, for example 13
			// for the second gallery.
			Intent card = tap(food, gallery, pictures.getSelectedItemPosition());
			assertEquals(Food_introduce.class.getName(), card.getComponent().getClassName());
			assertEquals(gallery * 10 + 3, card.getIntExtra("id", -1));
			assertEquals("food_click.mp3", clip(food.get().mPlayer));
		}
		click(food.get().findViewById(R.id.fd_back));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(food.get().isFinishing());
	}

	@Test
	public void cardSaysTheFoodThenATapSendsItsKindAndCloses() throws Exception {
		ActivityController<Food> food = open(Food.class);
		// In gallery 0, position first + id opens the card for food id, so first + 8 opens food 8.
		int first = Integer.MAX_VALUE / 2 - 3;
		// Each row holds the food id, the pinyin and name the card shows, and the command its tap
		// sends.
		Object[][] foods = { { 0, "pú táo", "葡  萄", 31 }, { 8, "hàn bǎo bāo", "汉堡包", 18 } };
		for (Object[] expected : foods) {
			int id = (Integer) expected[0];
			ActivityController<Food_introduce> shown = open(Food_introduce.class, tap(food, 0, first + id));
			Food_introduce card = shown.get();
			assertEquals(expected[1], ((TextView) card.findViewById(R.id.tv_food_py)).getText().toString());
			assertEquals(expected[2], ((TextView) card.findViewById(R.id.tv_food_name)).getText().toString());
			assertEquals("food" + id + ".mp3", clip(card.mPlayer));
			clockFor(2100);
			// After 2100 ms of clock the name panel is visible.
			assertEquals(View.VISIBLE, card.findViewById(R.id.ly_name).getVisibility());
			int before = commands().size();
			click(card.findViewById(R.id.iv_food));
			assertEquals("food_click.mp3", clip(card.mPlayer));
			// Only commands logged after this tap are compared, because earlier cards added their
			// own.
			assertEquals(Arrays.asList(expected[3]), commands().subList(before, commands().size()));
			clockFor(1100);
			// 1100 ms after the tap, the card has closed by itself.
			assertTrue(card.isFinishing());
			MediaPlayer voice = card.mPlayer;
			shown.pause().stop();
			// Stopping the card must end its player.
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(voice).getState());
		}
		Food_introduce card = open(Food_introduce.class, tap(food, 1, first)).get();
		// The back key also closes a card.
		card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(card.isFinishing());
	}
}
