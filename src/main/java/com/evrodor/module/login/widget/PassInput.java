/*
 * Password field with a clear button, a show/hide toggle and a strength check. PassKeyListener
 * limits typed input to the ACCEPTED_CHARS set, every edit is forwarded to an optional
 * PassInputListener, and the clear button is shown only while there is text. checkStrength grades
 * the current text into one of three PasswordStrength levels, using isAllowedChars,
 * isRepeatedChars, hasRequiredClasses and the length. The first attribute of the PassInput
 * styleable, when set, becomes the hint.
 */
package com.evrodor.module.login.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassInput extends RelativeLayout implements View.OnClickListener {

    private ImageView eyeIcon;
    private EditText passwordEdit;

    /**
     * Only these characters get through the key listener; any other typed character is dropped.
     */
    private final static String ACCEPTED_CHARS = "^._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ~!@#$%^&*()-+=<>?,\"':;";

    /**
     * Filled by buildAllowedChars with the printable ASCII run that isAllowedChars searches.
     */
    private String allowedChars = "";

    /**
     * Matches a character followed by one or more copies of itself, for example "aaa" inside
     * "xaaay".
     */
    private static Pattern REPEAT_PATTERN = Pattern.compile("(.)\\1+");

    /**
     * Starts false to match the masked state; onClick flips it.
     */
    private boolean passwordVisible = false;

    public PassInput(Context context) {
        super(context);
        init(context, null);
    }

    public PassInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PassInput(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public CharSequence getText() {
        return passwordEdit.getText();
    }

    private void init(Context context, AttributeSet attrs) {

        // Runs once per instance before inflation, so allowedChars is ready before any check.
        buildAllowedChars();
        inflate(getContext(), R.layout.s0, this);
        eyeIcon = (ImageView) findViewById(R.id.sj);
        findViewById(R.id.l7).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });
        passwordEdit = (EditText) findViewById(R.id.n7);
        // Setting a key listener also sets the field's input type from getInputType, here text
        // password.
        passwordEdit.setKeyListener(new PassKeyListener());
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(s, start, before, count);
                }
                // Clearing the field through the clear button fires this watcher too and hides the
                // button again.
                if (s.length() > 0) {
                    findViewById(R.id.l7).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.l7).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(s);
                }
            }
        });
        eyeIcon.setOnClickListener(this);
        // Only index 0 is read; when it is missing, the hint from the layout stays.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PassInput);

        String hint = a.getString(0);
        if (hint != null) {
            passwordEdit.setHint(hint);
        }
        a.recycle();
    }


    private void buildAllowedChars() {
        //列出 ascii码33到127的字符，共94个，留空32位空格字符
        char c;
        // Codes 33 through 126, so the string runs from "!" to "~", 94 characters, with the space
        // left out.
        for (int i = 33; i < 127; i++) {
            c = Character.toChars(i)[0];
            allowedChars += c;
        }
    }
    public void setTextChangeListener(PassInputListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    PassInputListener textChangeListener;

    public interface PassInputListener {
        void afterTextChanged(Editable s);

        void beforeTextChanged(CharSequence s, int start, int count,
                               int after);

        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    @Override
    public void onClick(View v) {
        // Toggles between plain and masked text. Changing the transformation method can move the cursor, so
        // each branch puts it back at the end of the text.
        if (!passwordVisible) {
            passwordVisible = true;
            eyeIcon.setImageResource(R.drawable.h3);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.getText().length());
        } else {
            passwordVisible = false;
            eyeIcon.setImageResource(R.drawable.h2);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEdit.setSelection(passwordEdit.getText().length());
        }


    }

    /**
     * Keys whose character is not in ACCEPTED_CHARS are rejected; a fresh array is built on every
     * call.
     */
    private class PassKeyListener extends NumberKeyListener {

        @Override
        protected char[] getAcceptedChars() {
            char[] c = ACCEPTED_CHARS.toCharArray();

            return c;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
    }

    /**
     * 检测密码强度，是否符合要求
     */
    public PasswordStrength checkStrength() {
        String password = getText().toString();
        // Every condition must hold to rise above weak. For example, "Abc12345" is not an ASCII
        // run, is not all one repeated character, has a digit, a lowercase and an uppercase letter
        // and is 8 long, so it is medium. "Abc1234567", 10 long, is strong, and "abcdefgh" is weak
        // because it has no digit or uppercase letter.
        if (!TextUtils.isEmpty(password) && !isAllowedChars(password) && !isRepeatedChars(password) && hasRequiredClasses(password) && password.length() >= 8) {

            if (password.length() < 10) {
                return new PasswordStrength(PasswordStrength.LEVEL_MEDIUM);
            }
            return new PasswordStrength(PasswordStrength.LEVEL_STRONG);
        }
        return new PasswordStrength(PasswordStrength.LEVEL_WEAK);
    }


    /**
     * 是否是ASCII表中连续的一段字符（如 abcd、1234）
     */
    public boolean isAllowedChars(String password) {
        // contains is true only when the whole password is one run of consecutive codes: "abcd" or
        // "1234" gives true, "abce" gives false, and any single printable character gives true.
        return allowedChars.contains(password);
    }

    /**
     * 是否是全部重复的字符构成<br>
     */
    public boolean isRepeatedChars(String password) {

        if (StringUtils.isEmpty(password)) {
            return true;
        }
        // Only the first repeated run is examined, and it must cover the whole string: "aaaa"
        // gives true, while "aab" finds "aa", whose length 2 differs from 3, and gives false. An
        // empty password counts as repeated.
        Matcher matcher = REPEAT_PATTERN.matcher(password);
        if (matcher.find()) {
            String matchedString = matcher.group();
            return matchedString != null && matchedString.length() == password.length();
        }
        return false;
    }

    /**
     * 是否由至少3类字符组成<br>
     * (小写字母，大写字母,数字)<br>
     */
    public boolean hasRequiredClasses(String password) {
        // Requires at least one ASCII digit, one lowercase and one uppercase letter; other
        // characters neither help nor hurt, and null gives false.
        if (password != null) {
            return password.matches(".*[0-9]+.*")
                    && password.matches(".*[a-z]+.*")
                    && password.matches(".*[A-Z]+.*");
        }
        return false;
    }

    /**
     * Grading result whose level runs from 1 (weak) to 3 (strong), fixed by the constructor.
     */
    public static class PasswordStrength {

        public static final int LEVEL_WEAK = 1;
        public static final int LEVEL_MEDIUM = 2;
        public static final int LEVEL_STRONG = 3;

        PasswordStrength(int level) {
            this.level = level;
        }

        private int level = 1;

        private String description = "";

        public boolean isWeak() {
            return this.level == LEVEL_WEAK;
        }

        public boolean isMedium() {
            return this.level == LEVEL_MEDIUM;
        }

        public boolean isStrong() {
            return this.level == LEVEL_STRONG;
        }

        public String getDescription() {
            // Weak and medium both return the fw string; strong and any other level return an
            // empty string.
            switch (this.level) {
                case LEVEL_WEAK:
                    return CommonApp.getInstance().getResources().getString(R.string.fw);
                case LEVEL_MEDIUM:
                    return CommonApp.getInstance().getResources().getString(R.string.fw);
                case LEVEL_STRONG:
                default:
                    return "";
            }
        }

    }
}
