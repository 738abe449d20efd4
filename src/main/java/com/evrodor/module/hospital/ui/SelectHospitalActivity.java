/*
 * Lets the user change an existing child's vaccination unit, searching hospitals within an area
 * and showing the child's current unit as a card. The child comes from the account by the
 * "childId" extra, and the screen closes at once if that child is unknown. The area starts from
 * the child's region (restoreArea) or from the user's area choice, and each change refreshes the
 * paged list, which loads through searchHospitals. Picking a hospital first asks the server
 * whether the vaccination plan would change, asks for confirmation where needed, then submits. The
 * screen finishes with RESULT_OK only after the child's full sync completes.
 */
package com.evrodor.module.hospital.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.manager.ChildSyncManager;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.service.areasearch.AreaSearchEvents;
import com.evrodor.module.base.model.service.area.AreaManager;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.HospitalRouter;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.List;

@Route(path = "/hospital/activity/select_hospital")
public class SelectHospitalActivity extends AreaSearchHospitalActivity {
    /**
     * Stays -1 when the extra is missing, and the hasChild check in onCreate then closes the
     * screen.
     */
    private long childId = -1;

    private ChildSyncManager.SyncListener modifyFinishListener;

    @Override
    protected void onCreate(Bundle bundle) {
        childId = getIntent().getLongExtra("childId", -1);
        // The child must be known locally; otherwise the screen closes, still calling
        // super.onCreate as the framework requires.
        if (!AccountManager.getInstance().getUser().hasChild(childId)) {
            finish();
            super.onCreate(bundle);
            return;
        }
        super.onCreate(bundle);

        logEvent("index_hospital_search_v", null, null);
    }

    @Override
    public void onAreaSelected(DBArea area, AreaSearchEvents.AreaSelectedListener requester) {
        super.onAreaSelected(area, requester);
        // The base handler may have finished the activity, so nothing is touched after that.
        if (isFinishing()) {
            return;
        }
        areaId = area.getId();
        areaHeaderView.setAreaId(areaId);
        areaHeaderView.showAreaName(area.getName());
        refreshHospitalList();
    }

    @Override
    public void restoreArea() {
        DBArea area = null;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            // The area starts from the child's stored region, looked up in the local area data.
            areaId = child.getRegionId();
            area = AreaManager.getInstance().getArea(areaId);
        }

        if (area == null) {
            // An unknown region clears areaId, so later searches send a null area and the header
            // shows no area name.
            areaId = null;
        } else {
            areaHeaderView.showAreaName(area.getName());
        }

        areaHeaderView.setAreaId(areaId);

        refreshHospitalList();
    }

    @Override
    protected void updateTitle() {
        super.updateTitle();
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            // Three title cases: a synchronized child gets p4, an unsynchronized child with a unit
            // gets q4, and one without a unit, or no child at all, gets pc.
            if (child.isSynchronized()) {
                areaHeaderView.setTitle(R.string.p4);
            } else {
                if (child.getHospital() == null) {
                    areaHeaderView.setTitle(R.string.pc);
                } else {
                    areaHeaderView.setTitle(R.string.q4);
                }
            }
        } else {
            areaHeaderView.setTitle(R.string.pc);
        }

    }

    @Override
    protected void refreshChildInfo() {
        super.refreshChildInfo();
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // The adapter is bound even when the child is null. Only a known child gets the card and
        // the extra list of its own hospitals.
        hospitalListAdapter.bindChild(child);
        if (child != null) {
            bindHospitalCard(child.getHospital());
            loadChildHospitals(child.getId());
        }
    }

    @Override
    protected void searchHospitals(int page, int pageSize, Double latitude, Double longitude) {
        // 只在下一次请求中使用一次
        String tag = pendingTag;
        // Clearing the tag here means only the first page request after it was set carries the
        // tag; later pages and refreshes do not.
        pendingTag = null;
        HospitalApi.searchHospitals(keyword, tag, areaId, latitude, longitude, page, pageSize, new TypedApiCallback<com.evrodor.module.base.api.response.ApiResponse<List<Hospital>>>() {
            @Override
            public void onSuccess(com.evrodor.module.base.api.response.ApiResponse<List<Hospital>> ra) {
                List<Hospital> hospitals = ra.getData();
                hospitalListAdapter.setPagedHospitals(hospitals);
            }

            @Override
            public void onError(ApiException error) {
                hospitalListAdapter.onLazyError(error.getDetail());
            }
        });
    }

    private void loadChildHospitals(Long id) {
        // Only success is handled here, so failures fall to the callback's default handling and
        // the list is left as it was.
        HospitalApi.getHospitalsByChildId(this, id, new TypedApiCallback<com.evrodor.module.base.api.response.ApiResponse<List<Hospital>>>() {
            @Override
            public void onSuccess(com.evrodor.module.base.api.response.ApiResponse<List<Hospital>> ra) {
                List<Hospital> hospitals = ra.getData();
                hospitalListAdapter.setHospitals(hospitals);
            }
        });
    }


    @Override
    protected void refreshHospitalList() {
        hospitalListAdapter.refresh();
    }

    @Override
    public void onHospitalClick(final Hospital hospital) {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // A synchronized child's unit cannot be changed here; the user only sees a message.
        if (child != null && child.isSynchronized()) {
            IconTextDialog.present(this, R.string.hs, null);
        } else {
            showLoading();
            ChildApi.checkVaccinationPlan(this, childId, hospital.getId(), hospital.getRegionId(), new TypedApiCallback<com.evrodor.module.base.api.response.ApiResponse<Boolean>>() {
                @Override
                public void onSuccess(com.evrodor.module.base.api.response.ApiResponse<Boolean> ra) {
                    // A true answer means the new unit changes the vaccination plan, so the user
                    // must confirm a reload of the vaccination book first. Loading is hidden
                    // before any dialog, so cancelling leaves no spinner.
                    if (ra.getData() != null && ra.getData()) {
                        hideLoading();
                        IconTextDialog.present(SelectHospitalActivity.this, "请谨慎修改，变更后会重新加载接种本", "确定", "取消", new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                submitHospital(hospital);
                                return super.onConfirm();
                            }
                        });
                    } else {
                        // The child is read again because it may have changed during the request.
                        // Without an existing unit the change is submitted directly, and the
                        // spinner stays up into submitHospital.
                        Child child = AccountManager.getInstance().getUser().getChild(childId);
                        if (child != null && child.getHospital() != null) {
                            hideLoading();
                            IconTextDialog.present(SelectHospitalActivity.this, "宝宝已有接种单位，确定修改为新的接种单位？", "确定", "取消", new DialogListener.DialogCallback() {
                                @Override
                                public boolean onConfirm() {
                                    submitHospital(hospital);
                                    return super.onConfirm();
                                }
                            });
                        } else {
                            submitHospital(hospital);
                        }
                    }
                }

                @Override
                public void onError(ApiException error) {
                    super.onError(error);
                    hideLoading();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout resource for this screen.
        return R.layout.sc;
    }

    private void submitHospital(final Hospital hospital) {
        showLoading();
        ChildApi.updateHospitalId(childId, hospital.getId(), new TypedApiCallback<com.evrodor.module.base.api.response.ApiResponse<ResultModifyChildInfo>>() {
            @Override
            public void onSuccessWhenActivityFinishing(com.evrodor.module.base.api.response.ApiResponse<ResultModifyChildInfo> ra) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.updateHospital(hospital, true);
                    child.syncAll(null, true);
                }
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                hideLoading();
            }

            @Override
            public void onSuccess(com.evrodor.module.base.api.response.ApiResponse<ResultModifyChildInfo> ra) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                // The card and list selection update at once, before the sync finishes.
                bindHospitalCard(hospital);
                hospitalListAdapter.setHospitalId(hospital.getId());
                if (child != null) {
                    child.updateHospital(hospital, true);
                    if (modifyFinishListener == null) {
                        // The listener is created once and reused across submits. It hides loading
                        // and returns RESULT_OK only when the sync ends, unless the activity is
                        // already finishing.
                        modifyFinishListener = new ChildSyncManager.SyncListener() {
                            @Override
                            public void onFinish(ChildSyncManager.SyncResult result) {
                                hideLoading();
                                if (!isFinishing()) {
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                }
                            }
                        };
                    }
                    child.syncAll(modifyFinishListener, true);
                } else {
                    // Without a local child no sync runs, so the screen stays open with no result
                    // set.
                    hideLoading();
                }
            }
        });
    }

    private void bindHospitalCard(final Hospital hospital) {
        if (hospital == null) {
            // With no unit the whole card is hidden, and its click listener from an earlier
            // binding is left in place.
            findViewById(R.id.a0e).setVisibility(View.GONE);
        } else {
            findViewById(R.id.a0e).setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.rx);
            TextView address = (TextView) findViewById(R.id.ao);
            View addressLayout = findViewById(R.id.aq);
            TextView vaccinatedTime = (TextView) findViewById(R.id.abv);
            View vaccinatedTimeLayout = findViewById(R.id.abw);

            title.setText(hospital.getName());

            String vaccinatedTimeStr = hospital.getVaccinatedDateString();
            // The date row shows only for a non-empty string. The address row below is hidden only
            // for null, so an empty address still shows an empty row.
            if (!TextUtils.isEmpty(vaccinatedTimeStr)) {
                vaccinatedTimeLayout.setVisibility(View.VISIBLE);
                vaccinatedTime.setText(vaccinatedTimeStr);
            } else {
                vaccinatedTimeLayout.setVisibility(View.GONE);
            }


            if (hospital.getAddress() != null) {
                addressLayout.setVisibility(View.VISIBLE);
                address.setText(hospital.getAddress());
            } else {
                addressLayout.setVisibility(View.GONE);
            }

            findViewById(R.id.a0e).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail page for this hospital in the context of the current child.
                    HospitalRouter.openHospitalDetail(SelectHospitalActivity.this, childId, hospital, false);
                }
            });
        }
    }
}
