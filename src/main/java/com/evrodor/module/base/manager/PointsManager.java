/*
 * Tracks daily sign-in state and turns earned points into on-screen popups. Sign-in, sign-in info
 * and reward requests go through ApiClient, and their listeners write back into the single shared
 * instance. Sign-in info fills the day count, date and note, which are cached per day for callers.
 * Rewarded and sign-in points are queued, then shown together in one highlighted text popup on the
 * main thread. A successful sign-in also shows a card popup; its save and share buttons load the
 * card image through Glide, render it to a cache file, and then save or share it.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.analytics.Analytics;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.CacheDirUtils;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.ColorIndicator;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.module.base.anlysis.AnalysisManager;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultSignIn;
import com.evrodor.module.base.api.response.result.ResultSignInfo;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.db.DBOccurRecord;
import com.evrodor.module.base.model.vo.Point;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.points.SignInCardRenderer;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description :积分管理类
 */
public class PointsManager {

    /**
     * Only message code the points handler uses; scheduleShow keeps at most one of it pending at a
     * time.
     */
    private static final int MSG_SHOW_TIP = 0x01;
    public static final int TYPE_SIGN_IN = 1;//签到
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;
    public static final int TYPE_9 = 9;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_16 = 16;
    public static final int TYPE_22 = 22;
    public static final int TYPE_23 = 23;
    public static final int TYPE_24 = 24;
    public static final int TYPE_25 = 25;
    public static final int TYPE_27 = 27;
    public static final int TYPE_33 = 33;
    public static final int TYPE_CHILD_BIRTHDAY = 30; //宝宝生日积分
    /**
     * Format for the per-child occurrence record key, e.g. childId 42 gives
     * "child.birth.remind.42"; rewardChildBirthday reads the same key, and it is touched after a
     * successful reward.
     */
    private static final String CHILD_BIRTH_REMIND_KEY = "child.birth.remind.%d";


    private static PointsManager instance;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls build only one.
     */
    public synchronized static PointsManager getInstance() {
        if (instance == null) {
            instance = new PointsManager();
        }
        return instance;
    }

    /**
     * Stays -1 until loaded or after reset; a successful sign-in adds one locally without
     * reloading.
     */
    private int signinDays = -1;   // 签到天数
    private String signinDate;     // 签到日期
    private String note;

    /**
     * Bound to the main looper, so popups are built on the UI thread whichever thread enqueues
     * points.
     */
    private PointsMessageHandler handler = new PointsMessageHandler();
    /**
     * Holds the callbacks waiting for sign-in info, the loading flag and the last update time used
     * to answer from the fields below for the rest of the day.
     */
    private final ManagerCallbacks<SignInInfo> cache = new ManagerCallbacks<>();

    /**
     * The result arrives in SignInResponseListener, which updates the local count, shows the
     * sign-in card and queues the returned points.
     */
    public void signIn(Activity activity, SignInCallback callback) {
        ApiClient.signIn(activity, TYPE_SIGN_IN, new SignInResponseListener(activity, callback));
    }

    public void requestSignInInfo(ManagerCallbacks.LoadCallback<SignInInfo> callback) {
        // 当天已加载过则直接返回缓存
        if (cache.getLastUpdateTime() / 86400000L == System.currentTimeMillis() / 86400000L) {
            SignInInfo info = new SignInInfo();
            info.signinDays = signinDays;
            info.note = note;
            info.signinDate = signinDate;
            ManagerCallbacks.callSuccess(callback, info, true);
            return;
        }
        // The callback is registered before the loading check, so a second caller during a request
        // is answered by the same response instead of sending another.
        cache.addCallback(callback);
        if (cache.isLoading()) {
            return;
        }
        cache.startLoading();
        // Whether it succeeds or fails, LoadSignInfoResponseListener ends by handing the fields to
        // cache through saveSignInInfo.
        ApiClient.getSignInfo(null, new LoadSignInfoResponseListener());
    }

    public void rewardPoints(int type) {
        // A returned point is queued for the popup; failures are ignored.
        ApiClient.rewardPoints(null, type, new RewardPointsResponseListener());
    }

    /**
     * Per-child flag, set to true while a birthday reward request is pending and back to false
     * when it answers; the map is created on first use.
     */
    private ConcurrentHashMap<Long, Boolean> rewardedChildren;

    public void rewardChildBirthday(long childId) {
        DBOccurRecord record = OccurRecordCache.findCurrent(String.format(Locale.CHINESE, CHILD_BIRTH_REMIND_KEY, childId));
        // A first date-difference element of 0 means the record was touched today, which happens
        // only after a successful birthday reward, so nothing more is sent today.
        if (record != null && DateUtils2.getDateDifference(new Date(record.getUpdateTime()), new Date())[0] == 0) {
            return;
        }
        if (rewardedChildren == null) {
            rewardedChildren = new ConcurrentHashMap<>();
        }
        Boolean rewarded = rewardedChildren.get(childId);
        // A second call for the same child while the first is in flight sees true and sends
        // nothing; after an error the flag is false again, so the next call retries.
        if (rewarded == null || !rewarded) {
            rewardedChildren.put(childId, true);
            ApiClient.rewardPoints(null, TYPE_CHILD_BIRTHDAY, new ChildBirthdayRewardPointResponseListener(childId));
        }
    }

    /**
     * 加入积分到队列
     */
    public void enqueuePoints(List<Point> points) {
        // Null and empty lists are ignored, so no empty popup is scheduled.
        if ((points == null ? 0 : points.size()) == 0) {
            return;
        }
        pendingPoints.addAll(points);
        scheduleShow();
    }

    /**
     * 设置一个显示消息的计划
     */
    private void scheduleShow() {
        // 设置弹出提示信息
        if (!handler.hasMessages(MSG_SHOW_TIP)) {
            // Only one message is pending at a time, so points queued within the 800 ms delay are
            // shown together in one popup.
            handler.sendEmptyMessageDelayed(MSG_SHOW_TIP, 800);
        }
    }

    private class PointsMessageHandler extends Handler {

        private PointsMessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_TIP:
                    showPendingPoints();
                    break;
            }
        }

    }

    /**
     * Queue shared by callers of enqueuePoints and the main-thread drain in showPendingPoints.
     */
    private final ConcurrentLinkedQueue<Point> pendingPoints = new ConcurrentLinkedQueue<>();

    private void showPendingPoints() {
        if (pendingPoints.size() == 0) {
            return;
        }
        // Popups need a live BaseActivity root layout, taken from the app's activity tracker.
        BaseActivity activity = YeemiaoApp.getInstance().getActivityTracker().getCurrentActivity();
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
            // 如果当前Activity不存在，则延迟到下次弹出
            handler.removeMessages(MSG_SHOW_TIP);
            // Points stay queued, so the check repeats every 800 ms until a usable activity is
            // current.
            scheduleShow();
            return;
        }
        // Matches the text between a '{' and the next '}' without the braces; the braces are then
        // removed and the inner text colored.
        final String regEx = "(?<=\\{)[^\\}]+";

        try {

            final Pattern pattern = Pattern.compile(regEx);


            SpannableStringBuilder text = new SpannableStringBuilder();

            // Drains everything queued so far into one text, one point per line.
            Point point = pendingPoints.poll();
            while (point != null) {
                Matcher matcher = pattern.matcher(point.pointName);
                int start = text.length();
                int move = 0;
                text.append(point.pointName);
                while (matcher.find()) {
                    // Match offsets refer to the original pointName, while each earlier pair of
                    // removed braces shifts the text left by 2, tracked in move. For "a{5}b{6}"
                    // the first match is 2..3: the '{' at 1 and then the '}' at 2 are removed,
                    // leaving "a5b{6}" with "5" colored at 1..2. The second match is 6..7 with
                    // move 2, so indices 3 and 4 are removed, giving "a5b6" with "6" at 3..4.
                    text.delete(start + matcher.start() - 1 - move, start + matcher.start() - move);
                    text.delete(start + matcher.end() - 1 - move, start + matcher.end() - move);
                    //设置颜色
                    text.setSpan(new ForegroundColorSpan(0xffffd900), start + matcher.start() - 1 - move, start + matcher.end() - 1 - move, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    move += 2;
                }

                point = pendingPoints.poll();
                if (point != null) {
                    text.append("\n");//如果还有东西
                }
            }

            PointsTipDialog tip = new PointsTipDialog(text);
            FrameLayout container = activity.getRootLayout();
            // Without a root layout the drained points are neither shown nor re-queued.
            if (container != null) {
                tip.showAutoDismiss(container);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the day count, date and note to the values they start with before any load.
     */
    public void reset() {
        signinDays = -1;
        signinDate = null;
        note = null;
        cache.reset();
    }

    /**
     * Snapshots the fields into a new SignInInfo and passes it to cache with false as the flag,
     * unlike the same-day shortcut in requestSignInInfo, which passes true.
     */
    private void saveSignInInfo() {
        SignInInfo info = new SignInInfo();
        info.signinDays = signinDays;
        info.note = note;
        info.signinDate = signinDate;
        cache.notifySuccess(info, false);
    }

    /**
     * The stored activity must be a BaseActivity, since its root layout hosts the card popup.
     */
    private static class SignInResponseListener extends TypedApiCallback<ResultSignIn> {

        private Activity activity;
        private SignInCallback callback;

        public SignInResponseListener(Activity activity, SignInCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<ResultSignIn> response) {
            PointsManager manager = getInstance();
            if (response.getData() != null) {
                // Counts today locally: the day count grows by one and the date becomes today
                // without reloading; from the initial -1 this gives 0.
                manager.signinDays = manager.signinDays + 1;
                manager.signinDate = DateUtils2.getCurrentDate();
                // 使用dialog显示
                new SignInCardDialog(response.getData().signDate, response.getData().cardImageUrl, response
                        .getData().promptMesssage, response.getData()
                        .author).show(((BaseActivity) activity).getRootLayout());
                PointsManager.getInstance().enqueuePoints(response.getData().pointList);
                if (callback != null) {
                    callback.onResult(true);
                }
            }
            // Cleared so the callback fires at most once; a response with no data sends no result
            // at all.
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            super.onError(error);
            if (callback != null) {
                // Errors report false to the caller.
                callback.onResult(false);
            }
            callback = null;
        }
    }

    public interface SignInCallback {
        void onResult(boolean success);
    }

    /**
     * Popup showing the merged points text with its colored spans.
     */
    private static class PointsTipDialog extends BasePopup {

        Editable text;

        private PointsTipDialog(Editable text) {
            this.text = text;
        }

        @Override
        protected View createView(ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_points_tip, null);
            TextView msg = (TextView) root.findViewById(R.id.msg);
            msg.setText(text);

            return root;
        }
    }

    /**
     * Sign-in card popup with the image, prompt, author and sign-in date, plus save, share and
     * close buttons.
     */
    private static class SignInCardDialog extends BasePopup implements View.OnClickListener {

        private String date;
        private String imageUrl;
        private String prompt;
        private String author;

        private SignInCardDialog(String date, String imageUrl, String prompt, String author) {
            this.date = date;
            this.imageUrl = imageUrl;
            this.prompt = prompt;
            this.author = author;
        }

        @Override
        protected View createView(ViewGroup parent) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_sign_in_card, null);
            RemoteImageView img = (RemoteImageView) root.findViewById(R.id.img);
            TextView msgView = (TextView) root.findViewById(R.id.msg);
            TextView authorView = (TextView) root.findViewById(R.id.author);
            img.setImageUri(imageUrl);
            msgView.setText(prompt);
            authorView.setText(author);
            ColorIndicator ii = (ColorIndicator) root.findViewById(R.id.indicator);
            // Six indicator dots use one color for both states, so none appears selected.
            ii.setIndicatorNum(6);
            ii.setNormalColor(0xffdce3ea);
            ii.setSelectedColor(0xffdce3ea);
            ii.setIndicatorPadding(parent.getContext().getResources().getDimension(R.dimen.w20));
            ii.setIndicatorSize(parent.getContext().getResources().getDimension(R.dimen.h8));
            TextView day = (TextView) root.findViewById(R.id.day);
            TextView dateTv = (TextView) root.findViewById(R.id.date);
            Calendar cal = Calendar.getInstance();
            // The date must be in yyyy-MM-dd form; day 7 of a month shows as "07", with the
            // English month abbreviation and year, such as "Mar." plus the year, beneath it.
            cal.setTime(DateUtils2.parseDate(date, "yyyy-MM-dd"));
            day.setText(String.format(Locale.CHINESE, "%02d", cal.get(Calendar.DAY_OF_MONTH)));
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM.yyyy", Locale.ENGLISH);
            dateTv.setText(dateFormat.format(cal.getTime()));
            root.findViewById(R.id.close_btn).setOnClickListener(this);
            root.findViewById(R.id.save_btn).setOnClickListener(this);
            root.findViewById(R.id.share_btn).setOnClickListener(this);
            return root;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.save_btn) {
                // e0414 保存海报
                Analytics.onEvent("e0414");
                AnalysisManager.onEvent("mine_signcard_save");
                // The button's context is the hosting BaseActivity, used for the loading indicator
                // and the share screen.
                BaseActivity activity = (BaseActivity) v.getContext();
                // Loads a 750 by 560 crop as a bitmap with the application context, so the load is
                // not tied to the popup; ShareImageTarget does the rest with the share flag false.
                Glide.with(YeemiaoApp.getInstance()).asBitmap().load(ImageUrlUtils.cropThumbnail(imageUrl, 750, 560)).into(new
                        ShareImageTarget(activity, imageUrl, prompt, author, false));
            } else if (id == R.id.share_btn) {
                // e0415 分享海报
                Analytics.onEvent("e0415");
                AnalysisManager.onEvent("mine_signcard_share");
                BaseActivity activity = (BaseActivity) v.getContext();
                // Same load as saving, with the share flag true.
                Glide.with(YeemiaoApp.getInstance()).asBitmap().load(ImageUrlUtils.cropThumbnail(imageUrl, 750, 560)).into(new
                        ShareImageTarget(activity, imageUrl, prompt, author, true));
            } else if (id == R.id.close_btn) {
                // Closing goes through BasePopup.toggle on the shown popup.
                toggle();
            }
        }
    }

    /**
     * Receives the loaded image, renders the full card to a cache file and then either saves it or
     * opens the share screen.
     */
    private static class ShareImageTarget extends SimpleTarget<Bitmap> {

        private BaseActivity activity;
        private String imageUrl;
        private String message;
        private String author;
        private boolean share;

        public ShareImageTarget(BaseActivity activity, String imageUrl, String message, String author, boolean share) {
            this.message = message;
            this.share = share;
            this.author = author;
            this.imageUrl = imageUrl;
            this.activity = activity;
            // Loading is shown as soon as the target is created; each callback hides it once and
            // drops the activity reference.
            activity.showLoading();
        }


        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            if (activity != null) {
                activity.hideLoading();
                activity = null;
            }
            if (share) {
                ToastUtils.show("分享失败,请重试");
            } else {
                ToastUtils.show("图片保存失败,请重试");
            }
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            // The file name is the MD5 of the image URL, so a card is rendered once and reused for
            // later saves and shares of the same URL.
            File image = CacheDirUtils.getCacheFile(StringUtils.md5(imageUrl));
            if (!image.exists()) {
                Bitmap card = SignInCardRenderer.render(resource, message, author);
                //保存
                FileUtils.saveBitmap(card, image);
                // The rendered card is recycled once written; only the file is used after this.
                card.recycle();
            }

            if (share) {
                if (activity != null) {
                    // The int array is passed as given to ShareActivity along with the file path.
                    ShareActivity.startShare(activity, image.getAbsolutePath(), new int[]{1, 3, 4, 2});
                }
            } else {
                ToastUtils.show("图片保存成功 " + image.getAbsolutePath());
                // 通知相册
                YeemiaoApp.getInstance().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .fromFile(image)));
            }

            if (activity != null) {
                activity.hideLoading();
                activity = null;
            }
        }
    }

    /**
     * Snapshot of the sign-in fields handed to load callbacks; -1 matches the manager's initial
     * day count.
     */
    public static class SignInInfo {
        public int signinDays = -1;   // 签到天数
        public String note;
        public String signinDate;     // 签到日期
    }

    /**
     * Copies server values into the manager only when data is present; in every case
     * saveSignInInfo then answers the waiting callbacks with the current fields.
     */
    private static class LoadSignInfoResponseListener extends TypedApiCallback<ResultSignInfo> {

        @Override
        public void onSuccess(ApiResponse<ResultSignInfo> response) {
            PointsManager manager = getInstance();
            if (response.getData() != null) {
                manager.signinDays = response.getData().signinDays;
                manager.signinDate = response.getData().signinDate;
                manager.note = response.getData().note;
            }
            manager.saveSignInInfo();
        }

        @Override
        public void onError(ApiException error) {
            // Failures still notify waiting callbacks, with whatever the fields held before.
            getInstance().saveSignInInfo();
        }
    }

    /**
     * Wraps the single returned point in a list to reuse the queue and popup path; errors are
     * dropped without notice.
     */
    private static class RewardPointsResponseListener extends TypedApiCallback<Point> {

        @Override
        public void onSuccess(ApiResponse<Point> response) {
            if (response.getData() != null) {
                List<Point> list = new ArrayList<>();
                list.add(response.getData());
                PointsManager.getInstance().enqueuePoints(list);
            }
        }

        @Override
        public void onError(ApiException error) {
        }
    }

    /**
     * Adds birthday bookkeeping to the reward listener: the pending flag is cleared on every
     * answer, and only success records today for this child.
     */
    private static class ChildBirthdayRewardPointResponseListener extends RewardPointsResponseListener {

        private long childId;

        ChildBirthdayRewardPointResponseListener(long childId) {
            this.childId = childId;
        }

        @Override
        public void onSuccess(ApiResponse<Point> response) {
            super.onSuccess(response);
            PointsManager.getInstance().rewardedChildren.put(childId, false);
            // Touching the record marks today, so rewardChildBirthday returns early for this child
            // until the date difference is no longer zero.
            OccurRecordCache.touchCurrent(String.format(Locale.CHINESE, CHILD_BIRTH_REMIND_KEY, childId));
        }

        @Override
        public void onError(ApiException error) {
            PointsManager.getInstance().rewardedChildren.put(childId, false);
        }
    }

}
