/*
 * Lets the user choose a date and one or more vaccines as a child's next vaccination plan, then
 * saves them through Child.setNextPlan. onCreate resolves the child through loadChild and
 * handleChild, which either show an empty-state screen with an action button, send the user to
 * pick a hospital or add a child (answered in onActivityResult), or build the page in
 * initPlanPage. The chosen date is kept in inoculateDate and the selection lives in the adapter;
 * updateSaveButton recolours the save button whenever either changes, and onClick checks both
 * again before saving. initPlanPage must run before onClick, showInoculateDate or
 * updateSaveButton, because it assigns dateText, saveButton and vaccineAdapter.
 */
package com.evrodor.module.vaccine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.PromptKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.AppointmentOptionalVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ics.datepicker.DatePickerDialog;

@Route(path = "/vaccine/activity/next_plan_set")
public class SetNexPlanActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Request code for the hospital-selection screen opened from handleChild; a RESULT_OK answer
     * builds the plan page.
     */
    private static final int REQUEST_EDIT_CHILD = 14645;
    /**
     * Request code for the add-child screen; a RESULT_OK answer reruns handleChild with the
     * account's current child.
     */
    private static final int REQUEST_SELECT_REGION = 14648;
    private long childId;
    private EmptyView emptyView;
    private TextView dateText;
    private RoundRectTextView saveButton;
    /**
     * True when the page opened on an existing plan; after a successful save it chooses between
     * clearing the prompt record and logging an event.
     */
    private boolean hadPlan;
    /**
     * Plan date as a "yyyy-MM-dd" string, null until loaded from an existing plan or picked; an
     * empty value blocks saving and greys the save button.
     */
    private String inoculateDate;
    private OptionalVaccineAdapter vaccineAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d8);
        emptyView = findViewById(R.id.mt);
        setTitle("设置接种计划");
        if (getIntent().hasExtra("formHomeSetButton")) {
            // A true extra records one entry label; a false or absent extra records the other.
            trackEvent("shezhijiezhongjihua_v", getIntent().getBooleanExtra("formHomeSetButton", false) ? "设置提醒" : "其他", null);
        } else {
            trackEvent("shezhijiezhongjihua_v", "其他", null);
        }
        trackEvent("setPlan_v", null, null);
        // A missing extra gives -1, which loadChild passes to getChild like any other id.
        long cid = getIntent().getLongExtra("childId", -1);
        loadChild(cid);
    }

    /**
     * When no child matches the id and the account has children, the first child whose next plan
     * reports isUserMod is used instead; if none does, a status screen offers the vaccine book.
     */
    private void loadChild(long cid) {
        Child child = AccountManager.getInstance().getUser().getChild(cid);
        if (child == null) {
            if (AccountManager.getInstance().getUser().getChildCount() == 0) {
                showNoChildState();
            } else {
                List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
                for (Child c : children) {
                    if (c.getNextPlan().isUserMod()) {
                        handleChild(c);
                        return;
                    }
                }
                emptyView.showStatusWithButton(R.drawable.r3, "宝宝所在地区，无法设置下一针", "查看接种本", v -> viewVaccineBook(v));
            }
        } else {
            handleChild(child);
        }
    }

    /**
     * Opens the book for the account's current child, not for the childId field.
     */
    private void viewVaccineBook(View v) {
        //返回接种本
        VaccineRouter.openVaccineTableForChild(SetNexPlanActivity.this, AccountManager.getInstance().getUser().getCurrentChildId());
    }

    /**
     * A null child closes the page. Without a hospital, a synchronized child gets the no-unit
     * screen and any other child is sent to pick a hospital for REQUEST_EDIT_CHILD.
     */
    private void handleChild(Child child) {
        if (child != null) {
            childId = child.getId();
            if (child.getHospitalId() == null) {
                if (child.isSynchronized()) {
                    showNoUnitState();
                } else {
                    HospitalRouter.openSelectVaccinationHospital(this, childId, REQUEST_EDIT_CHILD);
                }
            } else {
                initPlanPage();
            }
        } else {
            finish();
        }
    }

    /**
     * Rereads the child by the childId field, so handleChild must have set it first.
     */
    private void initPlanPage() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.a8r);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        NextPlan nextPlan = child.getNextPlan();
        dateText = (TextView) findViewById(R.id.tm);
        saveButton = (RoundRectTextView) findViewById(R.id.gd);
        findViewById(R.id.xo).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Header ids 0, 1 and 2 each get their own title; ids 0 and 2 also show the subtitle, and
        // any other id keeps the layout's defaults.
        vaccineAdapter = new OptionalVaccineAdapter() {
            @Override
            public HeaderHolder createHeaderHolder(ViewGroup parent, long headerId) {
                HeaderHolder holder = new HeaderHolder(inflate(R.layout.jf, parent));
                // getDimensionPixelSize returns pixels, so the size is applied in COMPLEX_UNIT_PX
                // to avoid scaling it twice.
                holder.headerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SetNexPlanActivity.this.getResources().getDimensionPixelSize(R.dimen.j8));
                if (headerId == 0L) {
                    holder.headerText.setText("当前月龄可能接种以下疫苗，请选择");
                    holder.subtitleText.setVisibility(View.VISIBLE);
                } else if (headerId == 1L) {
                    holder.headerText.setText("选择其它接种疫苗");
                } else if (headerId == 2L) {
                    holder.headerText.setText("您的孩子下次接种什么疫苗呢？");
                    holder.subtitleText.setVisibility(View.VISIBLE);
                }
                return holder;
            }
        };
        vaccineAdapter.setListener(new OptionalVaccineAdapter.OnVaccineCheckedListener() {
            @Override
            public void onVaccineChecked(AppointmentOptionalVaccine vaccine, boolean checked) {
                if (checked) {
                    Analytics.onEvent("setPlan_choice_vaccine_c");
                } else {
                    Analytics.onEvent("setPlan_cancel_vaccine_c");
                }
                // Every check or uncheck recolours the save button, since the selection count
                // decides its colour.
                updateSaveButton();
            }
        });
        recyclerView.setAdapter(vaccineAdapter);

        com.sticky.header.StickyHeaderDecoration headerAdapter = new com.sticky.header.StickyHeaderDecoration(vaccineAdapter);
        recyclerView.addItemDecoration(headerAdapter);

        com.sticky.header.StickyHeaderTouchListener itemClickSupport = new com.sticky.header.StickyHeaderTouchListener(recyclerView, headerAdapter);
        // Taps on sticky headers are routed to onPlanItemClick with the header's id.
        itemClickSupport.setOnHeaderClickListener((header, position, headerId) -> SetNexPlanActivity.this.onPlanItemClick(header, position, headerId));
        recyclerView.addOnItemTouchListener(itemClickSupport);
        vaccineAdapter.setEmptyView(emptyView);

        // 已经设置过下一针计划
        if (nextPlan.hasPlanVaccine()) {
            hadPlan = true;
            inoculateDate = nextPlan.getInoculateTime();
            vaccineAdapter.updateNextVaccines(nextPlan.getPlanVaccineList());
            Date date = DateUtils2.parseDate(inoculateDate, "yyyy-MM-dd");
            showInoculateDate(date);
            setTitle("修改接种计划");
            AnalyticsTracker.onEvent("e0418");
        } else {// 未设置过下一针计划
            setTitle("设置接种计划");
            AnalyticsTracker.onEvent("e0417");
        }
        // The optional vaccines depend on the child's hospital, which handleChild has checked is
        // set.
        vaccineAdapter.loadOptionalVaccines(childId, child.getHospitalId(), null);
        // Colours the button once for the preloaded state, since no toggle or date pick has
        // happened yet.
        updateSaveButton();
    }

    private void onPlanItemClick(View view, int position, long headerId) {
        // Headers 0 and 2 (any id except 1) open the vaccine rule page.
        if (headerId != 1L) {
            VaccineRouter.openVaccineRule(this, false);
            Analytics.onEvent("xiugaijihua_jiezhongcankao_c");
        }
    }

    private void showNoChildState() {
        String title = getResources().getString(R.string.ap);
        String actionTitle = getResources().getString(R.string.ah);
        // The button opens add-child for REQUEST_SELECT_REGION.
        emptyView.showStatusWithButton(R.drawable.r6, title, actionTitle, v -> SetNexPlanActivity.this.openRegionPicker(v));
    }

    private void openRegionPicker(View v) {
        ChildRouter.openAddForResult(this, REQUEST_SELECT_REGION);
    }

    private void showNoUnitState() {
        emptyView.showStatusWithButton(R.drawable.r0, "暂未获取到宝宝归属接种单位信\n息，您可以稍后再试或联系客服\n人员告知宝宝归属单位信息",
                "查看附近接种单位", v -> SetNexPlanActivity.this.openNearbyUnits(v));
    }

    /**
     * Finishes right after opening the hospital list, so this page is not returned to.
     */
    private void openNearbyUnits(View view) {
        HospitalRouter.openSelectVaccinationHospital(this, childId);
        finish();
    }

    /**
     * Any other result, including a cancel on either request, goes to handleExit, so backing out
     * of hospital selection also leaves this page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_CHILD && resultCode == RESULT_OK) {
            initPlanPage();
        } else if (requestCode == REQUEST_SELECT_REGION && resultCode == RESULT_OK) {
            handleChild(AccountManager.getInstance().getUser().getCurrentChild());
        } else {
            handleExit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.xo) {
            Analytics.onEvent("setPlan_date_plan_c");
            showDatePicker();
        } else if (v.getId() == R.id.gd) {
            Analytics.onEvent("setPlan_savePlan_c");
            // Date first, then vaccines: these are the same two conditions that make
            // updateSaveButton use the c7 colour.
            if (StringUtils.isEmpty(inoculateDate)) {
                ToastUtils.showToast("请选择接种计划日期~");
                return;
            }
            Map<String, DBNextVaccine> selected = vaccineAdapter.getSelectedVaccines();
            if (selected.size() == 0) {
                ToastUtils.showToast("请选择接种计划疫苗~");
                return;
            }
            Child selectedChild = AccountManager.getInstance().getUser().getChild(childId);
            showLoading();
            // The selected values go into a new list, so the adapter's map is not passed on.
            selectedChild.setNextPlan(inoculateDate, new ArrayList<>(selected.values()), new ResultCallback<Void>() {
                @Override
                public void onSuccess(int code, Void result, boolean fromCache) {
                    hideLoading();
                    // A first-time plan deletes the stored record under the prompt key for this
                    // child; a modified plan logs an event instead.
                    if (!hadPlan) {
                        OccurRecordCache.deleteCurrent(PromptKey.buildKey("flag_next_plan_change_prompt", childId));
                    } else {
                        Analytics.onEvent("index_weiwancheng_c");
                    }
                    selectedChild.sentChildInfoEvent(3016);

                    Map<String, Object> parameters = new HashMap<>();
                    parameters.put("childId", childId);
                    parameters.put("srcType", selectedChild.getSrcType());

                    // Adds point 38 with the child id and the child's srcType.
                    PointRepository.getInstance().addPoint(38, parameters);

                    // With the notice prompt on, a tip is shown and either of its buttons finishes
                    // the page; otherwise the page finishes at once.
                    if (AppSettings.getInstance().shouldPromptNotice()) {
                        Analytics.onEvent("jiezhongzheng_push_s");
                        final TipView tipView = new TipView();
                        tipView.setMessageRes(R.string.kw);
                        tipView.show(getContentFrame());
                        tipView.addListener(new TipView.TipListener() {
                            @Override
                            public void onSecondaryClick(TipView tipView) {
                                Analytics.onEvent("jiezhongzheng_push_qianwangkaiqi_c");
                                finish();
                            }

                            @Override
                            public void onPrimaryClick(TipView tipView) {
                                Analytics.onEvent("jiezhongzheng_push_zanbukaiqi_c");
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFail(int reason, String error) {
                    // On failure the page stays open with date and selection kept, so the user can
                    // press save again.
                    ToastUtils.showToast(error);
                    hideLoading();
                }
            });
        }
    }

    /**
     * The picker allows dates from today through the same day two years later and starts on the
     * current inoculateDate.
     */
    private void showDatePicker() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            return;
        }
        DatePickerDialog dialog = new DatePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        dialog.setTitle("请设置接种日期");
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.add(Calendar.YEAR, 2);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.setOnPickDateListener(calendar1 -> SetNexPlanActivity.this.onDatePicked(calendar1));
        Date date = DateUtils2.parseDate(inoculateDate, "yyyy-MM-dd");
        dialog.setDate(date);
        dialog.show();
    }

    private void onDatePicked(Calendar calendar) {
        showInoculateDate(calendar.getTime());
    }

    /**
     * Normalises any Date to a "yyyy-MM-dd" string; when that equals today's string, the rh string
     * resource is shown in place of the date.
     */
    private void showInoculateDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        inoculateDate = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
        String curDate = DateUtils2.formatDate(new Date(), "yyyy-MM-dd");
        if (curDate.equals(inoculateDate)) {
            dateText.setText(R.string.rh);
        } else {
            dateText.setText(inoculateDate);
        }
        updateSaveButton();
    }

    /**
     * Uses colour c7 while the date is empty or no vaccine is selected, and e0 once both are
     * present.
     */
    private void updateSaveButton() {
        Map<String, DBNextVaccine> selected = vaccineAdapter.getSelectedVaccines();
        if (StringUtils.isEmpty(inoculateDate) || selected.size() == 0) {
            saveButton.setRectColor(getResources().getColor(R.color.c7));
        } else {
            saveButton.setRectColor(getResources().getColor(R.color.e0));
        }
    }
}
