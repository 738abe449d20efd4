/*
 * Collects a milking entry and submits it for every child of the current user. The entry holds a
 * start time, left, right and total durations in seconds, left and right amounts, the total
 * amount, stock and a remark. initView either parses an existing record and shows it through
 * startLeftTiming, or hands over to the inherited timer view. The tab listener switches between
 * timed and manual entry, asking before it drops data. fillContent binds the views to
 * pendingRecord, and after that the watchers, onTimePicked and showDuration write edits back into
 * it. finishTiming validates the values and sends them with addGrowRecordBatch.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.api.response.result.ResultMilkStock;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.grow.widget.RecordTabView;
import com.evrodor.yeemiao.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Form for recording milking. The left tab shows the existing or timed record, and the right tab
 * starts a manual entry. pendingRecord holds the current values, and emptyRecord is a copy taken
 * in fillContent() that hasUnsavedChanges() compares against.
 */
public class MilkRecordFragment extends MilkingFragment {

    /**
     * These views are bound in fillContent, so they are null until a record is first shown.
     * parseLongText accepts a null view for that reason.
     */
    private TextView startTimeView;
    private TextView leftTimeView;
    private TextView rightTimeView;
    private TextView totalTimeView;
    private EditText leftSumInput;
    private EditText rightSumInput;
    private TextView totalSumView;
    private EditText stockInput;
    private EditText remarkInput;
    /**
     * Begins as a single space rather than empty, so hasUnsavedChanges() does not report a change before
     * the stock has loaded. After loading it holds the server's stock count.
     */
    private String stockNum = " ";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        tabView = rootView.findViewById(R.id.agf);
        // For an existing record, its extra JSON becomes pendingRecord. startLeftTiming needs
        // pendingRecord to be non-null, because fillContent reads its fields.
        if (record != null) {
            pendingRecord = GsonUtils.fromJsonClass(record.extra, GrowStatisticRecord.Milking.class);
            startLeftTiming();
        } else {
            initTimerView();
        }
        tabView.setOnClickListener(new RecordTabView.RecordTabClickListener() {
            @Override
            public boolean onLeftTabClick(View v) {
                // Leaving for the left tab drops pendingRecord and returns to the timer view. When
                // there are edits, that only happens after the user confirms the dialog.
                boolean release = hasUnsavedChanges();
                if (release) {
                    IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                            .setText("是否离开当前记录页面，放弃已填写的记录数据")
                            .setConfirmText("放弃")
                            .setConfirmStyle(R.style.g4)
                            .setCancelText("取消")
                            .setCancelable(false)
                            .setCallback(new DialogListener.DialogCallback() {

                                @Override
                                public boolean onConfirm() {
                                    pendingRecord = null;
                                    initTimerView();
                                    return super.onConfirm();
                                }

                            }).build();
                    iconTextDialog.show();
                } else {
                    pendingRecord = null;
                    initTimerView();
                }
                return true;
            }

            @Override
            public boolean onRightTabClick(View v) {
                // A non-empty timerId means a timer is running. Switching to manual entry then
                // needs confirmation. After confirmation the timer is stopped with stopTiming(3)
                // and timing is cleared, once the fresh manual record is in place.
                if (timing != null && !TextUtils.isEmpty(timing.timerId)) {
                    IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                            .setText("目前在计时中，切换模式无法保存计时信息,确认放弃计时吗？")
                            .setConfirmText("放弃")
                            .setConfirmStyle(R.style.g4)
                            .setCancelText("取消")
                            .setCancelable(false)
                            .setCallback(new DialogListener.DialogCallback() {

                                @Override
                                public boolean onConfirm() {
                                    pendingRecord = null;
                                    startRightTiming();
                                    stopTiming(3);
                                    timing = null;

                                    return super.onConfirm();
                                }

                            }).build();
                    iconTextDialog.show();
                } else {
                    // With no running timer, timing is cleared before startRightTiming, so
                    // hasUnsavedChanges() has no timer state left to report.
                    pendingRecord = null;
                    timing = null;
                    startRightTiming();
                }
                return true;
            }
        });


    }


    /**
     * Shows an existing record: it hides or reveals sections by id and makes l8 clickable. onClick
     * sends l8 to handleRecord. fillContent then binds the parsed record.
     */
    private void startLeftTiming() {
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.a8e).setVisibility(View.GONE);
        rootView.findViewById(R.id.ae6).setVisibility(View.GONE);
        rootView.findViewById(R.id.u3).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.l8).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.a7s).setVisibility(View.GONE);
        rootView.findViewById(R.id.l8).setOnClickListener(this);
        fillContent();
    }


    /**
     * Starts a blank manual entry: model 2, with beginTime set to now at minute precision.
     * fillContent shows model 1 with one label and every other value with the other, and
     * finishTiming uses the same split for its analytics event.
     */
    private void startRightTiming() {
        tabView.selectRight();
        rootView.findViewById(R.id.dr).setVisibility(View.GONE);
        rootView.findViewById(R.id.a8e).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ae6).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.u3).setVisibility(View.GONE);
        ((RoundRectTextView) rootView.findViewById(R.id.a7s)).setVisibility(View.GONE);
        pendingRecord = new GrowStatisticRecord.Milking();
        pendingRecord.model = 2;
        pendingRecord.beginTime = DateUtils2.formatTimestampToMinute(System.currentTimeMillis());
        fillContent();
    }

    /**
     * After the parent shows its finish button, this reveals the a8e and ae6 sections and hides
     * u3. It then rebinds the form, which also takes a new baseline copy.
     */
    @Override
    protected void showFinishButton() {
        super.showFinishButton();
        rootView.findViewById(R.id.a8e).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ae6).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.u3).setVisibility(View.GONE);
        fillContent();
    }

    @Override
    protected void fillContent() {
        // Takes the baseline copy before the views are filled. Anything edited after this counts
        // as a change in hasUnsavedChanges().
        emptyRecord.fill(pendingRecord);
        RoundRectTextView finishView = rootView.findViewById(R.id.a10);
        finishView.setText("保存");
        finishView.setOnClickListener(this);
        rootView.findViewById(R.id.qy).setVisibility(View.VISIBLE);
        startTimeView = rootView.findViewById(R.id.ty);
        leftTimeView = rootView.findViewById(R.id.tu);
        rightTimeView = rootView.findViewById(R.id.tx);
        TextView modeView = rootView.findViewById(R.id.u1);
        totalTimeView = rootView.findViewById(R.id.u0);
        leftSumInput = rootView.findViewById(R.id.wh);
        rightSumInput = rootView.findViewById(R.id.a_4);
        totalSumView = rootView.findViewById(R.id.tz);

        stockInput = rootView.findViewById(R.id.ae7);
        remarkInput = rootView.findViewById(R.id.a99);

        leftSumInput.addTextChangedListener(leftSumWatcher);
        rightSumInput.addTextChangedListener(rightSumWatcher);

        // Each duration view keeps its seconds as an int tag, cast down from the long field.
        // showDuration keeps tag and field in step.
        leftTimeView.setTag((int) pendingRecord.leftTimeLen);
        rightTimeView.setTag((int) pendingRecord.rightTimeLen);
        totalTimeView.setTag((int) pendingRecord.totalTime);

        rootView.findViewById(R.id.a7s).setOnClickListener(this);
        rootView.findViewById(R.id.a10).setOnClickListener(this);
        rootView.findViewById(R.id.bc).setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        leftTimeView.setOnClickListener(this);
        rightTimeView.setOnClickListener(this);
        totalTimeView.setOnClickListener(this);
        modeView.setText(pendingRecord.model == 1 ? "自动计时" : "手动计时");
        remarkInput.setText(TextUtils.isEmpty(pendingRecord.remark) ? "" : pendingRecord.remark);
        // beginTime is parsed and reformatted, so a value stored with seconds is shown to the
        // minute.
        startTimeView.setText(DateUtils2.formatDate(DateUtils2.parseDate(pendingRecord.beginTime, "yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm"));
        leftTimeView.setText(DateUtils2.formatSeconds((int) pendingRecord.leftTimeLen));
        rightTimeView.setText(DateUtils2.formatSeconds((int) pendingRecord.rightTimeLen));
        totalTimeView.setText(DateUtils2.formatSeconds((int) pendingRecord.totalTime));
        // Amounts of zero show an empty box rather than "0". setText also fires the watchers added
        // above, which recompute the total.
        leftSumInput.setText(pendingRecord.leftSum > 0 ? String.valueOf(pendingRecord.leftSum) : "");
        rightSumInput.setText(pendingRecord.rightSum > 0 ? String.valueOf(pendingRecord.rightSum) : "");
        // Loads the current stock for the stock input on every call of fillContent.
        startBothTiming();
    }

    /**
     * Recomputes total from both inputs whenever the left amount changes. Clearing the left box
     * sets leftSum to 0. For example, left "30" and right "50" give a total of 80, and then
     * clearing left gives a total of 50.
     */
    TextWatcher leftSumWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String leftSumText = leftSumInput.getText().toString();
            String rightSumText = rightSumInput.getText().toString();
            if (!TextUtils.isEmpty(leftSumText)) {
                pendingRecord.leftSum = Integer.parseInt(leftSumText);
            } else {
                pendingRecord.leftSum = 0;
            }

            if (!TextUtils.isEmpty(rightSumText)) {
                pendingRecord.rightSum = Integer.parseInt(rightSumText);
            }
            // total always holds the sum of the two amounts, and finishTiming rejects a total that
            // is zero or less. A total of zero shows an empty view.
            pendingRecord.total = pendingRecord.leftSum + pendingRecord.rightSum;
            totalSumView.setText(pendingRecord.total > 0 ? String.valueOf(pendingRecord.total) : "");
        }
    };

    /**
     * Mirrors leftSumWatcher for edits to the right amount. Clearing the right box sets rightSum
     * to 0.
     */
    TextWatcher rightSumWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String leftSumText = leftSumInput.getText().toString();
            String rightSumText = rightSumInput.getText().toString();
            if (!TextUtils.isEmpty(leftSumText)) {
                pendingRecord.leftSum = Integer.parseInt(leftSumText);
            }

            if (!TextUtils.isEmpty(rightSumText)) {
                pendingRecord.rightSum = Integer.parseInt(rightSumText);
            } else {
                pendingRecord.rightSum = 0;
            }
            pendingRecord.total = pendingRecord.leftSum + pendingRecord.rightSum;

            totalSumView.setText(pendingRecord.total > 0 ? String.valueOf(pendingRecord.total) : "");
        }
    };

    @Override
    public void onClick(View v) {
        // The parent's click handling runs first. This method then routes its own ids: ty opens
        // the time picker, tu, tx and u0 open duration pickers, a10 saves, and a7s resets to the
        // timer view.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.ty) {
            showTimePicker(startTimeView);
        } else if (id == R.id.tu) {
            pickDuration(leftTimeView);
        } else if (id == R.id.tx) {
            pickDuration(rightTimeView);
        } else if (id == R.id.u0) {
            pickDuration(totalTimeView);
        } else if (id == R.id.a10) {
            finishTiming();
        } else if (id == R.id.a7s) {
            initTimerView();
        } else if (id == R.id.l8) {
            List<Long> iDs = new ArrayList<>();
            for (Child child : AccountManager.getInstance().getUser().getAllChildren()) {
                iDs.add(child.getId());
            }
            // l8 gets this listener only in startLeftTiming, and initView calls that only when
            // record is set, so record is non-null here.
            handleRecord(childId, null, record.typeCode, record.logId);
        }

    }

    @Override
    protected void onTimePicked(TextView dateView, Date date) {
        // Stored with seconds, while the view shows minutes. hasUnsavedChanges() compares this string
        // against emptyRecord.beginTime.
        pendingRecord.beginTime = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        dateView.setText(DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm"));
    }

    @Override
    protected void showDuration(TextView durationView, int duration) {
        // Routes a picked duration in seconds to the matching field by view id, then updates the
        // tag and the text. For example, 90 picked on tu sets leftTimeLen to 90 and shows
        // formatSeconds(90).
        if (durationView.getId() == R.id.tu) {
            pendingRecord.leftTimeLen = duration;
        } else if (durationView.getId() == R.id.tx) {
            pendingRecord.rightTimeLen = duration;
        } else if (durationView.getId() == R.id.u0) {
            pendingRecord.totalTime = duration;
        }
        durationView.setTag(duration);
        durationView.setText(DateUtils2.formatSeconds(duration));
    }

    private void startBothTiming() {

        // Fills the stock input from the server and also records stockNum as the baseline for
        // hasUnsavedChanges(). Until this returns, stockNum is the placeholder space.
        GrowService.getInstance().loadMilkStock(new ResultCallback<ResultMilkStock>() {
            @Override
            public void onSuccess(int tag, ResultMilkStock result, boolean appendOnly) {
                // Setting the baseline and the input from the same value keeps an untouched stock
                // field from counting as a change.
                stockNum = result.stockNum;
                stockInput.setText(result.stockNum);
            }

            @Override
            public void onFail(int errCode, String msg) {
                // On failure stockNum keeps its placeholder, and the stock input keeps whatever it
                // held.
                hideLoading();
            }
        });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.hi;
    }


    /**
     * Checks run in this order: total duration, total amount, then stock. The first one that fails
     * shows a toast and stops, so nothing is sent.
     */
    protected void finishTiming() {
        if (pendingRecord.totalTime <= 0) {
            ToastUtils.showToast("请输入挤奶时长");
            return;
        }
        if (pendingRecord.total <= 0) {
            ToastUtils.showToast("请输入挤奶总量");
            return;
        }
        String remark = remarkInput.getText().toString();
        String stock = stockInput.getText().toString();
        if (TextUtils.isEmpty(stock)) {
            ToastUtils.showToast("请输入库存");
            return;
        }
        if (pendingRecord.model == 1) {
            // The analytics event name depends on the mode: model 1 gets the auto event, and every
            // other model the manual one.
            Analytics.trackEventWithValue("newgrowth_autogrowthnote_save_c", GrowthLog.getTypeName(recordType.getTypeCode()));
        } else {
            Analytics.trackEventWithValue("newgrowth_handgrowthnote_save_c", GrowthLog.getTypeName(recordType.getTypeCode()));
        }
        int stockNum = Integer.parseInt(stock);
        // Collects the id of every child of the current user, so the one entry is recorded for all
        // of them in a single batch call.
        List<Long> iDs = new ArrayList<>();
        for (Child child : AccountManager.getInstance().getUser().getAllChildren()) {
            iDs.add(child.getId());
        }
        showLoading();
        GrowService.getInstance().addGrowRecordBatch(pendingRecord.model, pendingRecord.beginTime, pendingRecord.leftTimeLen, pendingRecord.rightTimeLen, pendingRecord.totalTime, pendingRecord.leftSum, pendingRecord.rightSum, pendingRecord.total, stockNum, remark, iDs, recordId, new ResultCallback<ResultGrowRecord>() {
            @Override
            public void onSuccess(int tag, ResultGrowRecord result, boolean appendOnly) {
                hideLoading();
                ToastUtils.showToast("保存成功");
                // On success the entry also adds points through PointRepository before
                // onRecordSaved reports the record type.
                PointRepository.getInstance().addPoints(new int[]{86});

                onRecordSaved(recordType.getTypeCode());

            }

            @Override
            public void onFail(int errCode, String msg) {
                hideLoading();
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    public boolean hasUnsavedChanges() {

        // A timer with a timerId and status -1 counts as unsaved, whatever the form holds.
        if (timing != null && !TextUtils.isEmpty(timing.timerId) && timing.status == -1) {
            return true;
        }
        // A null pendingRecord, as right after a tab reset, means no form is bound, so nothing
        // counts as changed.
        if (pendingRecord != null) {
            if (TextUtils.isEmpty(pendingRecord.beginTime)) {
                if (!TextUtils.isEmpty(emptyRecord.beginTime)) {
                    return true;
                }
            } else {
                if (!pendingRecord.beginTime.equals(emptyRecord.beginTime)) {
                    return true;
                }
            }
            // Durations change only through showDuration, so the fields can be compared with the
            // baseline copy directly.
            if (pendingRecord.leftTimeLen != emptyRecord.leftTimeLen) {
                return true;
            }
            if (pendingRecord.rightTimeLen != emptyRecord.rightTimeLen) {
                return true;
            }
            if (pendingRecord.totalTime != emptyRecord.totalTime) {
                return true;
            }
            // Amounts are read from the inputs rather than from pendingRecord. parseLongText turns
            // an empty box into 0, so an empty box matches a baseline of 0.
            long leftSum = parseLongText(leftSumInput);
            if (leftSum != emptyRecord.leftSum) {
                return true;
            }
            long rightSum = parseLongText(rightSumInput);
            if (rightSum != emptyRecord.rightSum) {
                return true;
            }
            // An empty stock from the server always counts as a change.
            if (TextUtils.isEmpty(stockNum)) {
                return true;
            }
            if (!stockNum.equals(stockInput.getText().toString())) {
                return true;
            }
            // An empty remark and an empty or null baseline remark count as equal. Any other text
            // must match the baseline exactly.
            String remark = remarkInput.getText().toString();
            if (TextUtils.isEmpty(remark)) {
                if (!TextUtils.isEmpty(emptyRecord.remark)) {
                    return true;
                }
            } else {
                if (!remark.equals(emptyRecord.remark)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 for a null view or blank text. Otherwise the trimmed text goes through BigDecimal,
     * so decimals are accepted and truncated: "12.7" gives 12.
     */
    public long parseLongText(TextView textView) {
        if (textView != null) {
            String text = textView.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return 0;
            } else {
                return new BigDecimal(text).longValue();
            }
        } else {
            return 0;
        }
    }
}
