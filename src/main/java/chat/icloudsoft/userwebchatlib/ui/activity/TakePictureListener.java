package chat.icloudsoft.userwebchatlib.ui.activity;

import java.io.File;

import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentOneFragment;

/**
 * The picture got from the attachment panel is sent.
 */
class TakePictureListener implements AttachmentOneFragment.TakePictureListener {
    private final SessionDetailsActivity mActivity;

    TakePictureListener(SessionDetailsActivity activity) {
        mActivity = activity;
    }

    @Override
    public void PicSuccess(File file) {
        mActivity.SendingImage(file);
    }
}
