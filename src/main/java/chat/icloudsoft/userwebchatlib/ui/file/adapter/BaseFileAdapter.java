/*
 * Backs a list view with its own copy of FileBean items, one plain TextView row per file. The
 * subclasses only add constructors, so every tab shares this row layout and data handling. setData
 * replaces the whole list and redraws.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import chat.icloudsoft.userwebchatlib.bean.FileBean;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;

/**
 * A list of files, one row each: the file's name and size. The item of a row is its FileBean.
 */
abstract class BaseFileAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * This is a private copy, so later changes to the caller's list are not seen until setData
     * runs again. A null list leaves it empty.
     */
    private final List<FileBean> mFiles = new ArrayList<>();

    BaseFileAdapter(Context context, List<FileBean> files) {
        mContext = context;
        if (files != null) {
            mFiles.addAll(files);
        }
    }

    public void setData(List<FileBean> files) {
        mFiles.clear();
        if (files != null) {
            mFiles.addAll(files);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public FileBean getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever setData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is always a TextView created below, so the cast holds. Only a new row
        // gets the padding and colour.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            int padding = AppUtil.dip2px(mContext, 12);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(Color.parseColor("#333333"));
        }
        FileBean bean = mFiles.get(position);
        // Only the last path segment is shown, followed by two spaces and the size formatted for
        // the device locale.
        row.setText(new File(bean.path).getName() + "  " + Formatter.formatFileSize(mContext, bean.size));
        return row;
    }
}
