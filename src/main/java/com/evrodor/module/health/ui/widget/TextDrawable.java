/*
 * Drawable that paints a CharSequence, either through one StaticLayout or along a Path. The
 * constructor seeds size, typeface, style and color from the theme's textAppearance. Each setter
 * that changes how text measures calls updateLayout, which rebuilds the layout and the intrinsic
 * bounds and then invalidates. Color follows the drawable state through a ColorStateList, and draw
 * offsets everything by the current bounds.
 */
package com.evrodor.module.health.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
	private static final int[] TEXT_APPEARANCE_ATTRS = {android.R.attr.textAppearance};
	/**
	 * Read in this order, so indices 0 to 3 in the constructor switch mean size, typeface, style
	 * and color.
	 */
	private static final int[] TEXT_ATTRS = {
		android.R.attr.textSize,
		android.R.attr.typeface,
		android.R.attr.textStyle,
		android.R.attr.textColor
	};
	/**
	 * Typeface attribute values the constructor maps to built-in typefaces; 0 or any other value
	 * leaves the typeface null.
	 */
	private static final int TYPEFACE_SANS = 1;
	private static final int TYPEFACE_SERIF = 2;
	private static final int TYPEFACE_MONOSPACE = 3;

	private Resources resources;
	private StaticLayout layout;
	private ColorStateList textColors;
	private Path path;
	private Rect textBounds;
	private TextPaint textPaint;
	private Alignment alignment = Alignment.ALIGN_NORMAL;
	private CharSequence text = "";

	public TextDrawable(Context context) {
		this.resources = context.getResources();
		this.textBounds = new Rect();
		this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.density = this.resources.getDisplayMetrics().density;
		this.textPaint.setDither(true);

		TypedArray appearance = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
		// -1 marks a theme without a textAppearance, in which case only the defaults below apply.
		int appearanceResId = appearance.getResourceId(0, -1);
		appearance.recycle();

		appearance = appearanceResId != -1 ? context.obtainStyledAttributes(appearanceResId, TEXT_ATTRS) : null;

		ColorStateList textColors = null;
		// Defaults: 15 px, no typeface, no style and, further down, opaque black.
		int textSize = 15;
		int fontFamilyIndex = -1;
		int styleIndex = -1;

		if (appearance != null) {
			for(int index = 0; index < appearance.getIndexCount(); ++index) {
				int attr = appearance.getIndex(index);
				switch(attr) {
				case 0:
					textSize = appearance.getDimensionPixelSize(attr, textSize);
					break;
				case 1:
					fontFamilyIndex = appearance.getInt(attr, fontFamilyIndex);
					break;
				case 2:
					styleIndex = appearance.getInt(attr, styleIndex);
					break;
				case 3:
					textColors = appearance.getColorStateList(attr);
					break;
				}
			}

			appearance.recycle();
		}

		this.setTextColors(textColors != null ? textColors : ColorStateList.valueOf(0xFF000000));
		// The int size is taken as pixels here, unlike setTextSize(int, float).
		this.applyTextSize(textSize);

		Typeface typeface = null;
		switch(fontFamilyIndex) {
		case TYPEFACE_SANS:
			typeface = Typeface.SANS_SERIF;
			break;
		case TYPEFACE_SERIF:
			typeface = Typeface.SERIF;
			break;
		case TYPEFACE_MONOSPACE:
			typeface = Typeface.MONOSPACE;
			break;
		}

		this.setTypefaceStyle(typeface, styleIndex);
	}

	public void setText(CharSequence text) {
		this.text = text != null ? text : "";
		this.updateLayout();
	}

	public CharSequence getText() {
		return this.text;
	}

	public float getTextSize() {
		return this.textPaint.getTextSize();
	}

	public void setTextSize(float size) {
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * Converts the size from the given unit with the display metrics, e.g. 14 in COMPLEX_UNIT_DIP
	 * at density 2 gives 28 px.
	 */
	public void setTextSize(int unit, float size) {
		size = TypedValue.applyDimension(unit, size, this.resources.getDisplayMetrics());
		this.applyTextSize(size);
	}

	/**
	 * Skips an unchanged size so the layout is not rebuilt.
	 */
	private void applyTextSize(float size) {
		if(size != this.textPaint.getTextSize()) {
			this.textPaint.setTextSize(size);
			this.updateLayout();
		}
	}

	public float getTextScaleX() {
		return this.textPaint.getTextScaleX();
	}

	public void setTextScaleX(float scale) {
		if(scale != this.textPaint.getTextScaleX()) {
			this.textPaint.setTextScaleX(scale);
			this.updateLayout();
		}
	}

	public Alignment getAlignment() {
		return this.alignment;
	}

	public void setAlignment(Alignment alignment) {
		if(this.alignment != alignment) {
			this.alignment = alignment;
			this.updateLayout();
		}
	}

	public void setTypeface(Typeface typeface) {
		if(this.textPaint.getTypeface() != typeface) {
			this.textPaint.setTypeface(typeface);
			this.updateLayout();
		}
	}

	/**
	 * A style above 0 picks or derives a styled typeface, with bold as bit 1 and italic as bit 2.
	 */
	public void setTypefaceStyle(Typeface typeface, int style) {
		if(style > 0) {
			Typeface styleTypeface;
			if(typeface == null) {
				styleTypeface = Typeface.defaultFromStyle(style);
			} else {
				styleTypeface = Typeface.create(typeface, style);
			}

			this.setTypeface(styleTypeface);

			// Fake the parts of the style that the typeface itself lacks
			int compatStyle = styleTypeface == null ? 0 : styleTypeface.getStyle();
			// Keeps the requested bits the typeface does not carry. Example: style 3 with a
			// typeface reporting only bold leaves 2, so the text is skewed but not fake-bolded.
			compatStyle = style & ~compatStyle;
			this.textPaint.setFakeBoldText((compatStyle & 1) != 0);
			this.textPaint.setTextSkewX((compatStyle & 2) != 0 ? -0.25F : 0.0F);
		} else {
			// A style of 0 or less clears any fake bold or skew left by an earlier styled call.
			this.textPaint.setFakeBoldText(false);
			this.textPaint.setTextSkewX(0.0F);
			this.setTypeface(typeface);
		}
	}

	public Typeface getTypeface() {
		return this.textPaint.getTypeface();
	}

	public void setTextColor(int color) {
		this.setTextColors(ColorStateList.valueOf(color));
	}

	/**
	 * textColors must stay non-null, since isStateful and applyTextColor read it directly.
	 */
	public void setTextColors(ColorStateList colors) {
		this.textColors = colors;
		this.applyTextColor(this.getState());
	}

	public void setPath(Path path) {
		if(this.path != path) {
			this.path = path;
			this.updateLayout();
		}
	}

	/**
	 * With a path there is no layout and the bounds are empty, so the intrinsic size is -1.
	 * Otherwise the layout width is the rounded-up desired width, so the text breaks only at its
	 * own line breaks.
	 */
	private void updateLayout() {
		if(this.path != null) {
			this.layout = null;
			this.textBounds.setEmpty();
		} else {
			double textWidth = Math.ceil(Layout.getDesiredWidth(this.text, this.textPaint));
			this.layout = new StaticLayout(this.text, this.textPaint, (int)textWidth, this.alignment, 1F, 0F, false);
			this.textBounds.set(0, 0, this.layout.getWidth(), this.layout.getHeight());
		}

		this.invalidateSelf();
	}

	/**
	 * Returns true only when the color changed, which onStateChange passes on as the need to
	 * redraw.
	 */
	private boolean applyTextColor(int[] state) {
		int color = this.textColors.getColorForState(state, -1);
		if(this.textPaint.getColor() != color) {
			this.textPaint.setColor(color);
			return true;
		}

		return false;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// Replaces the layout size, so the intrinsic size reports the bounds until the next
		// updateLayout.
		this.textBounds.set(bounds);
	}

	@Override
	public boolean isStateful() {
		return this.textColors.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		return this.applyTextColor(state);
	}

	@Override
	public int getIntrinsicHeight() {
		return this.textBounds.isEmpty() ? -1 : this.textBounds.bottom - this.textBounds.top;
	}

	@Override
	public int getIntrinsicWidth() {
		return this.textBounds.isEmpty() ? -1 : this.textBounds.right - this.textBounds.left;
	}

	/**
	 * Translates to the bounds' top-left corner and restores the canvas afterwards; without a path
	 * it draws the layout built in updateLayout.
	 */
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = this.getBounds();
		int saveCount = canvas.save();
		canvas.translate(bounds.left, bounds.top);
		if(this.path == null) {
			this.layout.draw(canvas);
		} else {
			canvas.drawTextOnPath(this.text.toString(), this.path, 0, 0, this.textPaint);
		}

		canvas.restoreToCount(saveCount);
	}

	@Override
	public void setAlpha(int alpha) {
		if(this.textPaint.getAlpha() != alpha) {
			this.textPaint.setAlpha(alpha);
		}
	}

	@Override
	public int getOpacity() {
		return this.textPaint.getAlpha();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		if(this.textPaint.getColorFilter() != colorFilter) {
			this.textPaint.setColorFilter(colorFilter);
		}
	}
}
