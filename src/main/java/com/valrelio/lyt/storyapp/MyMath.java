/*
 * An arithmetic drill screen. It draws scaled digit, operator and button images, and builds a
 * random problem for the operation picked by the launching intent's "num" extra, where 0 means a
 * new random operation for each question. It shows the two operands in read-only fields. Digit
 * taps build the answer, which ok checks against the stored result. In mixed mode a dialog after
 * 100 counted questions offers a new round or exit. Views must be bound before images and problems
 * are set, and release() frees bitmaps and the player on destroy.
 */
package com.valrelio.lyt.storyapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelio.lyt.storyapp.util.MyApplication;
import com.valrelio.lyt.storyapp.util.PicScale;

import java.io.FileDescriptor;
import java.util.Random;

public class MyMath extends Activity implements View.OnClickListener{

	Context context;
	/**
	 * Index layout that other methods rely on: 0 back, 1..10 digits 0..9, 11..13 ok/clear/next, 14
	 * operator image, 15..18 decorative slots, 19 equals sign.
	 */
	int[] ivs_id = new int[]{R.id.iv_back1,R.id.button1,R.id.button2,R.id.button3,R.id.button4,
			R.id.button5,R.id.button6,R.id.button7,
			R.id.button8,R.id.button9,R.id.button10,R.id.bt_ok,
			R.id.bt_clear,R.id.bt_try, R.id.iv_fh,R.id.ivet1,R.id.ivet2,R.id.ivet3,R.id.iv_score,R.id.imageView18};
	/**
	 * Kept in digit order so that icons[i] and ivs[i+1] both stand for digit i.
	 */
	int[] bitnums_id = new int[]{R.drawable.no,R.drawable.no1,R.drawable.no2,R.drawable.no3,R.drawable.no4,R.drawable.no5
			,R.drawable.no6,R.drawable.no7,R.drawable.no8,R.drawable.no9,};
	/**
	 * Same order as ivs[11..13].
	 */
	int[] bt_id = new int[]{R.drawable.ok,R.drawable.delete,R.drawable.next};
	
	int[] edi_id = new int[]{R.id.et1,R.id.et2,R.id.et3};
	int icons_l = bitnums_id.length;
	int ivs_l = ivs_id.length;
	/**
	 * Read once; every text size and image size below is a fraction of this width.
	 */
	int ScreamW = MyApplication.screemW;
	
	/**
	 * counts is the score of correct answers; roundcount also counts skips and drives the
	 * 100-question round.
	 */
	int counts = 0;
	int roundcount = 0;
	int num1,num2,result,wm;
	/**
	 * whitch selects the operation: 0 random, 1 plus, 2 minus, 3 mul, 4 divi.
	 */
	int whitch;
	Random rad = new Random();
	Intent it;
	AlertDialog dialog;
	
	//定义 ImageView 和 EditText
	Bitmap[] icons = new Bitmap[10];
	Bitmap[] bt = new Bitmap[3];
	ImageView[] ivs = new ImageView[ivs_id.length];
	EditText[] edis = new EditText[3];
	TextView scored;
	//创建 bitmap 对象将图片装配到 ImageView 上
	Bitmap back,yun;
	Bitmap splus,sminu,smul,sdivi,sequal;
	//创建一个pic对象，通过方法对图片进行压
    PicScale picScale = new PicScale();
    
    //随机模式
    boolean ismix = false;
    
    //语音解析
    AssetManager assetManager;
    AssetFileDescriptor assetFileDescriptor;
    FileDescriptor descriptor;
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	/**
	 * Resets the shared player on every call, so each tap restarts the click sound; the offset and
	 * length select the asset's bytes inside the package, and any failure is only printed.
	 */
	public void voice_play(){
		mediaPlayer.reset();
		try {
			assetFileDescriptor = assetManager.openFd("click_sound.mp3");
			descriptor = assetFileDescriptor.getFileDescriptor();
			mediaPlayer.setDataSource(descriptor,assetFileDescriptor.getStartOffset(),assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The first three ids are also EditTexts; input type NULL means the answer can only be filled
	 * through digit taps.
	 */
	public void initial(){
		for (int i = 0; i < ivs_id.length; i++) {
			if(i<3){
				edis[i] = (EditText) findViewById(edi_id[i]);
				edis[i].setInputType(InputType.TYPE_NULL);	//设置不显示输入法框
				// For example, a width of 720 gives a text size of 36 dip.
				edis[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, (ScreamW/20.0f));
			}
			ivs[i] = (ImageView) findViewById(ivs_id[i]);
			
		}
		scored = (TextView) findViewById(R.id.tv_score);
		scored.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (ScreamW/17.0f));
		scored.setTextColor(Color.RED);
		scored.setText(String.valueOf(counts));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,   
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.math_activity);
		context = this;
		assetManager = getAssets();
		
		// Views must be bound before pic() sets images and before the operation methods write
		// ivs[14].
		initial();
		pic();
		it = getIntent();
		whitch = it.getIntExtra("num", 0);
		// The intent is replaced by one to MathMain, which the exit button, back() and the back
		// key all use.
		it = new Intent(context, MathMain.class);
		wm = whitch;
		// The dialog is only created in mixed mode, and Judge and next only show it when ismix is
		// set.
		if(whitch == 0){
			ismix = true;
			round();
		}
		whitchMethod();
		showmath();
		
	}
	
	public void pic(){
		sequal = picScale.picScale(context,R.drawable.equal, ScreamW/12.5f, ScreamW/5.8f);
		ivs[ivs.length - 1].setImageBitmap(sequal);
		splus = picScale.picScale(context,R.drawable.plus1, ScreamW/12.5f, ScreamW/5.8f);
		sminu = picScale.picScale(context,R.drawable.jianhao1, ScreamW/12.5f, ScreamW/5.8f);
		smul = picScale.picScale(context,R.drawable.chenghao1, ScreamW/12.5f, ScreamW/5.8f);
		sdivi = picScale.picScale(context,R.drawable.chuhao1, ScreamW/12.5f, ScreamW/5.8f);
		
		yun = picScale.picScale(context,R.drawable.yun, ScreamW/4.1f, ScreamW/3.8f);
		back = picScale.picScale(context,R.drawable.back, ScreamW/8, ScreamW/8);
		ivs[0].setImageBitmap(back);
		int i;
		for (i = 0; i < 10; i++) {
			icons[i] = picScale.picScale(context,bitnums_id[i], ScreamW/6.2f, ScreamW/6.2f);
			ivs[i + 1].setImageBitmap(icons[i]);
			ivs[i + 1].setOnClickListener(this);
		}
		for (i = 0; i < 3; i++) {
			// For a width of 720, each button is 240 wide and about 86 high.
			bt[i] = picScale.picScale(context,bt_id[i], ScreamW/3.0f, (ScreamW/3.0f)*0.3586207f);
			ivs[i + 11].setImageBitmap(bt[i]);
		}
		for (i = 0; i <4 ; i++) {
			ivs[i+15].setImageBitmap(yun);
		}
	}
	
	/**
	 * Sets the images to null before recycling the bitmaps, then drops references and releases the
	 * media player.
	 */
	public void release(){
		ivs[ivs.length - 1].setImageBitmap(null);
		ivs[0].setImageBitmap(null);
		for (int i = 0; i < ivs_l; i++) {	//iv循环清空
			ivs[i].setImageBitmap(null);
		}
		for (int i = 0; i < 10; i++) {	//数字循环清理
			if(icons[i] != null && ! icons[i].isRecycled())	
				icons[i].recycle();
		}
		for (int i = 0; i < 3; i++) {
			if(bt[i] != null && ! bt[i].isRecycled())	//按钮循环清理
				bt[i].recycle();
		}
		if(back != null && ! back.isRecycled() )	
			back.recycle();
		if(yun != null && ! yun.isRecycled() )
			yun.recycle();
		if(splus != null && ! splus.isRecycled() )
			splus.recycle();
		if(sminu != null && ! sminu.isRecycled() )
			sminu.recycle();
		if(sdivi != null && ! sdivi.isRecycled() )
			sdivi.recycle();
		if(sdivi != null && ! sdivi.isRecycled() )
			sdivi.recycle();
		if(smul != null && ! smul.isRecycled() )
			smul.recycle();
		if(sequal != null && ! sequal.isRecycled() )
			sequal.recycle();
		it = null;
		context = null;
		picScale = null;
		rad = null;
		ivs = null;
		ivs_id = null;
		edi_id = null;
		edis =null;
		dialog =null;
		icons = null;
		bt = null;
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		assetManager = null;
		assetFileDescriptor = null;
		descriptor = null;
		System.gc();
	}
	
	/**
	 * Case 0 stores a random 1..4 in whitch and recurses once, so later calls in fixed mode repeat
	 * that same operation.
	 */
	public void whitchMethod(){
		switch (whitch) {
		case 0:
			//随机选择一种运算，再按它出题
			whitch = rad.nextInt(4)+1;
			whitchMethod();
			break;
		case 1:
			plus();
			break;
		case 2:
			minus();
			break;
		case 3:
			mul();
			break;
		case 4:
			divi();
			break;
		default:
			break;
		}
	}
	
	public void showmath(){
		edis[0].setText(String.valueOf(num1));
		edis[1].setText(String.valueOf(num2));
	}
	
	/**
	 * num1 is 0..99 and num2 is 0..99-num1, so the sum stays at most 99; num1=60 gives num2 in
	 * 0..39.
	 */
	public void plus(){
		ivs[14].setImageBitmap(splus);
		num1 = rad.nextInt(100);
		num2 = rad.nextInt(100-num1);
		result = num1 + num2;
	}
	
	/**
	 * num2 never exceeds num1, so the difference is in 0..100 and never negative.
	 */
	public void minus(){
		ivs[14].setImageBitmap(sminu);
		num1 = rad.nextInt(101);
		num2 = rad.nextInt(num1+1);
		result = num1 - num2;
	}
	
	/**
	 * num2 is capped at 100/num1, so the product is at most 100; num1=30 gives num2 in 1..3.
	 */
	public void mul(){
		ivs[14].setImageBitmap(smul);
		num1 = rad.nextInt(50) + 1;
		num2 = rad.nextInt(100 / num1) + 1;
		result = num1 * num2;
	} 
	
	/**
	 * Reuses mul's factors and shows their product as the dividend, so the division is exact;
	 * factors 7 and 4 show 28 ÷ 4 with result 7.
	 */
	public void divi(){
		mul();
		ivs[14].setImageBitmap(sdivi);
		num1 = num1 * num2;
		result = num1 / num2;
	}
	
	/**
	 * A right answer scores and moves on. A wrong one shows the correct result and hides ok until
	 * next() restores it.
	 */
	public void Judge(int res){
		if(res == result){
			counts++;
			roundcount++;
			scored.setText(String.valueOf(counts));
			edis[2].setText("");
			if(ismix){
				// Checked for exact equality; the dialog's confirm button resets roundcount to 0.
				if (roundcount==100) {
					dialog.show();
				}
				whitch = rad.nextInt(4)+1;
			}
			whitchMethod();
			showmath();
		}else {
			edis[2].setText(String.valueOf(result));
			ivs[11].setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressLint("ShowToast")
	public void ok(View v){
		voice_play();
		if(edis[2].getText().toString().equals("")){
			Toast.makeText(context, "还没写答案哦，再算算吧~", 1000).show();
		}else {
			int res = Integer.valueOf(edis[2].getText().toString());
			Judge(res);
		}
	}
	
	public void clear(View v){
		voice_play();
		edis[2].setText("");
	}
	
	/**
	 * A skip counts toward the 100-question round but not the score.
	 */
	public void next(View v){
		voice_play();
		roundcount++;
		if(ismix){
			if (roundcount==100) {
				dialog.show();
			}
			whitch = rad.nextInt(4)+1;
		}
		edis[2].setText("");
		ivs[11].setVisibility(View.VISIBLE);
		whitchMethod();
		showmath();
	}
	
	/**
	 * The dialog cannot be cancelled, so the user must choose between resetting the score and
	 * round or returning to MathMain.
	 */
	public void round(){
		dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage("再来一轮吧？");
		dialog.setCancelable(false);
		dialog.setButton("确定", new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				counts = 0;
				roundcount = 0;
				dialog.dismiss();
				scored.setText(String.valueOf(counts));
			}
		});
		dialog.setButton2("退出", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				startActivity(it);
			}
		});
	}

	@Override
	public void onClick(View v) {
		voice_play();
		int id = v.getId();
		// Finds the digit by position in ivs_id; setting i to 10 ends the loop after a match.
		for (int i = 0; i < 10; i++) {
			if(id == ivs_id[i+1]){
				edis[2].append(String.valueOf(i));
				i = 10;
			}
		}
	}

	/**
	 * Does the same as the back key.
	 */
	public void back(View v) {
		startActivity(it);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to MathMain.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(it);
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy(), when the views are no longer shown.
		release();
	}

}
