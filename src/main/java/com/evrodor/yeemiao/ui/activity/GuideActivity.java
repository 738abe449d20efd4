/*
 * Shows the guide pages: a ViewPager backed by the three fragment classes named in PAGERS, each
 * created by class name, with an indicator image whose level follows the selected page. Opening
 * the screen records the guide version in Session. The last page's bottom image leaves the guide,
 * going to MainActivity when the user has a token and to LoginActivity otherwise. In both cases
 * this activity is finished.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnPageChange;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.Session;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.util.StatusBarUtils;
import com.evrodor.yeemiao.widget.IndicatorDrawable;

public class GuideActivity extends BaseActivity {

    /**
     * PAGERS sets both the page order and the page count used by the adapter and by the indicator.
     */
    private static final String[] PAGERS = {GuideFragment1.class.getName(), GuideFragment2.class.getName(), GuideFragment3.class.getName()};
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.indicator)
    ImageView mImageView;
    private GuidePagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.gray_c6c6c6));

        initUI();
        // The guide version is recorded in onCreate, so the guide counts as seen once it opens,
        // even if the user leaves before the last page.
        Session.getInstance().recordGuideVersion();
    }

    private void initUI() {
        ButterKnife.bind(this);

        mPagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mImageView = (ImageView) findViewById(R.id.indicator);
        // The indicator drawable gets the page count, and onPageSelected picks its state by image
        // level.
        mImageView.setImageDrawable(new IndicatorDrawable(this, PAGERS.length));
    }

    private class GuidePagerAdapter extends FragmentPagerAdapter {
        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragment.instantiate builds the fragment from its class name with the public
            // no-argument constructor, so each guide fragment must stay a public static class with
            // one.
            return Fragment.instantiate(GuideActivity.this, PAGERS[position]);
        }

        @Override
        public int getCount() {
            return PAGERS.length;
        }
    }

    @OnPageChange(R.id.view_pager)
    public void onPageSelected(int position) {
        // The level passed to the indicator equals the page index. For example, selecting the
        // third page sets level 2.
        if (position >= PAGERS.length) {
            mImageView.setVisibility(View.INVISIBLE);
        } else {
            mImageView.setImageLevel(position);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    public static class GuideFragment1 extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The layout is inflated with no parent, so the container's layout params do not apply
            // to its root.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.guide_1, null);
            return view;
        }
    }


    public static class GuideFragment2 extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.guide_2, null);
            return view;
        }
    }

    public static class GuideFragment3 extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.guide_3, null);
            View btn = view.findViewById(R.id.bottom_img);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored token decides whether the user goes straight to the main screen or
                    // to login.
                    if (YeemiaoApp.getInstance().getUser().isTokenExist()) {
                        Intent intent = new Intent(GuideFragment3.this.getActivity(), MainActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(GuideFragment3.this.getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                    // Finishing here means Back from the next screen does not return to the guide.
                    getActivity().finish();
                }
            });
            return view;
        }

    }
}
