/*
 * Creates a child from the name, birthday and region entered on the baby-info input fragment, with
 * the same fixed defaults as BaseChildPresenter.createChild, and binds it through the inherited
 * bindChildAndFinish, which leaves the screen on success.
 */
package com.evrodor.module.child.relate;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.child.ui.addchild.advise.BabyInfoInputFragment;

public class ChildInputPresenter extends BaseChildPresenter<BabyInfoInputFragment> {

    public ChildInputPresenter(BabyInfoInputFragment view) {
        super(view);
    }

    public void createChildFromAdvise(String name, String birthday, Long regionId) {
        view.showLoading();
        ChildApi.addChild(view.getActivity(), name, birthday, 1,
                regionId, null, 1, null, null, null, new TypedApiCallback<ResultId>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultId> response) {
                        if (response.getData() != null && response.getData().id != -1) {
                            long afterCreatedId = response.getData().id;
                            bindChildAndFinish(afterCreatedId, true, () -> hideLoading());
                        } else {
                            view.hideLoading();
                            // A missing or -1 id leaves the screen through handleExit when the
                            // fragment still has an activity, with no toast.
                            if (view.getActivity() != null) {
                                ((BaseActivity) view.getActivity()).handleExit();
                            }
                        }
                    }

                    private void hideLoading() {
                        view.hideLoading();
                    }

                    // On a request error only the loader is hidden: neither handleExit nor
                    // super.onError runs, so the user stays on the input screen.
                    @Override
                    public void onError(ApiException error) {
                        view.hideLoading();
                    }
                });
    }
}
