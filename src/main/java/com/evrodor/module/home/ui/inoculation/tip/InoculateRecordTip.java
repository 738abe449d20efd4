/*
 * Tip card whose click opens the child's next vaccination details through MessageRouter, packing
 * them into a locally built Msg.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.content.Context;
import android.view.View;

import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.yeemiao.R;

public class InoculateRecordTip extends BaseTipView implements View.OnClickListener {

    public InoculateRecordTip(Context context, long childId, DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.es;
    }

    @Override
    void initViews() {
        setOnClickListener(this);
    }

    @Override
    public void refresh() {
        detailTextSetter.setDetailBtnText("查看");
    }

    @Override
    public void onTipClick(View v) {
        super.onTipClick(v);
        onClick(v);
    }

    @Override
    public void onClick(View v) {
        // The click event is logged before the child check, so it is recorded even when the child
        // is missing.
        AnalyticsTracker.onEvent("e0396");
        Child child = getChild();
        if (child == null) {
            return;
        }
        Msg msg = new Msg();
        // This tip uses type 3 where UpcomingInoculationTip uses type 2 for a similarly built
        // message.
        msg.messageType = 3;

        NextPlan nextPlan = child.getNextPlan();

        Msg.InoculateExtra extra = new Msg.InoculateExtra();
        extra.childId = child.getId();
        // An appointment plan uses the appointment date, and its vaccines when it has any,
        // otherwise the planned ones; a non-appointment plan uses the planned date and vaccines.
        if (nextPlan.isAppointmentPlan()) {
            extra.inoculateDate = nextPlan.getAppointmentInoculateTime();
            if (nextPlan.hasAppointmentVaccine()) {
                extra.vaccines = nextPlan.getAppointmentVaccineList();
            } else {
                extra.vaccines = nextPlan.getPlanVaccineList();
            }
        } else {
            extra.inoculateDate = nextPlan.getInoculateTime();
            extra.vaccines = nextPlan.getPlanVaccineList();
        }

        Msg.ExtraContent extraContent = new Msg.ExtraContent();
        // The extra is serialized to JSON and the message is marked read before being opened.
        extraContent.extra = GsonUtils.toJson2(extra);

        msg.read = true;
        msg.contents = extraContent;
        MessageRouter.openMessage(getContext(), msg, null, false, true);
    }
}
