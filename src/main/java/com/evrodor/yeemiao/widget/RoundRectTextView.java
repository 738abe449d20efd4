/*
 * A text view whose background is a custom drawable. The drawable paints a rounded rectangle in
 * rectColor with an optional border, and on its first state change it grows a centred circle over
 * a one-second animation. Corner radii, colours, border width and gravity come from styled
 * attributes read by index. Click listeners are wrapped by a RippleManager, which the view
 * registers as its real listener, and each touch event is also passed to that manager. Setting a
 * non-ripple background while a RippleDrawable is current gives it to that drawable as its inner
 * background rather than replacing it.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.materialdesign.drawable.RippleDrawable;
import com.evrodor.yeemiao.widget.materialdesign.view.RippleManager;

public class RoundRectTextView extends TextView {

	private RippleManager rippleHelper = new RippleManager();

	private int cornerRadiusX;
	private int cornerRadiusY;
	private int rectColor;
	private int borderWidth;
	private int borderColor;
	public static final int SHAPE_RECTANGLE = 0, SHAPE_ROUNDED = 1;

	private RippleBackgroundDrawable backgroundDrawable;

	public RoundRectTextView(Context context) {
		this(context, null);
	}

	public RoundRectTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundRectTextView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	public RoundRectTextView(Context context, AttributeSet attrs, int defStyle, int defAttrStyle) {
		// super receives only defStyle, while obtainStyledAttributes below also receives
		// defAttrStyle.
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRectTextView, defStyle,
				defAttrStyle);
		cornerRadiusX = ta.getDimensionPixelSize(1, 0);
		cornerRadiusY = ta.getDimensionPixelSize(2, 0);

		rectColor = ta.getColor(5, Color.BLACK);

		borderWidth = ta.getDimensionPixelSize(3, 0);

		borderColor = ta.getColor(4, Color.BLACK);

		int gravity = ta.getInteger(0, Gravity.CENTER);

		ta.recycle();

		setGravity(gravity);

		// The manager is set up before the background is assigned. Because setBackgroundDrawable
		// is overridden, if the manager has already installed a RippleDrawable, the rounded
		// drawable becomes that ripple's background.
		rippleHelper.onCreate(this, context, attrs, defStyle, defAttrStyle);
		backgroundDrawable = new RippleBackgroundDrawable();

		setBackgroundDrawable(backgroundDrawable);
	}

	/**
	 * The drawable reads rectColor when it draws, so invalidating the view is enough to show the
	 * change.
	 */
	public void setRectColor(int rectColor) {
		this.rectColor = rectColor;
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		Drawable backgroundDrawable = getBackground();
		if (backgroundDrawable instanceof RippleDrawable && !(d instanceof RippleDrawable)) {
			RippleDrawable rippleDrawable = (RippleDrawable) backgroundDrawable;
			rippleDrawable.setBackgroundDrawable(d);
		} else {
			super.setBackgroundDrawable(d);
		}
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The view itself only ever holds the manager as its listener; any other listener is
		// stored in the manager, and the call then recurses once with the manager, taking this
		// branch.
		if (l == rippleHelper) {
			super.setOnClickListener(l);
		} else {
			rippleHelper.setOnClickListener(l);
			setOnClickListener(rippleHelper);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		// super always runs first, and the event counts as consumed if either the text view or the
		// manager claims it.
		return rippleHelper.onTouchEvent(event) || result;
	}

	/**
	 * 圆角项目背景drawable
	 */
	public class RippleBackgroundDrawable extends Drawable implements Animatable {
		/**
		 * About 16 ms per frame, from integer division 1000/60.
		 */
		private static final int FRAME_DURATION = 1000 / 60;

		private Interpolator enterInterpolator;
		private Interpolator exitInterpolator;
		private Rect bounds;
		private int duration;
		private long startTime;
		private PaintFlagsDrawFilter drawFilter;
		private boolean suppressed;
		private boolean animateOnStateChange;
		private float circleRadius;
		private float radiusX;
		private float radiusY;
		private Paint paint;
		private boolean pressed;
		private boolean running;
		private float progress;

		public RippleBackgroundDrawable() {
			running = false;
			duration = 1000;
			enterInterpolator = new DecelerateInterpolator();
			exitInterpolator = new DecelerateInterpolator();
			suppressed = false;
			animateOnStateChange = true;
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
		}

		public void setSuppressed(boolean value) {
			suppressed = value;
		}

		public void setAnimateOnStateChange(boolean value) {
			animateOnStateChange = value;
		}

		public void setDuration(int value) {
			duration = value;
		}

		public void setInterpolators(Interpolator enter, Interpolator exit) {
			enterInterpolator = enter;
			exitInterpolator = exit;
		}

		@Override
		public boolean isStateful() {
			return true;
		}

		@Override
		protected boolean onStateChange(int[] state) {
			// 仅第一次状态变化时开始显示背景
			if (!pressed) {
				pressed = true;
				if (!suppressed && animateOnStateChange) {
					start();
				}
				return true;
			}
			return false;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			this.bounds = bounds;
			// Without configured corners, the Y radius is half the height, giving fully rounded
			// ends, and the X radius falls back to the Y radius. For bounds (0, 0, 200, 60), both
			// radii are 30.
			radiusY = cornerRadiusY > 0 ? cornerRadiusY : bounds.exactCenterY();
			radiusX = cornerRadiusX > 0 ? cornerRadiusX : radiusY > 0 ? radiusY : bounds.exactCenterX();
			// Half the smaller side, so the growing circle never extends past the shorter edge.
			circleRadius = Math.min(bounds.width(), bounds.height()) / 2.0f;
		}

		@Override
		public void draw(Canvas canvas) {
			canvas.setDrawFilter(drawFilter);
			if (running) {
				final float delta;
				if (pressed) {
					// Progress is shaped by an interpolator and scales circleRadius. At progress
					// 0.5, DecelerateInterpolator gives 0.75, so a 30px half-side gives a 22.5px
					// circle.
					delta = enterInterpolator.getInterpolation(progress);
				} else {
					delta = 1 - exitInterpolator.getInterpolation(progress);
				}
				final float radius = delta * circleRadius;
				drawBackground(canvas);
				canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
				drawStroke(canvas);
			} else {
				// When not animating, only the pressed state draws anything, so before the first
				// state change the drawable is blank.
				if (pressed) {
					drawBackground(canvas);
					drawStroke(canvas);
				}
			}

		}

		private void drawBackground(Canvas canvas) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(rectColor);
			RectF rectF = new RectF(bounds);
			canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
		}

		private void drawStroke(Canvas canvas) {
			if (borderWidth > 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(borderColor);
				paint.setStrokeWidth(borderWidth);
				// The rectangle is inset by the full border width; a stroke is centred on its
				// path, so the stroke's outer edge lands half a border width inside the bounds.
				RectF rectF = new RectF(bounds.left + borderWidth, bounds.top + borderWidth, bounds.right
						- borderWidth, bounds.bottom - borderWidth);
				canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		private void resetAnimation() {
			startTime = SystemClock.uptimeMillis();
			progress = 0.0f;
		}

		@Override
		public void start() {
			resetAnimation();
			// scheduleSelf is overridden to set running before delegating, which is how start
			// marks the animation as running.
			scheduleSelf(frameCallback, SystemClock.uptimeMillis() + FRAME_DURATION);
			invalidateSelf();
		}

		@Override
		public void stop() {
			running = false;
			unscheduleSelf(frameCallback);
			invalidateSelf();
		}

		@Override
		public boolean isRunning() {
			return running;
		}

		@Override
		public void scheduleSelf(Runnable what, long when) {
			running = true;
			super.scheduleSelf(what, when);
		}

		/**
		 * A single runnable is reused for every frame, so unscheduleSelf in stop removes whichever
		 * frame is pending.
		 */
		private final Runnable frameCallback = new RippleFrameRunnable(this);

		final void updateProgress() {
			long now = SystemClock.uptimeMillis();
			// Progress is elapsed time over duration, capped at 1; with duration 1000, 250 ms
			// elapsed gives 0.25.
			progress = (now - startTime) / (float) duration;
			progress = Math.min(1.0f, progress);

			// Once progress reaches 1, running turns false and no further frame is scheduled, but
			// the invalidate below still draws the final state.
			if (progress == 1.0f)
				running = false;

			if (isRunning()) {
				scheduleSelf(frameCallback, SystemClock.uptimeMillis() + FRAME_DURATION);
			}

			invalidateSelf();
		}

	}
}
