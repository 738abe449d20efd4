/*
 * Drives the barcode step of adding a baby with two requests: syncBaby relates a local child to a
 * record by code through relateChildV2, and addBaby creates a child without a code and then binds
 * it. Relation results go to the inherited RelateBabyCallback, whose onError calls handleError;
 * this class overrides handleError to show a sync-failure dialog for some errors. Creation shows
 * the loader, binds the new id through bindChildAndFinish and hides the loader on each outcome.
 */
package com.evrodor.module.child.relate;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultId;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.child.ui.addchild.advise.AddBabyAdviseBarcodeActivity;
import com.evrodor.yeemiao.R;

public class AddBabyPresenter extends RelateChildPresenter<AddBabyAdviseBarcodeActivity> {

    public AddBabyPresenter(AddBabyAdviseBarcodeActivity view) {
        super(view);
    }

    /**
     * @param childId         孩子Id（local）
     * @param relatedPhone    相关联的电话号码
     * @param relatedRelation 相关联的关系
     * @param code            门诊的hosptailId
     * @param authVersion     验证的版本
     */
    public void syncBaby(long childId, String relatedPhone, int relatedRelation,
                         String code, int authVersion) {


        // A progress message is shown rather than showLoading; RelateBabyCallback calls
        // view.hideLoading on each of its paths.
        view.showMessage("正在同步中，请耐心等待...");

        // code goes in the third argument, while the fourth and seventh are null; authVersion and
        // the trailing false are passed through unchanged.
        ChildApi.relateChildV2(view.getActivity(),
                childId,
                code,
                null,
                relatedPhone,
                relatedRelation,
                null,
                authVersion,
                new RelateBabyCallback(), false);

    }

    /**
     * Same create-then-bind flow as the form presenters, but through addChildWithoutCode, which
     * takes no extra null argument after deliveryMode.
     */
    public void addBaby(String name, String birthday, Integer gender,
                        Long locationId, Long hospitalId, Integer deliveryMode,
                        String handBookId, Long nidusHospitalId) {
        view.showLoading();
        ChildApi.addChildWithoutCode(view.getActivity(),
                name, birthday, gender,
                locationId, hospitalId, deliveryMode,
                handBookId, nidusHospitalId, new TypedApiCallback<ResultId>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultId> response) {
                        // A missing data object or an id of -1 hides the loader and shows a toast
                        // without binding.
                        if (response.getData() != null && response.getData().id != -1) {
                            long afterCreatedId = response.getData().id;
                            bindChildAndFinish(afterCreatedId,
                                    true, () -> hideLoading());
                        } else {
                            view.hideLoading();
                            ToastUtils.showToast(R.string.ao);
                        }
                    }

                    private void hideLoading() {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(ApiException error) {
                        view.hideLoading();
                        super.onError(error);
                    }
                });
    }

    /**
     * Base handling runs first; the sync-failure dialog is then shown unless the error is a
     * network error or carries code "006", which get no dialog.
     */
    @Override
    public void handleError(ApiException exception) {
        super.handleError(exception);
        if (!exception.isNetworkError() && !"006".equals(exception.getCode())) {
            view.showSyncFailDialog();
        }
    }


}
