/*
 * Base presenter for screens that create or relate a child and then leave. createChild sends a
 * child with fixed defaults to ChildApi.addChild and, on a usable id, calls bindChildAndFinish,
 * which switches the account to the child and on success sets an OK result with the child id and
 * calls handleExit on the host. Failed creation also calls handleExit, so both paths leave the
 * screen. The host activity must be a BaseActivity, since it is cast without a check.
 */
package com.evrodor.module.child.relate;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

public class BaseChildPresenter<T extends BaseFragment> {

    protected T view;

    public BaseChildPresenter(T view) {
        this.view = view;
    }

    /**
     * Callback run by bindChildAndFinish once the switch succeeds or fails; callers use it to hide
     * their loader.
     */
    public interface FinishListener {

        void onFinish();
    }

    public void createChild(String name, String birthday, Long regionId) {
        view.showLoading();
        // Gender and delivery mode are fixed at 1, and hospital, the argument after delivery mode,
        // diary and nidus-hospital are all null; only name, birthday and region come from the
        // caller.
        ChildApi.addChild(view.getActivity(), name, birthday, 1,
                regionId, null, 1, null, null, null, new TypedApiCallback<ResultId>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultId> response) {
                        if (response.getData() != null && response.getData().id != -1) {
                            long afterCreatedId = response.getData().id;
                            bindChildAndFinish(afterCreatedId, true, () -> hideLoading());
                        } else {
                            view.hideLoading();
                            // On a missing or -1 id the screen is left through handleExit without
                            // a toast; the null check covers a fragment no longer attached to an
                            // activity.
                            if (view.getActivity() != null) {
                                ((BaseActivity) view.getActivity()).handleExit();
                            }
                        }
                    }

                    private void hideLoading() {
                        view.hideLoading();
                    }

                    // super.onError is not called here, so the base callback's handling does not
                    // run; the loader is hidden and the screen exits.
                    @Override
                    public void onError(ApiException error) {
                        view.hideLoading();
                        if (view.getActivity() != null) {
                            ((BaseActivity) view.getActivity()).handleExit();
                        }
                    }
                });
    }

    /**
     * Asks AccountManager to make afterCreatedId the active child for the activity; addOrEdit only
     * selects which success toast is shown.
     */
    public void bindChildAndFinish(long afterCreatedId, boolean addOrEdit, FinishListener finishListener) {
        AccountManager.getInstance().switchChildWithActivity(view.getActivity(), afterCreatedId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int flag, Void o, boolean saas) {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                if (addOrEdit) {
                    ToastUtils.showToast(R.string.aq);
                } else {
                    ToastUtils.showToast(R.string.np);
                }
                EventBus.getDefault().post(new ValueMessage(3001, afterCreatedId));
                // Calls consumePoints with the single value 7, whereas AddChildBasePresenter calls
                // addPoints with the same array.
                PointRepository.getInstance().consumePoints(new int[]{7});
                AccountManager.getInstance().getUser().switchChild(afterCreatedId);
                Intent data = new Intent();
                data.putExtra("childId", afterCreatedId);
                // The result is set before handleExit, so it is already in place when the host
                // handles its exit; with no activity neither step happens.
                if (view.getActivity() != null) {
                    view.getActivity().setResult(Activity.RESULT_OK, data);
                    ((BaseActivity) view.getActivity()).handleExit();
                }
            }

            @Override
            public void onFail(int flag, String msg) {
                ToastUtils.showToast(R.string.ao);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }
}
