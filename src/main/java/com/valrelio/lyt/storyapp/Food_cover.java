/*
 * Splash screen that flips through seven background frames, one every 170 ms, while a looping
 * track plays. A daemon thread sends each frame index to a main-thread handler. After the last
 * frame it releases the player, sets isstop, opens Food and finishes. With isstop set, onStop
 * drops the references it holds.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

public class Food_cover extends Activity {
	ImageView anim;
	private Context context;
	Intent intent;
	Thread td;
	int num = 0;
	int pic_id[] = { R.drawable.back2, R.drawable.back3, R.drawable.back4,
			R.drawable.back5, R.drawable.back6, R.drawable.back7,
			R.drawable.back8 };
	MediaPlayer player = null;
	int picCount = pic_id.length;

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The loop sends one extra index equal to the frame count; this check ignores it, so
			// the last frame stays on screen.
			if (msg.what < picCount) {
				anim.setBackgroundResource(pic_id[msg.what]);
			}
			return false;
		}

	});

	boolean isstop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_food_cover);
		context = this;
		anim = (ImageView) findViewById(R.id.anim);
		anim_start();
		play();

	}

	public void play() {
		player = MediaPlayer.create(context, R.raw.food_back);
		if (player != null) {
			player.start();
			player.setLooping(true);
		}

	}

	public void anim_start() {
		td = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs one step past the last frame; that step waits 170 ms and then triggers the
				// move to Food.
				for (int i = 0; i <= pic_id.length; i++) {
					Message message = new Message();
					message.what = i;
					handler.sendMessage(message);
					try {
						Thread.sleep(170);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (i == pic_id.length) {
						intent = new Intent(context, Food.class);
						if (player != null) {
							player.release();
							player = null;
						}
						isstop = true;
						startActivity(intent);
						finish();

					}

				}
			}
		});
		// Daemon, so this thread alone cannot keep the process alive.
		td.setDaemon(true);
		td.start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the transition sets isstop; an onStop from any other cause leaves the player and
		// fields alone.
		if (isstop) {
			anim.setBackgroundResource(0);
			if (player != null) {
				player.release();
				player = null;
			}
			pic_id = null;
			handler = null;
			intent = null;
			td = null;
			context = null;
		}
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
