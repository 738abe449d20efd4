/*
 * Shows two publish tabs in a pager, each a PublishFragment told which category code to use.
 * mString gives the tab titles and the page count, and mMap maps each page position to the code
 * put in the fragment's "valueCode" argument. Both are indexed by position, so they must keep the
 * same length and order. The indicator is bound after the adapter is set so it can read the titles
 * from it.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.PublishFragment;
import com.evrodor.yeemiao.util.collection.KeyValueMap;
import com.evrodor.yeemiao.widget.materialdesign.view.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布资讯信息
 */
public class PublishInformation extends ActionBarActivity {
	/**
	 * Tab titles; their count is also the page count.
	 */
	private final String[] mString = { "交流圈", "问医生" };

	private TabPageIndicator mIndicator;
	private ViewPager mViewPager;
	private final Map<Integer, String> mMap = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.publish_info_data);
		setTitle(R.string.publish2);

		mIndicator = (TabPageIndicator) findViewById(R.id.tab_publish_indicator);
		mViewPager = (ViewPager) findViewById(R.id.vp_publish_viewpager);
		// Filled before the adapter is created, because getItem reads each position's code from
		// this map.
		mMap.put(0, "001");
		mMap.put(1, "002");

		PublishAdapter adapter = new PublishAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mIndicator.setViewPager(mViewPager);
	}

	class PublishAdapter extends FragmentPagerAdapter {

		/**
		 * Caches the fragment made for each position, so getItem returns the same instance if
		 * asked again.
		 */
		private KeyValueMap<Integer, Fragment> mPageMap = new KeyValueMap<Integer, Fragment>();

		public PublishAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mPageMap.get(position);

			if (fragment == null) {
				fragment = new PublishFragment();
				// Position 0 gets "001" and position 1 gets "002"; a position with no entry would
				// put null in the argument.
				String valueCode = mMap.get(position);
				Bundle args = new Bundle();
				args.putString("valueCode", valueCode);
				fragment.setArguments(args);
				mPageMap.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {

			return mString.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mString[position];
		}

	}
}
