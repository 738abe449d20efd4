/*
 * Collects the home screen's popups (shared-child invites, a notification prompt and one
 * advertisement) and feeds them into a PopupQueue bound to the activity. Every popup goes through
 * enqueue. While `ready` is true, popups go straight into the lazily created queue; while it is
 * false, they wait in pendingPopups. A guide overlay, started from showGuide, sets `ready` when it
 * finishes and flushes the waiting popups. Each loader fetches its data asynchronously and
 * enqueues from its callback, so popups reach the queue in the order their responses arrive, not
 * the order the loaders were called.
 */
package com.evrodor.module.main.home;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.common.glide.RoundedCornerTransform;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.Listener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultFindShareVchild;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.advertisement.AdvertisementManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.db.DBAdvertisement;
import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.popup.BasePopup;
import com.evrodor.module.base.popup.ButtonPopup;
import com.evrodor.module.base.popup.PopupQueue;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.module.main.widget.AdvertisementHolder;
import com.evrodor.module.main.widget.GuideManager;
import com.evrodor.module.main.widget.GuideOverlay;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class HomePopupController {

    private BaseActivity activity;

    /**
     * Created on first use by enqueue or flushPending. Shared by every popup source so they are
     * shown through one queue.
     */
    private PopupQueue dialogHelper;

    private boolean ready;

    /**
     * Buffer for popups that arrive while `ready` is false; emptied by flushPending.
     */
    private List<BasePopup> pendingPopups;

    private PopupListener listener;

    public HomePopupController(BaseActivity activity) {
        this.activity = activity;
        ready = true;
    }

    public void setListener(PopupListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Routes a popup by the `ready` flag. A popup is never dropped: it goes either to the live
     * queue or to the pending buffer.
     */
    private void enqueue(BasePopup popup) {
        if (ready) {
            if (dialogHelper == null) {
                dialogHelper = new PopupQueue();
            }
            dialogHelper.enqueue(activity, popup);
        } else {
            if (pendingPopups == null) {
                pendingPopups = new ArrayList<>();
            }
            pendingPopups.add(popup);
        }
    }

    /**
     * Hands buffered popups to the queue in arrival order. It then clears the buffer so a later
     * flush cannot queue them a second time.
     */
    private void flushPending() {
        if (pendingPopups != null && pendingPopups.size() > 0) {
            if (dialogHelper == null) {
                dialogHelper = new PopupQueue();
            }
            dialogHelper.enqueueAll(activity, pendingPopups);
            pendingPopups.clear();
        }
    }

    /**
     * Set when the posted guide runnable runs; once set, later showGuide calls no longer schedule
     * the guide.
     */
    private GuideManager guideDialog;

    /**
     * Built once and reused, so that removeRunnable below can find and cancel an earlier posting
     * of the same instance.
     */
    private Runnable guideRunnable;

    /**
     * When ready, this only releases buffered popups. Otherwise it schedules the guide 150 ms
     * later, and the guide's finish callback releases them.
     */
    public void showGuide() {
        if (ready) {
            flushPending();
        } else {

            if (guideDialog == null) {
                if (guideRunnable == null) {
                    guideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            guideDialog = GuideManager.of(activity);
                            guideDialog.show(new GuideOverlay.OnGuideListener() {
                                @Override
                                public void onGuideFinished() {
                                    // The flag is set before flushing so that popups arriving from
                                    // now on go straight to the queue instead of the buffer.
                                    ready = true;
                                    flushPending();
                                    if (listener != null) {
                                        listener.onGuideFinished();
                                    }
                                }

                                @Override
                                public void onGuideStepChanged(int page) {
                                    if (listener != null) {
                                        listener.onGuidePage(page);
                                    }
                                }
                            });
                            // Touches the default OccurRecordCache record under the key
                            // "app_home_guide" each time the guide is shown.
                            OccurRecordCache.touchDefault("app_home_guide");
                        }
                    };
                }
                if (!activity.isFinishing()) {
                    // Removing the pending post first means repeated calls inside the 150 ms
                    // window still show only one guide.
                    activity.removeRunnable(guideRunnable);
                    activity.postRunnableDelayed(guideRunnable, 150);
                }
            }
        }


    }

    /**
     * Loads the advertisements and picks the newest one whose show count is 0 as the single ad
     * popup. Failures are ignored.
     */
    public void loadAdPopup() {
        AdvertisementManager.getInstance().loadAdvertisements(new ResultCallback() {
            @Override
            public void onSuccess(int from, Object result, boolean isCache) {
                handleAdvertisements(from, (List<Advertisement>) result, isCache);
            }

            @Override
            public void onFail(int from, String msg) {
            }

            public void handleAdvertisements(int from, List<Advertisement> result, boolean isCache) {
                // Sorts the received list in place, newest createTime first.
                if (result != null && result.size() > 0) {
                    //根据createTime 排序
                    Collections.sort(result, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByCreateTime((DBAdvertisement) o1, (DBAdvertisement) o2);
                        }

                        // Compares the second item's time against the first to get descending
                        // order. If either time is null, the pair counts as equal and keeps its
                        // relative position.
                        public int compareByCreateTime(DBAdvertisement s1, DBAdvertisement s2) {
                            if (s1.getCreateTime() != null && s2.getCreateTime() != null) {
                                return s2.getCreateTime().compareTo(s1
                                        .getCreateTime());
                            } else {
                                return 0;
                            }
                        }
                    });
                    for (DBAdvertisement advertisement : result) {
                        //ShowCount为0，说明该广告未被展示过
                        if (advertisement.getShowCount() == 0) {
                            // Exceptions from building the ad popup are printed and swallowed, so
                            // a bad ad cannot break this callback.
                            try {
                                showAdPopup(advertisement);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Stops after the first unseen ad whether or not its popup could be
                            // built, so at most one ad is attempted per load.
                            break;
                        }
                    }

                }
            }
        }, true, 0);
    }

    /**
     * Fetches pending child-share invites and enqueues one two-button popup per invite. Errors are
     * ignored.
     */
    public void showShareInvites() {
        ChildApi.findShareVchildList(activity, new TypedApiCallback<List<ResultFindShareVchild>>() {

            @Override
            public void onSuccess(ApiResponse<List<ResultFindShareVchild>> response) {
                List<ResultFindShareVchild> vchildList = response.getData();
                if (vchildList != null && vchildList.size() > 0) {
                    for (int i = 0; i < vchildList.size(); i++) {
                        final ResultFindShareVchild shareVchild = vchildList.get(i);
                        // Fills in the sharer's nickname (%1$s) and numeric user id (%2$d).
                        String txt = String.format(Locale.CHINESE, "小豆苗用户%1$s（ID：%2$d）向您分享宝宝，是否添加?", shareVchild.shareUserNickname,
                                shareVchild.shareUserId);

                        final ButtonPopup shareInfoPopup = new ButtonPopup(activity, txt);
                        shareInfoPopup.setVisibilityCallback(new Listener<Boolean>() {
                            @Override
                            public void onEvent(Boolean data) {
                                trackInviteShown(data);
                            }

                            public void trackInviteShown(Boolean data) {
                                Analytics.onEvent("index_tianjiabaobao_s");
                            }
                        });
                        shareInfoPopup.setFirstButton("拒绝", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sends the refusal, then toggles the popup.
                                refuseInvite(shareVchild);
                                shareInfoPopup.toggle();
                            }
                        });
                        shareInfoPopup.setSecondButton("添加", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.trackEventWithTwoValues("index_addbaby_add_c", null, null);
                                // Opens the add-child flow with the shared child's id and the
                                // sharer's user id.
                                ChildRouter.openAddForUser(activity, shareVchild.vchildId, shareVchild.shareUserId);
                                shareInfoPopup.toggle();
                            }
                        });
                        enqueue(shareInfoPopup);
                    }
                }
            }

            @Override
            public void onError(ApiException exception) {

            }

        });
    }

    /**
     * Logs the refusal and replies to the share request for this user and child. On success a
     * toast confirms it; errors go to the callback's default handling.
     */
    private void refuseInvite(final ResultFindShareVchild shareVchild) {
        Analytics.trackEventWithTwoValues("index_addbaby_refuse_c", null, null);
        ChildApi.replyShareVchild(activity, shareVchild.shareUserId, shareVchild.vchildId, 2, -1, new TypedApiCallback<Void>() {
            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }

            @Override
            public void onSuccess(ApiResponse<Void> response) {
                ToastUtils.showToast("已拒绝");
            }

        });
    }

    /**
     * Enqueues the notification prompt at most once per current OccurRecordCache record, and only
     * for users with at least one child when the app settings ask for it.
     */
    public void checkPushNotify() {
        if (!OccurRecordCache.hasCurrent("open_notify_prompt") && AccountManager.getInstance().getUser().getChildCount() != 0) {
            if (activity != null) {
                try {
                    boolean showNoticePrompt = AppSettings.getInstance().shouldPromptNotice();
                    if (showNoticePrompt) {
                        // The record is touched before the popup is queued, so the prompt is not
                        // offered again even if it never reaches the screen.
                        OccurRecordCache.touchCurrent("open_notify_prompt");
                        Analytics.trackEventWithValue("index_push_s", AccountManager.getInstance()
                                .getUser().getUserId());

                        TipView tipView = new TipView();
                        tipView.setMessageRes(R.string.il);
                        tipView.addListener(new TipView.TipListener() {
                            @Override
                            public void onSecondaryClick(TipView view) {
                                Analytics.onEvent("push_qianwangdakai_c");
                            }

                            @Override
                            public void onPrimaryClick(TipView view) {
                                Analytics.onEvent("push_zhanbukaiqi_c");
                            }
                        });
                        enqueue(tipView);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Latched before the image load starts, so a failed load is not retried by this controller.
     */
    private boolean adShown;

    private void showAdPopup(final DBAdvertisement advertisement) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (adShown) {
            return;
        }
        adShown = true;
        // The popup is 3:2 tall, so a 200 px width gives a 300 px height.
        final int size = activity.getResources().getDimensionPixelOffset(R.dimen.l1);
        final int height = size * 3 / 2;
        // Skips both the memory and the disk cache, so every call downloads the image again. The
        // image is fitted to size × height, center-cropped, then given rounded corners.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(size, height)
                .transform(new CenterCrop(), new RoundedCornerTransform(activity.getResources().getDimensionPixelOffset(R.dimen.ij), 0));
        // Requests a server-side thumbnail of the same dimensions that Glide is told to produce.
        String url = ImageUrlUtils.cropThumbnail(advertisement.getPicture(), size, height);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Glide.with(activity).load(url).apply(options).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                // Loading is asynchronous, so the activity may have finished by the time the image
                // arrives.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                AdvertisementHolder popup = new AdvertisementHolder(activity, advertisement, resource);
                // Goes through enqueue like the other popups, so the ad waits behind already
                // queued popups or in the pending buffer.
                enqueue(popup);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Receives guide progress from showGuide: each page change, and the moment the guide ends and
     * buffered popups are released.
     */
    public interface PopupListener {

        void onGuidePage(int page);

        void onGuideFinished();
    }
}
