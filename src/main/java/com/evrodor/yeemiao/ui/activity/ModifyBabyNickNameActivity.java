/*
 * Edits a child's nickname through the ModifyNameActivity template. initUI loads the child from
 * the "child_id" extra and closes the screen if there is none; otherwise it finishes the base
 * setup and sets the title. Names must be non-empty, made of Chinese characters or letters, and at
 * most 8 long. A successful server update is copied onto the local child, saved, and announced
 * with a child-info event before a toast and finish.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;

public class ModifyBabyNickNameActivity extends ModifyNameActivity {
    private Child child;

    @Override
    protected void initUI() {
        long childid = getIntent().getLongExtra("child_id", -1);
        // A missing extra becomes -1; whenever getChild returns null the screen closes before the
        // base UI is built.
        child = getUser().getChild(childid);
        if (child == null) {
            finish();
        } else {
            super.initUI();
            setTitle(getString(R.string.change_baby_nick_name));
        }
    }

    @Override
    protected int getNameMaxLength() {
        // Fixed at 8, unlike the real-name screen, which may lower its limit to 6.
        return 8;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getDefaultName() {
        return child.getNickName();
    }

    @Override
    protected String getNameHint() {
        return getString(R.string.enter_baby_nick);
    }

    @Override
    protected boolean checkName(String name) {
        // Empty input and bad characters each show their own toast, then reach the shared return
        // false at the end.
        if (StringUtils.isEmpty(name)) {
            ToastMaster.shortToast(R.string.enter_baby_nick);
        } else if (!StringUtils.isChineseCharacterOrLetter(name)) {
            ToastMaster.shortToast(R.string.incorrect_baby_nick_character);
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onSubmit(final String name) {
        // The child's nickname is changed locally only after the server confirms; on error nothing
        // is stored and the screen stays open.
        API.updateChildNickName(this, child.getId(), name, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse data) {
                child.setNickName(name);
                child.saveSelf();
                child.sentChildInfoEvent(2);
                ToastMaster.shortToast(R.string.modify_successful);
                finish();
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
            }
        });
    }

    public static void launch(Context context, long childid) {
        Intent intent = new Intent(context, ModifyBabyNickNameActivity.class);
        intent.putExtra("child_id", childid);
        context.startActivity(intent);
    }
}
