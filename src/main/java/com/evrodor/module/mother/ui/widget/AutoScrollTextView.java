/*
 * Rotates through a list of strings one line at a time, sliding each new line up into place. A
 * self-rescheduling Handler message ticks every scrollInterval milliseconds and calls
 * scrollToNext, which advances currentIndex and reports the change. MSG_STOP or startScroll
 * removes the pending ticks. Callers set the list with setTextList and then call startScroll,
 * while the pager visibility callback starts and stops the rotation. Each TextView the switcher
 * creates reports clicks with the index currently shown.
 */
package com.evrodor.module.mother.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.ColorInt;

import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory, PagerVisibleListener {

    // 文字动画时长
    private final int animDuration = 300;

    // 滚动间隔
    private final int scrollInterval = animDuration + 2000;

    // 索引指针
    private volatile long currentIndex = -1L;

    // 文字列表
    private CopyOnWriteArrayList<String> textList;

    private static final int MSG_SCROLL = 1001;
    private static final int MSG_STOP = 1002;

    private Handler handler;

    private String text;
    private Context context;
    @ColorInt
    private int textColor = Color.GRAY;
    private float textSize;
    private int textPadding;

    private OnItemEventListener listener;


    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // textSize must be known before initHandler runs, since makeView and the slide animations
        // read it. The padding is half the text size.
        textSize = this.getResources().getDimensionPixelSize(R.dimen.j8);
        textPadding = (int) textSize / 2;

        // 读取布局中设置的初始文字
        if (attributeSet != null) {
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.AutoScrollTextView);
            if (a != null) {
                // Index 0 is the first attribute of the AutoScrollTextView styleable; its string
                // becomes the first text shown.
                if (a.hasValue(0)) {
                    text = a.getString(0);
                }
                a.recycle();
            }
        }
        initHandler();
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        textList = new CopyOnWriteArrayList<>();
        // The no-argument Handler binds to the Looper of the constructing thread, normally the UI
        // thread, so setText runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SCROLL:
                        if (textList.size() > 0) {
                            scrollToNext();
                        }
                        // Each tick posts the next one, so the loop keeps running, even while the
                        // list is empty, until MSG_STOP or startScroll removes it.
                        handler.sendEmptyMessageDelayed(MSG_SCROLL, scrollInterval);
                        break;
                    case MSG_STOP:
                        handler.removeMessages(MSG_SCROLL);
                        break;
                }
            }
        };

        // setFactory calls makeView to create the switcher's TextViews, so it must come before
        // setText.
        setFactory(this);
        if (text != null) {
            setText(text);
        }
        // The incoming line starts two text heights below and slides up to rest; the outgoing line
        // slides the same distance upward.
        Animation anim = new TranslateAnimation(0, 0, textSize * 2, 0);
        anim.setDuration(animDuration);
        anim.setInterpolator(new AccelerateInterpolator());
        Animation anim2 = new TranslateAnimation(0, 0, 0, -textSize * 2);
        anim2.setDuration(animDuration);
        anim2.setInterpolator(new AccelerateInterpolator());
        setInAnimation(anim);
        setOutAnimation(anim2);
    }

    private void scrollToNext() {
        // Folding currentIndex modulo the size keeps it within int range on long runs without
        // changing the position shown. Starting from -1, the first tick shows index 0; with 3
        // items and currentIndex 5, the next tick shows 6 % 3 = 0.
        if (currentIndex > Integer.MAX_VALUE - textList.size()) {
            currentIndex %= textList.size();
        }

        this.currentIndex++;
        int index = (int) (currentIndex % textList.size());
        String newText = textList.get(index);
        setText(newText);
        if (listener != null) {
            listener.onItemChanged(index, newText);
        }
    }

    public void setTextList(List<String> templist) {
        clearTexts();
        // Replacing the list resets the index to -1 but neither starts nor stops the loop. A loop
        // that is already running shows the new list from index 0 at its next tick.
        textList.addAll(templist);
    }

    private void clearTexts() {
        textList.clear();
        currentIndex = -1L;
    }

    public void startScroll() {
        // Clearing every queued message first keeps repeated calls from stacking parallel loops.
        handler.removeCallbacksAndMessages(null);
        if (textList == null || textList.isEmpty()) {
            return;
        }
        if (textList.size() == 1) {
            // A single item is shown without animation and without a loop. The index is set to 0
            // so clicks report that item.
            setCurrentText(textList.get(0));
            currentIndex = 0L;
            return;
        }
        handler.sendEmptyMessage(MSG_SCROLL);
    }

    public void stopScroll() {
        // Stopping goes through the queue; the pending delayed tick is removed when MSG_STOP is
        // handled.
        handler.sendEmptyMessage(MSG_STOP);
    }

    @Override
    public View makeView() {
        final TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        t.setMaxLines(1);
        t.setPadding(0, textPadding, 0, textPadding);
        t.setTextColor(textColor);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        t.setClickable(true);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Index -1 is reported before the first tick or when the list is empty.
                    if (textList.size() > 0 && currentIndex != -1) {
                        listener.onItemClick((int) (currentIndex % textList.size()), t.getText().toString());
                    } else {
                        listener.onItemClick(-1, t.getText().toString());
                    }
                }
            }
        });
        return t;
    }

    public void setOnItemClickListener(OnItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPagerViewVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            startScroll();
        } else {
            stopScroll();
        }
    }

    public interface OnItemEventListener {
        void onItemClick(int currentIndex, String text);

        void onItemChanged(int currentIndex, String text);
    }
}
