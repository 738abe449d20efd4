/*
 * Stateless helper a PtrCheckHandler can use to allow a pull only when the content is scrolled to
 * its top.
 */
package com.evrodor.common.widget.ptr;

import android.view.View;

public class PtrCheckUtil {

    /**
     * The content can be pulled down when it cannot scroll further up.
     */
    public static boolean canPullDown(PtrFrame frame, View content, View header) {
        // A null content never allows a pull.
        return content != null && !content.canScrollVertically(-1);
    }
}
