/*
 * Keeps a coloured prefix, by default four tabs and a space, at the start of the box, with the
 * user's text after it. A TextWatcher puts the prefix back when it is damaged, and it reports the
 * length without the prefix to a listener and a hint view. onSelectionChanged keeps the cursor
 * after the prefix. getRealContent strips the prefix, and getFormatText caches the formatted
 * result until the text changes again.
 */
package com.ixlefen;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class EmojiSelectionChangeEditText extends EmojiEditText {

    //前置的4个制表符加一个空格
    private String spacePrefix = "\t\t\t\t ";
    /**
     * Used only by the next showSpacePrefix; changing it does not recolour a prefix already shown.
     */
    private int spaceColor = Color.parseColor("#ff6502");

    public EmojiSelectionChangeEditText(Context context) {
        super(context);
        initWatcher();
    }

    public EmojiSelectionChangeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWatcher();
    }

    public EmojiSelectionChangeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWatcher();
    }

    private String spaceSeparator = " ";

    private TextWatcher changeWatcher;
    private TextView hintView;
    private TextLengthChangeListener lengthListener2;

    /**
     * The prefix is set before the watcher is attached, so that first setText does not go through
     * it.
     */
    private void initWatcher(){
        resetSpace();
        changeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatDirty = true;
                // The prefix is left out of the count: with the default 5-character prefix,
                // "\t\t\t\t hi" gives 2. The value can go negative briefly when part of the prefix
                // is deleted, before afterTextChanged restores it.
                int length = s.length() - spacePrefix.length();
                if(hintView!=null){
                    if(length ==0){
                        hintView.setVisibility(View.VISIBLE);
                    }else {
                        hintView.setVisibility(View.GONE);
                    }
                }
                if(lengthListener2!=null) {
                    lengthListener2.onTextLengthChanged(length);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text shorter than the prefix is replaced by the bare prefix. Otherwise a missing
                // separator is re-inserted: "\t\t\t\thello" has 'h' at index 4, so " " goes in
                // there. Both edits re-enter this watcher, and the second pass finds the prefix
                // intact.
                if(s.length() < spacePrefix.length()) {
                    showSpacePrefix();
                }else {
                    int removeFeatureLength = spacePrefix.length() - 1;
                    char c1 = s.charAt(removeFeatureLength);
                    char c2 = spacePrefix.charAt(removeFeatureLength);
                    if (!(c1 == c2)) {
                        s.insert(spacePrefix.length() - 1, spaceSeparator);
                    }
                }
            }
        };
        addTextChangedListener(changeWatcher);

    }

    private void resetSpace(){
        showSpacePrefix();
        setSelection(spacePrefix.length());
    }

    private void showSpacePrefix(){
        SpannableString spannableString = new SpannableString(spacePrefix);
        int start = 0;
        int end = spacePrefix.length();
        // An exclusive end means text typed right after the prefix does not take its colour.
        spannableString.setSpan(new ForegroundColorSpan(spaceColor), start,end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }


    /**
     * Replaces everything with the prefix followed by the content and puts the cursor at the end.
     */
    public void setRealContent(String content){
        showSpacePrefix();
        append(content);
        setSelection(getText().toString().length());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        //重置光标在前置换行的后面
        if(getText().toString().equals(spacePrefix)){
            setSelection(spacePrefix.length());
        }
        // `spacePrefix` can still be null when this runs from the superclass constructor, before
        // field initializers. Any selection ending inside the prefix collapses to just after it,
        // and that call does not trigger another move.
        if(getText()!=null && spacePrefix!=null && getText().length() >= spacePrefix.length() && selEnd < spacePrefix.length()){
            setSelection(spacePrefix.length());
        }
    }

    private String formattedText;
    private boolean formatDirty;
    @Override
    public String getFormatText() {
        if (formatDirty || formattedText == null) {
            formatDirty = false;
            formattedText = TextFormatter.format(getRealContent());
        }
        return formattedText;
    }
    @Override
    public boolean validateMaxLength(int maxLength) {
        String formatText = getFormatText();
        int length = formatText != null ? formatText.length() : 0;
        if (length > maxLength) {
            Toast.makeText(
                getContext(),
                String.format(Locale.CHINESE, "您输入的内容超过%d字数限制,无法提交", maxLength),
                Toast.LENGTH_SHORT
            ).show();
            return false;
        }
        return true;
    }

    public void setSpaceColor(int spaceColor){

        this.spaceColor = spaceColor;
    }

    /**
     * The separator is appended, so "#tag" becomes "#tag "; resetSpace then replaces all content
     * with the new prefix.
     */
    public void setSpaceText(String spaceText){

        spacePrefix = spaceText + spaceSeparator;
        resetSpace();
    }

    /**
     * Assumes the text starts with the prefix, and returns "" when nothing follows it.
     */
    public String getRealContent(){
        if(getText().toString().length()<=spacePrefix.length()){
            return "";
        }else {
            return getText().toString().substring(spacePrefix.length());
        }
    }
    /**
     * Prepends a transparent copy of the current prefix so the visible hint lines up after it; a
     * later setSpaceText does not update the hint.
     */
    public void setTvHint(TextView tvHint){
        this.hintView = tvHint;
        SpannableString spannableString = new SpannableString(spacePrefix+ hintView.getText().toString());
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(android.R.color.transparent)), 0,spacePrefix.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        hintView.setText(spannableString);
    }

    public int getSpaceTextLength(){
        return spacePrefix.length();
    }

    /**
     * @param inputMaxLength 最大字数
     */
    public void setMaxInputLength(int inputMaxLength){
        // Adds the prefix length to the limit (100 becomes 105 with the default prefix), replacing
        // any filter set before, including one from setInputFilter.
        int maxlength = inputMaxLength + spacePrefix.length();
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxlength)});
    }

    /**
     * @param filter 字符过滤器
     */
    public void setInputFilter(int type,InputFilter filter){
        // Replaces all filters, including the length filter from setMaxInputLength.
        setFilters(new InputFilter[]{filter});
    }

    public void setOnTextLengthChangeListener(TextLengthChangeListener lengthListener){
        lengthListener2 = lengthListener;
    }

    public interface TextLengthChangeListener {

        void onTextLengthChanged(int length);
    }
}
