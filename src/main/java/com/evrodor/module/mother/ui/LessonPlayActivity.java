/*
 * Runs the micro-lesson playback page, opened with either a lesson code to fetch or a serialized
 * LessonDetail, and keeps the page in step with whichever lesson is selected. The top-level
 * lessonDetail and the selected currentLesson are shared by all handlers, which return early while
 * lessonDetail is null. Selecting a lesson (playLesson) reloads its detail, refreshes titles,
 * list, tabs and note listeners, then showLessonPlayer requests play info whose map keys "1", "2"
 * and "3" drive onPlayInfoLoaded. That method swaps either a video player or an audio layout with
 * an image pager into mediaContainer. Broadcast receivers, EventBus events and player callbacks
 * feed pausing, favorite state and analytics events back in.
 */
package com.evrodor.module.mother.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.PlayControlListener;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.VideoPlayController;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.anlysis.AnalysisEvent;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.manager.ManagerCallbacks;
import com.evrodor.module.base.manager.MicroClassManager;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.module.base.model.vo.LessonPlayInfo;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.base.widget.AudioLessonGuideView;
import com.evrodor.module.base.widget.LessonAudioView;
import com.evrodor.module.more.utils.ChatUtil;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.yeemiao.MediaInfo;
import com.evrodor.yeemiao.R;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微课播放详情
 */
@Route(path = "/mother/microclass/play")
public class LessonPlayActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PlayControlListener, LessonPlayCallbacks.PlaybackStateListener {

    /**
     * Created and registered at most once by registerReceivers, and unregistered in onDestroy.
     */
    private MetaChangedReceiver metaChangedReceiver;

    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which unregisterReceiver rejects with an exception.
     */
    private boolean metaReceiverRegistered;

    /**
     * Same guard as metaReceiverRegistered, for the phone-state receiver.
     */
    private boolean phoneReceiverRegistered;
    private FrameLayout mediaContainer;
    /**
     * Set only while the video layout is inflated; showAudioLayout releases the player and sets it
     * back to null.
     */
    private NiceVideoPlayer videoPlayer;
    private VideoPlayController videoController;
    /**
     * The audio fields below are set together in showAudioLayout and cleared together in
     * releaseAudioViews, so a null audioLayout means the audio UI is gone.
     */
    private View audioLayout;
    private LessonAudioView audioView;
    private ViewPager imageViewPager;
    private TextView imageIndicator;
    private AudioLessonGuideView imageGuideView;
    /**
     * Top-level lesson, either a series or a single lesson; null before loading finishes and after
     * onDestroy.
     */
    private LessonDetail lessonDetail;
    /**
     * Sub-lesson being played in a series; stays null for a single lesson. It may be replaced by
     * the fuller LessonDetail that currentLessonCallback returns.
     */
    private Lesson currentLesson;
    /**
     * Fragments added through addNoteListener; each is told when the lesson changes and when that
     * lesson's note arrives.
     */
    private List<LessonPlayCallbacks.LessonNoteListener> noteListeners = new ArrayList<>();
    /**
     * Comments counted on this page that the server figure does not yet include; added to the tab
     * title and reset to 0 on each lesson switch.
     */
    private int extraCommentCount;
    /**
     * Exists only while loading by code; removed once a lesson arrives.
     */
    private EmptyView emptyView;

    private SeriesLessonAdapter seriesLessonAdapter;
    private BroadcastReceiver phoneStateReceiver;

    private TabIndicatorView tabIndicator;

    /**
     * Built once and reused, so a retry from the error view reports into the same callback.
     */
    private ManagerCallbacks.LoadCallback<LessonDetail> lessonDetailCallback;

    private TextView mainTitleView;
    private TextView seriesTitleView;
    private ImageView shareButton;
    private ImageView collectButton;

    /**
     * Taken from the "path" intent extra and passed to analytics, share and favorite calls; may be
     * null.
     */
    private String playPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoStatusBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_play);

        mediaContainer = (FrameLayout) findViewById(R.id.media_container);
        mainTitleView = (TextView) findViewById(R.id.main_lesson_title);
        shareButton = (ImageView) findViewById(R.id.lesson_share);
        collectButton = (ImageView) findViewById(R.id.lesson_collect);
        seriesTitleView = (TextView) findViewById(R.id.series_lesson_title);
        shareButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        findViewById(R.id.chat_btn).setOnClickListener(this);

        //默认隐藏分享与收藏
        shareButton.setVisibility(View.GONE);
        collectButton.setVisibility(View.GONE);


        // Needed so onEventMainThread receives favorite events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();

        playPath = intent.getStringExtra("path");

        // A "code" extra wins over a "lesson" extra; this branch loads asynchronously behind the
        // empty view.
        if (intent.hasExtra("code")) {
            String code = intent.getStringExtra("code");
            loadLessonByCode(code);
        } else {

            // A missing serialized lesson ends the activity; the return keeps the code below from
            // using absent data.
            LessonDetail lesson = (LessonDetail) intent.getSerializableExtra("lesson");
            if (lesson == null) {
                finish();
                return;
            }
            showLessonDetail(lesson, getPlaySubCode());
        }
    }

    /**
     * Returns the sub-lesson code to start on, or null when the intent does not carry one.
     */
    private String getPlaySubCode() {
        if (getIntent().hasExtra("playSubCode")) {
            return getIntent().getStringExtra("playSubCode");
        }
        return null;
    }

    /**
     * Shows the empty view in its loading state and asks MicroClassManager for the lesson detail.
     */
    private void loadLessonByCode(final String code) {

        if (lessonDetailCallback == null) {
            lessonDetailCallback = new ManagerCallbacks.LoadCallback<LessonDetail>() {
                @Override
                public void onSuccess(int key, LessonDetail result, boolean isCache) {
                    // A response that arrives after finish() would otherwise touch views of a
                    // closing page.
                    if (isFinishing()) {
                        return;
                    }
                    if (result != null) {
                        // On success the real content is shown first, then the empty view is
                        // hidden, removed and dropped so a later call creates a fresh one.
                        showLessonDetail(result, getPlaySubCode());
                        if (emptyView != null) {
                            emptyView.hide();
                            removeEmptyView();
                            emptyView = null;
                        }
                    } else {
                        if (emptyView != null) {
                            // A null result is treated as "not found" and keeps the empty view on
                            // screen with a message.
                            emptyView.showStatusMessage(R.drawable.detail_not_found, "没有找到课程视频哦~");
                        }
                    }
                }

                @Override
                public void onFail(int key, String error) {
                    if (emptyView != null) {
                        // The retry button calls loadLessonByCode again with the same code; the
                        // empty view is still present, so it is reused.
                        emptyView.showStatusAction(R.drawable.detail_not_found, "加载课程失败，请重试~", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadLessonByCode(code);
                            }
                        });
                    }
                }
            };
        }
        // Created only on the first attempt; retries reuse it and switch it back to loading.
        if (emptyView == null) {
            emptyView = showEmptyView();
        }
        emptyView.show();
        emptyView.showEmptyLayout();
        MicroClassManager.getInstance().loadLessonDetail(code, lessonDetailCallback, true);
    }

    /**
     * Stores the lesson, then chooses what to play. For a series with sub-courses, the sub-lesson
     * matching objectCode is tried first, and the first sub-course is used when nothing became
     * current. For example, with codes [A, B, C] and objectCode "B", B plays; with "X", or when B
     * is refused by playLesson, A is tried instead. A lesson without sub-courses goes straight to
     * the player with no sub-lesson.
     */
    private void showLessonDetail(LessonDetail lesson, String objectCode) {
        this.lessonDetail = lesson;

        mainTitleView.setText(lesson.title);
        if (lesson.subCourses != null && lesson.subCourses.size() > 0) {
            if (objectCode != null) {
                for (Lesson subLesson : lesson.subCourses) {
                    if (objectCode.equals(subLesson.code)) {
                        playLesson(subLesson, false);
                        break;
                    }
                }
            }

            if (currentLesson == null) {
                playLesson(lesson.subCourses.get(0), false);
            }
        } else {
            // Single-lesson path: the top-level lesson supplies the title and the collect state,
            // and showLessonPlayer gets null as its sub-lesson.
            showLessonTitle(lesson);
            updateCollectButton(this.lessonDetail);
            showLessonPlayer(this.lessonDetail, null, false);
        }

        // Safe to reach more than once because both receivers are guarded by their registered
        // flags.
        registerReceivers();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs after playLesson, so during that first call seriesLessonAdapter and tabIndicator
        // are still null; this is why playLesson null-checks them.
        setupViews(lesson);
    }

    /**
     * Created in showAudioCover for the current image list and dropped in releaseAudioViews.
     */
    private ImagePagerAdapter imagePagerAdapter;

    /**
     * Called by series list item clicks; forwards to playLesson and starts playback.
     */
    @Override
    public void onLessonSelected(Lesson lesson) {
        playLesson(lesson, false);
    }

    /**
     * Switches the current sub-lesson. Picking the lesson already playing does nothing. If either
     * the series or the lesson is not released, a toast shows why. If it is released but not
     * available, a purchase dialog opens, and confirming goes to the detail page and closes this
     * one. Otherwise the lesson becomes current and its detail and player load. skipPlay true
     * updates the UI without requesting play info.
     */
    private void playLesson(Lesson lesson, boolean skipPlay) {
        if (lessonDetail == null || lesson == null) {
            return;
        }

        if (currentLesson != null && currentLesson.code.equals(lesson.code)) {
            return;
        }

        if (lessonDetail.isRelease && lesson.isRelease) {
            if (!lessonDetail.available(lesson)) {
                ConfirmDialog.present(this, "购买后才观看全部课程哦~", "去购买", R.style.RoundRectTextView_Theme_Circle_Button, "再想想", R.style.RoundRectTextView_Theme_HollowCarved_Circle_Button, new ConfirmDialog.Callback() {
                    @Override
                    public void onConfirm() {
                        LessonDetailActivity.start2(LessonPlayActivity.this, lessonDetail.code, "播放详情");
                        finish();
                    }
                });
            } else {
                // Assigned before the listeners and the detail request, so the code check in
                // currentLessonCallback compares against this lesson.
                currentLesson = lesson;

                for (LessonPlayCallbacks.LessonNoteListener listener : noteListeners) {
                    listener.onLessonChanged(lessonDetail, currentLesson);
                }
                // Shared by all lesson switches; onSuccess drops any response whose code no longer
                // matches currentLesson, such as a late reply for a lesson the user already left.
                if (currentLessonCallback == null) {
                    currentLessonCallback = new ManagerCallbacks.LoadCallback<LessonDetail>() {
                        @Override
                        public void onSuccess(int key, LessonDetail result, boolean isCache) {
                            if (isFinishing()) {
                                return;
                            }
                            if (currentLesson != null && result != null && currentLesson.code.equals(result.code)) {
                                // From here currentLesson is a LessonDetail, which the instanceof
                                // checks in onClick and onEventMainThread need before they read
                                // its attributes.
                                currentLesson = result;

                                // Refreshes tab titles so the comment count comes from the newly
                                // loaded stat.
                                if (tabIndicator != null && tabIndicator.getAdapter() != null) {
                                    tabIndicator.getAdapter().notifyDataSetChanged();
                                }

                                updateCollectButton(result);

                                for (LessonPlayCallbacks.LessonNoteListener listener : noteListeners) {
                                    listener.onNoteChanged(result.note, "暂未上传课程笔记");
                                }
                            }
                        }

                        @Override
                        public void onFail(int key, String error) {
                        }
                    };
                }
                MicroClassManager.getInstance().loadLessonDetail(lesson.code, currentLessonCallback, true);

                // Rebinds the list so the highlight border moves to the new current lesson.
                if (seriesLessonAdapter != null) {
                    seriesLessonAdapter.notifyDataSetChanged();
                }

                if (tabIndicator != null && tabIndicator.getAdapter() != null) {
                    // The extra comment count belongs to the previous lesson, so it is cleared
                    // before the titles are rebuilt.
                    extraCommentCount = 0;
                    tabIndicator.getAdapter().notifyDataSetChanged();
                }
                showLessonTitle(lesson);
                showLessonPlayer(lessonDetail, lesson, skipPlay);
            }
        } else {
            ToastUtils.show(lessonDetail.getUnavailableMsg(lesson));
        }
    }

    /**
     * Falls back to the top-level lesson, so single lessons and series without a selection still
     * yield a lesson; null only when both fields are null.
     */
    public Lesson getCurrentLesson() {
        return currentLesson != null ? currentLesson : lessonDetail;
    }

    /**
     * For audio lessons the title gets four leading spaces and a label drawable spans range 0 to
     * 1, which falls on the first padding space. For example, "Sleep" becomes "    Sleep" with the
     * icon in front, and the title text itself is not covered.
     */
    private void showLessonTitle(Lesson lesson) {
        if (lesson.isAudio()) {
            SpanBuilder builder = new SpanBuilder(this);
            SpannableString str = builder.text(String.format("    %s", lesson.title)).setDrawableSpan(R.drawable.pic_label_yp_yellow, 0, 1).build();
            seriesTitleView.setText(str);
        } else {
            seriesTitleView.setText(lesson.title);
        }
    }

    /**
     * When attributes is null the icon is left as it is. The lesson is stored as the tag of both
     * buttons, and both become visible here for the first time, having been hidden in onCreate.
     */
    private void updateCollectButton(LessonDetail lesson) {
        if (lesson.attributes != null) {
            if (lesson.attributes.isFavorites) {
                collectButton.setImageResource(R.drawable.icon_like_red);
            } else {
                collectButton.setImageResource(R.drawable.icon_like_line);
            }
        }
        shareButton.setTag(lesson);
        collectButton.setTag(lesson);

        shareButton.setVisibility(View.VISIBLE);
        collectButton.setVisibility(View.VISIBLE);
    }


    /**
     * Each flag is set together with its registration, so repeated calls from showLessonDetail
     * register each receiver once.
     */
    private void registerReceivers() {

        if (!phoneReceiverRegistered) {
            phoneReceiverRegistered = true;
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            // Highest priority lets this receiver be among the first ordered receivers of
            // phone-state broadcasts.
            filter.setPriority(Integer.MAX_VALUE);
            registerReceiver(phoneStateReceiver, filter);
        }
        if (!metaReceiverRegistered) {
            metaReceiverRegistered = true;
            metaChangedReceiver = new MetaChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.yeemiao.music.metachanged");
            registerReceiver(metaChangedReceiver, filter);
        }
    }


    /**
     * Accumulates deltas reported by the comment tab. For example, a server count of 12 plus two
     * reported changes of 1 shows as 14 in the tab title until the next lesson switch.
     */
    @Override
    public void onCommentCountChanged(int commentCount) {
        extraCommentCount += commentCount;
        if (tabIndicator != null && tabIndicator.getAdapter() != null) {
            tabIndicator.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Replays the current lesson and note to a listener added after the data loaded, so a fragment
     * created late still shows the right content.
     */
    @Override
    public void addNoteListener(LessonPlayCallbacks.LessonNoteListener listener) {
        noteListeners.add(listener);
        if (lessonDetail != null) {
            Lesson lesson = getCurrentLesson();
            listener.onLessonChanged(lessonDetail, lesson);
            listener.onNoteChanged((getCurrentLesson()).note, "暂未上传课程笔记");
        }
    }

    /**
     * Replaces the media area with a coming-soon header that shows the series image; its back
     * control closes the page.
     */
    private void showComingSoonView() {
        View headerView = inflateView(R.layout.coming_soon_header);

        headerView.findViewById(R.id.mask_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RemoteImageView imageView = (RemoteImageView) headerView.findViewById(R.id.coming_soon_image);
        imageView.setImageUri(lessonDetail.imgUrl);

        mediaContainer.removeAllViews();

        mediaContainer.addView(headerView);
    }


    /**
     * Checks run in order: a series with no sub-lesson shows a not-online message, an unreleased
     * lesson shows the coming-soon header, and an unavailable one shows its unavailable message.
     * skipPlay stops after these checks. Otherwise play info is requested.
     */
    protected void showLessonPlayer(LessonDetail lessonDetail, Lesson lesson, boolean skipPlay) {

        if (this.lessonDetail.isSerie && lesson == null) {
            showInvalidMessage("课程暂未上线");
            return;
        }

        if (!lessonDetail.isLessonRelease(lesson)) {
            showComingSoonView();
            return;
        }
        if (!lessonDetail.available(lesson)) {
            showInvalidMessage(lessonDetail.getUnavailableMsg(lesson));
            return;
        }
        if (skipPlay) {
            return;
        }

        // For a single lesson only its own code is sent; for a sub-lesson its code is sent with
        // the series code as objectCode.
        String code = lessonDetail.code;
        String objectCode = null;
        if (lesson != null) {
            code = lesson.code;
            objectCode = lessonDetail.code;
        }
        // Built once; both outcomes hide the loading indicator, and a failure puts the error text
        // into the player area.
        if (lessonPlayInfoCallback == null) {
            lessonPlayInfoCallback = new ManagerCallbacks.LoadCallback<Map<String, List<LessonPlayInfo>>>() {
                @Override
                public void onSuccess(int key, Map<String, List<LessonPlayInfo>> result, boolean isCache) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    onPlayInfoLoaded(result);
                }

                @Override
                public void onFail(int key, String error) {
                    if (isFinishing()) {
                        return;
                    }
                    hideLoading();
                    showInvalidMessage(error);
                }
            };
        }
        showLoading();
        MicroClassManager.getInstance().loadLessonPlayInfo(code, objectCode, lessonPlayInfoCallback);
    }

    private ManagerCallbacks.LoadCallback<LessonDetail> currentLessonCallback;
    private ManagerCallbacks.LoadCallback<Map<String, List<LessonPlayInfo>>> lessonPlayInfoCallback;

    /**
     * Sets the scroll view's over-scroll and minimum scroll from dimension resources, shows the
     * horizontal sub-lesson list only for series, and binds the notes/comments tabs to their
     * ViewPager.
     */
    private void setupViews(LessonDetail lessonInfo) {
        ParallaxScrollView scrollView = (ParallaxScrollView) findViewById(R.id.nested_scroll_view);
        scrollView.setMaxOverScrollY(getResources().getDimensionPixelSize(R.dimen.h200));

        scrollView.setMinVerticalScrollValue(getResources().getDimensionPixelSize(R.dimen.h80));


        if (lessonInfo.isSerie) {
            findViewById(R.id.play_list_layout).setVisibility(View.VISIBLE);
            RecyclerView seriesRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            seriesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            seriesLessonAdapter = new SeriesLessonAdapter(lessonInfo.subCourses);
            seriesRecyclerView.setAdapter(seriesLessonAdapter);
        } else {
            findViewById(R.id.play_list_layout).setVisibility(View.GONE);
        }

        tabIndicator = (TabIndicatorView) findViewById(R.id.tpi);
        ViewPager weekPager = (ViewPager) findViewById(R.id.content_view_pager);
        weekPager.setAdapter(new TabPagerAdapter(this, getSupportFragmentManager()));
        tabIndicator.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(weekPager));
    }

    /**
     * Updates the collect icon when an event carries the id of the current lesson: type 7010 sets
     * the favorite flag and the red icon, and 7011 clears it and shows the outline icon. The model
     * flag changes only when the current lesson is a LessonDetail; the icon changes either way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        Lesson lesson = getCurrentLesson();
        if (event.getType() == 7010) {
            Long id = (Long) event.getData();
            if (id != null && lesson != null && id.equals(lesson.id)) {
                if (lesson instanceof LessonDetail) {
                    ((LessonDetail) lesson).attributes.isFavorites = true;
                }
                ImageView imageView = (ImageView) findViewById(R.id.lesson_collect);
                imageView.setImageResource(R.drawable.icon_like_red);
            }
        } else if (event.getType() == 7011) {
            Long id = (Long) event.getData();
            if (id != null && lesson != null && id.equals(lesson.id)) {
                if (lesson instanceof LessonDetail) {
                    ((LessonDetail) lesson).attributes.isFavorites = false;
                }
                ImageView imageView = (ImageView) findViewById(R.id.lesson_collect);
                imageView.setImageResource(R.drawable.icon_like_line);
            }
        }
    }

    /**
     * Lists the series sub-courses; the item bound to the current lesson gets the theme border and
     * title color.
     */
    private class SeriesLessonAdapter extends BaseRecyclerAdapter {

        SeriesLessonAdapter(List<Lesson> lessons) {
            super(lessons);
        }

        /**
         * The click listener is attached once per holder and reads the lesson from the item tag
         * set in bind, so a recycled holder acts on whatever it shows now.
         */
        public SeriesLessonViewHolder createSeriesViewHolder(ViewGroup parent, int viewType) {
            SeriesLessonViewHolder holder = new SeriesLessonViewHolder(inflate(R.layout.item_play_series_lesson, parent));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Lesson lesson = (Lesson) v.getTag();
                    if (lessonDetail != null) {
                        // Analytics uses the series id as id and the picked sub-lesson id as type;
                        // this runs before the selection is applied.
                        AnalysisManager.onEventWithIdAndType("miniclass_play_choice_c", lessonDetail.id, lesson.id);
                    }
                    onLessonSelected(lesson);
                }
            });
            return holder;
        }

        public void bindSeriesViewHolder(SeriesLessonViewHolder holder, int position) {

            Lesson lesson = (Lesson) getItem(position);

            holder.titleView.setText(lesson.title);

            holder.summaryView.setText(lesson.summary);

            holder.auditionView.setVisibility(lesson.isAudition ? View.VISIBLE : View.GONE);

            holder.itemView.setTag(lesson);

            // The highlight is chosen by comparing ids, whereas playLesson decides whether a
            // lesson is already current by comparing codes.
            if (currentLesson != null && lesson.id.equals(currentLesson.id)) {
                holder.borderView.setBorderColor(getResources().getColor(R.color.theme_color));
                holder.titleView.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                // Non-selected items use a fixed border color and the theme text color.
                holder.borderView.setBorderColor(0xffc8cfdb);
                holder.titleView.setTextColor(getResources().getColor(R.color.theme_text_color));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSeriesViewHolder((SeriesLessonViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSeriesViewHolder(parent, viewType);
        }
    }

    /**
     * Holds the views looked up once from item_play_series_lesson so binding does not search the
     * layout again.
     */
    private static class SeriesLessonViewHolder extends RecyclerView.ViewHolder {

        RoundRectTextView borderView;

        TextView titleView;

        TextView summaryView;

        View selectedTagView;

        View auditionView;

        SeriesLessonViewHolder(View itemView) {
            super(itemView);

            borderView = (RoundRectTextView) itemView.findViewById(R.id.border);
            titleView = (TextView) itemView.findViewById(R.id.title);
            summaryView = (TextView) itemView.findViewById(R.id.summary);
            selectedTagView = itemView.findViewById(R.id.selected_tag);
            auditionView = itemView.findViewById(R.id.audition_view);
        }
    }

    /**
     * While a video layout exists, the video player manager gets the back press first; when
     * onBackPressd returns true it has consumed the press, for example by leaving full screen, and
     * the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if (videoLayout != null) {
            if (NiceVideoPlayerManager.instance().onBackPressd()) {
                return;
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reports nothing before a lesson has loaded; otherwise it sends the series id, the sub-lesson
     * id (null for single lessons) and how long the page has been shown.
     */
    @Override
    protected void reportPageTrace() {
        Long lessonId = null;
        if (lessonDetail != null) {
            lessonId = lessonDetail.id;
        } else {
            return;
        }

        AnalysisManager.onEventWithIdTypeAndDuration("miniclass_play_v", lessonId, currentLesson == null ? null : currentLesson.id, getPageDuration());
    }

    /**
     * Clears the flag that imageClickListener sets before opening the photo preview, so only time
     * spent in the preview counts as full screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fullScreen = false;
    }

    /**
     * Unregisters only what was registered and clears both lesson fields, so callbacks that arrive
     * later return early on their null checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phoneReceiverRegistered) {
            unregisterReceiver(phoneStateReceiver);
            phoneReceiverRegistered = false;
        }
        if (metaReceiverRegistered) {
            unregisterReceiver(metaChangedReceiver);
            metaReceiverRegistered = false;
        }
        EventBus.getDefault().unregister(this);
        this.lessonDetail = null;
        this.currentLesson = null;
    }

    /**
     * Receives state changes from both the audio view and the video controller. State 7 on a trial
     * lesson shows the trial-complete guide, and state -1 shows the error in the guide. After
     * that, the state is turned into analytics events.
     */
    @Override
    public void onPlayStateChanged(int state, String message) {
        if (this.lessonDetail == null) {
            return;
        }
        if (state == 7) {
            if (imageGuideView != null) {
                if (lessonDetail.isTryPlayLesson(currentLesson)) {
                    imageGuideView.showTryFreePlayComplete();
                }
            }
        } else if (state == -1) {
            if (imageGuideView != null) {
                imageGuideView.showError(message);
            }
        }

        Long labId = this.lessonDetail.id;
        Long courseId = null;
        if (currentLesson != null) {
            courseId = currentLesson.id;
        }
        Long id = labId;
        Long isubid = courseId;
        // The lesson used for analytics: the sub-lesson if there is one, otherwise the series or
        // single lesson.
        Lesson curr = currentLesson != null ? currentLesson : lessonDetail;

        String contentType = this.lessonDetail.isSerie ? "系列课" : "单节课";
        String searchWay = "试看";
        int payInd = 1;
        String success = "助力观看";
        // Chooses the viewing way and the pay indicator. isSupportSuccess gives pay 0, an audition
        // lesson gives 1, a free lesson gives 0, and anything else counts as purchased with 1. For
        // example, a lesson with no support, no audition and not free is reported as a purchase
        // with pay_ind 1.
        if (this.lessonDetail.isSupportSuccess) {
            payInd = 0;
            searchWay = success;
        } else {
            if (curr.isAudition) {
                payInd = 1;
                searchWay = "试看";
            } else {
                if (curr.isFree()) {
                    payInd = 0;
                    searchWay = "免费观看";
                } else {
                    payInd = 1;
                    searchWay = "购买观看";
                }
            }
        }
        int isTime = curr.duration;
        //播放按钮
        if (state == 3) {
            AnalysisEvent.create("momlesson_miniclass_play_click").put("id", id).put("sub_id", isubid).put("path", playPath).put("type", contentType).put("st", isTime).put("search_way", searchWay).put("pay_ind", payInd).send();
        }
        //暂停
        else if (state == 4) {
            AnalysisEvent.create("momlesson_miniclass_pause").put("id", id).put("sub_id", isubid).put("path", playPath).put("type", contentType).put("st", isTime).send();
        }
        //放完了
        else if (state == 7) {
            // The position comes from the video player if there is one, otherwise from the audio
            // view. Audio uses the fullScreen flag for screen mode, because it has no full-screen
            // player of its own.
            long spt = 0;
            String screenMode = null;
            if (videoPlayer != null) {
                spt = videoPlayer.getCurrentPosition();
                screenMode = videoPlayer.isFullScreen() ? "全屏" : "小屏";
            } else if (audioView != null) {
                spt = audioView.getCurrentPosition();
                screenMode = fullScreen ? "全屏" : "小屏";
            }
            AnalysisEvent.create("momlesson_miniclass_playend").put("id", id).put("sub_id", isubid).put("path", playPath).put("type", contentType).put("st", isTime).put("spt", spt).put("search_way", searchWay).put("pay_ind", payInd).put("status", screenMode).put("categoryid", curr.contentType).send();
        }
        // Play (3) and state 1 reset the guide overlay, so any trial-complete or error panel from
        // an earlier run goes away.
        if (state == 1 || state == 3) {
            if (imageGuideView != null) {
                imageGuideView.resetGuide();
            }
        }
    }

    /**
     * True while the photo preview opened from the image pager is showing; read by analytics as
     * full-screen mode.
     */
    boolean fullScreen = false;

    /**
     * Only 10 and 11 send an event (small screen and full screen); other values are ignored. The
     * int parameter hides the boolean field of the same name, so this method never changes that
     * field.
     */
    @Override
    public void onScreenModeChanged(int fullScreen) {
        if (lessonDetail == null) {
            return;
        }
        Long labId = lessonDetail.id;
        Long courseId = null;
        if (currentLesson != null) {
            courseId = currentLesson.id;
        }
        Long id = labId;
        Long isubid = courseId;

        if (fullScreen == 10) {
            AnalysisEvent.create("momlesson_miniclass_smallscreen").put("id", id).put("sub_id", isubid).send();
        } else if (fullScreen == 11) {
            AnalysisEvent.create("momlesson_miniclass_fullscreen").put("id", id).put("sub_id", isubid).send();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Fired by the audio image pager; it updates the counter and sends a slide event with the
     * audio position and screen mode.
     */
    @Override
    public void onPageSelected(int position) {
        if (this.lessonDetail == null) {
            return;
        }
        updatePageIndicator(position);
        Long labId = lessonDetail.id;
        Lesson curr = currentLesson != null ? currentLesson : lessonDetail;
        Long courseId = curr.id;

        Long id = labId;
        Long isubid = courseId;

        int isTime = curr.duration;
        long spt = 0;
        String screenMode = fullScreen ? "全屏" : "小屏";
        if (audioView != null) {
            spt = audioView.getCurrentPosition();
        }
        AnalysisEvent.create("momlesson_miniclass_slide").put("id", id).put("sub_id", isubid).put("st", isTime).put("spt", spt).put("status", screenMode).send();
    }

    /**
     * Keeps the pager and the counter in step using a 1-based label. The expression is evaluated
     * from the left, so position 2 with 5 images gives 2 + 1 = 3 and then "3/5".
     */
    private void updatePageIndicator(int position) {
        if (imageViewPager.getCurrentItem() != position) {
            imageViewPager.setCurrentItem(position);
        }
        String indicator = position + 1 + "/" + imagePagerAdapter.getCount();
        imageIndicator.setText(indicator);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Reacts to a metadata broadcast carrying "code" and "mainCode". When mainCode matches this
     * series, the matching sub-lesson becomes current with skipPlay set, so titles, list and notes
     * follow the track without a new play request. Play info is then fetched only to refresh the
     * cover images.
     */
    private class MetaChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            String mainCode = intent.getStringExtra("mainCode");
            // equals returns false for a null mainCode, so a broadcast without it is ignored.
            if (lessonDetail != null && lessonDetail.code.equals(mainCode)) {
                if (lessonDetail.subCourses != null) {
                    for (Lesson subLesson : lessonDetail.subCourses) {
                        if (subLesson.code.equals(code)) {
                            playLesson(subLesson, true);
                            break;
                        }
                    }
                }
                ManagerCallbacks.LoadCallback<Map<String, List<LessonPlayInfo>>> callback = new ManagerCallbacks.LoadCallback<Map<String, List<LessonPlayInfo>>>() {

                    @Override
                    public void onSuccess(int key, Map<String, List<LessonPlayInfo>> result, boolean isCache) {
                        // Only the "3" image list is used here. A late or empty response is
                        // ignored.
                        if (isFinishing() || result == null || lessonDetail == null) {
                            return;
                        }
                        List<LessonPlayInfo> imageList = result.get("3");
                        showAudioCover(imageList);
                    }

                    @Override
                    public void onFail(int key, String error) {
                    }
                };
                MicroClassManager.getInstance().loadLessonPlayInfo(code, mainCode, callback);
            }
        }
    }

    /**
     * Releases and drops any video player, then inflates the audio layout once and wires its
     * play-state, page-change and back-button listeners. If the audio layout already exists,
     * nothing changes.
     */
    private void showAudioLayout() {
        if (videoLayout != null) {
            videoPlayer.release();
            videoLayout = null;
            videoPlayer = null;
        }

        if (audioLayout == null) {
            audioLayout = inflateView(R.layout.lesson_audio_media);
            audioView = (LessonAudioView) audioLayout.findViewById(R.id.audio_view);
            audioView.setPlayStateListener(this);
            imageViewPager = (ViewPager) audioLayout.findViewById(R.id.view_pager);

            imageIndicator = (TextView) audioLayout.findViewById(R.id.pager_indicator);
            imageGuideView = (AudioLessonGuideView) audioLayout.findViewById(R.id.audio_guide_view);

            audioLayout.findViewById(R.id.back_button).setOnClickListener(this);

            imageViewPager.addOnPageChangeListener(this);

            mediaContainer.removeAllViews();

            mediaContainer.addView(audioLayout);

        }
    }

    /**
     * Dispatches the back, share, collect and chat buttons. Share and collect act only when the
     * current lesson is a LessonDetail, because they read its attributes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            finish();
        } else if (v.getId() == R.id.lesson_share) {
            Lesson lesson = getCurrentLesson();
            if (lesson instanceof LessonDetail) {
                Long labId = lessonDetail.id;
                Long courseId = currentLesson != null ? currentLesson.id : null;
                AnalysisManager.onEventWithIdAndType("miniclass_play_share_c", labId, courseId);

                String title = String.format("%s%s", lesson.title, "--晨光育儿学堂");
                // The share title is the lesson title with a fixed suffix; the share URL comes
                // from the lesson's attributes.
                ShareActivity.startShare(this, new int[]{1, 3, 4, 2}, lesson.id, title, lesson.summary, ((LessonDetail) lesson).attributes.shareUrl, lesson.imgUrl, playPath);
            }
        } else if (v.getId() == R.id.lesson_collect) {
            Lesson lesson = getCurrentLesson();
            Long labId = lessonDetail.id;
            Long courseId = currentLesson != null ? currentLesson.id : null;
            AnalysisManager.onEventWithIdAndType("miniclass_play_cloud_c", labId, courseId);

            // Chooses unfavorite or favorite from the current flag. The icon is not changed here;
            // onEventMainThread changes it when an event with a matching id arrives.
            if (lesson instanceof LessonDetail) {
                if (((LessonDetail) lesson).attributes.isFavorites) {
                    MicroClassManager.unfavorite(this, lesson.id, playPath);
                } else {
                    MicroClassManager.favorite(this, lesson.id, playPath);
                }
            }
        } else if (v.getId() == R.id.chat_btn) {
            if (lessonDetail != null) {
                Long labId = lessonDetail.id;
                Long courseId = currentLesson != null ? currentLesson.id : null;
                AnalysisManager.onEventWithIdAndType("miniclass_play_consult_c", labId, courseId);
                // The chat gets the series data (id, title, prices, series flag, course count,
                // paid state) even when a sub-lesson is playing.
                ChatUtil.openMicroLessonChat(this, lessonDetail.id,
                        lessonDetail.title,
                        lessonDetail.price,
                        lessonDetail.discountPrice,
                        lessonDetail.isSerie,
                        lessonDetail.courseQty,
                        lessonDetail.isPaid()
                );
            }
        }
    }

    /**
     * Set only while the video layout is inflated; showAudioLayout sets it back to null.
     */
    private View videoLayout;

    /**
     * Drops the audio view references, then inflates and wires the video player and controller
     * once. If the layout already exists, the existing player is released so it can be set up
     * again.
     */
    private void showVideoLayout() {
        releaseAudioViews();

        if (videoLayout == null) {
            videoLayout = inflateView(R.layout.lesson_video_media);
            videoPlayer = (NiceVideoPlayer) videoLayout.findViewById(R.id.lesson_video_view);
            videoPlayer.setPlayerType(222);
            videoController = new VideoPlayController(this);
            videoController.setPlayStateListener(this);
            videoController.setTitle(getPlayTitle());
            videoPlayer.setController(videoController);
            videoController.setCoverImageUrl(lessonDetail.imgUrl);

            mediaContainer.removeAllViews();

            mediaContainer.addView(videoLayout);
        } else {
            videoPlayer.release();
        }
    }

    /**
     * Only clears references; later null checks on these fields then treat the audio UI as gone.
     */
    private void releaseAudioViews() {
        if (audioLayout != null) {
            audioLayout = null;
            audioView = null;
            imageViewPager = null;
            imagePagerAdapter = null;
            imageIndicator = null;
            imageGuideView = null;
        }
    }

    /**
     * Uses the play-info lists under keys "1", "2" and "3". When "1" is missing, the audio layout
     * is used: covers come from "3", and a playlist is built only when "2" has entries. When "1"
     * is present, the video layout plays the first entry of that list.
     */
    protected void onPlayInfoLoaded(Map<String, List<LessonPlayInfo>> result) {

        if (this.lessonDetail == null) {
            return;
        }

        List<LessonPlayInfo> audioList = result.get("1");
        List<LessonPlayInfo> lessonPlayInfos = result.get("2");
        List<LessonPlayInfo> imageList = result.get("3");

        if (audioList == null) {

            showAudioLayout();
            showAudioCover(imageList);

            // 组装音频播放列表，从当前课程开始
            ArrayList<MediaInfo> playList = new ArrayList<>();
            if (lessonPlayInfos != null && lessonPlayInfos.size() > 0) {

                Lesson playLesson = getCurrentLesson();

                // Finds the current lesson among the sub-courses; it stays at -1 for a single
                // lesson or when the current lesson is not in the list.
                int startIndex = -1;
                if (lessonDetail.subCourses != null) {
                    startIndex = lessonDetail.subCourses.indexOf(playLesson);
                }

                // Builds a rotated playlist of audio sub-courses starting at the current one, and
                // only that first entry gets a URL from key "2". For example, with [A audio, B
                // video, C audio, D audio] and C current, the list is C, D, A; B is left out.
                if (startIndex != -1) {
                    for (int i = startIndex; i < lessonDetail.subCourses.size(); i++) {
                        Lesson mediaInfo = lessonDetail.subCourses.get(i);
                        if (mediaInfo.isAudio()) {
                            MediaInfo info = createMediaInfo(mediaInfo);

                            if (i == startIndex) {
                                info.url = lessonPlayInfos.get(0).resUrl;
                            }
                            playList.add(info);
                        }
                    }


                    for (int i = 0; i < startIndex; i++) {
                        Lesson mediaInfo = lessonDetail.subCourses.get(i);
                        if (mediaInfo.isAudio()) {
                            MediaInfo info = createMediaInfo(mediaInfo);
                            playList.add(info);
                        }
                    }
                } else {
                    // When the current lesson is not in the list, the playlist holds just that
                    // lesson, with the first URL from key "2".
                    LessonPlayInfo lrcInfo = lessonPlayInfos.get(0);
                    Lesson mediaInfo = playLesson;
                    MediaInfo info = createMediaInfo(mediaInfo);

                    info.url = lrcInfo.resUrl;
                    playList.add(info);
                }

                MediaInfo[] playArray = new MediaInfo[playList.size()];
                playList.toArray(playArray);

                // Starts at index 0 because the list was already rotated to begin with the current
                // lesson.
                audioView.setPlaylist(playArray, 0);
                audioView.resumePlayback();
            }

            // A trial lesson gets the trial guide; every other lesson gets the image guide. Both
            // use playClickListener to start the list.
            if (lessonDetail.isTryPlayLesson(currentLesson)) {
                imageGuideView.showTryFreePlay();
                imageGuideView.setPlayClickListener(playClickListener);
            } else {
                imageGuideView.showImageGuide();
                imageGuideView.setPlayClickListener(playClickListener);
            }
        } else {
            showVideoLayout();
            // An empty list leaves the video layout shown with nothing set up.
            if (audioList.size() > 0) {
                LessonPlayInfo lessonPlayInfo = audioList.get(0);
                videoPlayer.release();

                videoPlayer.setUp(lessonPlayInfo.resUrl, null);
                videoController.setTitle(getPlayTitle());
                videoController.setUp(lessonPlayInfo.resUrl);
                videoController.prepare();

                // An audition lesson turns on the controller's trial mode; any other lesson turns
                // it off, so the flag does not carry over from a previous lesson.
                if (getCurrentLesson().isAudition) {
                    videoController.setTryFreePlay(true);
                } else {
                    videoController.setTryFreePlay(false);
                }
            }
        }
    }

    /**
     * Does nothing unless the audio layout exists. With images, it hides the static picture and
     * pages through their URLs with the counter at "1/n"; with no images, it shows the series
     * image instead.
     */
    private void showAudioCover(List<LessonPlayInfo> imageList) {
        if (audioLayout != null) {
            RemoteImageView lessonImageView = (RemoteImageView) audioLayout.findViewById(R.id.lesson_img);
            if (imageList != null && imageList.size() > 0) {
                lessonImageView.setVisibility(View.GONE);
                String[] imageUrls = new String[imageList.size()];
                for (int i = 0; i < imageUrls.length; i++) {
                    LessonPlayInfo imageInfo = imageList.get(i);
                    imageUrls[i] = imageInfo.resUrl;
                }
                imagePagerAdapter = new ImagePagerAdapter(imageUrls);
                imageViewPager.setAdapter(imagePagerAdapter);

                imageIndicator.setText("1/" + imagePagerAdapter.getCount());
            } else {
                lessonImageView.setVisibility(View.VISIBLE);
                lessonImageView.setImageUri(lessonDetail.imgUrl);
            }
        }
    }

    /**
     * Fills media metadata from the lesson, with the series as album. Speakers are joined with
     * commas, and the duration is scaled by 1000, so 95 becomes 95000.
     */
    private MediaInfo createMediaInfo(Lesson mediaInfo) {
        MediaInfo info = new MediaInfo();
        info.title = mediaInfo.title;
        info.artist = StringUtils.join(mediaInfo.speakers, ",");
        info.album = lessonDetail.title;
        info.albumCode = lessonDetail.code;
        info.code = mediaInfo.code;
        info.duration = mediaInfo.duration * 1000;
        return info;
    }

    /**
     * Assigned only in the audio branch of onPlayInfoLoaded, where audioView has just been set.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            audioView.playList();
        }
    };

    /**
     * Shows the message in the player area and as a toast. If the media area is still empty, it
     * first creates the audio or video layout to match the current lesson's type. The audio layout
     * also shows the series image and the image guide.
     */
    protected void showInvalidMessage(String message) {
        if (lessonDetail == null) {
            return;
        }
        if (mediaContainer.getChildCount() == 0) {
            if (getCurrentLesson().isAudio()) {
                showAudioLayout();
            } else {
                showVideoLayout();
            }
        }
        if (videoLayout != null) {
            videoController.setInvalidMessage(message);
        }
        if (audioLayout != null) {
            audioView.setInvalidMessage(message);

            RemoteImageView lessonImageView = (RemoteImageView) audioLayout.findViewById(R.id.lesson_img);
            lessonImageView.setImageUri(lessonDetail.imgUrl);
            lessonImageView.setVisibility(View.VISIBLE);
            imageGuideView.showImageGuide();
        }
        ToastUtils.show(message);
    }

    /**
     * Marks full-screen mode for analytics and opens the preview with every image URL, always
     * starting at the first one.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(android.view.View view) {
            fullScreen = true;
            PhotoPreviewActivity.startPreview(LessonPlayActivity.this, new ArrayList<>(java.util.Arrays.asList(imagePagerAdapter.imageUrls)), 0);
        }
    };

    /**
     * Pages through cover image URLs, creating one ImageView per page and removing it when the
     * pager destroys it.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        String[] imageUrls;

        ImagePagerAdapter(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.length : 0;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(LessonPlayActivity.this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(R.drawable.ic_default);
            container.addView(imageView);

            // Stores the page position on the view under R.id.data.
            imageView.setTag(R.id.data, position);

            imageView.setOnClickListener(imageClickListener);

            // Loads a thumbnail scaled to the w720 by h400 dimensions and center-crops it; the
            // default drawable stays behind it as background.
            Glide.with(LessonPlayActivity.this).load(ImageUrlUtils.scaleThumbnail(imageUrls[position], getResources().getDimensionPixelSize(R.dimen.w720), getResources().getDimensionPixelSize(R.dimen.h400))).apply(new RequestOptions().centerCrop()).into(imageView);

            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are the ImageViews themselves, so identity is enough to match a view to its
            // page.
            return view == object;
        }
    }

    /**
     * Called by PhoneStateReceiver when a call rings; pauses whichever player exists.
     */
    protected void pausePlayback() {

        pauseMedia();
    }

    /**
     * Releases the shared video player whenever the page stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    private void pauseMedia() {
        if (audioView != null) {
            audioView.pausePlayback();
        }
        if (videoPlayer != null)
            videoPlayer.pause();
    }

    /**
     * Prefers the sub-lesson title, then the series title; null when no lesson is loaded.
     */
    private String getPlayTitle() {
        if (currentLesson != null) {
            return currentLesson.title;
        } else if (lessonDetail != null) {
            return lessonDetail.title;
        }
        return null;
    }

    protected void resumePlayback() {

    }

    /**
     * Two tabs: notes first, comments second, each backed by a fragment class.
     */
    public class TabPagerAdapter extends FragmentTabAdapter {

        TabPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);

        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "课程笔记";
            } else {
                Lesson lessonInfo = getCurrentLesson();
                // The comment total is the server count of the current lesson, or 0 when it has no
                // stat, plus the local extra count.
                int commentCount = lessonInfo != null && lessonInfo.stat != null ? lessonInfo.stat.commentQty : 0;

                commentCount += extraCommentCount;

                // Counts above 10000 are shown in units of ten thousand with one decimal. For
                // example, 12345 / 10000 = 1.2345, which the "0.#" pattern formats as "1.2".
                // Exactly 10000 is still shown as a whole number.
                if (commentCount > 10000) {
                    DecimalFormat decimalFormat = new DecimalFormat("0.#");
                    return String.format(Locale.CHINESE, "留言(%s万)", decimalFormat.format(((double) commentCount) / 10000));
                }
                return String.format(Locale.CHINESE, "留言(%d)", commentCount);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Class getFragmentClass(int position) {
            if (position == 0) {
                return NoteFragment.class;
            } else {

                return LessonCommentFragment.class;
            }
        }
    }

    /**
     * Reads the current call state from TelephonyManager instead of the intent extras; ringing
     * pauses playback, off-hook does nothing, and idle calls resumePlayback.
     */
    private class PhoneStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    pausePlayback();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    resumePlayback();
                    break;

                default:
                    break;
            }

        }

    }

}
