package com.eldetor.pro.mms;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the wrapped text fits its bounds. The size given in
 * the layout is the largest it uses; AutoFitTextLayoutListener runs the fit once after the first
 * layout.
 */
public class AutoFitText extends TextView {
	private final float maxTextSize;

	public AutoFitText(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		getViewTreeObserver().addOnGlobalLayoutListener(new AutoFitTextLayoutListener(this));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = w - getPaddingLeft() - getPaddingRight();
		int height = h - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// One pixel smaller per try, down to 1 px.
		while (size > 1f) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
			if (layout.getHeight() <= height) {
				break;
			}
			size -= 1f;
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
