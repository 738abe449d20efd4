/*
 * Shows an overdue-vaccination reminder for one child as rows in a RecyclerView, and offers
 * feedback or appointment actions. The base class calls getLayoutId, then initViews, then showMsg.
 * showMsg reads the message extra and resolves the child. It takes the vaccines from the message
 * or, when the message carries none, from the child's schedule for the inoculation date, and it
 * adds the title, vaccine list, hospital hint and spacer rows. It fills vaccinesById before
 * starting loadVaccineDetails, whose callback uses that map to label the contraindication and
 * adverse-reaction rows. childId and inoculateDate are set in showMsg and reused by onResume and
 * onClick.
 */
package com.evrodor.module.message.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.inoculate.VaccineApi;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.LinkageAdapter;
import com.evrodor.module.message.feedback.ReasonFeedbackType4;
import com.evrodor.module.message.viewholder.EmptyHolder;
import com.evrodor.module.message.viewholder.TextHolder;
import com.evrodor.module.message.viewholder.TitleContentHolder;
import com.evrodor.module.message.viewholder.TitleHolder;
import com.evrodor.module.message.viewholder.VaccineListHolder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/message/activity/inoculate_overdue_remind")
public class InoculateOverdueRemindDetailActivity extends MsgDetailActivity implements View.OnClickListener {

    private OverdueRemindAdapter adapter;
    private ReasonFeedbackType4 remindPresenter;
    /**
     * Raw date string from the message extra, passed unchanged to the feedback presenter.
     */
    private String inoculateDate;
    /**
     * Vaccine id to vaccine, filled by showMsg. Its key set becomes the id list sent with
     * feedback, so duplicate ids collapse and HashMap order replaces message order. Detail rows
     * whose id is not a key are skipped.
     */
    private final Map<String, DBNextVaccine> vaccinesById = new HashMap<>();
    /**
     * Zero until showMsg reads the extra; onResume and onClick use it afterwards.
     */
    private long childId;
    protected RoundRectTextView primaryButton;
    protected RoundRectTextView secondaryButton;

    @Override
    protected int getLayoutId() {
        return R.layout.bp;
    }

    @Override
    protected void initViews() {
        setTitle("逾期提醒");

        remindPresenter = new ReasonFeedbackType4(this);

        RecyclerView contentView = (RecyclerView) findViewById(R.id.a8p);
        contentView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new OverdueRemindAdapter();
        adapter.setTitleHelper(getTitleHelper());
        contentView.setAdapter(adapter);

        trackEvent("notification_remind_v", "逾期提醒", null);

        findViewById(R.id.xq).setVisibility(View.VISIBLE);

        primaryButton = (RoundRectTextView) findViewById(R.id.we);
        secondaryButton = (RoundRectTextView) findViewById(R.id.a_2);

        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    @Override
    protected void showMsg(Msg msg) {
        // A message without this extra cannot name a child, so the page shows a toast and leaves
        // before any field is set.
        Msg.InoculateExtra extra = msg.getExtra(Msg.InoculateExtra.class);
        if (extra == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }

        childId = extra.childId;
        inoculateDate = extra.inoculateDate;

        // The child may no longer belong to the account; this gives the same toast and exit, with
        // childId already set.
        Child child = AccountManager.getInstance().getUser().getChild(extra.childId);
        if (child == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }

        List<DBNextVaccine> vaccineList = extra.vaccines;
        // The message's own vaccine list wins. The schedule is consulted only when that list is
        // null or empty and a date is present. Parsing and reformatting with the same pattern
        // means the lookup key comes from formatDate rather than from the raw string.
        if (extra.inoculateDate != null) {
            // 解析出接种日期
            Date date = DateUtils2.parseDate(extra.inoculateDate, "yyyy-MM-dd");

            // 按接种日期查询疫苗
            if (vaccineList == null || vaccineList.size() == 0) {
                vaccineList = getOverdueVaccines(child, DateUtils2.formatDate(date, "yyyy-MM-dd"));
            }
        }

        StringBuilder stringBuilder = new StringBuilder();
        List<String> ids = new ArrayList<>();
        if (vaccineList != null) {
            // ids keeps message order and any duplicates, while vaccinesById keeps one entry per
            // id, the last one seen.
            for (int i = 0; i < vaccineList.size(); i++) {
                DBNextVaccine vaccine = vaccineList.get(i);
                ids.add(vaccine.getVccId());
                vaccinesById.put(vaccine.getVccId(), vaccine);
                if (i > 0) {
                    stringBuilder.append("\n");
                }
                stringBuilder.append(vaccine.getVccName());
            }
        }

        String hint = buildHospitalHint(child, ids);
        final Map<String, Object> vaccineListValues = new HashMap<>();
        vaccineListValues.put("childId", childId);
        vaccineListValues.put("vaccineList", vaccineList);

        // The first argument picks the holder in createHeaderHolder (3 is a title, 2 the clickable
        // vaccine list). The second-argument values used here are 2, 3, 7, 8 upward and 1000,
        // which leaves room for the detail rows that loadVaccineDetails adds later.
        adapter.setHeader(new RangeKey(3, 2, "以下疫苗还未接种，请尽快补种哦"));
        adapter.setHeader(new RangeKey(2, 3, vaccineListValues));

        // child.getAppointment() is dereferenced by updateButtons through isEffective with no
        // check.
        updateButtons(child.getAppointment());

        // Ids go out comma-joined, e.g. [a, b] becomes "a,b".
        loadVaccineDetails(StringUtils.join(ids, ","));

        // The hint row appears only when the child has a vaccination hospital and the built text
        // is non-empty.
        if (!TextUtils.isEmpty(hint)) {
            adapter.setHeader(new RangeKey(16, 7, hint));
        }
        // Type 14 with key 1000 is an empty holder from layout q6, placed after every other key
        // used here.
        adapter.setHeader(new RangeKey(14, 1000, null));

        adapter.loadLinkage(6, "逾期提醒页", child.getBirthday(), ids);
    }

    /**
     * 构建接种点提示
     */
    protected String buildHospitalHint(Child child, List<String> vaccines) {
        // Returns null when the child or its hospital is missing, which showMsg treats like an
        // empty hint.
        if (child != null && child.getVaccinationHospital() != null) {
            return HospitalCache.buildServiceDescription(child.getVaccinationHospital(), vaccines);
        }
        return null;
    }

    /**
     * 获取逾期的疫苗
     */
    protected List<DBNextVaccine> getOverdueVaccines(Child child, String key) {
        // Keeps only entries that are not complete (isComplete != 1) and are recommended
        // (isRecommend == 1). It copies id, name, class and fee type into new DBNextVaccine
        // objects. A null schedule yields an empty list, never null.
        List<DBVaccine> vaccines = child.getVaccinesByDate(key);
        List<DBNextVaccine> ret = new ArrayList<>();
        if (vaccines != null) {
            for (DBVaccine vaccine : vaccines) {
                if (vaccine.getIsComplete() != 1 && vaccine.getIsRecommend() == 1) {
                    DBNextVaccine brief = new DBNextVaccine();
                    brief.setVccId(vaccine.getVccId());
                    brief.setVccName(vaccine.getVccName());
                    brief.setClsType(vaccine.getClsType());
                    brief.setFeeType(vaccine.getFeeType());
                    ret.add(brief);
                }
            }
        }
        return ret;
    }

    /**
     * 加载疫苗信息
     */
    private void loadVaccineDetails(String vaccines) {
        VaccineApi.getVaccineDetails(this, vaccines, new TypedApiCallback<List<DBVaccineDetail>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBVaccineDetail>> response) {
                // A null or empty reply adds nothing, and onError is empty, so a failed call
                // leaves the page without both sections.
                List<DBVaccineDetail> dbVaccineDetailList = response.getData();
                if (dbVaccineDetailList != null && !dbVaccineDetailList.isEmpty()) {

                    adapter.setHeader(new RangeKey(5, 8, null));
                    adapter.setHeader(new RangeKey(4, 9, "接种禁忌"));

                    // Keys 8 and 9 are the spacer and the first heading, so details start at 10.
                    // With two matching details, contraindications take 10 and 11, the spacer 12,
                    // the heading 13, and reactions 14 and 15.
                    int index = 10;

                    for (DBVaccineDetail detail : dbVaccineDetailList) {
                        DBNextVaccine vaccine = vaccinesById.get(detail.getVccId());
                        // Details whose id was not in the message are skipped without using an
                        // index, so numbering stays contiguous. The headings are still added even
                        // if every detail is skipped.
                        if (vaccine == null) {
                            continue;
                        }

                        String vccName = vaccine.getVccName();
                        Map<String, Object> map = new HashMap<>();
                        map.put("title", vccName);
                        map.put("content", detail.getJzjjz());

                        adapter.setHeader(new RangeKey(9, index++, map));
                    }

                    adapter.setHeader(new RangeKey(5, index++, null));
                    adapter.setHeader(new RangeKey(4, index++, "不良反应"));

                    // Second pass over the same reply, in the same order, for the adverse-reaction
                    // text.
                    for (DBVaccineDetail detail : dbVaccineDetailList) {
                        DBNextVaccine vaccine = vaccinesById.get(detail.getVccId());
                        if (vaccine == null) continue;

                        String vccName = vaccine.getVccName();
                        Map<String, Object> map = new HashMap<>();
                        map.put("title", vccName);
                        map.put("content", detail.getJzblfy());

                        adapter.setHeader(new RangeKey(9, index++, map));
                    }
                }
            }

            @Override
            public void onError(ApiException exception) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the button labels when the page comes back, e.g. after returning from an
        // appointment screen opened by onClick. Nothing changes if the child is gone.
        Child child = AccountManager.getInstance().getUser().getChild(Long.valueOf(childId));
        if (child != null) {
            updateButtons(child.getAppointment());
        }
    }

    protected void updateButtons(Appointment appointment) {
        // The primary label is the same in both branches. The secondary label follows whether an
        // appointment is in effect, matching the two branches of onClick for that button.
        if (appointment.isEffective()) {
            primaryButton.setText(R.string.f3);
            secondaryButton.setText(R.string.bh);
        } else {
            primaryButton.setText(R.string.f3);
            secondaryButton.setText(R.string.f2);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.we) {
            AnalyticsTracker.onEvent("e0400");
            // Feedback carries the ids from vaccinesById, one per distinct vaccine.
            remindPresenter.submitFeedback(childId, inoculateDate, new ArrayList<String>(vaccinesById.keySet()));
        } else if (v.getId() == R.id.a_2) {
            AnalyticsTracker.onEvent("e026");
            // Decided at click time from the repository rather than from the child used for the
            // labels: an appointment in effect opens its detail, otherwise the booking screen
            // opens.
            Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
            if (appointment.isEffective()) {
                AppointmentRouter.openAppointmentDetail(this, appointment.getAppointmentId(), appointment.getChildId());
            } else {
                AppointmentRouter.openMakeAppointment(this, childId, false);
            }
        }
    }

    /**
     * Maps the header view types added by showMsg and loadVaccineDetails to holders.
     */
    private class OverdueRemindAdapter extends LinkageAdapter {

        /** The page's path, handed to the vaccine page opened from a row. */
        private UrlBuilder titleHelper;

        @Override
        public void setTitleHelper(UrlBuilder titleHelper) {
            // Forwards to the base adapter before keeping its own copy for getSource.
            super.setTitleHelper(titleHelper);
            this.titleHelper = titleHelper;
        }

        UrlBuilder getSource() {
            return titleHelper;
        }

        private void onVaccineClick(ViewGroup parent, IVaccine vaccine) {
            VaccineRouter.openVaccineDetail(parent.getContext(), childId, vaccine.getVccId(), vaccine.getVccName(), getSource());
        }

        @Override
        public GenericHolder createHeaderHolder(final ViewGroup view, int type) {
            // Types 3 and 4 share TitleHolder with different layouts, as 5 and 14 share
            // EmptyHolder; any other type returns null.
            switch (type) {
                case 3: {
                    return new TitleHolder(inflate(R.layout.n1, view));
                }
                case 2: {
                    VaccineListHolder holder = new VaccineListHolder(inflate(R.layout.mx, view));
                    // A tap on a vaccine in the list opens its detail page for this child.
                    holder.setListener(vaccine -> onVaccineClick(view, vaccine));
                    return holder;
                }
                case 16: {
                    return new TextHolder(inflate(R.layout.mo, view));
                }
                case 5: {
                    return new EmptyHolder(inflate(R.layout.mt, view));
                }
                case 4: {
                    return new TitleHolder(inflate(R.layout.n0, view));
                }
                case 14: {
                    return new EmptyHolder(inflate(R.layout.q6, view));
                }
                case 9: {
                    return new TitleContentHolder(inflate(R.layout.n5, view));
                }
            }
            return null;
        }
    }
}
