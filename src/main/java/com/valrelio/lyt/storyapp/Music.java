/*
 * Plays a fixed list of eight songs from the app assets on the phone and drives a second "machine"
 * panel whose buttons send numbered commands through MainActivity.m_ComAir5.PlayComAirCmd.
 * onCreate wires the views, loads scaled bitmaps, restores the last song position from
 * SharedPreferences, starts playback and starts a 500 ms background ticker. The ticker posts frame
 * messages to the handler, which swaps the back_anim background and re-enables the buttons that
 * send_sign disabled. Leaving through the back image or the back key saves song_pos, sets isstop
 * so onStop releases both players and the bitmaps, and returns to MainActivity.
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

public class Music extends Activity {
	

	AssetManager assetManager;
	AssetFileDescriptor assetFileDescriptor;
	FileDescriptor descriptor;
	
	/**
	 * Index of the current song; next only ever increases it and play wraps it with a modulo, and
	 * it is saved under "music_pos" when leaving.
	 */
	int song_pos;
	int witch;
	
	ImageView normal, machine, phone;
	ImageView story_loud, story_low, story_back;
	ImageView machine_forme, machine_play, machine_next;
	ImageView norm_line, loud_line, low_line;
	ImageView mode, play;
	ImageView tiao_iv, story_back1, machine_mode;
	RelativeLayout back_anim;
	ImageView machine_dan;
	Bitmap music_former, music_mu, music_next, music_mp, music_xun,music_dan;
	Bitmap bit_loud, bit_nor, tiao, tiao_a;
	Bitmap bit_lowline, bit_normline;
	Bitmap loud_icon, low_icon, machine_icon, phone_icon, back_icon;
	Bitmap  music_bj;
	
	Intent it;
	private Context context;

	ListAdapter adapter;
	Thread anim_td;
	Thread send_td;
	/**
	 * Lock counter read by the ticker and reset by the handler; it starts at 2 so that two ticks
	 * after send_sign it reaches 4, the value that unlocks the buttons.
	 */
	int arg2 = 2;
	
	View song_list;
	ListView list;

	PicScale picScale = new PicScale();
	
	int mode_count = 0;// 0时顺序播放，1时单曲
	int play_count = 0;// 0时在播放，1时为暂停
	int machine_count = 0;// 0时顺序播放，1时单曲
	/**
	 * Plays the songs, while v_mode plays the short voice prompts of the loud, low and normal
	 * buttons, so a prompt never replaces the current song.
	 */
	MediaPlayer player = new MediaPlayer();
	PopupWindow ppw;
	
	
	MediaPlayer v_mode = new MediaPlayer();
	int whichmode  = 0;
	/**
	 * Indexed by whichmode: story_normal sets 0, story_loud sets 1 and story_low sets 2.
	 */
	String v_mode_id[] = new String[] { "normolmod.mp3", "loundmode.mp3",
			"lowmode.mp3" };
	
	/**
	 * Reloads mediaPlayer with an asset and starts it synchronously. Assets sit inside the package
	 * file, so the descriptor is passed with its start offset and length, and the
	 * AssetFileDescriptor is closed once setDataSource has taken it. Any failure is only printed,
	 * leaving the player reset with nothing playing.
	 */
	public void voice_play(String str, MediaPlayer mediaPlayer) {
		mediaPlayer.reset();
		try {
			assetFileDescriptor = assetManager.openFd(str);
			descriptor = assetFileDescriptor.getFileDescriptor();
			mediaPlayer.setDataSource(descriptor, assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Read once when the class is initialized, so later changes to MyApplication.screemW are not
	 * seen here.
	 */
	public static final int ScreamW = MyApplication.screemW;

	/**
	 * Titles for the list popup; each index lines up with the file at the same index in story_id.
	 */
	String str_story[] = new String[] { "问候歌", "娃哈哈", "点点名兔子跳跳跳", "野蛮游戏", "可爱颂",
			"玩泥巴", "健康歌", "两只老虎" };
	String story_id[] = new String[] { "m1.mp3", "m2.mp3", "m4.mp3", "m5.mp3",
			"m7.mp3", "m8.mp3", "m9.mp3", "m11.mp3" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		setContentView(R.layout.demo_acitivity);
		assetManager = getAssets();
		
		// Song position store, read by memory and written by both leaving paths.
		preferences = getSharedPreferences("memory_pos",
				Context.MODE_APPEND);
		editor = preferences.edit();
		
		// Order matters: selectID finds the views that picture, ppwindow and the handler use, and
		// memory must set song_pos before play loads the first song.
		selectID();
		picture();
		memory();
		play();
		anim_run();
		ppwindow();

	}
	boolean issend = false;

	/**
	 * Runs on the main thread, so all view changes driven by the ticker happen here. The local
	 * arg2 shadows the field, which is why the reset below goes through Music.this.arg2.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			int arg1 = msg.arg1;
			int arg2 = msg.arg2;

			switch (what) {
			case 1:
				if (arg1 == 0) {
					back_anim.setBackgroundResource(R.drawable.music_ya1);
				} else if (arg1 == 1) {
					back_anim.setBackgroundResource(R.drawable.music_ya2);
				} else if (arg1 == 2) {
					back_anim.setBackgroundResource(R.drawable.music_ya3);
				} else if (arg1 == 3) {
					back_anim.setBackgroundResource(R.drawable.music_ya4);
				}
				// The ticker sends arg2 = 1 on its second tick (i = 1), so the back key is ignored
				// for roughly the first 500 ms.
				if(arg2 == 1){
					isback  = false;
					}

				// arg2 reaches 4 on the second tick after send_sign (3, then 4); this ends the
				// lock and puts the counter back to 2.
				if(arg2 ==4){
					
				issend = false;
				Music.this.arg2 = 2;
				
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

	
	/**
	 * Disables the seven command and volume buttons and sets issend so the ticker starts counting;
	 * the handler re-enables them two ticks later, about 0.5 to 1 s, so no second command can be
	 * sent within that window.
	 */
	public void send_sign()
	{
		
		issend = true;
		machine_forme.setClickable(false);
		machine_play.setClickable(false);
		machine_next.setClickable(false);
		machine_mode.setClickable(false);
		story_loud.setClickable(false);
		story_low.setClickable(false);
		normal.setClickable(false);

	}
	/**
	 * Each volume button locks the controls, plays its voice prompt on v_mode and sends its own
	 * command code: 37 here, 36 for low, 38 for normal.
	 */
	public void story_loud(View view) {
		send_sign();
		whichmode  = 1;
		voice_play(v_mode_id[whichmode], v_mode);
		MainActivity.m_ComAir5.PlayComAirCmd(37, 1.0f);

	}

	public void story_low(View view) {
		send_sign();
		
		MainActivity.m_ComAir5.PlayComAirCmd(36, 1.0f);
		whichmode  = 2;
		voice_play(v_mode_id[whichmode], v_mode);
		
	}

	public void story_normal(View view) {
		send_sign();
		
		MainActivity.m_ComAir5.PlayComAirCmd(38, 1.0f);
		whichmode  = 0;
		voice_play(v_mode_id[whichmode], v_mode);
		
	}
	
	boolean isdan = false;
	boolean ismachine = false;
	boolean isback = true;
	boolean isThreadStop = false;

	/**
	 * Background ticker driving the back_anim frames and the button lock. The loop ends once
	 * isThreadStop is set. Being a daemon, the thread does not hold the process open.
	 */
	public void anim_run() {

		anim_td = new Thread(new Runnable() {
			@Override
			public void run() {
				// Tick count; arg1 = i % 4 cycles the four back_anim frames, e.g. i = 5 gives 1
				// and shows music_ya2.
				int i = 0;
				if (!isThreadStop) {
				while (!isThreadStop) {

					Message message = new Message();
					message.what = 1;
					message.arg1 = i % 4;
					
							// Only the first two ticks carry i in arg2; later ticks leave it 0
							// unless a lock is counting.
							if (i < 2) {
								message.arg2 = i;
							}

							// While locked, the shared counter overrides arg2: 2 becomes 3, then
							// 4, and the handler unlocks on 4.
							if (issend) {
								arg2 = arg2 + 1;
								message.arg2 = arg2;
								
								
							}
							// Checked again after building the message so no frame is posted once
							// a leaving path or onDestroy has asked the loop to stop.
							if(!isThreadStop)
					handler.sendMessage(message);
							i++;
						

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}}
			}
		});
		anim_td.setDaemon(true);
		anim_td.start();
	}

	/**
	 * Builds the song-list popup around song_list, sized to 6/7 of the screen width and 4/5 of its
	 * height (a width of 1080 gives 925), and connects the list to the song player. selectID must
	 * have inflated song_list and found list before this runs.
	 */
	public void ppwindow() {
		// 新建popup window
		ppw = new PopupWindow(song_list, ScreamW * 6 / 7,
				MyApplication.screemH * 4 / 5);

		// 设置popup window中的内容
		ppw.setContentView(song_list);

		// 给popup window添加一个focusable，这样做的话按返回键时，可以取消popup window
		ppw.setFocusable(true);
		
		
		// Any non-null drawable fills this slot; an AnimationDrawable with no frames draws
		// nothing.
		ppw.setBackgroundDrawable(new AnimationDrawable());

		adapter = new ListAdapter(context, str_story);

		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is kept both globally and in song_pos; play then loads
				// story_id[position % 8].
				MyApplication.setList_position(position);
				song_pos = position;
				play();
				// A chosen song always starts playing, so the play/pause toggle goes back to its
				// playing state and icon.
				play_count  = 0;
				play.setImageBitmap(music_mu);
			
				ppw.dismiss();
			
			}
		});
		
	}

	public void phone_play(View view) {
		ppw.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Flips the repeat setting read by the completion listener in play: 0 moves on to the next
	 * song, 1 plays the same one again.
	 */
	public void video_mode(View view) {
		if (mode_count == 0) {
			mode_count = 1;
			mode.setImageBitmap(music_dan);
		} else {
			mode_count = 0;
			mode.setImageBitmap(music_xun);
		}
	}

	/**
	 * Pauses or resumes the song player; play_count 1 means paused, which also keeps onResume from
	 * restarting it.
	 */
	public void video_play(View view) {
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
	 * Switches to the machine panel: sends command 7, pauses the phone song and shows its pause
	 * icon, hides the phone entry and shows the machine and volume buttons. ismachine makes the
	 * back key and onResume treat the screen as being in machine mode.
	 */
	public void machine_play(View view) {
	
		ismachine = true;
	    send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(7, 1.0f);
		
		if (player != null) {
			player.pause();
			play.setImageBitmap(music_mp);
		}
		machine.setVisibility(View.GONE);
		
		machine_forme.setVisibility(View.VISIBLE);
		machine_play.setVisibility(View.VISIBLE);
		machine_next.setVisibility(View.VISIBLE);
		machine_mode.setVisibility(View.VISIBLE);
		phone.setVisibility(View.GONE);
		tiao_iv.setImageBitmap(tiao);
		normal.setVisibility(View.VISIBLE);
		norm_line.setVisibility(View.VISIBLE);
		loud_line.setVisibility(View.VISIBLE);
		low_line.setVisibility(View.VISIBLE);
		story_loud.setVisibility(View.VISIBLE);
		story_low.setVisibility(View.VISIBLE);
		story_back.setVisibility(View.GONE);
		story_back1.setVisibility(View.VISIBLE);

	}

	/**
	 * Leaves via the back image: stops the ticker, saves song_pos, and sets isstop before the
	 * activity stops so onStop releases the players and bitmaps.
	 */
	public void story_back(View view) {
		
		isThreadStop = true;
		

		editor.putInt("music_pos", song_pos);
		
		editor.commit();
		finish();
		it = new Intent(context, MainActivity.class);
		isstop = true;
		startActivity(it);
	}
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	/**
	 * Pauses the song instead of releasing it so onResume can carry on; the voice prompt is reset,
	 * cutting it off.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(player!=null)
		player.pause();
	if(v_mode!=null)
		v_mode.reset();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// isback stays true until the ticker's second tick, so earlier back presses do nothing
		// here.
		if (keyCode == KeyEvent.KEYCODE_BACK	&& !isback) {
			// In machine mode the back key only returns to the phone panel, like story_back1;
			// play_count 1 marks the song as paused, as machine_play left it.
			if (ismachine) {
				
				play_count = 1;
				phone.setVisibility(View.VISIBLE);
				story_loud.setVisibility(View.GONE);
				story_low.setVisibility(View.GONE);
				story_back.setVisibility(View.VISIBLE);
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
				machine.setVisibility(View.VISIBLE);
				ismachine = false;

			} else {
				// Otherwise it leaves exactly as story_back does.
				editor.putInt("music_pos", song_pos);
				
				editor.commit();
				finish();
				it = new Intent(context, MainActivity.class);
				isstop = true;
				isThreadStop = true;
				startActivity(it);
		}
		}
		
		return false;
	}

	/**
	 * Set only by the two leaving paths; onStop frees resources only when it is true, so ordinary
	 * backgrounding keeps them.
	 */
	boolean isstop = false;

	public void list_back(View view) {
		ppw.dismiss();
	}

	/**
	 * Machine buttons send previous 3, play/pause 5, next 4 and mode 6; previous and next also
	 * show the play icon and set play_count, which the phone-side toggle shares, to 0.
	 */
	public void machine_forme(View view) {
		send_sign();
		machine_play.setImageBitmap(music_mu);
		play_count = 0;
		MainActivity.m_ComAir5.PlayComAirCmd(3, 1.0f);

	}

	public void machine_player(View view) {
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(5, 1.0f);
		
		// Only the icon and play_count flip here; the command sent is the same in both states.
		if (play_count == 0) {
			play_count = 1;
			machine_play.setImageBitmap(music_mp);
		} else {
			play_count = 0;
			machine_play.setImageBitmap(music_mu);
		}
		

	}

	public void machine_next(View view) {
		send_sign();
		machine_play.setImageBitmap(music_mu);
		play_count = 0;
		MainActivity.m_ComAir5.PlayComAirCmd(4, 1.0f);
	}

	public void machine_mode(View view) {
		send_sign();
	
		MainActivity.m_ComAir5.PlayComAirCmd(6, 1.0f);
		// isdan records that single mode is on, so onStop can send 6 once more on exit.
		if (machine_count == 0) {
			machine_count = 1;
			isdan = true;
			machine_mode.setImageBitmap(music_dan);
		} else {
			isdan = false;
			machine_count = 0;
			machine_mode.setImageBitmap(music_xun);
		}
	}

	/**
	 * Returns from the machine panel to the phone panel without resuming the song; play_count 1
	 * keeps it paused, so onResume will not start it.
	 */
	public void story_back1(View view) {
		phone.setVisibility(View.VISIBLE);
		play_count = 1;
		story_loud.setVisibility(View.GONE);
		story_low.setVisibility(View.GONE);
		story_back.setVisibility(View.VISIBLE);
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
		machine.setVisibility(View.VISIBLE);
		ismachine = false;

	}

	/**
	 * song_list is inflated separately from the activity layout, so mode, play and list are looked
	 * up in it and only after the inflate.
	 */
	public void selectID() {
		normal = (ImageView) findViewById(R.id.story_normal);
		loud_line = (ImageView) findViewById(R.id.loud_line);
		norm_line = (ImageView) findViewById(R.id.normal_line);
		tiao_iv = (ImageView) findViewById(R.id.tiao);
		song_list = LayoutInflater.from(this).inflate(R.layout.story_list, null);
		low_line = (ImageView) findViewById(R.id.low_line);
		back_anim = (RelativeLayout) findViewById(R.id.back_anim);
		mode = (ImageView) song_list.findViewById(R.id.video_mode);
		play = (ImageView) song_list.findViewById(R.id.video_play);
		list = (ListView) song_list.findViewById(R.id.story_list);
		machine_forme = (ImageView) findViewById(R.id.machine_forme);
		machine_play = (ImageView) findViewById(R.id.machine_player);
		machine_mode = (ImageView) findViewById(R.id.machine_mode);
		machine_next = (ImageView) findViewById(R.id.machine_next);
		story_loud = (ImageView) findViewById(R.id.story_loud);
		story_low = (ImageView) findViewById(R.id.story_low);
		story_back = (ImageView) findViewById(R.id.story_back);
		story_back1 = (ImageView) findViewById(R.id.story_back1);
		phone = (ImageView) findViewById(R.id.story_phone);
		machine = (ImageView) findViewById(R.id.story_machine);

	}

	/**
	 * Clears the image of each view before recycling, so no view keeps drawing a recycled bitmap,
	 * then drops references. Called only from onStop on the leaving path.
	 */
	public void release_pic() {
		loud_line.setImageBitmap(null);
		low_line.setImageBitmap(null);
		norm_line.setImageBitmap(null);
		normal.setImageBitmap(null);
		machine_forme.setImageBitmap(null);
		machine_play.setImageBitmap(null);
		machine_next.setImageBitmap(null);
		machine_mode.setImageBitmap(null);
		story_loud.setImageBitmap(null);
		story_low.setImageBitmap(null);
		story_back.setImageBitmap(null);
		story_back1.setImageBitmap(null);
		phone.setImageBitmap(null);
		mode.setImageBitmap(null);
		machine.setImageBitmap(null);
		play.setImageBitmap(null);
		
		back_anim.setBackgroundResource(0);
	
		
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

		picScale = null;
		it = null;
		context = null;
		handler = null;
		anim_td = null;

		System.gc();

	}

	/**
	 * Scales each drawable to a size derived from the screen width. For ScreamW = 1080 the bar is
	 * 1080 by about 148 (1080 / 7.3), playback buttons about 196 by 164, back and phone icons 135
	 * by 135, and the padding 1080 / 25 = 43.
	 */
	public void picture() {
		tiao = picScale.picScale(context, R.drawable.tiao, ScreamW, ScreamW/ 7.3f);
		tiao_a = picScale.picScale(context, R.drawable.tiao_alph, ScreamW,ScreamW / 7.3f);
		tiao_iv.setImageBitmap(tiao_a);
		
		music_dan = picScale.picScale(context, R.drawable.music_dan,
				ScreamW / 5.5f, ScreamW * 5 / 33.0f);
		music_former = picScale.picScale(context, R.drawable.music_former,
				ScreamW / 5.5f, ScreamW * 5 / 33.0f);
		machine_forme.setImageBitmap(music_former);
		machine_forme.setPadding(ScreamW / 25, 0, ScreamW / 25, 0);
		music_mu = picScale.picScale(context, R.drawable.music_play,
				ScreamW / 5.5f, ScreamW * 5 / 33.0f);

		music_mp = picScale.picScale(context, R.drawable.music_pause,
				ScreamW / 5.5f, ScreamW * 5 / 33.0f);
		machine_play.setImageBitmap(music_mu);
		machine_play.setPadding(0, 0, ScreamW / 25, 0);

		music_next = picScale.picScale(context, R.drawable.music_next,
				ScreamW / 5.5f, ScreamW * 5 / 33.0f);
		machine_next.setImageBitmap(music_next);
		machine_next.setPadding(0, 0, ScreamW / 25, 0);

		music_xun = picScale.picScale(context, R.drawable.music_xun, ScreamW / 5.5f, ScreamW*5/33.0f);
		machine_mode.setImageBitmap(music_xun);

		back_icon = picScale.picScale(context, R.drawable.back, ScreamW / 8, ScreamW / 8);
		story_back.setImageBitmap(back_icon);
		story_back1.setImageBitmap(back_icon);

		phone_icon = picScale.picScale(context, R.drawable.phone_icon,ScreamW / 8, ScreamW / 8);
		phone.setImageBitmap(phone_icon);

		// Integer arithmetic: 1080 * 209 / 1368 = 165.
		machine_icon = picScale.picScale(context, R.drawable.story_icon,
				ScreamW / 8, ScreamW * 209 / 1368);
		machine.setImageBitmap(machine_icon);

		loud_icon = picScale.picScale(context, R.drawable.loudb1, ScreamW / 6,ScreamW * 98 / 642);
		bit_loud = picScale.picScale(context, R.drawable.line_loud, ScreamW / 6,ScreamW * 98 / 642);
		story_loud.setImageBitmap(loud_icon);
		loud_line.setImageBitmap(bit_loud);

		low_icon = picScale.picScale(context, R.drawable.low, ScreamW / 6, ScreamW * 100 / 624);
		bit_lowline = picScale.picScale(context, R.drawable.line_low, ScreamW / 6, ScreamW * 35 / 624);
		story_low.setImageBitmap(low_icon);
		low_line.setImageBitmap(bit_lowline);

		bit_nor = picScale.picScale(context, R.drawable.norm, ScreamW / 6, ScreamW * 98 / 642);
		bit_normline = picScale.picScale(context, R.drawable.line_nor,ScreamW / 6, ScreamW * 27 / 642);
		normal.setImageBitmap(bit_nor);
		norm_line.setImageBitmap(bit_normline);

	}

	/**
	 * Loads song_pos wrapped into range, e.g. song_pos 9 plays story_id[1], and registers the
	 * completion listener again on each call.
	 */
	public void play() {
		voice_play(story_id[song_pos % story_id.length], player);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// mode_count 0 moves on and then plays, 1 plays the same index again; either way
				// play calls itself after every completion.
				if(mode_count==0)
					{
					next();
					play();}
				else
				play();
			
			}
		});
	}

	public void next() {
		song_pos = song_pos + 1;
	}

	/**
	 * A missing key defaults to 1, so a first launch starts at the second song.
	 */
	public void memory() {
		song_pos = preferences.getInt("music_pos", 1);
	}

	/**
	 * Pauses in every case; only after a leaving path (isstop) does it release both players, send
	 * 6 again if single mode was left on, and free the bitmaps.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if(player!=null)
			player.pause();
		if(v_mode!=null)
			v_mode.reset();

		if (isstop) {
			if (player != null) {
				player.release();
				player = null;
			}
			if(v_mode!=null)
			{v_mode.release();
			v_mode =null;}
			
			if(isdan)
			{
				MainActivity.m_ComAir5.PlayComAirCmd(6, 1.0f);
			}
			context = null;
			release_pic();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed without the back paths, e.g. on rotation: end the ticker and free the players.
		isThreadStop = true;
		// The players may already be null if onStop ran the isstop path; the null checks cover
		// that.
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
		// Resumes only on the phone panel and only if the user had not paused.
		super.onResume();
		if(player!=null&&!ismachine&&play_count==0)
			player.start();
		
	}
}
