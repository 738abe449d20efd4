/*
 * Fragment that lists FileBean entries in a ListView backed by DocListAdapter. The view is
 * inflated in onCreateView, and the adapter and a DocItemClickListener built with this fragment
 * are attached in onActivityCreated. setFiles only reaches the adapter after that point, so
 * earlier data is dropped.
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
import chat.icloudsoft.userwebchatlib.file.adapter.DocListAdapter;

import java.util.List;

/**
 * 描述: 文件Fragment
 */

public class DocFragment extends Fragment {

    private static String TAG = DocFragment.class.getSimpleName();
    ListView listView;
    private DocListAdapter adapter;
    private List<FileBean> fileList;
    OnDocFileClickListener listener;

    @ae
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied.
        View view = View.inflate(getActivity(), R.layout.fragment_doc_layout, null);
        listView = (ListView) view.findViewById(R.id.fragment_doc_layout_listview);
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // fileList is never assigned here, so the adapter starts with a null list until setFiles
        // supplies data.
        adapter = new DocListAdapter(getActivity(), fileList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DocItemClickListener(this));
    }

    public void setFiles(List<FileBean> datalies) {
        // adapter is null before onActivityCreated, so data passed earlier is discarded without
        // being kept.
        if (adapter != null) {
            adapter.setData(datalies);
        }
    }

    public void setOnFileClickListener(OnDocFileClickListener listener) {
        // A null argument leaves the current listener unchanged.
        if (listener != null) {
            this.listener = listener;
        }
    }

    public interface OnDocFileClickListener {
        public void onFileClick(FileBean fileBean);
    }

}
