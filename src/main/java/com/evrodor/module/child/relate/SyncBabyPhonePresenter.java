package com.evrodor.module.child.relate;

import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.child.ui.addchild.advise.AddBabyAdviseVCodeActivity;

/**
 * Syncs a baby found by phone number and verification code; both paths share RelateBabyCallback.
 */
public class SyncBabyPhonePresenter extends RelateChildPresenter<AddBabyAdviseVCodeActivity> {
    public SyncBabyPhonePresenter(AddBabyAdviseVCodeActivity view) {
        super(view);
    }

    /**
     * 用手机号同步宝宝
     *
     * @param localChildId    孩子的Id（local）
     * @param relatedPhone    门诊的电话
     * @param vCode           验证码
     * @param relatedRelation 被关联的孩子关系
     * @param cardId          卡号
     * @param birth           生日
     * @param name            姓名
     */
    public void syncBabyWithPhone(long localChildId,
                                  String relatedPhone,
                                  String vCode,
                                  int relatedRelation,
                                  String name,
                                  String cardId,
                                  String birth) {

        // The trace stays up until RelateBabyCallback hides it on a response or an error.
        view.showMessage("正在同步中，请耐心等待...");

        // No hospital code is passed, and the auth version is fixed at 0; the child is matched by
        // phone, code, name, card and birth date.
        ChildApi.relateChildV3(view.getActivity(),
                localChildId,
                null,
                vCode,
                relatedPhone,
                relatedRelation,
                null,
                0,
                name,
                cardId,
                birth,
                new RelateBabyCallback(), false);

    }

    /**
     * 同步宝宝
     *
     * @param localChildId      本地宝宝Id
     * @param relatedPhone      门诊电话
     * @param relatedVCode      门诊的验证码
     * @param relatedRelation   与宝宝的关系
     * @param relatedHospitalId 关联门诊的hospitalId
     */
    public void syncBabyByPhone(long localChildId, String relatedPhone, String relatedVCode, int relatedRelation, String relatedHospitalId) {

        view.showMessage("正在同步中，请耐心等待...");
        // Unlike the V3 call this sends the hospital id and no identity fields; the auth version
        // is also 0.
        ChildApi.relateChildV2(view.getActivity(),
                localChildId,
                relatedHospitalId, //门诊hospitalId
                relatedVCode, //门诊的验证码
                relatedPhone, //门诊的电话
                relatedRelation, //与孩子的关系
                null,
                0,
                new RelateBabyCallback(), false);

    }
}
