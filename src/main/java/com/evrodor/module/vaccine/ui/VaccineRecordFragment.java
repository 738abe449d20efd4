/*
 * Resolves the child, fetches the child's inoculation records from VaccineRepository, and shows
 * one row per record. The add button is shown only when the record allows adding. Row callbacks
 * open a vaccine's detail, change a record's date, or delete it. Each change is sent as a single
 * log through submitInoculateLogs and then the whole list is fetched again.
 */
package com.evrodor.module.vaccine.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.request.RequestInoculateLog;
import com.evrodor.module.base.api.response.result.InoculateRecord;
import com.evrodor.module.base.api.response.result.ResultEmpty;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.vaccine.view.VaccineRecordAdapter;
import com.evrodor.module.vaccine.view.VaccineRecordDialog;
import com.evrodor.module.vaccine.view.VaccineRecordHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 接种记录: the child's inoculations (VaccineApi.getInoculateHistory), one row per record
 * (VaccineRecordAdapter). Inoculations are added with VaccineRecordDialog when the server allows
 * it; a record's date is changed or the record deleted through VaccineApi.updateInoculateLog.
 */
public class VaccineRecordFragment extends BaseFragment implements VaccineRecordHolder.VaccineRecordCallback {

    /**
     * Taken from the "childId" argument, with -1 meaning none, and then from the current user's
     * current child.
     */
    protected long childId;
    private EmptyView emptyView;
    private VaccineRecordAdapter adapter;
    /**
     * Hidden at first and shown again only by showRecords, so the button never appears before the
     * server has answered.
     */
    private View addView;

    @Override
    public void onViewInflated(View rootView) {
        super.onViewInflated(rootView);
        Bundle args = getArguments();
        childId = args == null ? -1 : args.getLong("childId", -1);
        if (childId == -1) {
            childId = AccountManager.getInstance().getUser().getCurrentChildId();
        }
        emptyView = (EmptyView) rootView.findViewById(R.id.mt);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.a8r);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new VaccineRecordAdapter(new ArrayList<RangeKey>());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        addView = rootView.findViewById(R.id.vaccine_record_add);
        addView.setVisibility(View.GONE);
        addView.setOnClickListener(v -> addRecords());
        loadRecords();
    }

    private void loadRecords() {
        emptyView.showEmptyLayout();
        VaccineRepository.getInstance().fetchInoculateRecord(childId, new ResultCallback<InoculateRecord>() {
            @Override
            public void onSuccess(int code, InoculateRecord record, boolean fromCache) {
                if (!isAdded()) {
                    return;
                }
                showRecords(record);
            }

            @Override
            public void onFail(int code, String msg) {
                if (!isAdded()) {
                    return;
                }
                emptyView.showErrorStatus(msg, v -> loadRecords());
            }
        });
    }

    private void showRecords(InoculateRecord record) {
        // Uses the server flag as named; a null record hides the button.
        addView.setVisibility(record != null && record.allowAddInocHisotry ? View.VISIBLE : View.GONE);
        List<RangeKey> items = new ArrayList<>();
        // A null record or a null log list gives an empty list and the no-data status.
        if (record != null && record.inoculateLogList != null) {
            for (InoculateRecord.VaccineInfo info : record.inoculateLogList) {
                items.add(new RangeKey(VaccineRecordAdapter.TYPE_VACCINE, info));
            }
        }
        adapter.setItems(items);
        if (items.isEmpty()) {
            emptyView.showStatus(R.drawable.r2, "暂无数据");
        } else {
            emptyView.hide();
        }
    }

    private void addRecords() {
        // Passes loadRecords as the save listener, so the list is fetched again after the dialog
        // saves.
        new VaccineRecordDialog((BaseActivity) getActivity(), childId).setOnSaveListener(this::loadRecords);
    }

    @Override
    public void onDetailClick(InoculateRecord.VaccineInfo item) {
        VaccineDetailActivity.start(getContext(), childId, item.vccId, item.vccName);
    }

    @Override
    public void onModifyTimeClick(InoculateRecord.VaccineInfo item) {
        Calendar calendar = Calendar.getInstance();
        // If the stored time does not parse, the picker opens on today instead.
        Date date = DateUtils2.parseDate(item.inoculateTime, "yyyy-MM-dd HH:mm:ss");
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog picker = new DatePickerDialog(getContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear() zeroes the time fields, so the new time is 00:00:00 of the picked day rather
            // than the current time of day.
            picked.clear();
            picked.set(year, month, day);
            submit(new RequestInoculateLog(item.vccId, item.idx, DateUtils2.formatDateTime(picked.getTime()), 1, item.sourceType, item.id));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days after today cannot be picked.
        picker.getDatePicker().setMaxDate(System.currentTimeMillis());
        picker.show();
    }

    @Override
    public void onDeleteClick(InoculateRecord.VaccineInfo item) {
        // A delete sends the record's existing time with the DELETE action, the same ids as a date
        // change, and the record's source type.
        submit(new RequestInoculateLog(item.vccId, item.idx, item.inoculateTime, RequestInoculateLog.DELETE, item.sourceType, item.id));
    }

    private void submit(RequestInoculateLog log) {
        // Loading is shown during the submit; both callbacks hide it.
        showLoading();
        VaccineRepository.getInstance().submitInoculateLogs(childId, Collections.singletonList(log), new ResultCallback<ResultEmpty>() {
            @Override
            public void onSuccess(int code, ResultEmpty data, boolean fromCache) {
                // hideLoading runs before the isAdded check, so the loading state ends even when
                // the fragment has left.
                hideLoading();
                if (isAdded()) {
                    loadRecords();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                hideLoading();
                // On failure the list is not reloaded and the server's message is shown as a
                // toast.
                ToastUtils.showToast(msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_vaccine_record;
    }
}
