/*
 * Collects point rewards from any thread into a static queue and shows them together, on the main
 * thread, in the current activity. enqueue schedules a single delayed message on a main-looper
 * handler, so rewards that arrive within the delay are merged into one display. When the message
 * fires, showNext drains the whole queue into one of two displays. If any pending reward has
 * popUpsType 1, it builds a popup; otherwise it builds an auto-dismissing toast with one line per
 * reward. If no usable activity exists, the message is rescheduled until one appears.
 */
package com.evrodor.module.base.camera;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.vo.PointReward;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.module.base.route.PointsRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RewardToastQueue {
    private static final int MSG_SHOW_TOAST = 1;

    /**
     * A concurrent queue, because enqueue may be called off the main thread while showNext polls
     * on it.
     */
    private static final ConcurrentLinkedQueue<PointReward>
            pendingRewards = new ConcurrentLinkedQueue<>();
    /**
     * Created on class load and bound to the main looper, so showNext runs on the UI thread
     * whichever thread called enqueue.
     */
    private static final ToastHandler handler = new ToastHandler();

    public static void enqueue(List<PointReward> rewards) {
        if (rewards != null && rewards.size() > 0) {
            // A null or empty list neither adds nor schedules anything.
            pendingRewards.addAll(rewards);
            scheduleShow();
        }
    }

    private static void scheduleShow() {
        //延迟800毫秒展示，已有待处理消息时不重复发送
        if (!handler.hasMessages(MSG_SHOW_TOAST)) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_TOAST, 800);
        }
    }

    private static void showNext() {

        // A message can fire after an earlier pass has already drained the queue, leaving nothing
        // to show.
        if (pendingRewards.size() == 0) {
            return;
        }
        BaseActivity activity = YeemiaoApp.getInstance().getActivityTracker().getCurrentActivity();
        //activity不可用时稍后重试
        if (activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
            // Removing and then rescheduling keeps a single pending message, retried every 800 ms
            // for as long as no activity can host the display.
            handler.removeMessages(MSG_SHOW_TOAST);
            scheduleShow();
            return;
        }
        try {
            // The colour and icon are loaded before the mode is chosen. The icon gets bounds at
            // its intrinsic size because an image span draws using the drawable's bounds.
            int fontColor = activity.getResources().getColor(R.color.eh);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.m5);
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds(0, 0, width, height);

            boolean alertPoup = false;
            String expiredText = null;
            // A single reward with popUpsType 1 switches the whole batch to popup mode; the expiry
            // text comes from the first such reward.
            for (PointReward r : pendingRewards) {
                if (r.popUpsType == 1) {
                    alertPoup = true;
                    expiredText = r.expiredText;
                    break;
                }
            }
            // Both branches poll until the queue is empty, so every pending reward is consumed in
            // this pass, including those with empty pointText, which are dropped.
            PointReward reward = pendingRewards.poll();
            if (alertPoup) {
                StringBuilder builder = new StringBuilder();
                while (reward != null) {
                    if (!TextUtils.isEmpty(reward.pointText)) {
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }
                        Analytics.trackEventWithValue("doudou_toast_s", reward.pointText);
                        builder.append(reward.pointText);
                    }

                    reward = pendingRewards.poll();
                }
                if (builder.length() > 0) {
                    // Popup mode adds one shared call-to-action line after all the reward lines;
                    // if no reward had text, nothing is shown.
                    builder.append("\n").append("点击领取您的豆豆>>");
                    RewardPopup rewardPopup = new RewardPopup(builder.toString(), expiredText);
                    FrameLayout frameLayout = activity.getContentFrame();
                    if (frameLayout != null) {
                        rewardPopup.show(frameLayout);
                    }
                }
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                while (reward != null) {
                    if (!TextUtils.isEmpty(reward.pointText)) {
                        Analytics.trackEventWithValue("doudou_toast_s", reward.pointText);
                        if (builder.length() > 0) {
                            builder.append("\n");
                        }

                        // The image span covers the first character of the "i  " placeholder,
                        // leaving two spaces between icon and text. For example, text "A" with
                        // obtainType 1 gives a line of icon, two spaces and "A>>".
                        int i = builder.length();
                        builder.append("i  ");
                        builder.setSpan(new VerticalImageSpan(drawable), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(reward.pointText);
                        int suffixStart = builder.length();
                        String suffix;
                        // obtainType 1 gets only the arrows and any other value gets the full
                        // prompt; only this suffix is coloured.
                        if (reward.obtainType == 1) {
                            suffix = ">>";
                        } else {
                            suffix = " 点击领取您的豆豆>>";
                        }
                        builder.append(suffix);
                        int suffixEnd = builder.length();
                        builder.setSpan(new ForegroundColorSpan(fontColor), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    reward = pendingRewards.poll();
                }

                if (builder.length() > 0) {
                    RewardToast rewardToast = new RewardToast(builder);
                    FrameLayout frameLayout = activity.getContentFrame();
                    // If the activity has no content frame, nothing is shown for this batch.
                    if (frameLayout != null) {
                        rewardToast.showAutoDismiss(frameLayout);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and ends this pass; the next enqueue schedules a new
            // message.
            e.printStackTrace();
        }
    }

    private static class ToastHandler extends Handler {
        private ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_TOAST) {
                showNext();
            }
        }
    }

    /**
     * 奖励显示
     */
    private static class RewardToast extends BasePopup {
        /**
         * Kept as a spannable text so that the image and colour spans built in showNext reach the
         * TextView.
         */
        private final Editable text;

        private RewardToast(Editable text) {
            this.text = text;
        }

        @Override
        protected View createView(final ViewGroup containerView) {
            View view = LayoutInflater.from(containerView.getContext()).inflate(R.layout.t0, null);
            TextView textView = view.findViewById(R.id.a0_);
            textView.setText(text);
            // Only the a0c view opens the points page; the click is tracked with the plain text of
            // all lines.
            view.findViewById(R.id.a0c).setOnClickListener(v -> onDetailClick(containerView, v));
            return view;
        }

        private void onDetailClick(ViewGroup containerView, View v) {
            Analytics.trackEventWithValue("doudou_toast_c", text.toString());
            PointsRouter.openMyPoints(containerView.getContext(), UrlBuilder.createWithPath("Toast"), false);
        }
    }

    /**
     * 领取弹窗
     */
    private static class RewardPopup extends BasePopup implements View.OnClickListener {
        /**
         * Holds the expiry text of the reward that triggered popup mode, and may be null.
         */
        private final String text;
        private final String actionText;


        private RewardPopup(String text, String actionText) {
            this.text = text;
            this.actionText = actionText;
        }

        @Override
        protected View createView(final ViewGroup containerView) {
            View view = LayoutInflater.from(containerView.getContext()).inflate(R.layout.fo, null);
            TextView textView = view.findViewById(R.id.a9z);
            TextView actionTextView = view.findViewById(R.id.lb);
            textView.setText(text);
            actionTextView.setText(actionText);
            view.findViewById(R.id.ir).setOnClickListener(this);
            view.findViewById(R.id.q0).setOnClickListener(this);
            view.findViewById(com.umeng.R.id.icon).setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            // ir only toggles the popup; q0 and the icon view first open the points page and then
            // toggle it.
            int id = v.getId();
            if (id == R.id.ir) {
                toggle();
            } else if (id == R.id.q0 || id == com.umeng.R.id.icon) {
                PointsRouter.openMyPoints(v.getContext(), UrlBuilder.createWithPath("弹窗"), false);
                toggle();
            }
        }
    }
}
