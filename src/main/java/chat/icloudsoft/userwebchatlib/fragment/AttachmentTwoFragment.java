/*
 * Static attachment page that only inflates its layout with a null parent; it wires no views or
 * listeners, and onActivityCreated does nothing beyond calling the superclass.
 */
package chat.icloudsoft.userwebchatlib.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.ae;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chat.icloudsoft.userwebchatlib.R;

public class AttachmentTwoFragment extends Fragment {

    @ae
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.attachment_two_view_pager_layout,null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
