/*
 * Shows the result of a puzzle round. It reads the picture, tile count and pass flag from the
 * intent, shows the whole picture at pic_size, plays a sound and sets a tip. A failure slides the
 * picture in from the left, records the failure in MyApplication and lowers N so the next button
 * repeats the level; enough failures in a row drop back to three tiles. When the animation ends
 * the buttons appear, or after the six-tile level is passed a dialog offers a restart.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

public class Puzzle_Result extends Activity{
	TextView tips;
	Button bt_next,bt_back;
	private Context context;
	int pic_count,pic,N,isok,pic_size;
	Animation anim ;
	Intent IT;
	MediaPlayer mPlayer;
	ImageView iv_exam;
	static int c;
	PicScale picScale = new PicScale();
	boolean isstop=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.puzzle_result);
		context = this;
		tips=(TextView)findViewById(R.id.result_tips);
		bt_next = (Button)findViewById(R.id.result_next);
		bt_back=(Button)findViewById(R.id.result_back);
		bt_next.setVisibility(View.GONE);bt_back.setVisibility(View.GONE);
		tips.setTextColor(Color.BLACK);
		// This local shadows the field and is the animation played unless a failure replaces it.
		Animation anim=AnimationUtils.loadAnimation(context, R.anim.puzzle_anim);
		iv_exam=(ImageView)findViewById(R.id.iv_exam);
		get_data();
		pic_set();
		// This is read before the increment below, so it counts failures recorded since the last
		// pass or reset.
		int count=MyApplication.getFail_count();
		if(isok==0){
			mPlayer = MediaPlayer.create(context, R.raw.fail);mPlayer.start();
			MyApplication.setFail_count(MyApplication.fail_count+1);
			// Lowered because bt_next sends N+1, so a retry keeps the same tile count.
			N--;
			if(pic_count<0){pic_count=0;}
			anim = new TranslateAnimation(-pic_size,0,0,0);
			anim.setDuration(1500);
			
			// With counts 0 and 1 a retry is offered; at 2, the third failure in a row, N=2 makes
			// bt_next send 3 and the counter restarts.
			if(count>1 ){
				MainActivity.m_ComAir5.PlayComAirCmd(78, 1);
				tips.setText("应该是这样的哦~重头挑战吧！");
				N = 2;MyApplication.setFail_count(0);
			}else{
				tips.setText("应该是这样的哦~还有机会！加油哦！");
				
			}bt_next.setText("再来一次"); 
		}else{
			// The six-tile level is the last one and has its own sound.
			if(N!=6){
				mPlayer = MediaPlayer.create(context, R.raw.win); 
			}if(N==6){
				mPlayer = MediaPlayer.create(context, R.raw.win_all);
			}
			mPlayer.start();	MyApplication.setFail_count(0);
			tips.setText("真棒~快来挑战下一关吧！");
		}
		iv_exam.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			// The buttons stay hidden until the picture finishes animating; after a pass at N=6
			// they stay hidden and the dialog is the only way on.
			@Override
			public void onAnimationEnd(Animation animation) {
				bt_next.setVisibility(1);bt_back.setVisibility(1);
				if(N==6 && isok!=0){
					bt_next.setVisibility(View.GONE);bt_back.setVisibility(View.GONE);
					new AlertDialog.Builder(context).setCancelable(false)
							.setTitle("~已经通过最难关卡~").setPositiveButton("再次挑战", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									IT = new Intent(context,Puzzle_start_anim.class);
									// The restart goes back to three tiles, and isstop lets onStop
									// free the player and picture.
									IT.putExtra("N", 3);IT.putExtra("isit", 1);isstop=true;finish();
									startActivity(IT);
								}
							}).setNeutralButton("不玩了", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									isstop=true;finish();
								}
									}).show();
					} // 判断是否是最后一关，并且是否通过
				}
		});
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return false;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Resources are freed only when leaving through the back, quit or play-again paths.
		// Otherwise onPause just pauses the music.
		if(isstop){
			if(mPlayer!= null){
				mPlayer.release();mPlayer=null;
			}iv_exam.setImageBitmap(null);
			IT=null;context=null;System.gc();
		}
	}
	public void get_data(){
		Intent getit = getIntent();
		// A missing isok reads as -1, which is how Puzzle_Main reports a pass, so any value but 0
		// is a pass.
		pic = getit.getIntExtra("pic", -1);
		N = getit.getIntExtra("N", -1);
		pic_count = getit.getIntExtra("pic_count", 0);
		isok = getit.getIntExtra("isok", -1);
		pic_size = getit.getIntExtra("pic_size", -1);
	}
	public void pic_set(){
		Bitmap bit = picScale.picScale(context, pic, pic_size, pic_size);
		iv_exam.setImageBitmap(bit);
	}
	/**
	 * Sends the next picture index and N+1: the next level after a pass, the same level after a
	 * failure, or 3 after a restart. The player is released here because isstop stays false and
	 * onStop will not release it.
	 */
	public void bt_next(View vv){
		IT = new Intent(context,Puzzle_start_anim.class);
		IT.putExtra("pic_count", pic_count+1); IT.putExtra("N", N+1);
		IT.putExtra("isit", 1);
		if(mPlayer!=null){mPlayer.release();mPlayer=null;}
		finish();startActivity(IT);
	}
	protected void onPause()
	{
		super.onPause();
		// The same player is paused and resumed across pauses rather than recreated.
		if(mPlayer!=null){
			mPlayer.pause();
		}
	}
	protected void onResume()
	{
		super.onResume();
		if(mPlayer!=null){
			mPlayer.start();
		}
	}
	/**
	 * Setting isstop makes onStop release the player and the picture.
	 */
	public void bt_back(View vv){
		isstop=true;
		finish();
	}
}
