/*
 * Edits a child's real name on top of the shared ModifyNameActivity screen, supplying its title,
 * default text, hint, length limit, validation and submit action. initUI looks the child up by the
 * "child_id" extra and finishes when none is found. The length limit and the allowed characters
 * both depend on child.editSyncChildNameable(): 6 Chinese-only characters when it is true,
 * otherwise 8 Chinese characters or letters. A successful update saves the new name locally, sends
 * a child-info event and closes the screen.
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

public class ModifyBabyNameActivity extends ModifyNameActivity {

    private Child child;

    @Override
    protected void initUI() {
        // When the extra is missing, -1 is passed to getChild, and any null result closes the
        // screen.
        long childid = getIntent().getLongExtra("child_id", -1);
        child = getUser().getChild(childid);
        if (child == null) {
            finish();
        } else {
            // The base setup runs only after child is known, since getDefaultName and checkName
            // dereference it.
            super.initUI();
            setTitle(getString(R.string.change_baby_name));
        }
    }

    @Override
    protected int getNameMaxLength() {
        // The null check lets this return 8 even before child is set.
        return child != null && child.editSyncChildNameable() ? 6 : 8;
    }

    @Override
    protected String getDefaultName() {
        return child.getName();
    }

    @Override
    protected String getNameHint() {
        return getString(R.string.enter_baby_real_name);
    }

    @Override
    protected boolean checkName(String name) {
        // An empty name shows a toast and falls through to the final return false.
        if (StringUtils.isEmpty(name)) {
            ToastMaster.shortToast(R.string.enter_baby_name);
        } else {
            if (child.editSyncChildNameable()) {
                if (!StringUtils.isChineseCharacter(name)) {
                    ToastMaster.shortToast(R.string.incorrect_baby_name_only_chinese_character);
                    return false;
                }
            } else if (!StringUtils.isChineseCharacterOrLetter(name)) {
                ToastMaster.shortToast(R.string.incorrect_baby_name_character);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onSubmit(final String name) {
        // Local state changes only inside onSuccess, so a failed request leaves the stored child
        // unchanged.
        API.updateChildName(this, child.getId(), name, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse data) {
                child.setName(name);
                child.saveSelf();
                // Event code 2 is the same one the nickname and sex screens send after a
                // successful update.
                child.sentChildInfoEvent(2);
                finish();
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
            }
        });
    }

    public static void launch(Context context, long childid) {
        Intent intent = new Intent(context, ModifyBabyNameActivity.class);
        intent.putExtra("child_id", childid);
        context.startActivity(intent);
    }
}
