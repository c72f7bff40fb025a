/*
 * Lets the player choose a tile count from 3 to 6 and opens Puzzle_start_anim with it as N,
 * staying underneath in the activity stack. Looping music is created once in onCreate, started on
 * each resume, and paused on pause and stop. The back key and the back button release it, open Box
 * and finish, setting isstop so onStop also frees the back icon.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

public class Puzzle_select extends Activity {
	Intent intent;
	ImageView iv_backImageView;
	int btn_id[] =new int[]{R.id.rand3,R.id.rand4,R.id.rand5,R.id.rand6};
	private Context context;
	MediaPlayer mediaPlayer;
	boolean isstop=false;
	int N;
	Bitmap  back_icon;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.puzzle_select);
		context = this;
		iv_backImageView = (ImageView)findViewById(R.id.ps_back);
		
		mediaPlayer = MediaPlayer.create(context, R.raw.backs_puzzle);
		mediaPlayer.setLooping(true);
		
		PicScale picScale = new PicScale();
		// The back icon is a square one eighth of the stored screen width.
		back_icon = picScale.picScale(context, R.drawable.back, MyApplication.screemW/8,MyApplication.screemW/8);
		iv_backImageView.setImageBitmap(back_icon);
	}
	public void btn_select(View view){
		intent = new Intent(context,Puzzle_start_anim.class);
		int id=view.getId();
		// An unmatched view id keeps the previous N.
		if(id==R.id.rand3){N=3;}
		else if(id==R.id.rand4){N=4;}
		else if(id==R.id.rand5){N=5;}
		else if(id==R.id.rand6){N=6;}
		intent.putExtra("N", N);
		// This screen is not finished, so returning to it resumes its music.
		startActivity(intent);
	}
	
	protected void onResume()
	{
		super.onResume();
		if(mediaPlayer!=null){
			mediaPlayer.start();
		}
	}
	protected void onStop() {
		super.onStop();
		if(mediaPlayer!=null){
			mediaPlayer.pause();
		}
		// The bitmap is freed only after a back path has set isstop; a stop caused by opening the
		// game keeps it for the return.
		if(isstop){
			iv_backImageView.setImageBitmap(null);
			if (back_icon!=null && !back_icon.isRecycled()) {
				back_icon.recycle(); //释放Bitmap占用的内存
			}
		intent=null;context=null;System.gc();
	}}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed without the back paths, e.g. on rotation: free the player.
		if(mediaPlayer!=null){
			mediaPlayer.release();mediaPlayer=null;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(mediaPlayer!=null){
			mediaPlayer.pause();
			
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    // Leaving mediaPlayer null makes onStop and onDestroy skip it.
		    mediaPlayer.release();mediaPlayer=null;
		    intent=new Intent(context,Box.class);startActivity(intent);
		    isstop=true;finish();
	    }
	    return false;
	}
	public void click_back(View view){
		mediaPlayer.release();mediaPlayer=null;
		finish();
		intent=new Intent(context,Box.class);
		startActivity(intent);
		isstop=true;
	}
}
