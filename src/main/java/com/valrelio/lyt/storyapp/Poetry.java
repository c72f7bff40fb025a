/*
 * Plays six narrated poems from the app's assets and shows each poem's title and four lines, with
 * a popup list for picking a poem. It also switches to a second control panel whose buttons send
 * numbered commands through MainActivity.m_ComAir5 instead of driving the local player. onCreate
 * binds views, scales bitmaps, restores the last poem index and starts playing it, then starts a
 * background ticker whose messages animate the face on the UI thread. Each command button locks
 * all command buttons through send_sign, and the handler unlocks them on the second tick after
 * that. Both back paths save the index, set isstop and return to MainActivity, so onStop then
 * frees the players and bitmaps.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrelio.lyt.storyapp.util.ListAdapter;
import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;

/**
 *         诗歌
 */
public class Poetry extends Activity{
	/**
	 * Bound in selectID. mode and play are looked up in the popup's inflated list view, not in the
	 * activity layout, and release_pic nulls most of these when the activity is left.
	 */
	ImageView story_back,loud_line,low_line,norm_line,mode,play,machine_mode,face,
	normal,story_loud,story_low,machine_dan,machine_forme,machine_play,
	machine_next,machine,phone,tiao_iv,story_back1;
	RelativeLayout back_anim;
	AssetManager assetManager;
	AssetFileDescriptor assetFileDescriptor;
	FileDescriptor descriptor;
	TextView poetry_context,poetry1,poetry2,poetry3,poetry4;
	LinearLayout layout_poetry;
	Context context;
	PopupWindow ppw;
	ListView list;
	ListAdapter adapter;
	PicScale picScale = new PicScale();
	public static final int ScreamW = MyApplication.screemW;//屏幕宽度
	Intent intent;
	/**
	 * The ticker thread reads time as its sleep between frames; it drops from 1000 to 500 after
	 * the first two frames. play_count 0 means the phone player counts as playing and 1 as paused,
	 * and the machine buttons flip the same field.
	 */
	int time = 1000,//动画切换延时
			arg2 = 0,//机器人需求时间
			mode_count = 0,//播放循环
			play_count = 0,//播放暂停
			whichmode = 0;//速度模式
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops the screen from timing out while a poem plays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.setContentView(R.layout.demo_acitivity);
		//创建对象
		preferences = getSharedPreferences("memory_pos",Context.MODE_APPEND);
		// One editor, shared by both exit paths to store poetry_pos.
		editor = preferences.edit();
		assetManager = this.getAssets();//得到ASSETS下的文件
		context = this;
		
		//初始化
		this.selectID();
		this.picture();
		//播放
		this.memory();
		this.play();
		//开启动画线程
		this.anim_run();
		
		//初始化歌单
		this.ppwindow();
	}
	// mp3 音频文件加载器
	public void voice_play(String stringFileName, MediaPlayer player) {
		// reset returns the player to idle so a new data source can be set whether the last poem
		// is playing, paused or finished.
		player.reset();
		try {

			// On any failure, such as a missing asset or a failed prepare, the exception is only
			// printed and the player is left unstarted.
			assetFileDescriptor = assetManager.openFd(stringFileName);
			descriptor = assetFileDescriptor.getFileDescriptor();
			player.setDataSource(descriptor,
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			// The descriptor may be closed once setDataSource returns, before prepare.
			assetFileDescriptor.close();
			// prepare is synchronous, so the calling thread, here the UI thread, waits until the
			// asset is ready.
			player.prepare();
			player.start();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	// 音频
	MediaPlayer player = new MediaPlayer();
	// 播放模式
	MediaPlayer v_mode = new MediaPlayer();
	// 播放模式语音
	String[] v_mode_id = { "normolmod.mp3", "loundmode.mp3", "lowmode.mp3" };
	// 诗歌语音播放id
	String[] story_id = { "p1.mp3", "p2.mp3", "p3.mp3", "p4.mp3", "p5.mp3",
			"p6.mp3" };
	// 诗歌标题
	String[] str_story = { "枫桥夜泊", "江雪", "送孟浩然之广陵","望庐山瀑布","游子吟","早发白帝城" };
	
	public void story_loud(View v) {
		send_sign();
		whichmode = 1;
		voice_play(v_mode_id[whichmode], v_mode);
		MainActivity.m_ComAir5.PlayComAirCmd(37, 1);
	}

	public void story_low(View v) {
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(36, 1);
		whichmode = 2;
		voice_play(v_mode_id[whichmode], v_mode);
	}

	public void story_normal(View v) {
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(38, 1);
		whichmode = 0;
		voice_play(v_mode_id[whichmode], v_mode);
	}
	boolean issend = false,//是否发送过指令
			isstop = false,//停止时是否释放资源
			isThreadStop = false,
			isback = true,
			ismachine = false,//是否为机器模式
			isdan = false;//单曲循环
	/**
	 * Sets issend so the ticker starts counting. Only the handler's count == 1 branch makes these
	 * seven buttons clickable again.
	 */
	public void send_sign() {
		issend = true;
		machine_forme.setClickable(false);
		machine_play.setClickable(false);
		machine_next.setClickable(false);
		machine_mode.setClickable(false);
		
		story_loud.setClickable(false);
		story_low.setClickable(false);
		normal.setClickable(false);
	}
	
	//线程
	Thread anim_td;
	public void anim_run(){
		
		anim_td = new Thread(new Runnable() {
			public void run() {
				//动画
				if(!isThreadStop){
					// Animation plan: i = 0 and i = 1 send arg1 -1 and -2 one second apart,
					// showing eg_bit[0] then eg_bit[1]. From i = 2 on, the delay drops to 500 ms
					// and arg1 alternates 0, 1, so the face keeps cycling eg_bit[2] and eg_bit[3]
					// until isThreadStop is set.
					for (int i = 0; !isThreadStop; i++) {
						Message message = new Message();
						message.what = 1;
	
						if (i < 2) {
							message.arg1 = -i - 1;
						} else {
							time = 500;
							message.arg1 = i % 2;
						}
						
							// While issend is set, each message carries the count so far. After
							// send_sign the next message carries 0 and the one after carries 1,
							// which ends the lock: about one second at 500 ms, up to two during
							// the first 1000 ms frames. Messages sent while issend is false carry
							// 0.
							if(issend){
								message.arg2 = arg2;
								arg2+=1;//累计时间
							}
						try {
							//防报错误加的方法
							if(!isThreadStop){
								handler.sendMessage(message);
							}
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		anim_td.start();
	}
	//handler
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			int flag = msg.arg1;
			int count = msg.arg2;
			switch (what) {
			
				case 1:
					//人物面孔切换
					if (flag == -1) {
						face.setImageBitmap(eg_bit[0]);
	
					} else if (flag == -2) {
						// isback stays true until the second frame, so onKeyDown ignores back for
						// about the first second.
						isback = false;
						face.setImageBitmap(eg_bit[1]);
					}else if (flag == 0) {
						face.setImageBitmap(eg_bit[2]);
	
					}else if (flag == 1) {
						face.setImageBitmap(eg_bit[3]);
					}
					
					// count is 1 only on the second tick after send_sign. Resetting arg2 to 0 here
					// restarts the count for the next command.
					if(count == 1){
						//指令时间到了则释放动作按钮
						issend = false;
						arg2 = 0;
						machine_forme.setClickable(true);
						machine_play.setClickable(true);
						machine_next.setClickable(true);
						machine_mode.setClickable(true);
						
						story_loud.setClickable(true);
						story_low.setClickable(true);
						normal.setClickable(true);
					}
				 
				break;
			
			}
			
		return true;
		}
	});

	
	public void ppwindow() {//加载歌单ppw
		
		// For a 1080 x 1920 screen the popup is 925 x 1536 pixels (6480 / 7 truncated, and 1920 *
		// 4 / 5).
		ppw = new PopupWindow(song_list, ScreamW * 6 / 7, MyApplication.screemH *4/5);
		ppw.setContentView(song_list);
		ppw.setFocusable(true);
		ppw.setBackgroundDrawable(new AnimationDrawable());

		// The adapter lists str_story, so a clicked position is also the index into story_id and
		// the p_ arrays.
		adapter = new ListAdapter(context, str_story);
		list.setAdapter(adapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The poem restarts from its start. play_count 0 and music_mu put the play button
				// back in its playing state.
				MyApplication.setList_position(position);
				song_pos = position;
				
				play();
				play_count = 0;
				play.setImageBitmap(music_mu);
				ppw.dismiss();
			}
		});
	}
	
	//显示歌单
	public void phone_play(View v){
		ppw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * play's completion listener reads mode_count: 0 moves on to the next poem and 1 repeats the
	 * current one.
	 */
	public void video_mode(View v) {//循环个(或)全部方式播放
		if (mode_count == 0) {
			mode_count = 1;
			mode.setImageBitmap(music_dan);
		} else {
			mode_count = 0;
			mode.setImageBitmap(music_xun);
		}
	}

	public void video_play(View v) {//暂停或播放
		
		// play_count 0 means playing, so this press pauses and shows music_mp.
		if(play_count == 0){
			play_count = 1;
			play.setImageBitmap(music_mp);
			if( player != null ){
				player.pause();
			}
		}else{
			play_count = 0;
			play.setImageBitmap(music_mu);
			if( player != null ){
				player.start();
			}
			
		}
	}
	
	/**
	 * Pauses the phone player and swaps the phone controls for the command buttons. ismachine
	 * keeps onResume from restarting local playback.
	 */
	public void machine_play(View v){
		ismachine = true;
		this.send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(17, 1);
		
		//改变画面布局
		layout_poetry.setVisibility(View.GONE);
		if(player != null){
			player.pause();
			play.setImageBitmap(music_mp);
		}
		
		layout_poetry.setVisibility(View.GONE);
		phone.setVisibility(View.GONE);
		story_loud.setVisibility(1);
		story_low.setVisibility(1);
		story_back.setVisibility(View.GONE);
		story_back1.setVisibility(1);
		machine_forme.setVisibility(1);
		machine_play.setVisibility(1);
		machine_next.setVisibility(1);
		machine_mode.setVisibility(1);
		
		machine.setVisibility(View.GONE);
		tiao_iv.setImageBitmap(tiao);
		normal.setVisibility(1);
		norm_line.setVisibility(1);
		loud_line.setVisibility(1);
		low_line.setVisibility(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(player != null){
			// Resumes local playback only if it was left playing and the machine panel is not
			// showing.
			if(play_count == 0 && ismachine != true){
			player.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if( player != null ){
			player.pause();
		}
		// reset drops any half-played speed prompt.
		if( v_mode != null ){
			v_mode.reset();
		}
	}

	/**
	 * All of these steps finish before onStop runs, so isstop is already true there and triggers
	 * the full release.
	 */
	public void story_back(View v) {//退出
		
		isThreadStop = true;
		// 保存记忆文件
		editor.putInt("poetry_pos", this.song_pos);
		editor.commit(); 
		finish();
		intent = new Intent(context,MainActivity.class);
		isstop = true;
		startActivity(intent);
		
	}
	
	//back监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In machine mode back returns to the phone panel, as story_back1 does. Otherwise it exits
		// the same way as story_back.
		if(keyCode == KeyEvent.KEYCODE_BACK && !isback){
			
			if(ismachine){
				play_count = 1;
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
			}else{
				
				isThreadStop = true;
				// 保存记忆文件
				editor.putInt("poetry_pos", this.song_pos);
				editor.commit(); 
				finish();
				intent = new Intent(context,MainActivity.class);
				isstop = true;
				startActivity(intent);
			}
		}
		// Returns false for every key, including a back press handled above.
		return false;
	}
	//list back监听
	public void list_back(View v){//歌单隐藏
		ppw.dismiss();
		// Makes sure the poem panel shows again after the list closes.
		layout_poetry.setVisibility(1);
	}
	
	/**
	 * Sends command 3 and resets play_count and the icon to playing, as machine_next does with
	 * command 4.
	 */
	public void machine_forme(View v){
		this.send_sign();
		play_count = 0;
		machine_play.setImageBitmap(music_mu);
		MainActivity.m_ComAir5.PlayComAirCmd(3, 1);
		
	}
	
	/**
	 * Sends command 5 and only flips play_count and the icon; the local player is not touched.
	 */
	public void machine_player(View v){
		this.send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(5, 1);
		if(play_count == 0){
			play_count = 1;
			machine_play.setImageBitmap(music_mp);
		}else{
			play_count = 0;
			machine_play.setImageBitmap(music_mu);
		}
	}
	
	public void machine_next(View v){
		this.send_sign();
		machine_play.setImageBitmap(music_mu);
		play_count = 0;
		MainActivity.m_ComAir5.PlayComAirCmd(4, 1);
	}
	int machine_count = 0;
	/**
	 * Each press sends command 6 and flips machine_count and isdan together. onStop sends command
	 * 6 once more if isdan is still true at the full release.
	 */
	public void machine_mode(View v){
		this.send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(6, 1);
		if(machine_count == 0){
			isdan = true;
			machine_count = 1;
			machine_mode.setImageBitmap(music_dan);
		}else{
			isdan = false;
			machine_count = 0;
			machine_mode.setImageBitmap(music_xun);
		}
	}
	
	/**
	 * play_count 1 keeps onResume from restarting the local player that machine_play paused; the
	 * popup's play button resumes it.
	 */
	public void story_back1(View v){//按下后切换监听为手机
		phone.setVisibility(1);
		play_count = 1;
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
	
	
	
	
	public void selectID(){
		//查询布局中对象的id
		low_line = (ImageView) findViewById(R.id.low_line);
		normal = (ImageView) findViewById(R.id.story_normal);
		loud_line = (ImageView) findViewById(R.id.loud_line);
		norm_line = (ImageView) findViewById(R.id.normal_line);
		tiao_iv = (ImageView) findViewById(R.id.tiao);
		// Inflated without a parent; ppwindow makes it the popup's content.
		song_list = LayoutInflater.from(this).inflate(R.layout.story_list, null);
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
		
		face = (ImageView) findViewById(R.id.story_face);
		face.setVisibility(1);
		
		poetry_context = (TextView) findViewById(R.id.tv_poetry);
		poetry1 = (TextView) findViewById(R.id.tv_poetry1);
		poetry2 = (TextView) findViewById(R.id.tv_poetry2);
		poetry3 = (TextView) findViewById(R.id.tv_poetry3);
		poetry4 = (TextView) findViewById(R.id.tv_poetry4);
		
		poetry_context.setTextColor(Color.BLACK);
		poetry1.setTextColor(Color.BLACK);
		poetry2.setTextColor(Color.BLACK);
		poetry3.setTextColor(Color.BLACK);
		poetry4.setTextColor(Color.BLACK);
		layout_poetry = (LinearLayout) findViewById(R.id.po_context_layout);
		layout_poetry.setVisibility(1);
	}
	
	//picture
	public void release_pic(){
		// Views are cleared before the bitmaps are recycled below, so no view is left holding a
		// recycled bitmap.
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
		face.setImageResource(0);
		face.setVisibility(View.GONE);
		
		for(int i = 0;i < egCount;i++){
			// Null and already-recycled bitmaps are skipped, so repeated calls don't fail here.
			if(eg_bit[i] != null&&!eg_bit[i].isRecycled()){
				eg_bit[i].recycle();
			}
		}
		
		if(bit_loud != null&&!bit_loud.isRecycled()){
			bit_loud.recycle();
		}
		if(bit_lowline != null&&!bit_lowline.isRecycled()){
			bit_lowline.recycle();
		}
		if(bit_nor != null&&!bit_nor.isRecycled()){
			bit_nor.recycle();
		}
		if(bit_normline != null&&!bit_normline.isRecycled()){
			bit_normline.recycle();
		}
		if(tiao != null&&!tiao.isRecycled()){
			tiao.recycle();
		}
		if(tiao_a != null&&!tiao_a.isRecycled()){
			tiao_a.recycle();
		}
		if(back_icon != null&&!back_icon.isRecycled()){
			back_icon.recycle();
		}
		if(phone_icon != null&&!phone_icon.isRecycled()){
			phone_icon.recycle();
		}
		if(machine_icon != null&&!machine_icon.isRecycled()){
			machine_icon.recycle();
		}
		if(loud_icon != null&&!loud_icon.isRecycled()){
			loud_icon.recycle();
		}
		if(low_icon != null&&!low_icon.isRecycled()){
			low_icon.recycle();
		}
		if(music_bj != null&&!music_bj.isRecycled()){
			music_bj.recycle();
		}
		if(music_xun != null&&!music_xun.isRecycled()){
			music_xun.recycle();
		}
		if(music_next != null&&!music_next.isRecycled()){
			music_next.recycle();
		}
		if(music_former != null&&!music_former.isRecycled()){
			music_former.recycle();
		}
		if(music_dan != null&&!music_dan.isRecycled()){
			music_dan.recycle();
		}
		if(music_mu != null&&!music_mu.isRecycled()){
			music_mu.recycle();
		}
		if(music_mp != null&&!music_mp.isRecycled()){
			music_mp.recycle();
		}
		
		// Drops references so the objects can be collected; System.gc only requests a collection.
		intent = null;
		back_icon = null;
		phone_icon = null;
		machine_icon = null;
		loud_icon = null;
		low_icon = null;
		music_bj = null;
		music_xun = null;
		music_next = null;
		music_former = null;
		music_dan = null;
		music_mu = null;
		story_face = null;
		music_mp = null;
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
		face = null;
		System.gc();
		
	}
	
	
	public void picture(){
		// For ScreamW 1080 the poem panel is 720 by 446 pixels, after truncating 720 * 0.6197183.
		layout_poetry.setLayoutParams(new LinearLayout.LayoutParams((int) (ScreamW / 1.5f), (int) ((ScreamW / 1.5f) * 0.6197183f)));
		layout_poetry.setBackgroundResource(R.drawable.poe_context);
		// Float sizes are passed. At 1080 each face frame is requested at about 771.4 by 1097.7.
		for (int i = 0; i < egCount; i++) {
			eg_bit[i] = picScale.picScale(context, eg_id[i],
					ScreamW / 1.4f,
					(ScreamW / 1.4f) * 1.4229692f);
		}
		tiao = picScale.picScale(context, R.drawable.tiao,
				ScreamW, ScreamW / 7.3f);
		tiao_a = picScale.picScale(context, R.drawable.tiao_alph,
				ScreamW, ScreamW / 7.3f);
		tiao_iv.setImageBitmap(tiao_a);
		
		music_dan = picScale.picScale(context, R.drawable.music_dan,
				ScreamW / 5.5f, (ScreamW *5) / 33.0f);
		music_former = picScale.picScale(context,
				R.drawable.music_former, ScreamW / 5.5f,
				(ScreamW *5) / 33.0f);
		machine_forme.setImageBitmap(music_former);
		// Integer division: at 1080 the padding is 43.
		machine_forme.setPadding(ScreamW / 25, 0, ScreamW / 25, 0);
		music_mu = picScale.picScale(context, R.drawable.music_play,
				ScreamW / 5.5f, (ScreamW *5) / 33.0f);
		music_mp = picScale.picScale(context, R.drawable.music_pause,
				ScreamW / 5.5f, (ScreamW *5) / 33.0f);
		machine_play.setImageBitmap(music_mu);
		machine_play.setPadding(0, 0, ScreamW / 25, 0);
		music_next = picScale.picScale(context, R.drawable.music_next,
				ScreamW / 5.5f, (ScreamW *5) / 33.0f);
		machine_next.setImageBitmap(music_next);
		machine_next.setPadding(0, 0, ScreamW / 25, 0);
		music_xun = picScale.picScale(context, R.drawable.music_xun,
				ScreamW / 5.5f, (ScreamW *5) / 33.0f);
		machine_mode.setImageBitmap(music_xun);
		back_icon = picScale.picScale(context, R.drawable.back,
				ScreamW / 8, ScreamW / 8);
		story_back.setImageBitmap(back_icon);
		story_back1.setImageBitmap(back_icon);
		phone_icon = picScale.picScale(context,
				R.drawable.phone_icon, ScreamW / 8,
				ScreamW / 8);
		phone.setImageBitmap(phone_icon);
		// Integer division happens first. For 1080, 1080 * 209 / 1368 gives 165 and
		// ScreamW / 8 gives 135, and any remainder is dropped.
		machine_icon = picScale.picScale(context,
				R.drawable.story_icon, ScreamW / 8,
				(ScreamW * 209) / 1368);
		machine.setImageBitmap(machine_icon);
		// At 1080 this is 180 wide by 164 high (105840 / 642, truncated).
		loud_icon = picScale.picScale(context,
				R.drawable.loudb1, ScreamW / 6,
				(ScreamW * 98) / 642);
		bit_loud = picScale.picScale(context, R.drawable.line_loud,
				ScreamW / 6, (ScreamW * 98) / 642);
		story_loud.setImageBitmap(loud_icon);
		loud_line.setImageBitmap(bit_loud);
		low_icon = picScale.picScale(context, R.drawable.low,
				ScreamW / 6, (ScreamW * 100) / 624);
		bit_lowline = picScale.picScale(context, R.drawable.line_low,
				ScreamW / 6, (ScreamW * 35) / 624);
		story_low.setImageBitmap(low_icon);
		low_line.setImageBitmap(bit_lowline);
		bit_nor = picScale.picScale(context, R.drawable.norm,
				ScreamW / 6, (ScreamW * 98) / 642);
		bit_normline = picScale.picScale(context,
				R.drawable.line_nor, ScreamW / 6,
				(ScreamW * 27) / 642);
		normal.setImageBitmap(bit_nor);
		norm_line.setImageBitmap(bit_normline);
		back_anim.setBackgroundResource(R.drawable.poetry_back_iv);
	}
	
	int song_pos;
	int witch;
	public void play(){
		
		// song_pos only grows through next, so the modulo keeps every index in range: song_pos 7
		// picks index 1.
		this.voice_play(story_id[song_pos % story_id.length], player);//播放
		layout_poetry.setVisibility(1);
		poetry_context.setText(p_context[song_pos % story_id.length]);
		poetry1.setText(p_1[song_pos % story_id.length]);
		poetry2.setText(p_2[song_pos % story_id.length]);
		poetry3.setText(p_3[song_pos % story_id.length]);
		poetry4.setText(p_4[song_pos % story_id.length]);
		// Each call sets a new listener in place of the last. On completion, mode_count 0 advances
		// and plays, and 1 replays the same index.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mode_count == 0) {
					next();
					play();
				} else {
					play();// 单曲循环
				}
			}
		});
	}

	// 自动播放下一首
	public void next() {
		song_pos++;
	}
	
	public void memory() {//记忆函数
		// 记忆位置
		song_pos = preferences.getInt(
				"poetry_pos", 1);
		poetry_context.setText(p_context[song_pos % story_id.length]);
		poetry1.setText(p_1[song_pos % story_id.length]);
		poetry2.setText(p_2[song_pos % story_id.length]);
		poetry3.setText(p_3[song_pos % story_id.length]);
		poetry4.setText(p_4[song_pos % story_id.length]);
	}

	String[] p_context = {
			"枫桥夜泊 \t张继",
			"江雪 \t柳宗元",
			"送孟浩然之广陵 \t李白",
			"望庐山瀑布 \t李白",
			"游子吟\t孟郊",
			"早发白帝城\t李白"};
	String[] p_1 = { 
			"月落乌啼霜满天，",
			"千山鸟飞绝，", 
			"故人西辞黄鹤楼，",
			"日照香炉生紫烟，",
			" 慈母手中线，游子身上衣。",
			"朝辞白帝彩云间，" };
	String[] p_2 = {
			"江枫渔火对愁眠。", 
			"万径人踪灭。", 
			"烟花三月下扬州。",
			"遥看瀑布挂前川。",
			" 临行密密缝，意恐迟迟归。",
			"千里江陵一日还。" };
	String[] p_3 = {
			"姑苏城外寒山寺，",
			"孤舟蓑笠翁，", 
			"孤帆远影碧空尽，",
			"飞流直下三千尺，",
			"谁言寸草心，", 
			"两岸猿声啼不住，" }; 
	String[] p_4 = {
			"夜半钟声到客船。", 
			"独钓寒江雪。", 
			"唯见长江天际流。", 
			"疑是银河落九天。", 
			"报得三春晖。", 
			"轻舟已过万重山。" };
	
	/**
	 * Filled by picture and recycled by release_pic.
	 */
	Bitmap story_face,music_bj,music_xun,music_next,music_former,music_dan,
	music_mu,music_mp,back_icon,loud_icon,bit_nor,low_icon,machine_icon,bit_lowline,
			tiao,phone_icon,tiao_a,bit_normline,bit_loud,
			poem_back;
	
	
	View song_list;
	// back动画
	int[] eg_id = { R.drawable.poetry1, R.drawable.poetry2,
			R.drawable.poetry3, R.drawable.poetry4 };
	int egCount = eg_id.length;
	/**
	 * One scaled face frame per eg_id entry; the handler shows them by fixed index 0 to 3.
	 */
	Bitmap[] eg_bit = new Bitmap[egCount];
	
	@Override
	protected void onStop() {
		// Always pauses, but full release only happens when isstop was set by a back path;
		// otherwise the activity can come back through onResume.
		if( player != null ){
			player.pause();
		}
		if( v_mode != null ){
			v_mode.reset();
		}
		if(isstop){
			if( player != null ){
				player.release();
				player = null;
			}
			if( v_mode != null ){
				v_mode.release();
				v_mode = null;
			}
			if(isdan){
				MainActivity.m_ComAir5.PlayComAirCmd(6, 1);
			}
			intent = null;
			picScale = null;
			// The back paths set isThreadStop before this, so the ticker stops sending.
			handler = null;
			anim_td = null;
			context = null;
			release_pic();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed without the back paths, e.g. on rotation: end the ticker and free the players.
		isThreadStop = true;
		// The null checks skip players that onStop has already released and nulled.
		if (player != null) {
			player.release();
			player = null;
		}
		if (v_mode != null) {
			v_mode.release();
			v_mode = null;
		}
	}
	
}
