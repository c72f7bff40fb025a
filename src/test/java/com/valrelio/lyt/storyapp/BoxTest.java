/*
 * Tests the box hub and its two games. The why quiz covers spoken questions, answers, a popup list
 * and robot mode. The picture puzzle covers the piece-count choice, start animation, board, result
 * and next level. Tests advance the clock by clip lengths to get past audio and follow navigation
 * through the next started intent. The puzzle helpers chain together: level builds a start intent,
 * board passes through the start animation, and solve drags every piece into place.
 */
package com.valrelio.lyt.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

public class BoxTest extends AppTestBase {

	@Test
	public void boxOpensTheWhyQuizAndThePuzzleAndBackReturns() throws Exception {
		// Parallel arrays: the button at each index must open the screen at the same index.
		int[] buttons = { R.id.button2, R.id.button1, R.id.boxback };
		Class<?>[] screens = { why.class, Puzzle_select.class, MainActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh Box is opened for every button, because each click finishes the screen.
			ActivityController<Box> controller = open(Box.class);
			Box box = controller.get();
			MediaPlayer music = box.player;
			assertEquals("backs_puzzle", clip(music));
			assertTrue(music.isPlaying());
			click(box.findViewById(buttons[i]));
			assertTrue(box.isFinishing());
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
			// Stopping the screen must release its music, leaving the player in END.
			controller.pause().stop();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		}
	}

	boolean answersShown(why quiz) {
		// A question counts as asked only when both answer images are visible.
		return quiz.iv_yes.getVisibility() == View.VISIBLE && quiz.iv_no.getVisibility() == View.VISIBLE;
	}

	@Test
	public void whyQuizAnswersExplainsAndMovesOn() throws Exception {
		ActivityController<why> controller = open(why.class);
		why quiz = controller.get();
		assertEquals("w2.mp3", clip(quiz.player));
		// The answers stay hidden while the question clip plays and appear once its 1000 ms run
		// out.
		assertFalse(answersShown(quiz));
		clockFor(CLIP_MS);
		assertTrue(answersShown(quiz));
		// Answering no to w2 plays answ_yes, then the explanation w2a, then the next question w3.
		// Each clip starts when the previous one ends.
		click(quiz.iv_no);
		assertFalse(answersShown(quiz));
		assertEquals("answ_yes.mp3", clip(quiz.player));
		clockFor(CLIP_MS);
		assertEquals("w2a.mp3", clip(quiz.player));
		clockFor(CLIP_MS);
		assertEquals("w3.mp3", clip(quiz.player));

		clockFor(CLIP_MS);
		// With video_mode tapped, a yes to w3 plays answ_no, and two clip lengths later w3 again
		// instead of the next question.
		click(quiz.song_list.findViewById(R.id.video_mode));
		click(quiz.iv_yes);
		assertEquals("answ_no.mp3", clip(quiz.player));
		clockFor(2 * CLIP_MS);
		assertEquals("w3.mp3", clip(quiz.player));

		click(quiz.findViewById(R.id.whyphone1));
		assertTrue(quiz.ppw.isShowing());
		ListView rows = quiz.song_list.findViewById(R.id.story_list);
		// performItemClick needs a row view, so one is built from the adapter for position 4;
		// tapping it closes the popup and jumps to w5.
		rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
		assertFalse(quiz.ppw.isShowing());
		assertEquals("w5.mp3", clip(quiz.player));

		click(quiz.findViewById(R.id.whyback));
		// Leaving saves the current question index, 4 for w5, in memory_pos under why_pos.
		assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("memory_pos", Context.MODE_PRIVATE)
				.getInt("why_pos", -1));
		assertEquals(Box.class.getName(), nextStarted().getComponent().getClassName());
		controller.pause().stop();
		// No thread running why's nested classes may outlive the stopped screen.
		assertEquals(Arrays.asList(), workers(why.class));
	}

	@Test
	public void whyQuizRobotModeSendsItsCommands() throws Exception {
		why quiz = open(why.class).get();
		// whystore1 switches to robot mode: the answers show at once and no clip plays.
		click(quiz.findViewById(R.id.whystore1));
		assertTrue(answersShown(quiz));
		assertFalse(quiz.player.isPlaying());
		click(quiz.iv_yes);
		click(quiz.iv_no);
		// The three clicks together log commands 27, 28 and 29, in that order.
		assertEquals(Arrays.asList(27, 28, 29), commands());
		runFor(2600);
		// After 2.6 s of runFor both answer buttons are clickable.
		assertTrue(quiz.iv_yes.isClickable() && quiz.iv_no.isClickable());
	}

	/** Through the start screen: its animal's sound, then its animation, then the board. */
	Puzzle_Main board(Intent start) throws Exception {
		Puzzle_start_anim intro = open(Puzzle_start_anim.class, start).get();
		// Indexed by pic_count, so the intro's sound is puzzle_ plus the animal at that index;
		// pic_count 2 gives puzzle_long.
		String[] animals = { "niu", "miao", "long", "yang", "zhu", "wa", "hou", "gou", "ji", "ya", "tu" };
		assertEquals("puzzle_" + animals[intro.pic_count], clip(intro.mPlayer0));
		clockFor(CLIP_MS);
		// One clip length ends the sound; 1100 ms more lets the animation finish and start the
		// board.
		clockFor(1100);
		assertTrue(intro.isFinishing());
		Intent next = nextStarted();
		assertEquals(Puzzle_Main.class.getName(), next.getComponent().getClassName());
		// The board must receive the same picture index the intro was given.
		assertEquals(intro.pic_count, next.getIntExtra("pic_count", -1));
		return open(Puzzle_Main.class, next).get();
	}

	@Test
	public void choosingPiecesLeadsToABoardWithThatManyPieces() throws Exception {
		int[] choices = { R.id.rand3, R.id.rand4, R.id.rand5, R.id.rand6 };
		for (int n = 3; n <= 6; n++) {
			Puzzle_select select = open(Puzzle_select.class).get();
			// choices[n - 3] maps n = 3..6 to rand3..rand6.
			click(select.findViewById(choices[n - 3]));
			Intent start = nextStarted();
			assertEquals(n, start.getIntExtra("N", 0));
			Puzzle_Main puzzle = board(start);
			int pieces = 0;
			// Pieces are the images in iv_id that have a drawable, excluding the back0 board
			// itself; there must be exactly n of them.
			for (int id : puzzle.iv_id) {
				if (id != R.id.back0 && ((ImageView) puzzle.findViewById(id)).getDrawable() != null) {
					pieces++;
				}
			}
			assertEquals(n, pieces);
		}
	}

	/** Drags each piece onto its slot, as a finger would, and presses done. */
	Intent solve(Puzzle_Main puzzle) {
		View board = puzzle.findViewById(R.id.back0);
		for (int i = 0; i < puzzle.N; i++) {
			View piece = puzzle.findViewById(puzzle.pass_id[i]);
			int slot = puzzle.position[i];
			// Slots form a two-column grid from the board's top-left corner: slot 3 lies one piece
			// width right and one piece height down.
			int x = board.getLeft() + slot % 2 * piece.getWidth(), y = board.getTop() + slot / 2 * piece.getHeight();
			// The drag distance is measured from where the piece sits now.
			drag(piece, x - piece.getLeft(), y - piece.getTop());
		}
		click(puzzle.findViewById(R.id.spell_sure));
		return nextStarted();
	}

	void drag(View piece, int dx, int dy) {
		long now = SystemClock.uptimeMillis();
		// All three events share one timestamp; the piece sees a press at 0,0 and a move and
		// release at dx,dy.
		piece.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		piece.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, dx, dy, 0));
		piece.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, dx, dy, 0));
	}

	Intent level(int n, int picture) {
		// Builds the intent the piece-count screen would send, with N pieces and picture index
		// picture, skipping that screen.
		return new Intent().setClassName("com.valrelio.lyt.storyapp", Puzzle_start_anim.class.getName())
				.putExtra("N", n).putExtra("pic_count", picture);
	}

	@Test
	public void placedPiecesPassAndNextLevelHasOneMorePieceAndNextPicture() throws Exception {
		Intent result = solve(board(level(5, 2)));
		// A solved board gives isok -1 (absent or set so), while an unsolved one gives 0.
		assertEquals(-1, result.getIntExtra("isok", -1));
		Puzzle_Result pass = open(Puzzle_Result.class, result).get();
		assertEquals("win", clip(pass.mPlayer));
		clockFor(1600);
		click(pass.findViewById(R.id.result_next));
		Intent next = nextStarted();
		// Next starts level N + 1 with the following picture, so 5 and 2 become 6 and 3.
		assertEquals(6, next.getIntExtra("N", 0));
		assertEquals(3, next.getIntExtra("pic_count", -1));
	}

	@Test
	public void leftPiecesFailAndTheThirdFailInARowRestartsAtThree() throws Exception {
		for (int fail = 1; fail <= 3; fail++) {
			Puzzle_Main puzzle = board(level(4, 0));
			// Pressing done without dragging leaves the pieces off their slots, which counts as a
			// fail.
			click(puzzle.findViewById(R.id.spell_sure));
			Intent result = nextStarted();
			assertEquals(0, result.getIntExtra("isok", -1));
			Puzzle_Result retry = open(Puzzle_Result.class, result).get();
			assertEquals("fail", clip(retry.mPlayer));
			clockFor(1600);
			click(retry.findViewById(R.id.result_next));
			// The first two fails retry with 4 pieces. The third fail in a row drops to 3 and logs
			// command 78, once; commands accumulate across iterations.
			assertEquals(fail < 3 ? 4 : 3, nextStarted().getIntExtra("N", 0));
			assertEquals(fail < 3 ? Arrays.asList() : Arrays.asList(78), commands());
		}
	}

	@Test
	public void passingSixOffersAgainFromThreeOrQuit() throws Exception {
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL }) {
			// Each dialog button gets its own fresh pass of the last level, 6 pieces on picture 5.
			Puzzle_Result pass = open(Puzzle_Result.class, solve(board(level(6, 5)))).get();
			assertEquals("win_all", clip(pass.mPlayer));
			clockFor(1600);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(offer.isShowing());
			click(offer.getButton(button));
			assertTrue(pass.isFinishing());
			Intent again = nextStarted();
			// Positive restarts from 3 pieces; neutral finishes the result screen without starting
			// anything.
			if (button == AlertDialog.BUTTON_POSITIVE) {
				assertEquals(3, again.getIntExtra("N", 0));
			} else {
				assertEquals(null, again);
			}
		}
	}
}
