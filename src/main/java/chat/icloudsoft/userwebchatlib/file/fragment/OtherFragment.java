/*
 * Fragment that lists FileBean entries in a ListView backed by OtherListAdapter. onCreateView
 * inflates the layout and finds the list, and onActivityCreated creates the adapter and sets an
 * OtherItemClickListener built with this fragment. setFiles forwards data to the adapter only once
 * it exists, so calls made before onActivityCreated are lost.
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
import chat.icloudsoft.userwebchatlib.file.adapter.OtherListAdapter;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.util.List;

/**
 * 描述: 其他
 */


public class OtherFragment extends Fragment {
    ListView listView;
    OtherListAdapter adapter;
    private static String TAG = OtherFragment.class.getSimpleName();
    private List<FileBean> fileList;
    OnOtherFileClickListener listener;

    @ae
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are ignored.
        View view = View.inflate(getActivity(), R.layout.fragment_other_layout, null);
        listView = (ListView) view.findViewById(R.id.fragment_other_layout_listview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fileList is never assigned in this class, so the adapter begins with a null list and is
        // filled later through setFiles.
        adapter = new OtherListAdapter(getActivity(), fileList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OtherItemClickListener(this));
    }

    public void setOnFileClickListener(OnOtherFileClickListener listener) {
        // A null listener is ignored, and any listener set earlier stays.
        if (listener != null) {
            this.listener = listener;
        }

    }

    public void setFiles(List<FileBean> datalies) {
        // Before onActivityCreated the adapter is null, so this call does nothing and the data is
        // not stored.
        if (adapter != null) {
            LogUtil.showLogI(TAG, "mAdapter:" + adapter);
            adapter.setData(datalies);
        }
    }

    public interface OnOtherFileClickListener {
        public void onFileClick(FileBean fileBean);
    }
}
