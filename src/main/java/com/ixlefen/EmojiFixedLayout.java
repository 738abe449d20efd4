/*
 * A RelativeLayout that coordinates an EmojiKeyBoard child with the soft keyboard. After inflation
 * it finds the board among its direct children and collects EditTexts through nested containers,
 * giving each one a shared focus listener. A KeyboardMonitor attached while the view is in a
 * window reports the keyboard height. That height goes to the board when the focused EditText is
 * the board's current one; otherwise the board is hidden. The layout also pins its measured height
 * once one is recorded and lets the back key close the board.
 */
package com.ixlefen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class EmojiFixedLayout extends RelativeLayout implements KeyboardMonitor.KeyboardListener {
    private EmojiKeyBoard emojiKeyBoard;
    private int windowBottom;           //窗口可视区域最底部
    private KeyboardMonitor keyboardMonitor;
    /**
     * The height onMeasure forces on this layout; 0 means measure with the parent's spec
     * unchanged.
     */
    private int keyboardHeight;
    /**
     * The latest height from KeyboardMonitor, handed to the board by updateEmojiPanel.
     */
    private int panelHeight;            //面板高
    private List<EditText> editTexts = new ArrayList<>();
    private boolean configChanged;            //配置是否发生变化
    private OnFocusChangeListener focusListener;

    public EmojiFixedLayout(Context context) {
        super(context);
        init();
    }

    public EmojiFixedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiFixedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();

        // 寻找EmojiKeyBoard, 并递归寻找所有edittext
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Only direct children are checked for the board, so a board nested inside a container
            // is not found.
            if (view instanceof EmojiKeyBoard) {
                this.emojiKeyBoard = (EmojiKeyBoard) view;
            } else if (view instanceof EditText) {
                this.bindEditText((EditText) view);
            } else if (view instanceof LinearLayout) {
                collectEditTexts((ViewGroup) view);
            } else if (view instanceof RelativeLayout) {
                collectEditTexts((ViewGroup) view);
            }
        }
    }

    /**
     * Descends only into LinearLayout and RelativeLayout and their subclasses, so EditTexts inside
     * other ViewGroup types are not collected.
     */
    private void collectEditTexts(ViewGroup group) {
        int count = group.getChildCount();
        // 递归寻找edittext
        for (int i = 0; i < count; i++) {
            View view = group.getChildAt(i);
            if (view instanceof EditText) {
                this.bindEditText((EditText) view);
            } else if (view instanceof LinearLayout) {
                collectEditTexts((ViewGroup) view);
            } else if (view instanceof RelativeLayout) {
                collectEditTexts((ViewGroup) view);
            }
        }
    }

    private void bindEditText(EditText et) {
        editTexts.add(et);
        // One listener instance is shared by all EditTexts, and setting it replaces any focus
        // listener they already had.
        if (focusListener == null) {
            focusListener = new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        updateEmojiPanel();
                    }
                }
            };
        }
        et.setOnFocusChangeListener(focusListener);
    }

    private void init() {
        if(getContext() instanceof Activity) {
            attachKeyboardMonitor((Activity) getContext());
        }
    }

    //绑定键盘监听
    public void attachKeyboardMonitor(Activity activity){
        // The guard stops init and onAttachedToWindow from creating a second monitor;
        // onDetachedFromWindow nulls it so a later attach builds a fresh one.
        if (keyboardMonitor == null) {      //自己处理键盘和表情状态
            keyboardMonitor = new KeyboardMonitor(activity);
            keyboardMonitor.setListener(this);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(getContext() instanceof Activity) {
            attachKeyboardMonitor((Activity) getContext());
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (keyboardMonitor != null) {
            keyboardMonitor.release();
            keyboardMonitor = null;
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {

        // Records a height only while none is set; after onConfigurationChanged resets it to 0, a
        // height can be recorded again.
        if (keyboardHeight == 0) {
            Rect r = new Rect();
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

            // 全屏布局时直接记录当前高度
            if (getSystemUiVisibility() == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
                // The flag is compared by equality, so this matches only when it is the sole flag
                // set.
                keyboardHeight = h;
                return;
            }

            // 窗口顶部有偏移时记录当前高度
            if (r.top != 0) {
                keyboardHeight = h;
            }
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears the pinned height and makes the next onMeasure recompute it from the visible
        // frame.
        configChanged = true;
        keyboardHeight = 0;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Handled before the IME sees the key, so back closes a showing board and is consumed;
        // otherwise dispatch continues normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && emojiKeyBoard != null
                && emojiKeyBoard.isShowing()) {
            emojiKeyBoard.hideEmojiBoard();
            return true;
        }

        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (configChanged) {
            configChanged = false;
            // 获取activity可视区域，用来自己计算高度
            Rect r = new Rect();
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            if (windowBottom == 0) {
                windowBottom = r.bottom;
            }
            // Current visible bottom minus the visible top, the height this layout is then
            // measured at.
            keyboardHeight = r.bottom - r.top;
        }
        if (keyboardHeight != 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // Keeps the parent's mode but swaps the size; e.g. AT_MOST 2000 with a pinned 1128
            // becomes AT_MOST 1128.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(keyboardHeight, mode));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        panelHeight = height;
        updateEmojiPanel();
    }

    private void updateEmojiPanel() {
        // With no EditTexts there is no focus to match, so the height always goes to the board.
        if (editTexts.isEmpty()) {
            if (emojiKeyBoard != null) {
                emojiKeyBoard.setKeyboardHeight(panelHeight);
            }
            return;
        }

        // Only the first focused EditText is considered; if none has focus, nothing changes.
        for (EditText editText : editTexts) {
            if (editText.isFocused()) {
                if (emojiKeyBoard != null) {
                    if (emojiKeyBoard.currentEditText == editText) {
                        //只更新相同EditText面板
                        emojiKeyBoard.setKeyboardHeight(panelHeight);
                    } else {
                        // Focus is on a different field from the one the board serves, so the
                        // board is hidden rather than resized.
                        emojiKeyBoard.hideBoard(false);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (emojiKeyBoard != null) {
            emojiKeyBoard.onKeyboardHidden();
        }
    }
}
