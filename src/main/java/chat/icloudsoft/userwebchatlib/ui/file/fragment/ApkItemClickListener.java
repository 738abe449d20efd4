/*
 * Forwards a tapped row's item, cast to FileBean, to the fragment's listener field. The field is
 * read at click time, so a listener set later still hears taps, and with no listener the tap is
 * ignored.
 */
package chat.icloudsoft.userwebchatlib.ui.file.fragment;

import android.view.View;
import android.widget.AdapterView;

import chat.icloudsoft.userwebchatlib.bean.FileBean;

/**
 * A tapped file of the list is handed to the fragment's listener.
 */
class ApkItemClickListener implements AdapterView.OnItemClickListener {
    private final ApkFragment mFragment;

    ApkItemClickListener(ApkFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFragment.listener != null) {
            mFragment.listener.onFileClick((FileBean) parent.getAdapter().getItem(position));
        }
    }
}
