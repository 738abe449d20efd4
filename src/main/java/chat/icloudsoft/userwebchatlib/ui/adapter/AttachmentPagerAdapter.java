package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the attachment panel. The fragments are added to the pager by the activity's own
 * transaction; a page is the fragment, shown by its view.
 */
public class AttachmentPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<Fragment> mFragments;

    public AttachmentPagerAdapter(Context context, List<Fragment> fragments) {
        mContext = context;
        mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return mFragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A fragment whose view is not yet created returns null here and so matches no child.
        return ((Fragment) object).getView() == view;
    }
}
