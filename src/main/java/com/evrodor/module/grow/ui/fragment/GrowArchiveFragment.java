/*
 * Shows a child's growth archive as a single RecyclerView list built from three independent
 * sections: growth conditions, assessment results and feeding statistics. On every resume the
 * adapter is cleared, placeholder keys are inserted, and three requests are sent at once. Each
 * callback adds either its own section's keys or that section's empty-state keys when it returns,
 * so sections can fill in any order. The fragment is also the adapter's listener: each tap sends
 * an analytics event and, in most handlers, then opens a popup or another screen. childId is
 * shared by all of these paths.
 */
package com.evrodor.module.grow.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowthLogApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.GrowConditionData;
import com.evrodor.module.base.model.vo.GrowEvaluationDetails;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.grow.GrowConstants;
import com.evrodor.module.grow.ui.adapter.GrowItemAdapter;
import com.evrodor.module.grow.widget.GrowToolPopup;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class GrowArchiveFragment extends BaseFragment implements GrowItemAdapter.Listener {

    /**
     * Created in initRecyclerView over items; onResume and every request callback write to it, so
     * they all depend on the view having been inflated first.
     */
    private GrowItemAdapter adapter;

    /**
     * Boxed id shared by the adapter, every request and every analytics event.
     */
    private Long childId;
    /**
     * Backing list handed to the adapter; this class changes it only through adapter calls.
     */
    private final List<RangeKey> items = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        // Arguments are read before the list is built because the adapter constructor takes
        // childId.
        initArguments();
        initRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every load appends new keys, so clearing first keeps sections from piling up each time
        // the screen is resumed.
        adapter.clear();
        showPlaceholders();
        loadData();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.a8r);
        adapter = new GrowItemAdapter(items, childId);
        adapter.setListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void initArguments() {
        // getArguments() must not be null here; a missing childId key yields 0 from Bundle.getLong
        // rather than an error.
        childId = getArguments().getLong("childId");
        getPageStats("baobaodangan_chengzhangdangan_v").withChildId(childId).withPathItem(getPageInfo());
    }

    /**
     * The requests are not chained; each callback runs on its own and adds only its own section's
     * keys.
     */
    private void loadData() {
        loadEvaluations();
        loadConditions();
        loadStatistics();
    }

    /**
     * 加载评测数据
     */
    private void loadEvaluations() {
        GrowthLogApi.getGrowEvaluationDetails(childId, new TypedApiCallback<List<GrowEvaluationDetails>>() {
            @Override
            public void onSuccess(ApiResponse<List<GrowEvaluationDetails>> response) {
                List<GrowEvaluationDetails> detailsList = response.getData();
                // When the data is null, nothing is added for this section, neither cards nor the
                // empty state.
                if (detailsList != null) {
                    // Counts the entries that carry neverAssessContent. If that count equals the
                    // list size, the section shows its empty state. This includes an empty list,
                    // where both values are 0.
                    int neverAssessCount = 0;
                    for (int i = 0; i < detailsList.size(); i++) {
                        if (!TextUtils.isEmpty(detailsList.get(i).neverAssessContent)) {
                            neverAssessCount++;
                        }
                    }
                    if (neverAssessCount == detailsList.size()) {
                        showEvaluationEmpty();
                        return;
                    }
                    // The header key 4 gets a fresh object here, whereas the empty state uses key
                    // 4 with null.
                    adapter.insertItem(new RangeKey(4, 4, new Object()), false);
                    // Each known assess type adds two keys. An entry with empty neverAssessContent
                    // puts the details under both keys. Otherwise the first key gets null and the
                    // details go under a different second key; for example, a never-assessed sleep
                    // entry yields key 9 with null and key 11 with the details. Entries of any
                    // other assessType are skipped.
                    for (int i = 0; i < detailsList.size(); i++) {
                        GrowEvaluationDetails details = detailsList.get(i);
                        if (details.assessType == GrowEvaluationDetails.AssessType.SLEEP_ACCESS_TYPE) {
                            if (TextUtils.isEmpty(details.neverAssessContent)) {
                                adapter.insertItem(new RangeKey(9, 9, details), false);
                                adapter.insertItem(new RangeKey(10, 10, details), false);
                            } else {
                                adapter.insertItem(new RangeKey(9, 9, null), false);
                                adapter.insertItem(new RangeKey(11, 11, details), false);
                            }
                        } else if (details.assessType == GrowEvaluationDetails.AssessType.NUTRITION_ACCESS_TYPE) {
                            if (TextUtils.isEmpty(details.neverAssessContent)) {
                                adapter.insertItem(new RangeKey(12, 12, details), false);
                                adapter.insertItem(new RangeKey(13, 13, details), false);
                            } else {
                                adapter.insertItem(new RangeKey(12, 12, null), false);
                                adapter.insertItem(new RangeKey(14, 14, details), false);
                            }
                        } else if (details.assessType == GrowEvaluationDetails.AssessType.BEHAVIOR_ACCESS_TYPE) {
                            if (TextUtils.isEmpty(details.neverAssessContent)) {
                                adapter.insertItem(new RangeKey(6, 6, details), false);
                                adapter.insertItem(new RangeKey(7, 7, details), false);
                            } else {
                                adapter.insertItem(new RangeKey(6, 6, null), false);
                                adapter.insertItem(new RangeKey(8, 7, details), false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                showEvaluationEmpty();
            }
        });
    }

    /**
     * 加载条件数据
     */
    private void loadConditions() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // getChild can return null for an unknown id; the section then shows as empty and no
        // request is sent.
        if (child == null) {
            showConditionEmpty();
            return;
        }
        GrowthLogApi.getGrowthConditionData(childId, child.getGender(), new TypedApiCallback<GrowConditionData>() {
            @Override
            public void onSuccess(ApiResponse<GrowConditionData> response) {
                GrowConditionData conditionData = response.getData();
                // Null data adds nothing; data whose three measurement DTOs are all null counts as
                // empty.
                if (conditionData != null) {
                    if (conditionData.heightDTO == null && conditionData.weightDTO == null && conditionData.headCircumferenceDTO == null) {
                        showConditionEmpty();
                    } else {
                        // The same data object backs both key 0 and key 1, just as the empty state
                        // pairs key 0 with key 2.
                        adapter.addItem(new RangeKey(0, 0, conditionData));
                        adapter.insertItem(new RangeKey(1, 1, conditionData), false);
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                showConditionEmpty();
            }
        });
    }

    private void loadStatistics() {
        GrowthLogApi.getFeedLogList(childId, 0, new TypedApiCallback<List<GrowStatisticRecord>>() {
            @Override
            public void onSuccess(ApiResponse<List<GrowStatisticRecord>> response) {
                List<GrowStatisticRecord> feedLogs = response.getData();
                // The outer check already excludes null data, so the empty branch fires for an
                // empty list, and null data adds nothing to this section.
                if (response.getData() != null) {
                    if (feedLogs == null || feedLogs.size() == 0) {
                        showStatisticEmpty();
                    } else {
                        // The same list backs keys 17, 18 and 20, followed by key 22 with no data,
                        // which the empty state also ends with.
                        adapter.addItem(new RangeKey(17, 17, feedLogs));
                        adapter.addItem(new RangeKey(18, 18, feedLogs));
                        adapter.addItem(new RangeKey(20, 20, feedLogs));
                        adapter.insertItem(new RangeKey(22, 22, null), false);
                    }
                }
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                showStatisticEmpty();
            }
        });
    }

    private void showPlaceholders() {
        // Keys 3, 5, 16 and 21 are inserted with null data right after the clear, before any
        // request is sent.
        adapter.insertItem(new RangeKey(3, 3, null), false);
        adapter.insertItem(new RangeKey(5, 5, null), false);
        adapter.insertItem(new RangeKey(16, 16, null), false);
        adapter.insertItem(new RangeKey(21, 21, null), false);
    }

    private void showConditionEmpty() {
        // Reached when the child is unknown, when all three measurements are missing, or when the
        // request fails.
        adapter.addItem(new RangeKey(0, 0, null));
        adapter.insertItem(new RangeKey(2, 2, null), false);
    }

    private void showStatisticEmpty() {
        // Reached for an empty feed log list and for request errors.
        adapter.addItem(new RangeKey(17, 17, null));
        adapter.addItem(new RangeKey(19, 18, null));
        adapter.insertItem(new RangeKey(22, 22, null), false);
    }

    private void showEvaluationEmpty() {
        // Reached when every entry was never assessed, including an empty list, and on request
        // errors.
        adapter.insertItem(new RangeKey(4, 4, null), false);
        adapter.insertItem(new RangeKey(15, 15, null), false);
    }

    @Override
    public void refresh() {
        // Logs the jump with type 5, then opens the growth home screen for this child.
        EventBuilder.create("baobaodangan_tiaozhuan_c").withChildId(childId).withType(5).send();
        GrowRouter.openHome(getActivity(), childId, 1, 0, getPageInfo(), false);
    }

    @Override
    public void onRetry() {
        UrlBuilder pageUrl = UrlBuilder.createChild(getPageInfo(), getString(R.string.qz));
        EventBuilder.create("baobaodangan_tiaozhuan_c").withChildId(childId).withType(3).send();
        GrowToolPopup growToolPopup = new GrowToolPopup("选择记录日常类型", pageUrl, 4);
        growToolPopup.setOnCategoryClickListener(category -> {
            openCategoryLink(pageUrl, category);
        });
        // The cast requires the fragment to be hosted by a BaseActivity; the popup is shown over
        // that activity's content frame.
        growToolPopup.show(((BaseActivity) getActivity()).getContentFrame());
    }

    private void openCategoryLink(UrlBuilder pageUrl, DBGrowToolCategory category) {
        if (category != null) {
            // childId is appended to the category link as a query parameter; a null category opens
            // nothing.
            String linkUrl = StringUtils.appendParam(category.getLinkUrl(), "childId", String.valueOf(childId));
            WebNavigator.open(getActivity(), linkUrl, pageUrl, false);
        }
    }

    @Override
    public void onRecord() {
        UrlBuilder pageUrl = UrlBuilder.createChild(getPageInfo(), getString(R.string.r1));
        EventBuilder.create("baobaodangan_tiaozhuan_c").withChildId(childId).withType(3).send();
        // childId.longValue() unboxes the id, so it must be set before this runs.
        GrowRouter.openRecord(getActivity(), 5000, childId.longValue(), null, pageUrl, false);
    }

    @Override
    public void onTabSelected(int code) {
        // The tab code serves both as the analytics type and as the chart selector passed to
        // openChart.
        EventBuilder.create("baobaodangan_shengzhangqingkuang_c").withChildId(childId).withType(code).send();
        GrowRouter.openChart(getActivity(), childId, code, getPageInfo(), false);
    }

    @Override
    public void onSupplement() {
        UrlBuilder pageUrl = UrlBuilder.createChild(UrlBuilder.createChild(getPageInfo(), getString(R.string.qy)), getString(R.string.q3));
        EventBuilder.create("baobaodangan_tiaozhuan_c").withChildId(childId).withType(4).send();
        AssessmentRouter.openList(getActivity(), pageUrl, false);
    }

    @Override
    public void openMore() {
        UrlBuilder pageUrl = UrlBuilder.createChild(UrlBuilder.createChild(getPageInfo(), getString(R.string.qz)), getString(R.string.k9));
        EventBuilder.create("baobaodanganweiyangjilu_c").withChildId(childId).send();
        GrowRouter.openRecordList(getActivity(), childId, 4000, false);
    }

    @Override
    public void onDetailsReady(GrowEvaluationDetails details) {
        // The assess type is mapped to a code for analytics, and the result page URL comes
        // straight from the details.
        EventBuilder.create("baobaodangan_ceping_c").withChildId(childId).withType(GrowConstants.AssessTypeMapper.toTypeCode(details.assessType)).send();
        WebNavigator.open(getActivity(), details.resultUrl, getPageInfo(), false);
    }

    @Override
    public void onRemind(GrowEvaluationDetails details) {
        // onRemind and onEdit open the same assessment detail screen and differ only in the
        // analytics type, 2 versus 1.
        EventBuilder.create("baobaodangan_cepingtixing_c").withChildId(childId).withId(GrowConstants.AssessTypeMapper.toTypeCode(details.assessType)).withType("2").send();
        AssessmentRouter.openDetail(getActivity(), details.projectId, details.version, getPageInfo(), false);
    }

    @Override
    public void onDelete(GrowEvaluationDetails details) {
        // onDelete and onShare only log an event, with types 2 and 1; they neither navigate nor
        // change the list.
        EventBuilder.create("baobaodangan_cepingtixing_s").withChildId(childId).withId(GrowConstants.AssessTypeMapper.toTypeCode(details.assessType)).withType("2").send();
    }

    @Override
    public void onShare(GrowEvaluationDetails details) {
        EventBuilder.create("baobaodangan_cepingtixing_s").withChildId(childId).withId(GrowConstants.AssessTypeMapper.toTypeCode(details.assessType)).withType("1").send();
    }

    @Override
    public void onEdit(GrowEvaluationDetails details) {
        EventBuilder.create("baobaodangan_cepingtixing_c").withChildId(childId).withId(GrowConstants.AssessTypeMapper.toTypeCode(details.assessType)).withType("1").send();
        AssessmentRouter.openDetail(getActivity(), details.projectId, details.version, getPageInfo(), false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h3;
    }
}
