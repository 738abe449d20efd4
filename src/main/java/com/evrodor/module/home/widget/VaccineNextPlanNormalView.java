/*
 * Renders the normal next-dose card: the planned vaccines in a scrolling list, a date line, a days
 * text, an optional edit button and a tip area. onBind picks the date display by the sign of the
 * plan's left days. Zero or more shows the planned date and weekday, while a negative value asks
 * HospitalCache for a service description of the child's vaccination hospital and splits off a
 * leading date when there is one. For synchronized children, overdue vaccines are paired off
 * against the plan list to choose the days text. Item taps and impressions send analytics events,
 * and other taps open screens or go to listeners the host registers.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 说明：首页下一针正常计划样式
 */
public class VaccineNextPlanNormalView extends NextPlanItemView<NextPlan> implements View.OnClickListener {

    private TextView inoculateDateText;
    private TextView inoculateDateDetailText;
    private View tipView;
    private TextView tipText;
    private TextView leftDaysText;
    private TextView editButton;
    private NextPlanVaccineListView vaccineListView;

    /**
     * Host-set listeners; each is null until set, and every call site checks for null first.
     */
    private NextVaccineListener changedListener;
    private ViewClickListener tipClickListener;
    private ItemCallback clickListener;


    // 所有支持的构造函数

    public VaccineNextPlanNormalView(@NonNull Context context) {
        super(context);
    }

    public VaccineNextPlanNormalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VaccineNextPlanNormalView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化UI
     */
    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        // The path is fixed once here and read back through getPath by every event and route
        // below.
        setPath(UrlBuilder.createWithPath("下一针接种计划"));
        editButton = findViewById(R.id.a19);
        leftDaysText = findViewById(R.id.a1c);
        inoculateDateText = findViewById(R.id.a12);
        inoculateDateDetailText = findViewById(R.id.a13);
        tipText = findViewById(R.id.a1i);
        vaccineListView = findViewById(R.id.a1f);
        vaccineListView.setOnItemOperatorListener(new ItemScrollView.ItemOperatorListener<DBNextVaccine>() {
            @Override
            public void onItemSelected(int index, DBNextVaccine data) {
                // Analytics positions are one-based, so the first item (index 0) is sent with type
                // 1.
                EventBuilder.create("index_card_vaccine_c").withId(data.getVccId()).withType(index + 1).withPathItem(getPath()).withSubId(data.getVccLabel()).send();
                // Reads the child held by the base class, so a child must be bound before items
                // are tapped.
                VaccineRouter.openVaccineDetail(getContext(), child.getId(), data.getVccId(), data.getVccName(), getPath());
            }

            @Override
            public void onItemShown(int index, DBNextVaccine data) {
                EventBuilder.create("index_card_vaccine_s").withId(data.getVccId()).withType(index + 1).withPathItem(getPath()).withSubId(data.getVccLabel()).send();
            }
        });
        findViewById(R.id.a_y).setOnClickListener(this);
        // A font that fails to load is caught and printed, leaving the date text in its default
        // typeface.
        try {
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", 0);
            inoculateDateText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list view and the view with id a_y share one onClick branch that opens the child's
        // vaccine table.
        vaccineListView.setOnClickListener(this);
        tipView = findViewById(R.id.a1h);
        tipView.setOnClickListener(this);
        // 编辑点
        editButton.setText(R.string.k6);
        // This listener is only the starting state; every onBind sets or clears it again according
        // to isUserMod.
        editButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.a19) {
            // 编辑按钮
            VaccineRouter.openNextPlanSetWithButton(getContext(), child.getId(), false);
        } else if (vId == R.id.a1h) {
            if (tipClickListener != null) {
                tipClickListener.onViewClicked(tipView);
            }
        } else if (vId == R.id.a_y || vId == R.id.a1f) {
            // 疫苗接种计划
            VaccineRouter.openVaccineTableForChild(getContext(), child.getId());
            // The table is opened first, and the callback then receives this card itself as its
            // data.
            if (clickListener != null) {
                clickListener.onDataReceived(this);
            }
        }
    }

    public void showTip() {
        tipView.setVisibility(View.VISIBLE);
    }

    public void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    public void setOnNextPlanChangedListener(NextVaccineListener listener) {
        this.changedListener = listener;
    }

    public void setOnNextPlanClickListener(ItemCallback listener) {
        this.clickListener = listener;
    }

    public void setOnNextPlanTipClickListener(ViewClickListener listener) {
        this.tipClickListener = listener;
    }

    @Override
    public void setVaccineInventoryList(List<VaccineInventory> vaccineInventoryList) {
        // Forwards straight to the list view; this card keeps no copy of the inventory.
        vaccineListView.setVaccineInventoryList(vaccineInventoryList);
    }

    @Override
    public void onBind(Child child, NextPlan nextPlan) {
        // The same list feeds the list view, the hospital id list and the loaded listener.
        // showHospitalInfo may later remove entries from the list this getter returned.
        List<DBNextVaccine> list = nextPlan.getPlanVaccineList();
        vaccineListView.setItemList(list);
        // 显示计划的接种日期
        if (nextPlan.getLeftDays() < 0) {
            // A negative leftDays means the planned date has passed, so -3 takes this branch while
            // 0 or 5 go to showInoculateDate. desc stays null when the child has no vaccination
            // hospital, and showHospitalInfo then falls back to the planned date.
            String desc = null;
            if (child.getVaccinationHospital() != null) {
                List<String> vccIds = new ArrayList<>();
                // A null plan list fails the loop condition at once, so an empty id list is passed
                // on.
                for (int i = 0; list != null && i < list.size(); i++) {
                    vccIds.add(list.get(i).getVccId());
                }
                desc = HospitalCache.buildServiceDescription(child.getVaccinationHospital(), vccIds);
            }
            showHospitalInfo(child, nextPlan, desc);
        } else {
            showInoculateDate(nextPlan.getInoculateTime());
        }
        if (changedListener != null) {
            // The listener gets the hospital id only when a child is present, otherwise null,
            // along with the plan list, which may be null.
            changedListener.onNextVaccinesLoaded(child != null ? child.getHospitalId() : null, list);
        }
        // 编辑点
        if (nextPlan.isUserMod()) {
            // The edit button is shown and clickable only for plans flagged as user-modified.
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
        } else {
            editButton.setVisibility(View.GONE);
            editButton.setOnClickListener(null);
        }
    }

    private void showInoculateDate(String inoculateTime) {
        tipText.setVisibility(View.GONE);
        inoculateDateText.setVisibility(View.VISIBLE);
        inoculateDateDetailText.setVisibility(View.VISIBLE);

        // Parses and formats with the same pattern, so the shown text is the plan time normalized
        // to yyyy-MM-dd; the weekday comes from the parsed Date.
        Date date = DateUtils2.parseDate(inoculateTime, "yyyy-MM-dd");
        inoculateDateText.setText(DateUtils2.formatDate(date, "yyyy-MM-dd"));
        inoculateDateDetailText.setText(DateUtils2.getShortWeekdayName(date));
        // For a date not yet passed, the days text is a fixed string rather than a count.
        leftDaysText.setText(R.string.kl);
    }

    private void showHospitalInfo(Child child, NextPlan nextPlan, String serviceDesc) {
        // A null or empty description goes to the else branch, which shows the planned date and
        // weekday instead.
        if (!StringUtils.isEmpty(serviceDesc)) {
            // 描述以日期开头时，日期与其余部分分开显示
            try {
                // Only a leading four-two-two digit group counts as a date. For a 16-character
                // description starting that way, group() yields characters 0–9 and the detail text
                // gets characters 10–15, from matcher.end() on.
                Pattern pattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}");
                Matcher matcher = pattern.matcher(serviceDesc);
                if (matcher.find()) {
                    tipText.setVisibility(View.GONE);
                    inoculateDateText.setVisibility(View.VISIBLE);
                    inoculateDateDetailText.setVisibility(View.VISIBLE);
                    String date = matcher.group();
                    inoculateDateText.setText(date);
                    inoculateDateDetailText.setText(serviceDesc.substring(matcher.end()));
                } else {
                    inoculateDateText.setVisibility(View.GONE);
                    inoculateDateDetailText.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(serviceDesc);
                }
            } catch (Exception e) {
                // Any failure falls back to showing the whole description in the tip text, the
                // same as the no-date case.
                e.printStackTrace();
                inoculateDateText.setVisibility(View.GONE);
                inoculateDateDetailText.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(serviceDesc);
            }
        } else {
            tipText.setVisibility(View.GONE);
            inoculateDateText.setVisibility(View.VISIBLE);
            inoculateDateDetailText.setVisibility(View.VISIBLE);
            Date date = DateUtils2.parseDate(nextPlan.getInoculateTime(), "yyyy-MM-dd");
            inoculateDateText.setText(DateUtils2.formatDate(date, "yyyy-MM-dd"));
            inoculateDateDetailText.setText(DateUtils2.getShortWeekdayName(date));
        }
        // This is true only when the child is synchronized and at least one overdue vaccine is
        // left without a matching plan entry; it chooses between the two days texts.
        boolean isFilterOverdueList;
        if (child.isSynchronized()) {
            List<DBVaccine> planList = child.getVaccineList();
            List<DBVaccine> overdueList = VaccineRepository.getInstance().filterOverdue(planList);
            List<DBNextVaccine> list = nextPlan.getPlanVaccineList();
            if (overdueList.size() > 0) {
                // Pairs each overdue vaccine with at most one plan entry of the same vccId and
                // removes both. With overdue {A, B} and plan {B, C}, A finds no match and B is
                // removed from both, leaving overdue {A}, so the flag is true. Overdue {B} with
                // plan {B} ends empty, and the flag is false.
                for (Iterator<DBVaccine> iterator = overdueList.iterator(); iterator.hasNext(); ) {
                    DBVaccine vaccine = iterator.next();
                    if (list != null) {
                        for (Iterator<DBNextVaccine> iterator1 = list.iterator(); iterator1.hasNext(); ) {
                            DBNextVaccine nextVaccine = iterator1.next();
                            // Plan entries with a null vccId never match and are never removed.
                            if (nextVaccine.getVccId() != null && nextVaccine.getVccId().equals(vaccine.getVccId())) {
                                iterator.remove();
                                iterator1.remove();
                                break;
                            }
                        }
                    }
                }
            }
            isFilterOverdueList = overdueList.size() > 0;
        } else {
            isFilterOverdueList = false;
        }
        if (isFilterOverdueList) {
            leftDaysText.setText(R.string.km);
        } else {
            // Shows the day count as a positive number, so a leftDays of -3 is formatted as 3.
            leftDaysText.setText(getResources().getString(R.string.kn, Math.abs(nextPlan.getLeftDays())));
        }
    }

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        super.onPagerViewVisibleChanged(visible);
        // Forwards the pager visibility so the list view learns of it as well as the base class.
        vaccineListView.onPagerViewVisibleChanged(visible);
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.r9;
    }
}
