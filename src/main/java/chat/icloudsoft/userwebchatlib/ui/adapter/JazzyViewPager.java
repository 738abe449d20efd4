package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager of the emoji pages; its adapter tells it which page object stands at which position.
 */
public class JazzyViewPager extends ViewPager {
    private final Map<Integer, Object> mObjs = new HashMap<>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setObjectForPosition(Object obj, int position) {
        // A later object for the same position replaces the earlier one.
        mObjs.put(position, obj);
    }

    public View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        if (o == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (getAdapter() != null && getAdapter().isViewFromObject(v, o)) {
                return v;
            }
        }
        return null;
    }
}
