/*
 * Shows a horizontally scrolling row of buttons in which at most one is selected at a time.
 * setAdapter fills an inner horizontal LinearLayout with the adapter's buttons and registers this
 * view as each button's click listener. A click or setCurrentButton goes through selectButton,
 * which recolours the old and new buttons, optionally scrolls the new one toward the centre, and
 * reports the choice to the adapter. Buttons are identified by their Integer tag, which must equal
 * their child index.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.R;

/**
 * 通过在linearlayout中添加自定义的view，并配有selected和un_selected两种颜色，实现切换按钮的自动滚动，暂只支持横向布局。
 */
public class ButtonIndicatorView extends HorizontalScrollView implements View.OnClickListener{
    private boolean animationEnabled;
    /**
     * -1 means nothing is selected; getChildAt(-1) yields null, so the first selection has no old
     * button to recolour.
     */
    private int selectedIndex = -1;
    private ButtonIndicatorAdapter adapter;
    private LinearLayout container;

    public ButtonIndicatorView(Context context) {
        super(context);
        initView(context);
    }

    public ButtonIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ButtonIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        addView(container,lp);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw() {
                return true;
            }
        });
    }


    public void setAnimationEnable(boolean enable){
        animationEnabled = enable;
    }


    /**
     * Replaces all buttons and clears the selection without selecting any button or calling
     * onItemSelected; the adapter must not be null.
     */
    public void setAdapter(ButtonIndicatorAdapter adapter) {
        this.adapter = adapter;
        container.removeAllViews();
        this.selectedIndex = -1;
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View v = adapter.createButton(container, i);
            v.setOnClickListener(this);
            container.addView(v);
        }
    }

    public void setCurrentButton(final int selectedIndex) {
        selectButton(selectedIndex,false);
    }

    /**
     * Does nothing when the index is already selected, so repeated clicks never re-fire
     * onItemSelected. The index should name an existing child, because with animation enabled the
     * chosen child's width is read directly. Colours change only for RoundRectTextView children.
     */
    public void selectButton(final int selectedIndex,boolean byClick) {
        if (this.selectedIndex != selectedIndex) {
            View v = container.getChildAt(this.selectedIndex);
            if(v instanceof RoundRectTextView){
                adapter.applyButtonColors(v, false);
            }
            this.selectedIndex = selectedIndex;
            final View selected = container.getChildAt(this.selectedIndex);
            if (animationEnabled) {
                if (selected.getWidth() > 0) {
                    // Scrolls so the button's centre meets the view's centre, shifted by the left
                    // padding; e.g. button left 300, button width 100, view width 400 and padding
                    // 10 give 300 - 150 + 10 = 160.
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2+getPaddingLeft(), 0);
                } else {
                    // A zero width means the button has not been laid out yet, so scrolling waits
                    // for the next pre-draw pass and then runs 250 ms later, once positions are
                    // known.
                    getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ButtonIndicatorView.this.
                                            smoothScrollTo(selected.getLeft() -
                                                    (getWidth() - selected.getWidth()) /
                                                            2 + getPaddingLeft(), 0);
                                }
                            },250);
                            // Removing the listener makes the deferred scroll happen only once.
                            getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });

                }
            }
            if(selected instanceof RoundRectTextView){
                adapter.applyButtonColors(selected, true);
            }
            adapter.onItemSelected(this.selectedIndex,byClick);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is unboxed as the button's index, so a button without an Integer tag fails here.
        selectButton((Integer)(v.getTag()),true);
    }

    /**
     * Supplies the count, titles and selection callback. createButton may be overridden; the
     * default inflates R.layout.ed, which must produce a RoundRectTextView.
     */
    public static abstract class ButtonIndicatorAdapter{
        private int[] selectedColors;
        private int[] normalColors;

        public View createButton(ViewGroup root, int position){
            Resources res = root.getContext().getResources();
            RoundRectTextView v = (RoundRectTextView) LayoutInflater.from(root.getContext()).inflate(R.layout.ed, root, false);
            int padding = root.getContext().getResources().getDimensionPixelSize(R.dimen.ij);
            v.setPadding(padding,0,padding,0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    res.getDimensionPixelSize(R.dimen.en));
            lp.leftMargin = res.getDimensionPixelSize(R.dimen.j8);
            // Every button has a left margin and only the last also gets a right margin, so the
            // row has equal spacing at both ends.
            if(position == getCount()-1){
                lp.rightMargin = res.getDimensionPixelSize(R.dimen.j8);
            }else{
                lp.rightMargin = 0;
            }

            v.setText(getTitle(position));
            v.setTag(position);

            v.setLayoutParams(lp);
            applyButtonColors(v ,false);

            return v;
        }

        /**
         * Colour arrays are read by position: 0 text, 1 border, 2 rectangle fill, so overriding
         * getters must return at least three entries.
         */
        private void applyButtonColors(View view, boolean selected) {
            if (view instanceof RoundRectTextView) {
                RoundRectTextView v = (RoundRectTextView) view;
                if (selected) {
                    int[] colors = getSelectedColors();
                    v.setTextColor(colors[0]);
                    v.setBorderColor(colors[1]);
                    v.setRectColor(colors[2]);
                } else {
                    int[] colors = getNormalColors();
                    v.setTextColor(colors[0]);
                    v.setBorderColor(colors[1]);
                    v.setRectColor(colors[2]);
                }
            }
        }

        /**
         * Built once and cached: R.color.e0 for text and border, and a third entry derived from it
         * by ColorUtil.getColor with 0.2f.
         */
        protected int[] getSelectedColors() {
            if (selectedColors == null) {
                int orange = YeemiaoApp.getInstance().getResources().getColor(R.color.e0);
                selectedColors = new int[]{orange, orange, com.rey.material.util.ColorUtil.getColor(orange, 0.2f)};
            }
            return selectedColors;
        }
        protected int[] getNormalColors() {
            if (normalColors == null) {
                normalColors = new int[]{YeemiaoApp.getInstance().getResources().getColor(R.color.e4),
                                YeemiaoApp.getInstance().getResources().getColor(R.color.c9),
                        YeemiaoApp.getInstance().getResources().getColor(R.color.c9)};
            }
            return normalColors;
        }
        protected abstract int getCount();
        protected abstract String getTitle(int index);

        protected abstract void onItemSelected(int selectedIndex,boolean byClick);

    }
}
