/*
 * Sets this app's launcher badge count on Samsung devices, with the method chosen by SDK level.
 * Below 21 it writes rows in a badge content provider: it updates every row for the app's package,
 * then inserts a row for the launcher activity if no row names that class. From 21 up it
 * broadcasts the count with the package and launcher class name. All exceptions are printed and
 * swallowed, so failures never reach the caller.
 */
package com.dalvirio;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * Samsung
 */
public class SamsungBadger implements BadgeUtil.BadgeUpdater {

    @Override
    public void updateBadge(Context context, int count) {
        // SDK 21 is Android 5.0; older devices take the content-provider path.
        if (Build.VERSION.SDK_INT < 21) {
            Uri mUri = Uri.parse("content://com.sec.badge/apps?notify=true");
            Cursor mCursor = null;
            try {
                boolean existed = false;

                Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // An app without a launcher activity has no icon to badge, so nothing is written.
                if (mIntent == null) {
                    return;
                }
                ComponentName mComponent = mIntent.getComponent();
                ContentResolver mContentResolver = context.getContentResolver();
                // Selects every badge row for this package, whatever its class.
                mCursor = mContentResolver.query(mUri, new String[]{"_id", "class"},
                        "package=?", new String[]{mComponent.getPackageName()}, null);

                if (mCursor != null) {
                    String className = mComponent.getClassName();
                    while (mCursor.moveToNext()) {
                        //update
                        int id = mCursor.getInt(0);
                        // Update values hold only badgecount, so each row for the package gets the
                        // new count, even rows for other classes.
                        ContentValues contentValues = buildValues(mComponent, count, false);
                        mContentResolver.update(mUri, contentValues, "_id=?", new String[]{String.valueOf(id)});

                        // A row counts as existing only when its class equals the launcher
                        // activity's class name exactly.
                        if (className.equals(mCursor.getString(mCursor.getColumnIndex("class")))) {
                            existed = true;
                        }
                    }
                    // If no row matched, this runs even when rows for other classes were just
                    // updated.
                    if (!existed) {
                        // insert
                        ContentValues cv = buildValues(mComponent, count, true);
                        mContentResolver.insert(mUri, cv);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closing here covers the early return and any exception thrown after the query.
                if (mCursor != null && !mCursor.isClosed()) {
                    try {
                        mCursor.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else {

            try {
                Intent mIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (mIntent == null) {
                    return;
                }
                ComponentName mComponent = mIntent.getComponent();
                // From 21 up, nothing is written to a provider; the count travels only in this
                // broadcast.
                Intent mBadgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                mBadgeIntent.putExtra("badge_count", count);
                mBadgeIntent.putExtra("badge_count_package_name", context.getPackageName());
                mBadgeIntent.putExtra("badge_count_class_name", mComponent.getClassName());
                context.sendBroadcast(mBadgeIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * With the flag true, the values also carry package and class, which a new row needs. For
     * example, count 3 on insert gives package, class and badgecount=3, while an update gives only
     * badgecount=3.
     */
    private ContentValues buildValues(ComponentName componentName, int count, boolean insertORDelete) {
        ContentValues contentValues = new ContentValues();
        if (insertORDelete) {
            contentValues.put("package", componentName.getPackageName());
            contentValues.put("class", componentName.getClassName());
        }
        contentValues.put("badgecount", count);
        return contentValues;
    }
}
