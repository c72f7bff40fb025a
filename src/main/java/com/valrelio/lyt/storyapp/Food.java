/*
 * Shows four horizontal galleries of food pictures that appear endless: the adapter reports
 * Integer.MAX_VALUE items and maps each position back into its image array with a modulo, and each
 * gallery starts at the middle position so it can scroll either way. Tapping a tile plays a click
 * sound, stores the tile size in static fields, and opens Food_introduce with the tile's screen
 * position and a global picture id. A looping background track plays while the activity is resumed
 * and pauses when it is paused. The back button and food_back set isstop, so onStop releases both
 * players and the views.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;

public class Food extends Activity {
	/**
	 * One resource array per gallery; their lengths (10, 10, 10, 12) are the offsets the click
	 * handlers add to build a global id from 0 to 41.
	 */
	public static int[] images1 = { R.drawable.food01, R.drawable.food02,
			R.drawable.food03, R.drawable.food04, R.drawable.food05,
			R.drawable.food06, R.drawable.food07, R.drawable.food08,
			R.drawable.food09, R.drawable.food10 };
	public static int[] images2 = { R.drawable.food11, R.drawable.food12,
			R.drawable.food13, R.drawable.food14, R.drawable.food15,
			R.drawable.food16, R.drawable.food17, R.drawable.food18,
			R.drawable.food19, R.drawable.food20 };
	public static int[] images3 = { R.drawable.food21, R.drawable.food22,
			R.drawable.food23, R.drawable.food24, R.drawable.food25,
			R.drawable.food26, R.drawable.food27, R.drawable.food28,
			R.drawable.food29, R.drawable.food30 };
	public static int[] images4 = { R.drawable.food31, R.drawable.food32,
			R.drawable.food33, R.drawable.food34, R.drawable.food35,
			R.drawable.food36, R.drawable.food37, R.drawable.food38,
			R.drawable.food39, R.drawable.food40, R.drawable.food41,
			R.drawable.food42 };

	Gallery gallery1;
	Gallery gallery2;
	Gallery gallery3;
	Gallery gallery4;
	ImageAdapter imageAdapter1;
	ImageAdapter imageAdapter2;
	ImageAdapter imageAdapter3;
	ImageAdapter imageAdapter4;
	ImageView imageView;
	ImageView follow1;
	ImageView follow2;
	ImageView follow3;
	ImageView follow4;
	ImageView follow5;
	ImageView fd_back;
	Button btn_back;
	Bitmap back_icon;

	/**
	 * Set by setConfiguration from the orientation and read by getView to size the tiles.
	 */
	static int displayWidth;
	static int displayHeight;
	Intent intent;
	AssetManager assetManager;
	AssetFileDescriptor assetFileDescriptor;
	FileDescriptor descriptor;
	MediaPlayer mPlayer1;

	/**
	 * Reused for every click sound; mPlayer1 holds the looping background track.
	 */
	MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Item count the adapters report; combined with the modulo in getView, this makes each gallery
	 * wrap around.
	 */
	int show_count = Integer.MAX_VALUE;

	int screamw = MyApplication.screemW;
	/**
	 * Set only on the back paths, so onStop frees resources only when the user leaves this way.
	 */
	boolean isstop;

	Handler handler = new Handler();
	/**
	 * Blocks repeat taps: a click clears it, and any window focus change sets it again.
	 */
	boolean isclick = false;

	static int image_w, image_h;

	/**
	 * Plays an asset file on the given player; any failure, such as a missing asset, is printed
	 * and swallowed, so nothing plays.
	 */
	public void voice_play(String name, MediaPlayer player) {

		// Reset first so a player that already played a clip can take a new data source.
		player.reset();
		try {
			assetFileDescriptor = assetManager.openFd(name);
			descriptor = assetFileDescriptor.getFileDescriptor();
			// Offset and length are passed because the descriptor can cover a larger file than
			// this one asset.
			player.setDataSource(descriptor,
					assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			player.prepare();
			player.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void food_back(View v) {
		Intent it1 = new Intent(this, MainActivity.class);
		startActivity(it1);
		isstop = true;
		finish();
	}

	/**
	 * Handles only the first press of the back key, ignoring auto-repeat, the same way food_back
	 * does; the superclass is never called.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Intent it1 = new Intent(this, MainActivity.class);
			startActivity(it1);
			isstop = true;
			finish();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_food);

		// Must run before the adapters lay out tiles, because getView divides displayWidth.
		setConfiguration();

		assetManager = getAssets();

		fd_back = (ImageView) findViewById(R.id.fd_back);
		
		// Scales the back icon to a square one eighth of the screen width on each side.
		back_icon = new PicScale().picScale(this, R.drawable.back, screamw/8,
				screamw/8);
		fd_back.setImageBitmap(back_icon);
		mPlayer1 = MediaPlayer.create(this, R.raw.food_back);
		mPlayer1.setLooping(true);

		Context contex = getApplicationContext();

		gallery1 = (Gallery) findViewById(R.id.gallery1);
		gallery1.setAnimationDuration(3000);

		gallery2 = (Gallery) findViewById(R.id.gallery2);
		
		gallery3 = (Gallery) findViewById(R.id.gallery3);
	
		gallery4 = (Gallery) findViewById(R.id.gallery4);
		

		gallery1.setBackgroundColor(0x00ffff);
		gallery2.setBackgroundColor(0x00ffff);
		gallery3.setBackgroundColor(0x00ffff);
		gallery4.setBackgroundColor(0x00ffff);

		imageAdapter1 = new ImageAdapter(contex, images1);
		

		gallery1.setAdapter(imageAdapter1);
		
		// Starting in the middle leaves about a billion positions on each side to scroll through.
		gallery1.setSelection(Integer.MAX_VALUE / 2);
		gallery1.setOnItemClickListener(new OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				if (isclick) {
					isclick = false;
					v.setClickable(false);
					voice_play("food_click.mp3", mPlayer);
					// Static, so the tapped tile's size stays stored after this handler returns.
					image_w = v.getWidth();
					image_h = v.getHeight();
					 intent = new Intent();
					int location[] = new int[2];
					// 得到该图片的绝对坐标
					v.getLocationOnScreen(location);
					int weith = location[0];
					int hight = location[1];
					intent.setClass(Food.this, Food_introduce.class);
					intent.putExtra("weith", weith);
					intent.putExtra("hight", hight);
					// Example: position 1073741823 gives 1073741823 % 10 = 3, so id 3.
					intent.putExtra("id", arg2 % images1.length);
					startActivity(intent);
				}
			}

		});
		imageAdapter2 = new ImageAdapter(contex, images2);

		gallery2.setAdapter(imageAdapter2);
		
		gallery2.setSelection(Integer.MAX_VALUE / 2);
		
		gallery2.setOnItemClickListener(new OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				if (isclick) {
					isclick = false;
					v.setClickable(false);

					voice_play("food_click.mp3", mPlayer);
					image_w = v.getWidth();
					image_h = v.getHeight();
					 intent = new Intent();
					int location[] = new int[2];
					// 得到该图片的绝对坐标
					v.getLocationOnScreen(location);
					int weith = location[0];
					int hight = location[1];
					intent.setClass(Food.this, Food_introduce.class);
					intent.putExtra("weith", weith);
					intent.putExtra("hight", hight);
					// The modulo binds before the addition, so position 1073741823 gives 10 + 3 =
					// 13.
					intent.putExtra("id", images1.length + arg2
							% images2.length);
					startActivity(intent);
				}
			}

		});
		imageAdapter3 = new ImageAdapter(contex, images3);
	
		gallery3.setAdapter(imageAdapter3);
	
		gallery3.setSelection(Integer.MAX_VALUE / 2);
		gallery3.setOnItemClickListener(new OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				if (isclick) {
					isclick = false;
					v.setClickable(false);
					voice_play("food_click.mp3", mPlayer);
					image_w = v.getWidth();
					image_h = v.getHeight();
					 intent = new Intent();
					int location[] = new int[2];
					// 得到该图片的绝对坐标
					v.getLocationOnScreen(location);
					int weith = location[0];
					int hight = location[1];
					intent.setClass(Food.this, Food_introduce.class);
					intent.putExtra("weith", weith);
					intent.putExtra("hight", hight);
					// Position 1073741823 gives 10 + 10 + 3 = 23.
					intent.putExtra("id",
							images1.length + images2.length + arg2
									% images3.length);
					startActivity(intent);
				}
			}

		});
		imageAdapter4 = new ImageAdapter(contex, images4);
	
		gallery4.setAdapter(imageAdapter4);
	
		gallery4.setSelection(Integer.MAX_VALUE / 2);
		gallery4.setOnItemClickListener(new OnItemClickListener() {

			

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				if (isclick) {
					isclick = false;
					v.setClickable(false);
					voice_play("food_click.mp3", mPlayer);
					image_w = v.getWidth();
					image_h = v.getHeight();
					 intent = new Intent();
					int location[] = new int[2];
					// 得到该图片的绝对坐标
					v.getLocationOnScreen(location);
					int weith = location[0];
					int hight = location[1];
					intent.setClass(Food.this, Food_introduce.class);
					intent.putExtra("weith", weith);
					intent.putExtra("hight", hight);
					// With 12 images, 1073741823 % 12 = 3, so the id is 10 + 10 + 10 + 3 = 33.
					intent.putExtra(
							"id",
							images1.length + images2.length + images3.length
									+ arg2 % images4.length);
					startActivity(intent);
				}
			}

		});

	}

	@Override
	protected void onResume() {
		// Runs on every resume, so music paused in onPause starts again.
		mPlayer1.start();

		super.onResume();
	}

	class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;
		int[] resIds;

		public ImageAdapter(Context c, int[] resIds) {
			this.resIds = resIds;
			mContext = c;

		
		}

		public int getCount() {
			return show_count;
		}

		/**
		 * Indexes resIds with the raw position, without the modulo that getView uses.
		 */
		public Object getItem(int position) {
			return resIds[position];
		}

		public long getItemId(int position) {
			return position;
		}

		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is built on every call and kept in the imageView field, which therefore
			// always holds the most recently built tile.
			imageView = new ImageView(mContext);

			if (position == 0) {
				imageView.setImageResource(resIds[1]);
			}
			// Maps the huge virtual position into the array; 1073741823 in a 10-image set shows
			// index 3.
			imageView.setImageResource(resIds[position % resIds.length]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// Square tile 3.5 tiles per display width; a width of 720 gives 205 pixels.
			imageView.setLayoutParams(new Gallery.LayoutParams(
					(int) (displayWidth / 3.5f),
					(int) (displayWidth / 3.5f)));

			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}
	}

	/**
	 * Clears the last built tile and recycles the scaled back icon, guarding against recycling it
	 * twice.
	 */
	public void release() {
		imageView.setImageResource(0);
		fd_back.setImageBitmap(null);
		if (back_icon != null && (!back_icon.isRecycled())) {
			back_icon.recycle();
		}
		imageAdapter1 = null;
		imageAdapter2 = null;
		imageAdapter3 = null;
		imageAdapter4 = null;
		assetManager = null;
		assetFileDescriptor = null;
		descriptor = null;

		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on gaining and on losing focus, so returning from Food_introduce enables taps
		// again.
		isclick = true;
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isstop) {

			if (mPlayer1 != null) {
				mPlayer1.release();
				mPlayer1 = null;
			}
			// The players are set to null so the null checks in onDestroy skip a second release.
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			intent = null;
			gallery1 = null;
			gallery2 = null;
			gallery3 = null;
			gallery4 = null;
			release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed without the back paths, e.g. on rotation: free the players.
		if (mPlayer1 != null) {
			mPlayer1.release();
			mPlayer1 = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Null check needed because onStop may already have released and cleared the player.
		if (mPlayer1 != null) {
			mPlayer1.pause();
		}
	}

	public void setConfiguration() {

		Configuration cf = getResources().getConfiguration();
		// Landscape swaps the stored screen sides; any other orientation leaves both static values
		// unchanged.
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = MyApplication.screemH;
			displayHeight = screamw;
		} else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			displayWidth = screamw;
			displayHeight = MyApplication.screemH;
		}
	}
}
