/*
 * Checks, for each of the five player screens in SCREENS, the behaviour they must share: picking
 * from the popup list, saving the position on back, moving to the next clip or repeating at the
 * end of a clip, play and pause, and the commands of robot mode. Story's teardown without back and
 * Poetry's poem text get their own tests. Each Screen reaches into its activity through lambdas,
 * so one loop body drives every screen. open, click, clip, clockFor, runFor, workers and commands
 * come from AppTestBase.
 */
package com.valrelio.lyt.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** The rules the five players share, checked on each of them. */
public class PlayersTest extends AppTestBase {

	/**
	 * One player screen as the tests see it. key is its entry in the "memory_pos" preferences.
	 * saved is the index in clips of the clip it must start on. robot is the first of the eight
	 * commands expected in robot mode, the one sent for the story_machine tap.
	 */
	static class Screen {
		final Class<? extends Activity> type;
		final String key;
		final int saved;
		final List<String> clips;
		final int robot;
		/**
		 * player, prompts and list pull the clip player, the prompt player and the song-list popup
		 * out of the activity, because each screen class has its own fields for them; English's
		 * are named mplayer and songListPopup.
		 */
		final Function<Activity, MediaPlayer> player, prompts;
		final Function<Activity, PopupWindow> list;

		Screen(Class<? extends Activity> type, String key, int saved, String clips, int robot,
				Function<Activity, MediaPlayer> player, Function<Activity, MediaPlayer> prompts,
				Function<Activity, PopupWindow> list) {
			this.type = type;
			this.key = key;
			this.saved = saved;
			// Clip names are given space-separated, in list order and without ".mp3", to match
			// what playing() returns. The split is on one space, so a doubled space would add an
			// empty name and shift every later index.
			this.clips = Arrays.asList(clips.split(" "));
			this.robot = robot;
			this.player = player;
			this.prompts = prompts;
			this.list = list;
		}
	}

	/**
	 * Indices run into clips, so Story starts on s1 (saved 0) and Music on m2 (saved 1). Music's
	 * row 2 is m4, its third name, because the list skips m3.
	 */
	static final Screen[] SCREENS = {
			new Screen(Story.class, "story_pos", 0, "s1 s2 s3 s4 s5 s6 s7 s8", 2, a -> ((Story) a).player,
					a -> ((Story) a).v_mode, a -> ((Story) a).ppw),
			new Screen(Music.class, "music_pos", 1, "m1 m2 m4 m5 m7 m8 m9 m11", 7, a -> ((Music) a).player,
					a -> ((Music) a).v_mode, a -> ((Music) a).ppw),
			new Screen(Poetry.class, "poetry_pos", 1, "p1 p2 p3 p4 p5 p6", 17, a -> ((Poetry) a).player,
					a -> ((Poetry) a).v_mode, a -> ((Poetry) a).ppw),
			new Screen(Personality.class, "per_pos", 1, "per1 per2 per3 per4", 12, a -> ((Personality) a).player,
					a -> ((Personality) a).v_mode, a -> ((Personality) a).ppw),
			new Screen(English.class, "english_pos", 1, "e1 e2 e3 e4 e5", 0x16, a -> ((English) a).player,
					a -> ((English) a).mplayer, a -> ((English) a).songListPopup) };

	/**
	 * Name of the clip the screen's player holds, with ".mp3" removed so it compares with the
	 * names in clips.
	 */
	String playing(Screen screen, Activity player) throws Exception {
		return clip(screen.player.apply(player)).replace(".mp3", "");
	}

	@Test
	public void listPlaysTheChosenItemAndBackSavesWhereToResume() throws Exception {
		for (Screen screen : SCREENS) {
			ActivityController<? extends Activity> controller = open(screen.type);
			Activity player = controller.get();
			// A freshly opened screen must be on the clip at index saved, for example p2 for
			// Poetry.
			assertEquals(screen.clips.get(screen.saved), playing(screen, player));
			click(player.findViewById(R.id.story_phone));
			PopupWindow popup = screen.list.apply(player);
			assertTrue(popup.isShowing());
			ListView rows = popup.getContentView().findViewById(R.id.story_list);
			// Row 2 is built straight from the adapter, with no old view to reuse; its ItemText
			// must carry a non-empty title.
			View row = rows.getAdapter().getView(2, null, rows);
			assertEquals(screen.clips.size(), rows.getCount());
			assertFalse(((TextView) row.findViewById(R.id.ItemText)).getText().toString().isEmpty());
			// Clicking position 2 (id 2) must close the popup and switch playback to clips[2], for
			// example s3 for Story.
			rows.performItemClick(row, 2, 2);
			assertFalse(popup.isShowing());
			assertEquals(screen.clips.get(2), playing(screen, player));

			// After back, pause and stop, no worker for the screen may remain. After destroy,
			// "memory_pos" must hold 2 under the screen's key; the -1 default makes the check fail
			// if nothing was saved. MainActivity must be the next activity started, and a newly
			// opened screen must resume on clips[2].
			click(player.findViewById(R.id.story_back));
			controller.pause().stop();
			assertEquals(Arrays.asList(), workers(screen.type));
			controller.destroy();
			assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("memory_pos", Context.MODE_PRIVATE)
					.getInt(screen.key, -1));
			assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertEquals(screen.clips.get(2), playing(screen, open(screen.type).get()));
		}
	}

	@Test
	public void storyClosedWithoutBackEndsItsTickerAndFreesItsPlayers() throws Exception {
		// Unlike the first test there is no back tap: destroy alone must take both of Story's
		// players to END and leave no worker for Story.
		ActivityController<Story> controller = open(Story.class);
		MediaPlayer story = controller.get().player, prompts = controller.get().v_mode;
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(story).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(prompts).getState());
		assertEquals(Arrays.asList(), workers(Story.class));
	}

	@Test
	public void endOfClipPlaysNextOrSameAndPlayPauseToggles() throws Exception {
		for (Screen screen : SCREENS) {
			Activity player = open(screen.type).get();
			// The controls are looked up in the popup's content view and clicked there, though the
			// popup is never shown in this test.
			View song_list = screen.list.apply(player).getContentView();
			// One clip length of clock moves to index saved+1, for example s2 for Story or m4 for
			// Music. After the video_mode tap, another clip length must leave that same clip
			// playing, so the tap switches to repeating.
			clockFor(CLIP_MS);
			assertEquals(screen.clips.get(screen.saved + 1), playing(screen, player));
			click(song_list.findViewById(R.id.video_mode));
			clockFor(CLIP_MS);
			assertEquals(screen.clips.get(screen.saved + 1), playing(screen, player));
			// Two taps on video_play: the first must pause the clip player and the second must
			// start it again.
			click(song_list.findViewById(R.id.video_play));
			assertFalse(screen.player.apply(player).isPlaying());
			click(song_list.findViewById(R.id.video_play));
			assertTrue(screen.player.apply(player).isPlaying());
		}
	}

	@Test
	public void poetryShowsTheTitleAndLinesOfThePoemPlaying() throws Exception {
		Poetry poetry = open(Poetry.class).get();
		int[] lines = { R.id.tv_poetry, R.id.tv_poetry1, R.id.tv_poetry2, R.id.tv_poetry3, R.id.tv_poetry4 };
		// Poem 1 is where Poetry opens, because its saved index is 1. One clip length after the
		// first check moves on, so poem 2 is checked second.
		for (int poem : new int[] { 1, 2 }) {
			// The five views must show the poem's context line and its four lines, taken from
			// Poetry's own arrays at the same index.
			String[] expected = { poetry.p_context[poem], poetry.p_1[poem], poetry.p_2[poem], poetry.p_3[poem], poetry.p_4[poem] };
			for (int i = 0; i < lines.length; i++) {
				assertEquals(expected[i], ((TextView) poetry.findViewById(lines[i])).getText().toString());
			}
			assertTrue(poetry.findViewById(R.id.po_context_layout).isShown());
			clockFor(CLIP_MS);
		}
	}

	/** Taps a robot control, which must lock the controls until the player's ticks unlock them. */
	void send(Activity player, int control) throws InterruptedException {
		// Right after the tap machine_forme must not be clickable. Time then runs in 100 ms steps
		// until it is clickable again, and the test fails if 3000 ms pass first, that is after 30
		// steps.
		click(player.findViewById(control));
		assertFalse(player.findViewById(R.id.machine_forme).isClickable());
		for (int waited = 0; !player.findViewById(R.id.machine_forme).isClickable(); waited += 100) {
			assertTrue(waited < 3000);
			runFor(100);
		}
	}

	@Test
	public void robotModeSendsTheScreensCommandsAndPrompts() throws Exception {
		int[] controls = { R.id.machine_forme, R.id.machine_player, R.id.machine_next, R.id.machine_mode,
				R.id.story_loud, R.id.story_low, R.id.story_normal };
		String[] prompts = { "loundmode.mp3", "lowmode.mp3", "normolmod.mp3" };
		for (Screen screen : SCREENS) {
			Activity player = open(screen.type).get();
			// Counting from before keeps this screen's commands apart from those sent by earlier
			// screens in the loop.
			int before = commands().size();
			// Entering robot mode must pause the clip player and show the robot controls.
			send(player, R.id.story_machine);
			assertFalse(screen.player.apply(player).isPlaying());
			assertTrue(player.findViewById(R.id.machine_player).isShown());
			for (int i = 0; i < controls.length; i++) {
				send(player, controls[i]);
				// The last three controls, story_loud, story_low and story_normal, must each load
				// their own prompt file into the screen's prompts player.
				if (i >= 4) {
					assertEquals(prompts[i - 4], clip(screen.prompts.apply(player)));
				}
			}
			// Eight taps must produce exactly these eight new commands, in order: the screen's own
			// robot value first, then the same seven for every screen. English's robot value is
			// 0x16, that is 22.
			assertEquals(Arrays.asList(screen.robot, 3, 5, 4, 6, 37, 36, 38), commands().subList(before, commands().size()));
		}
	}
}
