/*
 * Feeding pages call saveRecord with the values they collected. It shows loading, sends the values
 * together with recordId to GrowService.updateGrowRecord, and on success ends in onRecordSaved
 * with the list type derived from typeCode.
 */
package com.evrodor.module.grow.ui;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.GrowthLog;

/**
 * Base of the feeding pages (bottle, complementary food) that store a feeding log: adds the record,
 * or edits the one being shown (recordId), and on success opens the list of its type.
 */
public abstract class GrowRecordSaveFragment extends GrowRecordBaseFragment {

    /**
     * Saves a feeding log through GrowService.updateGrowRecord, whose arguments are the feeding
     * log's total, assisted food (JSON), remark, stock and log id.
     */
    protected void saveRecord(final int typeCode, String recordTime, Long total, String assistedFood, String remark,
                              Integer stock, long childId) {
        showLoading();
        // The childId argument is what gets sent, not the fragment's own childId field.
        GrowService.getInstance().updateGrowRecord(childId, typeCode, recordTime, total, assistedFood, remark, stock,
                recordId, new ResultCallback<ResultGrowRecord>() {
                    @Override
                    public void onSuccess(int code, ResultGrowRecord data, boolean fromCache) {
                        hideLoading();
                        // The response data is not read; only the type derived from typeCode
                        // decides which list opens.
                        onRecordSaved(GrowthLog.getType(typeCode));
                    }

                    @Override
                    public void onFail(int code, String message) {
                        hideLoading();
                        // Loading is hidden on both paths; on failure the page stays open with its
                        // input.
                        ToastUtils.showToast(message);
                    }
                });
    }
}
