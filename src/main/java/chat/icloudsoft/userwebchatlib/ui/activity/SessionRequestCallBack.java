package chat.icloudsoft.userwebchatlib.ui.activity;

import chat.icloudsoft.userwebchatlib.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

/**
 * Hears every xml document the chat server sends on the socket: a document carrying a
 * cache-sequence stores it (the next messages and a later session go on from it); the loading
 * dialog closes once the server has answered. A broken socket closes the dialog with a note.
 */
class SessionRequestCallBack implements RequestCallBack<String> {
    private static final String TAG = "SessionRequestCallBack";
    private final SessionDetailsActivity mActivity;

    SessionRequestCallBack(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSuccess(String data) {
        try {
            String sequence = XmlTool.analyzeNodeText(data, "cache-sequence");
            // A null, empty or blank node leaves the stored sequence as it was; any other value is
            // stored trimmed.
            if (sequence != null && !TextUtil.isEmpty(sequence.trim())) {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, sequence.trim());
            }
        } catch (Exception e) {
            LogUtil.showLogI(TAG, "not an xml document:" + data);
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity.mSmallDialog != null && mActivity.mSmallDialog.isShowing()) {
                    mActivity.mSmallDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onFaile(int type, final String mess) {
        // The failure's type and mess are not shown; the user sees one fixed toast after the
        // dialog closes.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity.mSmallDialog != null && mActivity.mSmallDialog.isShowing()) {
                    mActivity.mSmallDialog.dismiss();
                }
                mActivity.showToast("连接客服失败,请稍后再试");
            }
        });
    }
}
