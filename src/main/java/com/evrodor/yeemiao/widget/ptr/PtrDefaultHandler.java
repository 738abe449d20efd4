/*
 * Implements PtrCheckHandler's refresh check by deferring to PtrCheckUtil.canPullDown. The static
 * checkContentCanBePulledDown lets handlers that override checkCanDoRefresh still reuse the same
 * test.
 */
package com.evrodor.yeemiao.widget.ptr;

import android.view.View;

import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrCheckUtil;
import com.evrodor.common.widget.ptr.PtrFrame;

/**
 * Refresh handler whose default check lets the frame pull only while its content is scrolled to
 * the top; subclasses supply onRefreshBegin.
 */
public abstract class PtrDefaultHandler implements PtrCheckHandler {

    public static boolean checkContentCanBePulledDown(PtrFrame frame, View content, View header) {
        return PtrCheckUtil.canPullDown(frame, content, header);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
