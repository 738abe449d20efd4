/*
 * Edits one child's nickname on top of ModifyNameActivity, which drives the input and calls the
 * hooks overridden here. initInput loads the child from the "childId" extra and finishes when it
 * is missing. The nickname may be at most 8 characters, all of them Chinese characters or letters.
 * On a successful ChildApi update the cached Child gets the new nickname, is saved and posts event
 * 3002; the success toast and closing happen only when the screen is not already finishing.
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
 * @Description: 修改宝宝昵称界面
 */
public class ModifyBabyNickNameActivity extends ModifyNameActivity {

    /**
     * Set in initInput and read by getInitialName and saveName.
     */
    private Child child;

    public static void start(Context context, long childId) {
        Intent intent = new Intent(context, ModifyBabyNickNameActivity.class);
        intent.putExtra("childId", childId);
        context.startActivity(intent);
    }

    @Override
    protected void initInput() {
        long childId = getIntent().getLongExtra("childId", -1);
        child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            finish();
            return;
        }
        // Base input setup runs only once the child is known to exist.
        super.initInput();
        setTitle(getString(R.string.dq));
    }

    /**
     * Adds nothing to the base teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getInitialName() {
        return child.getNickName();
    }

    @Override
    protected int getMaxLength() {
        return 8;
    }

    @Override
    protected String getHint() {
        return getString(R.string.fl);
    }

    /**
     * Empty text fails with the same message used as the hint; otherwise every character must be
     * Chinese or a letter, so "Mimi" passes and "Mimi1" fails.
     */
    @Override
    protected boolean checkName(String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToast(R.string.fl);
            return false;
        }
        if (!StringUtils.isChineseOrLetter(name)) {
            ToastUtils.showToast(R.string.iw);
            return false;
        }
        return true;
    }

    @Override
    protected void saveName(final String name) {
        // Both success paths store the nickname locally; only onSuccess shows the toast and closes
        // the screen.
        ChildApi.updateNickName(this, child.getId(), name, new TypedApiCallback<ResultModifyChildInfo>() {

            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                saveAndFinish(response);
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<ResultModifyChildInfo> response) {
                saveLocally(response);
            }

            public void saveLocally(ApiResponse<ResultModifyChildInfo> response) {
                child.setNickName(name);
                child.saveSelf();
                child.sentChildInfoEvent(3002);
            }

            public void saveAndFinish(ApiResponse<ResultModifyChildInfo> response) {
                saveLocally(response);
                ToastUtils.showToast(R.string.k7);
                finish();
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }
        });

    }
}
