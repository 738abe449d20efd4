/*
 * Rows for the other tab. All list behaviour comes from BaseFileAdapter, and only the constructor
 * is added here.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;

import java.util.List;

import chat.icloudsoft.userwebchatlib.bean.FileBean;

/**
 * The files of the "Other" tab of the file list.
 */
public class OtherAdapter extends BaseFileAdapter {
    public OtherAdapter(Context context, List<FileBean> files) {
        super(context, files);
    }
}
