/*
 * Shows the post-vaccination observation reminder for one child as a list of header rows built
 * from the message's inoculation extra. showMsg checks the child and fills in the vaccine list. It
 * then adds the base info, dividers, title and appointment button rows, while a tip and a notice
 * arrive asynchronously from InoculationFeedbackManager. Each resume reloads the hospital
 * evaluation status into the base-info row and recomputes the observation state, which shows
 * either a code row or a finish row. While observation is in progress, an ObservationPoller
 * re-syncs every five seconds until the state changes, and onPause stops it.
 */
package com.evrodor.module.message.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalIsEvaluate;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.service.AppointmentService;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.inoculation.feedback.InoculationFeedbackManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.model.vo.Observation;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.LinkageAdapter;
import com.evrodor.module.message.holder.BaseInfoHolder;
import com.evrodor.module.message.holder.CodeHolder;
import com.evrodor.module.message.holder.DividerHolder;
import com.evrodor.module.message.holder.FinishHolder;
import com.evrodor.module.message.holder.NoticeHolder;
import com.evrodor.module.message.holder.OneButtonHolder;
import com.evrodor.module.message.holder.TipHolder;
import com.evrodor.module.message.holder.TitleHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息详情，留观提醒
 */
@Route(path = "/message/activity/inoculate_stay_observer_remind")
public class InoculateStayObserverDetailActivity extends MsgDetailActivity {

    private InoculateStayObserverDetailActivity.ObserverAdapter observerAdapter;

    /**
     * Set in showMsg from the message extra. Every later lookup of the child goes through it: the
     * tip name, observation state, evaluation, polling and the appointment button.
     */
    private long childId;

    /**
     * Kept so that a second successful callback updates this row in place instead of adding
     * another.
     */
    private RangeKey tipItem;

    /**
     * Its tag is the baseInfoParams map, so the evaluation result can be written into that same
     * map and the row rebound.
     */
    private RangeKey baseInfoItem;

    /**
     * Holds the notice row, so repeated results replace its text rather than adding a second
     * heading and notice.
     */
    private RangeKey noticeItem;

    /**
     * Collected from the extra's vaccines and passed to loadLinkage together with the child's
     * birthday.
     */
    private List<String> vaccineIds = new ArrayList<>();

    private Map<String, Object> baseInfoParams = new HashMap<>();

    /**
     * Null until getEvaluationStatus succeeds; showMsg copies whatever it holds at that moment
     * into the base-info params.
     */
    private ResultHospitalIsEvaluate evaluateResult;

    /**
     * Created lazily and reused, so removeRunnable always targets the same instance that was
     * posted.
     */
    private ObservationPoller observationTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inoculate_remind;
    }

    @Override
    protected void initViews() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        observerAdapter = new InoculateStayObserverDetailActivity.ObserverAdapter(null);
        recyclerView.setAdapter(observerAdapter);

        setTitle("留观提醒");
        trackEvent("notification_remind_v", "留观提醒", null);
    }

    @Override
    protected void showMsg(Msg msg) {
        // A message without the extra, or one whose child is no longer on the account, shows a
        // toast saying the child was unbound or the message expired, and then leaves the page.
        Msg.InoculateExtra inoculateExtra = msg.getExtra(Msg.InoculateExtra.class);
        if (inoculateExtra == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
            return;
        }
        childId = inoculateExtra.childId;

        Child child = AccountManager.getInstance().getUser().getChild(inoculateExtra.childId);

        if (child == null) {
            ToastUtils.showToast("小孩已解绑或消息已过期");
            handleExit();
        } else {

            // When the message names a date but no vaccines, the list is rebuilt from the child's
            // records for that date. The date is parsed and formatted back to the same yyyy-MM-dd
            // pattern before the lookup.
            if (inoculateExtra.inoculateDate != null) {
                Date date = DateUtils2.parseDate(inoculateExtra.inoculateDate, "yyyy-MM-dd");
                if (inoculateExtra.vaccines == null || inoculateExtra.vaccines.isEmpty()) {
                    inoculateExtra.vaccines = getCompletedRecommendedVaccines(child, DateUtils2.formatDate(date, "yyyy-MM-dd"));
                }

            }

            // With no date and no vaccines the list stays null, so vaccineIds stays empty.
            if (inoculateExtra.vaccines != null) {
                for (int i = 0; i < inoculateExtra.vaccines.size(); i++) {
                    DBNextVaccine dbVaccine = inoculateExtra.vaccines.get(i);
                    vaccineIds.add(dbVaccine.getVccId());
                }
            }

            InoculationFeedbackManager.getInstance().loadObserverTip(new ResultCallback<String>() {
                @Override
                public void onSuccess(int requestId, String data, boolean cache) {
                    // The child is looked up again by childId inside the callback, and an empty
                    // name falls back to the generic 宝宝 (baby) label.
                    if (tipItem == null) {
                        String childName = AccountManager.getInstance().getUser().getChild(childId).getName();
                        if (TextUtils.isEmpty(childName)) {
                            childName = "宝宝";
                        }
                        // The tag is the name and tip text pair that the tip holder renders.
                        tipItem = new RangeKey(12, 0, new String[]{childName, data});

                        observerAdapter.setHeader(new RangeKey(5, 1, 0));
                        observerAdapter.setHeader(tipItem);
                    } else {
                        String childName = AccountManager.getInstance().getUser().getChild(childId).getName();
                        if (TextUtils.isEmpty(childName)) {
                            childName = "宝宝";
                        }
                        tipItem.tag = new String[]{childName, data};
                        // indexOfHeader finds the row's current adapter position, so only that row
                        // is rebound.
                        int position = observerAdapter.indexOfHeader(tipItem);
                        observerAdapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onFail(int requestId, String errMsg) {

                }
            });

            // A fresh map replaces the field's initial one; the evaluation callback later writes
            // into this same instance.
            baseInfoParams = new HashMap<>();
            if (inoculateExtra.inoculateDate != null) {
                baseInfoParams.put("date", DateUtils2.convertDateFormat(inoculateExtra.inoculateDate, "yyyy-MM-dd", "yyyy-MM-dd"));
            }
            baseInfoParams.put("childId", inoculateExtra.childId);
            baseInfoParams.put("hospitalId", child.getHospitalId());
            baseInfoParams.put("vaccineList", inoculateExtra.vaccines);
            // May still be null here; loadHospitalEvaluate fills it in when its request succeeds.
            baseInfoParams.put("appraiseInfo", evaluateResult);

            baseInfoItem = new RangeKey(2, 2, baseInfoParams);

            observerAdapter.setHeader(baseInfoItem);

            observerAdapter.setHeader(new RangeKey(5, 3, null));

            InoculationFeedbackManager.getInstance().loadObserverNotice(new ResultCallback<String>() {
                @Override
                public void onSuccess(int requestId, String data, boolean cache) {
                    // A null notice adds nothing. The heading and the notice rows are added
                    // together only on the first non-null result.
                    if (data != null) {

                        if (noticeItem == null) {

                            observerAdapter.setHeader(new RangeKey(4, 5, "预防接种后的注意事项"));

                            noticeItem = new RangeKey(11, 6, data);
                            observerAdapter.setHeader(noticeItem);
                        } else {
                            noticeItem.tag = data;
                            int position = observerAdapter.indexOfHeader(noticeItem);
                            observerAdapter.notifyItemChanged(position);
                        }


                    }
                }

                @Override
                public void onFail(int requestId, String errMsg) {

                }
            });

            // Type 16 becomes the button that opens appointments for childId.
            observerAdapter.setHeader(new RangeKey(16, 7, null));


            // Loads the adapter's linked content for this child's birthday and the collected
            // vaccine ids.
            observerAdapter.loadLinkage(2, "留观提醒页", child.getBirthday(), vaccineIds);


        }

    }

    /**
     * Copies the id, name, class type and fee type of each record that passes the filter below. A
     * null record list from the child yields an empty list rather than null.
     */
    protected List<DBNextVaccine> getCompletedRecommendedVaccines(Child child, String date) {
        List<DBVaccine> vaccines = child.getVaccinesByDate(date);
        List<DBNextVaccine> list = new ArrayList<>();
        if (vaccines != null) {
            for (DBVaccine vaccine : vaccines) {
                //本针已经完成接种并且是推荐疫苗
                if (vaccine.getIsComplete() == 1 && vaccine.getIsRecommend() == 1) {
                    DBNextVaccine next = new DBNextVaccine();
                    next.setVccId(vaccine.getVccId());
                    next.setVccName(vaccine.getVccName());
                    next.setClsType(vaccine.getClsType());
                    next.setFeeType(vaccine.getFeeType());
                    list.add(next);
                }
            }

        }
        return list;
    }

    /**
     * Decides which observation row is shown, and only for a hospital with the digital clinic
     * enabled. State 1 starts polling and swaps the finish row (type 0) for a code row (type 1).
     * Any other state stops polling and shows the finish row. No observation, or no such hospital,
     * removes both rows. Removing the opposite type first keeps the two rows from appearing
     * together.
     */
    private void updateObservationState() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            return;
        }
        Hospital hospital = child.getHospital();
        if (hospital != null && hospital.isOpenDigitalclinic()) {
            Observation observation = child.getObservation();
            // Cancelling any queued run first means the re-post below never stacks a second one.
            if (observationTask != null) {
                removeRunnable(observationTask);
            }
            if (observation != null) {
                if (observation.state == 1) {
                    if (observationTask == null) {
                        observationTask = new InoculateStayObserverDetailActivity.ObservationPoller();
                    }
                    postRunnable(observationTask);
                    observerAdapter.removeHeaderTypes(0);
                    observerAdapter.setHeader(new RangeKey(1, 4, childId));
                } else {
                    removeRunnable(observationTask);
                    observerAdapter.removeHeaderTypes(1);
                    observerAdapter.setHeader(new RangeKey(0, 4, childId));
                }
            } else {
                observerAdapter.removeHeaderTypes(1);
                observerAdapter.removeHeaderTypes(0);
            }
        } else {
            observerAdapter.removeHeaderTypes(1);
            observerAdapter.removeHeaderTypes(0);
        }
    }

    /**
     * Asks the server whether the child's hospital has been evaluated. On success, it writes the
     * result into the shared base-info map and rebinds that row; errors leave the row as it was.
     * Nothing is requested when the child or its hospital is missing.
     */
    private void loadHospitalEvaluate() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null && child.getHospital() != null) {
            HospitalApi.getEvaluationStatus(this, childId, child.getHospital().getId(), new TypedApiCallback<ResultHospitalIsEvaluate>() {
                @Override
                public void onSuccess(ApiResponse<ResultHospitalIsEvaluate> response) {
                    evaluateResult = response.getData();
                    if (baseInfoItem != null) {
                        baseInfoParams.put("appraiseInfo", evaluateResult);
                        baseInfoItem.tag = baseInfoParams;
                        int position = observerAdapter.indexOfHeader(baseInfoItem);
                        observerAdapter.notifyItemChanged(position);
                    }
                }

                @Override
                public void onError(ApiException error) {

                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both run on every resume, so data that changed while the page was hidden is picked up.
        loadHospitalEvaluate();
        updateObservationState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling chain while the page is hidden; onResume restarts it through
        // updateObservationState if the state is still 1.
        if (observationTask != null) {
            removeRunnable(observationTask);
        }
    }

    /**
     * Polls the child's observation. run asks the child to sync, and the result either schedules
     * the next run five seconds later (for state 1) or, for no observation or state 2, refreshes
     * the rows and stops. Any other state neither reposts nor refreshes.
     */
    private class ObservationPoller implements DataCallback<Observation>, Runnable {
        @Override
        public void onSuccess(int requestId, Observation data, boolean cache) {
            onObservationResult(requestId, data, cache);
        }

        @Override
        public void run() {
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            child.syncObservation(this);
        }

        public void onObservationResult(int requestId, Observation data, boolean cache) {
            if (data == null) {
                updateObservationState();
                removeRunnable(this);
            } else {
                if (data.state == 1) {
                    // The delay is 5 * 1000 ms, so a state that is still 1 after three polls means
                    // about 15 seconds of waiting.
                    postRunnableDelayed(this, 5 * 1000);
                } else if (data.state == 2) {
                    updateObservationState();
                    removeRunnable(this);
                }
            }
        }

        @Override
        public void onFail(int requestId, String errMsg) {
            // Failures retry on the same five-second interval, and the number of attempts is not
            // capped.
            postRunnableDelayed(this, 5 * 1000);
        }
    }

    /**
     * Header rows are created here by type, while onCreateViewHolder sends every other view type
     * to createItemHolder.
     */
    private class ObserverAdapter extends LinkageAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        ObserverAdapter(List<RangeKey> list) {
            super();
        }

        @Override
        public GenericHolder createHeaderHolder(ViewGroup parent, int viewType) {
            // These case numbers are the RangeKey types used in showMsg and
            // updateObservationState, so the two must change together.
            switch (viewType) {
                case 0: {
                    View view = inflate(R.layout.item_inoculate_observer_finish, parent);
                    return new FinishHolder(view);
                }
                case 1: {
                    View view = inflate(R.layout.item_inoculate_observer_code, parent);
                    return new CodeHolder(view);
                }

                case 2: {
                    View view = inflate(R.layout.item_inoculate_remind_stay_observer_base_info_view, parent);
                    return new BaseInfoHolder(view);
                }
                case 3: {
                    View view = inflate(R.layout.item_inoculate_remind_title_view, parent);
                    return new TitleHolder(view);
                }
                // Types 3 and 4 both use TitleHolder and differ only in layout.
                case 4: {
                    View view = inflate(R.layout.item_inoculate_remind_start_title_view, parent);
                    return new TitleHolder(view);
                }
                case 5: {
                    View view = inflate(R.layout.item_inoculate_remind_divider_view, parent);
                    return new DividerHolder(view);
                }
                case 11: {
                    View view = inflate(R.layout.item_inoculate_remind_stay_observer_notice_view, parent);
                    return new NoticeHolder(view);
                }
                case 12: {
                    View view = inflate(R.layout.item_inoculate_remind_stay_observer_30_minute_tip_view, parent);
                    return new TipHolder(view);
                }

                case 16: {
                    View view = inflate(R.layout.item_inoculate_one_button, parent);
                    // The button records an analytics event and opens the appointment page for the
                    // current child.
                    return new OneButtonHolder(view, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsTracker.onEvent("e026");
                            AppointmentService.openAppointmentById(InoculateStayObserverDetailActivity.this, childId);
                        }
                    });
                }


                // A type not listed yields no holder.
                default:
                    return null;
            }
        }
    }
}
