/*
 * Shows the detail screen for one micro-lesson. onCreate takes the lesson code from a deep-link
 * URI or from intent extras, binds the music service and registers a broadcast receiver so a
 * floating play-state indicator follows playback, then asks MicroClassManager for the detail.
 * LessonDetailCallback stores the result in lessonDetail, which the render methods, click
 * handlers, EventBus subscribers and the pager adapter all read. renderDetail fills the header,
 * counts, tabs and price, and sets up the buy controls. When an EventBus message reports this
 * screen's order as paid, renderPrice and renderBuyButton run again. Other EventBus messages flip
 * the favourite icon, and note listeners receive the current detail on registration and again
 * after a purchase.
 */
package com.evrodor.module.mother.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.TabIndicatorView;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.anlysis.AnalysisEvent;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultMakeLessonOrder;
import com.evrodor.module.base.manager.ManagerCallbacks;
import com.evrodor.module.base.manager.MicroClassManager;
import com.evrodor.module.base.model.event.TextMessage;
import com.evrodor.module.base.model.event.MessageEvent;
import com.evrodor.module.base.model.vo.Lesson;
import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.more.utils.ChatUtil;
import com.evrodor.module.mother.service.ServiceBinder;
import com.evrodor.module.mother.ui.widget.HoldingAttackDialog;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.module.payment.ui.PayLessonActivity;
import com.evrodor.yeemiao.MediaInfo;
import com.evrodor.yeemiao.MusicService;
import com.evrodor.yeemiao.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/mother/microclass/detail")
public class LessonDetailActivity extends ActionBarActivity implements View.OnClickListener, LessonPlayCallbacks.PlaybackStateListener, ParallaxScrollView.OnScrollChangeListener {
    public static boolean autoPlay = true;
    private LessonDetail lessonDetail;
    /**
     * Order number from the latest createOrder response; onLessonUpdated compares event text
     * against it, so only payment messages for this screen's own order mark the lesson purchased.
     */
    private String orderNo;
    private EmptyView emptyView;
    private TextView playStateView;
    /**
     * Token from ServiceBinder.bindToService, handed back to unbindFromService in onDestroy.
     */
    private ServiceBinder.ServiceToken serviceConnection;
    /**
     * Remote interface set in onServiceConnected and null until then; updatePlayState and the
     * play_state click both check it before calling into the service.
     */
    private MusicService musicService;
    /**
     * Tracks the receiver registration so onDestroy unregisters it only once.
     */
    private boolean receiverRegistered;
    /**
     * Where the screen was opened from: a fixed label when launched by URI, otherwise the "path"
     * extra; passed to analytics, sharing and favourite calls.
     */
    private String sourcePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A deep-link URI wins over extras; its last path segment is the lesson code, so a URI
        // ending in /abc123 loads code "abc123".
        Uri data = getIntent().getData();
        String code;
        if (data != null) {
            code = data.getLastPathSegment();
            sourcePath = "外部";
        } else {
            code = getIntent().getStringExtra("code");
            sourcePath = getIntent().getStringExtra("path");
        }
        setContentView(R.layout.activity_lesson_detail);
        setTitle("课堂详情");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Paired with the unregister in onDestroy; the two @Subscribe methods receive order and
        // favourite events on the main thread.
        EventBus.getDefault().register(this);
        // Looked up before bindMusicService so the connection callback and receiver have a view to
        // update.
        playStateView = (TextView) findViewById(R.id.play_state);
        playStateView.setOnClickListener(this);
        // The empty view covers the content until the detail loads or the load fails.
        emptyView = showEmptyView();
        bindMusicService();
        loadLesson(code);
    }

    private void bindMusicService() {
        // Each of the four actions only triggers updatePlayState, so state, metadata, completion
        // and error broadcasts all refresh the indicator the same way.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.yeemiao.music.playstatechanged");
        filter.addAction("com.yeemiao.music.metachanged");
        filter.addAction("com.yeemiao.music.completed");
        filter.addAction("com.yeemiao.music.error");
        registerReceiver(playStateReceiver, new IntentFilter(filter));
        receiverRegistered = true;
        // The connection arrives asynchronously; onServiceConnected wraps the binder with
        // asInterface and refreshes the indicator, while a disconnect leaves musicService as it
        // was.
        serviceConnection = ServiceBinder.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                musicService = MusicService.MusicServiceStub.asInterface(service);
                updatePlayState();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // musicService is still null here, so this call hides the indicator until the connection
        // arrives.
        updatePlayState();
    }

    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePlayState();
        }
    };

    /**
     * Shows the indicator and runs its animation only while the service reports playing, otherwise
     * stops the animation and hides the view; the left compound drawable of play_state must be an
     * AnimationDrawable or the cast fails, and a RemoteException leaves the view unchanged.
     */
    private void updatePlayState() {
        if (musicService != null && playStateView != null) {
            try {
                if (musicService.isPlaying()) {
                    ((AnimationDrawable) playStateView.getCompoundDrawables()[0]).start();
                    playStateView.setVisibility(View.VISIBLE);
                } else {
                    ((AnimationDrawable) playStateView.getCompoundDrawables()[0]).stop();
                    playStateView.setVisibility(View.GONE);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (playStateView != null) {
            playStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Created once, on the first load, with that call's code; later loads and retries reuse the
     * same instance.
     */
    private ManagerCallbacks.LoadCallback<LessonDetail> detailCallback;
    /**
     * Switches to the loading layout, then lets MicroClassManager fetch the detail; the result or
     * error arrives in LessonDetailCallback.
     */
    private void loadLesson(String code) {
        emptyView.showEmptyLayout();
        if (detailCallback == null) {
            detailCallback = new LessonDetailCallback(code);
        }
        MicroClassManager.getInstance().loadLessonDetail(code, detailCallback, false);
    }

    @Override
    public void onLessonSelected(Lesson lesson) {
        if (lessonDetail == null) {
            return;
        }
        if (lessonDetail.available(lesson)) {
            MotherRouter.openLessonPlay(LessonDetailActivity.this, lessonDetail.code, lesson.code, "课微详情", false);
        } else {
            ToastUtils.show(lessonDetail.getUnavailableMsg(lesson));
        }
    }


    /**
     * Listeners are only added, never removed; onLessonUpdated notifies each of them after a
     * purchase.
     */
    private List<LessonPlayCallbacks.LessonNoteListener> detailListeners = new ArrayList<>();

    @Override
    public void addNoteListener(LessonPlayCallbacks.LessonNoteListener listener) {
        detailListeners.add(listener);
        if (lessonDetail != null) {
            listener.onLessonChanged(lessonDetail, lessonDetail);
            listener.onNoteChanged(lessonDetail.intro, "暂未上传课程简介");
        }
    }

    /**
     * Base header height in pixels, set in renderDetail; onVerticalScrollChange sizes the header
     * relative to it.
     */
    private int imgHeight;

    /**
     * Fills the screen from lessonDetail in a fixed order: scroll limits, header image, text
     * fields, price, counts, favourite state, tabs, and finally the buy buttons once showBuy has
     * been worked out.
     */
    private void renderDetail() {
        if (lessonDetail == null) {
            return;
        }

        ParallaxScrollView scrollView = (ParallaxScrollView) findViewById(R.id.nested_scroll_view);
        // Over-scroll is capped at the h200 dimension and the scroll view keeps a minimum of h80,
        // which bounds how far onVerticalScrollChange can stretch the header.
        scrollView.setMaxOverScrollY(getResources().getDimensionPixelSize(R.dimen.h200));
        scrollView.setMinVerticalScrollValue(getResources().getDimensionPixelSize(R.dimen.h80));

        imgHeight = getResources().getDimensionPixelSize(R.dimen.h320);
        RemoteImageView imgView = (RemoteImageView) findViewById(R.id.lesson_img);
        int w = getResources().getDimensionPixelSize(R.dimen.w720);
        int h = imgHeight;
        // The thumbnail URL is cropped to the w720 by h320 dimension size; Glide then center-crops
        // it into the view.
        String cropUrl = ImageUrlUtils.cropThumbnail(lessonDetail.imgUrl, w, h);
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        com.bumptech.glide.Glide.with(this).load(cropUrl).apply(options.centerCrop()).into(imgView);
        scrollView.addScrollListener(this);
        ImageView share = (ImageView) findViewById(R.id.lesson_share);
        ImageView collect = (ImageView) findViewById(R.id.lesson_collect);
        TextView lessonCount = (TextView) findViewById(R.id.lesson_number);
        share.setOnClickListener(this);
        collect.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.lesson_title);
        TextView buyerCount = (TextView) findViewById(R.id.lesson_buyer_count);
        TextView beginTime = (TextView) findViewById(R.id.lesson_begin_time);
        TextView speaker = (TextView) findViewById(R.id.lesson_keynote_speaker);

        if (!StringUtils.isEmpty(lessonDetail.updateTips)) {
            findViewById(R.id.updateTipLayout).setVisibility(View.VISIBLE);
            TextView updateTipTV = (TextView) findViewById(R.id.update_tip);
            updateTipTV.setText(lessonDetail.updateTips);
        } else {
            findViewById(R.id.updateTipLayout).setVisibility(View.GONE);
        }
        // Unreleased lessons show the release tag and hide the play-now button; its click listener
        // is attached only when it is shown.
        if (lessonDetail.isRelease) {
            findViewById(R.id.lesson_release_tag).setVisibility(View.GONE);
            findViewById(R.id.play_right_now_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.play_right_now_btn).setOnClickListener(this);
        } else {
            findViewById(R.id.lesson_release_tag).setVisibility(View.VISIBLE);
            findViewById(R.id.play_right_now_btn).setVisibility(View.GONE);
        }
        if (lessonDetail.isAudio()) {
            // The four leading spaces give the span room: the drawable span covers character 0 to
            // 1, replacing the first space with the audio label.
            title.setText(new SpanBuilder(this)
                    .text(String.format("    %s", lessonDetail.title))
                    .setDrawableSpan(R.drawable.pic_label_yp_yellow, 0, 1)
                    .build());
        } else {
            title.setText(lessonDetail.title);
        }
        renderPrice();
        // Free lessons show play counts and paid ones show sales counts. Above 10000 the count is
        // shown in units of ten thousand, so playQty 25000 becomes formatDecimal(2.5) plus the
        // ten-thousand suffix, while exactly 10000 is still printed in full.
        if (lessonDetail.stat != null) {
            if (lessonDetail.isFree()) {
                if (lessonDetail.stat.playQty > 10000) {
                    buyerCount.setText(String.format("%s万人已看", NumberFormatUtils.formatDecimal(((double) lessonDetail.stat.playQty) / 10000)));
                } else {
                    buyerCount.setText(String.format(Locale.CHINESE, "%d人已看", lessonDetail.stat.playQty));
                }
            } else {
                if (lessonDetail.stat.saleQty > 10000) {
                    buyerCount.setText(String.format("%s万人购买", NumberFormatUtils.formatDecimal(((double) lessonDetail.stat.saleQty) / 10000)));
                } else {
                    buyerCount.setText(String.format(Locale.CHINESE, "%d人购买", lessonDetail.stat.saleQty));
                }
            }
        }
        beginTime.setText(lessonDetail.getFormatReleaseTime());
        speaker.setText(lessonDetail.getSpeakers());

        // The buy button shows only for a non-free lesson not unlocked by a successful support
        // and, when attributes exist, not already purchased. For example, a paid lesson with
        // isSupportSuccess false and attributes.isPurchased true ends with showBuy false.
        boolean showBuy = !lessonDetail.isFree() && !lessonDetail.isSupportSuccess;
        if (lessonDetail.attributes != null) {
            if (lessonDetail.attributes.isFavorites) {
                collect.setImageResource(R.drawable.icon_like_red);
            } else {
                collect.setImageResource(R.drawable.icon_like_line);
            }
            if (showBuy) {
                showBuy = !lessonDetail.attributes.isPurchased;
            }
        }
        if (lessonDetail.isSerie) {
            lessonCount.setVisibility(View.VISIBLE);
            lessonCount.setText(String.format("节数：%s 节", lessonDetail.courseQty));
        } else {
            lessonCount.setVisibility(View.GONE);
        }
        collect.setOnClickListener(this);
        share.setOnClickListener(this);
        TabIndicatorView indicatorView = (TabIndicatorView) findViewById(R.id.tpi);
        ViewPager viewPager = (ViewPager) findViewById(R.id.content_view_pager);

        // The adapter is built only after lessonDetail is set, because getFragmentClass reads
        // lessonDetail.isSerie without a null check.
        viewPager.setAdapter(new LessonPagerAdapter(this, getSupportFragmentManager()));
        indicatorView.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(viewPager));
        findViewById(R.id.chat_btn).setOnClickListener(this);
        renderBuyButton(showBuy);
    }

    /**
     * Chooses between three layouts: a marker text with cleared prices for support success or a
     * paid lesson, a free label with the original price struck through, or the paid price with a
     * struck-through original only when a discount exists. markPurchased also calls this after
     * payment.
     */
    private void renderPrice() {
        if (lessonDetail == null) {
            return;
        }
        TextView currentPrice = (TextView) findViewById(R.id.current_price);
        TextView originalPrice = (TextView) findViewById(R.id.original_price);

        if (lessonDetail.isSupportSuccess) {
            RoundRectTextView paidMark = (RoundRectTextView) findViewById(R.id.paid_mark);
            findViewById(R.id.line).setVisibility(View.GONE);
            paidMark.setText("助力成功免费看");
            paidMark.setVisibility(View.VISIBLE);
            currentPrice.setText("");
            originalPrice.setText("");
        } else if (lessonDetail.isPaid()) {
            RoundRectTextView paidMark = (RoundRectTextView) findViewById(R.id.paid_mark);
            findViewById(R.id.line).setVisibility(View.GONE);
            paidMark.setText("已购买");
            paidMark.setVisibility(View.VISIBLE);
            currentPrice.setText("");
            originalPrice.setText("");
        } else {
            findViewById(R.id.paid_mark).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            if (lessonDetail.isFree()) {
                // Only a non-null price equal to zero counts as plain free; a free lesson with a
                // null or non-zero price gets the limited-time label.
                if (lessonDetail.price != null && lessonDetail.price.doubleValue() == 0) {
                    currentPrice.setText("免费");
                } else {
                    currentPrice.setText("限时免费");
                }
                originalPrice.setText(String.valueOf(lessonDetail.getOriginalPrice(false)));
                // setFlags replaces every paint flag, so anti-alias is set again alongside the
                // strike-through.
                originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                currentPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.w32));
            } else {
                if (lessonDetail.discountPrice == null) {
                    // Without a discount only the original price is shown, and the original-price
                    // field is cleared so no struck-through copy appears.
                    currentPrice.setText(lessonDetail.getOriginalPrice(true));
                    originalPrice.setText("");
                } else {
                    currentPrice.setText(lessonDetail.getCurrentPrice(true));
                    originalPrice.setText(String.valueOf(lessonDetail.getOriginalPrice(true)));
                    originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                currentPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.w36));
            }
        }
    }

    /**
     * Released lessons get a filled theme-colour button showing the current price; unreleased ones
     * get a red early-purchase label. When stat.shareFreeQty is above zero the holding-attack
     * button also appears, and the buy button switches to red text and border on white, overriding
     * the colours set just before.
     */
    private void renderBuyButton(boolean showBuy) {
        if (showBuy) {
            RoundRectTextView buyButton = (RoundRectTextView) findViewById(R.id.buy_button);
            buyButton.setVisibility(View.VISIBLE);
            buyButton.setOnClickListener(this);
            if (lessonDetail != null && lessonDetail.isRelease) {
                buyButton.setText(String.format("%s 购买课程", lessonDetail.getCurrentPrice(true)));
                buyButton.setTextColor(getResources().getColor(R.color.white));
                buyButton.setRectColor(getResources().getColor(R.color.theme_color));
                buyButton.setBorderColor(getResources().getColor(R.color.theme_color));
            } else {
                buyButton.setText("提前优惠购");
                buyButton.setBorderColor(getResources().getColor(R.color.theme_red));
                buyButton.setRectColor(getResources().getColor(R.color.theme_red));
                buyButton.setTextColor(getResources().getColor(R.color.white));
            }
            TextView holdingAttack = (TextView) findViewById(R.id.holding_attack_button);
            if (lessonDetail != null && lessonDetail.stat != null && lessonDetail.stat.shareFreeQty > 0) {
                holdingAttack.setVisibility(View.VISIBLE);
                holdingAttack.setOnClickListener(this);
                buyButton.setBorderColor(getResources().getColor(R.color.theme_red));
                buyButton.setTextColor(getResources().getColor(R.color.theme_red));
                buyButton.setRectColor(getResources().getColor(R.color.white));
            } else {
                holdingAttack.setVisibility(View.GONE);
            }
        } else {
            ((RoundRectTextView) findViewById(R.id.buy_button)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.holding_attack_button)).setVisibility(View.GONE);
        }
    }

    /**
     * Cached on the first scroll callback, then reused.
     */
    private View lessonImgLayout;

    // Stretches the header image while over-scrolling and shrinks it slowly while scrolling down.
    @Override
    public void onVerticalScrollChange(int l, int t, int oldt) {
        if (lessonImgLayout == null) {
            lessonImgLayout = findViewById(R.id.lesson_img_layout);
        }
        // A negative l means over-scroll and grows the header by that distance, e.g. l = -60 gives
        // imgHeight + 60; a positive l shrinks it by a quarter, e.g. l = 200 gives imgHeight - 50.
        if (l < 0) {
            lessonImgLayout.getLayoutParams().height = imgHeight + Math.abs(l);
            lessonImgLayout.requestLayout();
        } else if (l >= 0) {
            lessonImgLayout.getLayoutParams().height = imgHeight - l / 4;
            lessonImgLayout.requestLayout();
        }
    }

    public void onScrollIdle(int i) {

    }

    /**
     * Asks the server for an order, passing tag along; the buy button sends null. The returned
     * order number is stored before branching, so onLessonUpdated can match it later. A new order
     * goes straight to payment; an existing unpaid order opens a dialog to continue paying or
     * order again. Needs lessonDetail to be non-null.
     */
    protected void createOrder(String tag) {
        AnalysisManager.onEventWithId("momlesson_miniclass_buy_click", lessonDetail.id);
        ApiClient.makeLessonOrder(LessonDetailActivity.this, lessonDetail.code, tag, new TypedApiCallback<ResultMakeLessonOrder>() {
            @Override
            public void onSuccess(ApiResponse<ResultMakeLessonOrder> response) {
                final String tmpOrderNo = response.getData().orderNo;
                orderNo = tmpOrderNo;
                if (response.getData().isNew) {
                    PayLessonActivity.start(LessonDetailActivity.this, tmpOrderNo);
                } else {
                    ConfirmDialog.present(LessonDetailActivity.this, "您已为该课程下单，但未支付", "继续支付", "重新下单", new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            PayLessonActivity.start(LessonDetailActivity.this, tmpOrderNo);
                        }

                        @Override
                        public void onCancel() {
                            // Ordering again re-enters createOrder with the previous order number
                            // as the tag, so the new response goes through the same branch.
                            createOrder(tmpOrderNo);
                        }
                    });
                }
            }

            @Override
            public void onError(ApiException error) {
                // Errors get only the base callback's handling.
                super.onError(error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ServiceBinder.unbindFromService(serviceConnection);
        if (receiverRegistered) {
            unregisterReceiver(playStateReceiver);
            receiverRegistered = false;
        }
        lessonDetail = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonUpdated(TextMessage event) {
        // Acts only on code 7008 with text equal to orderNo and extra 7. orderNo stays null until
        // an order is made, so nothing matches before then; event.text must be non-null for the
        // equals call.
        if (event.code == 7008 && event.text.equals(orderNo)) {
            if (event.extra == 7) {
                // markPurchased updates attributes and redraws the price before the buy buttons
                // are hidden and listeners get the updated detail.
                markPurchased();
                renderBuyButton(false);
                if (lessonDetail != null) {
                    for (LessonPlayCallbacks.LessonNoteListener l : detailListeners) {
                        l.onLessonChanged(lessonDetail, lessonDetail);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent message) {
        // Type 7010 marks the lesson a favourite and 7011 clears it, each only for the lesson
        // whose id matches; attributes must already exist, since they are written without a null
        // check.
        if (message.getType() == 7010) {
            Long lessonId = (Long) message.getData();
            if (lessonId != null && lessonDetail != null) {
                if (lessonId.equals(lessonDetail.id)) {
                    lessonDetail.attributes.isFavorites = true;
                    ImageView imageView = (ImageView) findViewById(R.id.lesson_collect);
                    imageView.setImageResource(R.drawable.icon_like_red);
                }
            }
        } else if (message.getType() == 7011) {
            Long lessonId = (Long) message.getData();
            if (lessonId != null && lessonDetail != null) {
                if (lessonId.equals(lessonDetail.id)) {
                    lessonDetail.attributes.isFavorites = false;
                    ImageView imageView = (ImageView) findViewById(R.id.lesson_collect);
                    imageView.setImageResource(R.drawable.icon_like_line);
                }
            }
        }


    }

    /**
     * Creates attributes if the detail has none, so the purchased flag can always be set, then
     * redraws the price.
     */
    private void markPurchased() {
        if (lessonDetail != null) {
            if (lessonDetail.attributes == null) {
                lessonDetail.attributes = new LessonDetail.Attribute();
            }
            lessonDetail.attributes.isPurchased = true;
            renderPrice();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lesson_share) {
            if (lessonDetail == null || lessonDetail.attributes == null) {
                return;
            }
            AnalysisManager.onEventWithId("miniclass_detail_share_c", lessonDetail.id);
            String title = String.format("%s%s", lessonDetail.title, "--示例育儿学院");
            // The channel array and the title with its fixed suffix go to ShareActivity along with
            // the share URL from attributes.
            ShareActivity.startShare(this, new int[]{1, 3, 4, 2}, lessonDetail.id, title, lessonDetail.summary,
                    lessonDetail.attributes.shareUrl, lessonDetail.imgUrl, sourcePath);
        } else if (v.getId() == R.id.lesson_collect) {
            if (lessonDetail == null || lessonDetail.attributes == null) {
                return;
            }
            AnalysisManager.onEventWithId("miniclass_detail_cloud_c", lessonDetail.id);
            // Only sends the request; the icon changes when a 7010 or 7011 event comes back
            // through onEventMainThread.
            if (lessonDetail.attributes.isFavorites) {
                MicroClassManager.unfavorite(LessonDetailActivity.this, lessonDetail.id, sourcePath);
            } else {
                MicroClassManager.favorite(LessonDetailActivity.this, lessonDetail.id, sourcePath);
            }
        } else if (v.getId() == R.id.buy_button) {
            createOrder(null);
        } else if (v.getId() == R.id.holding_attack_button) {
            if (lessonDetail == null || lessonDetail.stat == null) {
                return;
            }
            // The dialog gets the whole detail plus its code; the stat check keeps it from opening
            // before counts are known.
            new HoldingAttackDialog(lessonDetail, lessonDetail.code).show(getSupportFragmentManager());
        } else if (v.getId() == R.id.chat_btn) {
            if (lessonDetail == null) {
                return;
            }
            AnalysisManager.onEventWithId("miniclass_detail_consult_c", lessonDetail.id);
            ChatUtil.openMicroLessonChat(this, lessonDetail.id, lessonDetail.title, lessonDetail.price, lessonDetail.discountPrice, lessonDetail.isSerie, lessonDetail.courseQty, lessonDetail.isPaid());
        } else if (v.getId() == R.id.play_right_now_btn) {
            if (lessonDetail == null) {
                return;
            }
            AnalysisManager.onEventWithId("miniclass_detail_play_c", lessonDetail.id);
            // getCanPlayLesson picks the lesson, and onLessonSelected still checks availability
            // before opening the player.
            onLessonSelected(lessonDetail.getCanPlayLesson());
        } else if (v.getId() == R.id.play_state) {
            // Opens the player for whatever the service is playing now, using that media's
            // albumCode and code.
            if (musicService != null) {
                try {
                    MediaInfo info = musicService.getCurrentMediaInfo();
                    MotherRouter.openLessonPlay(LessonDetailActivity.this, info.albumCode, info.code, "微课详情", false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts the screen with "code" and "path" extras, which onCreate reads when there is no URI.
     */
    public static void start2(Context context, String id, String path) {
        Intent intent = new Intent(context, LessonDetailActivity.class);
        intent.putExtra("code", id);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    /**
     * Two tabs, or three for a series: position 0 is the intro notes, position 1 is the course
     * list for a series, and the last position is comments.
     */
    public class LessonPagerAdapter extends FragmentTabAdapter {

        public LessonPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        public Class getFragmentClass(int position) {
            if (position == 0) {
                return NoteFragment.class;
            } else {
                // lessonDetail is read without a null check here, unlike getCount and
                // getPageTitle.
                if (lessonDetail.isSerie && position == 1) {
                    return CourseListFragment.class;
                } else {
                    return LessonCommentFragment.class;
                }
            }
        }

        @Override
        public int getCount() {
            int count = 2;
            if (lessonDetail != null && lessonDetail.isSerie) {
                count++;
            }
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "课程简介";
            } else {
                if (lessonDetail != null && lessonDetail.isSerie && position == 1) {
                    return "课程列表";
                } else {
                    // Above 10000 the comment count uses one optional decimal in ten-thousand
                    // units, e.g. 12345 gives 1.2345, formatted as "1.2"; smaller counts are
                    // printed whole.
                    int commentCount = 0;
                    if (lessonDetail != null && lessonDetail.stat != null) {
                        commentCount = lessonDetail.stat.commentQty;
                    }
                    if (commentCount > 10000) {
                        DecimalFormat format = new DecimalFormat("0.#");
                        return String.format(Locale.CHINESE, "精选留言(%s万)", format.format((double) commentCount / 10000));
                    }
                    return String.format(Locale.CHINESE, "精选留言(%d)", commentCount);
                }
            }
        }
    }

    /**
     * Receives load results for the code it was built with; onFail retries with that same code.
     */
    private class LessonDetailCallback implements ManagerCallbacks.LoadCallback<LessonDetail> {

        LessonDetailCallback(String code) {
            lessonCode = code;
        }

        private String lessonCode;

        @Override
        public void onSuccess(int cnt, LessonDetail object, boolean fromCache) {
            // Skips rendering when the activity is already finishing.
            if (isFinishing()) {
                return;
            }
            lessonDetail = object;
            // A null result shows the not-found status; a real detail logs two analytics events,
            // renders the screen and refreshes the play indicator.
            if (lessonDetail != null) {
                AnalysisManager.onEventWithIdAndType("miniclass_detail_v", lessonDetail.id, null);
                AnalysisEvent.create("momlesson_mini_class_click").put("id", lessonDetail.id).put("path", sourcePath).put("type", lessonDetail.contentType).put("status", lessonDetail.isRelease ? "线上可用" : "未上线").send();
                renderDetail();
                updatePlayState();
            } else {
                emptyView.showStatusMessage(R.drawable.detail_not_found, "没有找到课程视频哦~");
            }

        }

        @Override
        public void onFail(int errorCode, String msg) {
            // Shows the error message with a retry action that reloads the stored code.
            emptyView.showStatusAction(R.drawable.detail_not_found, msg, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadLesson(lessonCode);
                }
            });
        }
    }
}
