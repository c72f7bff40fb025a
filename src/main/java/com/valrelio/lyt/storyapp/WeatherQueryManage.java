/*
 * Contract for fetching weather by city code; it returns an array of reports and lets any failure
 * propagate.
 */
package com.valrelio.lyt.storyapp;

public interface WeatherQueryManage {
	/**
	 * 按城市编号查询天气
	 */
	WeatherForm[] weatherquery(String cityId) throws Exception;
}
