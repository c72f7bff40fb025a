/*
 * Application object that starts the Baidu map engine at launch, follows location updates, turns
 * each location into a city name by reverse geocoding, and fetches that city's weather on a worker
 * thread. Control runs from onCreate to city(). Each location fix updates lat and lon and posts to
 * handler_city, whose callback starts a reverse geocode. A successful address result sets City and
 * calls weather(), which maps City to CityId from an asset file and starts queryWeather. Results
 * come back through handler_weather into static fields, which other code reads through the static
 * getters along with the screen size and shared counters.
 */
package com.valrelio.lyt.storyapp.util;

import android.app.Application;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.valrelio.lyt.storyapp.WeatherForm;
import com.valrelio.lyt.storyapp.WeatherQueryManage;
import com.valrelio.lyt.storyapp.WeatherQueryManageImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {

	public static int list_position = 0;
	/**
	 * Screen size in pixels, 0 until a caller stores it; ListAdapter divides these values to size
	 * its rows.
	 */
	public static int screemW = 0;
	public static int screemH = 0;
	
	public static int light_count = 0;

	
	
	 /**
	  * 获取光感数值
	  */
	 public static int getLight_count() {
		return light_count;
	}

	public static void setLight_count(int light_count) {
		MyApplication.light_count = light_count;
	}

	String City;
	String CityId;
	public static String WEEK;
	public static String TEMP;
	public static String DATE;
	public static String WEATHER;
	public static boolean m_Weather = true;

	private Handler handler_weather;// handler that stores the queried weather
	private Thread thread;//get  weather from the website

	
	public static LocationListener mLocationListener = null;// 定位监听
	private Handler handler_city;	// handlelr to city information
	private MKSearch search = null; // 搜索模块
	/**
	 * Read by handler_city when it builds the GeoPoint, and overwritten by each location fix
	 * before that handler is posted to.
	 */
	double lat = 39.904965;// default
	double lon = 116.327764;// default

	
	
	
	/**
	 * VIEW_UPDATE：视图更新
	 */
	public static final int VIEW_UPDATE = 1;

	public static String getWEEK() {
		return WEEK;
	}

	public static void setWEEK(String wEEK) {
		WEEK = wEEK;
	}

	public static String getTEMP() {
		return TEMP;
	}

	public static void setTEMP(String tEMP) {
		TEMP = tEMP;
	}

	public static String getDATE() {
		return DATE;
	}

	public static void setDATE(String dATE) {
		DATE = dATE;
	}

	public static String getWEATHER() {
		return WEATHER;
	}

	public static void setWEATHER(String wEATHER) {
		WEATHER = wEATHER;
	}

	public static boolean isM_Weather() {
		return m_Weather;
	}

	public static void setM_Weather(boolean m_Weather) {
		MyApplication.m_Weather = m_Weather;
	}
	 
	
	
	
	public BMapManager mBMapMan = null;
	public String mStrKey ="YOUR_BAIDU_MAP_KEY"; //授权码
	boolean m_bKeyRight = true;	// 授权码是否有效
	/**
	 * Set in onCreate so that the static MyGeneralListener can reach the application context and
	 * clear m_bKeyRight.
	 */
	static MyApplication mDemoApp; // 单例模式
	
	/**
	 * 自定义一个监听者类，用于对程序网络状态检测错误进行处理
	 *
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			try{
				// Shows the same toast for every iError; any exception from Toast or from a null
				// mDemoApp is swallowed.
				Toast.makeText(mDemoApp.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			}catch(Exception e){
			}
	
		}

		@Override
		public void onGetPermissionState(int iError) {
			//300表示key验证未通过
			if (iError == 300) {
				//授权Key错误： Please put in correct key
				try{
					// Only code 300 clears m_bKeyRight; every other permission code is ignored.
					Toast.makeText(mDemoApp.getApplicationContext(),
							"请在BMapApiDemoApp.java文件输入正确的授权Key！",
							Toast.LENGTH_LONG).show();
					mDemoApp.m_bKeyRight = false;
				}catch(Exception e){}
			}
		}
	}

	public static int getFail_count() {
		return fail_count;
	}

	public static void setFail_count(int fail_count) {
		MyApplication.fail_count = fail_count;
	}

	public static int fail_count = 0;

	public static int getList_position() {
		return list_position;
	}

	public static void setList_position(int list_position) {
		MyApplication.list_position = list_position;
	}



	public static int getScreemW() {
		return screemW;
	}

	public static void setScreemW(int screemW) {
		MyApplication.screemW = screemW;
	}

	public static int getScreemH() {
		return screemH;
	}

	public static void setScreemH(int screemH) {
		MyApplication.screemH = screemH;
	}

	@Override
	public void onCreate() {
		// Assigned before init, because the listener passed to init reads mDemoApp.
		mDemoApp = this;
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());	
	   city();
		System.out.println("aaaapppllliiiccc");
		System.out.println(WEATHER+"wt"+DATE+"da");

		
	
		super.onCreate();
	}

	/**
	 * 程序强退时，释放地图引擎资源
	 */
	@Override
	public void onTerminate() {
		try{
			// The null check and reset let onTerminate run again without calling destroy twice.
			if (mBMapMan != null) {
				mBMapMan.destroy();
				mBMapMan = null;
			}
		}catch(Exception e){}
		super.onTerminate();
	}


	public  void weather() {

		// With City null, CityId keeps its previous value, possibly null, and queryWeather still
		// runs.
		if (City != null)
			CityId = findId(City);

		// Created on the thread that calls weather(), so handleMessage runs on that thread's
		// looper. The handler is replaced on every call, and a running worker posts to whichever
		// handler the field holds when it finishes.
		handler_weather = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case VIEW_UPDATE:
					// The list that this query filled, which a later query cannot change.
					ArrayList<HashMap<String, String>> message_list = (ArrayList<HashMap<String, String>>) msg.obj;
					// Relies on the fixed order that queryWeather fills: 0 city name, 1 weather, 2
					// temperature, 3 date, 4 week. Entries 0 and 1 are joined with a newline into
					// WEATHER.
					String weather_tv = message_list.get(0).get(
							"message")
							+ "\n"
							+ message_list.get(1).get("message");
					System.out.println(message_list.get(0).get(
							"message")
							+ "\n"
							+ message_list.get(1).get("message")
							+"....");
					MyApplication.setWEATHER(weather_tv);
					System.out.println(MyApplication.WEATHER +"???????");

					String temp_tv = message_list.get(2)
							.get("message");
					MyApplication.setTEMP(temp_tv);
					String date_tv = message_list.get(3).get("message");
					MyApplication.setDATE(date_tv);
					String week_tv = message_list.get(4)
							.get("message");
					MyApplication.setWEEK(week_tv);
					break;
				}

			}
		};	
		try {
			queryWeather();
		} catch (Exception e1) {
		}
	}
	/**
	 * Scans citycode.txt in assets, where each usable line is id=name, and returns the id of the
	 * first line whose name equals the argument exactly. Returns a single space for null or empty
	 * input, null when no line matches, and an empty string if reading fails. With name B, the
	 * line A=B yields A, while A=B=C splits into three parts and is skipped.
	 */
	public String findId(String name) {
		try {
			if (name == null || "".equals(name)) {
				return " ";
			}
			BufferedReader inputReader;
			InputStreamReader inputStreamReader = new InputStreamReader(
					MyApplication.this.getResources().getAssets()
							.open("citycode.txt"));
			inputReader = new BufferedReader(inputStreamReader);
			String line = "";
			// null when the city is not listed
			String str = null;
			while ((line = inputReader.readLine()) != null) {
				String[] split = line.split("=");
				if (split.length != 2) {
					continue;
				}
				if (split[1] == null || "".equals(split[1])) {
					continue;
				}
				if (name.equals(split[1])) {
					str = split[0];
					break;
				}
			}
			inputReader.close();
			return str;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";

	}
	
	
	
	
	
	
	public void queryWeather() throws Exception {
		thread = new Thread() {
			@Override
			public void run() {
				super.run();

				// Stays an array holding one null when CityId is null. Every WF[0] getter below
				// then throws NullPointerException, which is caught and leaves that entry without
				// a message key.
				WeatherForm[] WF = new WeatherForm[1];
				WeatherQueryManage WQM = new WeatherQueryManageImpl();
				if (CityId != null) {
						try{
							WF = WQM.weatherquery(CityId);
						}
						catch(Exception ex)
						{
							// No answer: the weather shown stays as it was.
							return;
						}
					

				}

				// Each query fills a list of its own, so overlapping queries cannot mix.
				ArrayList<HashMap<String, String>> message_list = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> message_map;

				// Five maps are added in the fixed order that handler_weather reads by index; that
				// handler never reads the name labels.
				message_map = new HashMap<String, String>();
				message_map.put("name", "城市:");
				try {
					// String.valueOf turns a null name into the text null, while the other entries
					// store the getter result as returned.
					message_map.put("message", String.valueOf(WF[0].getName()));
				} catch (NullPointerException e) {
				}
				message_list.add(message_map);

				message_map = new HashMap<String, String>();
				message_map.put("name", "天气状况:");
				try {
					message_map.put("message", WF[0].getWeather());
				} catch (NullPointerException e) {
				}
				message_list.add(message_map);

				message_map = new HashMap<String, String>();
				message_map.put("name", "温度:");
				try {
					message_map.put("message", WF[0].getTemp());
				} catch (NullPointerException e) {
				}
				message_list.add(message_map);

				message_map = new HashMap<String, String>();
				message_map.put("name", "日期:");
				try {
					message_map.put("message", WF[0].getDdate());
				} catch (NullPointerException e) {
				}
				message_list.add(message_map);

				message_map = new HashMap<String, String>();
				message_map.put("name", "星期:");
				try {
					message_map.put("message", WF[0].getWeek());
				} catch (NullPointerException e) {
				}
				message_list.add(message_map);


				Message message = new Message();
				// The list travels in obj, and handler_weather casts it back without a type check.
				message.what = VIEW_UPDATE;
				message.obj = message_list;
				// 发送消息
				handler_weather.sendMessage(message);
			}
		};
		thread.start();

	}
	
	/**
	 * 城市信息
	 */
	public void city() {
		// onCreate has already called init with the same key and a new listener, so init runs a
		// second time here before start.
		mBMapMan.init(mStrKey, new MyGeneralListener());
		mBMapMan.start();

		// Any message, whatever its what value, creates a fresh MKSearch and reverse-geocodes the
		// current lat and lon. Returning false lets the Handler's own handleMessage run as well.
		handler_city = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				search = new MKSearch();
				search.init(mBMapMan, new MKSearchListener() {

					@Override
					public void onGetAddrResult(MKAddrInfo res, int error) {

						if (error == 0) {
							// Removes every 市 from the city name before findId uses it as the
							// lookup name; the weather is fetched only when the result code is 0.
							City = res.addressComponents.city.replace("市", "");
							if (City != null)
								try {
									weather();
								} catch (Exception e) {
									e.printStackTrace();
								}
							
						}

					}

					@Override
					public void onGetPoiResult(MKPoiResult res, int type,
							int error) {
					}

					@Override
					public void onGetDrivingRouteResult(MKDrivingRouteResult res,
							int error) {
					}

					@Override
					public void onGetTransitRouteResult(MKTransitRouteResult res,
							int error) {
					}

					@Override
					public void onGetWalkingRouteResult(MKWalkingRouteResult res,
							int error) {
					}

					@Override
					public void onGetBusDetailResult(MKBusLineResult result,
							int iError) {

					}

				});
				// GeoPoint takes microdegrees: the default latitude 39.904965 becomes 39904965
				// after multiplying by 1E6 and truncating to int.
				GeoPoint p2 = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));

				search.reverseGeocode(p2);

				return false;
			}

		});
		// 位置监听
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				try{
				lat = location.getLatitude();
				}catch(Exception e){}
				lon = location.getLongitude();
				// An empty message; handler_city acts on its arrival alone.
				Message message = new Message();
				handler_city.sendMessage(message);

			}
		};
		// Location updates are requested only after start() above, and every fix flows into
		// handler_city.
		mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
	}

}
