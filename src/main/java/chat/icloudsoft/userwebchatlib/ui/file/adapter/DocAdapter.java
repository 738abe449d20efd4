/*
 * Rows for the document tab. All list behaviour comes from BaseFileAdapter, and only the
 * constructor is added here.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;

import java.util.List;

import chat.icloudsoft.userwebchatlib.bean.FileBean;

/**
 * The files of the "Doc" tab of the file list.
 */
public class DocAdapter extends BaseFileAdapter {
    public DocAdapter(Context context, List<FileBean> files) {
        super(context, files);
    }
}
