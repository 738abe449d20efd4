/*
 * An EditText that reruns every registered EmojiProcessor on its text after each change, keeps a
 * lazily rebuilt formatted copy of the text, and reports that copy's length to an optional
 * listener. The validate methods all read the formatted copy, and each shows a toast and returns
 * false on failure, so callers check them before using the input.
 */
package com.ixlefen;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 带emoji功能的edittext，通过监听text内容变化来显示emoji
 */
public class EmojiEditText extends EditText implements TextWatcher, EmojiDisplay {
    /**
     * Processors run in insertion order, and add does not check for duplicates, so one added twice
     * runs twice.
     */
    private List<EmojiProcessor> processors = new ArrayList<>();
    /**
     * Each constructor sets 1.2× line spacing and registers the view as its own TextWatcher, so
     * edits from any source, insertEmoji included, reach onTextChanged.
     */
    public EmojiEditText(Context context) {
        super(context);
        setLineSpacing(0, 1.2f);
        addTextChangedListener(this);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLineSpacing(0, 1.2f);
        addTextChangedListener(this);
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLineSpacing(0, 1.2f);
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Set on every text change, which tells getFormatText to rebuild cachedText instead of
     * returning the stale copy.
     */
    private boolean dirty;
    private TextLengthListener lengthListener;

    public void setOnTextLengthListener(TextLengthListener listener){
        lengthListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Marked dirty before the length callback below, so getFormatText there formats the new
        // text, not the cached one.
        dirty = true;
        if (!TextUtils.isEmpty(s)) {
            // 自定义类需要的话，在这里刷新显示一遍
            apply(getContext(), getText(), getTextSize(), start);
        }

        if(lengthListener!=null){
            lengthListener.onTextLengthChanged(getFormatText().length());
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void insertEmoji(EmojiInfo emojiInfo){
        if(emojiInfo==null){
            return;
        }
        // Inserting at the cursor fires onTextChanged, which runs the processors over the new
        // code.
        int index = getSelectionStart();
        getText().insert(index, emojiInfo.code);
    }

    private String cachedText;//缓存该string

    @Override
    public void apply(Context context, Editable editable, float textSize, int start){
        for (EmojiProcessor processor : processors) {
            processor.apply(context,editable,textSize,start);
        }
    }

    public boolean validateNotEmpty() {
        if (TextUtils.isEmpty(getFormatText())) {
            Toast.makeText(getContext(), "您还没有输入任何内容", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public boolean validateMinLength(int minLen, String message) {
        String text = getFormatText();
        int len = 0;
        if (text != null) {
            len = text.length();
        }
        int emojiCount = 0;
        for (EmojiProcessor textInfo:processors){
            // Sums the character counts that each processor's parse reports; e.g. a 10-character
            // text where the processors report 4 leaves 6 plain characters, which passes minLen 5
            // and fails minLen 7.
            emojiCount += textInfo.parse(text).textLength;
        }

        // Equal counts mean the processors claimed every character; an empty text with no
        // processors also lands here, since both counts are 0.
        if (len == emojiCount) {
            Toast.makeText(getContext(), "帖子必须要含有文字哦", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(len - emojiCount < minLen){
            if (message == null) {
                message = String.format(Locale.CHINESE, "字数不能少于%d个哦", minLen);
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return true;
        }
    }

    public boolean validateMaxLength(int maxLen){
        String text = getFormatText();
        int len = 0;
        if (text != null) {
            len = text.length();
        }

        // Counts the full formatted length with emoji codes included, unlike validateMinLength.
        if (len > maxLen) {
            Toast.makeText(getContext(), String.format(Locale.CHINESE, "您输入的内容超过%d字数限制,无法提交", maxLen), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public boolean validateCharacters(){
        String text = getFormatText();
        String sanitized = TextSanitizer.sanitize(text);
        // Fails only when non-empty text sanitizes to nothing; empty input passes.
        if(text!=null && text.length()>0 && TextUtils.isEmpty(sanitized)){
            Toast.makeText(getContext(), "输入内容为非法字符，请重新输入", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public interface TextLengthListener{
        void onTextLengthChanged(int length);
    }

    /**
     *  获取格式化的text  要获取什么格式text,看这个函数就知道了
     */
    public String getFormatText() {
        // Rebuilds on the first call or after any text change; otherwise returns the same cached
        // string.
        if (dirty || cachedText == null) {
            dirty = false;
            cachedText = TextFormatter.format(getText().toString());
        }
        return cachedText;
    }

    @Override
    public void addListener(EmojiProcessor textInfo) {
        processors.add(textInfo);
    }

    @Override
    public void removeListener(EmojiProcessor textInfo) {
        processors.remove(textInfo);
    }

    @Override
    public void clear() {
        processors.clear();
    }


}
