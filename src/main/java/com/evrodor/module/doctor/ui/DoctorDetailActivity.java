/*
 * Shows one doctor's page: a header with the doctor, a paged list of that doctor's questions, and
 * a floating ask button. The doctor arrives as a serializable extra through start; openDoctor and
 * openDoctorWithType first load it from DoctorRepository and then call start through
 * OpenDoctorCallback. Without a usable id the screen shows a toast and finishes. The adapter calls
 * onPagerLoad for each page, which fetches the questions and passes items back. AppEvent types
 * 8001 to 8003 cause a full refresh, and scrolling shows or hides the ask button.
 */
package com.evrodor.module.doctor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.askdoctor.DoctorRepository;
import com.evrodor.module.base.model.askdoctor.ReplyHelper;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.QuesData;
import com.evrodor.module.base.route.DoctorRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route path lets the router open this screen as well as start.
 */
@Route(path = "/doctor/activity/detail")
public class DoctorDetailActivity extends ActionBarActivity implements PagerListener {


    TextView askButton;
    private DoctorDetailAdapter adapter;
    private DBDoctor currentDoctor;
    private int doctorType;
    /**
     * Mirrors the button's visibility and starts true, so show and hide each act, and play their
     * animation, only on a real change.
     */
    private boolean askButtonShown = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        AnalyticsTracker.onEvent("e021");
        // Registration still happens when initView has already called finish, which keeps it
        // paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds the visible rows on every return to the screen, without fetching again.
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        setContentView(R.layout.bu);
        PtrLazyListView lazyListView = (PtrLazyListView) findViewById(R.id.a5h);
        lazyListView.setBackgroundColor(getResources().getColor(R.color.eb));
        askButton = (TextView) findViewById(R.id.gd);
        BubbleDrawable.apply(askButton, getResources().getColor(R.color.e0), getResources().getDimensionPixelSize(R.dimen.em), -1972912887);
        setTitle(R.string.c0);
        askButton.setText(R.string.c2);
        currentDoctor = (DBDoctor) getIntent().getSerializableExtra("doctor");
        // The doctor type defaults to 2 when the extra is missing, the same value openDoctor
        // passes.
        doctorType = getIntent().getIntExtra("doctor_type", 2);
        // A missing doctor, a null id or an id of 0 all toast, finish and skip the rest of the
        // setup.
        if (currentDoctor == null || currentDoctor.getId() == null || currentDoctor.getId() == 0) {
            ToastUtils.showToast(R.string.f4);
            finish();
            return;
        }

        trackEvent("askd_doctor_v", currentDoctor.getId(), null);
        askButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBuilder.create("askdoctor_doctor_ask_click").withId((Object) currentDoctor.getId()).withSectionId(currentDoctor.getSectionId()).send();
                // The click is logged before this config check, so it is recorded even when asking
                // is switched off.
                if (!AppConfig.getInstance().isAskDoctorAskOpen()) {
                    ToastUtils.showToast(R.string.e6);
                    return;
                }
                PublishDocActivity.startWithDoctor(DoctorDetailActivity.this, currentDoctor, doctorType);
            }
        });


        adapter = new DoctorDetailAdapter();
        lazyListView.setAdapter(adapter);
        adapter.setPagerListener(this);
        adapter.setDoctor(currentDoctor);
        adapter.refresh();
        adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks past the last item are ignored, as is any click after the adapter is
                // gone.
                if (adapter == null || position >= adapter.getItemCount()) {
                    return;
                }
                // The item's data is treated as QuesData and cached in ReplyHelper before the
                // question's detail route opens with the doctor id.
                QuestionItem item = (QuestionItem) adapter.getItem(position);
                QuesData data = (QuesData) item.data;
                ReplyHelper.getInstance().cacheQuestion(data);
                Analytics.trackEventWithValue("askd_doctor_question_c", data.id);
                DoctorRouter.openQuestionDetail(DoctorDetailActivity.this, data.id, currentDoctor.getId(), false);
            }
        });
        lazyListView.getLazyListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Moves of 1 to 10 pixels either way fall in a dead band and change nothing, which
                // keeps the button steady during small jitters.
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling up or stopping shows the ask button, scrolling down hides it
                if (dy < -10 || dy == 0) {
                    showAskButton();
                } else if (dy > 10) {
                    hideAskButton();
                }
            }

        });
    }

    private void showAskButton() {
        if (!askButtonShown) {
            askButtonShown = true;
            askButton.setVisibility(View.VISIBLE);
            // Visibility changes first, then the animation plays; hiding sets GONE before starting
            // its own animation.
            askButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.t));
        }
    }

    private void hideAskButton() {
        if (askButtonShown) {
            askButtonShown = false;
            askButton.setVisibility(View.GONE);
            askButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.u));
        }
    }


    @Override
    public void onPagerLoad(final LoadType loadType, final int page, final int pageSize) {
        // page and pageSize come from the adapter's pager; the final parameters let the callback
        // use them.
        AskDoctorApi.getDoctorQuestions(this, currentDoctor.getId(), page, pageSize, new TypedApiCallback<List<QuesData>>() {
            @Override
            public void onSuccess(ApiResponse<List<QuesData>> response) {
                handleQuestions(response);
            }

            // The header is set again on every page, and null data is treated as an empty page.
            // Only an empty first page gets a TYPE_EMPTY item, with "" as its data.
            public void handleQuestions(ApiResponse<List<QuesData>> response) {
                adapter.hideEmptyView();
                adapter.setHeader(currentDoctor);
                List<QuestionItem> questionItems = new ArrayList<>();
                if (response.getData() != null) {
                    for (QuesData data : response.getData()) {
                        questionItems.add(new QuestionItem(QuestionItem.TYPE_QUESTION, data));
                    }
                }
                if (page == 1 && questionItems.size() == 0) {
                    questionItems.add(new QuestionItem(QuestionItem.TYPE_EMPTY, ""));
                }
                adapter.loadData(loadType, questionItems);
            }


            @Override
            public void onError(ApiException exception) {
                adapter.setHeader(currentDoctor);
                adapter.hideEmptyView();
                if (page == 1) {
                    List<QuestionItem> questionItems = new ArrayList<>();
                    questionItems.add(new QuestionItem(QuestionItem.TYPE_EMPTY, exception.getDetail()));
                    adapter.loadData(loadType, questionItems);
                }
            }
        });
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
        // Types 8001 to 8003 share one refresh; any other event type is ignored.
        switch (event.getType()) {
            case 8001:
            case 8002:
            case 8003: {
                if (adapter != null) {
                    adapter.refresh();
                }
            }
            break;
        }

    }

    public static void start(Context context, DBDoctor doctor, int doctorType) {
        // A null doctor is ignored, with no message.
        if (doctor == null) {
            return;
        }
        Intent intent = new Intent(context, DoctorDetailActivity.class);
        intent.putExtra("doctor", doctor);
        intent.putExtra("doctor_type", doctorType);
        context.startActivity(intent);
    }

    /**
     * The two openers differ in the DoctorRepository method they call, and openDoctor always
     * passes type 2.
     */
    public static void openDoctorWithType(Activity context, long doctorId, int doctorType) {
        DoctorRepository.getInstance().loadDoctor(context, doctorId, new OpenDoctorCallback(context, doctorType));
    }

    public static void openDoctor(Activity context, long doctorId) {
        DoctorRepository.getInstance().fetchDoctor(context, doctorId, new OpenDoctorCallback(context, 2));
    }

    /**
     * data holds a QuesData for TYPE_QUESTION and a String message for TYPE_EMPTY.
     */
    class QuestionItem {
        public static final int TYPE_QUESTION = 2;
        public static final int TYPE_EMPTY = 1;
        int itemType;
        Object data;

        public QuestionItem(int itemType, Object data) {
            this.itemType = itemType;
            this.data = data;
        }
    }

    public static class OpenDoctorCallback implements DoctorRepository.DoctorLoadCallback {

        Activity activity;
        int doctorType;

        OpenDoctorCallback(Activity context, int doctorType) {
            this.activity = context;
            this.doctorType = doctorType;
        }

        @Override
        public void onLoaded(DBDoctor doctor, boolean fromCache) {
            if (doctor != null) {
                DoctorDetailActivity.start(activity, doctor, doctorType);
            } else {
                // When the doctor is null no screen opens, only a text toast.
                ToastUtils.showTextToast("未找到医生");
            }
            // The activity reference is dropped after one result, so each callback opens at most
            // one screen. onNotFound only drops the reference and shows nothing.
            activity = null;
        }

        @Override
        public void onNotFound() {
            activity = null;
        }
    }
}
