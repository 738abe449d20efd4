/*
 * Shows one child's growth chart above a list whose header holds an optional remind card and whose
 * items hold the assessment result and related content for a selected point. Inflating the view
 * builds the subclass's renderer, registers this fragment as the adapter's action, result and
 * content listener, requests the remind card and loads the chart. loadChart fetches the graph for
 * the subclass's assessment type, keeps the child's line and the standard lines, and passes them
 * to the renderer. A zoom on a point index then calls loadContent, which fills list items of types
 * 1 and 2. The chart mode sets childBirth, and childBirth together with lastPointId decides
 * whether a content response is still current.
 */
package com.evrodor.module.grow.ui.chart;

import android.os.Bundle;
import android.view.View;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.PromptKey;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.GraphContent;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Graph2;
import com.evrodor.module.base.model.vo.GrowRemindCard;
import com.evrodor.module.base.model.vo.GrowthLog;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.grow.timer.GrowthCalculator;
import com.evrodor.module.grow.ui.chart.listener.ZoomListener;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply only the renderer and the int from onSupplement, which is used as the
 * assessment type in every graph and content request and in every analytics type name.
 */
public abstract class GrowChartFragment2 extends BaseFragment implements GrowChartAdapter.CombinedListener {

    /**
     * chartMode holds one of these, and reattaching or a deferred load redraws the chart that
     * matches it.
     */
    public static final int MODE_BY_BIRTHDAY = 1;
    public static final int MODE_BY_AGE = 2;
    public static final int MODE_BY_BIRTHDAY2 = 1;
    public static final int MODE_BY_AGE2 = 2;
    /**
     * Read from the arguments key childId; Bundle.getLong gives 0 when the key is absent, and the
     * field stays null only when there are no arguments.
     */
    private Long childId;
    /**
     * Birthday string sent with graph and content requests; it is set from the child's birthday in
     * birthday mode and from GrowthCalculator's effective birthday in age mode.
     */
    private String childBirth;
    /**
     * Point id of the latest content request, reset to -1 when a graph comes back without a child
     * line.
     */
    private long lastPointId;
    /**
     * childBirth as it was when that request was made.
     */
    private String lastBirth;
    private int chartMode = MODE_BY_BIRTHDAY;
    private GrowChartAdapter adapter;
    /**
     * Set when attaching before the base class has loaded; onShown clears it and performs the load
     * once.
     */
    private boolean pendingLoad;
    /**
     * Result id from the last accepted content response, sent as the nav id on analytics events;
     * it stays 0 until one arrives.
     */
    private long assessResultId;
    private BaseGrowthChart renderer;

    /**
     * The single non-standard line of the last graph; if the response holds several, the last one
     * in order wins, and it is null when there is none.
     */
    protected Graph2.Line2 currentLine;
    /**
     * Reused across loads and cleared at the start of each successful one.
     */
    protected List<Graph2.Line2> standardLines = new ArrayList<>();
    private OnAssessClickListener assessListener;
    private OnRemindCloseListener remindListener;
    private OnWeightClickListener weightListener;
    private OnHeightClickListener heightListener;

    public void setAssessListener(OnAssessClickListener assessListener) {
        this.assessListener = assessListener;
    }

    public void setRemindListener(OnRemindCloseListener remindListener) {
        this.remindListener = remindListener;
    }

    public void setWeightListener(OnWeightClickListener weightListener) {
        this.weightListener = weightListener;
    }

    public void setHeightListener(OnHeightClickListener heightListener) {
        this.heightListener = heightListener;
    }

    /**
     * Called both on attach and on view inflation, so both paths see the same childId and
     * childBirth.
     */
    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            childId = arguments.getLong("childId");
            childBirth = arguments.getString("childBirth");
        }
    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        loadArguments();
        // When the loaded flag from the base class is already set, the card and the chart for the
        // current mode are reloaded straight away.
        if (loaded) {
            loadRemindCard(childId);
            if (chartMode == MODE_BY_BIRTHDAY) {
                showBirthChart();
            } else {
                showAgeChart();
            }
        } else {
            // Defer loading until the fragment is shown
            pendingLoad = true;
        }
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        loadArguments();
        LazyListView listView = (LazyListView) view.findViewById(R.id.a8r);
        // The renderer must exist before the zoom listener is set and before the adapter is built
        // around it.
        renderer = createRenderer();
        renderer.setAnimationListener(new ZoomListener() {
            @Override
            public void onZoom(int index) {
                // The zoom index is a position in currentLine.points; out-of-range indices and a
                // missing line are ignored, so content only loads for a real point.
                if (currentLine != null && currentLine.points != null && index >= 0 && index < currentLine.points.size()) {
                    Graph2.Point2 point = currentLine.points.get(index);
                    onPointSelected(point);
                }
            }

            @Override
            public void onReset() {
            }
        });
        // The adapter draws the renderer and receives the assessment type, and this fragment
        // answers its action, result and content callbacks.
        adapter = new GrowChartAdapter(renderer, onSupplement());
        adapter.setActionListener(this);
        adapter.setResultListener(this);
        adapter.setContentListener(this);
        // The card request is asynchronous; its callback sets the header later, whichever way the
        // request ends.
        loadRemindCard(childId);
        adapter.applyFirstPage(null);
        adapter.setPageSize(9999);
        listView.setAdapter(adapter);
        // A fresh view always starts in birthday mode, which also resets chartMode.
        showBirthChart();
    }

    /**
     * Each outcome replaces the header with childId and a growRemindCard entry; a null card means
     * no card is shown, so a failed request and a suppressed card look the same.
     */
    private void loadRemindCard(final Long childId) {
        GrowService.getInstance().loadRemindCard(childId, new TypedApiCallback<GrowRemindCard>() {
            @Override
            public void onSuccess(ApiResponse<GrowRemindCard> result) {
                GrowRemindCard card = result.getData();
                Map<String, Object> headerMap = new HashMap<>();
                headerMap.put("childId", childId);
                if (card != null) {
                    // Show the card if it was last shown a week ago, or shown today and not closed today
                    boolean showForLong = OccurRecordCache.isElapsedAtLeast(PromptKey.buildKey("remind_card_chart_last_show_time", card.cardId), 7L, TimeUnit.DAYS);
                    boolean showForToday = (OccurRecordCache.isUpdatedToday(PromptKey.buildKey("remind_card_chart_last_show_time", card.cardId)) && !OccurRecordCache.isUpdatedToday(PromptKey.buildKey("remind_card_chart_last_close_time", card.cardId)));
                    if (showForLong || showForToday) {
                        headerMap.put("growRemindCard", card);
                        // Recording the show time restarts the seven-day window: a card last shown
                        // eight days ago is shown and stamped, and a reload later that day shows
                        // it again through showForToday unless it was closed today.
                        OccurRecordCache.touchCurrent(PromptKey.buildKey("remind_card_chart_last_show_time", card.cardId));
                    } else {
                        headerMap.put("growRemindCard", null);
                    }
                } else {
                    headerMap.put("growRemindCard", null);
                }
                adapter.setHeader(headerMap);
            }

            @Override
            public void onError(ApiException e) {
                Map<String, Object> headerMap = new HashMap<>();
                headerMap.put("childId", childId);
                headerMap.put("growRemindCard", null);
                adapter.setHeader(headerMap);
            }
        });
    }

    /**
     * Switches to birthday mode and reloads before telling the host; weightListener must have been
     * set, since it is called without a check.
     */
    @Override
    public void onActionTwo() {
        showBirthChart();
        weightListener.onWeightClick();
    }

    /**
     * Same pattern in age mode; heightListener must be set before this fires.
     */
    @Override
    public void onActionFour() {
        showAgeChart();
        heightListener.onHeightClick();
    }

    @Override
    public void onActionFive() {
        if (assessListener != null) {
            assessListener.onAssessClick();
        }
    }

    @Override
    public void onActionOne() {
        if (remindListener != null) {
            remindListener.onRemindClose();
        }
    }

    /**
     * Stamping the close time for this card id makes showForToday false for the rest of the day,
     * and the header is cleared at once without a new request.
     */
    @Override
    public void onActionThree(long key) {
        OccurRecordCache.touchCurrent(PromptKey.buildKey("remind_card_chart_last_close_time", key));
        Map<String, Object> headerMap = new HashMap<>();
        headerMap.put("childId", childId);
        headerMap.put("growRemindCard", null);
        adapter.setHeader(headerMap);
    }

    /**
     * The nav id is whatever assessResultId the last accepted content response left, or 0 if none
     * has arrived yet.
     */
    @Override
    public void onResultChanged(GraphContent.Result result) {
        EventBuilder.create("shengzhangquxian_xiangqingye_pingguzhidao_s").withChildId(childId)
                .withType(GrowthLog.getTypeName(onSupplement())).withNavId(assessResultId).send();
    }

    /**
     * Click handlers for content send an event and then open content.linkUrl through WebNavigator;
     * their paired handlers without navigation only send the matching exposure event.
     */
    @Override
    public void onContentOne(GraphContent.Content content) {
        EventBuilder.create("shengzhangquxian_xiangqingye_wenzhang_c").withChildId(childId)
                .withType(GrowthLog.getTypeName(onSupplement())).withArticleId(content.contentId).withNavId(assessResultId)
                .send();
        WebNavigator.open(getActivity(), content.linkUrl, getPageInfo(), false);
    }

    @Override
    public void onContentTwo(GraphContent.Content content) {
        EventBuilder.create("shengzhangquxian_xiangqingye_wenzhang_s").withChildId(childId)
                .withType(GrowthLog.getTypeName(onSupplement())).withArticleId(content.contentId).withNavId(assessResultId)
                .send();
    }

    /**
     * Sends the time on screen measured by the base class, tagged with the child and the
     * assessment type.
     */
    @Override
    protected void reportStayTime() {
        EventBuilder.create("shengzhangquxian_xiangqingye_v").withChildId(childId)
                .withType(GrowthLog.getTypeName(onSupplement())).withDuration(getStayDuration()).send();
    }

    @Override
    public void onContentThree(GraphContent.Content content) {
        EventBuilder.create("shengzhangquxian_xiangqingye_kecheng_c").withChildId(childId)
                .withType(GrowthLog.getTypeName(onSupplement())).withSectionId(content.contentId).withNavId(assessResultId)
                .send();
        WebNavigator.open(getActivity(), content.linkUrl, getPageInfo(), false);
    }

    @Override
    public void onContentFour(GraphContent.Content content) {
        EventBuilder.create("shengzhangquxian_xiangqingye_kecheng_s").withChildId(childId)
                .withType(GrowthLog.getTypeName(onSupplement())).withSectionId(content.contentId).withNavId(assessResultId)
                .send();
    }

    /**
     * This pair carries no article or section id, only the child, the type and the nav id.
     */
    @Override
    public void onContentFive(GraphContent.Content content) {
        EventBuilder.create("shengzhangquxian_xiangqingye_zixun_c").withChildId(childId)
                .withType(GrowthLog.getTypeName(onSupplement())).withNavId(assessResultId)
                .send();
        WebNavigator.open(getActivity(), content.linkUrl, getPageInfo(), false);
    }

    @Override
    public void onContentSix(GraphContent.Content content) {
        EventBuilder.create("shengzhangquxian_xiangqingye_zixun_s").withChildId(childId)
                .withType(GrowthLog.getTypeName(onSupplement())).withNavId(assessResultId)
                .send();
    }

    @Override
    public void onResume() {
        super.onResume();
        // renderer is only created on view inflation, so it can still be null here.
        if (renderer != null) {
            renderer.repaint();
        }
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (pendingLoad) {
            // Cleared before loading so that a later onShown does not load again.
            pendingLoad = false;
            loadRemindCard(childId);
            if (chartMode == MODE_BY_BIRTHDAY) {
                showBirthChart();
            } else {
                showAgeChart();
            }
        }
    }

    public interface OnHeightClickListener {
        void onHeightClick();
    }

    public interface OnWeightClickListener {
        void onWeightClick();
    }

    public interface OnRemindCloseListener {
        void onRemindClose();
    }

    public interface OnAssessClickListener {
        void onAssessClick();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h0;
    }

    /**
     * Called once per view inflation; the chart methods use the result without null checks.
     */
    protected abstract BaseGrowthChart createRenderer();

    /**
     * Assessment type code for graph and content requests and for the analytics type name.
     */
    protected abstract int onSupplement();

    protected void showBirthChart() {
        chartMode = MODE_BY_BIRTHDAY;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // If the child is missing, childBirth and the label keep their previous values, but the
        // chart is still requested.
        if (child != null) {
            childBirth = child.getBirthday();
            renderer.setLabel(childBirth);
        }
        loadChart(onSupplement());
    }

    protected void showAgeChart() {
        chartMode = MODE_BY_AGE;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            // Switching modes changes childBirth, so isSameRequest turns false and a zoom on the
            // same point loads its content again for the new birthday.
            childBirth = GrowthCalculator.getInstance().getEffectiveBirthday(child);
            renderer.setLabel(childBirth);
        }
        loadChart(onSupplement());
    }

    protected void onPointSelected(Graph2.Point2 point) {
        loadContent(point.pointId, onSupplement());
    }

    protected void loadChart(int assessType) {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        showLoading();
        // Gender is sent as null when no child is found under childId.
        GrowService.getInstance().loadGraph2(assessType, childId, childBirth, child != null ? child.getGender() : null, new ResultCallback<Graph2>() {
            @Override
            public void onSuccess(int what, Graph2 data, boolean notify) {
                hideLoading();
                standardLines.clear();
                currentLine = null;
                for (Graph2.Line2 line : data.lines) {
                    if (line != null) {
                        if (line.isStandardLine()) {
                            standardLines.add(line);
                        } else {
                            currentLine = line;
                        }
                    }
                }
                // Without a child line there is no point to show content for, so the list is
                // cleared and lastPointId is reset.
                if (currentLine == null) {
                    lastPointId = -1;
                    adapter.clear();
                }
                // Runs even when currentLine is null; the detailed renderers then clear their
                // selection.
                renderer.updateChartData(data.xUnit, data.yUnit, currentLine, standardLines);
            }

            @Override
            public void onFail(int what, String message) {
                hideLoading();
                // The previous chart stays on screen and only the message is shown.
                ToastUtils.showToast(message);
            }
        });
    }

    // True if content for this point was already requested with the current birthday
    boolean isSameRequest(long pointId) {
        // For example, point 12 requested with the birthday then in use matches a later zoom on
        // point 12 in the same mode, but after switching to age mode childBirth differs and the
        // check fails; a null lastBirth never matches.
        return lastPointId == pointId && lastBirth != null && lastBirth.equals(childBirth);
    }

    void loadContent(final long pointId, final int assessType) {
        if (isSameRequest(pointId)) {
            return;
        }
        // Recorded before the child lookup, so if the child is missing the same point is not
        // retried until the point or the birthday changes.
        lastPointId = pointId;
        lastBirth = childBirth;
        final Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            return;
        }
        GrowService.getInstance().loadGraphContent(pointId, assessType, childBirth, child.getGender(), new ResultCallback<GraphContent>() {
            @Override
            public void onSuccess(int what, GraphContent data, boolean notify) {
                // Ignore responses for a point that is no longer selected
                if (isSameRequest(pointId) && data != null) {
                    if (data.result != null) {
                        assessResultId = data.result.id;
                        // The response is stamped with the child id, the point id as resultId and
                        // the type before it becomes a list item.
                        data.childId = child.getId();
                        data.resultId = pointId;
                        data.assessType = assessType;
                        // Item type 1 holds the result and type 2 the content list; each is added
                        // or replaced, or removed when the response has nothing for it.
                        adapter.addOrUpdateItem(new RangeKey<>(1, data));
                    } else {
                        adapter.removeItemsByType(1);
                    }
                    if (data.contentList != null && !data.contentList.isEmpty()) {
                        adapter.addOrUpdateItem(new RangeKey<>(2, data.contentList));
                    } else {
                        adapter.removeItemsByType(2);
                    }
                }
            }

            @Override
            public void onFail(int what, String message) {
                // A failed request for the current point drops both item types so no stale result
                // stays; failures for an older point change nothing.
                if (isSameRequest(pointId)) {
                    adapter.removeItemsByType(1);
                    adapter.removeItemsByType(2);
                }
            }
        });
    }
}
