/*
 * Checks that MainActivity turns a location into weather text. The Before step starts the local
 * WeatherService and routes plain HTTP to it. moveTo feeds a position, and the assertions read the
 * four text views and the location listeners still registered. A known city must fill the texts
 * and end location updates; an unknown one must leave both as they were.
 */
package com.valrelio.lyt.storyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.LocalDate;

import weatherservice.WeatherService;

public class WeatherTest extends AppTestBase {
	WeatherService service;
	ShadowLocationManager locations;

	@Before
	public void weatherService() throws Exception {
		service = new WeatherService();
		service.pointHere();
		locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	@After
	public void stopService() {
		service.stop();
		// The proxy settings apply to the whole JVM, so they are cleared once the server is
		// stopped; otherwise later HTTP in the same JVM would still go to the stopped server's
		// port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void locationBringsThatCitysWeatherThenUpdatesStop() throws Exception {
		MainActivity main = launch().get();
		// 31.2, 121.5 is nearest to the stub search's 上海市 (31.23, 121.47). The service's entry for
		// that city gives 多云 and 9℃~3℃, and the weather view joins the city and the weather with a
		// newline.
		moveTo(31.2, 121.5);
		LocalDate today = LocalDate.now();
		assertEquals("上海\n多云", text(main, R.id.main_weather_tv));
		assertEquals("9℃~3℃", text(main, R.id.main_temp_tv));
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日",
				text(main, R.id.main_date_tv));
		assertTrue(text(main, R.id.main_week_tv).startsWith("星期"));
		// Once the weather has been shown, no location listener may remain registered.
		assertTrue(locations.getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void unknownCityOrRefusedAnswerLeavesTextsAsTheyWere() throws Exception {
		MainActivity main = launch().get();
		moveTo(29.6, 91.1); // 拉萨, not in citycode.txt
		moveTo(30.3, 120.2); // 杭州, which the service does not know
		// Neither place may change any of the four views from their empty start, and the location
		// listener must stay registered.
		for (int id : new int[] { R.id.main_weather_tv, R.id.main_temp_tv, R.id.main_date_tv, R.id.main_week_tv }) {
			assertEquals("", text(main, id));
		}
		assertFalse(locations.getRequestLocationUpdateListeners().isEmpty());
	}
}
