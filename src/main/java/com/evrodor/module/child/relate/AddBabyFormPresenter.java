/*
 * Creates a child from form fields for the advise fragment and, once the server returns a usable
 * id, passes it to the inherited bindChildAndFinish to switch the account to that child. The
 * loader is shown before the request and hidden on each outcome: by the finish callback after
 * binding, directly when the response has no usable id, and in onError before the base error
 * handling runs.
 */
package com.evrodor.module.child.relate;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.child.ui.addchild.advise.AddBabyAdviseFragment;
import com.evrodor.yeemiao.R;

public class AddBabyFormPresenter extends BaseChildPresenter<AddBabyAdviseFragment> {

    public AddBabyFormPresenter(AddBabyAdviseFragment view) {
        super(view);
    }

    /**
     * The argument between deliveryMode and diaryId is sent as null; every other value goes to
     * ChildApi.addChild unchanged.
     */
    public void addBabyFromForm(String name, String birthday, Integer gender, Long regionId,
                                Long hospitalId, Integer deliveryMode, String diaryId, Long nidusHospitalId) {
        view.showLoading();
        ChildApi.addChild(view.getActivity(), name, birthday, gender, regionId, hospitalId, deliveryMode, null,
                diaryId, nidusHospitalId, new TypedApiCallback<ResultId>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultId> response) {
                        // A missing data object and an id of -1 both count as failure: the loader
                        // is hidden and a toast shown, and no binding is attempted.
                        if (response.getData() != null && response.getData().id != -1) {
                            long afterCreatedId = response.getData().id;
                            bindChildAndFinish(afterCreatedId, true, () -> hideLoading());
                        } else {
                            view.hideLoading();
                            ToastUtils.showToast(R.string.ao);
                        }
                    }

                    private void hideLoading() {
                        view.hideLoading();
                    }

                    // The loader is hidden before super.onError, so the base callback's handling
                    // runs with loading already cleared.
                    @Override
                    public void onError(ApiException error) {
                        view.hideLoading();
                        super.onError(error);
                    }
                });
    }
}
