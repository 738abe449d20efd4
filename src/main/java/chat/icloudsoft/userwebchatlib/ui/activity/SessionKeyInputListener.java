package chat.icloudsoft.userwebchatlib.ui.activity;

import android.view.View;

import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;

/**
 * A tap that hides the keyboard (outside the input, in the upper part of the screen) closes the
 * emoji and attachment panels too.
 */
class SessionKeyInputListener implements BaseActivity.OnKeyInputListener {
    private final SessionDetailsActivity mActivity;

    SessionKeyInputListener(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onKeyInput(boolean hideKey) {
        if (hideKey) {
            mActivity.mFlEmojiContent.setVisibility(View.GONE);
            mActivity.mFlAttachmentContent.setVisibility(View.GONE);
            mActivity.EmnojiSwitchFlag = false;
            mActivity.AttachSwitchFlag = false;
        }
    }
}
