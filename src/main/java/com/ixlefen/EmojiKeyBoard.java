/*
 * Hosts a comment input row: an emoji-capable text box, a button that switches between the soft
 * keyboard and a six-column emoji grid, a send button and an optional picked-image preview. Two
 * fields drive it: `shown` says whether the keyboard or the grid is open, and `boardState` says
 * which of the two is active; showBoard and hideBoard are the only places that flip `shown`.
 * Callers hear about opening, closing, submitting and picking photos through
 * EmojiKeyBoardListener. saveState and restoreState carry the text, tag and image across a close,
 * and `restorePending` makes the next show skip onShow. Most methods act on `currentEditText`,
 * which bindEditText can point at a box outside this layout.
 */
package com.ixlefen;

import com.evrodor.yeemiao.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Serves as the click listener for the switch, send, photo, delete and preview views, as the
 * length listener for the inflated box, and as the emoji grid's click listener.
 */
public class EmojiKeyBoard extends LinearLayout implements View.OnClickListener, EmojiEditText.TextLengthListener, EmojiAdapter.OnEmojiClickListener {

    /**
     * onCancel runs inside hideBoard before the text and image are cleared, onSubmit only after
     * every validation passes, and onShow only when the board goes from hidden to shown with no
     * restore pending.
     */
    public interface EmojiKeyBoardListener {
        /**
         * 关闭控件回掉
         *
         * @param text 当前输入框内容
         * @param photoPath 已选图片路径
         */
        void onCancel(String text, String photoPath);

        /**
         * 发表评论按钮事件
         *
         * @param text 输入框内容
         * @param photoPath 已选图片路径
         */
        void onSubmit(String text, String photoPath);

        /** 图片选择按钮点击事件*/
        void onPhotoSelect();

        /** 控件显示回掉*/
        void onShow();
    }

    public interface PhotoClickListener {
        /**
         * 已选图片点击事件
         *
         * @param photoPath 已选图片路径
         */
        void onPhotoClick(String photoPath);
    }

    /**
     * A null callback counts as always allowed; it gates the switch button and the tap-to-reopen
     * listener.
     */
    public interface ShowKeyboardCallback {
        boolean canShow();
    }

    private ShowKeyboardCallback showCallback;

    private ImageView switchButton;
    private View sendButton;
    private EmojiEditText editText;
    private TextView fakeTextView;
    private TextView wordsLeftView;
    private RecyclerView emojiList;
    /**
     * When false, hideBoard keeps the box's text instead of clearing it.
     */
    private boolean inputEnabled = true;
    private EmojiKeyBoardListener listener;
    private PhotoClickListener photoClickListener;
    private EmojiAdapter emojiAdapter;
    /**
     * Image path kept across a close so restoreState can re-apply it; `imagePath` is the one
     * currently shown.
     */
    private String savedImagePath;
    private String imagePath;
    private View selectPicButton;
    private View addImageLayout;
    private EmojiImageView publishImageView;
    private View imageDeleteButton;
    private Object savedTag;
    private String savedText;
    /**
     * Read from the layout attributes; the view is GONE after construction and after each
     * hideBoard, and showBoard makes it VISIBLE again.
     */
    private boolean hideWhenClosed = false;
    private boolean showPhotoButton = false;
    /**
     * Set by saveState (to whether the board was open) and by setChooseImage while hidden; cleared
     * by showBoard and resetState.
     */
    private boolean restorePending;
    static final int EMOJI_STATE = 1; // 显示emoji
    static final int KEYBOARD_STATE = 2;// 显示键盘

    public void setOnPhotoClickListener(PhotoClickListener listener) {
        photoClickListener = listener;
    }

    public void bindEditText(EmojiEditText e) {
        bindEditText(e, true);
    }

    /**
     * Hiding only hides the image area and leaves `imagePath` set, so turning the button back on
     * shows the same picture again.
     */
    public void setPhotoBtnVisibility(boolean visibility){
        this.showPhotoButton = visibility;
        if(visibility){
            selectPicButton.setVisibility(VISIBLE);
            //已有选中图片时显示图片区域
            if(this.imagePath!=null){
                addImageLayout.setVisibility(VISIBLE);
            }
        }else {
            selectPicButton.setVisibility(GONE);
            addImageLayout.setVisibility(GONE);
        }
    }

    /**
     * Clears the box and adds an EmojiTextProcessor as its only processor. When not focusable, a tap
     * goes through resetClickListener, which focuses the box and opens the keyboard.
     */
    public void bindEditText(EmojiEditText e, boolean focusable) {
        // The tap-to-reopen listener is installed only for non-focusable boxes; the length counter
        // stays wired to the inflated box alone.
        currentEditText = e;
        currentEditText.clear();
        currentEditText.addListener(new EmojiTextProcessor());

        if (!focusable) {
            currentEditText.setFocusable(false);
            currentEditText.setFocusableInTouchMode(false);
            currentEditText.setOnClickListener(resetClickListener);
        }
    }

    /**
     * Acts on the inflated box, not `currentEditText`; the send button gets its click listener
     * only here, on enable. Disabling uses INVISIBLE for the box so the row keeps its space.
     */
    public void setInputEnable(boolean enable) {
        this.inputEnabled = enable;
        if (enable) {
            editText.clear();
            editText.addListener(new EmojiTextProcessor());
            sendButton.setOnClickListener(this);
            editText.setOnClickListener(resetClickListener);
            editText.setVisibility(VISIBLE);
            sendButton.setVisibility(VISIBLE);
        } else {
            editText.setVisibility(INVISIBLE);
            sendButton.setVisibility(GONE);
        }
    }

    public void setOnEmojiKeyBoardListener(EmojiKeyBoardListener l) {
        listener = l;
    }

    public void setShowKeyBoardListener(ShowKeyboardCallback callback) {
        this.showCallback = callback;
    }

    @Override
    public void onTextLengthChanged(int length) {
        // With a limit of 800, the counter stays hidden up to 400; 500 shows "500/800" in grey,
        // and 801 shows "801/800" in red.
        if (length > MAX_INPUT_LENGTH / 2) {
            if (length > MAX_INPUT_LENGTH) {
                wordsLeftView.setTextColor(0xFFFF4141);
            } else {
                wordsLeftView.setTextColor(0xFF9F9F9F);
            }
            wordsLeftView.setText(String.format(Locale.CHINESE, "%1$d/%2$d", length, MAX_INPUT_LENGTH));
            wordsLeftView.setVisibility(VISIBLE);
        } else {
            wordsLeftView.setVisibility(GONE);
        }
    }

    public void setHint(int resId) {
        currentEditText.setHint(resId);
    }

    public void setHint(String hint) {
        currentEditText.setHint(hint);
    }

    /**
     * The cursor moves to the end only for non-empty text; null or "" leaves the selection alone.
     */
    public void setText(String t) {
        currentEditText.setText(t);
        if (t != null && t.length() > 0) {
            currentEditText.setSelection(t.length());
        }
    }

    /**
     * While the board is open, Back is consumed both before and after the input method, so one
     * press closes the board and the keyboard instead of leaving the activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key action isn't checked, so the down event closes the board and sets `shown` false,
        // and the matching up event then falls through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && shown) {
            hideEmojiBoard();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && shown) {
            hideEmojiBoard();
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void onEmojiClick(EmojiInfo info) {
        // Inserts into whichever box is bound, not necessarily the inflated one.
        currentEditText.insertEmoji(info);
    }

    /**
     * Marks the height as known and opens the board in the current state; showBoard applies the
     * height to the emoji list.
     */
    public void setKeyboardHeight(int keyboardHeight) {
        hasFixedHeight = true;
        this.keyboardHeight = keyboardHeight;
        showBoard();
    }

    /**
     * In emoji state the keyboard was hidden on purpose by showEmojiPanel, so only keyboard state
     * closes the board; false avoids hiding a keyboard that is already gone.
     */
    public void onKeyboardHidden() {
        hasFixedHeight = false;
        if (boardState == KEYBOARD_STATE) {
            hideBoard(false);
        }
    }

    // 恢复输入框内容
    public void restoreState() {
        // `restorePending` stays true until showBoard runs, so the show that follows a restore
        // does not fire onShow; the 200 ms delay lets the restored text settle before focus and
        // keyboard are requested.
        if (restorePending) {
            setTag(savedTag);
            setText(savedText);
            setChooseImage(savedImagePath);
            postDelayed(
                new Runnable() {

                    @Override
                    public void run() {
                        requestKeyboardFocus();
                    }
                },
                200
            );
        }
    }

    /**
     * Must capture before hideEmojiBoard, because hideBoard clears the text and the image.
     */
    public void saveState() {
        savedTag = getTag();
        savedText = currentEditText.getFormatText();
        savedImagePath = imagePath;
        restorePending = shown;

        hideEmojiBoard();
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * Drops the saved copy but leaves the current text, then focuses and opens the keyboard.
     */
    public void resetState() {
        savedText = null;
        savedImagePath = null;
        restorePending = false;

        requestKeyboardFocus();
    }

    /**
     * The box may have been made non-focusable by bindEditText, so focusability is turned back on
     * before requesting focus.
     */
    private void requestKeyboardFocus() {
        if (!currentEditText.isFocused()) {
            currentEditText.setFocusable(true);
            currentEditText.setFocusableInTouchMode(true);
            currentEditText.requestFocus();
        }

        showKeyboardInput();
    }

    // 隐藏
    public void hideEmojiBoard() {
        hideBoard(true);
    }

    /**
     * No-op when not shown. The grid's height is set to 0 so it stops reserving keyboard space,
     * and the tap listener is reinstalled so the next tap reopens the board.
     */
    void hideBoard(boolean hideKeyboard) {
        if (shown) {
            shown = false;
            wordsLeftView.setVisibility(GONE);
            emojiList.setVisibility(GONE);
            emojiList.getLayoutParams().height = 0;
            emojiList.requestLayout();

            if (hideKeyboard) {
                KeyboardUtils.hideKeyboard(getContext());
            }

            if (listener != null) {
                listener.onCancel(currentEditText.getFormatText(), imagePath);
            }

            if (inputEnabled) {
                currentEditText.setText("");
                currentEditText.clearFocus();
            }

            if (hideWhenClosed) {
                setVisibility(GONE);
            }
            currentEditText.setOnClickListener(resetClickListener);
            clearImage();
        }
    }

    /**
     * With a known height the keyboard is hidden so the grid takes its place; without one, only
     * the board is shown.
     */
    private void showEmojiPanel() {
        setBoardState(EMOJI_STATE);
        currentEditText.setOnClickListener(null); // 清除键盘点击事件，点击后不要将emoji弹出框关闭
        if (hasFixedHeight) {
            KeyboardUtils.hideKeyboard(getContext());
            showBoard();
        } else {
            showBoard();
        }
    }

    private void showKeyboardInput() {
        setBoardState(KEYBOARD_STATE);
        KeyboardUtils.showKeyboard(currentEditText);
        currentEditText.setOnClickListener(null); //点击输入框不应该触发任何事情，保持键盘弹出状态，防止多点几下键盘都被关闭了
    }

    /**
     * The icon shows the mode you would switch to: the emoji icon in keyboard state, the keyboard
     * icon otherwise.
     */
    public void setBoardState(int state){
        this.boardState = state;
        if (boardState == KEYBOARD_STATE) {
            switchButton.setImageResource(R.drawable.emoji);
        } else {
            switchButton.setImageResource(R.drawable.keyboard);
        }
    }

    /**
     * From keyboard state it opens the grid; from emoji state resetState discards the saved copy
     * and brings the keyboard back.
     */
    private void toggleBoard() {
        if (boardState == KEYBOARD_STATE) {
            showEmojiPanel();
        } else {
            resetState();
        }
    }

    /**
     * In keyboard state the list is INVISIBLE rather than GONE, so with its height set it still
     * occupies the keyboard's area. The adapter is built once, on the first show in emoji state.
     */
    private void showBoard() {
        if (!shown) {
            shown = true;
            if (!restorePending && listener != null) {
                listener.onShow();
            }
        }

        if (keyboardHeight > 0) {
            emojiList.getLayoutParams().height = keyboardHeight;
            emojiList.requestLayout();
        }

        if (boardState == EMOJI_STATE) {
            emojiList.setVisibility(VISIBLE);
            if (emojiAdapter == null) {
                GridLayoutManager manager = new GridLayoutManager(getContext(), 6);
                emojiList.setLayoutManager(manager);
                emojiList.addItemDecoration(new EmojiSpaceDecoration());
                // Emoji are sorted through their natural ordering, EmojiInfo's index.
                ArrayList groups = new ArrayList<>(EmojiRegistry.emojis.values());
                Collections.sort(groups);
                emojiAdapter = new EmojiAdapter(groups);
                emojiList.setAdapter(emojiAdapter);
                emojiAdapter.setListener(this);
            }
        } else {
            emojiList.setVisibility(INVISIBLE);
        }
        restorePending = false;
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With comments disabled every click, including one on the placeholder text view, only
        // shows the toast; when enabled, a click on the placeholder matches no branch.
        if(!commentEnabled){
            Toast.makeText(getContext().getApplicationContext(), R.string.comment_close, Toast.LENGTH_SHORT).show();
            return;
        }
        // 切换表情面板 or 输入法
        if (switchButton.getId() == v.getId()) {
            if (showCallback == null || showCallback.canShow()) {
                toggleBoard();
            }
        }
        // 发送评论
        else if (sendButton.getId() == v.getId()) {
            submitComment();
        }
        // 选择图片按钮
        else if (selectPicButton.getId() == v.getId()) {
            if (listener != null) {
                listener.onPhotoSelect();
            }
        }
        // 移除图片按钮
        else if (imageDeleteButton.getId() == v.getId()) {
            clearImage();
        }
        // 点击图片
        else if (publishImageView.getId() == v.getId()) {
            if (photoClickListener != null) {
                photoClickListener.onPhotoClick(imagePath);
            }
        }
    }

    /** 发送输入框内容*/
    private void submitComment() {
        // Validators run left to right and stop at the first failure, and only when a listener is
        // set; the length check uses the 800 limit.
        if (listener != null &&
            currentEditText.validateNotEmpty() &&
            currentEditText.validateMaxLength(MAX_INPUT_LENGTH) &&
            currentEditText.validateCharacters()) {
            listener.onSubmit(currentEditText.getFormatText(), imagePath);
        }
    }

    /**
     * 添加图片并显示
     * @param path 图片路径
     */
    public void setChooseImage(String path) {
        // The MediaStore lookup happens only when the path differs from the current one. No
        // matching row returns with nothing changed. An exception, including one from a null
        // cursor, is caught and the image is still set.
        if (path != null) {
            if (imagePath == null || !imagePath.equals(path)) {
                Cursor c = null;
                try {
                    c = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?",
                            new String[]{path}, null);

                    if (c.moveToFirst()) {
                        // 文件存在
                    } else {
                        // 文件不存在
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        try {
                            c.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // While hidden the path is saved and a restore is marked pending, so restoreState
            // re-applies it and the next show skips onShow.
            if (!shown) { // 未显示时记录图片，供恢复使用
                savedImagePath = path;
                restorePending = true;
            }

            imagePath = path;
            publishImageView.setImageUri(new File(path));
            addImageLayout.setVisibility(VISIBLE);
        } else {
            clearImage();
        }
    }

    /** 清空图片选择*/
    public void clearImage() {
        // Only the preview and `imagePath` are reset; `savedImagePath` is left as it was.
        imagePath = null;
        addImageLayout.setVisibility(GONE);
    }

    /**
     * Gives items in the first row a top margin of 8dp, rounded to whole pixels: positions 0–5
     * divide by 6 to 0 and get it, position 6 does not. The 6 must match the grid's span count.
     */
    private class EmojiSpaceDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int left = 0;
            int top = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition() / 6 == 0 ? (int) (TypedValue.applyDimension(TypedValue.
                COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()) + 0.5) : 0;
            int right = 0;
            int bottom = 0;
            outRect.set(left, top, right, bottom);
        }
    }


    /** 评论配置：是否显示评论输入框*/
    private boolean commentEnabled = true;

    /**
     * 评论配置：是否显示评论输入框
     *
     * @param enable 是否显示评论输入框
     */
    public void setCommentConfig(boolean enable) {
        // Swaps the bound box for the placeholder view, which shows the box's hint.
        commentEnabled = enable;

        if (!commentEnabled) {
            currentEditText.setVisibility(GONE);
            fakeTextView.setVisibility(VISIBLE);
            fakeTextView.setText(currentEditText.getHint().toString());
        } else {
            currentEditText.setVisibility(VISIBLE);
            fakeTextView.setVisibility(GONE);

        }
    }

    /** 当前在使用的输入框*/
    EmojiEditText currentEditText;

    /** 固定输入的最大内容数*/
    private static final int MAX_INPUT_LENGTH = 800;
    /** 键盘或者表情面板的高度*/
    private int keyboardHeight = 0;
    /** 是否已经显示（键盘或者表情）*/
    boolean shown = false;
    /** 当前已经有固定的高度*/
    boolean hasFixedHeight = false;
    /** 当前状态，默认为键盘状态*/
    int boardState = KEYBOARD_STATE;

    public EmojiKeyBoard(Context context) {
        this(context, null);
    }

    public EmojiKeyBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiKeyBoard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before inflation because `showPhotoButton` and `hideWhenClosed` are
        // used right after it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmojiKeyBoard, 0, 0);
        if (ta != null) {
            inputEnabled = ta.getBoolean(R.styleable.EmojiKeyBoard_inputEnable, true); // 输入框
            hideWhenClosed = ta.getBoolean(R.styleable.EmojiKeyBoard_hideWhenEmojibardClose, false); // 关闭时是否隐藏控件
            showPhotoButton = ta.getBoolean(R.styleable.EmojiKeyBoard_showPhotoBtn, false);
            ta.recycle();
        }
        inflate(getContext(), R.layout.emoji_key_borad_layout, this);
        switchButton = (ImageView) findViewById(R.id.switch_btn);
        switchButton.setOnClickListener(this);
        sendButton = findViewById(R.id.send_btn);
        editText = (EmojiEditText) findViewById(R.id.editText);
        fakeTextView = (TextView) findViewById(R.id.fakeTextView);
        fakeTextView.setOnClickListener(this);
        wordsLeftView = (TextView) findViewById(R.id.words_left);
        editText.setOnTextLengthListener(this);
        // Defaults the working box to the inflated one until bindEditText replaces it.
        currentEditText = editText;
        emojiList = (RecyclerView) findViewById(R.id.list);
        selectPicButton = findViewById(R.id.select_pic_btn);
        selectPicButton.setOnClickListener(this);
        selectPicButton.setVisibility(showPhotoButton? VISIBLE : GONE);
        addImageLayout = findViewById(R.id.add_image_layout);
        publishImageView = (EmojiImageView) findViewById(R.id.emoji_publish_image);
        imageDeleteButton = findViewById(R.id.image_delete_button);
        imageDeleteButton.setOnClickListener(this);
        publishImageView.setOnClickListener(this);

        if (hideWhenClosed) { // 设置隐藏时view不占位（GONE）
            setVisibility(GONE);
        }

        // Runs last because it needs the views found above; it also attaches the send button's
        // listener.
        setInputEnable(inputEnabled);
    }



    /**
     * Reopens the keyboard on a tap, subject to the show callback.
     */
    private View.OnClickListener resetClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (showCallback == null || showCallback.canShow()) {
                resetState();
            }
        }
    };
}
