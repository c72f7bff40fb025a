/*
 * Holds one city's weather report as plain strings. The constructor sets every field once and the
 * getters read them; WeatherQueryManageImpl builds these from the weather JSON.
 */
package com.valrelio.lyt.storyapp;

/**
 * 一个城市的天气：城市名、天气、温度、日期、星期
 */
public class WeatherForm {
	private String name, weather, temp, ddate, week;

	/**
	 * The arguments come in the order name, weather, temp, date, week. All five are Strings, so a
	 * swapped pair still compiles.
	 */
	public WeatherForm(String name, String weather, String temp, String ddate, String week) {
		this.name = name;
		this.weather = weather;
		this.temp = temp;
		this.ddate = ddate;
		this.week = week;
	}

	public String getName() {
		return name;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemp() {
		return temp;
	}

	public String getDdate() {
		return ddate;
	}

	public String getWeek() {
		return week;
	}
}
