/*
 * An Android screen that plays four bundled story clips from assets in a list or single loop and
 * can switch to a second panel whose buttons send numbered commands through
 * MainActivity.m_ComAir5. onCreate wires the views and scaled bitmaps, restores the last story
 * position from preferences, starts playback and starts a background ticker thread. The ticker
 * posts a message about every 800 ms to the handler, which steps the background frames, unlocks
 * the back key and re-enables command buttons after a press. The back paths save the position,
 * mark the screen as stopping and return to MainActivity, and onStop then frees players, bitmaps
 * and views.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valrelio.lyt.storyapp.util.ListAdapter;
import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;

//定义个性小屋的活动
public class Personality extends Activity {
	private Context context;
	RelativeLayout back_anim;//小屋背景
	SharedPreferences preferences;	
	Editor  editor;
	/**
	 * mode and play belong to the inflated popup layout (song_list), not to the activity layout;
	 * the rest come from demo_acitivity.
	 */
	ImageView mode, play, normal, loud_line ,low_line ,norm_line ,phone,machine,story_loud,story_low,story_back,story_back1,tiao_iv
				,machine_forme,machine_play,machine_next,machine_mode,machine_dan;

	View song_list;
	ListView list;
	/**
	 * Copied once from MyApplication when this class is initialized; every size in picture and
	 * ppwindow is derived from ScreamW.
	 */
	public static final int ScreamW = MyApplication.screemW;
	public static final int ScreamH = MyApplication.screemH; 
	Bitmap bit_loud,bit_lowline,bit_nor,bit_normline,loud_icon,low_icon,music_bj,back_icon,
	phone_icon ,story_face,music_xun,music_next,music_former,music_dan,music_mu,music_mp,
	machine_icon ,tiao ,tiao_a;
	PopupWindow ppw;
	Intent it;
	/**
	 * player plays the story clips; v_mode plays the short voice-mode prompt, so the two sounds
	 * never reset each other.
	 */
	MediaPlayer player = new MediaPlayer();
	MediaPlayer v_mode = new MediaPlayer();
	/**
	 * Only isback starts true; the others start false. isback blocks the back key until the ticker
	 * sends arg2 == 1, and isstop marks a deliberate exit so onStop does the full release.
	 */
	boolean isstop ,isdan , ismachine ,isthreadstop,isback = true;
	ListAdapter adapter;
	/**
	 * play_count 0 means the story player is running and 1 means paused; mode_count 0 is list loop
	 * and 1 is single repeat; sendCount is raised to 3 by the ticker to signal the end of a button
	 * lock.
	 */
	int mode_count = 0 ,sendCount = 2,play_count = 0 , song_pos ,machine_count=0 ,whichmode=0;
	Handler handler;
	Thread anim_td;
	int b_anim [] = new int[]{R.drawable.per1,R.drawable.per2,R.drawable.per3,R.drawable.per4,R.drawable.per5
			,R.drawable.per6,R.drawable.per7,R.drawable.per8};
    String v_mode_id[] = new String [] {"normolmod.mp3","loundmode.mp3","lowmode.mp3"};
    
	PicScale picScale = new PicScale();
	boolean issend;
	AssetFileDescriptor assetFileDescriptor;
	AssetManager assetManager;
	FileDescriptor descriptor;

	///刷新数据源
	public void voice_play(String str,MediaPlayer mp){
		// reset returns the player to the idle state, the only state in which setDataSource is
		// accepted, so the same player can be reused for each clip.
		mp.reset();
		try{
			// assetManager must already be set, which onCreate does before play runs.
			assetFileDescriptor = assetManager.openFd(str);
			descriptor = assetFileDescriptor.getFileDescriptor();
			mp.setDataSource(descriptor,assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mp.prepare();
			mp.start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	String str_story [] = new String[]{"爱护动物要做到","花儿好看我不摘","勤剪指甲好习惯","写字的好习惯"};
	String story_id [] = new String[]{"per1.mp3","per2.mp3","per3.mp3","per4.mp3"};
	int witch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {//必要的实例化，和元素的添加
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.demo_acitivity);  
		context = this;
		assetManager = getAssets();
	     
	    // Holds the single key per_pos, written only by the two exit paths.
	    preferences = getSharedPreferences("memory_pos", Context.MODE_APPEND);
		editor = preferences.edit();
		// Order matters: views must be found before picture sets their bitmaps, song_pos must be
		// restored before play uses it, and song_list and list must exist before ppwindow builds
		// the popup.
		selectID();

		picture();

		memory();
		play();      
		back_anim();//背景动画
		ppwindow();//popupwindow
	} 

	//点击后发送信息
	public void send_sign(){
		// Locks the command and voice buttons; the next ticker message sees issend and the handler
		// unlocks them, so repeated taps are ignored for up to one 800 ms tick.
		issend=true;
		machine_forme.setClickable(false);
		machine_play.setClickable(false);
		machine_next.setClickable(false);
		machine_mode.setClickable(false);
		story_loud.setClickable(false);
		story_low.setClickable(false);
		normal.setClickable(false);
	}
	
	public void story_loud(View v){//大声
		send_sign();
		// whichmode indexes v_mode_id, so 1 picks the second prompt file.
		whichmode=1;
		voice_play(v_mode_id[whichmode], v_mode);
		MainActivity.m_ComAir5.PlayComAirCmd(37, 1);
	}
	public void story_low(View v){//小声
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(36, 1);
		whichmode=2;
		voice_play(v_mode_id[whichmode], v_mode);
	}
	public void story_normal(View v){//正常
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(38, 1);
		whichmode=0;
		voice_play(v_mode_id[whichmode], v_mode);
	}

	public void back_anim(){//小屋的线程
		handler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {

				int  aniNum = msg.arg1;
				int sendmethod = msg.arg2;
				// Frames 0 to 7 are shown once; from the ninth tick on the background stays on the
				// last frame.
				if(aniNum < 8){
					back_anim.setBackgroundResource(b_anim[aniNum]);
				}
				if(sendmethod == 1){
					isback = false;
				}

				// Only reached after a press: sendCount goes from 2 to 3 on the next tick, and
				// resetting it to 2 here makes the next press produce 3 again.
				if(sendmethod == 3){
					issend = false;
					sendCount = 2;
					machine_forme.setClickable(true);
					machine_play.setClickable(true);
					machine_next.setClickable(true);
					machine_mode.setClickable(true);
					story_loud.setClickable(true);
					story_low.setClickable(true);
					normal.setClickable(true);

				}
				// Returning false lets the handler's own handleMessage run after this callback.
				return false;
			}
		});
		anim_td = new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (!isthreadstop) {
					for (int i = 0; !isthreadstop; i++) {
						Message message = new Message();
						message.arg1 = i;
						// Tick 0 sends arg2 0 and tick 1 sends arg2 1, which clears isback; later
						// ticks send 0 unless a press is pending, and a pending press overwrites
						// arg2 with sendCount.
						if(i < 2){
							message.arg2 = i;
						}
						if (issend) {
							sendCount += 1;
							message.arg2 = sendCount;
						}
						// isthreadstop stops the posts and ends the loop.
						if (!isthreadstop) {
							handler.sendMessage(message);

						}

						try {
							// The 800 ms pause sets both the frame rate of the background and how
							// long buttons stay locked after a press.
							Thread.sleep(800);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		anim_td.start();
	}
		
		
		
		

    //弹出选择框
	public void ppwindow(){
		// Popup is 6/7 of the screen width and 4/5 of the height; on a 1080 by 1920 screen that is
		// 925 by 1536 after integer division.
		ppw = new PopupWindow(song_list, ScreamW* 6 /7, MyApplication.screemH* 4/5);
		ppw.setContentView(song_list);
		ppw.setFocusable(true);
		// A non-null background lets a focusable PopupWindow close on an outside touch or the back
		// key.
		ppw.setBackgroundDrawable(new AnimationDrawable());
		//初始化list
		adapter = new ListAdapter(context,str_story);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> parent, View view, int position,  
                    long id) {  
            	MyApplication.setList_position(position);
                song_pos = position;
                // play reuses song_pos, so setting it first switches the clip; play_count 0 marks
                // the popup button as playing again.
                play();
                play_count = 0;
                play.setImageBitmap(music_mu);
                ppw.dismiss();
            }  
        });   
	}
	//选择框的出现
	public void phone_play(View v){//电话机
		ppw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	public void video_mode(View v){//决定popupwindow中的单曲播放或列表循环

		// Only toggles mode_count; the completion listener in play reads it when the current clip
		// ends.
		if (mode_count == 0) {
			mode_count = 1;
			mode.setImageBitmap(music_dan);
		} else {
			mode_count = 0;
			mode.setImageBitmap(music_xun);
		}
	}
	
	public void video_play(View v){	//暂停或者继续播放popupwindow中的音频
		if (play_count == 0) {
			play_count = 1;
			play.setImageBitmap(music_mp);
			if (player != null) {
				player.pause();
			}

		} else {
			play_count = 0;
			play.setImageBitmap(music_mu);
			if (player != null) {
				player.start();
			}

		}
	}
	/**
	 * Enters the command panel: the local story player is paused and the panel's controls and
	 * voice buttons are shown while the phone and main back button are hidden.
	 */
	public void machine_play(View v){//电机
		ismachine = true;
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(12, 1);
		if (player != null) {
			player.pause();
			play.setImageBitmap(music_mp);
		}

		machine_forme.setVisibility(1);
		machine_play.setVisibility(1);
		machine_next.setVisibility(1);
		machine_mode.setVisibility(1);
		machine.setVisibility(View.GONE);
		phone.setVisibility(View.GONE);
		story_back.setVisibility(View.GONE);
		story_back1.setVisibility(1);
		tiao_iv.setImageBitmap(tiao);
		normal.setVisibility(1);
		norm_line.setVisibility(1);
		loud_line.setVisibility(1);
		low_line.setVisibility(1);
		story_loud.setVisibility(1);
		story_low.setVisibility(1);
	}
	public void story_back(View v){//返回开始
		// Saved before finishing so memory can resume the same story next time.
		editor.putInt("per_pos", song_pos);
		editor.commit();
		finish();
		it = new Intent(context, MainActivity.class);
		// isstop makes onStop do the full release, and isthreadstop ends the ticker loop.
		isstop = true;
		isthreadstop = true;
		startActivity(it);
	}

	@Override//返回按钮的行为
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does nothing until the ticker has cleared isback; inside the command panel
		// it only returns to the phone view, otherwise it exits like story_back.
		if (keyCode == event.KEYCODE_BACK && !isback) {// 判断点击的是否是Back键
			if (ismachine) {
				// Marks the story player as paused, matching machine_play, so onResume will not
				// restart it.
				play_count =1;
				phone.setVisibility(1);
				story_loud.setVisibility(View.GONE);
				story_low.setVisibility(View.GONE);
				story_back.setVisibility(1);
				story_back1.setVisibility(View.GONE);
				normal.setVisibility(View.GONE);
				norm_line.setVisibility(View.GONE);
				loud_line.setVisibility(View.GONE);
				low_line.setVisibility(View.GONE);
				tiao_iv.setImageBitmap(tiao_a);
				machine_forme.setVisibility(View.GONE);
				machine_play.setVisibility(View.GONE);
				machine_next.setVisibility(View.GONE);
				machine_mode.setVisibility(View.GONE);
				machine.setVisibility(1);
				ismachine = false;
			} else {
				editor.putInt("per_pos", song_pos);
				editor.commit();
				finish();
				isthreadstop = true;
				it = new Intent(context, MainActivity.class);
				isstop = true;
				startActivity(it);
			}

		}
		// Returns false on every path, including the back key.
		return false;
	}
	public void list_back(View v){//关闭选择框
		ppw.dismiss();
	}
	
	public void machine_forme(View v){//上一首
		send_sign();
		machine_play.setImageBitmap(music_mu);
		play_count = 0;
		MainActivity.m_ComAir5.PlayComAirCmd(3, 1);
	}
	
	public void machine_player(View v){//播放/停止播放
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(5, 1);
		// The command is sent on every tap; play_count only chooses which icon is shown.
		if (play_count == 0) {
			play_count = 1;
			machine_play.setImageBitmap(music_mp);
		} else {
			play_count = 0;
			machine_play.setImageBitmap(music_mu);
		}
	}
	
	public void machine_next(View v){//下一首
		send_sign();
		machine_play.setImageBitmap(music_mu);
		play_count = 0;
		MainActivity.m_ComAir5.PlayComAirCmd(4, 1);
	}
	
	public void machine_mode(View v){//单曲/列表循环
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(6, 1);
		// isdan tracks whether command 6 has been sent an odd number of times, which onStop uses
		// to send it once more on exit.
		if(machine_count==0){
			machine_count = 1;
			isdan = true;
			machine_mode.setImageBitmap(music_dan);
		}else{
			machine_count = 0;
			isdan = false;
			machine_mode.setImageBitmap(music_xun);
		}
	}
	
	public void story_back1(View v){//返回至电话机的选择
		phone.setVisibility(1);
		// Leaves the command panel by the same view changes as the back key inside that panel.
		play_count =1;
		story_loud.setVisibility(View.GONE);
		story_low.setVisibility(View.GONE);
		story_back.setVisibility(1);
		story_back1.setVisibility(View.GONE);
		normal.setVisibility(View.GONE);
		norm_line.setVisibility(View.GONE);
		loud_line.setVisibility(View.GONE);
		low_line.setVisibility(View.GONE);
		tiao_iv.setImageBitmap(tiao_a);
		machine_forme.setVisibility(View.GONE);
		machine_play.setVisibility(View.GONE);
		machine_next.setVisibility(View.GONE);
		machine_mode.setVisibility(View.GONE);
		machine.setVisibility(1);
		ismachine = false;
	}

	public void selectID() {//实例化
		low_line = (ImageView) findViewById(R.id.low_line);
		normal = (ImageView) findViewById(R.id.story_normal);
		loud_line = (ImageView) findViewById(R.id.loud_line);
		norm_line = (ImageView) findViewById(R.id.normal_line);
		tiao_iv =(ImageView)findViewById(R.id.tiao);
		// Inflated without a parent because it becomes the popup's content rather than part of
		// this layout.
		song_list = (View) LayoutInflater.from(context).inflate(
				R.layout.story_list, null);
		back_anim = (RelativeLayout) findViewById(R.id.back_anim);
		
		mode = (ImageView) song_list.findViewById(R.id.video_mode);
		play = (ImageView) song_list.findViewById(R.id.video_play);
		list = (ListView) song_list.findViewById(R.id.story_list);

		machine_forme = (ImageView) findViewById(R.id.machine_forme);
		machine_play = (ImageView) findViewById(R.id.machine_player);
		machine_next = (ImageView) findViewById(R.id.machine_next);
		machine_mode = (ImageView) findViewById(R.id.machine_mode);
		story_loud = (ImageView) findViewById(R.id.story_loud);
		story_low = (ImageView) findViewById(R.id.story_low);
		story_back = (ImageView) findViewById(R.id.story_back);
		story_back1 = (ImageView) findViewById(R.id.story_back1);
		phone = (ImageView) findViewById(R.id.story_phone);
		machine = (ImageView) findViewById(R.id.story_machine);


	}
	
	public void release_pic() {//释放图片
		// Views are cleared first so none of them still holds a bitmap when it is recycled below.
		loud_line.setImageBitmap(null);
		low_line.setImageBitmap(null);
		norm_line.setImageBitmap(null);
		normal.setImageBitmap(null);
		back_anim.setBackgroundResource(0);
		machine_forme.setImageBitmap(null);
		machine_play.setImageBitmap(null);
		machine_next.setImageBitmap(null);
		machine_mode.setImageBitmap(null);
		story_loud.setImageBitmap(null);
		story_low.setImageBitmap(null);
		story_back.setImageBitmap(null);
		story_back1.setImageBitmap(null);
		phone.setImageBitmap(null);
		machine.setImageBitmap(null);
		// The null and isRecycled checks let this run safely even if a bitmap was never created or
		// was already recycled.
		if (back_icon != null && !back_icon.isRecycled()) {
			back_icon.recycle();
		}
		if (phone_icon != null && !phone_icon.isRecycled()) {
			phone_icon.recycle();
		}
		if (machine_icon != null && !machine_icon.isRecycled()) {
			machine_icon.recycle();
		}
		if (loud_icon != null && !loud_icon.isRecycled()) {
			loud_icon.recycle();
		}
		if (low_icon != null && !low_icon.isRecycled()) {
			low_icon.recycle();
		}
		if (music_bj != null && !music_bj.isRecycled()) {
			music_bj.recycle();
		}
		if (music_xun != null && !music_xun.isRecycled()) {
			music_xun.recycle();
		}
		if (music_next != null && !music_next.isRecycled()) {
			music_next.recycle();
		}
		if (music_former != null && !music_former.isRecycled()) {
			music_former.recycle();
		}
		if (music_dan != null && !music_dan.isRecycled()) {
			music_dan.recycle();
		}
		if (music_mu != null && !music_mp.isRecycled()) {
			music_mu.recycle();
		}
		if (music_mp != null && !music_mp.isRecycled()) {
			music_mp.recycle();
		}
		if (bit_loud != null && !bit_loud.isRecycled()) {
			bit_loud.recycle();
		}
		if (bit_lowline != null && !bit_lowline.isRecycled()) {
			bit_lowline.recycle();
		}
		if (bit_nor != null && !bit_nor.isRecycled()) {
			bit_nor.recycle();
		}
		if (bit_normline != null && !bit_normline.isRecycled()) {
			bit_normline.recycle();
		}
		if (tiao != null && !tiao.isRecycled()) {
			tiao.recycle();
		}
		if (tiao_a != null && !tiao_a.isRecycled()) {
			tiao_a.recycle();
		}

	}
	
	public void picture() {//对图片的处理
		// Sizes come from the screen width; for 1080 pixels tiao gets 1080 by about 147.9.
		tiao =  picScale.picScale(context, R.drawable.tiao, ScreamW, ScreamW/7.3f);
		tiao_a =  picScale.picScale(context, R.drawable.tiao_alph, ScreamW, ScreamW/7.3f);
		tiao_iv.setImageBitmap(tiao_a);
		// The playback icons share one size, ScreamW/5.5 by ScreamW*5/33, about 196.4 by 163.6 for
		// a 1080 pixel screen.
		music_dan = picScale.picScale(context,R.drawable.music_dan,ScreamW/5.5f,ScreamW*5/33.0f );
		music_former = picScale.picScale(context,R.drawable.music_former,ScreamW/5.5f,ScreamW*5/33.0f );
		machine_forme.setImageBitmap(music_former);
		machine_forme.setPadding(ScreamW/25, 0, ScreamW/25, 0);
		music_mu = picScale.picScale(context,R.drawable.music_play,ScreamW/5.5f,ScreamW*5/33.0f );
		music_mp = picScale.picScale(context,R.drawable.music_pause,ScreamW/5.5f,ScreamW*5/33.0f );
		machine_play.setImageBitmap(music_mu);
		machine_play.setPadding(0, 0, ScreamW/25, 0);
		music_next = picScale.picScale(context,R.drawable.music_next,ScreamW/5.5f,ScreamW*5/33.0f );
		machine_next.setImageBitmap(music_next);
		machine_next.setPadding(0, 0, ScreamW/25, 0);
		music_xun = picScale.picScale(context,R.drawable.music_xun,ScreamW/5.5f,ScreamW*5/33.0f );
		machine_mode.setImageBitmap(music_xun);
		back_icon = picScale.picScale(context,R.drawable.back,ScreamW/8,ScreamW/8);
		story_back.setImageBitmap(back_icon);
		story_back1.setImageBitmap(back_icon);
		phone_icon = picScale.picScale(context,R.drawable.phone_icon,ScreamW/8,ScreamW/8);
		phone.setImageBitmap(phone_icon);
		// Integer arithmetic: for 1080 pixels the height is 1080*209/1368 = 165.
		machine_icon = picScale.picScale(context,R.drawable.story_icon,ScreamW/8,ScreamW*209/1368 );
		machine.setImageBitmap(machine_icon);
		// ScreamW*98/642 truncates, so for 1080 pixels the height is 164 rather than 164.86.
		loud_icon =picScale.picScale(context,R.drawable.loudb1,ScreamW/6,ScreamW*98/642);
		bit_loud = picScale.picScale(context, R.drawable.line_loud, ScreamW/6, ScreamW*98/642);
		story_loud.setImageBitmap(loud_icon);
		loud_line.setImageBitmap(bit_loud);
		low_icon =picScale.  picScale(context,R.drawable.low,ScreamW/6,ScreamW*100/624);
		bit_lowline = picScale.picScale(context,R.drawable.line_low,ScreamW/6,ScreamW*35/624);
		story_low.setImageBitmap(low_icon);
		low_line.setImageBitmap(bit_lowline);
		bit_nor = picScale.picScale(context,R.drawable.norm,ScreamW/6,ScreamW*98/642);
		bit_normline = picScale.picScale(context,R.drawable.line_nor,ScreamW/6,ScreamW*27/642);
		normal.setImageBitmap(bit_nor);
		norm_line.setImageBitmap(bit_normline);
		
	}

	public void play(){//播放函数，加了一个回调
		// The modulo keeps the index inside the four clips however far next has raised song_pos;
		// song_pos 5 plays story_id[1].
		voice_play(story_id[song_pos%(story_id.length)], player);
		// The listener is set again on each play; when a clip ends it either advances and replays,
		// or replays the same position.
		player.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mode_count == 0) {
					// 列表循环
					next();
					play();
				} else {
					// 单曲循环
					play();
				}
			}
		});
	}
	
	public void next() {
		// Grows without bound; play's modulo wraps it back into range.
		song_pos++;
	}
	
	public void memory() {
		// Defaults to 1, so a first launch starts with the second story.
		song_pos = preferences.getInt("per_pos", 1);
	}
	
	@Override
	protected void onStop() {
		if(player!=null){
			// Each stop pauses the story and silences any voice prompt; only a deliberate exit
			// goes further.
			player.pause();
		}
		if(v_mode!=null){
			v_mode.reset();
		}
		
		if (isstop == true) {
			if(player!=null){
				player.release();
				player=null;
			}
			if (v_mode != null) {
				v_mode.release();
				v_mode=null;
			}
			// Sends command 6 once more when isdan is set, so the toggle made by machine_mode does
			// not carry over past this screen.
			if (isdan) {
				MainActivity.m_ComAir5.PlayComAirCmd(6, 1);
			}
			release_pic();
			it = null;
			handler = null;
			anim_td = null;
			picScale = null;
			machine_dan = null;
			machine_forme = null;
			machine_play = null;
			machine_next = null;
			machine_mode = null;
			story_loud = null;
			story_low = null;
			story_back = null;
			story_back1 = null;
			phone = null;
			machine = null;
			context = null;
			// Everything above is dropped only on the isstop path, so a plain stop such as going
			// to the background keeps the screen usable.
			System.gc();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed without the back paths, e.g. on rotation: end the ticker and free the players.
		isthreadstop = true;
		if (player != null) {
			player.release();
			player = null;
		}
		if (v_mode != null) {
			v_mode.release();
			v_mode = null;
		}
	}
	
	@Override  
    protected void onResume() {  
           super.onResume();
           // Resumes only if the story panel is active and the user had not paused, since
           // play_count 1 records a pause.
           if (player!=null&&!ismachine &&play_count==0) {
			player.start();
		}
    }

	@Override  
      protected void onPause() {  
          super.onPause(); 
          // Pauses the story and clears the voice prompt whenever the screen loses focus; onResume
          // decides whether to restart.
          if (player!=null) {
			player.pause();
		}
          if(v_mode!=null){
        	  v_mode.reset();
          }
            
      }  
}
