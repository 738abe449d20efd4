/*
 * Relates an existing child to the account for AddChildSyncFragment, either plainly or with phone
 * verification, and feeds the result into the inherited RelateBabyCallback logic. Both methods
 * show a progress message first and map a cid of -1 to null before the request.
 */
package com.evrodor.module.child.relate;

import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.child.ui.addchild.AddChildSyncFragment;

/**
 * 同步、新增孩子
 */
public class SyncChildPresenter2 extends AddChildPresenter<AddChildSyncFragment> {

    public SyncChildPresenter2(AddChildSyncFragment view) {
        super(view);
    }


    public void syncChildWithPhone(long cid, long childId, String name, String birthday,
                                   int gender, String address, String phone, String code, String sign) {
        view.showMessage("正在同步中，请耐心等待...");
        Long relateCid = cid == -1 ? null : cid;
        ChildApi.relateChildV3(view.getActivity(), childId, address, birthday, name,
                gender, relateCid, 0, phone, code, sign, new RelateBabyCallback() {
            @Override
            public void onSuccess(RelateBabyResponse response) {
                handleRelateResponse(response);
            }

            @Override
            public void handleRelateResponse(RelateBabyResponse response) {
                // If the submitted phone differs from the stored user phone, user info is reloaded
                // before the shared response handling runs.
                if (!phone.equals(AccountManager.getInstance().getUser().getPhoneNumber())) {
                    AccountManager.getInstance().reloadUserInfo();
                }
                super.handleRelateResponse(response);
            }
        }, false);
    }

    /**
     * 同步孩子
     */
    public void syncChild(long cid, long childId, String name, String birthday, int gender, String address) {
        Long relateCid = cid == -1 ? null : cid;
        view.showMessage("正在同步中，请耐心等待...");
        // Uses the unmodified RelateBabyCallback, with the same trailing false as the phone
        // variant.
        ChildApi.relateChildV2(view.getActivity(), childId, address, birthday, name,
                gender, relateCid, 0, new RelateBabyCallback(), false);
    }


}
