/*
 * Robolectric base class for the screen tests. Before each test, static app state is reset and the
 * launcher activity is run, with its outgoing intent captured. Helpers open screens and drive the
 * main looper and the app's clock while real worker threads run. Other helpers map media players
 * back to asset names and read robot commands from the log. Every screen built through open is
 * remembered, so stopWorkers can end its threads after the test.
 */
package com.valrelio.lyt.storyapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.valrelio.lyt.storyapp.util.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The host's part for the tests: media durations, launching, waiting and reading what the app did. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Every clip reports a 1000 ms duration, so moving the clock by CLIP_MS completes exactly one
	 * clip.
	 */
	static final int CLIP_MS = 1000;

	/**
	 * Every activity built by open, in order; stopWorkers walks this list.
	 */
	final List<Activity> opened = new ArrayList<Activity>();
	/**
	 * The intent AppStart sent toward the main screen. launch reuses it, so the main screen gets
	 * what the launcher path gives it.
	 */
	Intent fromLauncher;

	/** What a device gives: touch mode, media durations, the launcher run once, the app's saved state as new. */
	@Before
	public void host() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// Every data source gets duration CLIP_MS and zero preparation delay, so completion
		// listeners fire after exactly that much clock time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0));
		// Each asset descriptor becomes a data source keyed by its offset. This lets clip tell
		// assets apart by rebuilding the key for each one.
		DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
		// These statics outlive a test in the same JVM, so each test resets them before anything
		// runs.
		MyApplication.WEATHER = MyApplication.TEMP = MyApplication.DATE = MyApplication.WEEK = null;
		MyApplication.light_count = MyApplication.fail_count = MyApplication.screemW = MyApplication.screemH = 0;
		// Running AppStart fills screemW and screemH and queues the main-screen start, which the
		// next line takes.
		Robolectric.buildActivity(AppStart.class).setup();
		fromLauncher = nextStarted();
	}

	/** Ends the screens' worker threads, as the end of the app's process would. */
	@After
	public void stopWorkers() throws Exception {
		// TEMP is given a value before each main screen's weather thread is joined. The 1 s join
		// returns even if the thread is still alive.
		MyApplication.TEMP = "";
		for (Activity screen : opened) {
			if (screen instanceof MainActivity && ((MainActivity) screen).weather_td != null) {
				((MainActivity) screen).weather_td.join(1000);
			}
		}
		// Runs whatever those threads posted to the main looper before the stop flags are set.
		shadowOf(Looper.getMainLooper()).idle();
		for (Activity screen : opened) {
			try {
				// The flag is found by reflection because its spelling differs: Personality uses
				// isthreadstop, the other screens use isThreadStop.
				Field stop = screen.getClass().getDeclaredField(screen instanceof Personality ? "isthreadstop" : "isThreadStop");
				stop.setAccessible(true);
				// Setting this flag is what ends the screen's loops; screens without the field
				// land in the catch and are skipped.
				stop.setBoolean(screen, true);
			} catch (NoSuchFieldException e) {
				// this screen has no worker threads
			}
		}
	}

	/** The main screen, as the launcher opens it. */
	ActivityController<MainActivity> launch() {
		return open(MainActivity.class, fromLauncher);
	}

	<T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// setup drives the activity through create, start, postCreate, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		// A 20 ms clock step runs work posted during startup. Window focus is then given the way a
		// device does once the window is shown.
		clockFor(20);
		controller.windowFocusChanged(true);
		// Recorded so stopWorkers can stop this screen's threads.
		opened.add(controller.get());
		return controller;
	}

	<T extends Activity> ActivityController<T> open(Class<T> screen) {
		// An explicit intent with no extras.
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	Intent nextStarted() {
		// Takes and removes the oldest start not yet read, so each start is seen once; it returns
		// null when none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Lets the app's worker threads run for ms of real time while the app's clock keeps pace,
	 * handling what they post one by one.
	 */
	void runFor(long ms, Runnable... afterEach) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The loop ends by wall-clock time. The do-while means even ms = 0 runs one 20 ms step.
		long end = System.currentTimeMillis() + ms;
		do {
			// Each step first sleeps 20 ms of real time so worker threads can post. It then
			// handles the main-looper tasks due within the next 20 ms of app time.
			Thread.sleep(20);
			long until = SystemClock.uptimeMillis() + 20;
			// getNextScheduledTaskTime is zero when nothing is queued, which ends the inner loop.
			for (Duration next = main.getNextScheduledTaskTime(); !next.isZero() && next.toMillis() <= until;
					next = main.getNextScheduledTaskTime()) {
				main.runOneTask();
				// Watchers run after every single task, so a frame shown only between two tasks is
				// still seen.
				for (Runnable watch : afterEach) {
					watch.run();
				}
			}
			// Moves the clock to the end of the step, or not at all if tasks already passed it.
			// For example, uptime 1000 gives until 1020; if tasks left uptime at 1005, the clock
			// moves 15 ms.
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, until - SystemClock.uptimeMillis())));
		} while (System.currentTimeMillis() < end);
	}

	/** Gives the phone a location fix there, as a device would, and waits for what follows. */
	void moveTo(double latitude, double longitude) throws InterruptedException {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The fix goes to the location manager's registered listeners as a network-provider
		// location.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		// 2.5 s of runFor lets the screen's threads act on the fix and post their results.
		runFor(2500);
	}

	/** Moves the app's clock on, so that players reach their ends. */
	void clockFor(long ms) {
		// Runs the main-looper tasks due within ms while moving the clock, so completions
		// scheduled CLIP_MS ahead fire.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The asset (or raw resource) a player was given. */
	String clip(MediaPlayer player) throws Exception {
		// Each .mp3 asset's data source is rebuilt with the offset transform set in host and
		// compared to the player's. If none matches, the player came from a raw resource.
		DataSource source = shadowOf(player).getDataSource();
		for (String name : RuntimeEnvironment.getApplication().getAssets().list("")) {
			if (name.endsWith(".mp3")) {
				try (AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(name)) {
					if (DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()).equals(source)) {
						return name;
					}
				}
			}
		}
		int raw = shadowOf(player).getSourceResId();
		// Raw resources are named by entry name without an extension (backs_puzzle), while assets
		// keep .mp3. The result is null when the player has neither.
		return raw == 0 ? null : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(raw);
	}

	/** The threads still running that screen's code, given up to 2 s to end. */
	List<Thread> workers(Class<? extends Activity> screen) throws InterruptedException {
		List<Thread> running = new ArrayList<Thread>();
		// Polls every 100 ms until no thread shows a frame of the screen's nested classes, or
		// until 2 s pass; it then returns whatever is still running.
		for (long end = System.currentTimeMillis() + 2000;; Thread.sleep(100)) {
			running.clear();
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					// Only classes named Screen$… count, which covers the screen's inner and
					// anonymous classes but not the screen class itself.
					if (frame.getClassName().startsWith(screen.getName() + "$")) {
						running.add(thread.getKey());
						break;
					}
				}
			}
			if (running.isEmpty() || System.currentTimeMillis() > end) {
				return running;
			}
		}
	}

	/** The commands sent to the robot so far. */
	List<Integer> commands() {
		List<Integer> sent = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ComAir5")) {
			// The command number is the second space-separated word of each ComAir5 message; any
			// other format makes this throw.
			sent.add(Integer.valueOf(item.msg.split(" ")[1]));
		}
		return sent;
	}

	void click(View view) {
		view.performClick();
		// 20 ms of clock after the click lets posted work and short animations run.
		clockFor(20);
	}

	View child(View parent, int index) {
		return ((ViewGroup) parent).getChildAt(index);
	}
}
