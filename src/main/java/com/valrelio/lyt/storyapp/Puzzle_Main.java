/*
 * Runs one jigsaw round. It cuts a picture into N tiles and shuffles them onto N of six draggable
 * image views. The player drags each tile onto a board view; a tile snaps into place when close,
 * and the code tracks which tiles sit exactly home. onCreate fixes the order: choice_pass binds
 * the views, Screemsize supplies sizes, scalepic cuts the tiles into ptspell, and randompic
 * shuffles ptspell and position together. onTouch keeps per-slot success flags that bt_sure sums
 * to choose the extras for Puzzle_Result, and music is recreated on each resume and released on
 * each pause.
 */
package com.valrelio.lyt.storyapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.valrelio.lyt.storyapp.util.PicScale;

import java.util.ArrayList;
import java.util.Random;

public class Puzzle_Main extends Activity implements View.OnTouchListener{
	/**
	 * The first six ids are candidate tile views; the last is the board view, whose top-left
	 * corner is the origin of the target grid.
	 */
	int[] iv_id = new int[]{R.id.iv0,R.id.iv1,R.id.iv2,R.id.iv3,R.id.iv4,R.id.iv5,R.id.back0};
	int pass_id[];
	/**
	 * Indexes 0..N-1 hold the tile views in pass_id order and the last index holds the board; any
	 * others stay null.
	 */
	ImageView[] iv = new ImageView[iv_id.length];
	/**
	 * ivx and ivy are overwritten in onTouch with the touched view's width and height, which then
	 * serve as the grid cell size.
	 */
	int lastX,lastY,startX,startY,ivx,ivy,screenHeight,screenWidth,swidth,shigh;
	Button btn_next,btn_back;
	ImageView iv_exam;
	MediaPlayer mPlayer;
	Bitmap pt,ptback,ptform;
	
	private Context context;
	/**
	 * success0..success5 are 1 while the tile belonging to that grid slot sits exactly on it;
	 * slots at or above N are never set, so success counts placed tiles.
	 */
	int N,isit,success,success0=0,success1=0,
			success2=0,success3=0,success4=0,success5=0;
	int pic_back[] = new int[]{R.drawable.niuback,R.drawable.miaoback,R.drawable.longback,
			R.drawable.yangback,R.drawable.zhuback,R.drawable.waback,R.drawable.houback,R.drawable.gouback,
			R.drawable.jiback,R.drawable.yaback,R.drawable.tuback};
	
	int pic_form[] = new int[]{R.drawable.niu,R.drawable.miao,R.drawable.drag,R.drawable.yang,
			R.drawable.zhu,R.drawable.wa,R.drawable.hou,R.drawable.gou,
			R.drawable.ji,R.drawable.ya,R.drawable.tu};
	
	int pic[] = pic_form;
	/**
	 * position[i] is the home slot of the tile shown by iv[i], numbered row by row with two per
	 * row (0 top-left, 1 top-right, 2 next row left); it starts as the identity.
	 */
	int position[],while_count=0,pic_count=0;
	ArrayList<Bitmap> ptspell=new ArrayList<Bitmap>();
	ArrayList<int []> pic_id = new ArrayList<int[]>();
	Intent it;
	Random rad = new Random();
	boolean isstop=false;
	PicScale picScale = new PicScale();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.puzzle_main);//布局文件init
		context=this;
		Intent get = getIntent();
		// A missing index picks a random picture; an index past the end, which Puzzle_Result's
		// pic_count+1 can produce, falls back to one of the first three.
		pic_count=get.getIntExtra("pic_count", rad.nextInt(pic_back.length));
		N=get.getIntExtra("N", 0);
		if(pic_count>=pic_back.length){
			pic_count=rad.nextInt(3);
		}
		position=new int[N];pass_id=new int[N];
		
		for(int i = 0;i<position.length;i++){
			position[i]=i;
		}
		choice_pass();
		
		// The board view is bound after choice_pass because choice_pass fills only the first N
		// slots.
		iv[iv.length-1] = (ImageView)findViewById(iv_id[iv_id.length-1]);
		
		Screemsize();//获得屏幕尺寸
		collect_pic();//图片id组合
		scalepic(pic_id,pic_count);//切割图片并计算拼图位置
		randompic();//打乱图片
	}
	/**
	 * Picks N distinct indexes from 0..5, redrawing on repeats, so the tile views used change each
	 * game; the redraw loop can only finish while N is at most 6.
	 */
	public void choice_pass(){
		boolean num[] = new boolean[6];
		int x;
		for(int i=0;i<N;i++){
			x=rad.nextInt(6);
			while(num[x]){x=rad.nextInt(6);}
			num[x]=true;pass_id[i]=iv_id[x];
			System.out.println(x+"..");
		}
		for(int i=0;i<pass_id.length;i++){
			iv[i] = (ImageView)findViewById(pass_id[i]);
			iv[i].setOnTouchListener(this);
		}
	}
	/**
	 * Clears the images of the first ptspell.size() tile views before recycling the bitmaps they
	 * may draw.
	 */
	public void release(){
		for(int i=0;i<ptspell.size();i++){
			iv[i].setImageBitmap(null);
		}
		if(ptback!=null && !ptback.isRecycled()){ptback.recycle();}
		if(ptform!=null && !ptform.isRecycled()){ptform.recycle();}
		if(pt!=null && !pt.isRecycled()){pt.recycle();}
		context = null;picScale = null; it = null;
		System.gc();
	}
	public void collect_pic(){
		// scalepic reads index 1 as the board pictures and index 2 as the tile source.
		pic_id.add(pic);
		pic_id.add(pic_back);
		pic_id.add(pic_form);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    if (mPlayer != null) {
				mPlayer.stop();
			} 
	    	isstop=true;finish();
	    }
	    return false;
	}
	public void spll_back(View v){
		mPlayer.stop();isstop=true;finish();
	}
	public void Screemsize(){
		Display dis = getWindowManager().getDefaultDisplay();
		screenWidth = dis.getWidth();
		screenHeight = dis.getHeight();
	}
	/**
	 * Swaps a random entry with entry 0 twenty times, applying each swap to ptspell and position
	 * alike so position[i] still names the home slot of the bitmap at i; e.g. with N=4, drawing
	 * i=2 turns position {0,1,2,3} into {2,1,0,3}.
	 */
	public void randompic(){
		while(while_count<20){
			int i=rad.nextInt(ptspell.size());
			Bitmap bit = ptspell.get(i);
			int pos= position[i];
			
			position[i]=position[0];
			position[0]=pos;
			
			ptspell.set(i, ptspell.get(0));
			ptspell.set(0, bit);
			while_count++;
		}while_count=0;
		// Tile i goes to iv[i], the view whose id is pass_id[i].
		for(int i=0;i<ptspell.size();i++){
			iv[i].setImageBitmap(ptspell.get(i));
		}
	}
	/**
	 * Requests both pictures as squares of 2/5 of the screen height and slices the form picture
	 * using the board's measured size, so the two must come back the same size; e.g. screenHeight
	 * 1000 gives a 400-pixel board, 200-pixel quarters, and scale 2000/(200*10)=1.0, half the
	 * board width per tile.
	 */
	public void scalepic(ArrayList<int[]> arry,int i){
		int pic_b = arry.get(1)[i];
		int pic_f = arry.get(2)[i];
		ptspell.clear();
		
		ptback=picScale.picScale(context, pic_b, screenHeight*2/5, screenHeight*2/5);
		ptform=picScale.picScale(context, pic_f, screenHeight*2/5, screenHeight*2/5);
		
		swidth = ptback.getWidth();shigh = ptback.getHeight();
		iv[iv.length-1].setImageBitmap(ptback);
		if(N==4 || N==3){
			for(int y=0;y<2;y++){
				for(int x=0;x<2;x++){
					Bitmap bit= Bitmap.createBitmap(ptform,swidth*x/2,shigh*y/2,swidth/2,shigh/2);
					Matrix matrix=new Matrix();
					float scalew=screenHeight*2*1.0f/(bit.getWidth()*5*2);
					float scaleh=screenHeight*2*1.0f/(bit.getWidth()*5*2);
					matrix.postScale(scalew, scaleh);
					
					Bitmap bitmap=Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);
					ptspell.add(bitmap);
				}
			}if(N==3){
				
				// The joined strip is added last, so it takes home slot 2, bottom left, where its
				// doubled width needs no offset.
				Bitmap comb = toConformBitmap(ptspell.get(ptspell.size()-2),ptspell.get(ptspell.size()-1));
				// The second call reads the size after the first removal, so it still takes the
				// former last tile.
				ptspell.remove(ptspell.get(ptspell.size()-2));	ptspell.remove(ptspell.get(ptspell.size()-1));
				ptspell.add(comb);
			}
		}else if(N==6 || N==5){
			// Three rows of two; the height scale targets a third of the board, e.g. screenHeight
			// 1500 gives a 600-pixel board, 200-pixel rows, and scaleh 3000/(200*15)=1.0.
			for(int y=0;y<3;y++){
				for(int x=0;x<2;x++){
					Bitmap bit= Bitmap.createBitmap(ptform,swidth*x/2,shigh*y/3,swidth/2,shigh/3);
					Matrix matrix=new Matrix();
					float scalew=screenHeight*2*1.0f/(bit.getWidth()*5*2);
					float scaleh=screenHeight*2*1.0f/(bit.getHeight()*5*3);
					matrix.postScale(scalew, scaleh);
					Bitmap bitmap=Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),matrix,true);
					ptspell.add(bitmap);
				}
			}
			// The joined bottom strip becomes home slot 4, bottom left.
			if(N==5){
				Bitmap comb = toConformBitmap(ptspell.get(ptspell.size()-2),ptspell.get(ptspell.size()-1));
				ptspell.remove(ptspell.get(ptspell.size()-2));	ptspell.remove(ptspell.get(ptspell.size()-1));
				ptspell.add(comb);
			}
		}
	}
	public void grandXY(){
		startX = iv[iv.length-1].getLeft();startY = iv[iv.length-1].getTop();
		ivx = iv[0].getLeft(); ivy =iv[0].getTop();
	}
	/**
	 * On every event it reads the board origin and the touched view's size, moves the view on
	 * drags, then checks it against its home slot: column slot%2 and row slot/2, at
	 * startX+col*ivx, startY+row*ivy.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		grandXY();
		int id=v.getId();
		ivx = v.getWidth();
		ivy = v.getHeight();
		
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			lastX = (int)event.getRawX();//获取触摸事件触摸位置的原始X坐标
			lastY = (int)event.getRawY();//获取触摸事件触摸位置的原始Y坐标
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int)event.getRawX()-lastX;
			int dy = (int)event.getRawY()-lastY;
			int t = v.getTop()+dy;
			int l = v.getLeft()+dx;
			// These clamps keep the top between 0 and screenHeight minus the larger of 30 and the
			// view height, and the left between a quarter-width overhang and the right edge.
			if(t>screenHeight-30){t=screenHeight-30;}
			if(t<=0){t=0;}if(t>=screenHeight-ivy){t=screenHeight-ivy;}
			if(l>=screenWidth-ivx){l=screenWidth-ivx;}
			if(l<=-ivx/4){l=-ivx/4;}
			v.layout(l,t,l+ivx,t+ivy);
			// Storing the raw point makes the next move a delta from here, so the view follows the
			// finger.
			lastX = (int)event.getRawX();
			lastY = (int)event.getRawY();
			break;
		}
		// The position is read before any snap below, so a tile snapped during this event counts
		// as placed only on a later event, such as the finger lift.
		int x = v.getLeft();int y = v.getTop();
		
		// pass_id holds distinct ids, so only one entry matches the touched view and each event
		// updates at most one flag.
		for(int i = 0;i < position.length;i++){
			System.out.println();
			
				if(position[i]==0 && id==pass_id[i]){//图片应在第一位
					// The tile snaps when both axes are within 7 pixels (bounds exclusive); e.g.
					// startX 100 accepts lefts 93 to 107.
					if(x>startX-8 && x<startX+8 && y>startY-8 && y<startY+8){//图片接近正确位置
						v.layout(startX,startY,startX+ivx ,startY+ivy);//图片吸附到该位置
					}
					// Slot 0 also accepts a top one pixel below startY.
					if(x==startX && y==startY || x==startX && y==startY+1){
						success0=1;
					}else{success0=0;}
				}else if(position[i]==1 && id==pass_id[i]){
					if(x>startX+ivx-8 && x<startX+ivx+8 && y>startY-8 && y<startY+8){
						v.layout(startX+ivx,startY,startX+ivx*2,startY+ivy);
					}
					if(x==startX+ivx && y==startY){
						success1=1;
					}else{success1=0;}
				}else if(position[i]==2 && id==pass_id[i]){
					if(x>startX-8 && x<startX+8 && y>(startY-8+ivy) && y<(startY+8+ivy)){
						v.layout(startX,startY+ivy,startX+ivx,startY+ivy*2);
					}
					if(x==startX && y==startY+ivy){
						success2=1;
					}else{success2=0;}
				}else if(position[i]==3 && id==pass_id[i]){
					if(x>startX+ivx-8 && x<startX+ivx+8 && y>(startY-8+ivy) && y<(startY+8+ivy)){
						v.layout(startX+ivx,startY+ivy,startX+ivx*2,startY+ivy*2);
					}
					if(x==startX+ivx && y==startY+ivy){
						success3=1;
					}else{success3=0;}
				}else if(position[i]==4 && id==pass_id[i]){
					if(x>startX-8 && x<startX+8 && y>(startY+ivy*2-8) && y<(startY+ivy*2+8)){
						v.layout(startX,startY+ivy*2,startX+ivx,startY+ivy*3);
					}
					if(x==startX && y==startY+ivy*2){
						success4=1;
					}else{success4=0;}
				}else if(position[i]==5 && id==pass_id[i]){
					if(x>startX+ivx-8 && x<startX+ivx+8 && y>(startY+ivy*2-8) && y<(startY+ivy*2+8)){
						v.layout(startX+ivx,startY+ivy*2,startX+ivx*2,startY+ivy*3);
					}
					if(x==startX+ivx && y==startY+ivy*2){
						success5=1;
					}else{success5=0;}
				}
		}
		success=success0+success2+success1+success3+success4+success5;
		return false;
	}
	/**
	 * A pass needs every tile home, tested as success > N-1. A pass adds no isok, so Puzzle_Result
	 * reads its default of -1; a failure sends 0. For any other N, only the music stops.
	 */
	public void bt_sure(View view){
		mPlayer.stop();
		it=new Intent(context,Puzzle_Result.class);
		it.putExtra("pic", pic[pic_count]);it.putExtra("pic_count", pic_count);
		// pic_size, 2/3 of the screen height, sizes the answer picture on the result screen.
		it.putExtra("pic_size", screenHeight*2/3);it.putExtra("N", N);
		
		switch(N){
		case 3:
			if(success>2){
				finish();
				startActivity(it);
			}else{
				it.putExtra("isok", 0);finish();startActivity(it);
				
			}break;
		case 4:
			if(success>3){
				finish();
				startActivity(it);
			}else{
				it.putExtra("isok", 0);finish();startActivity(it);
			}break;
		case 5:
			if(success>4){
				finish();
				startActivity(it);
			}else{
				it.putExtra("isok", 0);finish();startActivity(it);
			}break;
		case 6:
			if(success>5){
				finish();
				startActivity(it);
			}else{
				it.putExtra("isok", 0);finish();
				startActivity(it);
			}break;
		}
	}
	/**
	 * Each resume makes a new looping player because onPause released the previous one.
	 */
	protected void onResume() {
		super.onResume();
		if (mPlayer!= null) {
			mPlayer.reset();
		}
		mPlayer = MediaPlayer.create(context, R.raw.backs_puzzle);
		mPlayer.setLooping(true);
		if (mPlayer != null) {
			mPlayer.start();
		}
	}
	protected void onPause() {
		super.onPause();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	/**
	 * Draws foreground to the right of background on a new ARGB bitmap as wide as both and as tall
	 * as background; e.g. two 200x150 quarters give one 400x150 strip. A null background returns
	 * null.
	 */
	public static Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {
		 Bitmap newbmp=null;
		 if(background == null) {
		  return null;
		 }
		 int bgWidth = background.getWidth();
		 int bgHeight = background.getHeight();
		 int fgWidth = foreground.getWidth();
		 
		  newbmp = Bitmap.createBitmap(bgWidth+fgWidth, bgHeight, Bitmap.Config.ARGB_8888);
		 
		 Canvas cv = new Canvas(newbmp);
		 cv.drawBitmap(background, 0, 0, null);
		 cv.drawBitmap(foreground, bgWidth, 0, null);
		 cv.save(Canvas.ALL_SAVE_FLAG);
		 cv.restore();
		 return newbmp;
		}
	@Override
	protected void onStop() {
		super.onStop();
		// Only the back paths set isstop; other stops leave the bitmaps in place.
		if(isstop){
			if(mPlayer!=null){
				mPlayer.release();
				mPlayer = null;
			}
			release();
		}
	}
}
