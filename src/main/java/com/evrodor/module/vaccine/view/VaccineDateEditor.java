/*
 * Lets the user change the date on a vaccination record by clicking a view. onClick opens a date
 * selector whose initial, minimum and maximum dates and mode come from the subclass. A picked date
 * is applied to a copy of the record, the subclass may adjust the copy through applyVaccine, and
 * the copy is sent as a one-item list to the child's updateVaccinationRecords. The original record
 * changes only once the update succeeds, when it is filled from the first returned record; the
 * listener then refreshes.
 */
package com.evrodor.module.vaccine.view;

import android.view.View;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.DateSelector;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 疫苗记录日期编辑器
 */
public abstract class VaccineDateEditor implements View.OnClickListener {
    /**
     * Serves as the selector's host and shows and hides the loading indicator around the update.
     */
    protected BaseActivity activity;
    private DBVaccine vaccine;
    private OnChangedListener listener;

    public VaccineDateEditor(BaseActivity activity, DBVaccine vaccine, OnChangedListener listener) {
        this.vaccine = vaccine;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        showDatePicker();
        Analytics.onEvent("vacc_xiugaijilv_c");
    }

    /**
     * 显示日期选择控件
     */
    protected void showDatePicker() {
        Date date = getSelectedDate(vaccine);
        Date minDate = getMinDate(vaccine);
        Date maxDate = getMaxDate(vaccine);
        DateSelector.show(activity, date, minDate, maxDate, getDateType(), new DateSelector.OnDateSetListener() {
            @Override
            public void onDateSet(int day, int month, int year) {
                // Any negative part aborts with a message and drops the pick; note that the
                // callback passes day, month, year in that order.
                if (day < 0 || month < 0 || year < 0) {
                    ToastUtils.showToast(R.string.mq);
                    return;
                }
                // Working on a copy keeps the shown record unchanged if the request fails.
                DBVaccine updateEntity = vaccine.copy();
                updateEntity.setInoculateTime(DateUtils2.formatDateTime(
                        DateUtils2.buildDate(year, month, day)));

                applyVaccine(updateEntity);
                // Expects the current user to have a child with the copy's id.
                Child child = AccountManager.getInstance().getUser()
                        .getChild(updateEntity.getChildId());
                List<DBVaccine> list = new ArrayList<>();
                list.add(updateEntity);
                activity.showLoading();
                child.updateVaccinationRecords(list, new ResultCallback<List<DBVaccine>>() {
                    @Override
                    public void onSuccess(int requestid, List<DBVaccine> entity, boolean fromCache) {
                        // An empty result still refreshes, leaving the original record as it was.
                        if (entity.size() > 0) {
                            vaccine.fill(entity.get(0));
                        }
                        listener.refresh2();
                        activity.hideLoading();
                    }

                    @Override
                    public void onFail(int requestid, String msg) {
                        ToastUtils.showToast(msg);
                        activity.hideLoading();
                    }
                });
            }

            @Override
            public void onCancel() {
                // Cancelling also triggers refresh2; a failed update only shows the message.
                listener.refresh2();
            }
        });
    }

    /**
     * 获取日期控件选中
     */
    protected abstract Date getSelectedDate(DBVaccine vaccine);

    protected abstract int getDateType();

    /**
     * 获取日期选择器最低日期
     */
    protected abstract Date getMinDate(DBVaccine vaccine);

    /**
     * 获取日期选择器最高日期
     */
    protected abstract Date getMaxDate(DBVaccine vaccine);

    protected abstract void applyVaccine(DBVaccine updateEntity);

    public interface OnChangedListener {
        public void refresh2();
    }
}
