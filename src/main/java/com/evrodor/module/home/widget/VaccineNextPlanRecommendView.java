/*
 * Renders the card that recommends vaccines for the child's current age in months. It reuses the
 * list, tip, edit and a1c ids of the normal card, but with a fixed title and edit label. onBind
 * shows the recommend list only when it is non-empty, toggles the edit button by the plan's
 * user-modified flag and reports the list to a NextVaccineListener. Taps on the list or on the
 * view with id a_y open the child's vaccine table. The edit button and tip area go to host
 * listeners, and item taps and impressions send the same analytics events as the normal card.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 说明：首页当前月龄疫苗推荐样式
 */
public class VaccineNextPlanRecommendView extends NextPlanItemView<NextPlan> implements View.OnClickListener {

    private TextView editButton;

    private NextPlanVaccineListView vaccineListView;
    private NextVaccineListener changedListener;
    /**
     * All four listeners stay null until the host sets them, and onClick and onBind check each one
     * before calling it.
     */
    private ChildSelectListener setListener;
    private ViewClickListener tipClickListener;
    private ItemCallback clickListener;
    private View tipView;


    // 所有支持的构造函数

    public VaccineNextPlanRecommendView(@NonNull Context context) {
        super(context);
    }

    public VaccineNextPlanRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VaccineNextPlanRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout() {
        super.inflateLayout();
        // A fixed path, read back through getPath in every analytics event and vaccine-detail
        // route below.
        setPath(UrlBuilder.createWithPath("当前月龄疫苗推荐"));
        findViewById(R.id.a_y).setOnClickListener(this);

        // 编辑按钮
        editButton = findViewById(R.id.a19);
        // a1c is only used here to set a fixed title string once; nothing in onBind changes it.
        TextView titleView = findViewById(R.id.a1c);
        vaccineListView = findViewById(R.id.a1f);
        vaccineListView.setOnItemOperatorListener(new ItemScrollView.ItemOperatorListener<DBNextVaccine>() {
            @Override
            public void onItemSelected(int index, DBNextVaccine data) {
                // Positions are sent one-based, so index 0 goes out with type 1.
                EventBuilder.create("index_card_vaccine_c").withId(data.getVccId()).withType(index + 1).withPathItem(getPath()).withSubId(data.getVccLabel()).send();
                VaccineRouter.openVaccineDetail(getContext(), child.getId(), data.getVccId(), data.getVccName(), getPath());
            }

            @Override
            public void onItemShown(int index, DBNextVaccine data) {
                EventBuilder.create("index_card_vaccine_s").withId(data.getVccId()).withType(index + 1).withPathItem(getPath()).withSubId(data.getVccLabel()).send();
            }
        });
        titleView.setText(R.string.ko);
        tipView = findViewById(R.id.a1h);
        tipView.setOnClickListener(this);
        // Clicks on the list view join the a_y branch in onClick; no listener is attached to the
        // edit button here.
        vaccineListView.setOnClickListener(this);
        // 编辑点
        editButton.setText(R.string.ol);
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.r_;
    }

    @Override
    public void onBind(Child child, NextPlan nextPlan) {
        // 编辑按钮
        if (nextPlan.isUserMod()) {
            // This is the only place the edit button gets a listener, so edit taps do nothing
            // until a user-modified plan is bound.
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(this);
        } else {
            editButton.setVisibility(View.GONE);
            editButton.setOnClickListener(null);
        }
        List<DBNextVaccine> list = nextPlan.getRecommendVaccineList();
        // Null and empty lists both hide the list view without calling setItemList, so its
        // previous items remain set.
        if (list == null || list.size() == 0) {
            vaccineListView.setVisibility(View.GONE);
        } else {
            vaccineListView.setVisibility(View.VISIBLE);
            vaccineListView.setItemList(list);
        }
        if (changedListener != null) {
            // The listener still receives the list, null included, and the hospital id only when a
            // child is present.
            changedListener.onNextVaccinesLoaded(child != null ? child.getHospitalId() : null, list);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.a19) {
            // 编辑按钮
            if (setListener != null) {
                // Unlike the normal card, editing does not route by itself; it passes the base
                // class's child to the host's ChildSelectListener.
                setListener.onChildSelected(child);
            }
        } else if (vId == R.id.a1h) {
            if (tipClickListener != null) {
                tipClickListener.onViewClicked(tipView);
            }
        } else if (vId == R.id.a_y || vId == R.id.a1f) {
            // The table opens first, and the callback then receives this card itself.
            VaccineRouter.openVaccineTableForChild(getContext(), child.getId());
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

    public void setOnNextPlanSetListener(ChildSelectListener listener) {
        this.setListener = listener;
    }

    public void setOnNextPlanTipClickListener(ViewClickListener listener) {
        this.tipClickListener = listener;
    }

    @Override
    public void setVaccineInventoryList(List<VaccineInventory> vaccineInventoryList) {
        // Forwards straight to the list view; this card keeps no copy of the inventory.
        vaccineListView.setVaccineInventoryList(vaccineInventoryList);
    }

    public void setOnNextPlanClickListener(ItemCallback listener) {
        this.clickListener = listener;
    }

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        super.onPagerViewVisibleChanged(visible);
        // Forwards the pager visibility so the list view learns of it as well as the base class.
        vaccineListView.onPagerViewVisibleChanged(visible);
    }

}
