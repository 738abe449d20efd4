/*
 * Builds a horizontal, scrollable row of title tabs from a string array and can link it to an
 * optional ViewPager. setTitles inflates one tab per title and tags each tab with its index. A tap
 * routes that index to the pager and then to the click listener. The pager's page changes come
 * back through onPageSelected, which highlights the matching tab, records the current item and
 * forwards the event. tabViews is shared state: tab highlighting and index lookup both depend on
 * its order matching the order of the titles.
 */
package chat.icloudsoft.userwebchatlib.widget.view;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;

import java.util.ArrayList;
import java.util.List;

/***
 * 头部自定义对象
 *
 * 此类的功能如下:
 * 1.实现简单，数据设置方便，只需要传入一个标题的数组即可
 * 2.可以选择viewpager,也可以不选
 * 3.当标题过多的时候，可以按指定的份数平均分配页面宽度
 */
public class TitleTabView extends HorizontalScrollView implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Optional; while it is null, selectPage does nothing and tabs are only highlighted by
     * setTitleItem or by a click with highlightSelected on.
     */
    private ViewPager viewPager;
    /**
     * Kept in the same order as rootLayout's children, so a tab's tag, its list index and its
     * title index are all the same number.
     */
    private List<View> tabViews;

    private LinearLayout rootLayout;
    /**
     * Written only in onPageSelected, so without a linked pager it stays 0.
     */
    private int currentItem;
    private OnTitleItemClickListener itemClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * When true, a click highlights the tapped tab at once instead of waiting for the pager's page
     * callback.
     */
    private boolean highlightSelected;

    public TitleTabView(Context context) {
        super(context);
        init();
    }

    public TitleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Makes rootLayout stretch to this view's width, which weighted tabs need in order to fill
        // the row.
        setFillViewport(true);
        LayoutInflater.from(getContext()).inflate(R.layout.title_cotent_layout, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.rootview);
    }

    /**
     * 设置标题
     */
    public void setTitles(int resId) {
        // A divider of 0 selects the equal-weight layout in setTitles.
        setTitles(getResources().getStringArray(resId), 0);
    }

    /**
     * 设置标题
     */
    public void setTitles(int resId, float dividernum) {
        setTitles(getResources().getStringArray(resId), dividernum);
    }

    /**
     * 设置标题
     */
    public void setTitles(String[] tabText, float dividernum) {
        // A null or empty title array is rejected with an exception instead of leaving an empty
        // row.
        if (tabText == null || tabText.length == 0) {
            throw new NullPointerException("no title");
        }
        // Old tabs are cleared from both the layout and the list before rebuilding, so indices
        // restart at 0.
        rootLayout.removeAllViews();
        if (null != tabViews && tabViews.size() > 0) tabViews.clear();
        if (tabViews == null) tabViews = new ArrayList<View>();
        for (int position = 0; position < tabText.length; position++) {
            //加载布局
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.title_tab_item, null);
            tabView.setTag(position);
            tabView.setOnClickListener(this);
            ((TextView) tabView.findViewById(R.id.title_tab_name)).setText(tabText[position]);
            rootLayout.addView(tabView);
            //设置宽度或权重
            if (null != tabView.getLayoutParams()) {
                if (dividernum > 0) {
                    // Before this view is laid out the page width is divided instead of
                    // getWidth(); e.g. a 1080px-wide view with dividernum 4 gives tabs of 270px
                    // each.
                    tabView.getLayoutParams().width = computeTabWidth(dividernum);
                } else {
                    // Zero width with weight 1 splits the row equally, e.g. three titles each take
                    // a third.
                    tabView.getLayoutParams().width = 0;
                    ((LinearLayout.LayoutParams) tabView.getLayoutParams()).weight = 1.0f;
                }
                // Setting the params again asks for a new layout pass so the new width takes
                // effect.
                tabView.setLayoutParams(tabView.getLayoutParams());
            }
            tabViews.add(tabView);
        }
    }

    /***
     * 标题宽度设定，其中除数字为平均分割的分数来设置宽度
     * HorizontalScrollView的填充类型为填满视图
     */
    private int computeTabWidth(float dividernum) {
        // With a 1080px width and a divider of 2.5, each tab is (int)(1080 / 2.5) = 432px.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return (int) (width / dividernum);
    }

    /**
     * 设置标题的点击监听
     */
    public void setItemClick(OnTitleItemClickListener l) {
        this.itemClickListener = l;
    }

    /**
     * 标题的点击事件
     */
    @Override
    public void onClick(View v) {
        // The tag set in setTitles is the tab's index, used here both for the pager and for the
        // listener.
        selectPage((Integer) v.getTag());
        if (highlightSelected) {
            setSelDivHight(v);
        }
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(v, (Integer) v.getTag());
        }
    }

    /***
     * 直接选中viewpager
     */
    public void selectPage(int position) {
        selectPage(position, false);
    }

    /***
     * 选中viewpager
     *
     * @param isSmoothScroll 是否平滑滚动到对应的页面位置
     */
    public void selectPage(int position, boolean isSmoothScroll) {
        if (this.viewPager != null) {
            // ViewPager calls onPageSelected only when the page actually changes, and that
            // callback does the highlighting.
            this.viewPager.setCurrentItem(position, isSmoothScroll);
        }
    }

    /***
     * 动态改变标题的高亮显示
     */
    public void setTitleItem(int position) {
        // Indices outside the tab list are ignored.
        if (position < this.tabViews.size() && position >= 0) {
            setSelDivHight(this.tabViews.get(position));
        }
    }

    /***
     * 设置指定的标题布局高亮
     */
    private void setSelDivHight(View selectView) {
        // Clears every tab first so that exactly one tab stays selected.
        for (int index = 0; index < tabViews.size(); index++) {
            tabViews.get(index).setSelected(false);
        }
        selectView.setSelected(true);
    }

    /***
     * 设置指定的标题布局高亮
     */
    private void setSelDivHight(int position) {
        for (int index = 0; index < tabViews.size(); index++) {
            if (index == position) {
                tabViews.get(index).setSelected(true);
            } else {
                tabViews.get(index).setSelected(false);
            }
        }
    }

    public int getCurrentItem() {
        return this.currentItem;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Replaces any listener already on the pager, so outside code should register through
        // setOnPageChangeListener to still get these events.
        this.viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Highlights and stores the position before forwarding, so the forwarded listener already
        // sees the new getCurrentItem value.
        setSelDivHight(position);
        this.currentItem = position;
        if (this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Interface definition for a callback to be invoked when a title is clicked.
     */
    public interface OnTitleItemClickListener {
        /***
         * 指定标题item的点击事件
         */
        void onItemClick(View view, int position);
    }

}
