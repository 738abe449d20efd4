// Stand-in for JVerification's cn.jiguang.verifysdk.api.JVerifyUIConfig (not served by any
// registry): the look of the SDK's sign-in page. The builder holds every setting the app makes
// (readable through get(name)); since one-tap sign-in is not available here, no page shows it.
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    private final Map<String, Object> settings;
    private final List<CustomView> customViews;

    private JVerifyUIConfig(Builder builder) {
        settings = Collections.unmodifiableMap(new HashMap<>(builder.settings));
        customViews = Collections.unmodifiableList(new ArrayList<>(builder.customViews));
    }

    public Object get(String name) {
        return settings.get(name);
    }

    public List<CustomView> getCustomViews() {
        return customViews;
    }

    public static final class CustomView {
        public final View view;
        public final boolean finishFlag;
        public final JVerifyUIClickCallback callback;

        CustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            this.view = view;
            this.finishFlag = finishFlag;
            this.callback = callback;
        }
    }

    public static class Builder {
        private final Map<String, Object> settings = new HashMap<>();
        private final List<CustomView> customViews = new ArrayList<>();

        private Builder put(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        public Builder setNavColor(int value) {
            return put("navColor", value);
        }

        public Builder setNavTextBold(boolean value) {
            return put("navTextBold", value);
        }

        public Builder setNavText(String value) {
            return put("navText", value);
        }

        public Builder setNavTextSize(int value) {
            return put("navTextSize", value);
        }

        public Builder setNavTextColor(int value) {
            return put("navTextColor", value);
        }

        public Builder setNavReturnBtnHidden(boolean value) {
            return put("navReturnBtnHidden", value);
        }

        public Builder setStatusBarColorWithNav(boolean value) {
            return put("statusBarColorWithNav", value);
        }

        public Builder setStatusBarDarkMode(boolean value) {
            return put("statusBarDarkMode", value);
        }

        public Builder setLogoImgPath(String value) {
            return put("logoImgPath", value);
        }

        public Builder setLogoHeight(int value) {
            return put("logoHeight", value);
        }

        public Builder setLogoWidth(int value) {
            return put("logoWidth", value);
        }

        public Builder setLogoOffsetY(int value) {
            return put("logoOffsetY", value);
        }

        public Builder setNumberColor(int value) {
            return put("numberColor", value);
        }

        public Builder setNumberSize(int value) {
            return put("numberSize", value);
        }

        public Builder setNumberTextBold(boolean value) {
            return put("numberTextBold", value);
        }

        public Builder setNumberFieldOffsetBottomY(int value) {
            return put("numberFieldOffsetBottomY", value);
        }

        public Builder setLogBtnImgPath(String value) {
            return put("logBtnImgPath", value);
        }

        public Builder setLogBtnTextColor(int value) {
            return put("logBtnTextColor", value);
        }

        public Builder setLogBtnText(String value) {
            return put("logBtnText", value);
        }

        public Builder setLogBtnTextSize(int value) {
            return put("logBtnTextSize", value);
        }

        public Builder setLogBtnHeight(int value) {
            return put("logBtnHeight", value);
        }

        public Builder setLogBtnBottomOffsetY(int value) {
            return put("logBtnBottomOffsetY", value);
        }

        public Builder setSloganTextColor(int value) {
            return put("sloganTextColor", value);
        }

        public Builder setSloganTextSize(int value) {
            return put("sloganTextSize", value);
        }

        public Builder setSloganBottomOffsetY(int value) {
            return put("sloganBottomOffsetY", value);
        }

        public Builder setPrivacyTextSize(int value) {
            return put("privacyTextSize", value);
        }

        public Builder setPrivacyWithBookTitleMark(boolean value) {
            return put("privacyWithBookTitleMark", value);
        }

        public Builder setPrivacyCheckboxInCenter(boolean value) {
            return put("privacyCheckboxInCenter", value);
        }

        public Builder setPrivacyCheckboxSize(int value) {
            return put("privacyCheckboxSize", value);
        }

        public Builder setCheckedImgPath(String value) {
            return put("checkedImgPath", value);
        }

        public Builder setUncheckedImgPath(String value) {
            return put("uncheckedImgPath", value);
        }

        public Builder setPrivacyOffsetX(int value) {
            return put("privacyOffsetX", value);
        }

        public Builder setPrivacyOffsetY(int value) {
            return put("privacyOffsetY", value);
        }

        public Builder setPrivacyStatusBarColorWithNav(boolean value) {
            return put("privacyStatusBarColorWithNav", value);
        }

        public Builder setPrivacyStatusBarDarkMode(boolean value) {
            return put("privacyStatusBarDarkMode", value);
        }

        public Builder setPrivacyNavTitleTextSize(int value) {
            return put("privacyNavTitleTextSize", value);
        }

        public Builder setPrivacyNavTitleTextBold(boolean value) {
            return put("privacyNavTitleTextBold", value);
        }

        public Builder setPrivacyNavColor(int value) {
            return put("privacyNavColor", value);
        }

        public Builder setPrivacyNavTitleTextColor(int value) {
            return put("privacyNavTitleTextColor", value);
        }

        public Builder setPrivacyNavReturnBtn(View value) {
            return put("privacyNavReturnBtn", value);
        }

        public Builder setAppPrivacyNavTitle1(String value) {
            return put("appPrivacyNavTitle1", value);
        }

        public Builder setAppPrivacyNavTitle2(String value) {
            return put("appPrivacyNavTitle2", value);
        }

        public Builder setNeedStartAnim(boolean value) {
            return put("needStartAnim", value);
        }

        public Builder setNeedCloseAnim(boolean value) {
            return put("needCloseAnim", value);
        }

        /**
         * The view and callback are only stored; on the SDK's page the view is shown, and a click
         * on it calls callback.onClicked and closes the page when finishFlag is true.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(new CustomView(view, finishFlag, callback));
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int clauseColor) {
            put("appPrivacyBaseColor", baseColor);
            return put("appPrivacyClauseColor", clauseColor);
        }

        public Builder setAppPrivacyOne(String name, String url) {
            put("appPrivacyOneName", name);
            return put("appPrivacyOneUrl", url);
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            put("appPrivacyTwoName", name);
            return put("appPrivacyTwoUrl", url);
        }

        public Builder setPrivacyText(String beginText, String middleText1, String middleText2, String endText) {
            put("privacyBeginText", beginText);
            put("privacyMiddleText1", middleText1);
            put("privacyMiddleText2", middleText2);
            return put("privacyEndText", endText);
        }

        public Builder enableHintToast(boolean enable, Toast toast) {
            put("enableHintToast", enable);
            return put("hintToast", toast);
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
