/*
 * Loads a hospital's vaccine inventory for a region, shows it as a selectable list and returns the
 * chosen vaccines. loadInventory shows the empty view while the request runs, builds the list
 * adapter and hooks its selection callback to updateButtonState. Errors show a message whose retry
 * action calls loadInventory again. Confirming puts the values of the adapter's selected map into
 * the result.
 */
package com.evrodor.module.appointment.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.AppointmentApi;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalInventoryV2;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Map;

public class SelectAppointmentVaccineActivity extends ActionBarActivity implements View.OnClickListener {

    private long hospitalId;
    private long regionId;

    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private RoundRectTextView confirmButton;
    private VaccineListAdapter vaccineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_appointment_vaccine);
        setTitle("选择疫苗");

        // Both ids default to -1 when the intent lacks them.
        hospitalId = getIntent().getLongExtra("hospitalId", -1);
        regionId = getIntent().getLongExtra("regionId", -1);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = (EmptyView) findViewById(R.id.empty_view);

        confirmButton = (RoundRectTextView) findViewById(R.id.button);
        confirmButton.setOnClickListener(this);
        // No adapter exists yet at this point, so the button starts in the theme color.
        updateButtonState();

        loadInventory();
    }

    private void loadInventory() {
        emptyView.showEmptyLayout();
        AppointmentApi.getHospitalInventory(hospitalId, regionId, new TypedApiCallback<ResultHospitalInventoryV2>() {
            @Override
            public void onSuccess(ApiResponse<ResultHospitalInventoryV2> response) {
                if (response.getData() != null) {
                    ResultHospitalInventoryV2 result = response.getData();
                    // vccs is preferred; vccPlans is used when vccs is null or empty.
                    if (result.vccs != null && result.vccs.size() > 0) {
                        vaccineAdapter = new VaccineListAdapter(result.vccs);
                    } else {
                        vaccineAdapter = new VaccineListAdapter(result.vccPlans);
                    }
                    vaccineAdapter.setOnSelectionChangedListener(new VaccineListAdapter.OnSelectionChangedListener() {
                        @Override
                        public void onSelectionChanged() {
                            updateButtonState();
                        }
                    });
                    recyclerView.setAdapter(vaccineAdapter);
                }
                // The empty view is also hidden when the response has no data, which leaves the
                // list blank.
                emptyView.hide();
            }

            @Override
            public void onError(ApiException error) {
                // Network failures show a generic message, and other failures show the server's
                // detail; both offer retry.
                if (error.isNetworkError()) {
                    emptyView.showErrorStatus(getString(R.string.ec), retryListener);
                } else {
                    emptyView.showStatusAction(R.drawable.prompt_server_error, error.getDetail(), retryListener);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            // The map is null until the inventory has loaded, and that case shows the same prompt
            // as an empty selection.
            Map map = vaccineAdapter == null ? null : vaccineAdapter.getSelectedVaccines();
            if (map == null || map.size() == 0) {
                ToastUtils.show("请选择接种计划疫苗~");
            } else {
                Intent intent = new Intent();
                // Only the map's values are returned; the keys are dropped.
                intent.putExtra("select_vaccine_list", new ArrayList(map.values()));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadInventory();
        }
    };

    /**
     * The button turns gray only when an adapter exists and nothing is selected. Before the load,
     * it keeps the theme color.
     */
    private void updateButtonState() {
        if (vaccineAdapter != null && vaccineAdapter.getSelectedVaccines().size() == 0) {
            confirmButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
        } else {
            confirmButton.setRectColor(getResources().getColor(R.color.theme_color));
        }
    }
}
