/*
 * Shows one food item, chosen by the "id" intent extra: its pinyin and Chinese name, a scaled
 * picture, and its spoken clip from assets, over a looping background track. On the first window
 * focus the picture grows and slides in from the screen point given by the "weith" and "hight"
 * extras. When that ends, the name row appears and a tap on the picture plays a click sound, calls
 * playCompAir, lifts the picture off and finishes. setpic rewrites id into an index within one of
 * Food's four image arrays, so id1 keeps the original index. isstop decides whether onStop frees
 * everything or only leaves the players paused.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;

public class Food_introduce extends Activity {

	private Context context;

	/**
	 * Resets the given player first, so it can be reused for each clip. It then loads the asset by
	 * start offset and length and plays it, preparing synchronously on the calling thread. Any
	 * failure, such as a missing asset, is only printed and the player stays silent.
	 */
	public void voice_play(String fileName,MediaPlayer musicPlayer) {

		musicPlayer.reset();
		try {
			assetFileDescriptor = assetManager.openFd(fileName);
			//建立文件描述符
			descriptor = assetFileDescriptor.getFileDescriptor();
			//加载音乐
			musicPlayer.setDataSource(descriptor, assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			// The player has its own reference once setDataSource returns, so the asset descriptor
			// can be closed before prepare.
			assetFileDescriptor.close();
			//准备播放,开始播放
			musicPlayer.prepare();
			musicPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the short clips, both the food narration and the click sound; player below loops the
	 * R.raw.food_back track.
	 */
	MediaPlayer mPlayer = new MediaPlayer();

	MediaPlayer player;

	AssetManager assetManager;

	AssetFileDescriptor assetFileDescriptor;

	FileDescriptor descriptor;

	/**
	 * pingyin, hanzi and wj_id are parallel arrays of 42 entries each, all indexed by the original
	 * id, so valid ids are 0 to 41.
	 */
	String[] pingyin = new String[] { "pú táo", "niú nǎi", "xuě lí", "cǎo méi", "qí yì guǒ", "páng xiè",
			"qié zi", "xī hóng shì", "hàn bǎo bāo", "kě  lè", "bái kāi shuǐ", "dàn gāo", "jī dàn", "mǐ fàn", "xī guā",
			"bīng qí lín", "qiǎo kè lì", "là jiāo", "níng méng", "xī lán huā", "bái cài", "tǔ sī miàn bāo", "yú",
			"táng guǒ", "xiā", "mó  gū", "huáng guā", "huā shēng", "hé táo", "lián ǒu", "shǔ tiáo", "hú luó bo",
			"píng  guǒ", "pī sà", "yù mǐ", "xiāng jiāo", "miàn tiáo", "jī ròu", "bāo cài", "miàn bāo", "yào", "dǎ zhēn" };

	String[] hanzi = new String[] { "葡  萄", "牛  奶", "雪  梨", "草  莓", "奇异果", "螃  蟹", "茄  子", "西红柿",
			"汉堡包", "可  乐", "白开水", "蛋  糕", "鸡  蛋", "米  饭", "西  瓜", "冰淇淋", "巧克力", "辣  椒", "柠  檬",
			"西兰花", "白  菜", "吐司面包", "鱼", "糖  果", "虾", "蘑  菇", "黄  瓜", "花  生", "核  桃", "莲  藕", "薯  条",
			"胡萝卜", "苹果", "披  萨", "玉  米", "香  蕉", "面  条", "鸡  肉", "包  菜", "面  包", "药", "打针" };

	/**
	 * Holds a code from 1 to 7 for each item; playCompAir turns it into a PlayComAirCmd number,
	 * and every value here has a matching case.
	 */
	int[] wj_id = new int[] { 2, 3, 1, 1, 1, 2, 1, 1, 7, 7, 3, 7, 1, 1, 1, 7, 7, 4, 4, 1, 1, 2, 1, 2, 1, 1, 1, 1, 1, 1,
			7, 1, 2, 2, 3, 3, 1, 2, 1, 7, 5, 6 };

	AnimationSet animationset = new AnimationSet(true);
	Animation animation1;

	LinearLayout ly_text;

	TextView textview1;
	TextView textview2;

	ImageView image;

	Intent intent;

	Bitmap bit;
	Bitmap bit1;
	Bitmap bit2;
	Bitmap bit3;

	int id;
	int id1;

	int displayWidth;
	int displayHeight;

	PicScale picScale = new PicScale();

	int weith, hight;
	int image_weith, image_hight;

	/**
	 * The back key and the slide out set this. onStop frees the players and bitmaps only when it
	 * is true; otherwise onPause has just paused them.
	 */
	boolean isstop;

	/**
	 * Limits the entrance animation to the first focus change. Later focus changes would otherwise
	 * add more animations to the same set and attach the listeners again.
	 */
	boolean zoom_oneshot;

	Animation anima_translate;
	Animation anima_scale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.avtivity_food_introduce);
		context = this;
		//获得assetmanager
		assetManager = context.getAssets();
		// Created here but started only in onResume, which also runs right after onCreate.
		player = MediaPlayer.create(context, R.raw.food_back);
		player.setLooping(true);

		// Must run before setpic and onWindowFocusChanged, because both size things from
		// displayHeight.
		setConfiguration();

		zoom_oneshot = true;

		textview1 = (TextView) findViewById(R.id.tv_food_py);
		textview2 = (TextView) findViewById(R.id.tv_food_name);
		textview1.setTextColor(Color.BLACK);
		textview2.setTextColor(Color.BLACK);
		image = (ImageView) findViewById(R.id.iv_food);
		ly_text = (LinearLayout) findViewById(R.id.ly_name);

		intent = getIntent();
		// A missing extra falls back to item 0.
		id = intent.getIntExtra("id", 0);
		// Saved before setpic overwrites id.
		id1 = id;

		weith = intent.getIntExtra("weith", 0);
		hight = intent.getIntExtra("hight", 0);
		// Runs before setpic so the clip name uses the original id; for example, id 5 plays
		// "food5.mp3".
		fruit_Intro();
		setpic();
	}

	public void fruit_Intro() {

		if (mPlayer != null) {
			mPlayer.pause();
		}
		voice_play("food" + id + ".mp3", mPlayer);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the back key and the end of the slide-out set isstop. After a stop caused by
		// leaving the app, both players stay paused and can resume.
		if (isstop) {
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			if (player != null) {
				player.release();
				player = null;
			}
			release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the looping track that onPause paused; on the first resume this starts it.
		player.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			player.pause();

		}
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}

	public void setpic() {

		textview1.setText(pingyin[id]);
		textview2.setText(hanzi[id]);
		// In pixels; a displayHeight of 1920 gives 96 px text.
		textview1.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHeight / 20);
		textview2.setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHeight / 20);

		// id counts across images1 to images4 laid end to end, and each failed check subtracts
		// that array's length. If images1 had 10 entries and images2 had 12, id 15 would become 5
		// and show images2[5]. Any id past images3 is taken from images4. The picture is always
		// scaled to a square of displayHeight / 3.
		if (id < Food.images1.length) {
			bit1 = picScale.picScale(context, Food.images1[id], displayHeight / 3, displayHeight / 3);
			image.setImageBitmap(bit1);
		} else {
			id = id - Food.images1.length;
			if (id < Food.images2.length) {
				bit2 = picScale.picScale(context, Food.images2[id], displayHeight / 3, displayHeight / 3);
				image.setImageBitmap(bit2);
			} else {
				id = id - Food.images2.length;
				if (id < Food.images3.length) {
					bit3 = picScale.picScale(context, Food.images3[id], displayHeight / 3, displayHeight / 3);
					image.setImageBitmap(bit3);
				} else {
					id = id - Food.images3.length;
					bit = picScale.picScale(context, Food.images4[id], displayHeight / 3, displayHeight / 3);
					image.setImageBitmap(bit);
				}
			}
		}
	}

	/**
	 * The screen sizes in MyApplication are swapped in landscape, so displayHeight is always the
	 * current vertical size. Any orientation other than landscape or portrait leaves both fields
	 * at 0.
	 */
	public void setConfiguration() {
		Configuration cf = context.getResources().getConfiguration(); //获取设置的配置信息  
		// 获取手机的宽度和高度,在横屏和竖屏时是相反的值
		if (cf.orientation == cf.ORIENTATION_LANDSCAPE) // 判断是否为横屏
		{
			displayWidth = MyApplication.screemH;
			displayHeight = MyApplication.screemW;
		} else if (cf.orientation == cf.ORIENTATION_PORTRAIT) // 判断是否为竖屏
		{
			displayWidth = MyApplication.screemW;
			displayHeight = MyApplication.screemH;
		}
	}

	public void release() {
		// The bitmap is detached from the view before recycling, so the view never draws a
		// recycled bitmap.
		image.setImageBitmap(null);
		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
		}
		if (bit1 != null && !bit1.isRecycled()) {
			bit1.recycle();
		}
		if (bit2 != null && !bit2.isRecycled()) {
			bit2.recycle();
		}
		if (bit3 != null && !bit3.isRecycled()) {
			bit3.recycle();
		}
		pingyin = null;

		hanzi = null;
		wj_id = null;
		assetManager = null;
		assetFileDescriptor = null;
		descriptor = null;

		intent = null;
		picScale = null;
		context = null;
		animation1 = null;
		System.gc();
	}

	/**
	 * Uses id1 because setpic has already rewritten id. For example, id1 4 gives wj_id[4] = 1 and
	 * command 30, and id1 9 gives 7 and command 18.
	 */
	public void playCompAir() {
		int playid = wj_id[id1];
		switch (playid) {
		case 1: {
			MainActivity.m_ComAir5.PlayComAirCmd(30, 1.0f);
			break;
		}
		case 2: {
			MainActivity.m_ComAir5.PlayComAirCmd(31, 1.0f);
			break;
		}
		case 3: {
			MainActivity.m_ComAir5.PlayComAirCmd(32, 1.0f);
			break;
		}
		case 4: {
			MainActivity.m_ComAir5.PlayComAirCmd(33, 1.0f);
			break;
		}
		case 5:
			MainActivity.m_ComAir5.PlayComAirCmd(35, 1.0f);
			break;
		case 6: {
			MainActivity.m_ComAir5.PlayComAirCmd(19, 1.0f);
			break;
		}
		case 7: {

			MainActivity.m_ComAir5.PlayComAirCmd(18, 1.0f);
			break;
		}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The view's screen position is known only after layout, so this runs on focus rather than
		// in onCreate.
		if (zoom_oneshot) {
			int[] location = new int[2];
			image.getLocationOnScreen(location);
			image_weith = location[0];
			image_hight = location[1];
			System.out.println("start" + location[0]);
			// These offsets make the translation start with the picture at the passed point and
			// end at its laid-out place.
			int moveX = weith - image_weith;
			int moveY = hight - image_hight;

			anima_translate = new TranslateAnimation(moveX, 0, moveY, 0);
			// This is the shown size over Food's source size. With displayHeight 1920 and a
			// Food.image_w of 160, x is 640 / 160 = 4, so the scale starts at 0.25 and the picture
			// first appears at its source size.
			float x = displayHeight / 3f / Food.image_w;
			float y = displayHeight / 3f / Food.image_h;
			anima_scale = new ScaleAnimation(1 / x, 1, 1 / y, 1, 0.5f, 0.5f);

			animationset.addAnimation(anima_scale);
			animationset.addAnimation(anima_translate);
			animationset.setDuration(2000);
			image.startAnimation(animationset);
			animationset.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {

					ly_text.setVisibility(1);
					image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Blocks further taps during the one-second exit, so the click sound
							// and the command are not sent twice.
							v.setClickable(false);
							voice_play("food_click.mp3", mPlayer);
							playCompAir();
							textview1.setText("");
							textview2.setText("");
							// Lifts the picture by three quarters of the height, which is 1440 px
							// at 1920. fillAfter keeps it there until finish.
							animation1 = new TranslateAnimation(0, 0, 0, -displayHeight * 3 / 4);
							animation1.setFillAfter(true);
							animation1.setDuration(1000);
							image.startAnimation(animation1);
							animation1.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {

								}

								@Override
								public void onAnimationRepeat(Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// Set before finish so the later onStop releases the players
									// and bitmaps.
									isstop = true;
									finish();

								}
							});
						}
					});
				}
			});
			zoom_oneshot = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, not key repeats while the key is held. onStop runs later,
		// so setting isstop after finish still takes effect.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			isstop = true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
