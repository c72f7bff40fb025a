/*
 * Shows each string of the given array as one fixed-size list row, sized from the screen
 * dimensions held in MyApplication's static fields, so those must be set before the list is drawn.
 */
package com.valrelio.lyt.storyapp.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrelio.lyt.storyapp.R;

public class ListAdapter extends BaseAdapter {
	private Context context;
	private String[] stringPhone;
	public ListAdapter(Context context, String[] stringPhone) {
		this.context = context;
		this.stringPhone = stringPhone;
	}
	@Override
	public int getCount() {
		return stringPhone.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		//获取LayoutInflater 对象
		LayoutInflater inflater=LayoutInflater.from(context);
		// A new row is inflated on every call; convertView is never reused.
		View vv=inflater.inflate(R.layout.relaytivelayout, null);
		TextView tv = (TextView) vv.findViewById(R.id.ItemText);
		View view = vv.findViewById(R.id.RelativeLayout01);
		// Rows are two thirds of the screen wide and 9/110 of its height tall, using integer
		// division: a 1080x1920 screen gives 720 by 157 pixels, and unset sizes give 0.
		AbsListView.LayoutParams para = new  AbsListView.LayoutParams(MyApplication.screemW*2/3, MyApplication.screemH*9/110);
		view.setLayoutParams(para);
		tv.setText(stringPhone[position]);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(MyApplication.screemW/45);
		tv.setBackgroundResource(R.drawable.song_list_per);
		tv.setPadding(MyApplication.screemH/48, 0, 0, 0);
		return view;
		
	}


}
