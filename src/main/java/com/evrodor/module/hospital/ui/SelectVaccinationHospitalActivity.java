/*
 * Lets the user pick the vaccination hospital for the child whose id arrives in the intent extra
 * "childId", closing at once if the signed-in user has no such child. The search area comes from
 * the located area or, if location fails, from the child's region, and each reload pages hospitals
 * from HospitalApi into the adapter. Once the views are bound, the child's current hospital is
 * shown as a card and the child's own hospital list is loaded. Tapping a hospital checks the
 * vaccination plan on the server and may ask for confirmation. It then updates the child's
 * hospital, syncs the child's data and finishes with RESULT_OK.
 */
package com.evrodor.module.hospital.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.hospital.adapter.BaseHospitalAdapter;
import com.evrodor.module.hospital.adapter.ChildVaccineHospitalAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

@Route(path = "/hospital/activity/select_vaccination_hospital")
public class SelectVaccinationHospitalActivity extends AreaSearchHospitalActivity {
    /**
     * Stays -1 when the intent carries no id, because getLongExtra returns the -1 default given on
     * the next line.
     */
    private long childId = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        childId = getIntent().getLongExtra("childId", -1);
        // The user must own this child; otherwise the screen finishes before any lookup or request
        // is made.
        if (!AccountManager.getInstance().getUser().hasChild((childId))) {
            finish();
            // Android requires super.onCreate on every path, even one that has just called finish.
            super.onCreate(savedInstanceState);
            return;
        }
        // Runs only after the child check; for an unknown child the base class is created only
        // on a screen that is already finishing.
        super.onCreate(savedInstanceState);
        trackEvent("index_hospital_search_v", null, null);
    }

    @Override
    public BaseHospitalAdapter createAdapter() {
        return new ChildVaccineHospitalAdapter();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.sp;
    }

    @Override
    public void onLocationSuccess(DBArea dbArea, LocationManager.LocationInfo info) {
        super.onLocationSuccess(dbArea, info);
        if (isFinishing()) {
            return;
        }
        // The located area replaces any earlier area on both the field and the search view, then
        // the list reloads for it.
        areaId = dbArea.getId();
        searchView.setAreaId(areaId);
        searchView.setAreaText(dbArea.getName());
        reloadData();
    }

    @Override
    public void onLocationFailed() {
        DBArea dbArea = null;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            areaId = child.getRegionId();
            dbArea = RegionDataLoader.getInstance().getArea(areaId);
        }
        if (dbArea != null) {
            searchView.setAreaText(dbArea.getName());
        } else {
            areaId = null;
        }
        searchView.setAreaId(areaId);
        reloadData();
    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            if (child.isSynchronized()) {
                searchView.setTitle(R.string.oc);
            } else {
                if (child.getVaccinationHospital() == null) {
                    searchView.setTitle(R.string.oq);
                } else {
                    searchView.setTitle(R.string.pd);
                }
            }
        } else {
            searchView.setTitle(R.string.oq);
        }
    }

    @Override
    protected void dismissLoading() {
        // After the base view setup, the child (possibly null) is bound to the adapter; for a
        // known child the current-hospital card is filled and the child's hospitals are requested.
        super.dismissLoading();
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        adapter.bindChild(child);
        if (child != null) {
            showVaccinationHospital(child.getVaccinationHospital());
            loadChildHospitals(child.getId());
        }
    }

    @Override
    protected void loadHospitals(int page, int pageSize, Double latitude, Double longitude) {
        // the pending hospital code is used for this request only
        String hospitalCodeCopy = hospitalCode;
        hospitalCode = null;
        HospitalApi.searchHospitals(hospitalName, hospitalCodeCopy, areaId, latitude, longitude, page, pageSize,
                new TypedApiCallback<List<Hospital>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<Hospital>> response) {
                        List<Hospital> hospitals = response.getData();
                        adapter.setPagedHospitals(hospitals);
                    }

                    @Override
                    public void onError(ApiException e) {
                        adapter.onLazyError(e.getDetail());
                    }
                });
    }

    /**
     * The result replaces the adapter's list through setHospitals; errors are left to
     * TypedApiCallback's default onError.
     */
    private void loadChildHospitals(Long childId) {
        HospitalApi.getHospitalsByChildId(this, childId, new TypedApiCallback<List<Hospital>>() {
            @Override
            public void onSuccess(ApiResponse<List<Hospital>> response) {
                adapter.setHospitals(response.getData());
            }
        });
    }

    @Override
    protected void reloadData() {
        adapter.refresh();
    }

    @Override
    public void onHospitalClick(final Hospital hospital) {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null && child.isSynchronized()) {
            IconTextDialog.present(this, R.string.ho, null);
        } else {
            showLoading();
            ChildApi.checkVaccinationPlan(this, childId, hospital.getId(), hospital.getRegionId(), new TypedApiCallback<Boolean>() {
                @Override
                public void onSuccess(ApiResponse<Boolean> response) {
                    // A null answer counts as false. True means the change affects the vaccination
                    // plan, so the user must confirm a warning before the change is sent.
                    if (response.getData() != null && response.getData()) {
                        hideLoading();
                        IconTextDialog.present(SelectVaccinationHospitalActivity.this, "请谨慎修改，变更后会重新加载接种本", "确定", "取消", new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                changeVaccinationHospital(hospital);
                                return super.onConfirm();
                            }
                        });
                    } else {
                        Child child = AccountManager.getInstance().getUser().getChild(childId);
                        // With no current hospital the change is sent at once and loading stays
                        // visible. With an existing hospital the user is asked to confirm
                        // replacing it.
                        if (child == null || child.getVaccinationHospital() == null) {
                            changeVaccinationHospital(hospital);
                        } else {
                            hideLoading();
                            IconTextDialog.present(SelectVaccinationHospitalActivity.this, "宝宝已有接种单位，确定修改为新的接种单位？", "确定", "取消", new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    changeVaccinationHospital(hospital);
                                    return super.onConfirm();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(ApiException e) {
                    super.onError(e);
                    hideLoading();
                }
            });
        }
    }

    /**
     * Sends the new hospital id. On success the card and adapter are updated first, then the local
     * child record, and the screen closes only after the child sync calls back. If the child has
     * vanished, loading is hidden and the screen stays open.
     */
    private void changeVaccinationHospital(final Hospital hospital) {
        showLoading();

        ChildApi.updateHospitalId(childId, hospital.getId(), new TypedApiCallback<ResultModifyChildInfo>() {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                showVaccinationHospital(hospital);
                adapter.setHospitalId(hospital.getId());
                if (child != null) {
                    child.updateVaccinationHospital(hospital, true);
                    child.syncBaseAndVaccinationInfo(new Runnable() {
                        @Override
                        public void run() {
                            finishChange();
                        }
                    });
                } else {
                    hideLoading();
                }
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<ResultModifyChildInfo> response) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.updateVaccinationHospital(hospital, true);
                    child.syncBaseAndVaccinationInfo(null);
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                hideLoading();
            }
        });
    }

    private void finishChange() {
        // The isFinishing guard avoids setting a result on, and finishing, a screen that is
        // already closing.
        hideLoading();
        if (!isFinishing()) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    private void showVaccinationHospital(Hospital hospital) {
        // A null hospital hides the whole card. The date row shows only for a non-empty date
        // string, and the address row shows for any non-null address, including an empty one.
        if (hospital == null) {
            findViewById(R.id.a0i).setVisibility(View.GONE);
        } else {
            findViewById(R.id.a0i).setVisibility(View.VISIBLE);

            TextView tvVaccinationHospitalName = (TextView) findViewById(R.id.rz);
            TextView tvVaccinationHospitalAddress = (TextView) findViewById(R.id.an);
            View addressLayout = findViewById(R.id.ap);
            TextView tvVaccinationHospitalDate = (TextView) findViewById(R.id.ac5);
            View tvVaccinationHospitalDateLayout = findViewById(R.id.ac6);

            tvVaccinationHospitalName.setText(hospital.getName());

            String vaccinatedDateString = hospital.getVaccinatedDateString();

            if (!TextUtils.isEmpty(vaccinatedDateString)) {
                tvVaccinationHospitalDateLayout.setVisibility(View.VISIBLE);
                tvVaccinationHospitalDate.setText(vaccinatedDateString);
            } else {
                tvVaccinationHospitalDateLayout.setVisibility(View.GONE);
            }

            if (hospital.getAddress() != null) {
                addressLayout.setVisibility(View.VISIBLE);
                tvVaccinationHospitalAddress.setText(hospital.getAddress());
            } else {
                addressLayout.setVisibility(View.GONE);
            }

            // A new listener is set on every call, so tapping opens the details of the hospital
            // shown last, passing false as the last argument.
            findViewById(R.id.a0i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HospitalRouter.openHospitalDetail(SelectVaccinationHospitalActivity.this, childId, hospital, false);
                }
            });
        }
    }
}
