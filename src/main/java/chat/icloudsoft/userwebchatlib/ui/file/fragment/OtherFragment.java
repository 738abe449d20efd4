/*
 * Lists files in a ListView backed by OtherAdapter, with taps handled by OtherItemClickListener,
 * which receives this fragment. setFiles pushes new data into the adapter, but only once
 * onActivityCreated has built it.
 */
package chat.icloudsoft.userwebchatlib.ui.file.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.bean.FileBean;
import chat.icloudsoft.userwebchatlib.ui.file.adapter.OtherAdapter;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.util.List;

public class OtherFragment extends Fragment {
    private static String TAG = OtherFragment.class.getSimpleName();
    OtherAdapter adapter;
    private List<FileBean> files;
    ListView listView;
    OnOtherClickListener listener;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent and ignores the passed inflater and container, so the root's
        // layout_ attributes do not apply.
        View viewLayout = View.inflate(getActivity(), R.layout.fragment_other_layout, null);
        listView = (ListView)viewLayout.findViewById(R.id.fragment_other_layout_listview);
        return viewLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and click listener are attached only after the activity is created, so
        // listView from onCreateView is already set.
        adapter = new OtherAdapter(getActivity(), files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OtherItemClickListener(this));
    }

    public void setOnOtherClickListener(OnOtherClickListener listener){
        // Passing null leaves the current listener in place.
        if(null != listener){
            this.listener = listener;
        }
    }

    public void setFiles(List<FileBean> files){
        // Before the adapter exists, the list is neither stored nor shown.
        if(null != adapter) {
            LogUtil.showLogI(TAG, "mAdapter:" + adapter);
            adapter.setData(files);
        }
    }

    public interface OnOtherClickListener{
        public void onFileClick(FileBean otherBean);
    }
}
