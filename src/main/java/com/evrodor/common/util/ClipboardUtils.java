package com.evrodor.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard as plain text with no label and shows a confirmation toast;
 * any failure is printed and no toast appears.
 */
public class ClipboardUtils {

    public static void copyToClipboard(Context context, String content) {
        try {
            ClipboardManager clipboard =
                    (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
            ToastUtils.showToast("已复制");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
