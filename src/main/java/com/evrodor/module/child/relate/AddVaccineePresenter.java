/*
 * Adds a vaccinee through ChildApi.addChild and, after the new child is bound to the account,
 * opens the share-new-baby route for it. The birthday given to addVaccinee is captured by the
 * callback and forwarded to that route, so the route gets the same value the child was created
 * with.
 */
package com.evrodor.module.child.relate;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ui.addchild.AddNonDockingChildFragment;
import com.evrodor.yeemiao.R;

public class AddVaccineePresenter extends AddChildBasePresenter<AddNonDockingChildFragment> {

    public AddVaccineePresenter(AddNonDockingChildFragment view) {
        super(view);
    }

    public void addVaccinee(String name, String birthday, Integer gender,
                            Long regionId, Long hospitalId, Integer deliveryMode,
                            String diaryId, Long nidusHospitalId) {
        view.showLoading();
        ChildApi.addChild(view.getActivity(), name, birthday, gender, regionId, hospitalId, deliveryMode, null,
                diaryId, nidusHospitalId, new TypedApiCallback<ResultId>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultId> response) {
                        if (response.getData() != null && response.getData().id != -1) {
                            long afterCreatedId = response.getData().id;
                            // The finish listener runs on both outcomes of bindChildAndFinish, so
                            // the share route opens even when the account switch fails.
                            bindChildAndFinish(response.getData().id, true, () -> saveVaccinee(afterCreatedId, birthday));
                        } else {
                            view.hideLoading();
                            // Failure here shows a different toast string from the other creators,
                            // and nothing is bound.
                            ToastUtils.showToast(R.string.b1);
                        }
                    }

                    // The route is opened before the loader is hidden; the title text and the true
                    // flag are passed as they stand.
                    private void saveVaccinee(long childId, String birthday) {
                        ChildRouter.openShareNewBaby(view.getContext(), "添加受种者", childId, birthday, true);
                        view.hideLoading();
                    }

                    @Override
                    public void onError(ApiException error) {
                        view.hideLoading();
                        super.onError(error);
                    }
                });

    }
}
