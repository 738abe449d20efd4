/*
 * A ScrollView that tracks one active pointer and calls OnScrollListener.onScroll on each move
 * whose distance from the last down point is beyond the system touch slop, while passing every
 * event on to ScrollView unchanged. The down point is reset when a finger goes down and when the
 * tracked finger lifts, not on moves, so once past the slop every further move fires the callback.
 */
package com.evrodor.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

@SuppressWarnings("unused")
public class MScrollView extends ScrollView {
    /**
     * 按下时的坐标
     */
    private int lastX;
    private int lastY;
    /**
     * 移动超过这个距离才通知滚动
     */
    private int touchSlopSquare;
    private int touchSlop;
    /**
     * 多个触控点同时点击屏幕，记录最后按下的触控点的id
     */
    private int activePointerId;

    /**
     * With no listener set, movement is tracked but nothing is reported.
     */
    private OnScrollListener scrollListener;

    public MScrollView(Context context) {
        super(context);
        initTouchSlop();
    }

    public MScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop();
    }

    public MScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop();
    }

    private void initTouchSlop() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Squared so the distance check needs no square root: slop 8 gives 64, and a move of dx 6,
        // dy 6 gives 72, which fires.
        touchSlopSquare = touchSlop * touchSlop;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 判断手指滑动的距离，并记录触点
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int actionIndex = event.getActionIndex();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                //只有一个手指按下，存放按下处信息
                activePointerId = event.getPointerId(0);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel.
                lastX = (int) (event.getX() + 0.5f);
                lastY = (int) (event.getY() + 0.5f);
            }
            break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                //多指按下，保存其触点区域，记录
                activePointerId = event.getPointerId(actionIndex);
                lastX = (int) (event.getX(actionIndex) + 0.5f);
                lastY = (int) (event.getY(actionIndex) + 0.5f);
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                //取出有效的坐标值
                final int activePointerIndex = event.findPointerIndex(activePointerId);
                // The tracked pointer is missing from this event, so the event is passed straight
                // to ScrollView.
                if (activePointerIndex < 0) {
                    //失败
                    break;
                }
                final int x = (int) (event.getX(activePointerIndex) + 0.5f);
                final int y = (int) (event.getY(activePointerIndex) + 0.5f);
                final int dx = lastX - x;
                final int dy = lastY - y;
                if (dx * dx + dy * dy > touchSlopSquare) {
                    //超过距离
                    if (scrollListener != null) {
                        //通知监听器
                        scrollListener.onScroll();
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(event);
            }
            break;
        }
        // The listener check never consumes the event; ScrollView still does the real scrolling.
        return super.onTouchEvent(event);
    }

    private void onPointerUp(MotionEvent ev) {
        final int actionIndex = ev.getActionIndex();
        if (ev.getPointerId(actionIndex) == activePointerId) {
            //选择新的索引
            final int newIndex = actionIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newIndex);
            lastX = (int) (ev.getX(newIndex) + 0.5f);
            lastY = (int) (ev.getY(newIndex) + 0.5f);
        }
    }

    /**
     * 手指滑动超过阈值时回调
     */
    public interface OnScrollListener {
        void onScroll();
    }
}
