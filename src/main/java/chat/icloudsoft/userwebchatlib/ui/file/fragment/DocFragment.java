/*
 * Lists document files in a ListView backed by DocAdapter. setFiles replaces the data once the
 * adapter exists, and DocItemClickListener, given this fragment, handles taps.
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
import chat.icloudsoft.userwebchatlib.ui.file.adapter.DocAdapter;

import java.util.List;

public class DocFragment extends Fragment {
    private static String TAG = DocFragment.class.getSimpleName();
    private DocAdapter adapter;
    private List<FileBean> files;
    ListView listView;
    OnDocClickListener listener;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the inflater and container are unused and the root's layout_
        // attributes are ignored.
        View viewLayout = View.inflate(getActivity(), R.layout.fragment_doc_layout, null);
        listView = (ListView)viewLayout.findViewById(R.id.fragment_doc_layout_listview);
        return viewLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after the view, so listView is already set. Until then setFiles has no adapter,
        // and its list is dropped.
        adapter = new DocAdapter(getActivity(), files);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DocItemClickListener(this));
    }

    public void setFiles(List<FileBean> files){
        if(null != adapter) {
            adapter.setData(files);
        }
    }


    public void setOnDocClickListener(OnDocClickListener listener){
        // Null is ignored, so a registered listener stays until another non-null one replaces it.
        if(null != listener){
            this.listener = listener;
        }
    }

    public interface OnDocClickListener{
        public void onFileClick(FileBean docBean);
    }
}
