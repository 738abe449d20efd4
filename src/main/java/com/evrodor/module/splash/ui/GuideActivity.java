/*
 * Shows the onboarding pages in a ViewPager with a dot indicator. When either of its two buttons
 * is tapped, it moves on to the main screen if a token exists, or to login otherwise. Pages come
 * from PAGE_CLASS_NAMES: the adapter creates each fragment by class name, and the indicator's dot
 * count and selected dot follow the same array. onCreate registers the activity with the app
 * service and marks the guide as shown before any page appears.
 */
package com.evrodor.module.splash.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.common.widget.ColorIndicator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * The order here is the page order, so page 0 is GuidePageFourFragment (layout i6) and the
     * last page is GuidePageOneFragment (layout i9). Fragment.instantiate builds them by name,
     * which is why the page classes are public static with no-argument constructors.
     */
    private static final String[] PAGE_CLASS_NAMES = new String[]{
            GuideActivity.GuidePageFourFragment.class.getName(),
            GuideActivity.GuidePageThreeFragment.class.getName(),
            GuidePageTwoFragment.class.getName(),
            GuidePageOneFragment.class.getName()};
    private ViewPager viewPager;
    private ColorIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarEnabled(false);
        setContentView(R.layout.be);
        getAppService().registerActivity(this);
        // Marked as soon as the guide opens, not when the user finishes it.
        getYeemiaoApp().getAppComponent().markGuideShown();
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.aox);
        indicator = (ColorIndicator) findViewById(R.id.t0);

        findViewById(R.id.adb).setOnClickListener(this);
        findViewById(R.id.a10).setOnClickListener(this);

        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // The dot count comes from the same array as getCount, so adding a page class updates
        // both.
        indicator.setIndicatorNum(PAGE_CLASS_NAMES.length);
        // Both states use the same colour and differ only in alpha: 0x7D for unselected dots and
        // 0xFF for the selected one.
        indicator.setNormalColor(0x7DA0DA3A);
        indicator.setSelectedColor(0xFFA0DA3A);
        indicator.setIndicatorPadding(getResources().getDimension(R.dimen.cf));
        indicator.setIndicatorSize(getResources().getDimension(R.dimen.cf));
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both buttons registered above lead here. The target depends only on whether a token
        // exists.
        if (AccountManager.getInstance().getUser().isTokenExist()) {
            MainRouter.openMainClearStack(this, false);
        } else {
            showLoading();
            LoginRouter.openLogin(this);
        }
    }


    private class GuidePagerAdapter extends FragmentPagerAdapter {
        private GuidePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for positions whose fragment the manager does
            // not already hold. position runs from 0 to getCount() - 1.
            return Fragment.instantiate(GuideActivity.this, PAGE_CLASS_NAMES[position]);
        }

        @Override
        public int getCount() {
            return PAGE_CLASS_NAMES.length;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moves the selected dot to the current page. A position past the end of the array would
        // hide the indicator instead.
        if (position >= PAGE_CLASS_NAMES.length) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            indicator.setSelectedIndex(position);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public static class GuidePageOneFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with no parent, so the ViewPager attaches the returned view itself.
            return inflater.inflate(R.layout.i9, null);
        }
    }

    public static class GuidePageTwoFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.i8, null);
        }
    }

    public static class GuidePageThreeFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.i7, null);
        }
    }

    public static class GuidePageFourFragment extends Fragment {

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return LayoutInflater.from(getActivity()).inflate(R.layout.i6, null);
        }
    }


    /**
     * A plain launch with no extras. Callers decide whether to finish themselves, as the privacy
     * policy screen does.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GuideActivity.class));
    }
}
