/*
 * Formatting helpers for payment screens: a styled total-amount line, a child's name with a gender
 * label, and the sum of two numeric strings. The class also exposes string constants and keeps no
 * per-instance state.
 */
package com.evrodor.yeemiao.manager;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.evrodor.module.base.model.vo.Child;

public class PayManager {

    public static final String DATA = "data";
    public static final String ORDER_NUMBER = "orderNo";
    public static final String MODIFY_TIME = "modifyTime";
    public static final String LIST = "list";

    public static final String KEY = "PAY_KEY_PLACEHOLDER";
    public static final String IV_PARAMETER = "PAY_IV_PLACEHOLDER";

    public static final String TITLE = "title";

    private static PayManager defaultInstance;

    public static PayManager getDefault(){
        if (defaultInstance == null) {
            defaultInstance = new PayManager();
        }
        return defaultInstance;
    }

    /**
     * Styles "总计：" + money + " 元", where the 3-character prefix ends at index 3. For money "12.5"
     * the text is 9 characters long: indices 3 to 8 ("12.5 ") get colour 0xff2ECDE1 at 36 px, the
     * final "元" gets grey at 28 px, and the whole text is bold. Null money gives null.
     */
    public SpannableString spanMoney(String money){
        SpannableString spanm = null;
        if (money != null) {
            String base = "总计：" + money + " 元";
            spanm = new SpannableString(base);
            spanm.setSpan(new ForegroundColorSpan(0xff2ECDE1), 3, base.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanm.setSpan(new ForegroundColorSpan(0xff4A4A4A), base.length() - 1, base.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanm.setSpan(new AbsoluteSizeSpan(36), 3, base.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanm.setSpan(new AbsoluteSizeSpan(28), base.length() - 1, base.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanm.setSpan(new StyleSpan(Typeface.BOLD), 0, base.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanm;
    }


    /**
     * Gender 0 gives 女 and any other value gives 男, producing text like "name (女)". A null child
     * or a null name returns null.
     */
    public String getChildName(Child child){
        String name = null;
        if (child != null && child.getName() != null) {
            String baseName = child.getName();
            int genderInt = child.getGender();
            String gender = "男";
            if (genderInt == 0) {
                gender = "女";
            }
            name = baseName + " (" + gender + ")";
        }
        return name;
    }

    /**
     * Only the string "0" gives 女; any other gender, including null, gives 男. A null name returns
     * null whatever the gender.
     */
    public String getChildName(String child, String gender){
        String genderString = "男";
        if ("0".equals(gender)) {
            genderString = "女";
        }

        if (child != null) {
            return child + " (" + genderString + ")";
        }else {
            return child;
        }
    }

    /**
     * Parses both strings as float and returns the sum's string form, so "10" and "5" give "15.0".
     * Either argument null gives null, and non-numeric text throws NumberFormatException.
     */
    public String getTotalPrice(String sun, String amount){
        String totalPrice = null;
        if (sun != null && amount != null) {
            float suni = Float.parseFloat(sun);
            float amounti = Float.parseFloat(amount);
            totalPrice = String.valueOf(suni + amounti);
        }
        return totalPrice;
    }

}
