/*
 * Shows the next-vaccination reminder as a fixed three-row list in an ItemAdapter. showMsg checks
 * the message's inoculate extra and the child, then fills vaccines from the child's schedule when
 * the message lists none. It adds a title row, a child-and-vaccine row and a button row. Vaccines
 * in the list open their detail page, and the button logs an event and opens the booking page.
 * childId, set in showMsg, is shared with the adapter's click handlers.
 */
package com.evrodor.module.message.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ItemAdapter;
import com.evrodor.module.message.viewholder.BabyVaccineHolder;
import com.evrodor.module.message.viewholder.RoundButtonHolder;
import com.evrodor.module.message.viewholder.TipHolder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下次接种提醒信息详情
 */
@Route(path = "/message/activity/inoculate_next_vaccine")
public class InoculateNextVaccineRemindDetailActivity extends MsgDetailActivity {

    /**
     * Page name passed to startPage in initViews.
     */
    public static final String REMIND_TAG = "InoculateNextVaccineRemind";

    /**
     * View types chosen in createHolder's switch.
     */
    private static final int TYPE_REMIND_TITLE = 1;
    private static final int TYPE_VACCINE_LIST = 2;

    private static final int TYPE_BUTTON = 3;

    /**
     * Second RangeKey argument of each row, numbered separately from the view types.
     */
    private static final int ITEM_TITLE = 1;

    private static final int ITEM_VACCINE = 2;

    private static final int ITEM_FOOTER = 3;

    /**
     * Set in showMsg and used by both click handlers.
     */
    private long childId;

    private NextVaccineRemindAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.bn;
    }

    @Override
    protected void initViews() {
        setTitle("预约接种提醒");

        RecyclerView listView = (RecyclerView) findViewById(R.id.a8p);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no rows, and showMsg adds all three.
        adapter = new NextVaccineRemindAdapter(null);
        adapter.setTitleHelper(getTitleHelper());
        listView.setAdapter(adapter);
        startTrace("notification_remind_v").withId("预约接种提醒");
        startPage(REMIND_TAG);
    }

    @Override
    protected void showMsg(Msg msg) {
        Msg.InoculateExtra extra = msg.getExtra(Msg.InoculateExtra.class);
        if (extra == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }
        // An unknown child id ends the page with the same toast as a missing extra.
        childId = extra.childId;
        final Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }

        String date = null;
        if (extra.inoculateDate != null) {
            // The date is normalized by reparsing, and when the message lists no vaccines they
            // come from the child's schedule for that date.
            date = DateUtils2.formatDate(DateUtils2.parseDate(extra.inoculateDate, "yyyy-MM-dd"), "yyyy-MM-dd");
            if ((extra.vaccines == null || extra.vaccines.size() == 0)) {
                extra.vaccines = buildNextVaccines(child, date);
            }
        }

        // Unlike the pre-vaccination page, no hospital data is added, and the date is included
        // only when the message carries one.
        Map<String, Object> data = new HashMap<>();
        data.put("babyName", child.getDisplayName());
        if (date != null) {
            data.put("date", date);
        }
        data.put("vaccineList", extra.vaccines);

        adapter.addItem(new RangeKey(TYPE_REMIND_TITLE, ITEM_TITLE, extra.title));
        adapter.addItem(new RangeKey(TYPE_VACCINE_LIST, ITEM_VACCINE, data));
        // The button row carries no tag, since its holder needs no data.
        adapter.addItem(new RangeKey(TYPE_BUTTON, ITEM_FOOTER));
    }

    /**
     * Keeps only vaccines that are not complete and recommended (isComplete != 1, isRecommend ==
     * 1), copying id, name, class type and fee type. A null schedule gives an empty list.
     */
    protected List<DBNextVaccine> buildNextVaccines(Child child, String date) {
        List<DBVaccine> vaccineList = child.getVaccinesByDate(date);
        List<DBNextVaccine> nexts = new ArrayList<>();
        if (vaccineList != null) {
            for (DBVaccine vaccine : vaccineList) {
                if (vaccine.getIsComplete() == 1 || vaccine.getIsRecommend() != 1) {
                    continue;
                }
                DBNextVaccine next = new DBNextVaccine();
                next.setVccId(vaccine.getVccId());
                next.setVccName(vaccine.getVccName());
                next.setClsType(vaccine.getClsType());
                next.setFeeType(vaccine.getFeeType());
                nexts.add(next);
            }
        }
        return nexts;
    }

    private class NextVaccineRemindAdapter extends ItemAdapter {

        /** The page's path, handed to the vaccine page opened from a row. */
        private UrlBuilder titleHelper;

        /**
         * Only stores the helper, and getPagePath returns it for vaccine links.
         */
        void setTitleHelper(UrlBuilder titleHelper) {
            this.titleHelper = titleHelper;
        }

        UrlBuilder getPagePath() {
            return titleHelper;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Delegates so all holder creation stays in createHolder.
            return createHolder(parent, viewType);
        }

        public NextVaccineRemindAdapter(List<RangeKey> initialItems) {
            super(initialItems);
        }

        @NonNull
        public GenericHolder<RangeKey> createHolder(@NonNull final ViewGroup parent, int viewType) {

            GenericHolder<RangeKey> holder = null;
            switch (viewType) {
                case TYPE_REMIND_TITLE:
                    holder = new TipHolder(inflate(R.layout.mw, parent));
                    break;
                case TYPE_VACCINE_LIST:
                    BabyVaccineHolder vaccineHolder = new BabyVaccineHolder(inflate(R.layout.mv, parent));
                    vaccineHolder.setListener(
                            vaccine -> openVaccineDetail(parent, vaccine)
                    );
                    holder = vaccineHolder;
                    break;
                case TYPE_BUTTON:
                    holder = new RoundButtonHolder(inflate(R.layout.mu, parent)
                            , v -> onAppointmentClick(v));
                    break;
            }
            return holder;
        }


        /**
         * Opens the vaccine page for this child with the vaccine id, name and this page's path.
         */
        private void openVaccineDetail(ViewGroup parent, IVaccine vaccine) {
            VaccineRouter.openVaccineDetail(parent.getContext(), childId, vaccine.getVccId(), vaccine.getVccName(), getPagePath());
        }


        private void onAppointmentClick(View v) {
            // Logs the click before opening the booking page for this child.
            EventBuilder.create("appointment_remind_yuyue_c").send();
            AppointmentRouter.openMakeAppointment(InoculateNextVaccineRemindDetailActivity.this, childId, false);
        }
    }

}
