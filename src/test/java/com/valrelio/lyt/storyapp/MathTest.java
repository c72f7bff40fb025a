/*
 * Tests the math section. The menu waits one second before each of its six buttons opens an
 * exercise. Other tests cover each operation's generated questions, scoring and answer display,
 * the 100-question round dialog in mixed mode, and the multiplication table's clips. Exercises are
 * opened with an explicit num extra, and answers are typed through the on-screen keypad.
 */
package com.valrelio.lyt.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MathTest extends AppTestBase {
	/**
	 * DIGITS[d] is the key for digit d, so button1 types 0 and button10 types 9.
	 */
	static final int[] DIGITS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6,
			R.id.button7, R.id.button8, R.id.button9, R.id.button10 };
	/**
	 * The order matters: index i < 4 opens MyMath with num i + 1, bt_all opens it with 0, and
	 * bt_nine opens MutilTable.
	 */
	static final int[] MENU = { R.id.bt_add, R.id.bt_decr, R.id.bt_multi, R.id.bt_divi, R.id.bt_all, R.id.bt_nine };

	/** Frames come only as the clock moves, so that the menu's endless walk cannot hold idle() forever. */
	@Before
	public void framesWithTheClock() {
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void menuAnswersAfterASecondAndOpensEachExercise() throws Exception {
		for (int i = 0; i < MENU.length; i++) {
			MathMain menu = open(MathMain.class).get();
			assertEquals("back_song.mp3", clip(menu.mplayer));
			assertTrue(menu.mplayer.isPlaying() && menu.mplayer.isLooping());
			assertTrue(menu.findViewById(R.id.math_cw).getBackground() instanceof AnimationDrawable);
			click(menu.findViewById(MENU[i]));
			// A tap before one second has passed starts nothing; after 1000 ms of clock the same
			// tap opens the exercise.
			assertNull(nextStarted());
			clockFor(1000);
			click(menu.findViewById(MENU[i]));
			Intent exercise = nextStarted();
			assertEquals((i < 5 ? MyMath.class : MutilTable.class).getName(), exercise.getComponent().getClassName());
			assertEquals(i < 4 ? i + 1 : 0, exercise.getIntExtra("num", 0));
		}
		ActivityController<MathMain> leaving = open(MathMain.class);
		click(leaving.get().findViewById(R.id.iv_back));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(leaving.get().isFinishing());
		leaving.pause().stop();
		clockFor(1000);
	}

	static int shown(MyMath quiz, int id) {
		// Reads a text field as an integer; empty text makes parseInt throw.
		return Integer.parseInt(((TextView) quiz.findViewById(id)).getText().toString());
	}

	void type(MyMath quiz, int value) {
		for (char digit : String.valueOf(value).toCharArray()) {
			// Types each decimal digit in order, so 47 taps DIGITS[4] then DIGITS[7].
			click(quiz.findViewById(DIGITS[digit - '0']));
		}
	}

	MyMath quiz(int operation) {
		// num picks the operation: 1 add, 2 subtract, 3 multiply, 4 divide, 0 mixed.
		return open(MyMath.class, new Intent().setClassName("com.valrelio.lyt.storyapp", MyMath.class.getName())
				.putExtra("num", operation)).get();
	}

	@Test
	public void questionsKeepTheirOperationsRules() {
		for (int operation = 1; operation <= 4; operation++) {
			MyMath quiz = quiz(operation);
			// Sixty fresh questions per operation sample the ranges the generator keeps.
			for (int i = 0; i < 60; i++) {
				int a = shown(quiz, R.id.et1), b = shown(quiz, R.id.et2);
				assertTrue(a >= 0 && b >= 0);
				// Sums stay at most 99 and differences never go negative. Factors start at 1 with
				// a product of at most 100, and division is exact by a nonzero divisor with a
				// quotient of at most 100.
				if (operation == 1) {
					assertTrue(a + b <= 99);
				} else if (operation == 2) {
					assertTrue(a - b >= 0);
				} else if (operation == 3) {
					assertTrue(a >= 1 && b >= 1 && a * b <= 100);
				} else {
					assertTrue(b >= 1 && a % b == 0 && a / b <= 100);
				}
				// bt_try draws the next question.
				click(quiz.findViewById(R.id.bt_try));
			}
		}
	}

	@Test
	public void rightAnswerScoresWrongOneShowsTheAnswer() {
		MyMath quiz = quiz(1);
		// Submitting an empty answer only shows a toast.
		click(quiz.findViewById(R.id.bt_ok));
		assertEquals("还没写答案哦，再算算吧~", ShadowToast.getTextOfLatestToast());
		type(quiz, 123);
		click(quiz.findViewById(R.id.bt_clear));
		assertEquals("", ((TextView) quiz.findViewById(R.id.et3)).getText().toString());

		// A right answer adds a point and clears the field.
		type(quiz, shown(quiz, R.id.et1) + shown(quiz, R.id.et2));
		click(quiz.findViewById(R.id.bt_ok));
		assertEquals("1", ((TextView) quiz.findViewById(R.id.tv_score)).getText().toString());
		assertEquals("", ((TextView) quiz.findViewById(R.id.et3)).getText().toString());

		int answer = shown(quiz, R.id.et1) + shown(quiz, R.id.et2);
		// A wrong answer, here one too many, puts the correct result in et3 and leaves the score
		// alone. It also hides ok until try is tapped.
		type(quiz, answer + 1);
		click(quiz.findViewById(R.id.bt_ok));
		assertEquals(answer, shown(quiz, R.id.et3));
		assertEquals("1", ((TextView) quiz.findViewById(R.id.tv_score)).getText().toString());
		assertEquals(View.INVISIBLE, quiz.findViewById(R.id.bt_ok).getVisibility());
		click(quiz.findViewById(R.id.bt_try));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.bt_ok).getVisibility());
	}

	AlertDialog askRound(MyMath quiz, int questions) {
		for (int i = 0; i < questions; i++) {
			// No round dialog may show before the last requested question is drawn.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			click(quiz.findViewById(R.id.bt_try));
		}
		// The latest dialog may be left over from an earlier round, so isShowing decides.
		AlertDialog round = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(round.isShowing());
		return round;
	}

	@Test
	public void mixedModeOffersAnotherRoundAfterAHundredQuestions() {
		MyMath quiz = quiz(0);
		int a = shown(quiz, R.id.et1), b = shown(quiz, R.id.et2);
		// Mixed mode does not say which operation was drawn. Each candidate is compared to
		// quiz.result and the first match is typed; division is skipped when b is 0.
		int[] answers = { a + b, a - b, a * b, b == 0 ? -1 : a / b };
		for (int answer : answers) {
			if (answer >= 0 && quiz.result == answer) {
				type(quiz, answer);
				click(quiz.findViewById(R.id.bt_ok));
				break;
			}
		}
		assertEquals("1", ((TextView) quiz.findViewById(R.id.tv_score)).getText().toString());
		// The first question plus 99 tries makes 100 and brings up the round dialog.
		AlertDialog round = askRound(quiz, 99);
		// Positive starts a new round at score 0, which needs a full 100 tries; negative then
		// returns to the menu.
		click(round.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("0", ((TextView) quiz.findViewById(R.id.tv_score)).getText().toString());
		round = askRound(quiz, 100);
		click(round.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(quiz.isFinishing());
		assertEquals(MathMain.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void tableRowPlaysItsClip() throws Exception {
		List<MediaPlayer> created = new ArrayList<MediaPlayer>();
		// Every player the app creates is collected, so the newest one belongs to the last tapped
		// row.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
		MutilTable table = open(MutilTable.class).get();
		int[] rows = { R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9 };
		for (int n = 1; n <= 9; n++) {
			click(table.findViewById(rows[n - 1]));
			assertEquals("cc" + n, clip(created.get(created.size() - 1)));
			if (n > 1) {
				// Tapping a new row ends the previous row's player.
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(created.get(created.size() - 2)).getState());
			}
		}
	}
}
