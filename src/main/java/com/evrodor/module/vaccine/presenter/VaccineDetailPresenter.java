/*
 * Asks VaccineApi for two things and turns each answer into rows, which it adds to the host
 * fragment's adapter through insertSorted. Both loads can run independently. Each response is
 * dropped if it has no data or the fragment is no longer added. Errors are ignored, so a failed
 * load simply leaves its rows out.
 */
package com.evrodor.module.vaccine.presenter;

import android.text.TextUtils;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.inoculate.VaccineApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.vaccine.model.DetailLine;
import com.evrodor.module.vaccine.ui.VaccineListFragment;
import com.evrodor.module.vaccine.ui.adapter.VaccineItemAdapter;

import java.util.List;

/**
 * Fills a vaccine's description tab (VaccineListFragment): the vaccine's detail as label/value rows
 * (type 4) and the vaccines related to it for the child (a title row, type 5, then one row each, type 6).
 */
public class VaccineDetailPresenter {

    /**
     * View-type numbers wrapped in each RangeKey; the host's VaccineItemAdapter receives them with
     * the rows.
     */
    private static final int TYPE_DETAIL_LINE = 4;
    private static final int TYPE_RELATED_TITLE = 5;
    private static final int TYPE_RELATED_VACCINE = 6;

    /**
     * Source of the child id, item id, activity and list adapter, read at every load.
     */
    private final VaccineListFragment host;

    public VaccineDetailPresenter(VaccineListFragment host) {
        this.host = host;
    }

    /** The child's region and hospital choose the regional detail; without a child the general one. */
    public void loadDetail() {
        Long regionId = null;
        String hospitalId = null;
        User user = AccountManager.getInstance().getUser();
        // With no logged-in user or no matching child, both ids stay null and the request asks for
        // the general detail.
        Child child = user == null ? null : user.getChild(host.getChildId());
        if (child != null) {
            regionId = child.getRegionId();
            // The hospital id is sent as text, and a missing one stays null rather than becoming
            // the string "null".
            hospitalId = child.getHospitalId() == null ? null : String.valueOf(child.getHospitalId());
        }
        VaccineApi.getVaccineDetail(host.getActivity(), regionId, hospitalId, host.getItemId(), new TypedApiCallback<DBVaccineDetail>() {
            @Override
            public void onSuccess(ApiResponse<DBVaccineDetail> response) {
                DBVaccineDetail detail = response.getData();
                // The fragment can be detached while the request runs; adding rows then would
                // touch a list that is no longer shown.
                if (detail == null || !host.isAdded()) {
                    return;
                }
                // One row per field in this order; empty fields are skipped, so a detail without a
                // contraindications text yields four rows instead of five.
                addLine("接种效果", detail.getJzxg());
                addLine("接种禁忌", detail.getJzjjz());
                addLine("注意事项", detail.getJzzysx());
                addLine("不良反应", detail.getJzblfy());
                addLine("接种部位", detail.getInoculatePart());
            }

            // Failures leave the tab without detail rows and show no message.
            @Override
            public void onError(ApiException e) {
            }
        });
    }

    /** Related (replacing or conflicting) vaccines of the child; nothing is shown when there are none. */
    public void loadVaccineList() {
        VaccineApi.getRelatedVaccines(host.getActivity(), host.getChildId(), host.getItemId(), new TypedApiCallback<List<DBVaccine>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBVaccine>> response) {
                List<DBVaccine> vaccines = response.getData();
                // An empty result adds nothing at all, not even the title row.
                if (vaccines == null || vaccines.isEmpty() || !host.isAdded()) {
                    return;
                }
                VaccineItemAdapter adapter = host.getListAdapter();
                // The title goes in before the vaccine rows, one RangeKey per vaccine, each
                // carrying the DBVaccine as its tag.
                adapter.insertSorted(new RangeKey(TYPE_RELATED_TITLE));
                for (DBVaccine vaccine : vaccines) {
                    adapter.insertSorted(new RangeKey<>(TYPE_RELATED_VACCINE, vaccine));
                }
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    private void addLine(String label, String value) {
        // TextUtils.isEmpty treats null and "" alike, so either one drops the row.
        if (!TextUtils.isEmpty(value)) {
            host.getListAdapter().insertSorted(new RangeKey<>(TYPE_DETAIL_LINE, new DetailLine(label, value)));
        }
    }
}
