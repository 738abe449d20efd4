/*
 * Shows a vaccine picker for booking an appointment for a child at a hospital, and reports the
 * chosen vaccines through OnChooseListener. bind() sets up the bottom bar, the skip view and the
 * hospital name. It then shows the given plan vaccines at once, or asks AppointmentRepository for
 * a vaccine list. Fetched lists get free-insurance explanations written onto their items before a
 * new adapter is built. Two display modes share one RecyclerView: a class list with a clickable
 * sticky class header, or a plan list with a section-header decoration. The submit button's colour
 * tracks whether the current adapter holds any selection.
 */
package com.evrodor.module.appointment.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.oubowu.stickyitemdecoration.StickyHeadContainer;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.appointment.presenter.VaccineChipViews;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultAppointmentVaccineList;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.ClassVaccine;
import com.evrodor.module.base.model.vo.FreeVccInsurancesInfo;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.ui.PageTrackingView;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Doubles as the click listener for the submit and skip views; onClick tells them apart by view
 * id.
 */
public class AppointmentChooseVaccineView extends PageTrackingView<AppointmentChooseVaccineView.ViewState> implements View.OnClickListener {


    private OnChooseListener listener;
    private TextView titleText;

    private EmptyView emptyView;
    private RecyclerView vaccineRecyclerView;
    private BaseVaccineAdapter vaccineAdapter;
    private RoundRectTextView submitButton;
    private View skipView;
    private FlexboxLayout selectedVaccineLayout;
    private View toggleView;
    private TextView hospitalNameText;
    private View bottomBar;
    /**
     * At most one of these two decorations is attached at a time, because each list setup removes
     * both before adding its own.
     */
    private com.sticky.header.StickyHeaderDecoration sectionDecoration;
    private com.oubowu.stickyitemdecoration.StickyItemDecoration stickyDecoration;
    private StickyHeadContainer stickyHeader;
    /**
     * Adapter position last reported by the sticky header's data callback; clicking the header
     * toggles the class at this position.
     */
    private int selectedIndex;


    public AppointmentChooseVaccineView(Context context) {
        super(context);
    }

    public AppointmentChooseVaccineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointmentChooseVaccineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnAppointmentChooseVaccineListener(OnChooseListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout and caches every child view; the other methods dereference these fields
     * without null checks, so they depend on this having run first.
     */
    @Override
    protected void onFirstBind() {
        inflate(getContext(), R.layout.dz, this);

        toggleView = findViewById(R.id.rs);
        hospitalNameText = findViewById(R.id.rz);
        bottomBar = findViewById(R.id.aeq);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the toggle be clicked before a listener is set, with no
                // effect.
                if (listener != null) {
                    listener.onToggleClick();
                }
            }
        });


        // The title id comes from a library's R class, not this app's R.
        titleText = findViewById(com.umeng.R.id.title);
        vaccineRecyclerView = findViewById(R.id.a8r);
        submitButton = findViewById(R.id.a10);
        skipView = findViewById(R.id.ae2);
        emptyView = findViewById(R.id.ao3);
        selectedVaccineLayout = findViewById(R.id.pb);
        submitButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
        vaccineRecyclerView.setVisibility(VISIBLE);
        // The layout manager is set once here and reused by every adapter installed later.
        vaccineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        stickyHeader = findViewById(R.id.acx);
    }


    @Override
    public void bind(PagerVisibilityOwner owner, ViewState item) {
        super.bind(owner, item);

        // The chip row is hidden and the empty view put back to its empty layout on every bind, so
        // content from an earlier state does not linger while new data loads.
        selectedVaccineLayout.setVisibility(GONE);
        emptyView.showEmptyLayout();
        // bottomEnabled controls both the bar's visibility and whether the toggle view accepts
        // clicks.
        if (item.bottomEnabled) {
            bottomBar.setVisibility(VISIBLE);
            toggleView.setEnabled(true);
            toggleView.setClickable(true);
        } else {
            bottomBar.setVisibility(GONE);
            toggleView.setEnabled(false);
            toggleView.setClickable(false);
        }
        hospitalNameText.setText(item.hospital.getName());
        if (item.showSkip) {
            skipView.setVisibility(VISIBLE);
            Analytics.onEvent("appointment_tiaoguoxuanmiao_s");
        } else {
            skipView.setVisibility(GONE);
        }
        // Recolours the submit button against whatever adapter is still installed, since a new
        // adapter is only built after the data arrives.
        ensureInitialized();
        // A non-empty plan list is shown directly, with no network call and no insurance lookup. A
        // null or empty one triggers a request, which then iterates inventoryVaccines, so that
        // list must not be null.
        if (item.planVaccines == null || item.planVaccines.size() == 0) {
            requestAppointmentVaccines(item.childId, item.hospital, item.inventoryVaccines);
        } else {
            setAppointmentPlanVaccineListAdapterData(item.planVaccines);
        }
    }

    /**
     * Runs each time a class list is shown. The data callback casts the item at the reported
     * position to AppointmentOptionalVaccine, so the item at every header position must be of that
     * type.
     */
    private void setupStickyHeader() {

        stickyHeader.setVisibility(VISIBLE);
        stickyHeader.reset();
        TextView classTitle = stickyHeader.findViewById(R.id.a0s);
        ImageView expandIcon = stickyHeader.findViewById(R.id.ui);
        expandIcon.setImageResource(R.drawable.l3);
        /**
         * 悬浮 Header 实现
         */
        stickyHeader.setDataCallback(new StickyHeadContainer.DataCallback() {
            @Override
            public void onDataChange(int position) {
                AppointmentChooseVaccineView.this.selectedIndex = position;
                AppointmentOptionalVaccine data = (AppointmentOptionalVaccine) vaccineAdapter.getItems().get(position);
                classTitle.setText(data.getVccName());
            }
        });
        stickyHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The instanceof check is needed because vaccineAdapter may hold a
                // RecommendVaccineAdapter, which has no class toggling.
                if (vaccineAdapter instanceof ClassVaccineAdapter) {
                    ((ClassVaccineAdapter) vaccineAdapter).toggleClass(selectedIndex, expandIcon);
                }
            }
        });
        /*
            将装饰添加到 RecyclerView
         */
        vaccineRecyclerView.removeItemDecoration(stickyDecoration);
        // Removing both decorations before adding one keeps them from stacking when lists are
        // loaded again or the mode switches.
        vaccineRecyclerView.removeItemDecoration(sectionDecoration);

        stickyDecoration = new com.oubowu.stickyitemdecoration.StickyItemDecoration(stickyHeader, 0);
        //监听StickyHeaderContainer中的具体操作，如滚到顶部
        stickyDecoration.setOnStickyChangeListener(new com.oubowu.stickyitemdecoration.OnStickyChangeListener() {
            @Override
            public void onScrollable(int index) {
                // While scrolling, the header container is shifted by the reported amount and kept
                // visible; onInVisible resets it and hides it with INVISIBLE, which keeps its
                // layout space.
                stickyHeader.scrollChild(index);
                stickyHeader.setVisibility(VISIBLE);
            }

            @Override
            public void onInVisible() {
                stickyHeader.reset();
                stickyHeader.setVisibility(INVISIBLE);
            }
        });
        vaccineRecyclerView.addItemDecoration(stickyDecoration);


        /**
         * 悬浮 Header 实现 end
         */
    }


    /**
     * Collects the vccIds of inventoryVaccines in their given order; for example, entries with ids
     * A and B give [A, B]. hospital must not be null.
     */
    private void requestAppointmentVaccines(long childId, Hospital hospital, List<AppointmentOptionalVaccine> inventoryVaccines) {
        emptyView.showEmptyLayout();
        List<String> optionalVaccineIds = new ArrayList<>();
        for (AppointmentOptionalVaccine vaccine : inventoryVaccines) {
            optionalVaccineIds.add(vaccine.getVccId());
        }
        fetchOptionalVaccines(childId, hospital.getId(), optionalVaccineIds);
    }

    /**
     * Shows the loading state, then asks the repository for this child's vaccine list at the
     * hospital, filtered by vccList.
     */
    public void fetchOptionalVaccines(final Long childId, final Long hospitalId, final List<String> vccList) {
        emptyView.showEmptyLayout();
        AppointmentRepository.getInstance().fetchAppointmentVaccineList(childId, vccList, hospitalId, new ResultCallback() {
            @Override
            public void onSuccess(int requestCode, Object result, boolean isLoadMore) {
                // The cast assumes the repository delivers a ResultAppointmentVaccineList for this
                // request.
                handleVaccineList(requestCode, (ResultAppointmentVaccineList) result, isLoadMore);
            }

            public void handleVaccineList(int requestCode, ResultAppointmentVaccineList data, boolean isLoadMore) {
                // A non-empty plan list wins over the inventory list when both are present. Either
                // path goes through an insurance lookup before display. A null result or two empty
                // lists show an error with a retry button.
                if (data != null && data.planVccList != null && data.planVccList.size() > 0) {
                    fetchPlanInsurance(hospitalId, data.planVccList);
                } else if (data != null && data.vaccineList != null && data.vaccineList.size() > 0) {
                    fetchInventoryInsurance(hospitalId, data.vaccineList);
                } else {
                    emptyView.showErrorStatus("未加载到可预约疫苗，请重试", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry repeats the same request with the same child, hospital and id
                            // list.
                            fetchOptionalVaccines(childId, hospitalId, vccList);
                        }
                    });
                }
            }

            @Override
            public void onFail(int requestCode, String errMsg) {
                emptyView.showErrorStatus(errMsg, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchOptionalVaccines(childId, hospitalId, vccList);
                    }
                });
            }
        });
    }


    /**
     * Flattens the vccs of every class into one id list and one parallel list of inventory
     * entries. For example, classes with [a, b], null vccs and [c] give ids [a, b, c]. A null
     * entry gets no id but is still added to vaccineInventories, where applyInsuranceExplanation
     * skips it.
     */
    public void fetchInventoryInsurance(final Long hospitalId, final List<ClassVaccine> inventoryList) {

        final List<String> vccList = new ArrayList<>();
        final List<VaccineInventory> vaccineInventories = new ArrayList<>();
        VaccineInventory o;
        for (int j = 0; j < inventoryList.size(); j++) {
            List<VaccineInventory> vccs = inventoryList.get(j).vccs;
            if (vccs != null && vccs.size() > 0) {
                for (int i = 0; i < vccs.size(); i++) {
                    o = vccs.get(i);
                    if (o != null) {
                        vccList.add(o.getVccId());
                    }
                    vaccineInventories.add(o);
                }
            }
        }

        // An insurance failure is not fatal: both callbacks show the list, and failure just leaves
        // out the explanations. Explanations are set on the same objects the classes hold, so they
        // show up in inventoryList.
        AppointmentRepository.getInstance().fetchFreeVaccineInsurance(hospitalId, vccList, new ResultCallback() {
            @Override
            public void onSuccess(int requestCode, Object result, boolean isLoadMore) {
                onInsuranceLoaded(requestCode, (FreeVccInsurancesInfo) result, isLoadMore);
            }

            public void onInsuranceLoaded(int requestCode, FreeVccInsurancesInfo result, boolean isLoadMore) {
                if (result != null) {
                    applyInsuranceExplanation(vaccineInventories, result.freeVccInsurances);
                }
                setAppointmentInventoryVaccineListAdapterData(inventoryList);
            }

            @Override
            public void onFail(int requestCode, String errMsg) {
                setAppointmentInventoryVaccineListAdapterData(inventoryList);
            }
        });
    }


    /**
     * mplanList holds the same references as planList, so explanations set through it appear in
     * the displayed list. getVccId is called without a null check, so planList must not contain
     * null entries.
     */
    public void fetchPlanInsurance(final Long hospitalId, final List<AppointmentOptionalVaccine> planList) {

        final List<String> vccList = new ArrayList<>();
        final List<AppointmentOptionalVaccine> mplanList = new ArrayList<>();
        AppointmentOptionalVaccine o;
        for (int i = 0; i < planList.size(); i++) {
            o = planList.get(i);
            vccList.add(o.getVccId());
            mplanList.add(o);
        }
        AppointmentRepository.getInstance().fetchFreeVaccineInsurance(hospitalId, vccList, new ResultCallback() {
            @Override
            public void onSuccess(int requestCode, Object result, boolean isLoadMore) {
                onInsuranceLoaded(requestCode, (FreeVccInsurancesInfo) result, isLoadMore);
            }

            public void onInsuranceLoaded(int requestCode, FreeVccInsurancesInfo result, boolean isLoadMore) {
                if (result != null) {
                    applyPlanInsuranceExplanation(mplanList, result.freeVccInsurances);
                }
                setAppointmentPlanVaccineListAdapterData(planList);
            }

            @Override
            public void onFail(int requestCode, String errMsg) {
                setAppointmentPlanVaccineListAdapterData(planList);
            }
        });
    }

    /**
     * Builds a fresh class adapter on each call and clears the chips, since the new adapter starts
     * with no selection. Reads item.needsConfirm from the bound state, so it must run after bind.
     */
    public void setAppointmentInventoryVaccineListAdapterData(List<ClassVaccine> appointmentVaccineList) {
        setupStickyHeader();
        titleText.setVisibility(VISIBLE);
        selectedVaccineLayout.removeAllViews();
        vaccineAdapter = new ClassVaccineAdapter(appointmentVaccineList);
        vaccineAdapter.setAllowLack(item.needsConfirm);
        vaccineAdapter.setListener(new VaccineSelectListener() {
            @Override
            public void onVaccinesSelected(Collection<AppointmentOptionalVaccine> selectedVaccines) {
                ensureInitialized();
            }

            @Override
            public void onVaccineSelected(AppointmentOptionalVaccine vaccine) {
                // Each newly selected vaccine gets a chip in the flex row through
                // VaccineChipViews.
                VaccineChipViews.addVaccineChip(AppointmentChooseVaccineView.this, selectedVaccineLayout, vaccine, vaccineAdapter);
            }

            @Override
            public void onVaccineCodeChanged(String vaccineCode) {
                // Removes the chip matching the changed code, then recolours the submit button.
                VaccineChipViews.removeVaccineChip(selectedVaccineLayout, vaccineCode);
                ensureInitialized();
            }
        });
        vaccineRecyclerView.setAdapter(vaccineAdapter);

        // An empty list shows the "no vaccines" message; otherwise the empty view is hidden so the
        // list shows through.
        if (appointmentVaccineList.isEmpty()) {
            emptyView.setEmptyStatus("暂无可选疫苗~");
        } else {
            emptyView.hide();
        }
    }

    /**
     * Plan mode hides the sticky class header and the title. Its listener only recolours the
     * submit button, so no chips are added here.
     */
    public void setAppointmentPlanVaccineListAdapterData(List<AppointmentOptionalVaccine> appointmentVaccineList) {
        stickyHeader.setVisibility(GONE);
        titleText.setVisibility(GONE);
        vaccineAdapter = new RecommendVaccineAdapter(appointmentVaccineList);
        vaccineAdapter.setAllowLack(item.needsConfirm);
        vaccineAdapter.setListener(new VaccineSelectListener() {
            @Override
            public void onVaccinesSelected(Collection<AppointmentOptionalVaccine> selectedVaccines) {
                ensureInitialized();
            }

            @Override
            public void onVaccineSelected(AppointmentOptionalVaccine vaccine) {

            }

            @Override
            public void onVaccineCodeChanged(String vaccineCode) {

            }
        });
        vaccineRecyclerView.removeItemDecoration(stickyDecoration);
        vaccineRecyclerView.removeItemDecoration(sectionDecoration);

        // The cast holds because vaccineAdapter was assigned a RecommendVaccineAdapter just above;
        // the decoration reads its section headers from that adapter.
        sectionDecoration = new com.sticky.header.StickyHeaderDecoration((RecommendVaccineAdapter) vaccineAdapter);

        vaccineRecyclerView.addItemDecoration(sectionDecoration);
        vaccineRecyclerView.setAdapter(vaccineAdapter);

        if (appointmentVaccineList.isEmpty()) {
            emptyView.setEmptyStatus("暂无可选疫苗~");
        } else {
            emptyView.hide();
        }
    }

    /**
     * Despite its name, this only sets the submit button colour: e0 when the adapter has at least
     * one selection, c7 otherwise, including when no adapter exists yet.
     */
    public void ensureInitialized() {
        if (vaccineAdapter != null && vaccineAdapter.getSelectedMap().size() > 0) {
            submitButton.setRectColor(getResources().getColor(R.color.e0));
        } else {
            submitButton.setRectColor(getResources().getColor(R.color.c7));
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Skip reports a null list, which marks that no vaccine was chosen.
        if (id == R.id.ae2) {
            if (listener != null) {
                listener.onVaccinesChosen(null, item.showSkip);
            }
        } else if (id == R.id.a10) {
            // Submit with no adapter or an empty selection only shows a toast, and nothing reaches
            // the listener.
            if (vaccineAdapter == null || vaccineAdapter.getSelectedMap().size() == 0) {
                ToastUtils.showToast("请选择疫苗~");
                return;
            }
            if (listener != null) {
                // Passes a new list built from the selected map's values, so the listener can
                // change its list without touching the map. Order follows the map's value
                // iteration.
                listener.onVaccinesChosen(new ArrayList<>(vaccineAdapter.getSelectedMap().values()), item.showSkip);
            }
        }
    }


    /**
     * For each insurance with a non-empty vccId, copies its explanation onto every inventory entry
     * with an equal id. For example, an insurance for X applied to entries [X, Y, X] updates both
     * X entries. A later insurance with the same id overwrites an earlier one. A null or empty
     * insurance list leaves all entries unchanged.
     */
    private void applyInsuranceExplanation(List<VaccineInventory> inventoryVaccines, List<FreeVccInsurancesInfo.FreeVccInsurance> freeVccInsurances) {
        if (freeVccInsurances == null || freeVccInsurances.size() == 0) {
            return;
        }
        FreeVccInsurancesInfo.FreeVccInsurance insurance;
        VaccineInventory appointmentOptionalVaccine;
        for (int i = 0; i < freeVccInsurances.size(); i++) {
            insurance = freeVccInsurances.get(i);
            if (insurance == null || TextUtils.isEmpty(insurance.vccId)) {
                continue;
            }
            for (int j = 0; j < inventoryVaccines.size(); j++) {
                appointmentOptionalVaccine = inventoryVaccines.get(j);
                if (appointmentOptionalVaccine != null && insurance.vccId.equals(appointmentOptionalVaccine.getVccId())) {
                    appointmentOptionalVaccine.setExplantion(insurance.explantion);
                }
            }
        }
    }


    /**
     * Same id matching as applyInsuranceExplanation, applied to plan vaccines, which are displayed
     * directly.
     */
    private void applyPlanInsuranceExplanation(List<AppointmentOptionalVaccine> inventoryVaccines, List<FreeVccInsurancesInfo.FreeVccInsurance> freeVccInsurances) {
        if (freeVccInsurances == null || freeVccInsurances.size() == 0) {
            return;
        }
        FreeVccInsurancesInfo.FreeVccInsurance insurance;
        AppointmentOptionalVaccine appointmentOptionalVaccine;
        for (int i = 0; i < freeVccInsurances.size(); i++) {
            insurance = freeVccInsurances.get(i);
            if (insurance == null || TextUtils.isEmpty(insurance.vccId)) {
                continue;
            }
            for (int j = 0; j < inventoryVaccines.size(); j++) {
                appointmentOptionalVaccine = inventoryVaccines.get(j);
                if (appointmentOptionalVaccine != null && insurance.vccId.equals(appointmentOptionalVaccine.getVccId())) {
                    appointmentOptionalVaccine.setExplantion(insurance.explantion);
                }
            }
        }
    }


    /**
     * onVaccinesChosen receives null from skip and a non-empty list from submit; showSkip passes
     * on the flag from the bound state.
     */
    public interface OnChooseListener {
        public void onToggleClick();

        public void onVaccinesChosen(List<AppointmentOptionalVaccine> data, boolean showSkip);

    }

    /**
     * The constructor is package-private, so only code in this package can build a state. A
     * non-empty planVaccines selects the plan path; otherwise the ids in inventoryVaccines drive
     * the request.
     */
    public static class ViewState {
        boolean bottomEnabled;

        long childId;

        Hospital hospital;

        boolean showSkip;

        boolean needsConfirm;

        List<AppointmentOptionalVaccine> planVaccines;

        List<AppointmentOptionalVaccine> inventoryVaccines;

        ViewState(long childId, Hospital hospital, boolean showSkip, boolean needsConfirm, List<AppointmentOptionalVaccine> planVaccines, List<AppointmentOptionalVaccine> inventoryVaccines, boolean bottomEnabled) {
            this.childId = childId;
            this.hospital = hospital;
            this.showSkip = showSkip;
            this.needsConfirm = needsConfirm;
            this.planVaccines = planVaccines;
            this.inventoryVaccines = inventoryVaccines;
            this.bottomEnabled = bottomEnabled;
        }
    }
}
