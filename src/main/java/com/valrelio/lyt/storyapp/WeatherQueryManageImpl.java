/*
 * Fetches a city's weather page by its code and reads the whole response into memory. It parses
 * the body as JSON and wraps the weatherinfo fields in a one-element WeatherForm array.
 */
package com.valrelio.lyt.storyapp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 从中国天气网读取城市天气，例如 /data/101010100.html 返回
 * {"weatherinfo":{"city":"北京","date_y":"2026年12月16日","week":"星期三","temp1":"3℃~-6℃","weather1":"晴"}}
 */
public class WeatherQueryManageImpl implements WeatherQueryManage {
	static final String WEATHER_URL = "http://m.weather.com.cn/data/";

	@Override
	public WeatherForm[] weatherquery(String cityId) throws Exception {
		// The city code gets an .html suffix. The call blocks on the network, so on Android it
		// must run off the main thread.
		InputStream in = new URL(WEATHER_URL + cityId + ".html").openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Copies the body in 1024-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// Decoding as UTF-8 happens only after the whole body is buffered, so a multi-byte
		// character split across two chunks stays intact.
		JSONObject info = new JSONObject(out.toString("UTF-8")).getJSONObject("weatherinfo");
		// If any of the five keys is missing, getString throws JSONException, which leaves the
		// method as the declared Exception.
		return new WeatherForm[] { new WeatherForm(info.getString("city"), info.getString("weather1"),
				info.getString("temp1"), info.getString("date_y"), info.getString("week")) };
	}
}
