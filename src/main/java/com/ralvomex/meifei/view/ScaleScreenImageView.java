/*
 * Measures to the full offered width and a height that keeps the drawable's aspect ratio, so
 * FIT_XY fills the view without distortion.
 */
package com.ralvomex.meifei.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片占满宽度, 高度按图片比例
 */
public class ScaleScreenImageView extends ImageView {

	public ScaleScreenImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// A 400 by 300 image in a 1080-wide slot measures 1080 by 810. With no drawable or no
		// intrinsic size, normal measuring applies.
		setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
	}
}
