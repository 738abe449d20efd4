/*
 * Lets the user pick vaccines for a child's next plan and hands the picks back to the calling
 * screen as an activity result. The child id and the current picks arrive as intent extras. The
 * adapter is seeded with those picks before it starts loading the options for the child's
 * hospital. The submit button's colour follows the adapter's selection count through the checked
 * listener. Submitting with nothing selected only shows a toast; otherwise the values of the
 * selected map are returned under the same extra key with RESULT_OK.
 */
package com.evrodor.module.vaccine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Map;

public class ChooseNextPlanVaccineActivity extends ActionBarActivity {

    private RoundRectTextView submitButton;
    private OptionalVaccineAdapter vaccineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);
        setTitle("选择接种疫苗");
        // The id defaults to -1 when the extra is absent; the screen goes on only if getChild
        // returns a child for it.
        long childId = getIntent().getLongExtra("childId", -1);

        // Raw list of the caller's current picks; getSerializableExtra gives null if the caller
        // did not put this extra.
        ArrayList list = (ArrayList) getIntent().getSerializableExtra("select_vaccine_list");

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // Returning before any view lookup means no listeners are attached on a screen that is
        // already closing.
        if (child == null) {
            finish();
            return;
        }
        submitButton=findViewById(R.id.gd);
        RecyclerView listView = (RecyclerView) findViewById(R.id.a8r);
        EmptyView emptyView = (EmptyView) findViewById(R.id.mt);
        listView.setLayoutManager(new LinearLayoutManager(this));

        vaccineAdapter = new OptionalVaccineAdapter();
        listView.setAdapter(vaccineAdapter);
        vaccineAdapter.updateNextVaccines(list);
        vaccineAdapter.setEmptyView(emptyView);

        // Options are requested for this child and the child's hospital id, after the earlier
        // picks were handed to the adapter.
        vaccineAdapter.loadOptionalVaccines(childId, child.getHospitalId(), null);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map selected = vaccineAdapter.getSelectedVaccines();
                if (selected.size() == 0) {
                    ToastUtils.showToast("请选择疫苗~");
                    return;
                }

                Intent intent = new Intent();

                // Only the map's values are returned, copied into a new ArrayList so the extra
                // goes in as a Serializable list; the keys are dropped.
                intent.putExtra("select_vaccine_list", new ArrayList(selected.values()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        vaccineAdapter.setListener(new OptionalVaccineAdapter.OnVaccineCheckedListener() {
            @Override
            public void onVaccineChecked(AppointmentOptionalVaccine vaccine, boolean isChecked) {
                updateSubmitButton();
            }
        });
        // Run once up front so the colour matches any selection already present before the first
        // check event fires.
        updateSubmitButton();
    }

    /**
     * Colour e0 marks a non-empty selection and c7 an empty one; the click handler still rejects
     * an empty selection on its own.
     */
    private void updateSubmitButton() {
        if (vaccineAdapter.getSelectedVaccines().size() > 0) {
            submitButton.setRectColor(getResources().getColor(R.color.e0));
        } else {
            submitButton.setRectColor(getResources().getColor(R.color.c7));
        }
    }
}
