package chat.icloudsoft.userwebchatlib.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import chat.icloudsoft.userwebchatlib.utils.TextUtil;

/**
 * Empty input shows the attachment icon, text shows the send button in its place;
 * SendButttonFlag tells which of the two is shown.
 */
class InputTextWatcher implements TextWatcher {
    private final SessionDetailsActivity mActivity;

    InputTextWatcher(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // TextUtils.isEmpty covers null and length zero; the string is then also passed to
        // TextUtil.isEmpty, so text that this second test treats as empty still shows the
        // attachment icon.
        if (TextUtils.isEmpty(s) || TextUtil.isEmpty(s.toString())) {
            mActivity.mIvAttachment.setVisibility(View.VISIBLE);
            mActivity.mBtnSend.setVisibility(View.GONE);
            mActivity.SendButttonFlag = false;
        } else {
            mActivity.mIvAttachment.setVisibility(View.GONE);
            mActivity.mBtnSend.setVisibility(View.VISIBLE);
            mActivity.SendButttonFlag = true;
        }
    }
}
