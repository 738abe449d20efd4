/*
 * Draws a filled circle on the smaller side of the view with one centred string on top, optionally
 * struck through by a diagonal line. Colours, size, font and decoration come from styled
 * attributes, and setters change them and request a redraw. onSizeChanged sets the centre and
 * radius, and onMeasure recomputes the text height used for vertical centring. onDraw reuses one
 * paint for the circle, the text and the line.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.materialdesign.util.TypefaceUtil;
import com.evrodor.yeemiao.widget.materialdesign.util.ViewUtil;

public class CircleTextView extends View {
	public static final int DECORATION_NONE = 0, DECORATION_STRIKETHROUGH = 1;
	private String text;
	private int textSize;
	private int textColor;

	private String fontName;
	private int textStyle;
	private Typeface typeface;
	private int circleColor;
	private int textDecoration;
	private Paint paint;
	private int centerX;
	private int centerY;
	private int textHeight;
	private int radius = 0;

	public CircleTextView(Context context) {
		this(context, null);
	}

	/**
	 * 默认圆形背景，黑色
	 */
	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by positional index, so each index must match the order of the
		// CircleTextView styleable.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
		text = ta.getString(3);

		// The text size defaults to 12dp when the attribute is absent.
		textSize = ta.getDimensionPixelSize(0, ViewUtil.dpToPx(getContext(), 12));

		textColor = ta.getColor(2, Color.BLACK);
		fontName = ta.getString(4);
		textStyle = ta.getInteger(1, 0);
		typeface = TypefaceUtil.load(context, fontName, textStyle);

		textDecoration = ta.getInteger(6, 0);
		circleColor = ta.getColor(5, Color.BLACK);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(typeface);
		paint.setColor(textColor);
		paint.setTextSize(textSize);

		ta.recycle();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	/**
	 * textHeight is only recomputed in onMeasure, and invalidate does not trigger a measure, so
	 * centring uses the old height until the next layout pass.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		invalidate();
	}

	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
		this.typeface = TypefaceUtil.load(getContext(), fontName, this.textStyle);
		invalidate();
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
		invalidate();
	}

	public void setTextDecoration(int textDecoration) {
		this.textDecoration = textDecoration;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureTextHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a 100x60 view, the radius is 30 and the centre is (50, 30).
		radius = Math.min(w, h) / 2;
		centerX = w / 2;
		centerY = h / 2;
	}

	/**
	 * 测量文字高度
	 */
	private void measureTextHeight() {
		paint.setTextSize(textSize);
		paint.setTypeface(typeface);
		Rect rect = new Rect();
		// The digits "88" give a height without descenders; onDraw adds half of it to the centre y
		// to place the baseline.
		paint.getTextBounds("88", 0, 2, rect);
		textHeight = rect.height();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(circleColor);
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		if (text == null) {
			text = "";
		}
		canvas.drawText(text, centerX, centerY + textHeight / 2, paint);

		if (textDecoration == DECORATION_STRIKETHROUGH) {
			// sin 45° times the radius puts both ends on the circle at the top-left and
			// bottom-right; for radius 30 the offset is about 21.2. The line is drawn with the
			// text colour.
			float sinValue = (float) Math.sin(Math.PI / 4) * radius;
			float top = centerY - sinValue;
			float bottom = centerY + sinValue;
			float left = centerX - sinValue;
			float right = centerX + sinValue;
			paint.setStrokeWidth(2);
			canvas.drawLine(left, top, right, bottom, paint);
		}
	}

}
