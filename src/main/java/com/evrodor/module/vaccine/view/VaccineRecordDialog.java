/*
 * Bottom sheet that lets the user mark vaccines the child has already received. On construction it
 * resolves the child, inflates the sheet and loads the region's vaccine rules. Vaccines the child
 * is already old enough for are grouped by age in SectionedVaccineAdapter and pre-ticked. The
 * confirm button gathers every ticked RuleVaccine into inoculation logs and submits them; on
 * success the sheet closes and the save listener is told. setOnSaveListener is also what shows the
 * sheet and starts the timer whose duration dismiss reports.
 */
package com.evrodor.module.vaccine.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.request.RequestMultipleInoculateLog;
import com.evrodor.module.base.api.response.result.ResultEmpty;
import com.evrodor.module.base.api.response.result.ResultRuleVaccine;
import com.evrodor.module.base.camera.ScreenUtil;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.RuleVaccine;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.vaccine.presenter.VaccineHeaderItem;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class VaccineRecordDialog implements View.OnClickListener {
    private final Child child;
    private final BaseActivity activity;
    private ActionSheetDialog dialog;
    private EmptyView emptyView;
    private OnSaveListener listener;
    private SectionedVaccineAdapter adapter;
    private long showStartTime;

    public VaccineRecordDialog(BaseActivity activity, Long childId) {
        this.activity = activity;
        Long selChild = childId;
        // -1 means the currently selected child; the lookup may still yield null, which the later
        // uses of child check for.
        if (childId == -1) {
            selChild = AccountManager.getInstance().getUser().getCurrentChildId();
        }
        child = AccountManager.getInstance().getUser().getChild(selChild);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.f5, null);

        ViewGroup container = (ViewGroup) view.findViewById(R.id.a_n);
        // The list area is three quarters of the screen height, e.g. 1600 px gives 1200 px.
        container.getLayoutParams().height = ScreenUtil.getScreenHeight(activity) * 3 / 4;
        view.requestLayout();

        dialog = ActionSheets.showCustomView(activity, view);

        emptyView = (EmptyView) view.findViewById(R.id.mt);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.a8r);

        view.findViewById(R.id.aj7).setOnClickListener(this);
        view.findViewById(R.id.akj).setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new SectionedVaccineAdapter();
        recyclerView.setAdapter(adapter);

        loadVaccinePlan();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aj7) {
            dismiss();
        } else if (v.getId() == R.id.akj) {
            submit();
            Analytics.onEvent("vacc_record_perfect_confirm_c");
        }
    }

    private void submit() {
        List<VaccineHeaderItem> items = adapter.getItems();

        List<RequestMultipleInoculateLog> logs = new ArrayList<>();

        // Ticks live on the RuleVaccine objects themselves, set by the check items, so reading
        // isChecked here gives the user's current choice.
        for (VaccineHeaderItem item : items) {
            if (item.data != null) {
                List<RuleVaccine> vaccines = (List<RuleVaccine>) item.data;
                for (RuleVaccine vaccine : vaccines) {
                    if (vaccine != null && vaccine.isChecked) {
                        RequestMultipleInoculateLog log = new RequestMultipleInoculateLog(vaccine.vccId, vaccine.vccName,
                                vaccine.clsType, vaccine.clsId, vaccine.minMonth, vaccine.minDay, vaccine.feeType);
                        logs.add(log);
                    }
                }
            }
        }

        // With nothing ticked, no request is sent and the user is asked to choose.
        if (!logs.isEmpty()) {
            saveInoculation(logs);
        } else {
            ToastUtils.showToast("请您选择已接种的疫苗");
        }
    }

    private void saveInoculation(List<RequestMultipleInoculateLog> logs) {
        activity.showLoading();
        // Without a child the request goes out with a null id.
        Long childId  = null;
        if(child != null){
            childId = child.getId();
        }
        VaccineRepository.getInstance().submitMultipleInoculateLogs(childId, logs, new ResultCallback<ResultEmpty>() {
            @Override
            public void onSuccess(int requestid, ResultEmpty data, boolean fromCache) {
                activity.hideLoading();
                dismiss();
                if (listener != null) {
                    listener.onSaveInoculationSuccess();
                }
            }

            @Override
            public void onFail(int requestid, String msg) {
                activity.hideLoading();
                ToastUtils.showToast(msg);
            }
        });
    }

    private void loadVaccinePlan() {

        // The empty view is shown before the request and hidden only when plans arrive; a null,
        // missing or empty plan list shows a no-data status, and a failure shows an error whose
        // retry reruns this method.
        emptyView.showEmptyLayout();

        Long cityId = null;
        if(child != null){
            cityId = child.getRegionId();
        }
        VaccineRepository.getInstance().fetchRuleVaccines(cityId, new ResultCallback<ResultRuleVaccine>() {

            @Override
            public void onSuccess(int requestid, ResultRuleVaccine data, boolean fromCache) {
                if (data == null || data.inocPlanList == null || data.inocPlanList.isEmpty()) {
                    emptyView.showStatus(R.drawable.r2, "暂无数据哦~");
                } else {
                    emptyView.hide();
                    showPlan(data);
                }
            }

            @Override
            public void onFail(int requestid, String msg) {
                emptyView.showErrorStatus(msg, view -> {
                    onRetry();
                });
            }
        });
    }

    private void onRetry() {
        loadVaccinePlan();
    }

    private void showPlan(ResultRuleVaccine data) {
        if (data.inocPlanList == null) {
            return;
        }
        List<VaccineHeaderItem> itemList = new ArrayList<>();

        String currentAge = null;
        List<RuleVaccine> currentList = null;

        for (RuleVaccine vaccine : data.inocPlanList) {
            if (isDueNow(vaccine)) {
                // Sections follow the response order: a new header starts whenever ageGroup
                // differs from the previous due vaccine's, so one age group appearing in two
                // separate runs gives two sections. currentAge starts null, so the first due
                // vaccine always opens a section before anything is added.
                if (!vaccine.ageGroup.equals(currentAge)) {
                    currentAge = vaccine.ageGroup;
                    currentList = new ArrayList<>();

                    VaccineHeaderItem item = new VaccineHeaderItem(SectionedVaccineAdapter.TYPE_GROUP);
                    item.text = currentAge;
                    item.data = currentList;
                    itemList.add(item);
                }
                // Due vaccines start ticked, so confirming without changes records all of them.
                vaccine.isChecked = true;
                currentList.add(vaccine);
            }
        }
        // The footer is added even when no vaccine is due, in which case it is the only row.
        itemList.add(new VaccineHeaderItem(SectionedVaccineAdapter.TYPE_FOOTER));

        adapter.setItems(itemList);

    }

    private boolean isDueNow(RuleVaccine vaccine) {
        // Only class type 1 vaccines with a known child can be due. Age is read as years, months,
        // days: a child of 1 year 2 months 5 days has 14 months, so a vaccine at 14 months 3 days
        // is due and one at 14 months 10 days is not.
        if (vaccine.clsType == 1 && child != null) {
            int[] age = child.getYmd();

            int totalMonth = age[0] * 12 + age[1];

            return totalMonth > vaccine.minMonth || (totalMonth == vaccine.minMonth && age[2] >= vaccine.minDay);

        }
        return false;
    }

    /**
     * The sheet is shown only through this call, so callers set the listener once they are ready
     * to display it.
     */
    public void setOnSaveListener(OnSaveListener listener) {
        this.listener = listener;
        if (dialog != null) {
            dialog.show();
            showStartTime = System.currentTimeMillis();
        }
    }

    /**
     * The view event carries the time elapsed since setOnSaveListener showed the sheet.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            long time = System.currentTimeMillis() - showStartTime;
            EventBuilder.create("vacc_record_perfect_vaccine_v").withDuration(time).send();
        }
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    public interface OnSaveListener {
        void onSaveInoculationSuccess();
    }
}
