package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.callback.MessCallBack;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.local.MessageDao;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

/**
 * A message of the customer service: stored, added to the list and, unless the emoji or
 * attachment panel is open, scrolled into view.
 */
class MessageReceiveListener implements MessCallBack<MessBean> {
    private static final String TAG = "MessageReceiveListener";
    private final SessionDetailsActivity mActivity;

    MessageReceiveListener(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSuccess(final MessBean message) {
        if (message == null) {
            return;
        }
        // The message is saved before any UI work, so it is stored even when the activity's list
        // is already gone.
        MessageDao.saveMessage(message);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null list or view skips only the display step.
                if (mActivity.mList == null || mActivity.mListView == null) {
                    return;
                }
                mActivity.mList.add(message);
                LogUtil.showLogI(TAG, "message:" + message.getImcc().getResponse().getMessage().getContent());
                // The new item's index is the size minus one; for example, the fifth message is
                // inserted at index 4.
                mActivity.mAdapter.notifyItemInserted(mActivity.mList.size() - 1);
                if (mActivity.EmnojiSwitchFlag || mActivity.AttachSwitchFlag) {
                    return;
                }
                mActivity.mListView.scrollToPosition(mActivity.mList.size() - 1);
            }
        });
    }
}
