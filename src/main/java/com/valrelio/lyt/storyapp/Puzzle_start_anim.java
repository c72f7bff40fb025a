/*
 * Shows a puzzle's intro screen. It picks a picture index from the launching intent, or a random
 * one, then plays the matching voice clip once over looping background music at 30% volume and
 * shows the picture scaled to the screen width. When the clip ends, the exit animation plays. When
 * that ends, the index, N and isit are passed on to Puzzle_Main and this screen closes. The
 * lifecycle methods pause, resume and free only the players that are still non-null.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.util.Random;

public class Puzzle_start_anim extends Activity {
	Random rad = new Random();
	MediaPlayer mPlayer, mPlayer0;
	Intent it;
	boolean isstop;
	Handler handler;
	Runnable runnable;
	/**
	 * Parallel to pic_form: one pic_count picks both a clip and a picture, so both arrays need 11
	 * entries in the same order.
	 */
	int[] sound = { R.raw.puzzle_niu, R.raw.puzzle_miao, R.raw.puzzle_long,
			R.raw.puzzle_yang, R.raw.puzzle_zhu, R.raw.puzzle_wa,
			R.raw.puzzle_hou, R.raw.puzzle_gou, R.raw.puzzle_ji,
			R.raw.puzzle_ya, R.raw.puzzle_tu, };

	int[] pic_form = { R.drawable.niu, R.drawable.miao, R.drawable.drag,
			R.drawable.yang, R.drawable.zhu, R.drawable.wa, R.drawable.hou,
			R.drawable.gou, R.drawable.ji, R.drawable.ya, R.drawable.tu };

	ImageView iv_exam;
	Context context;
	int pic_count;
	PicScale picScale = new PicScale();
	Bitmap pt;
	Animation anim;
	int isit;
	int N;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.puzzle_start_anim);
		context = Puzzle_start_anim.this;
		iv_exam = (ImageView) findViewById(R.id.iv_formexam);
		// With no extra, the default is a random index from 0 to 10.
		pic_count = this.getIntent().getIntExtra("pic_count",
				rad.nextInt(pic_form.length));

		// Only values above the end wrap, so an extra of 11 becomes 0.
		if (pic_count > pic_form.length - 1)
			pic_count = 0;
		N = this.getIntent().getIntExtra("N", 0);

		isit = this.getIntent().getIntExtra("isit", 0);

		mPlayer0 = MediaPlayer.create(Puzzle_start_anim.this, sound[pic_count]);// 播放音效
		mPlayer = MediaPlayer.create(Puzzle_start_anim.this,
				R.raw.backs_puzzle);
		mPlayer.setLooping(true);
		mPlayer0.setVolume(1, 1);
		mPlayer0.start();
		mPlayer.setVolume(0.3f, 0.3f);
		mPlayer.start();
		// Both target sides are the screen width, so the picture is scaled to a square.
		pt = picScale.picScale(Puzzle_start_anim.this, pic_form[pic_count],
				MyApplication.screemW, MyApplication.screemW);
		iv_exam.setImageBitmap(pt);
		// Only builds anim. It has to exist before the clip's completion listener runs, because
		// that listener is what starts it.
		puzzle_animation();

		mPlayer0.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				// The clip plays once, so it is freed here and nulled so the later lifecycle calls
				// skip it.
				arg0.release();
				mPlayer0 = null;
				iv_exam.startAnimation(anim);

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void release() {

		// Detach the bitmap before recycling it so the view never draws a recycled bitmap.
		iv_exam.setImageBitmap(null);
		if (pt != null && !pt.isRecycled()) {
			pt.recycle();

		}

		System.gc();
	}

	public void puzzle_animation() {
		anim = AnimationUtils.loadAnimation(context, R.anim.puzzle_cancle);
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// The extras carry the same index, N and isit that this screen received.
				it = new Intent(context, Puzzle_Main.class);
				iv_exam.setVisibility(View.INVISIBLE);
				it.putExtra("pic_count", pic_count);
				it.putExtra("N", N);
				it.putExtra("isit", isit);
				// The looping music would never stop by itself, so it is freed before leaving.
				mPlayer.release();
				mPlayer = null;
				Puzzle_start_anim.this.finish();
				startActivity(it);
			}
		});

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isstop) {
			if (mPlayer0 != null) {
				mPlayer0.release();
				mPlayer0 = null;
			}
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			it = null;
			picScale = null;
			context = null;
			release();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// A player is null once released, so the checks skip players that have already finished.
		if (mPlayer0 != null) {
			mPlayer0.pause();
		}
		if (mPlayer != null) {
			mPlayer.pause();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPlayer0 != null) {
			mPlayer0.start();
		}
		if (mPlayer != null) {
			mPlayer.start();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed before the exit animation, e.g. on rotation: free the players.
		if (mPlayer0 != null) {
			mPlayer0.release();
			mPlayer0 = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

}
