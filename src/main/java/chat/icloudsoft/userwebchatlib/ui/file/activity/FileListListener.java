package chat.icloudsoft.userwebchatlib.ui.file.activity;

import chat.icloudsoft.userwebchatlib.ui.file.adapter.FilePagerAdapter;

/**
 * The file lists are ready: the loading dialog closes.
 */
class FileListListener implements FilePagerAdapter.OnFileListListener {
    private final FileActivity mActivity;

    FileListListener(FileActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFileListLoaded() {
        if (mActivity.loadingDialog != null && mActivity.loadingDialog.isShowing()) {
            mActivity.loadingDialog.dismiss();
        }
    }
}
