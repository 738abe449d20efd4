/*
 * Most methods forward to com.evrodor.common.util.StringUtils under an older name. The rest match
 * local patterns, call ToastMaster when a validate check fails, or hand text to
 * EmojiTextProcessor. Each validate method checks in a fixed order and stops at the first failure,
 * so at most one toast shows per call. The one-argument validate forms always toast. The local
 * pattern checks return false for null before matching.
 */
package com.evrodor.yeemiao.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;

import com.evrodor.yeemiao.R;
import com.ixlefen.EmojiTextProcessor;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers of the older screens under the names they call them by: checks of input (the
 * validate* ones show why an input is refused unless asked to stay silent), emoji faces in text,
 * icons after text; the work that common.util.StringUtils does is done there.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern NAME_CHARS = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$");
    /**
     * Same set as NAME_CHARS with the underscore added, so "小明_01" passes here but not
     * hasValidCharacters.
     */
    private static final Pattern USERNAME_CHARS = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9_]+$");
    /**
     * Given in sp. toFaceText multiplies it by scaledDensity so faces follow the font-size
     * setting; for example 16 × 1.5 gives 24 px.
     */
    private static final float FACE_TEXT_SIZE_SP = 16f;

    /**
     * Null, empty and whitespace-only text is empty.
     */
    public static boolean isEmpty(String text) {
        return com.evrodor.common.util.StringUtils.isEmpty(text);
    }

    public static String join(List<String> parts, String separator) {
        return com.evrodor.common.util.StringUtils.join(parts, separator);
    }

    public static String md5(String text) {
        return com.evrodor.common.util.StringUtils.md5(text);
    }

    public static String addArgumentToUrl(String url, String name, String value) {
        return com.evrodor.common.util.StringUtils.appendParam(url, name, value);
    }

    /**
     * Only Chinese characters.
     */
    public static boolean isChineseCharacter(String text) {
        return com.evrodor.common.util.StringUtils.isChinese(text);
    }

    /**
     * Only Chinese characters and letters.
     */
    public static boolean isChineseCharacterOrLetter(String text) {
        return com.evrodor.common.util.StringUtils.isChineseOrLetter(text);
    }

    /**
     * Makes the same call as isChineseCharacterOrLetter, so the two always agree.
     */
    public static boolean isValidNameChars(String text) {
        return com.evrodor.common.util.StringUtils.isChineseOrLetter(text);
    }

    /**
     * Only Chinese characters, letters and digits.
     */
    public static boolean hasValidCharacters(String text) {
        // Matches the whole string, so one space or punctuation mark anywhere fails the check.
        return text != null && NAME_CHARS.matcher(text).matches();
    }

    /**
     * Only Chinese characters, letters, digits and underscores.
     */
    public static boolean isValidUsername(String text) {
        return text != null && USERNAME_CHARS.matcher(text).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String text) {
        return isEmail(text);
    }

    public static boolean validatePhoneNumber(String phone) {
        return validatePhoneNumber(phone, false);
    }

    /**
     * Eleven digits starting with 1; a refused number is toasted unless silent.
     */
    public static boolean validatePhoneNumber(String phone, boolean silent) {
        // Blank input is tested first and gets its own message. Only non-blank input reaches the
        // format check and its message.
        if (isEmpty(phone)) {
            if (!silent) ToastMaster.shortToast(R.string.enter_phone_num);
            return false;
        }
        if (!com.evrodor.common.util.StringUtils.isPhoneNumber(phone)) {
            if (!silent) ToastMaster.shortToast(R.string.enter_phone_num_error);
            return false;
        }
        return true;
    }

    public static boolean validateCode(String code) {
        return validateCode(code, false);
    }

    /**
     * A verification code of at least 4 characters; a refused code is toasted unless silent.
     */
    public static boolean validateCode(String code, boolean silent) {
        // There is no separate blank test here, so every refusal shows this one message.
        if (!com.evrodor.common.util.StringUtils.isMinLength4(code)) {
            if (!silent) ToastMaster.shortToast(R.string.enter_right_validate_code);
            return false;
        }
        return true;
    }

    public static boolean validatePassword(String password) {
        return validatePassword(password, false);
    }

    /**
     * A password of 6 to 30 characters; a refused one is toasted unless silent.
     */
    public static boolean validatePassword(String password, boolean silent) {
        if (!com.evrodor.common.util.StringUtils.isPasswordLength(password)) {
            if (!silent) ToastMaster.shortToast(R.string.enter_password_error);
            return false;
        }
        return true;
    }

    /**
     * The text with the icon after it (a VIP mark after a name).
     */
    public static CharSequence appendDrawableToText(String text, Drawable icon) {
        return com.evrodor.common.util.StringUtils.appendImageSpan(text, icon);
    }

    public static CharSequence withIcon(String text, Drawable icon) {
        return appendDrawableToText(text, icon);
    }

    /**
     * The text with its emoji codes ("[微笑]") shown as faces.
     */
    public static CharSequence toFaceText(Context context, String text) {
        // Null becomes empty text. The processor edits builder in place, and that same builder,
        // spans included, is the result.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        float textSize = FACE_TEXT_SIZE_SP * context.getResources().getDisplayMetrics().scaledDensity;
        // The processor's return value is not used; the replacements land in builder itself.
        new EmojiTextProcessor().apply(context, builder, textSize, 0);
        return builder;
    }

    /**
     * replaceEmoji, parseContent and formatContent are further names for toFaceText and give the
     * same result.
     */
    public static CharSequence replaceEmoji(Context context, String text) {
        return toFaceText(context, text);
    }

    public static CharSequence parseContent(Context context, String text) {
        return toFaceText(context, text);
    }

    public static CharSequence formatContent(Context context, String text) {
        return toFaceText(context, text);
    }

    /**
     * Post content that may hold HTML links, as text whose links a link-movement TextView opens.
     */
    public static CharSequence getClickableHtml(Context context, String html) {
        // Null becomes empty text. The one-argument fromHtml passes no flags or image getter. The
        // URL spans it makes respond to taps only once the TextView has a LinkMovementMethod.
        return Html.fromHtml(html == null ? "" : html);
    }
}
