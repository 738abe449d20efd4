/*
 * Inflates attachment_two_view_pager_layout as its view and does nothing else; it registers no
 * listeners and holds no state.
 */
package chat.icloudsoft.userwebchatlib.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chat.icloudsoft.userwebchatlib.R;

public class AttachmentTwoFragment extends Fragment {
    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the framework attaches it to the container.
        View rootView = View.inflate(getActivity(), R.layout.attachment_two_view_pager_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
