/*
 * Lets the user change their own nickname through the ModifyNameActivity template. Names may be up
 * to 16 characters and may contain only Chinese characters or letters. When the server accepts the
 * change, the nickname it returns is stored locally, or the submitted name when the response has
 * no data, and then a toast is shown and the screen closes.
 */
package com.evrodor.yeemiao.ui.activity;

import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ModifyUserInfoResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;

public class ModifyUserNicknameActivity extends ModifyNameActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_info);
    }

    @Override
    protected int getNameMaxLength() {
        return 16;
    }

    @Override
    protected String getDefaultName() {
        // The user's current nickname is used as the starting text.
        return getUser().getNickName();
    }

    @Override
    protected String getNameHint() {
        return getString(R.string.enter_unick);
    }

    @Override
    protected boolean checkName(String name) {
        // Each rejected case shows its own toast and then reaches the shared return false.
        if (StringUtils.isEmpty(name)) {
            ToastMaster.shortToast(R.string.enter_unick);
        } else if (!StringUtils.isChineseCharacterOrLetter(name)) {
            ToastMaster.shortToast(R.string.incorrect_username_character);
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onSubmit(final String name) {
        API.modifyUserNickName(this, name, new ResponseListener<ModifyUserInfoResponse>() {
            @Override
            public void onSuccess(ModifyUserInfoResponse data) {
                // The nickname returned by the server is stored when the response has data, so the
                // locally stored value matches what the server keeps.
                if (data.getData() != null) {
                    getUser().storeNickName(data.getData().nickname);
                } else {
                    getUser().storeNickName(name);
                }
                ToastMaster.shortToast(R.string.modify_successful);
                finish();
            }
        });
    }
}
