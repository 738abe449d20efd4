/*
 * Turns TextViews into help links. Four of the five methods set a Chinese prompt, color its
 * trailing words with R.color.e7 through SpanBuilder, and attach a click listener that opens a
 * dialog or a help web page. Each colored range is counted back from the end of the prompt, so
 * changing a prompt means changing the subtracted count too. showMessageDialog instead logs an
 * analytics event and shows an alert at once.
 */
package com.evrodor.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.verifycode.VerifyCodeApi;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.child.widget.PromptDialog;
import com.evrodor.module.child.widget.SimpleDialog;
import com.evrodor.module.child.widget.TipDialog;
import com.evrodor.yeemiao.R;

/**
 * 接种证的帮助链接文字
 */
public class HelpLinkUtils {
    /**
     * 设置查看接种证帮助文案
     *
     * @param activity
     * @param helpView
     */
    public static void showVaccineCertHelp(final Activity activity, TextView helpView) {
        // The prompt has 13 characters, so the range 7..13 colors the trailing question 如何查看条码.
        String vaccineCertAsk = "什么是接种证？如何查看条码";
        SpanBuilder builder = new SpanBuilder(activity);
        helpView.setText(builder.text(vaccineCertAsk).setColorResRange(R.color.e7, vaccineCertAsk.length() - 6,
                vaccineCertAsk.length()).build());
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDialog simpleDialog = new SimpleDialog(activity);
                simpleDialog.show();
                // The event is logged on every click, after the dialog is shown.
                AnalyticsTracker.onEvent("e0367");
            }
        });
    }

    public static void showBarcodeHelp(final Activity activity, TextView help, boolean isToActivity) {
        // The prompt has 11 characters, so the range 7..11 colors 如何查看.
        String asking = "条码和儿童编码如何查看";

        help.setText(new SpanBuilder(activity).text(asking)
                .setColorResRange(R.color.e7, asking.length() - 4, asking.length()).build());
        // The parameter is copied into a final local so the anonymous listener can capture it.
        final boolean isToActivity1 = isToActivity;
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tip;
                // The wording is chosen at click time, and the true branch also mentions a QR
                // code.
                if (isToActivity1) {
                    tip = "找到您宝宝接种证上面的条形码或二维码，然后点击扫码图标对其进行扫描。";
                } else {
                    tip = "找到您的宝宝接种证上面的条形码,然后点击扫码图标对其进行扫描。";
                }
                TipDialog titleDialog = new TipDialog(activity, tip);
                titleDialog.show();
            }
        });
    }

    /**
     * 点击查看接种记录时，没收到验证码的帮助
     *
     * @param activity
     * @param helpView
     */
    public static void showNoSmsHelp(final Activity activity, TextView helpView) {
        // The prompt has 8 characters, so the range 3..8 colors the last five, 短信验证码.
        String noMsgAsk = "收不到短信验证码";
        SpanBuilder builder1 = new SpanBuilder(activity);
        helpView.setText(builder1.text(noMsgAsk).setColorResRange(R.color.e7, noMsgAsk.length() - 5,
                noMsgAsk.length()).build());

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help URL is taken from VerifyCodeApi.randomHelpUrl() on each click, and the
                // page title is 帮助.
                WebNavigator.openWebPage(activity, VerifyCodeApi.randomHelpUrl(), "帮助", false);
            }
        });
    }

    /**
     * 点击查询接种记录时,点击提示弹出对话框
     *
     * @param context
     * @param pTitle
     * @param message
     */
    public static void showMessageDialog(Context context, String pTitle, String message) {
        // The event is logged before the alert appears, and no view is touched.
        AnalyticsTracker.onEvent("e011");
        AlertDialogs.showDialog(context, pTitle, message);
    }

    /**
     * 查看条码是 编号还是查看条码
     *
     * @param activity
     * @param helpView
     * @param flag
     */
    public static void showBarcodeTypeHelp(final Activity activity, TextView helpView, final int flag) {
        // The space counts, so the 7 characters give a range of 3..7 that colors 如何查看.
        String baseAsk = "条码 如何查看";
        helpView.setText(new SpanBuilder(activity).text(baseAsk)
                .setColorResRange(R.color.e7, baseAsk.length() - 4, baseAsk.length()).build());
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptDialog dialog = new PromptDialog(activity);
                // Any flag other than 1, 2 or 3 leaves the title empty.
                String target = "";
                if (flag == 1) {
                    target = activity.getResources().getString(R.string.o9);
                } else if (flag == 2) {
                    target = activity.getResources().getString(R.string.ia);
                } else if (flag == 3) {
                    target = activity.getResources().getString(R.string.o7);
                }
                // The dialog is shown first, and its title text is applied afterwards.
                dialog.show();
                dialog.setTitleText(target);
            }
        });
    }
}
