/*
 * Shows a lessons home page with one reminder article and up to three recommended articles, which
 * are cached locally under two tags and refreshed from the server. On inflate it binds views, then
 * either shows the cached articles and schedules an automatic pull-to-refresh, or, when either
 * cache is empty, loads straight from the network with the empty view as the retry point. loadData
 * requests the index for the current child's month value. A successful response replaces both
 * cached tags through parseUIData, which fills the views, saves each article and switches va to
 * child index 1. Child-info events re-run loadData when nothing has been shown yet or the month
 * value changed.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.LessonsIndexDataResponse;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.yeemiao.ui.activity.ChildCareLessonsActivity;
import com.evrodor.yeemiao.ui.activity.DoumiaoLessonsActivity;
import com.evrodor.module.mother.ui.RemindLessonsActivity;
import com.evrodor.module.mother.ui.SearchMotherLessonsActivity;
import com.evrodor.yeemiao.ui.activity.VaccineLessonsActivity;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.UmengStats;
import com.evrodor.module.base.model.vo.Article;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.common.widget.ptr.PtrCheckHandler;
import com.evrodor.common.widget.ptr.PtrClassicFrameLayout;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.yeemiao.widget.ptr.PtrDefaultHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MotherlessonsFragment extends BaseFragment implements View.OnClickListener {
    //标签
    private static final String TAG_REMIND = "remind";
    private static final String TAG_BOUTIQUE = "boutique";
    @BindView(R.id.va_empty_view)
    EmptyView vaEmptyView;
    @BindView(R.id.rotate_header_list_view_frame)
    PtrClassicFrameLayout mClassicFrameLayout;
    @BindView(R.id.remind_icon)
    ImageView remindIcon;
    @BindView(R.id.remind_title)
    TextView remindTitle;
    @BindView(R.id.remind_intro)
    TextView remindIntro;
    @BindView(R.id.remind_icon_ripple)
    View remindIconRipple;
    @BindView(R.id.boutique_icon1)
    ImageView boutiqueIcon1;
    @BindView(R.id.boutique_icon2)
    ImageView boutiqueIcon2;
    @BindView(R.id.boutique_icon3)
    ImageView boutiqueIcon3;
    @BindView(R.id.boutique_icon1_ripple)
    View boutiqueIcon1Ripple;
    @BindView(R.id.boutique_icon2_ripple)
    View boutiqueIcon2Ripple;
    @BindView(R.id.boutique_icon3_ripple)
    View boutiqueIcon3Ripple;
    @BindView(R.id.va)
    ViewAnimator va;
    /**
     * A pull runs loadData, but pulling is refused while firstInitData is true, so before anything
     * is shown the empty view's retry is the manual way to reload.
     */
    PtrCheckHandler prtHandler = new PtrDefaultHandler() {

        @Override
        public void onRefreshBegin(PtrFrame frame) {
            loadData();
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
            return !firstInitData && super.checkCanDoRefresh(frame, content, header);
        }
    };
    /**
     * 是否初次加载数据
     */
    private boolean firstInitData = false;
    /**
     * 当前请求的生日月份
     */
    private float birthMonth = -1;


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_motherlessons;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        // Views must be bound before the handler and the cache checks below touch them.
        ButterKnife.bind(this, contentView);
        mClassicFrameLayout.setPtrHandler(prtHandler);
        List<Article> remindArt = Article.getByTag(TAG_REMIND);
        List<Article> recommendArts = Article.getByTag(TAG_BOUTIQUE);
        // Both tags need at least one cached article. If either list is null or empty, no cached
        // content is shown and the page waits for the network.
        if (remindArt == null || recommendArts == null || remindArt.size() <= 0 || recommendArts.size() <= 0) {
            firstInitData = true;
            vaEmptyView.setOnRefreshClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
            loadData();
        } else {
            //如果本地存在数据先显示，然后尝试拉取数据
            firstInitData = false;
            // Only the first cached reminder is shown; the recommendation list is passed whole,
            // and parseUIData uses at most three of its entries.
            parseUIData(remindArt.get(0), recommendArts);
            //延迟120ms后自动刷新
            mClassicFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mClassicFrameLayout.autoRefresh();
                }
            }, 120);
        }
        // Stays registered until onDestroy, so child-info events reach onEventMainThread even
        // while the first load is still running.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengStats.onEvent(getActivity(), "mm_home");
    }

    /**
     * Only types 2, 3 and 4 lead to a refresh check; every other type is ignored.
     */
    @Subscribe
    public void onEventMainThread(ChildBaseInfoEvent event) {
        switch (event.type) {
            case 2:
            case 3:
            case 4:
                refreshDataIfNeed();
                break;
        }
    }

    /**
     * With nothing shown yet it always reloads. Otherwise it reloads only when the current child's
     * month value differs from the one last requested: with birthMonth 5.0, a new value of 6.0
     * reloads and 5.0 again does nothing. With no current child, nothing happens.
     */
    private void refreshDataIfNeed() {
        if (firstInitData) {
            loadData();
        } else {
            //如果孩子生日变化，更新列表
            Child child = getUser().getCurrentChild();
            if (child != null) {
                float tempBirthMonth = child.getMonthApart();
                if (birthMonth != tempBirthMonth) {
                    birthMonth = tempBirthMonth;
                    loadData();
                }
            }
        }
    }

    private void loadData() {
        vaEmptyView.setLoadingStatus();
        // Three matches the three boutique slots that parseUIData fills.
        int recommendCount = 3;
        // Without a current child, birthMonth keeps its last value, or -1 if none was ever set,
        // and that value is what the request sends.
        if (getUser().getCurrentChild() != null) {
            birthMonth = getUser().getCurrentChild().getMonthApart();
        }
        API.getLessonIndexData(getActivity(), birthMonth, recommendCount, new ResponseListener<LessonsIndexDataResponse>() {
            @Override
            public void onSuccess(LessonsIndexDataResponse response) {
                LessonsIndexDataResponse.Result result = response.getData();
                // A null result ends the pull-to-refresh, and firstInitData stays
                // unchanged.
                if (result == null) {
                    vaEmptyView.setEmptyStatus(R.string.no_data);
                    mClassicFrameLayout.refreshComplete();
                } else {
                    // Both tags are cleared before parseUIData saves the new articles, so articles
                    // absent from this response are not left in the cache for the next start.
                    Article.deleteByTag(TAG_REMIND);
                    Article.deleteByTag(TAG_BOUTIQUE);
                    parseUIData(result.remind, result.recommends);
                    firstInitData = false;
                    mClassicFrameLayout.refreshComplete();
                }
            }

            @Override
            public void onError(HError error) {
                // Once content has been shown, a failed refresh only ends the pull and leaves the
                // old articles in place.
                if (firstInitData) {
                    vaEmptyView.setNetErrorStatus();
                }
                mClassicFrameLayout.refreshComplete();
            }
        });
    }

    /**
     * Each non-null article is displayed, tagged, saved with saveOrUpdate and stored in its ripple
     * view's tag for onClick. Slots with no matching article keep what they showed before, tag
     * included. va is switched to child 1 even when both arguments are null.
     */
    private void parseUIData(Article remindArt, List<Article> recommendArts) {
        if (remindArt != null) {
            remindTitle.setText(remindArt.getTitle());
            remindIntro.setText(remindArt.getSummary());
            remindIconRipple.setTag(remindArt);
            ImageUtils.into(getActivity(), remindIcon, remindArt.getImgUrl());
            remindArt.setTag(TAG_REMIND);
            remindArt.saveOrUpdate();
        }
        if (recommendArts != null) {
            if (recommendArts.size() > 0) {
                Article bout1 = recommendArts.get(0);
                ImageUtils.into(getActivity(), boutiqueIcon1, bout1.getImgUrl());
                bout1.setTag(TAG_BOUTIQUE);
                bout1.saveOrUpdate();
                boutiqueIcon1Ripple.setTag(bout1);
            }
            if (recommendArts.size() > 1) {
                Article bout2 = recommendArts.get(1);
                ImageUtils.into(getActivity(), boutiqueIcon2, bout2.getImgUrl());
                bout2.setTag(TAG_BOUTIQUE);
                bout2.saveOrUpdate();
                boutiqueIcon2Ripple.setTag(bout2);
            }
            if (recommendArts.size() > 2) {
                Article bout3 = recommendArts.get(2);
                ImageUtils.into(getActivity(), boutiqueIcon3, bout3.getImgUrl());
                bout3.setTag(TAG_BOUTIQUE);
                bout3.saveOrUpdate();
                boutiqueIcon3Ripple.setTag(bout3);
            }
        }
        va.setDisplayedChild(1);
    }

    /**
     * Dispatches by view id. The search button and the three category items open fixed pages, the
     * reminder opens its own page with the Article as an extra, and the boutique slots open a
     * detail page by article id. A ripple tapped before any article is set has a null tag and does
     * nothing.
     */
    @Override
    @OnClick({R.id.btn_search, R.id.iv_item_vaccine, R.id.iv_item_childcare, R.id.iv_item_doumiao, R.id.remind_icon_ripple
            , R.id.boutique_icon1_ripple, R.id.boutique_icon2_ripple, R.id.boutique_icon3_ripple})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                SearchMotherLessonsActivity.start(getActivity(), null, null);
                break;
            case R.id.iv_item_vaccine:
                startActivity(new Intent(getActivity(), VaccineLessonsActivity.class));
                break;
            case R.id.iv_item_childcare:
                startActivity(new Intent(getActivity(), ChildCareLessonsActivity.class));
                break;
            case R.id.iv_item_doumiao:
                startActivity(new Intent(getActivity(), DoumiaoLessonsActivity.class));
                break;
            case R.id.remind_icon_ripple: {
                Object obj = v.getTag();
                if (obj != null) {
                    Article art = (Article) obj;
                    Intent intent = new Intent(getActivity(), RemindLessonsActivity.class);
                    intent.putExtra("Article", art);
                    startActivity(intent);
                }
                break;
            }
            case R.id.boutique_icon1_ripple:
            case R.id.boutique_icon2_ripple:
            case R.id.boutique_icon3_ripple:
                Object obj = v.getTag();
                if (obj != null) {
                    Article art = (Article) obj;
                    // When the article has no category name, the boutique string resource is used
                    // as the title instead.
                    MotherRouter.openActivityDetail(getActivity(), Long.valueOf(art.getId()), art.getCategoryName() == null ? getString(R.string.boutique) : art.getCategoryName(), null);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
