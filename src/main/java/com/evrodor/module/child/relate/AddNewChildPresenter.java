/*
 * Creates a growth-record child through ChildApi.addGrowChild and then binds it with the inherited
 * bindChildAndFinish. Unlike the other creators, its finish step also calls onSupplement on the
 * fragment after hiding the loader.
 */
package com.evrodor.module.child.relate;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.child.ui.addchild.AddChildFragment;
import com.evrodor.yeemiao.R;

public class AddNewChildPresenter extends AddChildBasePresenter<AddChildFragment> {

    public AddNewChildPresenter(AddChildFragment view) {
        super(view);
    }

    /**
     * regionId and deliveryMode are primitives, so callers must supply values; height, weight,
     * weekOfPregnancy, parity and diaryId are boxed and may be null.
     */
    public void addNewChild(String name, String birth, Integer gender,
                            Integer height, long regionId, int deliveryMode,
                            Integer weight, Integer weekOfPregnancy, Integer parity,
                            Long diaryId, String nidusHospitalId) {
        view.showLoading();
        ChildApi.addGrowChild(view.getActivity(), name, birth, gender, height, regionId, deliveryMode, weight, weekOfPregnancy, parity,
                diaryId, nidusHospitalId, new TypedApiCallback<ResultId>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultId> response) {
                        // An id of -1 or missing data is treated as failure with a toast;
                        // onSupplement is not called on that path.
                        if (response.getData() != null && response.getData().id != -1) {
                            bindChildAndFinish(response.getData().id, true, () -> hideLoading());
                        } else {
                            view.hideLoading();
                            ToastUtils.showToast(R.string.ao);
                        }
                    }

                    // Runs after bindChildAndFinish on both its success and failure paths, so
                    // onSupplement is called even when switching to the new child fails.
                    private void hideLoading() {
                        view.hideLoading();
                        view.onSupplement();
                    }

                    @Override
                    public void onError(ApiException error) {
                        view.hideLoading();
                        super.onError(error);
                    }
                });
    }
}
