/*
 * Relates a local child to a record for the add-child fragment, either by code with relateChildV2
 * or with extra identity fields through relateChildV3. Both methods map a relateChildId of -1 to
 * null before the call and show a progress message while waiting. The V3 path wraps the callback
 * so that, when the phone used for verification differs from the account's phone, user info is
 * reloaded before the response is handled. onRelateError adds a failure dialog for errors that are
 * neither network errors nor code "006".
 */
package com.evrodor.module.child.relate;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.RelateBabyResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.child.ui.addchild.BaseAddChildFragment;

/**
 * description：基本的添加/同步的孩子
 *
 */
public class SyncChildPresenter extends AddChildPresenter<BaseAddChildFragment> {

    public SyncChildPresenter(BaseAddChildFragment view) {
        super(view);
    }

    /**
     * 同步宝宝
     *
     * @param relateChildId 关联的孩子ID
     * @param childId       本地孩子Id
     * @param phone         关联的手机号
     * @param relation      关联的关系
     * @param code          关联的code
     * @param authVersion   验证的版本
     */
    public void syncChild(long relateChildId, long childId, String phone, int relation, String code, int authVersion) {
        // -1 means no related child, so null is sent; any other value, e.g. 42, is sent as 42.
        Long relatedId = relateChildId == -1 ? null : relateChildId;

        view.showMessage("正在同步中，请耐心等待...");
        // code goes in the third argument and the fourth is null, the same placement as syncBaby
        // in AddBabyPresenter.
        ChildApi.relateChildV2(view.getActivity(), childId, code, null, phone, relation, relatedId, authVersion, new RelateBabyCallback(), false);
    }

    /**
     * @param relateChildId 关联的孩子ID，-1 表示不传
     * @param childId       本地孩子Id
     * @param phone         关联的手机号
     * @param relation      关联的关系
     * @param code          关联的code
     * @param authVersion   验证的版本
     * @param verifyPhone   用于同步的手机号，与当前账号手机号不同时刷新用户信息
     * @param cardId        卡号
     * @param birthday      生日
     */
    public void syncChildWithPhone(long relateChildId, long childId, String phone, int relation, String code, int authVersion, String verifyPhone, String cardId, String birthday) {
        Long relatedId = relateChildId == -1 ? null : relateChildId;
        view.showMessage("正在同步中，请耐心等待...");

        // Unlike syncChild, this call also carries verifyPhone, cardId and birthday after
        // authVersion.
        ChildApi.relateChildV3(view.getActivity(),
                childId,
                code,
                null,
                phone,
                relation,
                relatedId,
                authVersion,
                verifyPhone,
                cardId,
                birthday, new RelateBabyCallback() {
                    @Override
                    public void onSuccess(RelateBabyResponse response) {
                        handleRelateResponse(response);
                    }

                    @Override
                    public void handleRelateResponse(RelateBabyResponse response) {
                        // verifyPhone is dereferenced here, so it must not be null; a phone
                        // different from the account's requests reloadUserInfo before the base
                        // handling runs.
                        if (!verifyPhone.equals(AccountManager.getInstance().getUser().getPhoneNumber())) {
                            AccountManager.getInstance().reloadUserInfo();
                        }
                        super.handleRelateResponse(response);
                    }
                }, false);
    }

    /**
     * Base error handling runs first; network errors and code "006" get no dialog.
     */
    @Override
    public void onRelateError(ApiException error) {
        super.onRelateError(error);
        if (!error.isNetworkError() && !"006".equals(error.getCode())) {
            view.showSyncFailDialog();
        }
    }
}
