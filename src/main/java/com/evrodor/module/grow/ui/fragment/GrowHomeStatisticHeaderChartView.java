/*
 * Header view that pages through growth charts for one child. bind looks up the child's birth
 * date, builds one fragment per ResultGraphOrder, gives them to a ViewPager through
 * ChartPagerAdapter, and sets up a page indicator that follows the selected page. Type codes 5200,
 * 4600 and 4500 get their dedicated graph fragments with one shared argument bundle. Any other
 * type gets a GrowthChartFragment carrying the order itself. setPath should be called before bind,
 * because the path is put into the bundle when the fragments are built.
 */
package com.evrodor.module.grow.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.widget.ColorIndicator;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.ResultGraphOrder;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class GrowHomeStatisticHeaderChartView extends FrameLayout {


    /**
     * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged drops and recreates all
     * pages. Without it, the pager would keep showing the old fragments after setFragments swaps
     * the list.
     */
    public static class ChartPagerAdapter extends FragmentStatePagerAdapter {

        private List<BaseFragment> fragments = new ArrayList<>();

        ChartPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The list is stored by reference, not copied.
         */
        void setFragments(List<BaseFragment> fragments) {
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    private ViewPager pager;
    private ChartPagerAdapter adapter;
    private ColorIndicator indicator;

    private long childId;
    private String childBirth;
    private UrlBuilder path;

    public GrowHomeStatisticHeaderChartView(Context context) {
        super(context);
        initView();
    }

    public GrowHomeStatisticHeaderChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GrowHomeStatisticHeaderChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.i4, this);
        pager = (ViewPager) findViewById(R.id.aox);
        indicator = (ColorIndicator) findViewById(R.id.t0);

        adjustPagerHeight();
    }

    /**
     * Sets the pager's height in pixels to the sum of two dimension resources, for example 200
     * plus 40 gives 240.
     */
    private void adjustPagerHeight() {
        ViewGroup.LayoutParams params = pager.getLayoutParams();
        params.height = (int) (this.getContext().getResources().getDimension(R.dimen.f0) + this.getContext().getResources().getDimension(R.dimen.c_));
        pager.setLayoutParams(params);
    }

    public void setPath(UrlBuilder path) {
        this.path = path;
    }

    /**
     * The fragment manager is used only when the adapter is first created. Later calls reuse that
     * adapter and only replace its fragments.
     */
    public void bind(long cId, List<ResultGraphOrder> orders, FragmentManager fm) {
        childId = cId;
        // Must run before buildFragments so the bundle gets this child's birth date. If the child
        // is not found, childBirth keeps its previous value.
        loadChildInfo(Long.valueOf(childId));
        if (adapter == null) {
            adapter = new ChartPagerAdapter(fm);
            pager.setAdapter(adapter);
        }
        adapter.setFragments(buildFragments(orders));

        int count = adapter.getCount();
        // Exactly one page hides the indicator. Any other count, including 0 when there are no
        // orders, sets the indicator to that count and shows it.
        if (count == 1) {
            indicator.setVisibility(GONE);
        } else {
            indicator.setIndicatorNum(count);
            indicator.setNormalColor(getResources().getColor(R.color.c2));
            indicator.setSelectedColor(getResources().getColor(R.color.e0));
            indicator.setIndicatorLongRect(true);
            indicator.setIndicatorPadding(getResources().getDimension(R.dimen.f7));
            indicator.setIndicatorSize(getResources().getDimension(R.dimen.ey));
            indicator.setVisibility(VISIBLE);
        }

        // Keeps the indicator's current index in step with the pager.
        pager.addOnPageChangeListener(pageChangeListener);
    }

    private List<BaseFragment> buildFragments(List<ResultGraphOrder> orders) {
        List<BaseFragment> fragments = new ArrayList<>();

        if (orders == null || orders.size() == 0) {
            return fragments;
        }

        // One bundle is shared by every dedicated fragment, so all of them read the same child id,
        // birth date and path.
        Bundle bundle = new Bundle();
        bundle.putLong("childId", childId);
        bundle.putString("childBirth", childBirth);
        bundle.putSerializable("path", path);

        BaseFragment fragment = null;

        for (int i = 0; i < orders.size(); i++) {
            ResultGraphOrder order = orders.get(i);
            switch (order.typeCode) {
                case 5200:
                    fragment = new GraphFragment5200();
                    fragment.setArguments(bundle);
                    break;
                case 4600:
                    fragment = new GraphFragment4600();
                    fragment.setArguments(bundle);
                    break;
                case 4500:
                    fragment = new GraphFragment4500();
                    fragment.setArguments(bundle);
                    break;
                // Other type codes get a GrowthChartFragment with a separate bundle that holds
                // only the order, with no child id or birth date.
                default:
                    fragment = new GrowthChartFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("result_graph_order", order);
                    fragment.setArguments(b);
                    break;
            }
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * Reads the child from the current user's account. childId is replaced by the child's own id,
     * and childBirth is set to its birthday.
     */
    private void loadChildInfo(Long cId) {
        Child c = AccountManager.getInstance().getUser().getChild(cId);
        if (c != null) {
            childId = c.getId();
            childBirth = c.getBirthday();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        // Selecting a page also makes the indicator visible, even if bind hid it.
        @Override
        public void onPageSelected(int position) {
            indicator.setCurrentIndex(position);
            indicator.setVisibility(VISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

}
