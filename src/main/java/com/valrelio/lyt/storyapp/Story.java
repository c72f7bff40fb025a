/*
 * Plays eight fixed story clips from the app's assets and lets the user pick one from a popup
 * list. It also switches to a machine panel whose buttons send numbered commands through
 * MainActivity.m_ComAir5. onCreate wires the views, scales the bitmaps, restores the last position
 * from shared preferences, starts playback and starts a background ticker thread. Every 200 ms the
 * ticker posts to a main-thread handler, which cycles three face frames, enables the back key and
 * unlocks the command buttons two ticks after each send. Leaving through the back button or the
 * back key saves the position and sets isstop, so onStop releases the players and bitmaps before
 * MainActivity opens.
 */
package com.valrelio.lyt.storyapp;

import android.annotation.SuppressLint;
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
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.valrelio.lyt.storyapp.util.ListAdapter;
import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;

public class Story extends Activity {
	private Context c;
	PicScale picScale = new PicScale();
	PopupWindow ppw;
	View song_list;
	ListView list;
	ListAdapter adapter;
	ImageView mode, play, face, story_back, machine_forme, machine_play,
			machine_next, machine_mode, story_loud, story_low, machine,
			phone, story_back1, loud_line, low_line, machine_dan, normal,
			norm_line;
	/**
	 * mode_count 0 advances to the next story on completion and 1 repeats the same one. play_count
	 * 0 means playing and 1 means paused; it is shared by the local play button and the machine
	 * play button. machine_count mirrors isdan, whichmode indexes v_mode_id, and arg2 is the send
	 * counter that starts at 5.
	 */
	int mode_count = 0, arg2 = 5, play_count = 0, machine_count = 0,
			whichmode = 0;
	Intent it;
	RelativeLayout back_anim;
	/**
	 * Static bitmaps are shared by every instance of this activity; release_pic recycles and nulls
	 * them, so picture() has to run again before any of them is drawn.
	 */
	public static Bitmap story_face, music_bj, music_xun, music_mu, music_mp,
			music_next, music_former, music_dan, back_icon, phone_icon,
			machine_icon, loud_icon, bit_loud, bit_lowline, bit_nor,
			bit_normline, low_icon, tiao, tiao_a;
	/**
	 * Read once when the class is initialized, so later changes to MyApplication.screemW are not
	 * seen here.
	 */
	public static final int ScreamW = MyApplication.screemW;
	Thread anim_td;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	// 声道模式切换
	String v_mode_id[] = { "normolmod.mp3", "loundmode.mp3", "lowmode.mp3" };
	// 音乐列表
	String str_story[] = { "纪昌学箭", "小熊洗澡", "小猪照镜子", "狼和山羊", "大象当政",
			"咖啡的故事", "海鸟的故事", "望梅止渴" };
	/**
	 * Runs parallel to str_story, so a list position picks both the title and its asset file.
	 */
	String story_id[] = { "s1.mp3", "s2.mp3", "s3.mp3", "s4.mp3", "s5.mp3",
			"s6.mp3", "s7.mp3", "s8.mp3" };
	int song_pos, witch;
	AssetManager assetManager;
	AssetFileDescriptor assetFileDescriptor;
	FileDescriptor descriptor;
	/**
	 * Mode clips play on v_mode, so choosing a channel mode never resets the story in player.
	 */
	MediaPlayer player = new MediaPlayer(), v_mode = new MediaPlayer();
	// 动画图片集合
	int eg_id[] = { R.drawable.story_face1, R.drawable.story_face2,
			R.drawable.story_face3 };
	/**
	 * Filled by picture() and indexed by the handler's arg1, which the ticker keeps in 0..2.
	 */
	Bitmap[] eg_bit = new Bitmap[eg_id.length];
	ImageView tiao_iv;
	int eg_count = eg_id.length;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			int m_case = msg.what;
			int m_arg1 = msg.arg1;
			int m_arg2 = msg.arg2;
			switch (m_case) {
			// The ticker only sends what 1.
			case 1:
				// 动画图片赋值
				if (m_arg1 == 0)
					face.setImageBitmap(eg_bit[0]);
				else if (m_arg1 == 1)
					face.setImageBitmap(eg_bit[1]);
				else if (m_arg1 == 2)
					face.setImageBitmap(eg_bit[2]);
				// arg2 3 arrives from the fourth tick (about 600 ms after start) until it turns the
				// back key on. A tick with a send pending carries the send counter instead.
				if (m_arg2 == 3)
					isback = false;
				else if (m_arg2 == 6) {
					// Reached on the second tick after send_sign: that tick carries 5, the next
					// carries 6, so the buttons stay locked for about 200 to 400 ms.
					issend = false;
					// Restores the counter's start value so the next send again counts 5, 6.
					arg2 = 5;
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
	 * isback holds off the back key until the ticker clears it. isdan mirrors the machine's
	 * single-repeat state. isstop is set only by the two leave paths and gates the teardown in
	 * onStop.
	 */
	boolean isback = true, isThreadStop = false, issend = false, isdan = false,
			ismachine = false, isstop = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.demo_acitivity);
		c = Story.this;
		preferences = getSharedPreferences("memory_pos",
				Context.MODE_APPEND);
		editor = preferences.edit();
		assetManager = this.getAssets();
		// selectID must run first because picture(), play() and ppwindow() use the views it finds;
		// memory() must precede play() so the saved position is the one played.
		selectID();
		// The phone button opens the popup with showAtLocation, which needs an attached window, so
		// it stays unclickable until the first focus change.
		phone.setClickable(false);
		picture();
		memory();
		play();
		ppwindow();
		anim_run();
	}

	/**
	 * 
	 * 功能：读取assets语音文件并播放(单次播放)
	 * 
	 * @param path
	 *            语音文件名
	 * @param media
	 *            播放器
	 */
	public void voice_play(String path, MediaPlayer media) {
		// Resetting first puts the player back to idle from any state, the only state in which
		// setDataSource is accepted.
		media.reset();
		try {

			assetFileDescriptor = assetManager.openFd(path);
			descriptor = assetFileDescriptor.getFileDescriptor();
			media.setDataSource(descriptor,
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			// The player already holds the descriptor's offset and length, so the asset descriptor
			// can be closed before prepare.
			assetFileDescriptor.close();
			// prepare blocks until ready; any failure is printed and swallowed, leaving the player
			// unstarted.
			media.prepare();
			media.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void send_sign() {
		// Locks every command button until the handler sees arg2 reach 6, so only one command is
		// in flight at a time.
		issend = true;
		machine_forme.setClickable(false);
		machine_play.setClickable(false);
		machine_next.setClickable(false);
		machine_mode.setClickable(false);
		story_loud.setClickable(false);
		story_low.setClickable(false);
		normal.setClickable(false);
	}

	// 声道模式切换
	public void story_loud(View v) {
		send_sign();
		// Indexes v_mode_id: 0 is normal, 1 is loud, 2 is low.
		whichmode = 1;// 取数
		voice_play(v_mode_id[whichmode], v_mode);
		MainActivity.m_ComAir5.PlayComAirCmd(37, 1.0f);// 发送数据
	}

	public void story_low(View v) {
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(36, 1.0f);// 发送数据
		whichmode = 2;// 取数
		voice_play(v_mode_id[whichmode], v_mode);
	}

	public void story_normal(View v) {
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(38, 1.0f);// 发送数据
		whichmode = 0;// 取数
		voice_play(v_mode_id[whichmode], v_mode);
	}

	// 动画线程
	public void anim_run() {
		anim_td = new Thread(new Runnable() {
			@Override
			public void run() {
				// isThreadStop stops the posts and ends the loop.
				if (!isThreadStop) {
					int i = 0;
					// Runs until isThreadStop is set by either leave path or onDestroy; i counts
					// ticks from zero.
					while (!isThreadStop) {
						Message m = new Message();
						m.what = 1;
						if (i >= 3 && isback)
							m.arg2 = 3;
						if (issend) {
							// Overwrites any 3 set above, so while a send is pending the back key
							// is not enabled by that tick.
							m.arg2 = arg2;
							arg2++;
						}
						// Example: ticks 0, 1, 2, 3 give frames 0, 1, 2, 0.
						m.arg1 = i % 3;
						try {
							// Checked again just before posting so fewer messages are queued after
							// a stop request.
							if (!isThreadStop) {
								handler.sendMessage(m);
							}
							// 线程休眠
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						i++;
					}
				}
			}
		});
		anim_td.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Any focus change re-enables it; it is never disabled again after onCreate.
		phone.setClickable(true);
	}

	// 音乐播放列表(弹出框)
	public void ppwindow() {
		// Example: a 1080×1920 screen gives a popup of 925×1536 pixels.
		ppw = new PopupWindow(song_list, ScreamW * 6 / 7,
				MyApplication.screemH * 4 / 5);
		ppw.setContentView(song_list);
		ppw.setFocusable(true);
		ppw.setBackgroundDrawable(new AnimationDrawable());
		adapter = new ListAdapter(c, str_story);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Here arg2 is the clicked position, not the send-counter field it shadows.
				MyApplication.setList_position(arg2);
				song_pos = arg2;
				play();
				// play() has just started the new story, so the state and icon are set to playing.
				play_count = 0;
				play.setImageBitmap(music_mu);
				ppw.dismiss();
			}
		});
	}

	public void phone_play(View v) {
		ppw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	// 循环
	public void video_mode(View v) {
		// Only flips the flag and icon; the completion listener in play() reads mode_count when
		// the current story ends.
		if (mode_count == 0) {
			mode_count = 1;
			mode.setImageBitmap(music_dan);
		} else {
			mode_count = 0;
			mode.setImageBitmap(music_xun);
		}
	}

	public void video_play(View v) {
		// Pausing sets 1 and shows the paused icon; resuming sets 0. The null checks matter
		// because onStop can null player.
		if (play_count == 0) {
			play_count = 1;
			play.setImageBitmap(music_mp);
			if (player != null)
				player.pause();
		} else {
			play_count = 0;
			play.setImageBitmap(music_mu);
			if (player != null)
				player.start();
		}
	}

	// 显示机器人
	public void machine_play(View v) {
		// ismachine keeps onResume from restarting the local story while the panel is shown.
		ismachine = true;// 按钮赋值
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(2, 1.0f);// 发送数据
		// The local story is paused, but play_count is left as it was.
		if (player != null) {
			player.pause();
			play.setImageBitmap(music_mp);
		}
		// 显示
		machine_forme.setVisibility(View.VISIBLE);
		machine_play.setVisibility(View.VISIBLE);
		machine_next.setVisibility(View.VISIBLE);
		machine_mode.setVisibility(View.VISIBLE);

		machine.setVisibility(View.GONE);
		phone.setVisibility(View.GONE);

		story_loud.setVisibility(View.VISIBLE);
		story_low.setVisibility(View.VISIBLE);

		story_back.setVisibility(View.GONE);
		story_back1.setVisibility(View.VISIBLE);

		tiao_iv.setImageBitmap(tiao);
		normal.setVisibility(View.VISIBLE);

		norm_line.setVisibility(View.VISIBLE);
		loud_line.setVisibility(View.VISIBLE);
		low_line.setVisibility(View.VISIBLE);
	}

	// 返回
	public void story_back(View v) {
		// Stopping the ticker first keeps it from posting to a handler that onStop is about to
		// null.
		isThreadStop = true;
		editor.putInt("story_pos", song_pos);
		editor.commit();
		finish();
		it = new Intent(c, MainActivity.class);
		// isstop makes onStop release the players and bitmaps, which happens after finish takes
		// effect.
		isstop = true;
		startActivity(it);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes only if the user had not paused and the machine panel is hidden.
		if (player != null && !ismachine) {
			if (play_count == 0)
				player.start();
		}
	}

	// 停止播放
	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			player.pause();
		}
		if (v_mode != null) {
			// Reset rather than paused, so a mode clip is dropped, not resumed later.
			v_mode.reset();
		}
	}

	// 点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For about the first 600 ms isback is true, and the back key is ignored with no call to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK && isback) {
		} else if (keyCode == KeyEvent.KEYCODE_BACK && !isback) {
			// With the panel shown, back hides it, the same as story_back1; otherwise it leaves
			// the activity, the same as story_back.
			if (ismachine) {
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
				// The local player was paused when the panel opened, so state 1 keeps onResume
				// from restarting it.
				play_count = 1;
			} else {
				isThreadStop = true;
				editor.putInt("story_pos", song_pos);
				editor.commit();
				finish();
				it = new Intent(c, MainActivity.class);
				isstop = true;
				startActivity(it);
			}
		}
		// Returns false on every path.
		return false;
	}

	public void list_back(View v) {
		ppw.dismiss();
	}

	// 机器人前一首
	public void machine_forme(View v) {
		send_sign();
		// Switching tracks leaves the machine playing, so the shared state and icon are set to
		// playing.
		play_count = 0;
		machine_play.setImageBitmap(music_mu);
		MainActivity.m_ComAir5.PlayComAirCmd(3, 1.0f);// 发送数据
	}

	// 机器人开始/暂停
	public void machine_player(View v) {
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(5, 1.0f);// 发送数据
		// Toggles the same play_count as the local play button, so the two buttons share one
		// state.
		if (play_count == 0) {
			play_count = 1;
			machine_play.setImageBitmap(music_mp);
		} else {
			play_count = 0;
			machine_play.setImageBitmap(music_mu);
		}
	}

	// 机器人后一首
	public void machine_next(View v) {
		send_sign();
		play_count = 0;
		machine_play.setImageBitmap(music_mu);
		MainActivity.m_ComAir5.PlayComAirCmd(4, 1.0f);// 发送数据
	}

	// 机器人列表循环
	public void machine_mode(View v) {
		send_sign();
		MainActivity.m_ComAir5.PlayComAirCmd(6, 1.0f);// 发送数据
		// isdan records the single-repeat state so onStop can send command 6 again on leave.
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

	// 隐藏机器人
	public void story_back1(View v) {
		phone.setVisibility(View.VISIBLE);
		// Keeps the local player paused after leaving the panel, matching the pause done in
		// machine_play.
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

	public void selectID() {
		low_line = (ImageView) findViewById(R.id.low_line);
		normal = (ImageView) findViewById(R.id.story_normal);
		loud_line = (ImageView) findViewById(R.id.loud_line);
		norm_line = (ImageView) findViewById(R.id.normal_line);
		tiao_iv = (ImageView) findViewById(R.id.tiao);
		// Inflated with no parent; the mode, play and list views are found inside this popup
		// layout, not in the activity layout.
		song_list = LayoutInflater.from(c).inflate(R.layout.story_list, null);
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
		face.setVisibility(View.VISIBLE);
	}

	public void release_pic() {
		// Views are cleared before their bitmaps are recycled, so nothing is left pointing at a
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
		// Each recycle is guarded by null and isRecycled checks, so a bitmap already recycled or
		// never loaded is skipped.
		for (int i = 0; i < eg_count; i++) {
			if (eg_bit[i] != null && !eg_bit[i].isRecycled()) {
				eg_bit[i].recycle();
			}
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
		if (music_mu != null && !music_mu.isRecycled()) {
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

		// Nulls the static bitmaps and most view fields; any later use of those fields in this
		// instance would throw.
		back_icon=null;
		phone_icon=null;
		machine_icon=null;
		loud_icon=null;
		music_dan=null;
		music_mu=null;
		music_mp=null;
		low_icon=null;
		music_bj=null;
		music_xun=null;
		music_next=null;
		music_former=null;
		machine_dan=null;
		machine_forme=null;
		machine_play=null;
		machine_next=null;
		machine_mode=null;
		story_loud=null;
		story_low=null;
		story_back=null;
		story_back1=null;
		phone=null;
		machine=null;
		face=null;
	}

	public void picture() {
		for (int i = 0; i < eg_count; i++) {
			// Example: with ScreamW 1080 the face frames are requested at about 830.8 × 977.5.
			eg_bit[i] = picScale.picScale(c, eg_id[i], ScreamW / 1.3f, ScreamW
					/ 1.3f * 1.1766381f);
		}
		tiao = picScale.picScale(c, R.drawable.tiao, ScreamW, ScreamW / 7.3f);
		tiao_a = picScale.picScale(c, R.drawable.tiao_alph, ScreamW,
				ScreamW / 7.3f);
		tiao_iv.setImageBitmap(tiao_a);
		music_dan = picScale.picScale(c, R.drawable.music_dan, ScreamW / 5.5f,
				ScreamW * 5 / 33.0f);
		music_former = picScale.picScale(c, R.drawable.music_former,
				ScreamW / 5.5f, ScreamW * 5 / 33.0f);
		machine_forme.setImageBitmap(music_former);
		machine_forme.setPadding(ScreamW / 25, 0, ScreamW / 25, 0);
		music_mu = picScale.picScale(c, R.drawable.music_play, ScreamW / 5.5f,
				ScreamW * 5 / 33.0f);
		music_mp = picScale.picScale(c, R.drawable.music_pause, ScreamW / 5.5f,
				ScreamW * 5 / 33.0f);
		machine_play.setImageBitmap(music_mu);
		machine_play.setPadding(0, 0, ScreamW / 25, 0);
		music_next = picScale.picScale(c, R.drawable.music_next, ScreamW / 5.5f,
				ScreamW * 5 / 33.0f);
		machine_next.setImageBitmap(music_next);
		machine_next.setPadding(0, 0, ScreamW / 25, 0);
		music_xun = picScale.picScale(c, R.drawable.music_xun, ScreamW / 5.5f,
				ScreamW * 5 / 33.0f);
		machine_mode.setImageBitmap(music_xun);
		back_icon = picScale.picScale(c, R.drawable.back, ScreamW / 8,
				ScreamW / 8);
		story_back.setImageBitmap(back_icon);
		story_back1.setImageBitmap(back_icon);
		phone_icon = picScale.picScale(c, R.drawable.phone_icon, ScreamW / 8,
				ScreamW / 8);
		phone.setImageBitmap(phone_icon);
		machine_icon = picScale.picScale(c, R.drawable.story_icon,
				ScreamW / 8, ScreamW * 209 / 1368);
		machine.setImageBitmap(machine_icon);
		loud_icon = picScale.picScale(c, R.drawable.loudb1, ScreamW / 6,
				ScreamW * 98 / 642);
		bit_loud = picScale
				.picScale(c, R.drawable.line_loud, ScreamW / 6, ScreamW * 98
						/ 642);
		story_loud.setImageBitmap(loud_icon);
		loud_line.setImageBitmap(bit_loud);
		low_icon = picScale
				.picScale(c, R.drawable.low, ScreamW / 6, ScreamW * 100 / 624);
		bit_lowline = picScale.picScale(c, R.drawable.line_low, ScreamW / 6,
				ScreamW * 35 / 624);
		story_low.setImageBitmap(low_icon);
		low_line.setImageBitmap(bit_lowline);
		bit_nor = picScale.picScale(c, R.drawable.norm, ScreamW / 6, ScreamW
				* 98 / 642);
		bit_normline = picScale.picScale(c, R.drawable.line_nor, ScreamW / 6,
				ScreamW * 27 / 642);
		normal.setImageBitmap(bit_nor);
		norm_line.setImageBitmap(bit_normline);
		// The background is dropped again in release_pic by setting resource 0.
		back_anim.setBackgroundResource(R.drawable.story_main_back);
	}

	/** 播放故事 */
	public void play() {
		// song_pos grows without bound through next(), so the modulo keeps the index in 0..7; for
		// example, 9 plays s2.mp3.
		voice_play(story_id[song_pos % story_id.length], player);
		// Registered again on every play(), so each new story keeps the loop going.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The mode is read at completion time, so toggling it mid-story affects the
				// current story's ending.
				if (mode_count == 0) {
					next();
					play();
				} else
					play();
			}
		});
	}

	public void next() {
		song_pos++;
	}

	public void memory() {
		// Defaults to 0, the first story. The stored value is the raw counter and may exceed 7,
		// which play() handles.
		song_pos = preferences.getInt("story_pos", 0);
	}

	@Override
	protected void onStop() {
		if (player != null)
			player.pause();
		if (v_mode != null)
			v_mode.reset();
		// Only the two leave paths set isstop, so a plain stop only pauses and keeps the players.
		if (isstop) {
			if (player != null) {
				player.release();
				player = null;
			}
			if (v_mode != null) {
				v_mode.release();
				v_mode = null;
			}
			if (isdan) {
				// machine_mode sends command 6 on every toggle, so sending it once more flips a
				// single-repeat state set here back on leave.
				MainActivity.m_ComAir5.PlayComAirCmd(6, 1.0f);// 发送数据
			}
			it = null;
			picScale = null;
			// The ticker was stopped first in both leave paths, so nulling the handler only stops
			// later posts.
			handler = null;
			anim_td = null;
			c = null;
			// 释放资源
			release_pic();
			System.gc();
		}
		super.onStop();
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
		if (v_mode != null) {
			v_mode.release();
			v_mode = null;
		}
	}

}
