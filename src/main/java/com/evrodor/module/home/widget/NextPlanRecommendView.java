/*
 * Renders the recommended-vaccine card of the next-plan area. It fills an optional action button
 * and a vaccine list from a NextPlan, reports item shows and clicks as analytics events, and
 * routes taps to vaccine screens or to listeners supplied by the host. initViews must run before
 * bindNextPlan, because binding writes to the views that initViews looks up. Each of the four
 * listeners is optional, is checked for null before use, and stays in place until its setter
 * replaces it.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.VaccineRouter;

import java.util.List;

/**
 * 推荐接种
 */
public class NextPlanRecommendView extends NextPlanCardView<NextPlan> implements View.OnClickListener {


    /**
     * Shown and clickable only when the bound plan is user-modified; otherwise it is gone and its
     * click listener is removed, so a hidden button cannot reach onClick.
     */
    private TextView actionButton;

    private NextPlanVaccineListView vaccineListView;

    /**
     * Shown or hidden by the host through showRecommendPanel and hideRecommendPanel; a tap on it
     * is passed to the tip listener.
     */
    private View recommendPanel;

    /**
     * Callbacks set by the host. Any of them may be null, and then the matching event is not
     * forwarded.
     */
    private NextPlanChangedListener planChangedListener;
    private NextPlanSetListener planSetListener;
    private NextPlanTipListener tipClickListener;
    private NextPlanClickListener planClickListener;


    public NextPlanRecommendView(@NonNull Context context) {
        super(context);
    }

    public NextPlanRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlanRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindNextPlan(Child child, NextPlan nextPlan) {

        boolean isUserMod = nextPlan.isUserMod();
        if (isUserMod) {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setOnClickListener(this);
        } else {
            actionButton.setVisibility(View.GONE);
            actionButton.setOnClickListener(null);
        }
        List<DBNextVaccine> vaccineList = nextPlan.getRecommendVaccineList();
        // A null or empty list hides the list view and leaves its earlier contents in place; only
        // a non-empty list is handed to it.
        if (vaccineList == null || vaccineList.size() == 0) {
            vaccineListView.setVisibility(View.GONE);
        } else {
            vaccineListView.setVisibility(View.VISIBLE);
            vaccineListView.setVaccineList(vaccineList);
        }

        // Fires on every bind, even when the list is null or empty; the hospital id is null when
        // no child is given.
        if (planChangedListener != null) {
            planChangedListener.onNextPlanChanged(child != null ? child.getHospitalId() : null, vaccineList);
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        // Sets the analytics path that getPath() returns to the events below and to the detail
        // screen opened on a vaccine tap.
        setPath(UrlBuilder.createWithPath("当前月龄疫苗推荐"));
        findViewById(R.id.a_n).setOnClickListener(this);
        actionButton = (TextView) findViewById(R.id.a13);
        TextView title = (TextView) findViewById(R.id.a15);
        vaccineListView = (NextPlanVaccineListView) findViewById(R.id.a18);
        // Item callbacks hand back an untyped data object that is cast to DBNextVaccine, so the
        // list view must hold only that type.
        vaccineListView.setOnVaccineItemViewClickListener(new VaccineItemEvents.OnVaccineItemViewClickListener() {
            @Override
            public void onVaccineItemClick(int pos, Object data, String source) {
                trackVaccineClick(pos, (DBNextVaccine) data, source);
            }

            @Override
            public void onVaccineItemShow(int pos, Object data, String source) {
                trackVaccineShow(pos, (DBNextVaccine) data, source);
            }

            public void trackVaccineClick(int pos, DBNextVaccine dbNextVaccine, String pageName) {
                // Positions are 0-based but the event type is 1-based: the first vaccine (pos 0)
                // is sent with type 1.
                EventBuilder.create("index_card_vaccine_c")
                        .withId((Object) dbNextVaccine.getVccId())
                        .withType(pos + 1).withPathItem(getPath())
                        .withSubId(pageName)
                        .send();
                // Uses the child field inherited from NextPlanCardView and passes the same
                // analytics path to the detail screen.
                VaccineRouter.openVaccineDetail(getContext(), child.getId(), dbNextVaccine.getVccId(), dbNextVaccine.getVccName(), getPath());
            }


            public void trackVaccineShow(int pos, DBNextVaccine dbNextVaccine, String pageName) {
                EventBuilder.create("index_card_vaccine_s")
                        .withId((Object) dbNextVaccine.getVccId())
                        .withType(pos + 1)
                        .withPathItem(getPath())
                        .withSubId(pageName)
                        .send();

            }
        });

        title.setText(R.string.lj);
        recommendPanel = findViewById(R.id.a1_);
        recommendPanel.setOnClickListener(this);

        vaccineListView.setOnClickListener(this);

        actionButton.setText(R.string.pd);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The action button goes to the set listener and the panel to the tip listener; the header
        // view and the list view both open the child's vaccine table.
        if (id == R.id.a13) {

            if (planSetListener != null) {
                planSetListener.onPlanSet(child);
            }
        } else if (id == R.id.a1_) {
            if (tipClickListener != null) {
                tipClickListener.onTipClick(recommendPanel);
            }

        } else if (id == R.id.a_n || id == R.id.a18) {
            // The vaccine table opens whether or not a plan-click listener is set; the listener is
            // only notified afterwards.
            VaccineRouter.openVaccineTableForChild(getContext(), child.getId());
            if (planClickListener != null) {
                planClickListener.onPlanClick(this);
            }

        }
    }


    @Override
    public int getNextPlanViewLayout() {
        return R.layout.qy;
    }

    public void showRecommendPanel() {
        recommendPanel.setVisibility(VISIBLE);
    }

    public void hideRecommendPanel() {
        recommendPanel.setVisibility(GONE);
    }

    public void setOnNextPlanChangedListener(NextPlanChangedListener planChangedListener) {
        this.planChangedListener = planChangedListener;
    }

    public void setOnNextPlanSetListener(NextPlanSetListener planSetListener) {
        this.planSetListener = planSetListener;
    }

    public void setOnNextPlanTipClickListener(NextPlanTipListener tipClickListener) {
        this.tipClickListener = tipClickListener;
    }

    /**
     * Inventory data is passed straight to the list view; this card keeps no field for it.
     */
    @Override
    public void setVaccineInventoryList(List<VaccineInventory> inventoryList) {
        vaccineListView.setVaccineInventoryList(inventoryList);
    }

    public void setOnNextPlanClickListener(NextPlanClickListener planClickListener) {
        this.planClickListener = planClickListener;
    }

    /**
     * Forwards the pager visibility to the list view after the base class has handled it.
     */
    @Override
    public void onPagerViewVisibleChanged(boolean isVisible) {
        super.onPagerViewVisibleChanged(isVisible);
        vaccineListView.onPagerViewVisibleChanged(isVisible);
    }
}
