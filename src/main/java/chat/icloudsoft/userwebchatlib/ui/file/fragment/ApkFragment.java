/*
 * Shows a list of files in a ListView through ApkAdapter, with item taps routed through
 * ApkItemClickListener, which receives this fragment. Data arrives later through setFiles, which
 * forwards it to the adapter.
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
import chat.icloudsoft.userwebchatlib.ui.file.adapter.ApkAdapter;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

import java.util.List;

public class ApkFragment extends Fragment {
    private static String TAG = ApkFragment.class.getSimpleName();
    ListView listView;
    ApkAdapter adapter;
    private List<FileBean> files;
    OnApkClickListener listener;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's layout_ attributes are not applied,
        // and the inflater and container go unused.
        View viewLayout = View.inflate(getActivity(), R.layout.fragment_apk_layout, null);
        listView = (ListView)viewLayout.findViewById(R.id.fragment_apk_layout_listview);
        return viewLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter only exists from here on. setFiles calls made earlier are ignored, since the
        // list is not kept.
        adapter = new ApkAdapter(getActivity(), files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ApkItemClickListener(this));
        LogUtil.showLogI(TAG, "data" + TAG);
    }

    public void setFiles(List<FileBean> files){
        if(null != adapter) {
            LogUtil.showLogI(TAG, "mAdapter:" + adapter);
            adapter.setData(files);
        }
    }

    public void setOnApkClickListener(OnApkClickListener listener){
        // A null argument is ignored, so a listener once set cannot be cleared this way.
        if(null != listener){
            this.listener = listener;
        }
    }

    public interface OnApkClickListener{
        public void onFileClick(FileBean apkBean);
    }
}
