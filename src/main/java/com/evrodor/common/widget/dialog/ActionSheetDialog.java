/*
 * A bottom-anchored dialog that shows either a menu list or a custom view inside a panel over a
 * full-window backdrop. setItems builds one TextView row per Item, separated by divider lines, and
 * passes the column to setCustomView. show displays the dialog and, after 100 ms on the main
 * thread, slides the panel up from its own height. Tapping a row reports the Item and its index to
 * the OnItemClickListener and dismisses, while tapping the backdrop calls the OnCancelListener and
 * dismisses. dismiss slides the panel down over 200 ms and closes the dialog only from the
 * animation's end callback.
 */
package com.evrodor.common.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.TextView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ActionSheetDialog extends BaseDialog implements
        View.OnClickListener {


    /**
     * 菜单项
     */
    public static class Item {
        public int id;
        public String text;
        public int backgroundColor;
        public int textColor;

        /**
         * Uses the text's hashCode as the id, so two items with equal text get equal ids. A null
         * text throws a NullPointerException.
         */
        public static Item create(String text) {
            return create(text.hashCode(), text);
        }

        public static Item create(int id, String text) {
            return create(id, text, 0xff030303);
        }

        public static Item create(int id, String text, int textColor) {
            return create(id, text, textColor, 0xffffffff);
        }

        public static Item create(int id, String text, int textColor,
                                  int backgroundColor) {
            Item item = new Item();
            item.id = id;
            item.text = text;
            item.textColor = textColor;
            item.backgroundColor = backgroundColor;
            return item;
        }

        /**
         * Ids are the array positions, so for lists built here the index passed to onItemClick
         * equals the item id.
         */
        public static List<Item> createList(String[] strings) {
            List<Item> items = new ArrayList<Item>();
            for (int i = 0; i < strings.length; i++) {
                items.add(create(i, strings[i]));
            }
            return items;
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(ActionSheetDialog dialog, Item item, int index);
    }

    public static interface OnCancelListener {
        void onCancel(ActionSheetDialog dialog);
    }

    /**
     * A main-looper handler, so the show and dismiss animations are posted to the UI thread.
     */
    private Handler handler;
    private Interpolator interpolator;
    /**
     * The runnables are created once and reused, so removeCallbacks can cancel a pending run
     * before the same runnable is posted again.
     */
    private Runnable showRunnable;
    private Runnable dismissRunnable;
    private LinearLayout contentLayout;
    private TranslateAnimation slideAnimation;
    private List<Item> items;
    private OnItemClickListener itemClickListener;
    private OnCancelListener cancelListener;
    private Object tag;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnCancelListener(OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public ActionSheetDialog(Activity context) {
        super(context, R.style.ei, Gravity.BOTTOM);
        interpolator = AnimationUtils.loadInterpolator(context,
                android.R.anim.decelerate_interpolator);
        handler = new Handler(Looper.getMainLooper());

        View darkContentView = LayoutInflater.from(context).inflate(
                R.layout.a4, null);
        super.setContentView(darkContentView);
        // The inflated root fills the dialog and acts as the outside area: a tap on it cancels and
        // dismisses.
        darkContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null){
                    cancelListener.onCancel(ActionSheetDialog.this);
                }
                dismiss();
            }
        });

        this.contentLayout = (LinearLayout) darkContentView
                .findViewById(R.id.t);
        // Setting even a null listener makes the panel clickable, so taps on the panel are
        // consumed there and never reach the backdrop's cancel handler.
        this.contentLayout.setOnClickListener(null);
    }

    /**
     * 设置标签
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 获取标签
     */
    public Object getTag() {
        return tag;
    }

    /**
     * 设置自定义内容视图
     */
    public void setCustomView(View customView) {
        // A null view is ignored and the old content stays. The new view starts INVISIBLE, and
        // show reveals child 0 only as the slide begins, so it is not seen at its final position
        // before the animation.
        if (customView != null) {
            contentLayout.removeAllViews();
            customView.setVisibility(View.INVISIBLE);
            contentLayout.addView(customView);
        }
    }

    /**
     * 设置菜单项
     */
    public void setItems(List<Item> items) {
        this.items = items;

        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Dividers go between rows: a 1 px line of color c9 after each row, except after the
        // second-to-last row, which gets a line of color z and height bn. For example, 3 items
        // give row0, 1 px line, row1, bn line, row2. One item gives no divider, and an empty list
        // gives an empty column.
        int len = items.size();
        for (int i = 0; i < len; i++) {
            Item item = items.get(i);
            TextView textView = new TextView(getContext());
            textView.applyStyle(R.style.lf);
            textView.setTextColor(item.textColor);
            textView.setText(item.text);
            textView.setBackgroundColor(item.backgroundColor);
            // The Item is stored as the view tag so that onClick can find it from the tapped view.
            textView.setTag(item);
            textView.setOnClickListener(this);
            container.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getContext().getResources().getDimensionPixelSize(
                            R.dimen.by)));

            if (i < len - 1) {
                View line = new View(getContext());
                if (i == len - 2) {
                    line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.z));
                    container.addView(line, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            getContext().getResources().getDimensionPixelSize(
                                    R.dimen.bn)));
                } else {
                    line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c9));
                    container.addView(line, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
            }

        }

        setCustomView(container);
    }

    /**
     * Appends after the existing panel content, unlike setCustomView, which clears the panel
     * first.
     */
    public void addView(View view) {
        contentLayout.addView(view);
    }

    @Override
    public void onClick(View v) {
        // Without a listener, item taps neither report nor dismiss. indexOf compares with equals,
        // which Item does not override, so the index is the position of this exact instance in the
        // list given to setItems. Clearing the listener before dismiss makes a second tap during
        // the 200 ms slide-out do nothing.
        if (itemClickListener != null) {
            Item item = (Item) v.getTag();
            int index = items.indexOf(item);
            itemClickListener.onItemClick(this, item, index);
            itemClickListener = null;
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // Requires at least one panel child, set through setItems or setCustomView. It stays
        // hidden until the delayed slide starts.
        contentLayout.getChildAt(0).setVisibility(View.INVISIBLE);
        if (showRunnable == null) {
            showRunnable = new Runnable() {
                @Override
                public void run() {
                    // The start offset is the panel height, read inside the delayed run so that
                    // layout has had time to measure the panel. With a height of 0 the panel would
                    // not move.
                    slideAnimation = new TranslateAnimation(0, 0,
                            contentLayout.getHeight(), 0);
                    slideAnimation.setFillEnabled(true);
                    slideAnimation.setInterpolator(interpolator);
                    slideAnimation.setDuration(200);
                    contentLayout.startAnimation(slideAnimation);
                    contentLayout.getChildAt(0).setVisibility(View.VISIBLE);
                }
            };
        }
        // Removing the pending run first keeps a repeated show from queuing two slide-ins.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 100);
    }

    @Override
    public void dismiss() {
        // Every dismiss, including those from item taps and the backdrop, takes the animated path.
        dismissWithAnimation(true);
    }

    public void dismissWithAnimation(boolean animation) {
        if (animation) {
            if (dismissRunnable == null) {
                dismissRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Slides from 0 down to the panel height. setFillAfter keeps the panel at
                        // the end position so it does not jump back before the dialog closes.
                        slideAnimation = new TranslateAnimation(0, 0, 0,
                                contentLayout.getHeight());
                        slideAnimation.setInterpolator(interpolator);
                        slideAnimation.setDuration(200);
                        slideAnimation.setFillAfter(true);
                        slideAnimation
                                .setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(
                                            Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        try {
                                            // Calls the superclass dismiss directly, since this
                                            // class's dismiss would start the slide again. Any
                                            // exception from it is ignored.
                                            ActionSheetDialog.super.dismiss();
                                            itemClickListener = null;
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                        contentLayout.startAnimation(slideAnimation);
                    }
                };
            }
            handler.removeCallbacks(dismissRunnable);
            handler.post(dismissRunnable);
        } else {
            // Closes at once with no slide, and this path does not clear itemClickListener.
            super.dismiss();
        }
    }

}
