/*
 * Edits one child's name on top of ModifyNameActivity, which drives the input and calls the hooks
 * overridden here. initInput loads the child from the "childId" extra and finishes when it is
 * missing. Length and character rules depend on editSyncChildNameable: at most 6 Chinese-only
 * characters when it is true, otherwise at most 8 Chinese characters or letters. saveName sends
 * the name through ChildApi and, on success, writes it into the cached Child, saves it and posts
 * event 3002.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ModifyNameActivity;
import com.evrodor.yeemiao.R;

/**
 *
 * @Description: 修改宝宝姓名界面
 */
public class ModifyBabyNameActivity extends ModifyNameActivity {
    /**
     * Set in initInput; the getters and checks below read it once the screen is set up.
     */
    private Child child;

    public static void start(Context context, long childId) {
        Intent intent = new Intent(context, ModifyBabyNameActivity.class);
        intent.putExtra("childId", childId);
        context.startActivity(intent);
    }

    @Override
    protected void initInput() {
        long childId = getIntent().getLongExtra("childId", -1);
        child = AccountManager.getInstance().getUser().getChild(childId);
        if(child == null){
            //非法数据
            finish();
            return;
        }
        // The base input setup runs only after the child has been found; a missing child finishes
        // the screen before it.
        super.initInput();
        setTitle(getString(R.string.dp));
    }

    @Override
    protected int getMaxLength() {
        // Example: a synchronized child whose name may be edited gets 6; every other child, or a
        // null child, gets 8.
        if (child != null && child.editSyncChildNameable()) {
            //同步宝宝可修改姓名时，最大长度为6
            return 6;
        }
        return 8;
    }

    @Override
    protected String getInitialName() {
        return child.getName();
    }


    @Override
    protected String getHint() {
        return getString(R.string.fm);
    }

    /**
     * An empty name fails first; then a synchronized child needs Chinese characters only, so "Tom"
     * fails for it but passes for other children, who may use Chinese characters or letters.
     */
    @Override
    protected boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(R.string.fk);
            return false;
        }
        if (child.editSyncChildNameable()) {
            //根据宝宝属性，判断当前文本是否存在非法字符
            if (!StringUtils.isChinese(name)) {
                ToastUtils.showToast(R.string.iv);
                return false;
            }
        } else {
            if (!StringUtils.isChineseOrLetter(name)) {
                ToastUtils.showToast(R.string.iu);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void saveName(final String name) {
        // Both success paths store the name locally, so the change is kept even if the screen is
        // already finishing; only onSuccess also closes the screen.
        ChildApi.updateChildName(this, child.getId(), name, new TypedApiCallback<ResultModifyChildInfo>() {

            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                saveAndFinish(response);
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<ResultModifyChildInfo> response) {
                saveLocally(response);
            }

            public void saveLocally(ApiResponse<ResultModifyChildInfo> response) {
                child.setName(name);
                child.saveSelf();
                child.sentChildInfoEvent(3002);
            }

            public void saveAndFinish(ApiResponse<ResultModifyChildInfo> response) {
                saveLocally(response);
                finish();
            }

            // Errors are left to the base callback.
            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });

    }
}
