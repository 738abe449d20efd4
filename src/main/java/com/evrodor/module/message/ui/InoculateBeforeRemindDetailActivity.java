/*
 * Shows a pre-vaccination reminder for one child as a list of header rows in a LinkageAdapter.
 * showMsg reads the message's inoculate extra and resolves the child, filling vaccines from the
 * child's schedule when the message lists none. It then adds hint, child-and-vaccine info and
 * expand rows, plus a buttons row through updateButtons. vaccineCodes and nextVaccineMap, filled
 * in showMsg, are shared by the detail request, the detail rows and the feedback button. Tapping
 * the expand row requests vaccine details while the cached items list is still empty, and
 * otherwise re-adds or removes those same cached rows. onResume re-reads the child's appointment
 * to refresh the tip and the button texts.
 */
package com.evrodor.module.message.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.inoculate.VaccineApi;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.LinkageAdapter;
import com.evrodor.module.message.feedback.ReasonFeedbackType3;
import com.evrodor.module.message.viewholder.ChildVaccineHolder;
import com.evrodor.module.message.viewholder.DialogButtonsHolder;
import com.evrodor.module.message.viewholder.EmptyHolder;
import com.evrodor.module.message.viewholder.ExpandHolder;
import com.evrodor.module.message.viewholder.HintHolder;
import com.evrodor.module.message.viewholder.SimpleTextHolder;
import com.evrodor.module.message.viewholder.TitleContentHolder;
import com.evrodor.module.message.viewholder.TitleHolder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 接种前提醒页
 */
@Route(path = "/message/activity/inoculate_before_remind")
public class InoculateBeforeRemindDetailActivity extends MsgDetailActivity {

    private RemindDetailAdapter adapter;

    /**
     * Set in showMsg and read later by onResume and the click handlers, so it stays 0 until a
     * message has been shown.
     */
    private long childId;

    /**
     * Feedback submitter that the left button of the buttons row calls.
     */
    private ReasonFeedbackType3 remindService;

    /**
     * Raw date string from the message, sent unchanged with the feedback rather than the
     * normalized form.
     */
    private String inoculateDate;

    /**
     * Buttons row key. The first updateButtons call creates it, and later calls reuse the same
     * object.
     */
    private RangeKey headerItem;

    /**
     * Vaccine ids in message order, duplicates kept. They are joined with commas for the detail
     * request and passed to loadLinkage.
     */
    private final List<String> vaccineCodes = new ArrayList<>();

    /**
     * Maps each vaccine id to its message entry, where a duplicate id keeps the last entry. Detail
     * rows take vaccine names from it, and the feedback button takes its ids from its key set.
     */
    private Map<String, DBNextVaccine> nextVaccineMap = new HashMap<>();

    /**
     * Cached detail rows, still empty until a detail response with data arrives. Collapsing
     * removes them from the adapter but keeps them here, so a second expand needs no new request.
     */
    private List<RangeKey> items = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.bp;
    }

    @Override
    protected void initViews() {
        setTitle("接种前提醒");

        remindService = new ReasonFeedbackType3(this);

        RecyclerView listView = (RecyclerView) findViewById(R.id.a8p);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RemindDetailAdapter();
        // The page path is also kept by the adapter so vaccine pages opened from a row receive it.
        adapter.setTitleHelper(getTitleHelper());
        listView.setAdapter(adapter);

        trackEvent("notification_remind_v", "接种前提醒", null);
    }

    @Override
    protected void showMsg(Msg msg) {
        Msg.InoculateExtra extra = msg.getExtra(Msg.InoculateExtra.class);

        // Without the extra nothing below can run, so the page shows a toast and exits. The return
        // stops the later dereferences.
        if (extra == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }

        childId = extra.childId;
        inoculateDate = extra.inoculateDate;

        final Child child = AccountManager.getInstance().getUser().getChild(extra.childId);
        if (child == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }

        String date = null;
        if (extra.inoculateDate != null) {
            // Normalizes the date by parsing and reformatting with the same pattern. For example
            // "2021-04-09" stays "2021-04-09", but it now goes through the formatter's output.
            date = DateUtils2.formatDate(DateUtils2.parseDate(extra.inoculateDate, "yyyy-MM-dd"), "yyyy-MM-dd");
            // When the message lists no vaccines, they are derived from the child's schedule for
            // that date. With no date, extra.vaccines stays as sent and may be null.
            if ((extra.vaccines == null || extra.vaccines.size() == 0)) {
                extra.vaccines = buildNextVaccines(child, date);
            }
        }
        List<DBNextVaccine> nextVaccines = extra.vaccines;

        // Fills the list and the map together, so each code in vaccineCodes has an entry in
        // nextVaccineMap.
        if (nextVaccines != null) {
            for (int i = 0; i < nextVaccines.size(); i++) {
                DBNextVaccine nextVaccine = nextVaccines.get(i);
                vaccineCodes.add(nextVaccine.getVccId());
                nextVaccineMap.put(nextVaccine.getVccId(), nextVaccine);
            }
        }


        Map<String, Object> data = new HashMap<>();
        Appointment appointment = AppointmentRepository.getInstance().getAppointmentForChild(child);
        data.put("babyName", child.getDisplayName());
        data.put("childId", extra.childId);
        // An effective appointment supplies the hospital. Its display date-time is used only when
        // the raw message date string equals the appointment date exactly, and otherwise the
        // normalized date is used.
        if (appointment.isEffective()) {
            data.put("hospitalId", appointment.getHospitalId());
            data.put("hospitalName", appointment.getHospitalName());
            if (date != null) {
                if (extra.inoculateDate.equals(appointment.getDate())) {
                    data.put("date", appointment.getAppointmentDisplayDateTime());
                } else {
                    data.put("date", date);
                }
            }
        } else {
            // Without an effective appointment, the child's own hospital id and vaccination
            // hospital name are used, and the hospital name is left out when there is no hospital.
            data.put("hospitalId", child.getHospitalId());
            if (child.getVaccinationHospital() != null) {
                data.put("hospitalName", child.getVaccinationHospital().getName());
            }
            if (date != null) {
                data.put("date", date);
            }
        }
        data.put("vaccineList", extra.vaccines);


        // The second RangeKey argument is the sort key. Keys 1, 3 and 4 put hint, info and expand
        // in that order, detail rows start at 8 and the buttons row uses 100.
        adapter.setHeader(new RangeKey(TYPE_ITEM_HINT_TEXT, 1, extra.title));
        adapter.setHeader(new RangeKey(TYPE_ITEM_INOCULATE_INFO, 3, data));

        if (nextVaccines != null && nextVaccines.size() > 0) {
            // The expand row appears only when there are vaccines to describe. Its Boolean tag
            // starts false, meaning collapsed, and the click handler flips it.
            adapter.setHeader(new RangeKey(TYPE_ITEM_EXPAND, 4, false));
        }

        updateButtons(appointment);

        // Passes the page label, the child's birthday and the vaccine codes to the adapter's
        // linkage load.
        adapter.loadLinkage(1, "接种前提醒页", child.getBirthday(), vaccineCodes);

    }

    /**
     * Keeps only vaccines that are not complete (isComplete != 1) and recommended (isRecommend ==
     * 1), copying id, name, class type and fee type. For example, with one complete, one
     * not-recommended and one pending recommended vaccine, one entry results. A null schedule
     * gives an empty list, never null.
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

    /**
     * View types of the detail rows. They are case labels in the same switch as the TYPE_ITEM_
     * constants, so all these values must differ.
     */
    private static final int ITEM_DIVIDER = 5;
    private static final int ITEM_VACCINE_NAME = 9;
    private static final int ITEM_EMPTY = 14;

    /**
     * Requests details for the comma-joined ids. Success builds the cached rows and shows them,
     * and an error shows whatever items already hold, which is none on a first load.
     */
    private void loadVaccineDetails(String vaccineIds) {
        VaccineApi.getVaccineDetails(this, vaccineIds, new TypedApiCallback() {

            @Override
            public void onSuccess(Object response) {
                handleDetails((ApiResponse<List<DBVaccineDetail>>) response);
            }

            public void handleDetails(ApiResponse<List<DBVaccineDetail>> response) {
                List<DBVaccineDetail> vaccineDetails = response.getData();
                // sort keys of the detail items start after the header items
                int rangeKey = 8;
                // Null or empty data adds nothing, so items stays empty and the next expand sends
                // a new request.
                if (vaccineDetails != null && !vaccineDetails.isEmpty()) {
                    // Builds two sections from the same details. Rows titled 接种禁忌 take getJzjjz
                    // text, and rows titled 不良反应 take getJzblfy text. With two matching details
                    // the keys run divider 8, title 9, rows 10–11, divider 12, title 13, rows
                    // 14–15.
                    items.add(new RangeKey(ITEM_DIVIDER, rangeKey++, null));
                    items.add(new RangeKey(TYPE_ITEM_TITLE, rangeKey++, "接种禁忌"));
                    for (DBVaccineDetail detail : vaccineDetails) {
                        // A detail whose id is not among the message's vaccines gets no row,
                        // though the section titles are still added.
                        DBNextVaccine vaccine = nextVaccineMap.get(detail.getVccId());
                        if (vaccine != null) {
                            String name = vaccine.getVccName();
                            Map<String, Object> data = new HashMap<>();
                            data.put("title", name);
                            data.put("content", detail.getJzjjz());
                            items.add(new RangeKey(ITEM_VACCINE_NAME, rangeKey++, data));
                        }
                    }
                    items.add(new RangeKey(ITEM_DIVIDER, rangeKey++, null));
                    items.add(new RangeKey(TYPE_ITEM_TITLE, rangeKey++, "不良反应"));
                    for (DBVaccineDetail detail : vaccineDetails) {
                        DBNextVaccine vaccine = nextVaccineMap.get(detail.getVccId());
                        if (vaccine != null) {
                            String name = vaccine.getVccName();
                            Map<String, Object> data = new HashMap<>();
                            data.put("title", name);
                            data.put("content", detail.getJzblfy());
                            items.add(new RangeKey(ITEM_VACCINE_NAME, rangeKey++, data));
                        }
                    }
                }
                showItems();
            }

            @Override
            public void onError(ApiException exception) {
                showItems();
            }
        });
    }

    /**
     * Removes the cached rows from the adapter but keeps the list, which expandItems relies on to
     * skip a new request.
     */
    private void dismissLoading() {
        for (RangeKey item : items) {
            adapter.removeHeader(item);
        }
    }

    private void showItems() {
        for (RangeKey item : items) {
            adapter.setHeader(item);
        }
    }

    /**
     * Re-shows cached rows when there are any. Otherwise it requests details for every message
     * vaccine.
     */
    private void expandItems() {
        if (items.size() > 0) {
            showItems();
        } else {
            String vaccineIds = StringUtils.join(vaccineCodes, ",");
            loadVaccineDetails(vaccineIds);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looks the child up again on each resume and skips the refresh if the child is gone.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            refreshAppointment(child.getAppointment());
        }
    }

    /**
     * Shows the tip text only while the appointment is effective, then updates the buttons to
     * match.
     */
    protected void refreshAppointment(Appointment appointment) {
        if (appointment.isEffective()) {
            Tip tip = ((Tip) findViewById(R.id.agh));
            tip.showText(R.string.l2, true);
        } else {
            Tip tip = ((Tip) findViewById(R.id.agh));
            tip.hide();
        }
        updateButtons(appointment);
    }

    /**
     * Does nothing until initViews has created the adapter. The left text is the same in both
     * cases, and only the right text depends on whether the appointment is effective.
     */
    protected void updateButtons(Appointment appointment) {
        if (adapter != null) {
            Map<String, Object> estimate = new HashMap<>();
            if (appointment.isEffective()) {
                estimate.put("leftButtonTextResId", R.string.f3);
                estimate.put("rightButtonTextResId", R.string.bh);
            } else {
                estimate.put("leftButtonTextResId", R.string.f3);
                estimate.put("rightButtonTextResId", R.string.jx);
            }
            // The first call creates the row with sort key 100, which places it after the header
            // and detail rows.
            if (headerItem == null) {
                headerItem = new RangeKey(TYPE_ITEM_BUTTONS, 100, estimate);
                adapter.setHeader(headerItem);
            } else {
                headerItem.tag = estimate;
                adapter.removeHeadersOfType(TYPE_ITEM_BUTTONS);
            }
        }
    }


    private static final int TYPE_ITEM_HINT_TEXT = 19;
    private static final int TYPE_ITEM_INOCULATE_INFO = 2;
    private static final int TYPE_ITEM_TITLE = 4;
    private static final int TYPE_ITEM_SIMPLE_TEXT = 8;
    private static final int TYPE_ITEM_EXPAND = 7;

    private static final int TYPE_ITEM_BUTTONS = 15;

    /**
     * Creates holders for every row type this page adds and keeps the page path for vaccine links.
     */
    private class RemindDetailAdapter extends LinkageAdapter {

        /** The page's path, handed to the vaccine page opened from a row. */
        private UrlBuilder titleHelper;

        /**
         * Stores the helper locally as well because getPagePath reads this field.
         */
        @Override
        public void setTitleHelper(UrlBuilder titleHelper) {
            super.setTitleHelper(titleHelper);
            this.titleHelper = titleHelper;
        }

        UrlBuilder getPagePath() {
            return titleHelper;
        }

        /**
         * Each case wires its own click handling. A view type not listed returns null.
         */
        @Override
        public GenericHolder createHeaderHolder(final ViewGroup parent, int viewType) {
            View view;
            GenericHolder holder = null;
            switch (viewType) {
                case TYPE_ITEM_BUTTONS:
                    holder = new DialogButtonsHolder(inflate(R.layout.ms, parent),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Left button: logs an event and submits feedback with the
                                    // child id, the raw date and the vaccine ids. The ids come
                                    // from the map's key set, so they are unique and not in
                                    // message order.
                                    AnalyticsTracker.onEvent("e0400");
                                    ArrayList<String> vaccineIds = new ArrayList<>(nextVaccineMap.keySet());
                                    remindService.submitFeedback(childId, inoculateDate, vaccineIds);
                                }
                            }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsTracker.onEvent("e026");
                            // Reads the appointment again at click time, so a booking made since
                            // showMsg opens its detail instead of the booking page.
                            Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
                            if (appointment.isEffective()) {
                                AppointmentRouter.openAppointmentDetail(InoculateBeforeRemindDetailActivity.this, appointment.getAppointmentId(), appointment.getChildId());
                            } else {
                                AppointmentRouter.openMakeAppointment(InoculateBeforeRemindDetailActivity.this, childId, false);
                            }
                        }
                    });
                    break;
                case TYPE_ITEM_INOCULATE_INFO:
                    // Tapping a vaccine in this row opens that vaccine's detail page.
                    holder = new ChildVaccineHolder(inflate(R.layout.mq, parent));
                    ((ChildVaccineHolder) holder).setListener(
                            vaccine -> openVaccineDetail(parent, vaccine)
                    );
                    break;
                case TYPE_ITEM_HINT_TEXT:
                    holder = new HintHolder(inflate(R.layout.n2, parent));
                    break;
                case TYPE_ITEM_TITLE:
                    holder = new TitleHolder(inflate(R.layout.n0, parent));
                    break;
                case ITEM_DIVIDER:
                    holder = new EmptyHolder(inflate(R.layout.mt, parent));
                    break;
                case ITEM_EMPTY:
                    holder = new EmptyHolder(inflate(R.layout.mz, parent));
                    break;
                case TYPE_ITEM_EXPAND:
                    view = inflate(R.layout.n4, parent);
                    final ExpandHolder eholder = new ExpandHolder(view);
                    eholder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's RangeKey comes from the view's tag. Its Boolean tag
                            // toggles: false becomes true, expands and shows rows, and true
                            // becomes false, collapses and removes them. A tag of any other type
                            // does nothing.
                            RangeKey key = (RangeKey) v.getTag();
                            Analytics.onEvent("notification_detail_more_c");
                            if (key.tag instanceof Boolean) {
                                if (!(Boolean) key.tag) {
                                    key.tag = true;
                                    eholder.setExpanded(true);
                                    expandItems();
                                } else {
                                    key.tag = false;
                                    eholder.setExpanded(false);
                                    dismissLoading();
                                }
                            }
                        }
                    });
                    holder = eholder;
                    break;
                case TYPE_ITEM_SIMPLE_TEXT:
                    holder = new SimpleTextHolder(inflate(R.layout.n3, parent));
                    break;
                case ITEM_VACCINE_NAME:
                    holder = new TitleContentHolder(inflate(R.layout.n5, parent));
                    break;
            }
            return holder;
        }

        private void openVaccineDetail(ViewGroup parent, IVaccine vaccine) {
            // Opens the vaccine page for this child, handing it the vaccine id, name and this
            // page's path.
            VaccineRouter.openVaccineDetail(parent.getContext(), childId, vaccine.getVccId(), vaccine.getVccName(), getPagePath());
        }
    }


}
