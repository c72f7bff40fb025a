/*
 * Runs one story screen: it plays bundled story audio from the assets, animates a face image from
 * a ticker thread, and offers a second "machine" panel that sends command codes through
 * MainActivity.m_ComAir5 instead of playing locally. onCreate binds views, scales bitmaps, starts
 * the ticker, restores the saved story index, starts playback, and then builds the story-list
 * popup. The ticker posts to a main-thread Handler, which swaps face frames and, after each
 * command, re-enables the buttons that send_sign locked. Leaving through either back path saves
 * the story index and sets isstop, so onStop then releases the players and bitmaps.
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valrelio.lyt.storyapp.util.ListAdapter;
import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;

public class English extends Activity{

	private Context context;
	SharedPreferences.Editor editor;
	Intent intent;
	AssetManager assetManager;
	AssetFileDescriptor assetFileDescriptor;
	FileDescriptor descriptor;
	SharedPreferences preferences;
	
	ImageView story_loud,story_low,normal,
	story_back,story_back1,phone,machine;
	//背景，脸部动画
	RelativeLayout back_anim;
	ImageView face,machine_forme,machine_play,machine_next,machine_mode,tiao_iv;
	/**
	 * Face frames scaled from eg_id in the same order; the handler shows slots 4 and 5 once as an
	 * intro, then cycles slots 0 to 3.
	 */
	Bitmap[] eg_bit;
	Bitmap tiao,tiao_a,machine_icon,loud_icon,low_icon,bit_nor,phone_icon,
	bit_loud,bit_lowline,back_icon,bit_normline,story_face,music_former,
	music_bj,music_next,music_xun,music_dan,music_mu,music_mp;
	ImageView loud_line,low_line,norm_line;
	
	  PicScale picScale=new PicScale();
	
	//内部故事名称数组
	String[] str_story={"春夏秋冬四季","家庭成员称呼","礼貌问候用语","面部五官名称","食物食材名称"};
	/**
	 * Story asset files, matched by index to the titles in str_story that the list popup shows;
	 * play() picks one by song_pos modulo this length.
	 */
	String[] story_id={"e1.mp3","e2.mp3","e3.mp3","e4.mp3","e5.mp3"};
	
	//音频对象
	MediaPlayer player=new MediaPlayer(),mplayer=new MediaPlayer();
	/**
	 * Voice-mode prompts indexed by whichmode: 0 for story_normal, 1 for story_loud, 2 for
	 * story_low. They play on mplayer, so the story on player keeps its position.
	 */
	String[] v_mode_id={"normolmod.mp3","loundmode.mp3","lowmode.mp3"};
	
	//设置列表，列表循环模式
	PopupWindow songListPopup;
	View song_list;
	ListView list;
	ListAdapter adapter;
	ImageView mode,play; 
	/**
	 * play_count 0 means the playing icon is shown and 1 the paused icon; the list player and the
	 * machine play button share it. mode_count 0 advances to the next story on completion, and 1
	 * repeats the current one. time is the ticker interval in ms, and arg2 counts ticks since the
	 * last send_sign.
	 */
	int machine_count=0,song_pos,play_count=0,mode_count=0,time=1000,arg2=0,whichmode=0;
	int ScreamW=MyApplication.screemW;
	
	//动画帧
	int[] eg_id ={
			R.drawable.eg4, R.drawable.eg5, R.drawable.eg6, 
			R.drawable.eg7, R.drawable.eg1, R.drawable.eg2
	};
	int eggCount=eg_id.length;
	
	/**
	 * Resets the given player, then loads an asset by its file descriptor, start offset and
	 * length. The descriptor may be closed once setDataSource returns. prepare() is synchronous,
	 * so start() runs only on a loaded file. Any failure, such as a missing asset, is printed and
	 * swallowed, which leaves the player reset and silent.
	 */
	public void voice_play(String path,MediaPlayer mediaPlayer){
		mediaPlayer.reset();
		try {
			assetFileDescriptor= assetManager.openFd(path);
			descriptor=assetFileDescriptor.getFileDescriptor();
			mediaPlayer.setDataSource(descriptor,
					assetFileDescriptor.getStartOffset(), 
					assetFileDescriptor.getLength() );
			assetFileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.demo_acitivity);
		context=this;
		// The same file and the key english_pos are written by story_back and by the Back key, and
		// read by memory().
		preferences=getSharedPreferences("memory_pos", Context.MODE_APPEND);
		editor=preferences.edit();
		assetManager=getAssets();
		
		// Order matters here. picture() sets bitmaps on the views selectID found, the handler
		// reads the eg_bit array that picture() fills, play() uses the song_pos that memory()
		// restores, and ppwindow() needs the popup views that selectID inflated.
		selectID();
		picture();
		anim_run();
		memory();
		play();
		ppwindow();
	}
	
	//是否发送串口,跳转标识,机器播放标识,人声播放标识
	boolean isstop=false,isback=true,isThreadStop=false,issend=false,ismachine=false,isdan=false;
	/**
	 * The flags above work as follows. isstop marks an exit through a back path, so onStop does a
	 * full teardown. isback stays true until the second intro frame shows, and while it is true
	 * onKeyDown ignores Back. isThreadStop ends the ticker loop, issend makes the ticker count
	 * ticks after a command, ismachine is true while the machine panel shows, and isdan tracks the
	 * machine mode button.
	 */
	Thread anim_td=null;
	
	/**
	 * Locks the seven command buttons and sets issend so the ticker starts counting. The handler
	 * unlocks them on the second tick that follows, so no other command or prompt can start until
	 * then.
	 */
	public void send_sign(){
		issend=true;
		machine_forme.setClickable(false);
		machine_play.setClickable(false);
		machine_next.setClickable(false);
		machine_mode.setClickable(false);
		story_loud.setClickable(false);
		story_low.setClickable(false);
		normal.setClickable(false);
	}
	
	/**
	 * Locks the buttons, plays the loud prompt on mplayer and sends a command code; story_low and
	 * story_normal take the same steps with their own prompt index and code.
	 */
	public void story_loud(View v){
		send_sign();
		whichmode=1;
		voice_play(v_mode_id[whichmode], mplayer);
		MainActivity.m_ComAir5.PlayComAirCmd(0x25, 1.0f);
	}
	
	public void story_low(View v){
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(0x24, 1.0f);
		whichmode=2;
		voice_play(v_mode_id[whichmode], mplayer);
	}
	
	public void story_normal(View v){
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(0x26, 1.0f);
		whichmode=0;
		voice_play(v_mode_id[whichmode], mplayer);
	}
	
public void anim_run(){
		
		anim_td=new Thread(new Runnable() {
			
			@Override
			public void run() {
				// i counts ticks. Tick 0 sends arg1 -1 and tick 1 sends -2, each followed by the
				// initial 1000 ms sleep. From tick 2 on, time drops to 500 and arg1 = i % 4 cycles
				// 2, 3, 0, 1, so the two intro frames show for about a second each before the loop
				// starts.
				int i=0;
				if(isThreadStop) return;
				while(!isThreadStop){
					Message message=new Message();
					message.what=1;
					// While issend is set, each message carries the current count and then
					// increments it. After a command, the next tick carries 0 and the one after
					// carries 1, the unlock signal, so once the loop runs at 500 ms the buttons
					// stay locked for 500 to 1000 ms.
					if(issend){
						message.arg2=arg2;
						arg2++;	
					}
					if(i<2){
						message.arg1=-i-1;	
					}else{
						time=500;
						message.arg1=i%4;
					}
					try {
						if(!isThreadStop){
							handler.sendMessage(message);
						}
						i++;
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}	
			}
		});
		// Daemon, so this loop never keeps the process alive on its own.
		anim_td.setDaemon(true);
	anim_td.start();		
	}
	
	/**
	 * Created during construction on the main thread, so it handles messages on that thread's
	 * looper and may touch views.
	 */
	Handler handler =new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			int what=msg.what;
			int arg1=msg.arg1;
			int arg2=msg.arg2;
			
			switch (what) {
			// arg1 chooses the frame: -1 and -2 are the intro frames in eg_bit slots 4 and 5, and
			// 0 to 3 are the looping frames. Showing slot 5 also clears isback, so the Back key
			// starts working.
			case 1:
				if(arg1==0){
					face.setImageBitmap(eg_bit[0]);
				}else if(arg1==1){
					face.setImageBitmap(eg_bit[1]);
				}else if(arg1==2){
					face.setImageBitmap(eg_bit[2]);
				}else if(arg1==3){
					face.setImageBitmap(eg_bit[3]);
				}else if(arg1==-1){
					face.setImageBitmap(eg_bit[4]);
				}else if(arg1==-2){
					isback=false;
					face.setImageBitmap(eg_bit[5]);
				}
				
				// Only the second tick after send_sign carries 1; messages sent while issend is
				// false carry 0. The local arg2 shadows the field, so the field is reset through
				// English.this.
				if(arg2==1){
					machine_forme.setClickable(true);
					machine_play.setClickable(true);
					machine_next.setClickable(true);
					machine_mode.setClickable(true);
					story_loud.setClickable(true);
					story_low.setClickable(true);
					normal.setClickable(true);
					English.this.arg2=0;
					issend=false;
				}
				break;
			}
			
			return true;
		}
	});
	
	/**
	 * 列表弹窗布局
	 */
	public void ppwindow(){
		 // Sized to six sevenths of the screen width and four fifths of its height; with a 1080 px
		 // width the popup is 1080*6/7 = 925 px wide.
		 songListPopup = new PopupWindow(song_list, 
		 ScreamW*6/7,MyApplication.screemH*4/5);
		 songListPopup.setContentView(song_list);
		 songListPopup.setFocusable(true);
		//点击外部popwindow消失
		 songListPopup.setBackgroundDrawable(new AnimationDrawable());
		//设置数据源
		 adapter=new ListAdapter(context, str_story);
		 list.setAdapter(adapter);
		  
		 //故事弹窗点击事件
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postition,long id) {
			// Stores the choice globally and as song_pos, and starts it at once. It then resets
			// play_count to 0 with the playing icon, so the toggle matches the new playback.
			MyApplication.setList_position(postition);
			song_pos=postition;
			play();
			play_count=0;
			play.setImageBitmap(music_mu);
			songListPopup.dismiss();
			}
		 });
	}
	
	public void phone_play(View v){
		songListPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
	}
	
	//单曲，循环播放标识
	public void video_mode(View v){
		// Only flips the flag and the icon; the completion listener in play() reads mode_count
		// when the current story ends.
		if(mode_count==0){
			mode_count=1;
			mode.setImageBitmap(music_dan);
		}else{
			mode_count=0;
			mode.setImageBitmap(music_xun);
		}
	}
	
	//播放，暂停标识
	public void video_play(View v){
		// play_count 0 means playing, so the first tap pauses and shows music_mp. onResume also
		// reads play_count to decide whether to restart.
		if(play_count==0){
			play_count=1;
			play.setImageBitmap(music_mp);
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
	
	//机器人
	public void machine_play(View v){
		// Switches to the machine panel. Local playback pauses with the paused icon, the phone and
		// machine buttons hide, and the voice-mode buttons, their lines, the machine controls and
		// story_back1 appear. While ismachine is true, onResume skips restarting the player.
		ismachine=true;
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(0x16, 1.0f);
		if(player!=null){
			player.pause();
			play.setImageBitmap(music_mp);
		}
		machine.setVisibility(View.GONE);
		machine_forme.setVisibility(1);
		machine_play.setVisibility(1);
		machine_next.setVisibility(1);
		machine_mode.setVisibility(1);
		phone.setVisibility(View.GONE);
		story_loud.setVisibility(1);
		story_low.setVisibility(1);
		tiao_iv.setImageBitmap(tiao);
		normal.setVisibility(1);
		norm_line.setVisibility(1);
		loud_line.setVisibility(1);
		low_line.setVisibility(1);
		story_back.setVisibility(View.GONE);
		story_back1.setVisibility(1);
	}
	
	//マシン－故事返回
	public void story_back(View v){
		// The saved song_pos is what memory() reads next time, and commit writes it before the
		// activity finishes. isstop is set before onStop runs, so that call releases everything.
		isThreadStop=true;
		editor.putInt("english_pos", song_pos);
		editor.commit();
		finish();
		intent=new Intent(context,MainActivity.class);
		isstop=true;
		startActivity(intent);
	}
	
	//マシン－故事からリスト前接画面
	public void list_back(View v){
		songListPopup.dismiss();
	}
	
	//マシン－故事
	public void machine_forme(View v){
		send_sign();
		// Previous and next both reset the shared play_count to 0 and show the playing icon on
		// machine_play, so the next machine_player tap switches to the paused icon; only the
		// command code differs.
		machine_play.setImageBitmap(music_mu);
		play_count=0;
		MainActivity.m_ComAir5.PlayComAirCmd(0x3, 1.0f);
	}
	//マシン－故事
	public void machine_player(View v){
		send_sign();
		// Sends the same code on every tap; only the icon follows play_count.
		MainActivity.m_ComAir5.PlayComAirCmd(0x05, 1.0f);
		if(play_count==0){
			play_count=1;
			machine_play.setImageBitmap(music_mp);
		}else{
			play_count=0;
			machine_play.setImageBitmap(music_mu);
		}
	}
	
	//マシン－故事
	public void machine_next(View v){
		send_sign();
		machine_play.setImageBitmap(music_mu);
		play_count=0;
		MainActivity.m_ComAir5.PlayComAirCmd(0x04, 1.0f);
	}

	//マシン－故事
	public void machine_mode(View v){
		send_sign();
		// Sends the same code on every tap while machine_count and isdan alternate with the icon.
		// On a full exit, onStop repeats this code once if isdan is still true.
		MainActivity.m_ComAir5.PlayComAirCmd(0x06, 1.0f);
		if(machine_count==0){
			isdan=true;
			machine_count=1;
			machine_mode.setImageBitmap(music_dan);
		}else{
			machine_count=0;
			isdan=false;
			machine_mode.setImageBitmap(music_xun);
		}
	}
	
	//マシン－故事から返回
	public void story_back1(View v){
		// Returns to the list-player panel. play_count becomes 1 because machine_play paused local
		// playback, so the icon and onResume agree that the story stays paused until play is
		// tapped.
		phone.setVisibility(1);
		play_count=1;
		story_loud.setVisibility(View.GONE);
		story_low.setVisibility(View.GONE);
		story_back.setVisibility(1);
		story_back1.setVisibility(View.GONE);
		normal.setVisibility(View.GONE);
		norm_line.setVisibility(View.GONE);
		loud_line.setVisibility(View.GONE);
		low_line.setVisibility(View.GONE);
		tiao_iv.setImageBitmap(tiao_a);
		machine.setVisibility(1);
		machine_forme.setVisibility(View.GONE);
		machine_play.setVisibility(View.GONE);
		machine_next.setVisibility(View.GONE);
		machine_mode.setVisibility(View.GONE);
		ismachine=false;
	}

	public void selectID() {
		normal=(ImageView)findViewById(R.id.story_normal);
		loud_line=(ImageView)findViewById(R.id.loud_line);
		norm_line=(ImageView)findViewById(R.id.normal_line);
		tiao_iv=(ImageView)findViewById(R.id.tiao);
		// song_list is inflated without a parent to serve as the popup content, so mode, play and
		// list are found inside it rather than in the activity layout.
		song_list=LayoutInflater.from(context).inflate(R.layout.story_list,null);
		back_anim=(RelativeLayout)findViewById(R.id.back_anim);
		mode=(ImageView)song_list.findViewById(R.id.video_mode);
		play=(ImageView)song_list.findViewById(R.id.video_play);
		list=(ListView)song_list.findViewById(R.id.story_list);
		machine_forme=(ImageView)findViewById(R.id.machine_forme);
		machine_play=(ImageView)findViewById(R.id.machine_player);
		machine_next=(ImageView)findViewById(R.id.machine_next);
		machine_mode=(ImageView)findViewById(R.id.machine_mode);
		story_loud=(ImageView)findViewById(R.id.story_loud);
		story_low=(ImageView)findViewById(R.id.story_low);
		low_line=(ImageView)findViewById(R.id.low_line);
		story_back=(ImageView)findViewById(R.id.story_back);
		story_back1=(ImageView)findViewById(R.id.story_back1);
		phone=(ImageView)findViewById(R.id.story_phone);
		machine=(ImageView)findViewById(R.id.story_machine);
		face=(ImageView)findViewById(R.id.story_face);
		face.setVisibility(1);
	}
	
	/**
	 * Clears the views first so none is left drawing a bitmap that is recycled just after. The
	 * null and isRecycled checks let a repeated call skip bitmaps that are already freed.
	 */
	public void release_pic(){
		back_anim.setBackgroundResource(0);
		machine_forme.setImageBitmap(null);
		machine_play.setImageBitmap(null);
		machine_next.setImageBitmap(null);
		machine_mode.setImageBitmap(null);
		story_loud.setImageBitmap(null);
		story_low.setImageBitmap(null);
		tiao_iv.setImageBitmap(null);
		loud_line.setImageBitmap(null);
		low_line.setImageBitmap(null);
		norm_line.setImageBitmap(null);
		normal.setImageBitmap(null);
		story_back.setImageBitmap(null);
		story_back1.setImageBitmap(null);
		phone.setImageBitmap(null);
		machine.setImageBitmap(null);
		face.setImageResource(0);
		
		for(int i=0;i<eggCount;i++){
			if(eg_bit[i]!=null&&!eg_bit[i].isRecycled()){
				eg_bit[i].recycle();
			}
		}
		
		if(bit_loud!=null&&!bit_loud.isRecycled()){
			bit_loud.recycle();
		}
		if(bit_lowline!=null&&!bit_lowline.isRecycled()){
			bit_lowline.recycle();
		}
		if(bit_nor!=null&&!bit_nor.isRecycled()){
			bit_nor.recycle();
		}
		if(bit_normline!=null&&!bit_normline.isRecycled()){
			bit_normline.recycle();
		}
		if(tiao!=null&&!tiao.isRecycled()){
			tiao.recycle();
		}
		if(tiao_a!=null&&!tiao_a.isRecycled()){
			tiao_a.recycle();
		}
		if(back_icon!=null&&!back_icon.isRecycled()){
			back_icon.recycle();
		}
		if(phone_icon!=null&&!phone_icon.isRecycled()){
			phone_icon.recycle();
		}
		if(machine_icon!=null&&!machine_icon.isRecycled()){
			machine_icon.recycle();
		}
		if(loud_icon!=null&&!loud_icon.isRecycled()){
			loud_icon.recycle();
		}
		if(low_icon!=null&&!low_icon.isRecycled()){
			low_icon.recycle();
		}
		if(music_bj!=null&&!music_bj.isRecycled()){
			music_bj.recycle();
		}
		if(music_xun!=null&&!music_xun.isRecycled()){
			music_xun.recycle();
		}
		if(music_next!=null&&!music_next.isRecycled()){
			music_next.recycle();
		}
		if(music_former!=null&&!music_former.isRecycled()){
			music_former.recycle();
		}
		if(music_dan!=null&&!music_dan.isRecycled()){
			music_dan.recycle();
		}
		if(music_mu!=null&&!music_mp.isRecycled()){
			music_mu.recycle();
		}
		if(music_mp!=null&&!music_mp.isRecycled()){
			music_mp.recycle();
		}
		System.gc();
	}

	public void picture() {
		// With a 1080 px screen, each face frame is scaled to 600 px wide and about 1095 px tall
		// (600 * 1.8255814).
		eg_bit=new Bitmap[eggCount];
		for(int i=0;i<eggCount;i++){
			eg_bit[i]=picScale.picScale(context, eg_id[i],
					ScreamW/1.8F, ScreamW/1.8F*1.8255814F);
		}
		tiao=picScale.picScale(context, R.drawable.tiao, 
				ScreamW, ScreamW/7.3F);
		tiao_a=picScale.picScale(context, R.drawable.tiao_alph, 
				ScreamW, ScreamW/7.3F);
		tiao_iv.setImageBitmap(tiao_a);
		
		// The control icons share one size, ScreamW/5.5 by ScreamW*5/33.0, about 196 by 164 px at
		// a 1080 px width. The ScreamW/25 padding spaces them apart.
		music_dan=picScale.picScale(context, R.drawable.music_dan,
				ScreamW/5.5F, ScreamW*5/33.0F);
		music_former=picScale.picScale(context, R.drawable.music_former,
				ScreamW/5.5F, ScreamW*5/33.0F);
		machine_forme.setImageBitmap(music_former);
		machine_forme.setPadding(ScreamW/25, 0, ScreamW/25, 0);
		music_mu=picScale.picScale(context, R.drawable.music_play, 
				ScreamW/5.5F, ScreamW*5/33.0F);
		music_mp=picScale.picScale(context, R.drawable.music_pause, 
				ScreamW/5.5F, ScreamW*5/33.0F);
		machine_play.setImageBitmap(music_mu);
		machine_play.setPadding(0, 0, ScreamW/25, 0);
		music_next=picScale.picScale(context, R.drawable.music_next, 
				ScreamW/5.5F, ScreamW*5/33.0F);
		machine_next.setImageBitmap(music_next);
		machine_next.setPadding(0, 0, ScreamW/25, 0);
		music_xun=picScale.picScale(context, R.drawable.music_xun, 
				ScreamW/5.5F, ScreamW*5/33.0F);
		machine_mode.setImageBitmap(music_xun);

		
		back_icon=picScale.picScale(context, R.drawable.back, 
				ScreamW/8, ScreamW/8);
		story_back.setImageBitmap(back_icon);
		story_back1.setImageBitmap(back_icon);
		
		phone_icon=picScale.picScale(context, R.drawable.phone_icon, 
				ScreamW/8, ScreamW/8);
		phone.setImageBitmap(phone_icon);
		// Uses integer arithmetic: at a 1080 px width this icon is 135 by 1080*209/1368 = 165 px.
		machine_icon=picScale.picScale(context, R.drawable.story_icon, 
				ScreamW/8, ScreamW*209/1368);
		machine.setImageBitmap(machine_icon);
		
		loud_icon=picScale.picScale(context, R.drawable.loudb1, 
				ScreamW/6, ScreamW*98/642);
		bit_loud=picScale.picScale(context, R.drawable.line_loud,
				ScreamW/6, ScreamW*98/642);
		story_loud.setImageBitmap(loud_icon);
		loud_line.setImageBitmap(bit_loud);
		low_icon=picScale.picScale(context, R.drawable.low, 
				ScreamW/6, ScreamW*100/624);
		bit_lowline=picScale.picScale(context, R.drawable.line_low,
				ScreamW/6, ScreamW*35/624);
		story_low.setImageBitmap(low_icon);
		low_line.setImageBitmap(bit_lowline);
		
		bit_nor=picScale.picScale(context, R.drawable.norm, 
				ScreamW/6, ScreamW*98/642);
		bit_normline=picScale.picScale(context, R.drawable.line_nor,
				ScreamW/6, ScreamW*27/642);
		normal.setImageBitmap(bit_nor);
		norm_line.setImageBitmap(bit_normline);
		back_anim.setBackgroundResource(R.drawable.egback);
	}

	public void play() {
		// The modulo keeps the increasing song_pos in range; for example, song_pos 7 plays index
		// 2, e3.mp3. Each call sets a new completion listener on the same player, replacing the
		// previous one.
		voice_play(story_id[song_pos%story_id.length], player);
		
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// mode_count 0 advances before replaying and 1 replays the same story, so playback
				// never stops on its own.
				if(mode_count==0){
					next();
					play();
				}else{
					play();
				}
				
			}
		});
	}
	
	/**
	 * 列表＋机器音乐－下一首方法体
	 */
	public void next(){
		song_pos++;
	}
	
	/**
	 * 记忆断电或者退出位置
	 */
	public void memory(){
		// Defaults to 1 when nothing has been saved, so a first visit starts with e2.mp3.
		song_pos=preferences.getInt("english_pos", 1);
	}
	
	@Override
	protected void onStop() {
		// Every stop pauses the story and resets the prompt player. Only an exit through a back
		// path, flagged by isstop, goes on to release both players, drop references and recycle
		// the bitmaps.
		if(player!=null){
			player.pause();
		}
		if(mplayer!=null){
			mplayer.reset();
		}
		super.onStop();
		if(isstop){
			if(player!=null){
				player.release();
				player=null;
			}
			if(mplayer!=null){
				mplayer.release();
				mplayer=null;
			}
			if(isdan){
				MainActivity.m_ComAir5.PlayComAirCmd(0x06, 1.0f);
			}
			assetManager=null;
			assetFileDescriptor=null;
			descriptor=null;
			preferences=null;
			editor=null;
			intent=null;
			context=null;
			handler=null;
			anim_td=null;
			picScale=null;
			release_pic();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed without the back paths, e.g. on rotation: end the ticker and free the players.
		isThreadStop = true;
		if (player != null) {
			player.release();
			player = null;
		}
		if (mplayer != null) {
			mplayer.release();
			mplayer = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Makes the same pause and reset as onStop, so leaving the foreground silences both the
		// story and any prompt.
		if(player!=null){
			player.pause();
		}
		if(mplayer!=null){
			mplayer.reset();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the story only if it was playing (play_count 0) and the machine panel is
		// hidden. A player already released and nulled is skipped.
		if(player!=null&&!ismachine&&play_count==0){
			player.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//故事界面的Back键
		if(keyCode==KeyEvent.KEYCODE_BACK&&!isback){
			// With the machine panel showing, Back returns to the list-player panel, as
			// story_back1 does. Otherwise it saves the position and leaves the way story_back
			// does.
			if(ismachine){
				phone.setVisibility(1);
				play_count=1;
				story_loud.setVisibility(View.GONE);
				story_low.setVisibility(View.GONE);
				story_back.setVisibility(1);
				machine.setVisibility(1);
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
				ismachine=false;
			}else{
				isThreadStop=true;
				editor.putInt("english_pos", song_pos);
				editor.commit();
				finish();
				intent=new Intent(context,MainActivity.class);
				isstop=true;
				startActivity(intent);
			}
		}
		// Returning false reports the key as not handled here.
		return false;
	}

}
