/*
 * Draws a circular view through an inner CircleShadowDrawable, with an optional centred icon and
 * ripple feedback from RippleManager. readAttributes builds the drawable from the styled radius,
 * colour and spread, then lets the ripple manager install its background and masks a ripple to the
 * shadow geometry. The view sizes itself to the drawable, keeps the icon on the drawable's centre
 * and draws the circle, then the background, then the icon. It accepts only presses that start
 * inside the circle, and click listeners go through the ripple manager.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.evrodor.yeemiao.R;

public class CircleImageView extends View {

	private Drawable icon;
	private Interpolator interpolator;
	/**
	 * Shared by setOnClickListener and onTouchEvent; it holds the caller's click listener and
	 * drives the ripple.
	 */
	private com.rey.material.widget.RippleManager rippleManager = new com.rey.material.widget.RippleManager();
	private CircleShadowDrawable circleDrawable;

	public CircleImageView(Context context) {
		super(context);
		initialize(context, null, 0, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, 0, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context, attrs, defStyleAttr, 0);
	}

	private void initialize(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		readAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyleAttr, defStyleRes);

		// Radius defaults to 28 dp and spread to 0; the same spread becomes both the shadow width
		// and the shadow offset below.
		int radius = a.getDimensionPixelSize(0, com.rey.material.util.ThemeUtil.dpToPx(context, 28));
		int spread = a.getDimensionPixelSize(3, com.rey.material.util.ThemeUtil.dpToPx(context, 0));
		int color = a.getColor(2, 0xFFFAFAFA);
		int icon = a.getResourceId(4, 0);

		int itpId = a.getResourceId(5, 0);
		if (itpId != 0)
			interpolator = AnimationUtils.loadInterpolator(context, itpId);
		else if (interpolator == null)
			interpolator = new DecelerateInterpolator();

		a.recycle();

		circleDrawable = new CircleShadowDrawable(radius, color, spread, spread);
		// getWidth and getHeight are still 0 during construction, so the real bounds arrive in
		// onSizeChanged.
		circleDrawable.setBounds(0, 0, getWidth(), getHeight());

		// Runs after circleDrawable exists because setIcon centres the icon on the drawable's
		// centre.
		if (icon != 0)
			setIcon(context.getResources().getDrawable(icon));

		rippleManager.onCreate(this, context, attrs, defStyleAttr, defStyleRes);

		// When the ripple manager leaves a RippleDrawable as the background, that drawable's own
		// background is dropped and its mask is given the circle's shadow width, spread, inset and
		// extent.
		Drawable d = getBackground();
		if (d != null && d instanceof com.rey.material.drawable.RippleDrawable) {
			com.rey.material.drawable.RippleDrawable drawable = (com.rey.material.drawable.RippleDrawable) d;
			drawable.setBackgroundDrawable(null);
			drawable.setMask(1, 0, 0, 0, 0, (int)circleDrawable.getShadowWidth(), (int)circleDrawable.getShadowSpread(), (int)circleDrawable.getShadowInset(), (int)circleDrawable.getShadowExtent());
		}
	}

	public int getRadius() {
		return circleDrawable.getRadius2();
	}
	
	/**
	 * Layout is requested only when the radius actually changed, since the measured size is
	 * derived from it.
	 */
	public void setRadius(int radius) {
		if (circleDrawable.setRadius2(radius))
			requestLayout();
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Null is ignored. The old icon loses its callback and scheduled work before the new one is
	 * centred: radius 28 and shadow width 4 put the centre at 32, so a 24 px icon gets bounds 20
	 * to 44 on both axes.
	 */
	public void setIcon(Drawable icon) {
		if (icon == null)
			return;

		if (this.icon != null) {
			this.icon.setCallback(null);
			unscheduleDrawable(this.icon);
		}

		this.icon = icon;

		this.icon.setBounds((int) (circleDrawable.getCenterX() - this.icon.getIntrinsicWidth() / 2),
			(int) (circleDrawable.getCenterY() - this.icon.getIntrinsicHeight() / 2),
			(int) (circleDrawable.getCenterX() + this.icon.getIntrinsicWidth() / 2),
			(int) (circleDrawable.getCenterY() + this.icon.getIntrinsicHeight() / 2));

		this.icon.setCallback(this);

		invalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		// Recolours the circle fill rather than the view background. circleDrawable is not given
		// this view as its callback, so the explicit invalidate is what repaints.
		circleDrawable.setColor(color);
		invalidate();
	}

	public void detach() {
		if (getParent() != null)
			((ViewGroup) getParent()).removeView(this);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || circleDrawable == who || this.icon == who;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs: radius 28, shadow width 4 and offset 4 give 64 wide and 68
		// tall, the extra height leaving room for the lowered shadow.
		setMeasuredDimension(circleDrawable.getIntrinsicWidth(), circleDrawable.getIntrinsicHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		circleDrawable.setBounds(0, 0, w, h);
		if(this.icon != null){
			this.icon.setBounds((int) (circleDrawable.getCenterX() - this.icon.getIntrinsicWidth() / 2),
					(int) (circleDrawable.getCenterY() - this.icon.getIntrinsicHeight() / 2),
					(int) (circleDrawable.getCenterX() + this.icon.getIntrinsicWidth() / 2),
					(int) (circleDrawable.getCenterY() + this.icon.getIntrinsicHeight() / 2));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// The circle is drawn first, then the regular background such as a ripple, then the icon
		// on top.
		circleDrawable.draw(canvas);
		super.draw(canvas);
		if(this.icon != null)
			this.icon.draw(canvas);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// An outside listener is stored in the ripple manager, and the method then calls itself
		// with the manager, which takes the first branch and is registered with the superclass.
		if (l == rippleManager)
			super.setOnClickListener(l);
		else {
			rippleManager.setOnClickListener(l);
			setOnClickListener(rippleManager);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that starts outside the circle is refused, so the shadow and corners do not
		// react; with centre 32 and radius 28, a press at (5, 5) lies about 38 px away and is
		// ignored.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !circleDrawable.containsPoint(event.getX(), event.getY()))
			return false;

		boolean handled = super.onTouchEvent(event);
		if (isClickable()) {
			handled |= rippleManager.onTouchEvent(this, event);
			return handled;
		}
		return handled;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		requestLayout();
	}
	
	/**
	 * Paints a filled circle with optional soft shadows. Shapes are built around the origin and
	 * translated to radius + shadowWidth when drawn, and radius or shadow changes set dirty so the
	 * paths are rebuilt lazily on the next draw.
	 */
	private class CircleShadowDrawable extends Drawable {
		private static final int SHADOW_COLOR = 0x4C000000;
		private static final int TRANSPARENT_COLOR = 0x00000000;
		
		private int color;
		private int radius;
		private RectF bounds = new RectF();
		private float shadowWidth, shadowOffset;
		private Path outerPath, innerPath;
		private Paint fillPaint, innerPaint, outerPaint;
		private boolean dirty;
		
		public CircleShadowDrawable(int radius, int color, float shadowWidth, float shadowOffset) {
			dirty = true;
			
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
			fillPaint.setStyle(Paint.Style.FILL);
			
			setColor(color);
			setRadius2(radius);
			setShadowSize(shadowWidth, shadowOffset);
		}
		
		public boolean setRadius2(int radius) {
			if (this.radius != radius) {
				this.radius = radius;
				dirty = true;
				invalidateSelf();
				return true;
			}
			return false;
		}
		
		public boolean setShadowSize(float shadowWidth, float shadowOffset) {
			if (this.shadowWidth != shadowWidth || this.shadowOffset != shadowOffset) {
				this.shadowWidth = shadowWidth;
				this.shadowOffset = shadowOffset;
				dirty = true;
				invalidateSelf();	
				return true;
			}
			return false;
		}
		
		public void setColor(int color) {
			if (this.color != color) {
				this.color = color;
				fillPaint.setColor(this.color);
				invalidateSelf();
			}
		}
		
		public int getColor() {
			return color;
		}
		
		public int getRadius2() {
			return radius;
		}
		
		public float getShadowWidth() {
			return shadowWidth;
		}
		
		public float getShadowSpread() {
			return shadowWidth;
		}
		
		public float getShadowInset() {
			return shadowWidth;
		}
		
		public float getShadowExtent() {
			return shadowWidth + shadowOffset;
		}
		
		public float getCenterX() {
			return radius + shadowWidth;
		}
		
		public float getCenterY() {
			return radius + shadowWidth;
		}
		
		public boolean containsPoint(float x, float y) {
			return (float) Math.sqrt(Math.pow(x - getCenterX(), 2) + Math.pow(y - getCenterY(), 2)) < radius;
		}
		
		@Override
		public int getIntrinsicWidth() {
			return (int) ((radius + shadowWidth) * 2 + 0.5f);
		}

		@Override
		public int getIntrinsicHeight() {
			return (int) ((radius + shadowWidth) * 2 + shadowOffset + 0.5f);
		}
		
		/**
		 * With no shadow width nothing is built, and draw also skips both shadow paths.
		 */
		private void buildPaths() {
			if (shadowWidth <= 0)
				return;
			
			if (outerPaint == null) { 
				outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
				outerPaint.setStyle(Paint.Style.FILL);
				outerPaint.setDither(true);
			}

			// The outer gradient stays solid up to r1 of its radius and fades to clear at radius +
			// shadowWidth: radius 28, width 4 and offset 4 give r1 = 28 / 36 ≈ 0.78, solid to
			// about 24.9 px and clear at 32.
			float r1 = radius / (radius + shadowWidth + shadowOffset);
			outerPaint.setShader(new RadialGradient(0, 0, radius + shadowWidth, new int[] { SHADOW_COLOR, SHADOW_COLOR, TRANSPARENT_COLOR },
				new float[] { 0.0f, r1, 1.0f }, Shader.TileMode.CLAMP));
			
			//Outer shadow path
			if (outerPath == null) {
				outerPath = new Path();
				outerPath.setFillType(Path.FillType.EVEN_ODD);
			} else
				outerPath.reset();
			
			bounds.set(-(radius + shadowWidth), -(radius + shadowWidth), radius + shadowWidth, radius + shadowWidth);
			outerPath.addOval(bounds, Path.Direction.CW);
			// Even-odd filling cuts a radius - 1 hole raised by shadowOffset; since draw lowers
			// the path by the same offset, the hole lines up with the circle and only the ring
			// beyond it is painted.
			bounds.set(-(radius - 1), -(radius - 1) - shadowOffset, (radius - 1), (radius - 1) - shadowOffset);
			outerPath.addOval(bounds, Path.Direction.CW);
			
			//Inner shadow path
			if (innerPaint == null) { 
				innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
				innerPaint.setStyle(Paint.Style.FILL);
				innerPaint.setDither(true);
			}
			
			// The inner ring spans radius - 1 to radius + shadowWidth / 2 around the true centre;
			// radius 28 and width 4 give r1 = 26 / 30 ≈ 0.87 on a 30 px gradient.
			r1 = (radius - shadowWidth / 2.0f) / (radius + shadowWidth / 2.0f);
			innerPaint.setShader(new RadialGradient(0, 0, radius + shadowWidth / 2.0f, new int[] { SHADOW_COLOR, SHADOW_COLOR, TRANSPARENT_COLOR },
				new float[] { 0.0f, r1, 1.0f }, Shader.TileMode.CLAMP));
			
			if (innerPath == null) {
				innerPath = new Path();
				innerPath.setFillType(Path.FillType.EVEN_ODD);
			} else
				innerPath.reset();
			
			bounds.set(-(radius + shadowWidth / 2), -(radius + shadowWidth / 2), radius + shadowWidth / 2, radius + shadowWidth / 2);
			innerPath.addOval(bounds, Path.Direction.CW);
			bounds.set(-(radius - 1), -(radius - 1), (radius - 1), (radius - 1));
			innerPath.addOval(bounds, Path.Direction.CW);
		}
		
		@Override
		public void draw(Canvas canvas) {
			if (dirty) {
				buildPaths();
				dirty = false;
			}
			
			if (shadowWidth > 0) {
				int saveCount = canvas.save();
				// The outer shadow is lowered by shadowOffset, while the inner shadow and the fill
				// are drawn at the circle's centre.
				canvas.translate(radius + shadowWidth, radius + shadowWidth + shadowOffset);
				canvas.drawPath(outerPath, outerPaint);
				canvas.restoreToCount(saveCount);
			}
			
			int saveCount = canvas.save();
			canvas.translate(radius + shadowWidth, radius + shadowWidth);
			if (shadowWidth > 0)
				canvas.drawPath(innerPath, innerPaint);
			bounds.set(-radius, -radius, radius, radius);
			canvas.drawOval(bounds, fillPaint);
			canvas.restoreToCount(saveCount);
		}

		@Override
		public void setAlpha(int alpha) {
			outerPaint.setAlpha(alpha);
			fillPaint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			outerPaint.setColorFilter(cf);
			fillPaint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
