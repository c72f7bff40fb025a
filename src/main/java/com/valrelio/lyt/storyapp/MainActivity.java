/*
 * Runs a home screen with weather text, an animated character with tap zones, a lamp toggle, a
 * spoken clock and buttons that open other screens, over looping background music played from
 * assets. Worker threads never touch views: a 260 ms tick thread, an animation thread and a short
 * lamp thread post Messages to handler, and weather() posts to hds. A tap sets intent, td_id and
 * isanim; the animation thread sees isanim and sends the frame sequence for td_id, and the
 * handler's last message either restores input or finishes and starts the chosen screen. Shared
 * flags such as isThreadStop, isanim, ischange and isinother tie threads, handlers and input
 * together, and onStop releases players, bitmaps and threads once isstop is set.
 */
package com.valrelio.lyt.storyapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.LocationListener;
import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import generalplus.com.GPLib.ComAir5Wrapper;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the touch listener for the character view; detaching and reattaching it is how that view
 * is locked during animations.
 */
public class MainActivity extends Activity implements View.OnTouchListener {
	public static final int VIEW_UPDATE = 1;
	private Context context;
	Thread artd_id;
	Thread light_td;
	Thread weather_td;
	Bitmap box, box3, box1, leaf3, leaf4, leaf5, leaf6;
	Bitmap box2, main_yaya, main_yaya_smile, cake;
	ImageView iv_box, iv_list, iv_yaya, iv_cake, iv_zp, iv_sz, iv_biao,
			iv_book, iv_music, iv_deng;
	TextView weather_tv, temp_tv, date_tv, week_tv;
	LinearLayout main_layout;
	Animation scale, trans;
	AnimationSet set;
	Bitmap bit_deng1, bit_deng2, cyaya2;
	static URL url = null;
	static URLConnection uc = null;
	Intent intent;
	static Date date;
	static long ld;
	/**
	 * Written and read from worker threads as well as the main thread: isanim wakes the animation
	 * thread, isexit makes onStop end the process, and isinother keeps Back from opening the exit
	 * dialog during a transition or animation.
	 */
	volatile boolean isanim, isexit, isinother;
	float upX, upY, downX, downY;
	/**
	 * Window positions of the character and cake saved on ACTION_DOWN; ACTION_UP and anima measure
	 * against them.
	 */
	int yayaX, yayaY, cakeX, cakeY;
	int td_id;
	int i32Cmd;
	boolean isdeng = false;

	MyApplication app;
	// 百度地图所需要的代码
	LocationListener mLocationListener = null;
	String CityId, City;
	/**
	 * Binds the views and gives them their first bitmaps, so MyPicScale must have run before it.
	 */
	public void selectID() {

		weather_tv = (TextView) findViewById(R.id.main_weather_tv);
		temp_tv = (TextView) findViewById(R.id.main_temp_tv);
		date_tv = (TextView) findViewById(R.id.main_date_tv);
		week_tv = (TextView) findViewById(R.id.main_week_tv);
		weather_tv.setTextColor(Color.BLACK);
		temp_tv.setTextColor(Color.BLACK);
		date_tv.setTextColor(Color.BLACK);
		week_tv.setTextColor(Color.BLACK);

		iv_box = (ImageView) findViewById(R.id.bt_iv_box);
		iv_box.setImageBitmap(box1);
		iv_list = (ImageView) findViewById(R.id.bt_main_list);
		iv_list.setImageBitmap(leaf3);
		iv_yaya = (ImageView) findViewById(R.id.main_yaya);
		iv_yaya.setImageBitmap(main_yaya);
		iv_cake = (ImageView) findViewById(R.id.main_cake);
		iv_cake.setImageBitmap(cake);
		main_layout = (LinearLayout) findViewById(R.id.container);
		main_layout.setBackgroundResource(R.drawable.mainback_iv);

		iv_yaya.setOnTouchListener(this);
		iv_deng = (ImageView) findViewById(R.id.iv_main_deng);
		
		// ivs was built at construction from fields that were all still null, so it must be
		// refilled by id here before anything toggles clickability through it.
		for (int i = 0; i < ivs_l; i++) {
			ivs[i] = (ImageView) findViewById(iv_id[i]);
		}
		
		iv_biao = (ImageView) findViewById(R.id.iv_main_clock_1);

	}
	

	/**
	 * While true, tick messages may swap the idle and smiling faces; it is cleared whenever
	 * another sequence owns the character view.
	 */
	boolean ischange = true;

	public void all_run_td() {
		artd_id = new Thread(new Runnable() {

			public void run() {
				if (!isThreadStop) {
					// Counting from -6 makes the first six ticks carry a negative arg1. Tick -6
					// locks the buttons and tick -1 unlocks them, about 5 × 260 ms ≈ 1.3 s of
					// lockout at start. From 0 on, arg1 = i % 4 steps the leaf and box frames, one
					// cycle per 1040 ms, and arg2 carries the raw count. It ends with isThreadStop.
					for (int i = -6; !isThreadStop; i++) {
						Message m = new Message();
						m.what = VIEW_UPDATE;
						if (i < 0) {
							m.arg1 = i;
						} else {
							m.arg1 = i % 4;
							m.arg2 = i;
						}
						try {
							if (!isThreadStop) {
								handler.sendMessage(m);
							}
							Thread.sleep(260);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		artd_id.start();
	}

	/**
	 * Loops while isThreadStop is false, checking isanim each pass; a td_id outside 1 to 3 does
	 * nothing. Case 1 leads to another screen, case 2 plays the cake frames and case 3 the duzi
	 * frames.
	 */
	public void anim_td() {
		animtd_id = new Thread(new Runnable() {

			public void run() {
				while (!isThreadStop) {
					if (isanim) {
						switch (td_id) {
						case 1:
							// Setting isThreadStop ends the tick thread and also this loop after
							// the case, so neither runs again before the screen is left.
							isThreadStop = true;

							ischange = false;
							for (int i = 0; i < ivs_l; i++) {
								ivs[i].setClickable(false);
							}
							iv_biao.setClickable(false);
							anim_voice(voice_id[3], anim_v);
							// Sends arg2 values 0 through id_l, five messages 100 ms apart for
							// four frames; the last makes the handler leave the screen.
							for (int i = 0; i <= id_l; i++) {
								Message msg_intent = new Message();
								msg_intent.what = 11;
								msg_intent.arg2 = i;
								handler.sendMessage(msg_intent);
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							break;
						case 2:
							isinother=true;
							ischange = false;
							if (!isThreadStop) {
								// Sends arg1 0 to cyaya.length + 1, that is 0..7 for six frames,
								// 200 ms apart.
								for (int i = 0; i <= cyaya.length + 1; i++) {
									Message msg = new Message();
									msg.what = 5;
									msg.arg1 = i;
									handler.sendMessage(msg);
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							break;
						case 3:
							ischange = false;
							isinother = true;
							if (!isThreadStop) {
								// Eight messages 487 ms apart, about 3.9 s in all, matching the
								// eight steps of handler case 6.
								for (int i = 0; i <= 7; i++) {
									Message msg_c = new Message();
									msg_c.what = 6;
									msg_c.arg1 = i;
									handler.sendMessage(msg_c);
									try {
										Thread.sleep(487);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}
							break;}
						}
					}
			}
			
		});
		animtd_id.setDaemon(true);
		animtd_id.start();
	}

	Thread animtd_id;
	/**
	 * Created with the activity on the main thread, so every view change a worker thread asks for
	 * runs here on that thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {

			int what = msg.what;
			int arg1 = msg.arg1;
			int arg2 = msg.arg2;
			switch (what) {
			case VIEW_UPDATE:
				if (ischange) {
					// arg2 is the raw tick count, so the smile shows one tick in ten: ticks 0, 10,
					// 20 smile and 1-2, 11-12 restore the normal face, one smile per 2.6 s.
					// Startup ticks leave arg2 at 0, so the smile shows then too.
					if (arg2 % 10 == 0) {
						if (ischange) {
							iv_yaya.setImageBitmap(main_yaya_smile);

						}
					} else if (arg2 % 10 == 1 || arg2 % 10 == 2) {
						if (ischange) {
							iv_yaya.setImageBitmap(main_yaya);

						}
					}
				}
				// Frame 3 equals frame 1, so the leaf and box swing back and forth instead of
				// jumping from the last frame to the first.
				if (arg1 == 0) {
					iv_list.setImageBitmap(leaf5);
					iv_box.setImageBitmap(box1);
				} else if (arg1 == 1) {
					iv_list.setImageBitmap(leaf4);
					iv_box.setImageBitmap(box3);
				} else if (arg1 == 2) {
					iv_list.setImageBitmap(leaf6);
					iv_box.setImageBitmap(box2);
				} else if (arg1 == 3) {
					iv_list.setImageBitmap(leaf4);
					iv_box.setImageBitmap(box3);
				} else if (arg1 == -6) {
					iv_biao.setClickable(false);
					iv_yaya.setOnTouchListener(null);
					for (int i = 0; i < ivs_l; i++) {
						ivs[i].setClickable(false);
					}
				} else if (arg1 == -1) {
					for (int i = 0; i < ivs_l; i++) {
						ivs[i].setClickable(true);
					}
					iv_biao.setClickable(true);
					iv_yaya.setOnTouchListener(MainActivity.this);
				}
				break;

			case 5:	
				// arg1 runs 0..7: 0-5 show cyaya frames, 6 matches neither branch so frame 5 holds
				// one more 200 ms step, and 7, equal to yaya_l + 1, returns the character to idle
				// and unlocks input.
				if (msg.arg1 == yaya_l + 1) {
					isanim = false;
					ischange = true;
					isinother = false;
					iv_yaya.setImageBitmap(main_yaya);
					iv_yaya.setOnTouchListener(MainActivity.this);
					for (int i = 0; i < ivs_l; i++) {
						ivs[i].setClickable(true);
					}
					iv_biao.setClickable(true);
					td_id = 0;
				} else if (msg.arg1 < yaya_l) {
					ischange = false;
					iv_yaya.setImageBitmap(cyaya[msg.arg1]);
				}

				break;
			case 6:
				// Same layout as case 5 with duziy: 0-5 show frames, 6 holds, 7 restores. Every
				// message here also dismisses a showing dialog.
				if (msg.arg1 == 7) {
					isanim = false;
					isinother = false;
					ischange = true;
					iv_yaya.setOnTouchListener(MainActivity.this);
					for (int i = 0; i < ivs_l; i++) {
						ivs[i].setClickable(true);
					}
					iv_biao.setClickable(true);
					iv_yaya.setImageBitmap(main_yaya);
					td_id = 0;
				} else if (msg.arg1 < 6) {
					ischange = false;
					iv_yaya.setImageBitmap(duziy[msg.arg1]);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case 10:
				// delay_light sends arg1 0 then 1 and only 1 acts, so the lamp flips about 800 ms
				// after the tap. light_count 0 becomes 1 with the second bitmap, anything else
				// becomes 0 with the first, and islight lets open_light act again.
				if (arg1 == 1) {
					m_ComAir5.PlayComAirCmd(1, 1);
					if (MyApplication.light_count == 0) {
						MyApplication.setLight_count(1);
						iv_deng.setImageBitmap(bit_deng2);

					} else {
						iv_deng.setImageBitmap(bit_deng1);
						MyApplication.setLight_count(0);
					}
					iv_deng.setClickable(true);
					ischange = true;
					islight = true;
				}
				break;
			case 11:
				// arg2 0-3 show the xiaoshi frames, W/1.8 wide and 1.835 times that tall (600 by
				// about 1101 for W = 1080). arg2 equal to id_l leaves for the screen in intent,
				// drops the dialogs and sets isstop so onStop frees players and bitmaps.
				if (arg2 == id_l) {
					isanim = false;
					iv_yaya.setImageBitmap(null);
					finish();
					ischange = false;
					startActivity(intent);

					if (dialog != null) {
						if (dialog.isShowing()) {

							dialog.dismiss();
						}

					}

					removeDialog(1);
					removeDialog(2);
					dialog = null;
					System.gc();
					isstop = true;
					td_id = 0;
				} else {
					box = pis.picScale(context, id[msg.arg2], ScreamW / 1.8f,
							ScreamW / (1.8f) * 1.8349514f);
					iv_yaya.setImageBitmap(box);
				}

				break;
			}

			return true;
		}
	});
	boolean isstop;
	int[] iv_id = { R.id.bt_iv_box, R.id.bt_main_list, R.id.main_yaya,
			R.id.iv_main_photo, R.id.bt_main_poetry, R.id.iv_main_deng,
			R.id.bt_main_music, R.id.bt_main_story, R.id.main_cake };
	/**
	 * Index order follows iv_id, so ivs[5] is the lamp view that open_light locks.
	 */
	ImageView[] ivs = { iv_box, iv_list, iv_yaya, iv_zp, iv_sz, iv_deng,
			iv_music, iv_book, iv_cake };
	int ivs_l = ivs.length;
	volatile boolean isThreadStop = false;
	int[] yaya = { R.drawable.ycake3, R.drawable.ycake4, R.drawable.ycake5,
			R.drawable.ycake6, R.drawable.ycake7, R.drawable.ycake8 };
	int yaya_l = yaya.length;
	Bitmap[] cyaya = new Bitmap[yaya_l];
	int[] duzit = { R.drawable.duzi01, R.drawable.duzi02, R.drawable.duzi03,
			R.drawable.duzi04, R.drawable.duzi05, R.drawable.duzi06 };
	Bitmap[] duziy = new Bitmap[duzit.length];
	/**
	 * Cleared by open_light and set again when the lamp change lands, so taps during the 800 ms
	 * delay start no second toggle.
	 */
	boolean islight = true;
	/**
	 * False while a time readout plays; GetTime ignores taps until it is true again.
	 */
	boolean istime = true;

	int time_play_count = 0;
	boolean isIntent = false;

	int[] id = { R.drawable.xiaoshi1, R.drawable.xiaoshi2, R.drawable.xiaoshi3,
			R.drawable.xiaoshi4 };
	int id_l = id.length;
	boolean bduzi = true;
	boolean flag = true;
	/**
	 * cakeM carries the time readout and cake_aiyo.mp3, anim_v carries clicks and effect clips,
	 * and bgMusic loops mainbj.mp3.
	 */
	MediaPlayer cakeM = new MediaPlayer();
	MediaPlayer bgMusic = new MediaPlayer();
	MediaPlayer anim_v = new MediaPlayer();
	/**
	 * Static, so every instance shares one wrapper configured by setComairParms.
	 */
	public static ComAir5Wrapper m_ComAir5 = new ComAir5Wrapper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: MyPicScale makes the bitmaps selectID puts into views, and the tick
		// and animation threads start only after the views they update exist.
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);

		// 初始化常用变量参数
		context = this;
		// The editor is committed only on the exit path in onStop.
		preferences = getSharedPreferences("memory_pos", MODE_APPEND);

		editor = preferences.edit();
		assetManager = getAssets();
		try {
			// An asset inside the package is passed as a file descriptor with its start offset and
			// length, and prepared here so onResume can start it at once.
			assetFileDescriptor = assetManager.openFd("mainbj.mp3");
			descriptor = assetFileDescriptor.getFileDescriptor();
			bgMusic.setDataSource(descriptor,
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			bgMusic.prepare();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Lets code on the main thread do disk and network work without policy violations.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		weather();

		// 缩放图片
		MyPicScale();

		// 选择控件
		selectID();
		// 加载comair参数
		setComairParms();

		// 调用多线程
		all_run_td();

		// 调用动画运行线程
		anim_td();

		app = (MyApplication) this.getApplication();

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/pop.ttf");
		weather_tv.setTypeface(typeFace);
		temp_tv.setTypeface(typeFace);
		date_tv.setTypeface(typeFace);
		week_tv.setTypeface(typeFace);
		// These hold the values copied when the activity was built; if Temp was null then,
		// weather() fills the views later through hds.
		weather_tv.setText(We);
		temp_tv.setText(Temp);
		date_tv.setText(Date);
		week_tv.setText(Week);
	}

	String We = MyApplication.WEATHER;
	String Date = MyApplication.DATE;
	String Week = MyApplication.WEEK;
	String Temp = MyApplication.TEMP;

	public void weather() {
		weather_td = new Thread(new Runnable() {
			public void run() {
				// Polls every 500 ms until the temperature is set, then posts once to hds, or until
				// the screen is left. If it is already set, the loop does not run and hds gets no post.
				while (Temp == null && !isThreadStop) {
					We = MyApplication.WEATHER;
					Date = MyApplication.DATE;
					Week = MyApplication.WEEK;
					Temp = MyApplication.TEMP;
					System.out.println("heheheheh");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (Temp != null) {
						System.out.println("hahaha");
						hds.sendEmptyMessage(0);
					}
				}
			}
		});
		weather_td.start();
	}

	/**
	 * Runs once, when weather() first sees a temperature: shows the four strings, then stops
	 * location updates on the application's map manager.
	 */
	Handler hds = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			weather_tv.setText(We);
			temp_tv.setText(Temp);
			date_tv.setText(Date);
			week_tv.setText(Week);
			
			// -----------------------停止定位相关开始------------------------
			app.mBMapMan.getLocationManager().removeUpdates(MyApplication.mLocationListener);
			app.mBMapMan.stop();
			// -----------------------停止定位相关结束------------------------
			return false;
		}

	});

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	/**
	 * The lamp image follows the shared light_count, which case 10 and iv_leave change, so it is
	 * resynced whenever the screen returns; the music restarts looping.
	 */
	protected void onResume() {
		super.onResume();
		if (MyApplication.light_count == 0) {
			iv_deng.setImageBitmap(bit_deng1);
		} else {
			iv_deng.setImageBitmap(bit_deng2);
		}

		if (bgMusic != null) {
			bgMusic.start();
			bgMusic.setLooping(true);
		}
	}

	PicScale pis = new PicScale();
	/**
	 * Read once when the activity is built; bitmap, dialog and touch sizes derive from it.
	 */
	int ScreamW = MyApplication.screemW;
	/**
	 * Index n holds the clip for digit n; GetTime appends index 10 after each nonzero tens digit.
	 */
	String[] time_idall = { "time0.mp3", "time1.mp3", "time2.mp3", "time3.mp3",
			"time4.mp3", "time5.mp3", "time6.mp3", "time7.mp3", "time8.mp3",
			"time9.mp3", "time10.mp3" };

	/**
	 * Character frames are W/1.8 wide with a 928:600 height ratio, 600 by 928 for W = 1080; boxes
	 * are W/6 by 0.875 of that, 180 by 157.5; leaves are square at screen height / 9.3; the lamp
	 * is W/3 by W*199/615, 360 by about 349.5.
	 */
	public void MyPicScale() {
		box1 = pis.picScale(context, R.drawable.box1, ScreamW / 6f, ScreamW
				/ 6f * 0.875f);
		box3 = pis.picScale(context, R.drawable.box3, ScreamW / 6f, ScreamW
				/ 6f * 0.875f);
		box2 = pis.picScale(context, R.drawable.box2, ScreamW / 6f, ScreamW
				/ 6f * 0.875f);
		leaf3 = pis.picScale(context, R.drawable.leaf3, MyApplication.screemH / 9.3f,
				MyApplication.screemH / 9.3f);
		leaf4 = pis.picScale(context, R.drawable.leaf4, MyApplication.screemH / 9.3f,
				MyApplication.screemH / 9.3f);
		leaf5 = pis.picScale(context, R.drawable.leaf5, MyApplication.screemH / 9.3f,
				MyApplication.screemH / 9.3f);
		leaf6 = pis.picScale(context, R.drawable.leaf6, MyApplication.screemH / 9.3f,
				MyApplication.screemH / 9.3f);
		main_yaya = pis.picScale(context, R.drawable.main_yaya, ScreamW / 1.8f,
				ScreamW / (1.8f) * (928 / 600.0f));
		main_yaya_smile = pis.picScale(context, R.drawable.main_yaya_smile,
				ScreamW / 1.8f, ScreamW / (1.8f) * (928 / 600.0f));
		cake = pis.picScale(context, R.drawable.cake1, (ScreamW / 3f) * 1,
				ScreamW / 3f);
		cyaya2 = pis.picScale(context, R.drawable.ycake2, ScreamW / 1.8f,
				ScreamW / (1.8f) * (928 / 600.0f));
		bit_deng1 = pis.picScale(context, R.drawable.light1, ScreamW / 3f,
				ScreamW * 199 / 615f);
		bit_deng2 = pis.picScale(context, R.drawable.light2, ScreamW / 3f,
				ScreamW * 199 / 615f);
		for (int i = 0; i < yaya_l; i++) {
			cyaya[i] = pis.picScale(context, yaya[i], ScreamW / 1.8f, ScreamW
					/ (1.8f) * (928 / 600.0f));
		}
		for (int i = 0; i < duzit.length; i++) {
			duziy[i] = pis.picScale(context, duzit[i], ScreamW / 1.8f, ScreamW
					/ (1.8f) * (928 / 600.0f));
		}

	}

	/**
	 * Detaches each bitmap from its view before recycling, since drawing a recycled bitmap throws.
	 * The isRecycled checks let a repeat call skip bitmaps already freed.
	 */
	public void release_pic() {
		main_layout.setBackgroundResource(0);
		iv_box.setImageBitmap(null);
		iv_list.setImageBitmap(null);
		iv_yaya.setImageBitmap(null);
		iv_cake.setImageBitmap(null);
		iv_deng.setImageBitmap(null);
		if (box != null && !box.isRecycled()) {
			box.recycle();
		}
		if (box3 != null && !box3.isRecycled()) {
			box3.recycle();
		}

		if (leaf3 != null && !leaf3.isRecycled()) {
			leaf3.recycle();
		}

		if (leaf4 != null && !leaf4.isRecycled()) {
			leaf4.recycle();
		}

		if (leaf5 != null && !leaf5.isRecycled()) {
			leaf5.recycle();
		}

		if (leaf6 != null && !leaf6.isRecycled()) {
			leaf6.recycle();
		}

		if (box1 != null && !box1.isRecycled()) {
			box1.recycle();
		}

		if (box2 != null && !box2.isRecycled()) {
			box2.recycle();
		}

		if (bit_deng1 != null && !bit_deng1.isRecycled()) {
			bit_deng1.recycle();
		}

		if (bit_deng2 != null && !bit_deng2.isRecycled()) {
			bit_deng2.recycle();
		}

		if (main_yaya != null && !main_yaya.isRecycled()) {
			main_yaya.recycle();
		}

		if (main_yaya_smile != null && !main_yaya_smile.isRecycled()) {
			main_yaya_smile.recycle();
		}

		if (cyaya2 != null && !cyaya2.isRecycled()) {
			cyaya2.recycle();
		}

		if (cake != null && !cake.isRecycled()) {
			cake.recycle();
		}

		for (int i = 0; i < yaya_l; i++) {
			if (cyaya[i] != null && !cyaya[i].isRecycled()) {
				cyaya[i].recycle();
			}
		}
		for (int i = 0; i < duziy.length; i++) {
			if (duziy[i] != null && !duziy[i].isRecycled()) {
				duziy[i].recycle();
			}
		}
		removeDialog(1);
		removeDialog(2);
		removeDialog(3);

		System.gc();

	}

	/**
	 * Plays f_pa.mp3 on anim_v; like every non-click anim_v clip it also cancels a running time
	 * readout.
	 */
	public void pt_pa(View v) {
		anim_voice(voice_id[8], anim_v);
	}

	public void pt_grandpa(View v) {
		anim_voice(voice_id[9], anim_v);
	}

	public void pt_ma(View v) {
		anim_voice(voice_id[7], anim_v);
	}

	public void pt_grandma(View v) {
		anim_voice(voice_id[5], anim_v);
	}

	public void pt_me(View v) {
		anim_voice(voice_id[6], anim_v);
	}

	/**
	 * Two messages, each sent after a 400 ms sleep; handler case 10 acts only on the second.
	 */
	public void delay_light() { // 延时切换开灯关灯
		light_td = null;

		islight = false;
		light_td = new Thread(new Runnable() {
			public void run() {

				for (int i = 0; i < 2; i++) {
					Message ms = new Message();
					ms.what = 10;
					ms.arg1 = i;
					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					handler.sendMessage(ms);
				}
			}
		});
		light_td.start();

	}
	/**
	 * Used by index: 0 and 1 for the cake, 3 for leaving the screen, 4 for the duzi touch, 5 to 9
	 * for the pt_ buttons.
	 */
	String[] voice_id = { "cake.mp3", "cake_aiyo.mp3", "duzi.mp3",
			"intent_sound.mp3", "duzi.mp3","f_grandma.mp3", "f_me.mp3", "f_ma.mp3",
			"f_pa.mp3","f_granpa.mp3"};
	/**
	 * The click plays on every tap, but the toggle starts only when islight is true; the lamp view
	 * stays unclickable until case 10.
	 */
	public void open_light(View v) {
		anim_voice("click_voice.mp3", anim_v);
		if (islight == true) { // 防止快速点击开灯产生异常

			ivs[5].setClickable(false);
			ischange = false;
			delay_light();
		}
	}

	ArrayList<String> time_id = new ArrayList<String>();

	@SuppressLint("ShowToast")
	public void GetTime(View v) {
		if (istime) {
			time_id.clear();
			time_play_count = 0;
			Time t = new Time();
			t.setToNow(); // 取得系统时间。
			int hour = t.hour; // 0-23
			int minute = t.minute;
			int hour_dacade = parseint(hour).get("dacade");
			int hour_unit = parseint(hour).get("unit");
			int minute_dacade = parseint(minute).get("dacade");
			int minute_unit = parseint(minute).get("unit");
			// Digits print without separators, so 9:05 shows as 09点05分.
			Toast.makeText(getApplicationContext(),
					"" + hour_dacade + hour_unit + "点" + minute_dacade
							+ minute_unit + "分", 200).show();
			time_id.add("nowtime.mp3");
			if (hour_dacade > 0) {
				time_id.add(time_idall[hour_dacade]);
				time_id.add(time_idall[10]);
			}
			if (hour_unit > 0) {
				time_id.add(time_idall[hour_unit]);
			}
			// At hour 0 both digits are zero, so time0 alone precedes hour.mp3. A minute of 0 adds
			// no digit clips at all.
			if ((hour_dacade + hour_unit) == 0) {
				time_id.add(time_idall[0]);
			}
			time_id.add("hour.mp3");
			if (minute_dacade > 0) {
				time_id.add(time_idall[minute_dacade]);
				time_id.add(time_idall[10]);
			}
			if (minute_unit > 0) {
				time_id.add(time_idall[minute_unit]);
			}
			time_id.add("minute.mp3");
			time_play();
		}
	}

	public void next() {
		time_play_count++;
	}

	/**
	 * Plays time_id[time_play_count] on cakeM; the completion listener advances and calls
	 * time_play again until the last clip, then frees GetTime and empties the list.
	 */
	public void time_play() {
		istime = false;

		anim_voice(time_id.get(time_play_count), cakeM);

		cakeM.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer m) {
				if (time_play_count < time_id.size() - 1) {
					next();
					time_play();
				} else {
					istime = true;
					time_id.clear();
					time_play_count = 0;
				}
			}
		});
	}

	/**
	 * Splits 0-99 into tens and units: 47 gives dacade 4 and unit 7.
	 */
	public Map<String, Integer> parseint(int num) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("dacade", num / 10);
		map.put("unit", num % 10);
		return map;
	}

	/**
	 * Locks the character, flags a transition and hands off: td_id 1 with isanim makes the
	 * animation thread stop the tick thread, play intent_sound.mp3 and send the xiaoshi frames,
	 * after which case 11 starts Story. The other in_ methods and box take the same path to
	 * another target.
	 */
	public void in_story(View v) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		ischange = false;
		iv_yaya.setOnTouchListener(null);
		anim_voice("click_voice.mp3", anim_v);
		isinother = true;
		intent = new Intent(context, Story.class);
		isanim = true;
		td_id = 1;
	}

	public void in_music(View v) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();

			}
		}
		ischange = false;
		iv_yaya.setOnTouchListener(null);
		anim_voice("click_voice.mp3", anim_v);
		intent = new Intent(context, Music.class);
		isinother = true;
		isanim = true;
		td_id = 1;
	}

	public void in_poetry(View v) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		ischange = false;
		iv_yaya.setOnTouchListener(null);
		isinother = true;
		anim_voice("click_voice.mp3", anim_v);
		intent = new Intent(context, Poetry.class);
		isanim = true;
		td_id = 1;
	}

	public void in_personality(View v) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		anim_voice("click_voice.mp3", anim_v);
		ischange = false;
		iv_yaya.setOnTouchListener(null);
		isinother = true;

		intent = new Intent(context, Personality.class);
		isanim = true;
		td_id = 1;
	}

	public void in_english(View v) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		anim_voice("click_voice.mp3", anim_v);
		ischange = false;
		iv_yaya.setOnTouchListener(null);
		isinother = true;
		intent = new Intent(context, English.class);
		td_id = 1;
		isanim = true;
	}

	public void in_math(View v) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		anim_voice("click_voice.mp3", anim_v);
		ischange = false;
		iv_yaya.setOnTouchListener(null);
		isinother = true;
		intent = new Intent(context, MathMain.class);
		td_id = 1;
		isanim = true;
	}

	/**
	 * dialog must already be set, as dismiss is called with no null check; the exit dialog then
	 * replaces it in the same field.
	 */
	public void in_exit(View v) {
		anim_voice("click_voice.mp3", anim_v);

		dialog.dismiss();
		onCreateDialog(3);
		dialog.show();
	}

	public void in_food(View v) {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		anim_voice("click_voice.mp3", anim_v);
		ischange = false;
		iv_yaya.setOnTouchListener(null);
		isinother = true;
		intent = new Intent(context, Food_cover.class);
		td_id = 1;
		isanim = true;
	}

	/**
	 * onCreateDialog is called directly and its result ignored; it stores the new dialog in the
	 * field that show() uses.
	 */
	public void show_list(View v) {
		anim_voice("click_voice.mp3", anim_v);
		onCreateDialog(1);
		dialog.show();
	}

	public void in_photo(View v) {
		anim_voice("click_voice.mp3", anim_v);
		onCreateDialog(2);

		dialog.show();
	}

	public void box(View v) {
		anim_voice("click_voice.mp3", anim_v);
		ischange = false;
		iv_yaya.setOnTouchListener(null);
		isinother = true;
		intent = new Intent(context, Box.class);
		isanim = true;
		td_id = 1;
	}

	/**
	 * One field for all three dialogs; each onCreateDialog call overwrites it, so only the latest
	 * can be dismissed through it.
	 */
	Dialog dialog;
	WindowManager.LayoutParams lp;
	Window dialogWindow;

	/**
	 * Requires dialog to be set; places its window at x, y with the given size and lets an outside
	 * touch close it.
	 */
	public void new_dialog(View v, int x, int y, int width, int high) {
		dialog.setContentView(v);
		dialogWindow = dialog.getWindow();
		lp = dialogWindow.getAttributes();
		lp.x = x; // 新位置X坐标
		lp.y = y; // 新位置Y坐标
		lp.width = width; // 宽度
		lp.height = high; // 高度

		dialogWindow.setAttributes(lp);

		dialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Dialog 1 sits at x = W/2 - W/8, y = 2% of screen height, W/5 wide and 3/4 of the height;
	 * dialog 2 is W - 30 wide by (W - 30)*231/351, 1050 by 691 for W = 1080; dialog 3 is W*4/5 by
	 * W*2/5. Only id 1 returns it, so callers read the field.
	 */
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.main_list_demo, null);
			dialog = new Dialog(context, R.style.DialogStyle);
			new_dialog(v, (ScreamW / 2 - ScreamW / 8),
					(int) (0.02000001f * MyApplication.screemH), ScreamW / 5, 3 * MyApplication.screemH / 4);
			return dialog;
		} else if (id == 2) {
			View v = LayoutInflater.from(context).inflate(R.layout.iv_photo,
					null);
			dialog = new Dialog(context, R.style.DialogStyle2);
			new_dialog(v, 0, 0, ScreamW - 30, (ScreamW - 30) * 231 / 351);

		} else if (id == 3) {
			View v = LayoutInflater.from(context).inflate(R.layout.main, null);
			dialog = new Dialog(context, R.style.DialogStyle2);
			new_dialog(v, 0, 0, ScreamW * 4 / 5, ScreamW * 2 / 5);

		}
		return super.onCreateDialog(id);
	}

	public void iv_stay(View v) {
		dialog.dismiss();
	}

	/**
	 * Sends ComAir command (0, 1), resets the shared lamp count and finishes with isstop and
	 * isexit set, so onStop releases everything, commits the editor and ends the process.
	 */
	public void iv_leave(View v) {

		m_ComAir5.PlayComAirCmd(0, 1);

		isstop = true;
		ischange = false;

		isexit = true;
		MyApplication.light_count = 0;
		finish();
	}

	/**
	 * Decode and encode sides get the same two properties, so both use 17000 and 200; it runs in
	 * onCreate, before any PlayComAirCmd in this class.
	 */
	private void setComairParms() {
		m_ComAir5
				.SetComAir5Property(
						ComAir5Wrapper.eComAir5PropertyTarget.eComAir5PropertyTarget_Decode
								.ordinal(),
						ComAir5Wrapper.eComAir5Property.eComAir5Property_CentralFreq
								.ordinal(), 17000);
		m_ComAir5
				.SetComAir5Property(
						ComAir5Wrapper.eComAir5PropertyTarget.eComAir5PropertyTarget_Encode
								.ordinal(),
						ComAir5Wrapper.eComAir5Property.eComAir5Property_CentralFreq
								.ordinal(), 17000);
		m_ComAir5
				.SetComAir5Property(
						ComAir5Wrapper.eComAir5PropertyTarget.eComAir5PropertyTarget_Decode
								.ordinal(),
						ComAir5Wrapper.eComAir5Property.eComAir5Property_iDfValue.ordinal(),
						200);
		m_ComAir5
				.SetComAir5Property(
						ComAir5Wrapper.eComAir5PropertyTarget.eComAir5PropertyTarget_Encode
								.ordinal(),
						ComAir5Wrapper.eComAir5Property.eComAir5Property_iDfValue.ordinal(),
						200);

	}

	/**
	 * Zones are tested on ACTION_UP against positions saved at ACTION_DOWN; returning true
	 * consumes the down event so the up event reaches here.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			int[] yayalocation = new int[2];
			iv_yaya.getLocationInWindow(yayalocation); // 获取在当前窗口内的绝对坐标，含虚拟按键的偏移量
			yayaX = yayalocation[0];
			yayaY = yayalocation[1];
			int[] cakelocation = new int[2];
			iv_cake.getLocationInWindow(cakelocation); // 获取在当前窗口内的绝对坐标，含虚拟按键的偏移量
			cakeX = cakelocation[0];
			cakeY = cakelocation[1];
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getRawX();
			upY = event.getRawY();
			// Middle fifth of the width and 4/9 to 7/9 down the character: for W = 1080, x between
			// 432 and 648; for a 900-pixel view at y 300, y between 700 and 1000. Starts sequence
			// 3.
			if (upX > (ScreamW * 2 / 5)
					&& upX < (ScreamW * 3 / 5)
					&& upY > yayaY + iv_yaya.getHeight() * 4 / 9
					&& upY < (yayaY + iv_yaya.getHeight() * 7 / 9)) {
				ischange = false;
				anim_voice(voice_id[4], anim_v);
				for (int i = 0; i < ivs_l; i++) {
					ivs[i].setClickable(false);
				}
				iv_biao.setClickable(false);
				iv_yaya.setOnTouchListener(null);
				isanim = true;
				td_id = 3;
			}

			// From 15 pixels below the character's top down to 4/10 of its height, right of yayaX
			// + 45. As 4/10 is less than 4/9 the zones never overlap, so one release starts at
			// most one sequence.
			if (upY >= yayaY + 15
					&& (upY <= yayaY + iv_yaya.getHeight() * 4 / 10)
					&& (upX < yayaX + iv_yaya.getWidth()) && (upX > (yayaX + 45))) {
				ischange = false;
				iv_yaya.setImageBitmap(cyaya2);
				anima();
				for (int i = 0; i < ivs_l; i++) {
					ivs[i].setClickable(false);
				}
				iv_biao.setClickable(false);
				iv_yaya.setOnTouchListener(null);

			}
			break;

		default:
			break;
		}

		return true;
	}

	/**
	 * Moves the cake over 85 ms from its own x to W/3, and from h/9 to 2h/9 below the character's
	 * top, h being the character height; its end starts the sounds and sequence 2.
	 */
	public void anima() {
		set = new AnimationSet(true);

		trans = new TranslateAnimation(0, (ScreamW / 3) - cakeX, (yayaY
				+ iv_yaya.getHeight() / 9)
				- cakeY, (yayaY + iv_yaya.getHeight() * 2 / 9) - cakeY);
		System.out.println((yayaY + iv_yaya.getHeight() * 2 / 9) - cakeY
				+ "   mm");
		trans.setDuration(85);
		iv_cake.setVisibility(1);
		iv_cake.startAnimation(trans);
		trans.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			// cake.mp3 plays on anim_v and cake_aiyo.mp3 on cakeM; anim_voice leaves anim_v
			// running for that clip, so both sound together.
			public void onAnimationEnd(Animation arg0) {
				anim_voice(voice_id[0], anim_v);
				anim_voice(voice_id[1], cakeM);
				iv_cake.setVisibility(View.GONE);
				isanim = true;
				td_id = 2;
			}
		});
	}

	protected void onStart() {
		flag = true;
		super.onStart();
	}

	/**
	 * Pausing keeps the players for onResume; the full release below needs isstop, set only by
	 * case 11 or iv_leave.
	 */
	protected void onStop() {
		super.onStop();
		if (bgMusic != null) {
			bgMusic.pause();
		}
		if (cakeM != null) {
			// Cancels any time readout so GetTime works when the screen returns.
			time_play_count = time_id.size() - 1;
			time_id.clear();
			time_play_count = 0;
			istime = true;
		}
		if (!istime) {
			istime = true;
		}
		if (isstop) {
			if (bgMusic != null) {
				bgMusic.release();
				bgMusic = null;
			}
			if (anim_v != null) {
				anim_v.release();
				anim_v = null;
			}
			if (cakeM != null) {
				cakeM.release();
				cakeM = null;
			}
			intent = null;
			pis = null;

			weather_td = null;
			light_td=null;
			artd_id = null;
			animtd_id = null;
			// Ends the worker loops that check it; release_pic then recycles the bitmaps.
			isThreadStop = true;
			ischange = false;
			isanim = false;
			release_pic();
			
			if (isexit) {
				editor.commit();
				System.exit(0);
			}

		}
	}

	/**
	 * reset stops any clip on cakeM or anim_v; the music is only paused so it can resume.
	 */
	protected void onPause() {
		super.onPause();
		if (bgMusic != null) {
			bgMusic.pause();
		}
		if (cakeM != null) {
			cakeM.reset();
		}
		if (anim_v != null) {
			anim_v.reset();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	/**
	 * Back opens the exit dialog unless isinother marks a transition or animation; false is
	 * returned for every key.
	 */
	public boolean onKeyDown(int key, KeyEvent k) {
		if (key == KeyEvent.KEYCODE_BACK && !isinother) {
			onCreateDialog(3);
			dialog.show();
		}

		return false;
	}
    AssetManager assetManager;
    AssetFileDescriptor assetFileDescriptor;
    FileDescriptor descriptor;
	/**
	 * reset first returns the player to the idle state, where setDataSource is allowed, so one
	 * player serves every clip. prepare is synchronous; a missing asset only prints the
	 * IOException.
	 */
	public void anim_voice(String filename, MediaPlayer mediaPlayer) {

		mediaPlayer.reset();
		// A non-click clip on anim_v clears the readout list and resets istime, so the next cakeM
		// completion finds no further clip and ends the sequence.
		if (mediaPlayer == anim_v && !istime&&!filename.equals("click_voice.mp3")) {
			time_play_count = time_id.size() - 1;
			time_id.clear();
			time_play_count = 0;
			istime = true;
		}
		if (mediaPlayer==cakeM&&filename!="cake_aiyo.mp3") {//防止cakeM和audioV音频被同时播放
			System.out.println("chule ");
			anim_v.reset();//重置anim_v,时音频与上一段音频不能同时播放
		}
		try {
			assetFileDescriptor = assetManager.openFd(filename);
			descriptor = assetFileDescriptor.getFileDescriptor();
			mediaPlayer.setDataSource(descriptor,
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
