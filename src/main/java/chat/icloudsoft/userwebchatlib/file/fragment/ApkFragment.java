/*
 * Fragment that lists FileBean entries in a ListView backed by ApkListAdapter. onCreateView
 * inflates the layout and finds the list, and onActivityCreated then builds the adapter and
 * attaches an ApkItemClickListener built with this fragment. setFiles passes new data to the
 * adapter only once it exists, so any call made before onActivityCreated is dropped. The click
 * listener field is package-visible and is only set through setOnFileClickListener.
 */
package chat.icloudsoft.userwebchatlib.file.fragment;

import android.os.Bundle;
import android.support.annotation.ae;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.bean.FileBean;
import chat.icloudsoft.userwebchatlib.file.adapter.ApkListAdapter;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.util.List;

/**
 * 描述: App后缀为apk的fragment
 */


public class ApkFragment extends Fragment {
    ListView listView;
    ApkListAdapter adapter;
    private static String TAG = ApkFragment.class.getSimpleName();
    private List<FileBean> fileList;
    OnApkFileClickListener listener;

    @ae
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied, and
        // container goes unused.
        View view = View.inflate(getActivity(), R.layout.fragment_apk_layout, null);
        listView = (ListView) view.findViewById(R.id.fragment_apk_layout_listview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fileList is never assigned in this class, so the adapter starts with a null list and
        // gets data later through setFiles.
        adapter = new ApkListAdapter(getActivity(), fileList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ApkItemClickListener(this));
        LogUtil.showLogI(TAG, "data" + TAG);
    }

    public void setFiles(List<FileBean> datalies) {
        // adapter stays null until onActivityCreated, so data passed earlier is neither shown nor
        // stored.
        if (adapter != null) {
            LogUtil.showLogI(TAG, "mAdapter:" + adapter);
            adapter.setData(datalies);
        }
    }

    public void setOnFileClickListener(OnApkFileClickListener listener) {
        // A null listener is ignored, which leaves any earlier listener in place.
        if (listener != null) {
            this.listener = listener;
        }

    }

    public interface OnApkFileClickListener {
        public void onFileClick(FileBean fileBean);
    }
}
