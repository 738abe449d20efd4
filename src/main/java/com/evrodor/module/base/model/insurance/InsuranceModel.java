/*
 * Forwards vaccine and insurance lookups through one lazily created instance. It adapts the
 * caller's ResultCallback into the ApiCallback that VccInsuranceApi expects.
 */
package com.evrodor.module.base.model.insurance;

import com.evrodor.module.base.api.response.result.AppointmentInsuranceInfo;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;

import java.util.List;

/**
 * DESC：保险数据模型
 */
public class InsuranceModel {
    private InsuranceModel() {
    }

    private static InsuranceModel instance;

    public static InsuranceModel getInstance() {
        // The instance is created on the first getInstance call and reused after that.
        if (instance == null) {
            instance = new InsuranceModel();
        }
        return instance;
    }

    /**
     * 获取疫苗和保险的信息
     *
     * @param cid
     * @param hid
     * @param appointDate
     * @param callback
     */
    public void loadVccInsuranceInfo(Long cid, Long hid, List<String> vids, String appointDate, ResultCallback<AppointmentInsuranceInfo> callback) {
        // The anonymous subclass adds nothing; it only wraps the given callback.
        VccInsuranceApi.getVccInsuranceInfo(cid, hid, vids, appointDate, new ApiCallback<AppointmentInsuranceInfo>(callback) {

        });
    }
}
