/*
 * Independent static helpers: input checks (emptiness, character classes, phone and password
 * lengths), text cleanup, list joining, MD5 hashing, URL query building, phone masking and
 * drawables attached to text as spans. md5 passes its digest through toHex, and md5Upper delegates
 * to md5. The pattern-based checks compile their pattern anew on each call.
 */
package com.evrodor.common.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.evrodor.common.widget.VerticalImageSpan;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 中文、字母、下划线
     */
    private static final String CHINESE_OR_LETTER_PATTERN = "^[\u4e00-\u9fa5_a-zA-Z_\u4524-\u4db5]+$";

    /**
     * 中文、下划线
     */
    private static final String CHINESE_PATTERN = "^[\u4e00-\u9fa5_\u4524-\u4db5]+$";

    /**
     * An alternation of single characters and ranges, and removeInvisibleChars deletes every
     * match.
     */
    private static final String INVISIBLE_CHARS_PATTERN = "[\u007f-\u009f]|\u00ad|[\u0483-\u0489]|[\u0559-\u055a]"
            + "|\u058a|[\u0591-\u05bd]|\u05bf|[\u05c1-\u05c2]|[\u05c4-\u05c7]"
            + "|[\u0606-\u060a]|[\u063b-\u063f]|\u0674|[\u06e5-\u06e6]|\u070f" + "|[\u076e-\u077f]|\u0a51|\u0a75|\u0b44"
            + "|[\u0b62-\u0b63]|[\u0c62-\u0c63]|[\u0ce2-\u0ce3]|[\u0d62-\u0d63]"
            + "|\u135f|[\u200b-\u200f]|[\u2028-\u202e]|\u2044|\u2071" + "|[\uf701-\uf70e]|[\uf710-\uf71a]|\ufb1e"
            + "|[\ufc5e-\ufc62]|\ufeff|\ufffc|\u3000";

    /**
     * 是否是空字符串
     *
     * @param checkedStr
     * @return false:文字长度大于0 true:为空
     */
    public static boolean isEmpty(String checkedStr) {
        // trim() drops leading and trailing characters up to U+0020, so "  " counts as empty.
        if (checkedStr == null || checkedStr.trim().length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否只包含中文、字母和下划线
     *
     * @param checkedStr 需要检查的字符串
     * @return false:不合法 true:合法
     */
    public static boolean isChineseOrLetter(String checkedStr) {
        // Whitespace-only input is rejected before the pattern runs.
        if (checkedStr == null || checkedStr.trim().length() == 0) {
            return false;
        }
        Pattern pattern = Pattern.compile(CHINESE_OR_LETTER_PATTERN);
        return pattern.matcher(checkedStr).matches();
    }

    /**
     * 是否只包含中文和下划线
     *
     * @param checkedStr
     * @return false:不合法 true:合法
     */
    public static boolean isChinese(String checkedStr) {
        if (checkedStr == null || checkedStr.trim().length() == 0) {
            return false;
        }
        Pattern pattern = Pattern.compile(CHINESE_PATTERN);
        return pattern.matcher(checkedStr).matches();
    }

    /**
     * 字母数字组合
     *
     * @param checkedStr
     * @return
     */
    public static boolean isAlphanumeric(String checkedStr) {
        if (TextUtils.isEmpty(checkedStr)) {
            return false;
        }
        return checkedStr.matches("^[A-Za-z0-9]+$");
    }

    public static boolean isPhoneNumber(String checkedStr) {
        if (TextUtils.isEmpty(checkedStr)) {
            return false;
        }
        // Requires exactly 11 digits with a leading 1, so spaces, dashes or a country prefix fail.
        return checkedStr.matches("^1\\d{10}$");
    }

    public static String removeInvisibleChars(String text) {
        if (text == null) {
            return "";
        }
        Pattern p = Pattern.compile(INVISIBLE_CHARS_PATTERN);
        Matcher m = p.matcher(text);
        return m.replaceAll("");
    }

    public static String join(List<?> list, String separator) {
        // A null list gives null and an empty list gives "". Null elements add nothing but keep
        // their separators, so [a, null, b] with "," gives "a,,b".
        if (list == null) return null;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            if (list.get(i) != null) {
                text.append(list.get(i));
            }
        }
        return text.toString();
    }

    public static String md5(String... values) {
        StringBuilder text = new StringBuilder();
        // The values are concatenated before hashing, so ("ab", "c") and ("a", "bc") produce the
        // same hash.
        for (String v : values) {
            text.append(v);
        }

        try {
            byte[] bytes = text.toString().getBytes("utf8");

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            // toHex yields lowercase, which is uppercased here, and either caught exception
            // returns "" instead.
            return toHex(bytes).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 通过文件名判断是否是gif文件
     */
    public static boolean isGifName(String fileName) {
        // The check is case-sensitive: "a.gif" and "A.GIF" match, and any name ending in lowercase
        // "gif" matches even without a dot.
        return fileName.endsWith("gif") || fileName.endsWith(".GIF");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder dd = new StringBuilder();
        for (byte b : bytes) {
            int v;
            for (int i = 0; i < 2; i++) {
                // >>> binds tighter than &, so each step shifts and then masks: i = 0 takes the
                // high nibble and i = 1 the low, so 0x3c gives "3c". A negative byte is
                // sign-extended, but the mask keeps four bits, so -1 gives "ff".
                v = b >>> (4 * (1 - i)) & 0xf;
                if (v >= 0 && v <= 9) {
                    dd.append((char) ('0' + v));
                } else {
                    v -= 10;
                    dd.append((char) ('a' + v));
                }
            }
        }
        return dd.toString();
    }

    /**
     * 获取含图标的文字
     *
     * @param text
     * @param drawable
     * @return
     */
    public static SpannableStringBuilder appendImageSpan(String text, Drawable drawable) {
        // Null or empty text gives null.
        if (TextUtils.isEmpty(text)) return null;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The appended space is the character the image span covers, so "abc" becomes "abc " with
        // the span on 3..4.
        builder.append(" ");
        // This sets bounds on the caller's own drawable, sized to its intrinsic dimensions.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new VerticalImageSpan(drawable);
        builder.setSpan(imageSpan, text.length(), text.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 在文字前面附加标签
     *
     * @param text
     * @param drawable
     * @return
     */
    public static SpannableStringBuilder prependImageSpan(String text, Drawable drawable) {
        if (TextUtils.isEmpty(text)) return null;
        // There are two spaces: the span covers index 0, and the second space separates the icon
        // from the text.
        SpannableStringBuilder builder = new SpannableStringBuilder("  " + text);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new VerticalImageSpan(drawable);
        builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static String md5Upper(String text) {
        text = StringUtils.md5(text);
        return text.toUpperCase();
    }

    /**
     * 是否是有效的手机号码位数
     *
     * @param phone
     * @return
     */
    public static boolean isPhoneLength(String phone) {
        // Only the length is checked, which must be exactly 11 characters of any kind.
        return phone == null || phone.length() == 0 ? false : phone.length() == 11;
    }

    /**
     * 是否符合密码的的规则
     *
     * @param password
     * @return
     */
    public static boolean isPasswordLength(String password) {
        // Accepts 6 to 30 characters inclusive, whatever they are.
        return password == null || password.length() == 0 ? false : password.length() >= 6 && password.length() <= 30;
    }

    /**
     * 长度不小于4位
     *
     * @param string
     * @return
     */
    public static boolean isMinLength4(String string) {
        return !(TextUtils.isEmpty(string) || string.length() < 4);
    }

    /**
     * 给URL附加参数
     *
     * @param originUrl
     * @param arg
     * @param value
     * @return
     */
    public static String appendParam(final String originUrl, final String arg, final String value) {
        // Any null argument returns originUrl as it was, including a null originUrl.
        if (originUrl == null || arg == null || value == null) {
            return originUrl;
        }

        // When a query already exists, & is used, so "a?x=1" with y and 2 gives "a?x=1&y=2". arg
        // and value are appended as given, without encoding.
        if (originUrl.contains("?")) {
            return originUrl + "&" + arg + "=" + value;
        }
        return originUrl + "?" + arg + "=" + value;
    }

    /**
     * 隐藏手机号码中间4位用****展示
     *
     * @param originPhone
     * @return
     */
    public static String maskPhone(String originPhone) {
        if (originPhone != null && originPhone.length() > 7) {
            StringBuilder phone = new StringBuilder(originPhone);
            // Indices 3 to 6 become asterisks, so "abcdefghijk" gives "abc****hijk". Null, or 7 or
            // fewer characters, comes back unchanged.
            phone = phone.replace(3, 7, "****");
            return phone.toString();
        }
        return originPhone;
    }


}
