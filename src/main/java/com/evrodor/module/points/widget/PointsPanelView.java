/*
 * Runs the points header panel: the current total, a pending amount to collect, an expiry notice,
 * a horizontal strip of ways to use points, and a reminder switch. init finds the views and starts
 * loading the usage strip and the reminder state. The points summary is reloaded from
 * PointRepository each time the pager reports the panel visible, and every result goes through
 * updatePointsView. Tapping the pending area claims the points, reloads the summary and shows a
 * banner. The last PointsInfo and the remindLoading and remindEnabled flags are shared between the
 * async callbacks.
 */
package com.evrodor.module.points.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.util.TypefaceUtil;
import com.rey.material.widget.Switch;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.response.result.ResultReceivePendingPoint;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.PointUseInfo;
import com.evrodor.module.base.model.vo.PointsInfo;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.points.adapter.PointUseAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

public class PointsPanelView extends BaseItemView<RangeKey> {

    private CountNumberView pointsNumber;
    /**
     * Pending-points area; tapping it claims the points, and its visibility gates the pulse.
     */
    private View pendingContainer;

    /**
     * Created on first use in startPulse and reused afterwards.
     */
    private ScaleAnimation pulseAnimation;
    private View pulseTarget;
    private TextView pendingCountText;
    /**
     * Shown instead of the pending area when there is nothing to collect.
     */
    private View zeroPointsView;
    private TextView expireText;
    private View expireContainer;

    private PointUseAdapter usageAdapter;
    private TextView headerText;

    private Switch remindSwitch;
    /**
     * True while a reminder-state request is running; the reminder impression event is held back
     * until it is false.
     */
    private boolean remindLoading = true;
    /**
     * Last reminder state confirmed by the server, true until the first load; a failed update puts
     * the switch back to this value.
     */
    private boolean remindEnabled = true;

    /**
     * Latest summary from a successful load; null until then, and updatePointsView must not run
     * while it is null.
     */
    private PointsInfo pointsInfo;

    public PointsPanelView(Context context, PagerVisibilityOwner pagerVisibilityOwner) {
        super(context, pagerVisibilityOwner);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ly;
    }

    @Override
    public void init() {
        super.init();

        pointsNumber = (CountNumberView) findViewById(R.id.ai2);
        zeroPointsView = findViewById(R.id.ai3);
        headerText = (TextView) findViewById(R.id.aap);


        pulseTarget = findViewById(R.id.ap1);
        pendingContainer = findViewById(R.id.ai8);
        pendingCountText = (TextView) findViewById(R.id.ap4);
        // The pending count uses a font loaded from the app assets.
        Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
        pendingCountText.setTypeface(typeface);

        View marginPlaceholderView = findViewById(R.id.ahb);
        // The spacer height depends on whether StatusBarUtils reports Marshmallow or later: fk
        // below it, c7 otherwise.
        if (!StatusBarUtils.isAboveMarshmallow()) {
            marginPlaceholderView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.fk);
        } else {
            marginPlaceholderView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.c7);
        }
        remindSwitch = (Switch) findViewById(R.id.a9d);

        expireContainer = findViewById(R.id.a4i);
        expireText = (TextView) findViewById(R.id.a4j);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.anh);
        // Usage records scroll in a single horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        usageAdapter = new PointUseAdapter();
        recyclerView.setAdapter(usageAdapter);

        findViewById(R.id.a8f).setOnClickListener(this::onRulesClick);
        pendingContainer.setOnClickListener(this::onRetryClick);
        // Usage records and reminder state are requested once per init, while the points summary
        // waits for the panel to become visible.
        loadUsageRecords();

        remindSwitch.setOnClickListener(this::onRemindToggle);
        getRemindState();
    }

    private void onRulesClick(View v) {
        AnalyticsTracker.onEvent("e0416");
        Analytics.trackEventWithTwoValues("mine_point_rules_click", null, null);
        WebNavigator.openUrlWithTitle(getContext(), "https://points.example/mm/api/share/article-detail-2683", "豆豆规则说明", false);
    }

    private void onRetryClick(View v) {
        getPendingReward();
    }

    /**
     * Reads the switch after the click has changed it. Turning it on needs system notifications;
     * if they are off, only a tip is shown and no request is sent. Turning it off asks first:
     * confirm puts the switch back on, cancel sends the disable request.
     */
    private void onRemindToggle(View v) {
        // Tracked with the state from before this click, since remindEnabled changes only after
        // the server answers.
        trackRemindClick();
        if (remindSwitch.isChecked()) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(YeemiaoApp.getInstance());
            if (!notificationManagerCompat.areNotificationsEnabled()) {
                TipView tipView = new TipView();
                tipView.setMessageRes(R.string.f6);
                tipView.show(((BaseActivity) getContext()).getContentFrame());
            } else {
                enableRemind();
            }
        } else {
            IconTextDialog.ConfirmDialogBuilder confirmDialogBuilder = new IconTextDialog.ConfirmDialogBuilder(getContext());
            // Not cancelable, so the dialog ends only through one of its two buttons.
            confirmDialogBuilder.setTextRes(R.string.n1).setCancelable(false)
                    .setConfirmText(R.string.n2).setCancelText(R.string.n0)
                    .setCallback(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            remindSwitch.setChecked(true);
                            return super.onConfirm();
                        }

                        @Override
                        public boolean onCancel() {
                            disableRemind();
                            return super.onCancel();
                        }
                    });
            IconTextDialog confirmDialog = confirmDialogBuilder.build();
            confirmDialog.show();
        }
    }

    @Override
    public void bind(int index, RangeKey item) {
        super.bind(index, item);
        if (usageAdapter != null) {
            // The adapter gets this item's analytics path on each bind.
            usageAdapter.setPath(getPath());
        }
    }

    /**
     * Switches between two exclusive states. With pending points, the pending area replaces the
     * zero view, the total is set at once and the pulse runs. Without them, the zero view replaces
     * the pending area, the total counts up and the expiry notice is shown or hidden. A view fades
     * in from half opacity over 250 ms only when it was hidden, so repeated updates don't restart
     * the fade.
     */
    public void updatePointsView() {
        if (pointsInfo.pendingPoint > 0) {
            zeroPointsView.setVisibility(View.GONE);

            if (pendingContainer.getVisibility() == View.GONE) {
                pendingContainer.setVisibility(View.VISIBLE);
                pendingContainer.setAlpha(0.5f);
                pendingContainer.animate().alpha(1).setDuration(250).start();
            }

            // setNumber jumps straight to the total; only the zero-pending branch animates the
            // count.
            pointsNumber.setNumber(pointsInfo.pointTotal);
            pendingCountText.setText(String.valueOf(pointsInfo.pendingPoint));

            startPulse();
        } else {
            stopPulse();

            if (zeroPointsView.getVisibility() == View.GONE) {
                zeroPointsView.setVisibility(View.VISIBLE);
                zeroPointsView.setAlpha(0.5f);
                zeroPointsView.animate().alpha(1).setDuration(250).start();
            }

            pendingContainer.setVisibility(View.GONE);

            pointsNumber.animateToNumber(pointsInfo.pointTotal);

            if (pointsInfo.isExpirePointShow) {
                String eventCountStr = String.valueOf(pointsInfo.pointToBeExpired);
                // The expiry date arrives as yyyy-MM-dd and is shown with year, month and day
                // characters.
                String expiredDate = DateUtils2.convertDateFormat(pointsInfo.expireDate, "yyyy-MM-dd", "yyyy年MM月dd日");
                String text = String.format(Locale.CHINESE, "你有%1$s豆豆将在%2$s过期", eventCountStr, expiredDate);

                // Span offsets follow the format string: the count starts after the two leading
                // characters, and the date starts four characters after the count. With count "35"
                // and an 11-character date, the spans cover [2, 4) and [8, 19). Any change to the
                // message text moves these offsets.
                expireText.setText(new SpanBuilder(getContext()).text(text)
                        .setForegroundColor(0xfffff075, 2, 2 + eventCountStr.length())
                        .setForegroundColor(0xfffff075, 2 + 4 + eventCountStr.length(), 2 + 4 + eventCountStr.length() + expiredDate.length()).build());
                expireText.setVisibility(View.VISIBLE);
                expireContainer.setVisibility(View.VISIBLE);
            } else {
                expireText.setVisibility(View.GONE);
                expireContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        super.onPagerViewVisibleChanged(visible);
        // Each time the panel becomes visible the summary is reloaded, and the reminder impression
        // goes out if the reminder state is already known.
        if (visible) {
            loadPointsInfo();

            trackRemindShown();
        }
    }

    private void trackRemindShown() {
        // Type 1 means reminders on, 2 means off. Nothing is sent while the state loads;
        // handleRemindState sends it later if the visible flag is set by then.
        if (!remindLoading) {
            EventBuilder.create("mydoudou_tixing_s")
                    .withType(remindEnabled ? 1 : 2)
                    .send();
        }
    }

    private void trackRemindClick() {
        EventBuilder.create("mydoudou_tixing_c")
                .withType(remindEnabled ? 1 : 2)
                .send();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the pulse that a detach cleared; startPulse does nothing unless the pending
        // area is visible.
        startPulse();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPulse();
    }

    private void startPulse() {
        // Scales from 90% to full size around the center, one second each way, reversing and
        // repeating until cleared.
        if (pulseTarget != null && pendingContainer.getVisibility() == View.VISIBLE) {
            if (pulseAnimation == null) {
                pulseAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pulseAnimation.setDuration(1000);
                pulseAnimation.setRepeatCount(Animation.INFINITE);
                pulseAnimation.setRepeatMode(Animation.REVERSE);
                pulseAnimation.setInterpolator(new BounceInterpolator());
                pulseAnimation.setFillBefore(true);
            }
            pulseTarget.startAnimation(pulseAnimation);
        }
    }

    /**
     * Called when pending points drop to zero and on detach.
     */
    public void stopPulse() {
        if (pulseTarget != null) {
            pulseTarget.clearAnimation();
        }
    }

    private void showErrorWithRetry(String message) {
        // Replaces the strip with the message and a retry action that reloads the records.
        usageAdapter.showSearch(message, () -> loadUsageRecords());
    }

    private void loadUsageRecords() {
        usageAdapter.showDefault();
        PointRepository.getInstance().loadIcons(new ResultCallback<List<PointUseInfo>>() {
            @Override
            public void onSuccess(int result, List<PointUseInfo> data, boolean hasData) {
                handleUsageRecords(result, data, hasData);
            }

            private void handleUsageRecords(int result, List<PointUseInfo> data, boolean hasData) {
                // A null or empty list gets the same retry message path as a failure, with
                // different text.
                if (data == null || data.isEmpty()) {
                    showErrorWithRetry("暂无数据,");
                } else {
                    usageAdapter.showList(data);
                }
            }

            @Override
            public void onFail(int result, String error) {
                showErrorWithRetry("加载失败,");
            }
        });

    }

    private void loadPointsInfo() {
        // The header shows the loading text mx until the request ends; success hides it even when
        // no data arrived.
        headerText.setText(R.string.mx);
        PointRepository.getInstance().loadPointsInfo(new ResultCallback<PointsInfo>() {
            @Override
            public void onSuccess(int result, PointsInfo data, boolean hasData) {
                handlePointsInfo(result, data, hasData);
            }

            private void handlePointsInfo(int result, PointsInfo data, boolean hasData) {
                pointsInfo = data;
                if (pointsInfo != null) {
                    updatePointsView();
                }
                headerText.setVisibility(View.GONE);
            }

            @Override
            public void onFail(int result, String error) {
                // On failure both point states are hidden and the header becomes a tap-to-retry
                // row with the text mw.
                pendingContainer.setVisibility(View.GONE);
                zeroPointsView.setVisibility(View.GONE);
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(R.string.mw);
                headerText.setOnClickListener(this::retry);
            }

            // Starts a new load, then removes the click listener; a later failure sets it again.
            private void retry(View v) {
                loadPointsInfo();
                headerText.setOnClickListener(null);
            }
        });

    }


    /**
     * Claims the pending points in two steps: receivePendingPoint, then a fresh loadPointsInfo for
     * the new totals. The activity's loading indicator stays up across both and is hidden on
     * success or on either failure, which shows the error as a toast.
     */
    private void getPendingReward() {
        ((BaseActivity) getContext()).showLoading();
        PointRepository.getInstance().receivePendingPoint(new ResultCallback<ResultReceivePendingPoint>() {
            @Override
            public void onSuccess(int result, ResultReceivePendingPoint data, boolean hasData) {
                handlePendingReward(result, data, hasData);
            }

            private void handlePendingReward(int result, ResultReceivePendingPoint pendingResult, boolean hasData) {
                PointRepository.getInstance().loadPointsInfo(new ResultCallback<PointsInfo>() {
                    @Override
                    public void onSuccess(int result, PointsInfo data, boolean hasData) {
                        handleRewardPointsInfo(result, data, hasData);
                    }

                    private void handleRewardPointsInfo(int result, PointsInfo data, boolean hasData) {
                        ((BaseActivity) getContext()).hideLoading();

                        pointsInfo = data;
                        if (pointsInfo != null) {
                            updatePointsView();
                        }

                        // The banner uses the text and link from the claim response, not from the
                        // reloaded summary, and is shown even when the reload returned no data.
                        ReceiveBannerView receiveBannerView = new ReceiveBannerView(pendingResult.receiveText, pendingResult.url, getPath());
                        receiveBannerView.showAutoDismiss(((BaseActivity) getContext()).getContentFrame());
                    }

                    @Override
                    public void onFail(int result, String error) {
                        ToastUtils.showToast(error);
                        ((BaseActivity) getContext()).hideLoading();
                    }
                });
            }

            @Override
            public void onFail(int result, String error) {
                ToastUtils.showToast(error);
                ((BaseActivity) getContext()).hideLoading();
            }
        });
    }

    /**
     * Popup confirming a claim; tapping its a0c view opens the link from the claim response with
     * the panel's analytics path.
     */
    private static class ReceiveBannerView extends BasePopup {

        private final String receiveText;
        private final String url;
        private UrlBuilder path;

        private ReceiveBannerView(String receiveText, String url, UrlBuilder path) {
            this.receiveText = receiveText;
            this.url = url;
            this.path = path;
        }

        @Override
        protected View createView(ViewGroup root) {
            View receiveBannerView = LayoutInflater.from(root.getContext()).inflate(R.layout.t0, null);
            TextView bannerText = (TextView) receiveBannerView.findViewById(R.id.a0_);

            int orangeColor = root.getResources().getColor(R.color.eh);
            Drawable drawable = root.getResources().getDrawable(R.drawable.m5);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The leading "i" only holds the place for the icon: the image span covers index 0 to
            // 1, leaving two spaces before the text.
            spannableStringBuilder.append("i  ");
            spannableStringBuilder.setSpan(new VerticalImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(receiveText);
            // Only the trailing " >>" is tinted. With a 5-character receiveText, the text spans
            // indexes 3 to 8, so the color span covers 8 to 11.
            int textStart = spannableStringBuilder.length();
            spannableStringBuilder.append(" >>");
            int textEnd = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(new ForegroundColorSpan(orangeColor), textStart, textEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bannerText.setText(spannableStringBuilder);

            receiveBannerView.findViewById(R.id.a0c).setOnClickListener(this::onBannerClick);
            return receiveBannerView;
        }

        private void onBannerClick(View v) {
            WebNavigator.openUrl(v.getContext(), url, path, false);
        }
    }

    public void getRemindState() {
        // Holds back the reminder impression until this request ends.
        remindLoading = true;
        PointRepository.getInstance().loadRemindState(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(int result, Boolean data, boolean hasData) {
                handleRemindState(result, data, hasData);
            }

            private void handleRemindState(int result, Boolean data, boolean hasData) {
                remindLoading = false;
                // The switch follows the server state; onFail keeps the last known value, which
                // starts as true.
                remindEnabled = data;
                remindSwitch.setChecked(remindEnabled);
                if (visible) {
                    trackRemindShown();
                }
            }

            @Override
            public void onFail(int result, String error) {
                // Loading ends on failure too, so the impression can go out with the last known
                // state.
                remindLoading = false;
                remindSwitch.setChecked(remindEnabled);
                if (visible) {
                    trackRemindShown();
                }
            }
        });
    }

    /**
     * remindEnabled changes only after the server accepts; on failure the switch goes back to the
     * previous confirmed state.
     */
    private void disableRemind() {
        PointRepository.getInstance().updateRemindState(false, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(int result, Integer data, boolean hasData) {
                handleRemindUpdate(result, data, hasData);
            }

            private void handleRemindUpdate(int result, Integer data, boolean hasData) {
                remindEnabled = false;
                ToastUtils.showToast("已关闭积分信息提醒");
            }

            @Override
            public void onFail(int result, String error) {
                remindSwitch.setChecked(remindEnabled);
                ToastUtils.showToast(error);
            }
        });
    }

    /**
     * Mirror of disableRemind for turning reminders on.
     */
    private void enableRemind() {
        PointRepository.getInstance().updateRemindState(true, new ResultCallback<Integer>() {
            @Override
            public void onSuccess(int result, Integer data, boolean hasData) {
                handleRemindUpdate(result, data, hasData);
            }

            private void handleRemindUpdate(int result, Integer data, boolean hasData) {
                remindEnabled = true;
                ToastUtils.showToast("已打开积分信息提醒");
            }

            @Override
            public void onFail(int result, String error) {
                remindSwitch.setChecked(remindEnabled);
                ToastUtils.showToast(error);
            }
        });
    }
}
