package chat.icloudsoft.userwebchatlib.ui.file.activity;

import android.content.Intent;

import chat.icloudsoft.userwebchatlib.bean.FileBean;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.file.adapter.FilePagerAdapter;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.Constant;

/**
 * The file tapped is handed to the chat page (local broadcast with its path, which the chat page
 * sends) and the file list closes.
 */
class FileTabListener implements FilePagerAdapter.OnFileTabListener {
    private final FileActivity mActivity;

    FileTabListener(FileActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFileClick(FileBean bean) {
        if (FileActivity.fileListener != null) {
            FileActivity.fileListener.onFileSelected(bean);
        }
        Intent intent = new Intent("BROADCAST_RECEIVER_FILE_ACTION_KEY");
        intent.putExtra(Constant.BROADCAST_RECEIVER_File_Path, bean.path);
        BaseActivity.sendLocalBroadcast(intent);
        ActivityManager.popStackActivity(mActivity);
    }
}
