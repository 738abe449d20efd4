/*
 * Shows the child's next vaccination plan as a card. bindData gives the plan's vaccines to the
 * list view and then picks a header from the plan's left days. A negative value goes through
 * showRecommendDate, which may show a hospital service description and chooses the title from
 * overdue vaccines; zero or more shows the planned date and weekday. Next, the vaccines and the
 * hospital id go to the changed listener, and the modify button is shown and made clickable only
 * for a plan the user modified. Taps open the plan setting page or the vaccine table, or reach the
 * tip listener.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.yeemiao.R;
import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.route.VaccineRouter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 普通下一针接种计划
 */
public class NextPlanNormalView extends NextPlanCardView<NextPlan> implements View.OnClickListener {
    /**
     * The a1_ container: a tap passes this view to the tip listener, and showContainer and
     * hideContainer toggle it.
     */
    private View containerView;
    private TextView modifyButton;
    private TextView dateText;
    private TextView weekText;
    private TextView titleText;
    private TextView tipText;
    private NextPlanVaccineListView vaccineListView;
    private NextPlanChangedListener nextPlanChangedListener;
    private NextPlanTipListener tipClickListener;
    private NextPlanClickListener nextPlanClickListener;

    public NextPlanNormalView(@NonNull Context context) {
        super(context);
    }

    public NextPlanNormalView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlanNormalView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        setPath(UrlBuilder.createWithPath("下一针接种计划"));
        modifyButton = findViewById(R.id.a13);
        titleText = findViewById(R.id.a15);
        dateText = findViewById(R.id.a0z);
        weekText = findViewById(R.id.a10);
        tipText = findViewById(R.id.a1a);
        vaccineListView = findViewById(R.id.a18);
        vaccineListView.setOnVaccineItemViewClickListener(new VaccineItemEvents.OnVaccineItemViewClickListener<DBNextVaccine>() {
            @Override
            public void onVaccineItemClick(int position, DBNextVaccine object, String location) {
                // Sends the click event before opening the detail, with a one-based position.
                EventBuilder.create("index_card_vaccine_c")
                        .withId((Object) object.getVccId())
                        .withType(position + 1)
                        .withPathItem(getPath())
                        .withSubId(location)
                        .send();
                // Reads the child field inherited from the card.
                VaccineRouter.openVaccineDetail(getContext(), child.getId(), object.getVccId(), object.getVccName(), getPath());
            }

            @Override
            public void onVaccineItemShow(int position, DBNextVaccine object, String location) {
                EventBuilder.create("index_card_vaccine_s").withId((Object) object.getVccId()).withType(position + 1)
                        .withPathItem(getPath()).withSubId(location).send();
            }
        });
        findViewById(R.id.a_n).setOnClickListener(this);
        // A font that fails to load is only logged, and dateText keeps its default typeface.
        try {
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
            dateText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vaccineListView.setOnClickListener(this);
        containerView = findViewById(R.id.a1_);
        containerView.setOnClickListener(this);
        modifyButton.setText(R.string.l3);
        // bindData sets this listener again, and removes it when the plan was not modified by the
        // user.
        modifyButton.setOnClickListener(this);
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.qx;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a13) {
            // Reachable only while the modify button still has its listener, that is, after
            // initView or after a bindData with a user-modified plan.
            VaccineRouter.openNextPlanSetWithButton(getContext(), child.getId(), false);
        } else if (id == R.id.a1_) {
            if (tipClickListener != null) {
                tipClickListener.onTipClick(containerView);
            }
        } else if (id == R.id.a_n || id == R.id.a18) {
            // Opens the vaccine table first and then notifies the click listener.
            VaccineRouter.openVaccineTableForChild(getContext(), child.getId());
            if (nextPlanClickListener != null) {
                nextPlanClickListener.onNextPlanClick(this);
            }
        }
    }

    public void showContainer() {
        containerView.setVisibility(View.VISIBLE);
    }

    public void hideContainer() {
        containerView.setVisibility(View.GONE);
    }

    public void setOnNextPlanChangedListener(NextPlanChangedListener nextPlanChangedListener) {
        this.nextPlanChangedListener = nextPlanChangedListener;
    }

    public void setOnNextPlanClickListener(NextPlanClickListener nextPlanClickListener) {
        this.nextPlanClickListener = nextPlanClickListener;
    }

    public void setOnNextPlanTipClickListener(NextPlanTipListener tipClickListener) {
        this.tipClickListener = tipClickListener;
    }

    @Override
    public void setVaccineInventoryList(List<VaccineInventory> vaccineInventoryList) {
        vaccineListView.setVaccineInventoryList(vaccineInventoryList);
    }

    @Override
    public void bindData(Child selectedChild, NextPlan nextPlan) {
        List<DBNextVaccine> vaccines = nextPlan.getPlanVaccineList();
        vaccineListView.setVaccineList(vaccines);
        // Negative left days take the recommend path; zero or more shows the stored inoculate
        // time.
        if (nextPlan.getLeftDays() < 0) {
            String extra = null;
            // The description is built only for a child with a hospital, from the plan vaccines'
            // vccIds in list order; a null vaccine list gives an empty id list. Without a
            // hospital, extra stays null and showRecommendDate falls back to the plan date.
            if (selectedChild.getHospital() != null) {
                List<String> vaccinesIds = new ArrayList<>();
                for (int i = 0; vaccines != null && i < vaccines.size(); i++) {
                    vaccinesIds.add(vaccines.get(i).getVccId());
                }
                extra = HospitalCache.buildServiceDescription(selectedChild.getHospital(), vaccinesIds);
            }
            showRecommendDate(selectedChild, nextPlan, extra);
        } else {
            showInoculateDate(nextPlan.getInoculateTime());
        }
        if (nextPlanChangedListener != null) {
            // A null child sends a null hospital id.
            nextPlanChangedListener.onNextPlanChanged(selectedChild != null ? selectedChild.getHospitalId() : null, vaccines);
        }
        // Visibility and the click handler change together, so a hidden button also has no
        // handler.
        if (nextPlan.isUserMod()) {
            modifyButton.setVisibility(View.VISIBLE);
            modifyButton.setOnClickListener(this);
        } else {
            modifyButton.setVisibility(View.GONE);
            modifyButton.setOnClickListener(null);
        }
    }

    private void showInoculateDate(String inoculateTime) {
        tipText.setVisibility(View.GONE);
        dateText.setVisibility(View.VISIBLE);
        weekText.setVisibility(View.VISIBLE);
        // The date is parsed and formatted again with the same pattern, and the weekday comes from
        // that same parsed date.
        Date inoculate = DateUtils2.parseDate(inoculateTime, "yyyy-MM-dd");
        dateText.setText(DateUtils2.formatDate(inoculate, "yyyy-MM-dd"));
        weekText.setText(DateUtils2.getShortWeekdayName(inoculate));
        titleText.setText(R.string.lg);
    }

    private void showRecommendDate(Child selectedChild, NextPlan nextPlan, String extra) {
        // An extra that starts with a yyyy-MM-dd-shaped prefix is split: the ten matched
        // characters go to dateText and the rest of the string to weekText. Any other non-empty
        // extra is shown whole in tipText, with the date and weekday hidden.
        if (!StringUtils.isEmpty(extra)) {
            try {
                Pattern pattern = Pattern.compile("^\\d{4}-\\d{2}-\\d{2}");
                Matcher m = pattern.matcher(extra);
                if (m.find()) {
                    tipText.setVisibility(View.GONE);
                    dateText.setVisibility(View.VISIBLE);
                    weekText.setVisibility(View.VISIBLE);
                    dateText.setText(m.group());
                    // Taking the substring from m.end() keeps any leading separator, so ten date
                    // characters followed by a space and a suffix put that space before the suffix
                    // in weekText.
                    weekText.setText(extra.substring(m.end()));
                } else {
                    dateText.setVisibility(View.GONE);
                    weekText.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(extra);
                }
            } catch (Exception e) {
                // On any exception while matching, the whole extra is shown as a tip, as in the
                // no-match case.
                e.printStackTrace();
                dateText.setVisibility(View.GONE);
                weekText.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(extra);
            }
        } else {
            // An empty or null extra falls back to the plan's inoculate time, shown like
            // showInoculateDate but without setting the title here.
            tipText.setVisibility(View.GONE);
            dateText.setVisibility(View.VISIBLE);
            weekText.setVisibility(View.VISIBLE);
            Date nextTime = DateUtils2.parseDate(nextPlan.getInoculateTime(), "yyyy-MM-dd");
            dateText.setText(DateUtils2.formatDate(nextTime, "yyyy-MM-dd"));
            weekText.setText(DateUtils2.getShortWeekdayName(nextTime));
        }


        // jzState is true only when a synchronized child still has entries from filterOverdue's result whose
        // vccId matches no plan vaccine.
        boolean jzState;
        if (selectedChild.isSynchronized()) {
            // Each overdue entry is compared with the plan vaccines by a non-null, equal vccId,
            // and a match removes one entry from each list, so one plan vaccine cancels at most
            // one overdue entry. For example, overdue ids A and B against plan ids A and C leave B
            // in diff.
            List<DBVaccine> diff = VaccineRepository.getInstance().filterOverdue(selectedChild.getVaccineList());
            List<DBNextVaccine> vaccine = nextPlan.getPlanVaccineList();

            if (diff.size() > 0) {
                Iterator<DBVaccine> iterDiff = diff.iterator();
                while (iterDiff.hasNext()) {
                    DBVaccine dbvaccine = iterDiff.next();
                    // A null plan list matches nothing, so every overdue entry stays in diff.
                    if (vaccine != null) {
                        Iterator<DBNextVaccine> iterVac = vaccine.iterator();
                        while (iterVac.hasNext()) {
                            DBNextVaccine dbNextVaccine = iterVac.next();
                            if (dbNextVaccine.getVccId() != null && dbNextVaccine.getVccId().equals(dbvaccine.getVccId())) {
                                iterDiff.remove();
                                iterVac.remove();
                                break;
                            }
                        }
                    }
                }
            }

            if (diff.size() > 0) {
                jzState = true;
            } else {
                jzState = false;
            }
        } else {
            // An unsynchronized child never gets the lh title.
            jzState = false;
        }
        if (jzState) {
            titleText.setText(R.string.lh);
        } else {
            // This path runs only with negative left days, so Math.abs makes the count positive:
            // left days of -3 format the li string with 3.
            titleText.setText(getResources().getString(R.string.li, Math.abs(nextPlan.getLeftDays())));
        }
    }

    @Override
    public void onPagerViewVisibleChanged(boolean invisible) {
        super.onPagerViewVisibleChanged(invisible);
        // Forwarded so the vaccine list gets the same visibility change.
        vaccineListView.onPagerViewVisibleChanged(invisible);
    }
}
