package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Stand-in for the ProgressWheel view library (its members obfuscated as the app calls them): a
 * circular gauge that draws a rim, a bar over the given number of degrees from the top, and
 * centred text of one or more lines.
 */
public class ProgressWheel extends View {
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();
	private final float barWidth;
	private int barColor = Color.DKGRAY;
	private int rimColor = Color.LTGRAY;
	private int progress = 0;
	private String[] textLines = new String[0];

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(barWidth);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		a();
	}

	/** setupPaints: applies the bar and rim colours to the paints (no layout work, any thread). */
	public void a() {
		barPaint.setColor(barColor);
		rimPaint.setColor(rimColor);
	}

	/** setBarColor. */
	public void b(int color) {
		barColor = color;
	}

	/** setRimColor. */
	public void c(int color) {
		rimColor = color;
	}

	/** setText: lines split at "\n". */
	public void a(String text) {
		textLines = text.split("\n");
	}

	/** setProgress: the bar's length in degrees, 0 to 360. */
	public void a(int degrees) {
		progress = degrees;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft() + barWidth / 2;
		float top = getPaddingTop() + barWidth / 2;
		float diameter = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - barWidth;
		circleBounds.set(left, top, left + diameter, top + diameter);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
		float lineHeight = textPaint.getFontSpacing();
		float baseline = circleBounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2 - lineHeight * (textLines.length - 1) / 2;
		for (String line : textLines) {
			canvas.drawText(line, circleBounds.centerX(), baseline, textPaint);
			baseline += lineHeight;
		}
	}
}
