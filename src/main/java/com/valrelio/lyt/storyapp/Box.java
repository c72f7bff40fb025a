/*
 * Box shows a scaled picture and a back button, plays looping background music while the screen is
 * visible, and moves to other screens. onCreate builds the bitmaps and the player, and onPause and
 * onResume pause and restart the music. Each way out (NWhy, Puzzle, boxBack and the back key)
 * finishes the screen, sets isstop and starts the next screen. onStop then frees the player and
 * bitmaps, but only once isstop is set.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

public class Box extends Activity {

	private Context c;
	Intent it;
	ImageView iv,iv_back;
	LinearLayout lyback,box_layout;
	int ScreamW=MyApplication.screemW;
	MediaPlayer player;
	TelephonyManager telephony;
	PicScale picScale=new PicScale();
	Bitmap byaya,back;
	boolean isstop=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.box);
		c=this;
	
		// Height is the width times 1.8085107; a 1080-pixel screen gives 675 by about 1220.7.
		byaya=picScale.picScale(c, R.drawable.box_yaya, ScreamW/1.6f, ScreamW/1.6f*1.8085107f);
		// ScreamW/8 uses integer division, so 1080 gives a 135-pixel square.
		back   =picScale.picScale(c, R.drawable.back, ScreamW/8, ScreamW/8);
	
		iv   =(ImageView) findViewById(R.id.box_yaya);
		iv.setImageBitmap(byaya);
	
		iv_back=(ImageView) findViewById(R.id.boxback);
		iv_back.setImageBitmap(back);
		
		lyback=(LinearLayout) findViewById(R.id.boxlyb);
		box_layout=(LinearLayout) findViewById(R.id.box_layout);
		// Only left and top get padding; 1080 gives 45 pixels.
		lyback.setPadding(ScreamW/24, ScreamW/24, 0, 0);
		
	player=MediaPlayer.create(c, R.raw.backs_puzzle);
	// Playback is not started here, because onResume also runs after onCreate and starts it.
	player.setLooping(true);
	
	}
	/**
	 * Views are cleared before the bitmaps are recycled, so no view is left holding a recycled
	 * bitmap to draw.
	 */
	public void release_pic(){
		iv_back.setImageBitmap(null);
		iv.setImageBitmap(null);
		box_layout.setBackgroundResource(0);
		
		if (back!=null && !back.isRecycled()) {
			back.recycle();
		}
		if (byaya!=null && !byaya.isRecycled()) {
			byaya.recycle();
		}
		System.gc();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Resources are freed only when leaving this screen, where each way out sets isstop.
		if (isstop) {
			if (player!=null) {
				player.release();
				player=null;
			
			}
		
			it=null;
			picScale=null;
			c=null;
			release_pic();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		if (player!=null) {
			player.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(player!=null){
			player.start();
		}
		
	}

	public void NWhy(View v){
		finish();
		isstop=true;
		 it=new Intent(c, why.class);
		// The "witch" extra carries 5 to the why screen.
		it.putExtra("witch", 5);
		startActivity(it);
	}
	

	public void Puzzle(View v){
		
		finish();
		isstop=true;

		it=new Intent(c, Puzzle_select.class);
		startActivity(it);
		
		
	}
	public void boxBack(View v){
		finish();
		it=new Intent(c, MainActivity.class);
		isstop=true;
		startActivity(it);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			 it=new Intent(c, MainActivity.class);
			isstop=true;
			startActivity(it);
		}
		// False is returned for every key, so no key event is reported as consumed.
		return false;
	}
}
