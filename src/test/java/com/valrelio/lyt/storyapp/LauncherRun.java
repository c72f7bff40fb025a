/*
 * Prints what the main screen shows after a launcher start. Before the start, a WeatherService is
 * running, the location and internet permissions are granted, and a location fix is supplied. The
 * output lists the four weather text views and the entry names of every clickable view that has an
 * id.
 */
package com.valrelio.lyt.storyapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import weatherservice.WeatherService;

/**
 * The README's start: the host's part (the weather stand-in, the permissions and location fix a
 * device would give), then the app from its launcher, then what its main screen shows.
 */
public class LauncherRun extends AppTestBase {
	@Test
	public void start() throws Exception {
		WeatherService service = new WeatherService();
		service.pointHere();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET);
		MainActivity main = launch().get();
		// moveTo waits 2.5 s, letting the screen turn the fix into weather text before it is read.
		moveTo(39.904965, 116.327764);
		StringBuilder shown = new StringBuilder("Main screen (" + main.getClass().getSimpleName() + ")\n");
		for (int id : new int[] { R.id.main_weather_tv, R.id.main_temp_tv, R.id.main_date_tv, R.id.main_week_tv }) {
			shown.append("  ").append(app.getResources().getResourceEntryName(id)).append(": ")
					.append(((TextView) main.findViewById(id)).getText().toString().replace('\n', ' ')).append('\n');
		}
		shown.append("  controls:");
		controls(main.getWindow().getDecorView(), shown);
		System.out.println(shown);
		// The service is stopped only after the screen's text has been read.
		service.stop();
	}

	private void controls(View view, StringBuilder shown) {
		// Views without an id return View.NO_ID (-1) from getId. The > 0 check skips them, so
		// getResourceEntryName is only asked about real ids.
		if (view.isClickable() && view.getId() > 0) {
			shown.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
		}
		// Walks the whole view tree depth first, parents before children.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				controls(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
