/*
 * Runs the add-child and relate-child flows for a BaseAddChildFragment, showing loading before
 * each request and hiding it on every branch that ends one. submitAddChild sends the entered data
 * through ChildApi and hands a usable returned id to the inherited bindChildAndFinish.
 * RelateBabyCallback reads a relate response. A child that is already related is either offered as
 * a switch or bound. An unrelated result is bound, bound after a confirmation, or listed for the
 * user to pick.
 */
package com.evrodor.module.child.relate;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.child.ui.addchild.BaseAddChildFragment;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 新增孩子
 */
public class AddChildPresenter<T extends BaseAddChildFragment> extends AddChildBasePresenter<T> {
    public AddChildPresenter(T view) {
        super(view);
    }

    /**
     * On success, loading is hidden only inside the callback given to bindChildAndFinish; every
     * other exit hides it directly.
     */
    public void submitAddChild(String name, String birthday, Integer gender, Long regionId, Long registeredId, Integer relation, String address, Long childrenCode) {
        view.showLoading();
        ChildApi.addChildWithoutCode(
                view.getActivity(),
                name,
                birthday,
                gender,
                regionId,
                registeredId,
                relation,
                address,
                childrenCode,
                new TypedApiCallback<ResultId>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultId> response) {
                        // A returned id of -1 counts as failure, just like null data: loading is
                        // hidden and an error toast is shown instead of binding.
                        if (response.getData() != null && response.getData().id != -1) {
                            long cid = response.getData().id;
                            // Only this add path passes true to bindChildAndFinish; every relate
                            // path below passes false.
                            bindChildAndFinish(cid, true, () -> {
                                view.hideLoading();
                            });
                        } else {
                            view.hideLoading();
                            ToastUtils.showToast(R.string.ao);
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {
                        view.hideLoading();
                        super.onError(exception);
                    }
                }
        );
    }

    /**
     * Empty hook. RelateBabyCallback.onError calls it after hiding loading and before the base
     * handling, so subclasses can override it.
     */
    public void onRelateError(ApiException exception) {

    }

    /**
     * Inner class so it can use the presenter's view and methods; SyncChildPresenter2 extends it
     * to add a step before handleRelateResponse.
     */
    class RelateBabyCallback extends ApiListener<RelateBabyResponse> {

        @Override
        public void onSuccess(RelateBabyResponse response) {
            handleRelateResponse(response);
        }

        public void handleRelateResponse(RelateBabyResponse response) {
            List<RelateBabyResponse.RelatedChild> vos = response.getData();

            if (response.isChildHasRelated()) {
                // Falls back to -1 when the list is null or empty. That -1 then goes through
                // hasChild and, if the user does not own it, on to bindChildAndFinish.
                long cid = -1;
                if (vos != null && vos.size() > 0) {
                    cid = vos.get(0).id;
                }

                // Only the first returned child is checked. If the user already has it, nothing is
                // bound and a dialog offers to switch to it.
                final boolean isCurrentBaby = AccountManager.getInstance().getUser().hasChild(cid);
                if (isCurrentBaby) {
                    view.hideLoading();
                    IconTextDialog.present(view.getActivity(), "您已同步该宝宝", new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            if (vos != null && vos.size() > 0) {
                                // Makes the first returned child the active one and opens the main
                                // screen; with an empty list the dialog just closes.
                                AccountManager.getInstance().getUser().switchChild(vos.get(0).id);
                                MainRouter.openMain(view.getActivity(), false);
                            }
                            return super.onConfirm();
                        }
                    });

                } else {
                    bindChildAndFinish(cid, false, () -> {
                                view.hideLoading();
                            }
                    );
                }

            } else {
                // Logged for every unrelated response, whatever the list holds.
                AnalyticsTracker.onEvent("e004");
                if (vos != null && vos.size() == 1) {
                    // 只有一个孩子
                    final RelateBabyResponse.RelatedChild vo2 = vos.get(0);
                    // A non-zero status makes binding wait for the dialog's confirm, which shows
                    // loading again because it was hidden before the dialog opened.
                    if (vo2.status != 0) {
                        // 已被门诊迁出
                        view.hideLoading();
                        IconTextDialog.present(view.getActivity(), "当前宝宝被门诊迁出，请与门诊联系处理", new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                view.showLoading();
                                bindChildAndFinish(vo2.id, false, () -> {
                                    dismissProgress();
                                });
                                return super.onConfirm();
                            }

                            private void dismissProgress() {
                                view.hideLoading();
                            }
                        });
                    } else {
                        // 正常
                        bindChildAndFinish(vo2.id, false, () -> {
                            hideProgress();
                        });
                    }
                } else if (vos != null && vos.size() > 1) {
                    // 选择孩子
                    view.hideLoading();
                    // Several candidates are not bound here; the list goes to the view to choose
                    // from.
                    view.showRelateChildren(vos);
                } else {
                    // 没有孩子
                    view.hideLoading();
                }
            }
        }

        private void hideProgress() {
            view.hideLoading();
        }

        @Override
        public void onError(ApiException exception) {
            view.hideLoading();
            onRelateError(exception);
            super.onError(exception);
        }
    }

}
