/*
 * Polls every 3 seconds for a pending consent signature for one child. start posts pollTask
 * through the application object with a 3000 ms delay; each run asks for direct-sign info and then
 * fetches the wait-sign data, opens a returned web address, or schedules the next run. A found
 * wait-sign record opens the vaccine chooser and stops polling. The running flag decides whether
 * schedulePoll posts the next run or removes a pending one, so a request still in flight when stop
 * is called posts nothing when it returns.
 */
package com.evrodor.module.child.sign;

import android.text.TextUtils;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.consent.sign.ConsentSignRepository;
import com.evrodor.module.base.model.vo.SaaSWaitSignData;
import com.evrodor.module.base.model.vo.WaitSignData;
import com.evrodor.module.base.route.InformedConsentRouter;
import com.evrodor.module.base.ui.BaseActivity;

public class WaitSignPoller {
    private final BaseActivity activity;
    private final long childId;
    /**
     * True between start and stop; schedulePoll reads it to choose between posting and removing
     * pollTask.
     */
    private boolean running;

    public WaitSignPoller(BaseActivity activity, long childId) {
        this.activity = activity;
        this.childId = childId;
    }

    private void fetchWaitSignData() {
        ConsentSignRepository.getInstance().getSignVaccineInfo(childId, null,
                true, new ResultCallback<WaitSignData>() {
                    @Override
                    public void onSuccess(int flag, WaitSignData o, boolean saas) {
                        if (o != null) {
                            // The chooser opens only if this child is still the current one;
                            // polling stops either way once data arrives.
                            if (childId == AccountManager.getInstance().getUser().getCurrentChildId()) {
                                InformedConsentRouter.openChooseVaccineWithData(activity, childId, o.hospitalId, o);
                            }
                            stop();
                        } else {
                            // Null data means nothing to sign yet, so another poll is scheduled.
                            schedulePoll();
                        }
                    }

                    @Override
                    public void onFail(int flag, String msg) {
                        schedulePoll();
                    }
                });
    }

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            ConsentSignRepository.getInstance().getSaasDirectSignInfo(childId, new ResultCallback<SaaSWaitSignData>() {
                @Override
                public void onSuccess(int flag, SaaSWaitSignData o, boolean saas) {
                    if (o != null) {
                        // router 0 with heartbeat 1 moves on to fetching wait-sign data, whose
                        // callback then decides whether to poll again.
                        if (o.router == 0 && o.heartbeat == 1) {
                            fetchWaitSignData();
                        } else if (o.router == 1 && !TextUtils.isEmpty(o.jump)) {
                            if (childId == AccountManager.getInstance().getUser().getCurrentChildId()) {
                                WebNavigator.openUrl(activity, o.jump, (String) null, false);
                            }
                        } else {
                            // Any other combination, e.g. router 0 with heartbeat 0, polls again
                            // after the delay.
                            schedulePoll();
                        }
                    } else {
                        schedulePoll();
                    }
                }

                @Override
                public void onFail(int flag, String msg) {
                    schedulePoll();
                }
            });
        }
    };

    /**
     * Guarded by running, so a second start while polling posts nothing more.
     */
    public void start() {
        if (!running) {
            running = true;
            schedulePoll();
        }
    }

    /**
     * Clearing running first makes schedulePoll remove the pending pollTask instead of posting it
     * again.
     */
    public void stop() {
        if (running) {
            running = false;
            schedulePoll();
        }
    }

    // 运行中时延迟3秒再轮询，停止后移除待执行的轮询
    private void schedulePoll() {
        if (!running) {
            YeemiaoApp.getInstance().removeCallbacks(pollTask);
        } else {
            YeemiaoApp.getInstance().postDelayed(pollTask, 3000);
        }
    }

}
