/*
 * Shared base for record pages. onCreate reads the child id, the edited record and the category
 * from the arguments and derives recordId from the record. onViewInflated hands the root view to
 * initView, and the host activity drives the save, change and timing hooks, which do nothing here.
 * Both pickers are two-step flows that end in the overridable callbacks onTimePicked and
 * showDuration. onRecordSaved ends a successful save by opening the record list and closing the
 * activity.
 */
package com.evrodor.module.grow.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;

import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.BaseFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Base of the pages hosted by BaseRecordActivity: reads the child, the record being edited and the
 * selected category from the arguments, and offers the date-time picker and the save hooks.
 */
public abstract class GrowRecordBaseFragment extends BaseFragment {
    protected long childId;
    /** The record being edited, or null for a new record. */
    protected GrowStatisticRecord record;
    protected DBGrowToolCategory recordType;
    /** Id of the record being edited, null for a new record. */
    protected Long recordId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments childId stays 0 and record and recordType stay null, so the page
        // treats itself as a new record.
        if (args != null) {
            childId = args.getLong("childId");
            record = (GrowStatisticRecord) args.getSerializable("record");
            recordType = (DBGrowToolCategory) args.getSerializable("category");
        }
        // recordId is always derived from record, so the two are null together; subclasses can
        // read it only after super.onCreate.
        recordId = record != null ? Long.valueOf(record.logId) : null;
    }

    /** The page handed new arguments (BaseActivity.getOrAddFragment): the category picked since. */
    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        if (getArguments() != null) {
            // Only the category is read again; childId and record keep the values read in
            // onCreate.
            recordType = (DBGrowToolCategory) getArguments().getSerializable("category");
        }
    }

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        // initView runs as soon as the root view exists, so subclasses look up their views there.
        initView(rootView);
    }

    public void initView(View view) {
    }

    /** Picks a date, then a time of day, and hands the result to onTimePicked. */
    protected void showTimePicker(final TextView textView) {
        // The dialogs always open at the current date and time, not at a time picked earlier.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so they can be set directly.
                calendar.set(year, month, dayOfMonth);
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds and milliseconds are cleared so the picked Date is a whole
                        // minute. Cancelling either dialog means onTimePicked is never called and
                        // the page does not change.
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        onTimePicked(textView, calendar.getTime());
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    protected void onTimePicked(TextView textView, Date date) {
    }

    /**
     * Picks a duration in minutes and seconds, starting from the seconds held in the view's tag,
     * and hands the total seconds to showDuration.
     */
    protected void pickDuration(final TextView durationView) {
        // Example: a tag of 125 opens at 2 minutes 5 seconds and returns 125 on OK. A tag of 60000
        // opens at 999 minutes 0 seconds, because the minute picker stops at 999. Results range
        // from 0 to 59999 seconds.
        int seconds = durationView.getTag() instanceof Integer ? (Integer) durationView.getTag() : 0;
        final NumberPicker minutePicker = new NumberPicker(getActivity());
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(999);
        minutePicker.setValue(Math.min(seconds / 60, 999));
        final NumberPicker secondPicker = new NumberPicker(getActivity());
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setValue(seconds % 60);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.addView(minutePicker);
        layout.addView(secondPicker);
        new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The tag is not updated here; showDuration receives the total and decides
                        // what to keep. Cancel calls nothing.
                        showDuration(durationView, minutePicker.getValue() * 60 + secondPicker.getValue());
                    }
                }).show();
    }

    protected void showDuration(TextView durationView, int duration) {
    }

    /** Called by BaseRecordActivity's save button. */
    public void save() {
    }

    /** True when the page edits a stored record rather than a new one. */
    public boolean isExistingRecord() {
        return record != null;
    }

    public boolean hasUnsavedChanges() {
        return false;
    }

    public boolean isTiming() {
        return false;
    }

    /** Opens the record list of the given record's type (the record button of an edit page). */
    public void handleRecord(long childId, GrowStatisticRecord lastRecord, int typeCode, long logId) {
        // Opens the list for typeCode through GrowRouter with the same flag that onRecordSaved
        // passes.
        GrowRouter.openRecordList(getContext(), childId, typeCode, true);
    }

    /** After a successful save: shows the list of that type and closes the record page. */
    protected void onRecordSaved(int type) {
        Activity activity = getActivity();
        // A detached page has no activity, so a save callback that arrives late does nothing.
        if (activity == null) {
            return;
        }
        GrowRouter.openRecordList(activity, childId, type, true);
        // The list is opened before the record page finishes, so it appears in the record page's
        // place.
        activity.finish();
    }
}
