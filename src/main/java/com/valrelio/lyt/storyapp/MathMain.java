/*
 * Math menu with six exercise buttons and a back icon, while a character walks across the screen
 * and back in a loop and a background song plays. The six buttons and the back key are enabled
 * only one second after creation, through a delayed handler post that also clears isback. The
 * first four buttons open MyMath with "num" 1 to 4, and the fifth opens MyMath with no extra. The
 * sixth opens MutilTable and leaves this menu open. isstop ends the walking loop and makes onStop
 * do a full release.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;
import java.io.IOException;

public class MathMain extends Activity implements View.OnClickListener {
	Intent it1;
	Context context;
	Bitmap back_icon;
	Bitmap cw1;
	Bitmap cw1_1;
	Bitmap cw2;
	Bitmap cw2_2;
	Animation anima;
	private ImageView math_cw;
	private Button[] bt_math = new Button[6];
	/**
	 * Index order matters: onClick picks its action from the position of the tapped button in this
	 * array.
	 */
	private int[] bt_id = new int[] { R.id.bt_add, R.id.bt_decr, R.id.bt_multi, R.id.bt_divi, R.id.bt_all, R.id.bt_nine };
	private int math_num = 0;

	private ImageView iv_back;
	/**
	 * Set whenever this menu closes: back icon, back key or an exercise. It ends the walking loop
	 * and makes onStop release everything.
	 */
	boolean isstop;

	MediaPlayer mplayer = new MediaPlayer();

	int bt_length = bt_id.length;
	Handler mhandler = null;
	int displayWidth; //可用屏幕
	int displayHeight;
	int buttonCount = bt_id.length;
	/**
	 * Stays true until the delayed runnable runs, and while it is true onKeyDown ignores the back
	 * key.
	 */
	boolean isback = true;

	LinearLayout math_layout_back;

	/**
	 * Walks the character left from x 20 to 10 - displayWidth over 5 s with one frame animation,
	 * then back with the other. It then restarts anima unless isstop is set. At a displayWidth of
	 * 1080 that is 20 to -1070 and back.
	 */
	public void ciw_anim() {

		anima = new TranslateAnimation(20, -displayWidth + 10, 0, 0);
		anima.setDuration(5000);
		math_cw.startAnimation(anima);
		anima.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				math_cw.setBackgroundResource(R.drawable.math_anim_cw1);
				AnimationDrawable m_math_cw1 = (AnimationDrawable) math_cw.getBackground();
				m_math_cw1.start();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation anima1 = new TranslateAnimation(10 - displayWidth, 20, 0, 0);
				anima1.setDuration(5000);
				math_cw.startAnimation(anima1);
				anima1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						math_cw.setBackgroundResource(R.drawable.math_anim_cw2);
						AnimationDrawable m_math_cw2 = (AnimationDrawable) math_cw.getBackground();
						m_math_cw2.start();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (!isstop) {
							math_cw.startAnimation(anima);
						}
					}
				});
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.mathimain);
		// Must precede the button loop, whose text size is derived from displayHeight.
		setConfiguration();
		context = this;
		math_layout_back = (LinearLayout) findViewById(R.id.math_layout_back);
		math_cw = (ImageView) findViewById(R.id.math_cw);

		for (int i = 0; i < buttonCount; i++) {

			bt_math[i] = (Button) findViewById(bt_id[i]);
			// 3/80 of the height, so 72 px at a displayHeight of 1920.
			bt_math[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, displayHeight * 3 / 80);
		}
		iv_back = (ImageView) findViewById(R.id.iv_back);
		back_icon = new PicScale().picScale(this, R.drawable.back, MyApplication.screemW / 8, MyApplication.screemW / 8);
		iv_back.setImageBitmap(back_icon);
		// The back icon listens at once; only the six buttons wait for the delay.
		iv_back.setOnClickListener(this);
		AssetManager assetManager = getAssets();
		AssetFileDescriptor assetFileDescriptor = null;
		try {
			assetFileDescriptor = assetManager.openFd("back_song.mp3");
			FileDescriptor descriptor = assetFileDescriptor.getFileDescriptor();
			mplayer.setDataSource(descriptor, assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			assetFileDescriptor.close();

			// The song is prepared here but started only in onResume.
			mplayer.prepare();
			mplayer.setLooping(true);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// 延时一秒后才响应按钮点击和返回键
		mhandler = new Handler();
		mhandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < buttonCount; i++) {
					bt_math[i].setOnClickListener(MathMain.this);
				}
				isback = false;

			}
		}, 1000);

	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < bt_id.length; i++) {
			if (v == bt_math[i]) {
				// Positions 0 to 3 map to num 1 to 4, so bt_add sends 1 and bt_divi sends 4.
				if (i < 4) {
					math_num = i + 1;
					it1 = new Intent(context, MyMath.class);
					it1.putExtra("num", math_num);
					isstop = true;
					finish();
					startActivity(it1);
				} else if (i == 4) {
					it1 = new Intent(context, MyMath.class);
					isstop = true;
					finish();
					startActivity(it1);
				} else {
					// isstop stays false and this activity is not finished, so the stop that
					// follows only pauses the song.
					it1 = new Intent(context, MutilTable.class);
					startActivity(it1);
				}
			}
		}
		if (v == iv_back) {
			it1 = new Intent(context, MainActivity.class);
			startActivity(it1);
			isstop = true;
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !isback) {
			it1 = new Intent(context, MainActivity.class);
			startActivity(it1);
			finish();
			isstop = true;
		}
		// Returns false for every key without calling super, so Activity's own onKeyDown never
		// sees the back key.
		return false;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume builds a new walk animation and resumes the song.
		ciw_anim();
		mplayer.start();
	}

	public void release() {
		// anima is only assigned in ciw_anim, so this relies on onResume having run at least once.
		anima.cancel();
		math_cw.setBackgroundResource(0);
		iv_back.setImageBitmap(null);
		math_layout_back.setBackgroundResource(0);
		if (back_icon != null && !back_icon.isRecycled()) {
			back_icon.recycle();
		}
		if (cw1 != null && !cw1.isRecycled()) {
			cw1.recycle();
		}
		if (cw1_1 != null && !cw1_1.isRecycled()) {
			cw1_1.recycle();
		}
		if (cw2 != null && !cw2.isRecycled()) {
			cw2.recycle();
		}
		if (cw2_2 != null && !cw2_2.isRecycled()) {
			cw2_2.recycle();
		}

		bt_math = null;
		mhandler = null;
		anima = null;
		System.gc();
	}

	// 当onStop时，释放所有加载的资源图片
	@Override
	protected void onStop() {
		super.onStop();
		// Full release happens when this menu closes; a stop under MutilTable just pauses the
		// song.
		if (isstop) {
			if (mplayer != null) {
				mplayer.release();
				mplayer = null;
			}
			// A tap on back within the first second leaves the delayed enabling still queued.
			mhandler.removeCallbacksAndMessages(null);
			mhandler = null;
			it1 = null;
			context = null;
			// Stops the running walk, and isstop keeps its end listener from starting another lap.
			math_cw.clearAnimation();
			bt_id = null;
			release();

		} else {
			if (mplayer != null) {
				mplayer.pause();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mplayer != null) {
			mplayer.pause();
		}

	}

	/**
	 * Fills displayWidth and displayHeight from MyApplication's sizes, swapping them in landscape.
	 * Any other orientation leaves both at 0.
	 */
	public void setConfiguration() {
		Configuration cf = getResources().getConfiguration(); //获取设置的配置信息  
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
}
