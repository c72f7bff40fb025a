/*
 * Decodes a drawable resource at its natural size and returns a filtered copy stretched to the
 * requested dimensions.
 */
package com.valrelio.lyt.storyapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PicScale {
	/**
	 * 读取图片资源并缩放到 width x height
	 */
	public Bitmap picScale(Context context, int id, float width, float height) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		// The float sizes are truncated toward zero, so 99.9 becomes 99; the true flag turns on
		// bilinear filtering.
		return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
	}
}
