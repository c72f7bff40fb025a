/*
 * Plays six spoken questions from the app's assets, one at a time, and shows yes/no buttons when
 * each question finishes. In phone mode, a tap plays a verdict sound and then the answer clip,
 * then moves on to the next question or repeats the same one, depending on the mode. In machine
 * mode, a tap only sends a numbered command through MainActivity.m_ComAir5. A popup list picks the
 * question and holds the play/pause and mode buttons. Three background threads post to
 * intent_handler to drive the animations until isThreadStop is set. The current position is saved
 * under "why_pos" when leaving by back.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valrelio.lyt.storyapp.util.ListAdapter;
import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;

public class why extends Activity
{
	private Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	PopupWindow ppw;
	View song_list;
	LinearLayout lyback, lyp;
	ListView list;
	ListAdapter adapter;
	
	ImageView iv_machine, iv_phone;
	ImageView play, mode;
	ImageView machine_play, machine_mode;
	
	Intent it;
	PicScale picScale = new PicScale();
	Bitmap phone, machine, music_mp, music_mu, music_xun, music_dan;
	Bitmap []bno=new Bitmap[2];
	Bitmap []byes=new Bitmap[2];
	int witch;
	AssetManager assetManager;
	AssetFileDescriptor assetFileDescriptor;
	FileDescriptor descriptor;
	
	ImageView iv_no,iv_yes,iv_wen[];
	ImageView iv_wen1,iv_wen2,iv_wen3;
	/**
	 * True in phone mode; only then are yes/no taps judged locally.
	 */
	boolean mach_phone=true;
	/**
	 * Polled by the three animation threads, which stop posting and exit once it is true; set in
	 * onStop after a back exit, or in onDestroy.
	 */
	boolean isThreadStop=false;
	/**
	 * True from the start of a question clip until a button is tapped; onResume then hides the
	 * buttons while the clip resumes.
	 */
	boolean isquestion=false;
	/**
	 * Screen width from MyApplication; most view sizes and paddings below are fractions of it.
	 */
	int scream=MyApplication.screemW;
	
	MediaPlayer player=new MediaPlayer();
	/**
	 * 0 advances to the next question after an answer (icon music_xun); 1 repeats the same
	 * question (icon music_dan).
	 */
	int mode_count=0;
	/**
	 * 0 while playing, 1 while paused by the user; onResume restarts playback only at 0.
	 */
	int play_count=0;
	int machine_count=0;
	int song_pos;
	/**
	 * The arrays below are parallel and indexed by song_pos % 6.
	 */
	String [] str_story={"海马是马吗？","鲸鱼是鱼吗？","狗狗为什么吐舌头","棉花是花吗？","死海为什么叫死海？","日食是什么？"};
	boolean []answ=new boolean[6];
	String [] story_id_anw={"w1a.mp3","w2a.mp3","w3a.mp3","w4a.mp3","w5a.mp3","w6a.mp3"};
	String [] story_id={"w1.mp3","w2.mp3","w3.mp3","w4.mp3","w5.mp3","w6.mp3"};
	ImageView iv_back,iv_back1;
	Bitmap no1,no2,yes1,yes2,wen1,wen2,wen3,back;
	boolean isstop=false, ismachine=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.why);
		context=this;
		preferences = getSharedPreferences("memory_pos", MODE_APPEND );
		editor=  preferences.edit();
		assetManager=getAssets();
		// selectID must run first, because pictu, play and ppwindow use the views it finds; memory
		// runs before play so the first clip is the saved question.
		selectID();
		pictu();
		memory();
		play();
		wenAnima();
		appleAnima();
		ppwindow();
	}
	public void whyNO(View v){
		// Both buttons are disabled at once; the messages from send_sign disable them again and
		// re-enable them about 1200 ms later.
		if(ismachine){
			iv_no.setClickable(false);
			iv_yes.setClickable(false);
			send_sign();
			// Command 29 reports "no" (28 is "yes", 27 enters machine mode).
			MainActivity.m_ComAir5.PlayComAirCmd(29,1);
		}else{
		isquestion=false;
		if(mach_phone==true){
			apple_inv();
			// Passes true when the stored answer is false, so "no" counts as right; e.g. song_pos
			// 8 checks answ[2].
			judgeMusic(answ[song_pos % (answ.length)]==false);
		}
		}
	}
	public void whyYES(View v){
		if(ismachine){
			iv_yes.setClickable(false);
			iv_no.setClickable(false);
			send_sign();
			MainActivity.m_ComAir5.PlayComAirCmd(28,1);
		}else{
		isquestion=false;
		if(mach_phone==true){
			apple_inv();
		judgeMusic(answ[song_pos % (answ.length)]==true);
		}
		}
	}
	public void whyback(View v){
		// Saving before finish lets memory() resume at this question next time.
		editor.putInt("why_pos", song_pos);
		editor.commit();
		finish();
		it=new Intent(context, Box.class);
		// Makes onStop release the player and bitmaps.
		isstop=true;
		startActivity(it);
	}
	/**
	 * Leaves machine mode and restores the icons; the same steps as the back key in machine mode.
	 */
	public void whyback1(View v){
		iv_machine.setVisibility(View.VISIBLE);
		iv_phone.setVisibility(View.VISIBLE);
		iv_back.setVisibility(View.VISIBLE);
		iv_back1.setVisibility(View.GONE);
		apple_inv();
		mach_phone=true;
		ismachine=false;
	}
	public void whySTORY(View v){
		ismachine=true;
		// Local playback is paused with the pause icon and play_count 1, so onResume won't restart
		// it while the device is in use.
		MainActivity.m_ComAir5.PlayComAirCmd(27,1);
		if(player!=null)
		{
			player.pause();
			play_count=1;
			play.setImageBitmap(music_mp);
		}
		mach_phone=false;
		iv_machine.setVisibility(View.INVISIBLE);
		iv_phone.setVisibility(View.INVISIBLE);
		iv_back.setVisibility(View.GONE);
		iv_back1.setVisibility(View.VISIBLE);
		apple();
	}
	public void ppwindow()
	{
		
		 // The popup is 6/7 of the screen width and 4/5 of the screen height.
		 ppw=new PopupWindow(song_list,6*scream/7,4*MyApplication.screemH/5);
		 ppw.setContentView(song_list);
		 ppw.setFocusable(true);
		 ppw.setBackgroundDrawable(new AnimationDrawable());
		 
		adapter=new ListAdapter(context, str_story);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int postition, long arg3)
			{
				// Picking an item starts that question at once; if the user had paused, the icon
				// flips back to playing because play() starts the clip.
				MyApplication.setList_position(postition);
				song_pos=postition;
				play();
				if(play_count==1){
					play_count=0;
					play.setImageBitmap(music_mu);
				}
				ppw.dismiss();
			}
		});
	}
	public void whyPHONE(View v)
	{
		ppw.showAtLocation(v, Gravity.CENTER,0,0);
	}
	public void list_back(View v)
	{
		ppw.dismiss();
	}
	/**
	 * Chains clips by swapping the completion listener: first the verdict sound, then the answer
	 * clip, then the next or the same question. Each listener replaces the one before it.
	 */
	public void judgeMusic(boolean answer)
	{
		if(answer==true)
		{
			voice_play("answ_yes.mp3",player);
		}
		else
		{
			voice_play("answ_no.mp3",player);
		}
		player.setOnCompletionListener(new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Same index as the question just answered; e.g. song_pos 7 plays "w2a.mp3".
				voice_play(story_id_anw[song_pos % (story_id_anw.length)],player);
				player.setOnCompletionListener(new OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// In advance mode, next() moves song_pos before play() picks the clip.
						if(mode_count==0){
							next();
							play();
						}else{
							play();
						}
					}
				});
			}
		});
	}
	public void video_mode(View v)
	{
		if(mode_count==0){
			mode_count=1;
			mode.setImageBitmap(music_dan);
		}else{
			mode_count=0;
			mode.setImageBitmap(music_xun);
		}
	}
	public void video_play(View v)
	{
		if(play_count==0){
			play_count=1;
			play.setImageBitmap(music_mp);
			// Yes/no stay hidden while paused.
			apple_inv();
			if(player!=null){
				player.pause();
			}
		}else{
			play_count=0;
			play.setImageBitmap(music_mu);
			if(player!=null){
				player.start();
			}
		}
	}
	public void apple(){
		iv_no.setVisibility(View.VISIBLE);
		iv_yes.setVisibility(View.VISIBLE);
	}
	public void apple_inv(){
		iv_no.setVisibility(View.INVISIBLE);
		iv_yes.setVisibility(View.INVISIBLE);
	}
	public void selectID(){
		// mode, play and list belong to the popup layout, so they are found in song_list rather
		// than in the activity.
		song_list=LayoutInflater.from(context).inflate(R.layout.story_list, null);
		mode=(ImageView) song_list.findViewById(R.id.video_mode);
		play=(ImageView) song_list.findViewById(R.id.video_play);
		list=(ListView) song_list.findViewById(R.id.story_list);
		iv_wen1=(ImageView) findViewById(R.id.iv_wen1);
		iv_wen2=(ImageView) findViewById(R.id.iv_wen2);
		iv_wen3=(ImageView) findViewById(R.id.iv_wen3);
		iv_wen=new ImageView[3];
		iv_wen[0]=iv_wen1;iv_wen[1]=iv_wen2;iv_wen[2]=iv_wen3;
		lyback=(LinearLayout) findViewById(R.id.whyBly);
		lyback.setPadding(scream/24, scream/24, 0, 0);
		lyp=(LinearLayout) findViewById(R.id.whylyp);
		lyp.setPadding(scream/24, 0, scream/24, 0);
		iv_back=(ImageView) findViewById(R.id.whyback);
		iv_back1=(ImageView) findViewById(R.id.whyback1);
		
		iv_no=(ImageView) findViewById(R.id.iv_no);
		iv_yes=(ImageView) findViewById(R.id.iv_yes);
		iv_phone=(ImageView) findViewById(R.id.whyphone1);
		iv_machine=(ImageView) findViewById(R.id.whystore1);
	}
	public void pictu()
	{
		// The mode icons are scream/5.5 wide by 5·scream/33 high; e.g. a 1080 width gives about
		// 196×164.
		music_dan=picScale.picScale(context, R.drawable.music_dan, scream/5.5f, 5f*scream/33);
		music_xun=picScale.picScale(context, R.drawable.music_xun, scream/5.5f,5f*scream/33);
		music_mu=picScale.picScale(context, R.drawable.music_play, scream/9,scream*93/1062);
		music_mp=picScale.picScale(context, R.drawable.music_pause, scream/9,scream*93/1062);
		// The width is a fixed fraction of the height; e.g. screemH 1920 gives a height of 96 and
		// a width of about 65.7.
		wen1=picScale.picScale(context, R.drawable.wen1, MyApplication.screemH/20f*0.68421054f, MyApplication.screemH/20f);
		iv_wen1.setImageBitmap(wen1);
		wen2=picScale.picScale(context, R.drawable.wen2, MyApplication.screemH/12f*0.6865672f, MyApplication.screemH/12f);
		iv_wen2.setImageBitmap(wen2);
		wen3=picScale.picScale(context, R.drawable.wen3, scream/8, MyApplication.screemH/9);
		iv_wen3.setImageBitmap(wen3);
		back=picScale.picScale(context, R.drawable.back, scream/8, scream/8);
		iv_back.setImageBitmap(back);
		iv_back1.setImageBitmap(back);
		// Square, screemH/6.5 per side. The two frames of each button go into bno/byes for the
		// blink driven by appleAnima.
		no1=picScale.picScale(context, R.drawable.no01, MyApplication.screemH/6.5f, MyApplication.screemH/6.5f);
		no2=picScale.picScale(context, R.drawable.no02, MyApplication.screemH/6.5f, MyApplication.screemH/6.5f);
		iv_no.setImageBitmap(no1);
		bno[0]=no1;bno[1]=no2;
		yes1=picScale.picScale(context, R.drawable.yes1, MyApplication.screemH/6.5f, MyApplication.screemH/6.5f);
		yes2=picScale.picScale(context, R.drawable.yes2, MyApplication.screemH/6.5f, MyApplication.screemH/6.5f);
		iv_yes.setImageBitmap(yes1);
		byes[0]=yes1;byes[1]=yes2;
		machine=picScale.picScale(context, R.drawable.story_icon, scream/8, scream*209/1368);
		iv_machine.setImageBitmap(machine);
		phone=picScale.picScale(context, R.drawable.phone_icon, scream/8, scream/8);
		iv_phone.setImageBitmap(phone);
	}
	public void relase_pic(){
		// Views are detached first so they never draw a bitmap after it is recycled.
		iv_wen1.setImageBitmap(null);
		iv_wen2.setImageBitmap(null);
		iv_wen3.setImageBitmap(null);
		iv_no.setImageBitmap(null);
		iv_yes.setImageBitmap(null);
		iv_back.setImageBitmap(null);
		iv_back1.setImageBitmap(null);
		iv_phone.setImageBitmap(null);
		iv_machine.setImageBitmap(null);
		if(wen1!=null&&!wen1.isRecycled()){
			wen1.recycle();
		}
		if(wen2!=null&&!wen2.isRecycled()){
			wen2.recycle();
		}
		if(wen3!=null&&!wen3.isRecycled()){
			wen3.recycle();
		}
		if(no1!=null&&!no1.isRecycled()){
			no1.recycle();
		}
		if(yes1!=null&&!yes1.isRecycled()){
			yes1.recycle();
		}
		if(yes2!=null&&!yes2.isRecycled()){
			yes2.recycle();
		}
		if(no2!=null&&!no2.isRecycled()){
			no2.recycle();
		}
		if(back!=null&&!back.isRecycled()){
			back.recycle();
		}
		if(machine!=null&&!machine.isRecycled()){
			machine.recycle();
		}
		if(phone!=null&&!phone.isRecycled()){
			phone.recycle();
		}
		if(music_dan!=null&&!music_dan.isRecycled()){
			music_dan.recycle();
		}
		if(music_xun!=null&&!music_xun.isRecycled()){
			music_xun.recycle();
		}
		if(music_mu!=null&&!music_mu.isRecycled()){
			music_mu.recycle();
		}
		if(music_mp!=null&&!music_mp.isRecycled()){
			music_mp.recycle();
		}
		System.gc();
	}
	public void voice_play(String fileName,MediaPlayer mediaPlayer)
	{
		// reset returns the player to idle, so a new source can replace whatever clip was loaded
		// or playing.
		mediaPlayer.reset();
		try {
			assetFileDescriptor = assetManager.openFd(fileName);
			descriptor=assetFileDescriptor.getFileDescriptor();
			// The offset and length pick the asset's bytes out of the descriptor opened by openFd.
			mediaPlayer.setDataSource(descriptor,assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
			assetFileDescriptor.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	public void play(){
		// E.g. song_pos 7 → 7 % 6 = 1 → "w2.mp3".
		voice_play(story_id[song_pos % (story_id.length)],player);

		isquestion=true;
		// Replaces any listener set by judgeMusic, so the end of a question only shows the
		// buttons.
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				apple();
			}
		});
	}
	public void next(){
		// No wrap here; the modulo at each use keeps the index in range.
		song_pos++;
	}
	public void memory(){
		// With no saved value it starts at 1, so the first launch plays "w2.mp3".
		song_pos = preferences.getInt("why_pos", 1);
	}
	public void send_sign(){
		// Sleeping on its own thread keeps the 1200 ms wait off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Messages arg1 0 then 1, 1200 ms apart, disable the yes/no buttons and enable
				// them again, once for each command sent.
				if(!isThreadStop){
				for(int i=0;i<2;i++){
						Message message=new Message();
				         message.what=2;
				         message.arg1=i;
				         if(!isThreadStop)	intent_handler.sendMessage(message);
				         try {
							Thread.sleep(1200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	/**
	 * Every 200 ms arg1 runs 0,1,2,3: it reveals wen1, wen2 and wen3 in turn and hides all three
	 * at 3, so one cycle takes 800 ms.
	 */
	public void wenAnima(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!isThreadStop){
					int i=0;
					while (!isThreadStop) {
						Message msg=new Message();
						msg.arg1=i%4;
						if(!isThreadStop)	intent_handler.sendMessage(msg);
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i++;
					}
				}
			}
		}).start();
	}
	/**
	 * Every 250 ms arg2 alternates between 0 and 1 to swap the yes/no frames.
	 */
	public void appleAnima(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(!isThreadStop){
					int i=0;
					while (!isThreadStop) {
						Message msg=new Message();
						msg.what=1;
						msg.arg2=i%2;
						if(!isThreadStop)	intent_handler.sendMessage(msg);
						try {
							Thread.sleep(1000/4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i++;
					}
				}
			}
		}).start();
	}
	// arg1 steps the question-mark animation; what==1 swaps the yes/no frames, what==2 toggles their clickability
	Handler intent_handler=new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Every message runs this step, including those from appleAnima (arg1 left at 0) and
			// send_sign (arg1 0 or 1).
			int id=msg.arg1;
			if(id==3){
				for(int i=0;i<iv_wen.length;i++){
						iv_wen[i].setVisibility(View.INVISIBLE);
				}
			}else{
				iv_wen[id].setVisibility(View.VISIBLE);
			}
			if(msg.what==1){
				iv_no.setImageBitmap(bno[msg.arg2]);
				iv_yes.setImageBitmap(byes[msg.arg2]);
			}
			if(msg.what==2){
				if(msg.arg1==0){
					iv_no.setClickable(false);
					iv_yes.setClickable(false);
				}
				if(msg.arg1==1){
					iv_no.setClickable(true);
					iv_yes.setClickable(true);
				}
			}
			return false;
		}
	});
	@Override
	protected void onStop() {
		super.onStop();
		// Pausing always happens; the full teardown below runs only after a back exit set isstop.
		if(player!=null){
			player.pause();
		}
		if(isstop){
			isThreadStop=true;
			if(player!=null){
				player.release();
				player=null;
			}
			it=null;
			context=null;
			picScale=null;
			relase_pic();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed without the back paths, e.g. on rotation: end the animations and free the player.
		isThreadStop=true;
		if(player!=null){
			player.release();
			player=null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In machine mode, back only leaves machine mode; otherwise it saves the position and
		// returns to Box, like whyback.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(ismachine){
			iv_machine.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.VISIBLE);
			iv_back.setVisibility(View.VISIBLE);
			iv_back1.setVisibility(View.GONE);
			apple_inv();
			mach_phone=true;
			ismachine=false;
			}else{
			editor.putInt("why_pos", song_pos);
			editor.commit();
			finish();
			it=new Intent(context, Box.class);
			isstop=true;
			startActivity(it);
			}
		}
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Playback restarts only if the user had not paused it.
		if(player!=null && play_count==0){
			player.start();
			if(isquestion){
				apple_inv();	
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(player!=null){
			player.pause();
		}
	}
}
