package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;

import java.util.List;

import chat.icloudsoft.userwebchatlib.bean.FileBean;

/**
 * The files of the "Apk" tab of the file list.
 */
public class ApkAdapter extends BaseFileAdapter {
    public ApkAdapter(Context context, List<FileBean> files) {
        super(context, files);
    }
}
