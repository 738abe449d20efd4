/*
 * A segmented toggle bar built on TabBar, where each item is a centered TextView whose background
 * is a SegmentDrawable. The first segment gets rounded left ends, the last gets rounded right
 * ends, and middle segments stay square. Selected segments are filled and the others outlined.
 * Selecting an item also marks its text pressed, so the text color from the ColorStateList and the
 * drawable's fill both switch together.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rey.material.util.ViewUtil;
import com.evrodor.common.widget.TabBar;
import com.evrodor.yeemiao.R;

/**
 * 视图转换按钮栏
 */

public class ToggleBar extends TabBar<ToggleBar.Item> {
    /**
     * Read once by each ItemView when it is built, so setColors must run before items are created
     * to affect them.
     */
    private ColorStateList textColors;

    public ToggleBar(Context context) {
        this(context, null);
    }

    public ToggleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpacing = 8;
        setColors(0xFF565664, 0xFFFFFFFF);
    }

    /**
     * 设置文字颜色样式
     *
     * @param normalColor   未选 未按下
     * @param selectedColor 选中
     */
    public void setColors(int normalColor, int selectedColor) {
        // Pressed, focused and selected states all map to selectedColor; disabled maps to
        // normalColor.
        this.textColors = createColorStateList(normalColor,
                selectedColor, selectedColor, selectedColor, normalColor);
    }

    private ColorStateList createColorStateList(int normal, int selected,
                                                int pressed, int focused, int disabled) {
        // ColorStateList picks the first state set that matches, so order matters. Selected and
        // enabled gives colors[0]; pressed and enabled gives colors[1]; plain enabled gives
        // colors[3], the normal color.
        int[] colors = new int[]{selected, pressed, focused, normal,
                focused, disabled, normal};
        int[][] states = new int[7][];
        states[0] = new int[]{android.R.attr.state_selected, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[2] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[3] = new int[]{android.R.attr.state_enabled};
        states[4] = new int[]{android.R.attr.state_focused};
        states[5] = new int[]{android.R.attr.state_window_focused};
        // An empty set matches any state, so it is the catch-all fallback to normal.
        states[6] = new int[]{};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }


    /**
     * One segment view per item; the position decides which segment shape the background draws.
     */
    private class ItemView extends TabItemView {
        private TextView textView;

        public ItemView(Context context, int position, Item item) {
            super(context);

            this.position = position;
            super.item = item;
            initView(context);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            // Pressing the text follows selection, so the text picks up the pressed color and its
            // background fills.
            textView.setPressed(selected);
        }

        private void initView(Context context) {
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.w26));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColors);
            textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(textParams);
            String text = super.item.text;
            textView.setText(text);
            // A single item is both first and last, and the first branch makes it a LEFT segment.
            if (position == 0) {
                textView.setBackgroundDrawable(new SegmentDrawable(SegmentDrawable.LEFT, 0xFF565664));
            } else if (position == ToggleBar.this.items.size() - 1) {
                textView.setBackgroundDrawable(new SegmentDrawable(SegmentDrawable.RIGHT, 0xFF565664));
            } else {
                textView.setBackgroundDrawable(new SegmentDrawable(SegmentDrawable.MIDDLE, 0xFF565664));
            }
            addView(textView);
        }
    }

    /**
     * Draws one segment as a rounded path, filled when checked, pressed or selected and outlined
     * otherwise, in one color.
     */
    public static class SegmentDrawable extends Drawable {
        public static final int LEFT = 1;
        public static final int MIDDLE = 2;
        public static final int RIGHT = 3;
        private final int position;
        private Paint strokePaint;
        private Paint fillPaint;
        private Rect bounds;
        private boolean checked = false, pressed = false, selected = false;

        public SegmentDrawable(int position, int color) {
            this.position = position;
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(2);
            strokePaint.setStyle(Paint.Style.STROKE);

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(color);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // Keeps the reference to the bounds passed in; draw does nothing until this has run
            // once.
            this.bounds = bounds;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (bounds == null) {
                return;
            }
            Path path = new Path();
            RectF rectF;

            // The outline uses a 1 px inset so the 2 px stroke, centered on the path, stays inside
            // the bounds; the fill uses the full area.
            if (checked || pressed || selected) {
                rectF = new RectF(0, 0, bounds.width(), bounds.height());
            } else {
                rectF = new RectF(1, 1, bounds.width() - 1, bounds.height() - 1);
            }

            // Half the height gives semicircular ends, e.g. a height of 60 gives a radius of 30.
            float radius = bounds.height() / 2.0f;
            float[] radians;
            if (this.position == LEFT) {
                // Corner radii come in x/y pairs ordered top-left, top-right, bottom-right,
                // bottom-left, so LEFT rounds both left corners and RIGHT rounds both right ones.
                radians = new float[]{radius, radius, 0, 0, 0, 0, radius, radius};
            } else if (this.position == RIGHT) {
                radians = new float[]{0, 0, radius, radius, radius, radius, 0, 0};
            } else {
                radians = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
            }
            path.addRoundRect(rectF, radians, Path.Direction.CW);

            if (checked || pressed || selected) {
                canvas.drawPath(path, fillPaint);
            } else {
                canvas.drawPath(path, strokePaint);
            }
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public boolean isStateful() {
            // Must be true for the view to pass state changes to onStateChange.
            return true;
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            boolean c = ViewUtil.hasState(stateSet, android.R.attr.state_checked),
                    p = ViewUtil.hasState(stateSet, android.R.attr.state_pressed),
                    s = ViewUtil.hasState(stateSet, android.R.attr.state_selected);
            boolean result = false;
            // Redraws and reports a change only when one of the three flags differs from the
            // stored ones, then stores the new flags.
            if (c != this.checked || this.pressed != p || s != this.selected) {
                invalidateSelf();
                result = true;
            }

            this.checked = c;
            this.pressed = p;
            this.selected = s;

            return result;
        }

    }

    /**
     * Factory called with each item's position; builds the text segment for it.
     */
    @Override
    protected TabItemView createItemView(int position, Item item, int viewType) {
        return new ItemView(getContext(), position, item);
    }

    /**
     * Data for one segment; ItemView shows only text.
     */
    public static class Item {
        public String text;
        public String subtitle;
        public Object tag;

        public Item(String text) {
            this.text = text;
        }

        public Item(String text, String subtitle) {
            this.text = text;
            this.subtitle = subtitle;
        }

        public Item(String text, String subtitle, Object tag) {
            this.text = text;
            this.subtitle = subtitle;
            this.tag = tag;
        }
    }
}
