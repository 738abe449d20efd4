/*
 * Builds the camera-permission prompt and records each build in OccurRecordCache under a single
 * key. wasShownToday can then tell whether the prompt was already built on the current calendar
 * day.
 */
package com.evrodor.module.child.widget;

import android.app.Activity;

import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.model.db.DBOccurRecord;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;

import java.util.Calendar;
import java.util.Date;

public class PermissionDialogs {

    public static DialogListener.ConfirmBuilder<?> buildCameraPermissionDialog(Activity context) {
        // The record is touched when the builder is created, not when the dialog is actually
        // shown.
        OccurRecordCache.touchCurrent("add_child_permission_dialog");
        return new IconTextDialog.ConfirmDialogBuilder(context)
                .setText("\n请先在系统设置中打开相机权限")
                .setTitle("未获得授权使用摄像头")
                .setConfirmText("去设置")
                .setCancelText("知道了");
    }

    public static boolean wasShownToday() {
        DBOccurRecord record = OccurRecordCache.findCurrent("add_child_permission_dialog");
        boolean isToday = false;
        // With no record, the prompt is treated as not shown today.
        if (record == null) {
            return isToday;
        }
        Date date = new Date(record.getUpdateTime());
        Calendar calendar = Calendar.getInstance();
        // Today's day and year are read before setTime reuses the same Calendar for the stored
        // time. Both values must match, so day 5 of last year does not count as today.
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        int dateDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int dateYear = calendar.get(Calendar.YEAR);
        return today == dateDayOfYear && thisYear == dateYear;
    }

}
