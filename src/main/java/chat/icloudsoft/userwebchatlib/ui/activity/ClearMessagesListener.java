/*
 * After the user confirms, deletes every stored message for all customer numbers, then empties the
 * shown list and refreshes the adapter so the screen matches storage.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.data.local.MessageDao;
import chat.icloudsoft.userwebchatlib.widget.ConfirmDialogHelper;

/**
 * Confirmed "clear all messages": the stored history and the list are emptied.
 */
class ClearMessagesListener implements ConfirmDialogHelper.OnConfirmListener {
    private final SessionDetailsActivity mActivity;

    ClearMessagesListener(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick() {
        MessageDao.clearMessages();
        mActivity.mList.clear();
        mActivity.mAdapter.notifyDataSetChanged();
    }
}
