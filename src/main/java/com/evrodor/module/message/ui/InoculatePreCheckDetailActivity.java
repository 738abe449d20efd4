/*
 * Shows a pre-vaccination self-check for the child named by the childId intent extra: the upcoming
 * inoculation date and vaccines, symptoms that call for postponing, and two answer buttons.
 * onCreate confirms the child belongs to the user before initView builds the rows. Symptoms come
 * first from the local database and are then fetched from the server. Fetched symptoms are shown
 * only if none were shown yet, and each non-empty reply replaces the cached table in onComplete.
 * The symptom button submits feedback with the vaccine ids; the other button stores the
 * inoculation time on the child and exits.
 */
package com.evrodor.module.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBSymptom;
import com.evrodor.module.base.model.db.dao.DBSymptomDao;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.base.widget.item.ItemAdapter;
import com.evrodor.module.message.feedback.ReasonFeedbackType5;
import com.evrodor.module.message.viewholder.EmptyHolder;
import com.evrodor.module.message.viewholder.SymptomHolder;
import com.evrodor.module.message.viewholder.TitleHolder;
import com.evrodor.module.message.viewholder.VaccineDateHolder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/message/activity/inoculate_precheck_remind")
public class InoculatePreCheckDetailActivity extends ActionBarActivity implements View.OnClickListener {

    protected RoundRectTextView hasSymptomButton;
    protected RoundRectTextView noSymptomButton;

    private ReasonFeedbackType5 presenter;
    protected long childId;
    protected PreCheckAdapter adapter;
    /**
     * Inoculation time of the chosen plan, shown in the list, sent with feedback and stored as the
     * pre-check result.
     */
    private String inoculateTime;
    protected RecyclerView recyclerView;
    /**
     * Set once symptom rows are added, so the server reply does not add a second set after the
     * cached ones.
     */
    private boolean symptomsShown;

    /**
     * Chosen in initView from the next plan; onClick reads it for the feedback ids.
     */
    private List<DBNextVaccine> vaccines;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ReasonFeedbackType5(this);
        checkChildAndInit();

        trackEvent("notification_remind_v", "自检提醒", null);
    }

    protected void checkChildAndInit() {
        // A missing extra gives -1. If the user has no such child, the page exits and initView
        // never runs.
        childId = getIntent().getLongExtra("childId", -1);
        if (!AccountManager.getInstance().getUser().hasChild(childId)) {
            handleExit();
        } else {
            initView();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves through handleExit, the same path as the no-symptom button.
        handleExit();
    }

    protected void initView() {
        setContentView(R.layout.bo);
        setTitle("自检提醒");

        hasSymptomButton = (RoundRectTextView) findViewById(R.id.we);
        noSymptomButton = (RoundRectTextView) findViewById(R.id.a_2);

        hasSymptomButton.setText("有症状，联系医生");
        noSymptomButton.setText("无症状，返回首页");

        hasSymptomButton.setOnClickListener(this);
        noSymptomButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.a8p);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PreCheckAdapter(null);
        adapter.setTitleHelper(getTitleHelper());
        recyclerView.setAdapter(adapter);

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // An appointment plan uses the appointment time and shows a tip, and it uses its own
        // vaccines when it has any and the plan's vaccines otherwise. Any other plan uses the plan
        // time and the plan vaccines.
        NextPlan nextPlan = child.getNextPlan();

        if (nextPlan.isAppointmentPlan()) {
            Tip tip = (Tip) findViewById(R.id.agh);
            tip.showText(R.string.l2, true);
            inoculateTime = nextPlan.getAppointmentInoculateTime();
            if (nextPlan.hasAppointmentVaccine()) {
                vaccines = nextPlan.getAppointmentVaccineList();
            } else {
                vaccines = nextPlan.getPlanVaccineList();
            }
        } else {
            inoculateTime = nextPlan.getInoculateTime();
            vaccines = nextPlan.getPlanVaccineList();
        }

        Map<String, Object> vaccineListValues = new HashMap<>();
        // The same pattern is used in and out, so the shown date goes through convertDateFormat
        // rather than being the raw string.
        vaccineListValues.put("date", DateUtils2.convertDateFormat(inoculateTime, "yyyy-MM-dd", "yyyy-MM-dd"));
        vaccineListValues.put("vaccineList", vaccines);
        vaccineListValues.put("childId", childId);
        // Keys follow the overdue page: the title at 2, the vaccine list with date at 3, symptom
        // rows from 8 up, and the spacer at 1000.
        adapter.addItem(new RangeKey(3, 2, "接种信息"));
        adapter.addItem(new RangeKey(2, 3, vaccineListValues));

        // Cached symptoms are shown at once and the fetch is made with wait false. With an empty
        // cache, the fetch is made with wait true.
        List<DBSymptom> symptoms = DBFactory.sharedSessions().getDBSymptomDao().loadAll();
        if (symptoms != null && symptoms.size() > 0) {
            showSymptoms(symptoms);
            loadSymptoms(false);
        } else {
            loadSymptoms(true);
        }

        adapter.addItem(new RangeKey(14, 1000, null));
    }

    private void showSymptoms(List<DBSymptom> symptoms) {
        if (symptoms == null || symptoms.isEmpty()) {
            return;
        }
        symptomsShown = true;

        // Dots cycle through four colors by index, e.g. the fifth symptom (i = 4) gets the first
        // color again, since 4 % 4 is 0.
        String[] colors = {"#FD826B", "#F7BA5B", "#A0DA3A", "#879EFB"};
        adapter.addItem(new RangeKey(5, 8, null));

        adapter.addItem(new RangeKey(4, 9, "若宝宝有以下症状，建议推迟接种"));
        // Symptom rows take keys 10 + i, after the spacer at 8 and the heading at 9.
        for (int i = 0, size = symptoms.size(); i < size; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", symptoms.get(i).getName());
            map.put("content", symptoms.get(i).getDescription());
            map.put("symptomColor", colors[i % 4]);
            adapter.addItem(new RangeKey(18, 10 + i, map));
        }
    }

    private void loadSymptoms(final boolean wait) {
        FeedbackApi.fetchPredefinedSymptoms(this, wait, new TypedApiCallback<List<DBSymptom>>() {
            @Override
            public void onSuccess(ApiResponse<List<DBSymptom>> response) {
                // Skipped when cached symptoms are already on screen, so a refresh then only
                // updates the database.
                if (!symptomsShown && response.getData() != null && response.getData().size() > 0) {
                    showSymptoms(response.getData());
                }
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }

            @Override
            public void onComplete(ApiResponse<List<DBSymptom>> response) {
                // Numbers each symptom by its position in the reply, then swaps the whole table
                // with deleteAll before insertInTx, so the cache holds exactly the latest list. A
                // null or empty list leaves the old cache.
                if (response.getData() != null && response.getData().size() > 0) {
                    List<DBSymptom> symptoms = response.getData();
                    for (int i = 0; i < symptoms.size(); i++) {
                        symptoms.get(i).setIndex(i);
                    }
                    DBSymptomDao dbSymptomDao = DBFactory.sharedSessions().getDBSymptomDao();
                    dbSymptomDao.deleteAll();
                    dbSymptomDao.insertInTx(symptoms);
                }
            }
        });
    }

    private void savePreCheckResult(Child child, String result) {
        // The stored result is the inoculation time string, not a yes/no flag.
        child.setPreChecked(result);
    }

    public static void start(Context context, long childId) {
        Intent it = new Intent(context, InoculatePreCheckDetailActivity.class);
        it.putExtra("childId", childId);
        // NEW_TASK lets a context that is not an Activity start this page.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
    }

    private class PreCheckAdapter extends ItemAdapter {

        /** The page's path, handed to the vaccine page opened from a row. */
        private UrlBuilder titleHelper;

        /**
         * Only stores the helper for getSource; nothing is passed to the base class.
         */
        void setTitleHelper(UrlBuilder titleHelper) {
            this.titleHelper = titleHelper;
        }

        UrlBuilder getSource() {
            return titleHelper;
        }


        PreCheckAdapter(List<RangeKey> keys) {
            super(keys);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row type goes through createItemHolder.
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public GenericHolder<RangeKey> createItemHolder(@NonNull final ViewGroup parent, int viewType) {
            // Same type numbers as the overdue page, but here 2 is a vaccine list with a date, 18
            // a colored symptom row, and 14 uses layout q5. Unknown types return null.
            switch (viewType) {
                case 3: {
                    return new TitleHolder(inflate(R.layout.n1, parent));
                }
                case 2: {
                    VaccineDateHolder holder = new VaccineDateHolder(inflate(R.layout.my, parent));
                    holder.setListener(vaccine -> onVaccineClick(parent, vaccine));
                    return holder;
                }
                case 5: {
                    return new EmptyHolder(inflate(R.layout.mt, parent));
                }
                case 4: {
                    return new TitleHolder(inflate(R.layout.n0, parent));
                }
                case 18: {
                    return new SymptomHolder(inflate(R.layout.q8, parent));
                }
                case 14: {
                    return new EmptyHolder(inflate(R.layout.q5, parent));
                }
            }
            return null;
        }

        private void onVaccineClick(ViewGroup parent, IVaccine vaccine) {
            VaccineRouter.openVaccineDetail(parent.getContext(), childId, vaccine.getVccId(), vaccine.getVccName(), getSource());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.we) {
            AnalyticsTracker.onEvent("e0398");

            ArrayList<String> vaccineIds = new ArrayList<>();
            // Builds the id list in plan order, skipping null entries and ids already added, e.g.
            // [a, b, a] gives [a, b].
            for (DBNextVaccine vaccine : vaccines) {
                if (vaccine != null) {
                    if (!vaccineIds.contains(vaccine.getVccId())) {
                        vaccineIds.add(vaccine.getVccId());
                    }
                }
            }
            presenter.submitFeedback(childId, inoculateTime, vaccineIds);
        } else if (id == R.id.a_2) {
            AnalyticsTracker.onEvent("e0399");
            // The child is looked up again at click time; savePreCheckResult then stores the time
            // on it before the page exits.
            Child child = AccountManager.getInstance().getUser().getChild(Long.valueOf(childId));
            savePreCheckResult(child, inoculateTime);
            handleExit();
        }
    }
}
