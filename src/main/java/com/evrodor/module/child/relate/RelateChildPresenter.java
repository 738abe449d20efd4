/*
 * Handles the server's answer when a local child is related to an existing record. Subclasses pass
 * RelateBabyCallback to the ChildApi relate calls; it reads the returned child list and either
 * reports that the child is already synced, binds a returned child through bindChildAndFinish, or
 * hands several matches to the view. Errors hide the loader and go to handleError, an empty hook
 * that subclasses override, before the base listener's onError.
 */
package com.evrodor.module.child.relate;

import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.child.ui.addchild.advise.AddBabyAdviseBaseActivity;

import java.util.List;

public class RelateChildPresenter<T extends AddBabyAdviseBaseActivity> extends BaseChildPresenter<T> {

    public RelateChildPresenter(T view) {
        super(view);
    }

    class RelateBabyCallback extends ApiListener<RelateBabyResponse> {
        @Override
        public void onSuccess(RelateBabyResponse response) {
            onRelateResponse(response);
        }

        public void onRelateResponse(RelateBabyResponse response) {
            List<RelateBabyResponse.RelatedChild> children = response.getData();
            // When the server reports the child as already related, the first returned id is used,
            // or -1 if the list is null or empty.
            if (response.isChildHasRelated()) {
                long relatedId = -1;
                if (children != null && children.size() > 0) {
                    relatedId = children.get(0).id;
                }
                // If the user already has that child, no binding happens: a dialog is shown, and
                // confirming makes the first child current and opens the main screen.
                if (AccountManager.getInstance().getUser().hasChild(relatedId)) {
                    view.hideLoading();
                    IconTextDialog.present(view.getActivity(), "您已同步该宝宝", new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            // The list is checked again here; with no children, confirming neither
                            // switches child nor opens the main screen.
                            if (children != null && children.size() > 0) {
                                AccountManager.getInstance().getUser().switchChild(children.get(0).id);
                                MainRouter.openMain(view.getActivity(), false);
                            }
                            return super.onConfirm();
                        }
                    });
                } else {
                    // Otherwise the related id, which is -1 when the list was empty, is bound with
                    // addOrEdit false.
                    bindChildAndFinish(relatedId, false, () -> hideLoadingAfterSwitch());
                }
            } else {
                AnalyticsTracker.onEvent("e004");

                // Exactly one match: a nonzero status shows a dialog first and binds only after
                // the user confirms; a status of 0 binds at once.
                if (children != null && children.size() == 1) {
                    RelateBabyResponse.RelatedChild child = children.get(0);
                    if (child.status != 0) {
                        view.hideLoading();
                        IconTextDialog.present(view.getActivity(), "当前宝宝被门诊迁出，请与门诊联系处理", new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                view.showLoading();
                                bindChildAndFinish(child.id, false, () -> hideLoading());
                                return super.onConfirm();
                            }

                            private void hideLoading() {
                                view.hideLoading();
                            }
                        });
                    } else {
                        bindChildAndFinish(child.id, false, () -> hideLoading());
                    }
                } else if (children != null && children.size() > 1) {
                    view.hideLoading();
                    view.startRelateChildComplete(children);
                } else {
                    view.hideLoading();
                }
            }

        }

        private void hideLoading() {
            view.hideLoading();
        }

        private void hideLoadingAfterSwitch() {
            view.hideLoading();
        }

        /**
         * handleError runs before super.onError, so an override acts before the base listener's
         * own handling.
         */
        @Override
        public void onError(ApiException error) {
            view.hideLoading();
            handleError(error);
            super.onError(error);
        }
    }

    /**
     * Empty by default; AddBabyPresenter overrides it to show a sync-failure dialog.
     */
    public void handleError(ApiException exception) {

    }
}
