package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * The emoji pages (one grid view each) of the emoji keyboard.
 */
public class EmojiPagerAdapter extends PagerAdapter {
    private final List<View> mViews;
    private final JazzyViewPager mJazzy;

    public EmojiPagerAdapter(List<View> views, JazzyViewPager jazzy) {
        mViews = views;
        mJazzy = jazzy;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so identity is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        mJazzy.setObjectForPosition(view, position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
