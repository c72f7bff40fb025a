/*
 * Shows nine tappable rows; tapping row i plays the raw sound named "cc" followed by i + 1, and at
 * most one MediaPlayer is kept alive at a time. The player is paused and resumed along with the
 * activity and released on stop or when it finishes. The back key finishes the activity and sets
 * isstop, so onStop also clears the nine images.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MutilTable extends Activity implements View.OnClickListener {

	private MediaPlayer media;
	boolean isstop;
	/**
	 * Index i here maps to the raw resource cc(i + 1), so the order matters.
	 */
	private int ly_id[] = new int[] { R.id.c1, R.id.c2, R.id.c3, R.id.c4,
			R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9 };
	private LinearLayout ly_table[];
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_multitable);
		ly_table = new LinearLayout[ly_id.length];
		for (int i = 0; i < ly_id.length; i++) {
			ly_table[i] = (LinearLayout) findViewById(ly_id[i]);
			ly_table[i].setOnClickListener(this);
		}
		for (int i = 0; i < iv_ids.length; i++) {
			ivs[i] = (ImageView) findViewById(iv_ids[i]);
		}

	}

	
	int iv_ids[] = new int[] { R.id.math_tab1, R.id.math_tab2, R.id.math_tab3,
			R.id.math_tab4, R.id.math_tab5, R.id.math_tab6, R.id.math_tab7,
			R.id.math_tab8, R.id.math_tab9 };
	/**
	 * Sized from iv_ids, which is declared just above it; field initializers run in textual order,
	 * so the length is already known.
	 */
	ImageView ivs[] = new ImageView[iv_ids.length];

	
	public void relase() {
		for (int i = 0; i < iv_ids.length; i++) {
			ivs[i].setImageResource(0);

		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// Finds which row was tapped; e.g. the third row (i = 2) loads "cc3".
		for (int i = 0; i < ly_id.length; i++) {
			if (v == ly_table[i]) {
				// Releases the previous sound first so that only one plays.
				if(media!=null)
				{
					media.release();
				}
				
				media = MediaPlayer.create(MutilTable.this, getResources()
						.getIdentifier("cc" + (i + 1), "raw", getPackageName()));
				// MediaPlayer.create returns null when it cannot build the player, hence the
				// check.
				if(media!=null)
				{
				media.start();
				media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						
						// Releases the player and clears the field so later onPause and onStop
						// skip the finished player.
						media.release();
						media = null;
					}
				});
				}
		}
		}
	}
	@Override
	protected void onStop() {

		if (media != null) {
			
			media.release();
			media = null;
		}
		// isstop is set only by the back key, so the images are cleared only when leaving that
		// way.
		if (isstop) {
			relase();
		}

		super.onStop();

	}
	boolean ispause = false;
	@Override
	protected void onPause() {
		// ispause records that a sound was interrupted, so onResume restarts it only in that case.
		if (media != null && media.isPlaying()) {
			ispause = true;
			media.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if (media != null && ispause) {
			media.start();
			
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts to the first press only, not to auto-repeat while the key is
		// held.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			if (media != null && media.isPlaying()) {
				media.stop();
			
			}
		
		
		isstop = true;
	}
		return super.onKeyDown(keyCode, event);
	}
}
