/*
 * Shows a first-run guide of four swipeable pages with a page indicator, then sends the user
 * onward. onCreate builds the pager, whose adapter creates each page fragment from a class name in
 * PAGERS, and then tells the session that the guide has been shown. The indicator image is built
 * for PAGERS.length pages and is updated by GuidePageChangeListener as pages change. Only the last
 * page has an action: tapping its bottom image starts the main or login screen and finishes the
 * guide.
 */
package com.evrodor.yeemiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.aw;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.Session;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.widget.PageIndicatorDrawable;

@SuppressWarnings("deprecation")
public class GuideActivity extends BaseActivity {

	/**
	 * Fragment class names, in page order. The adapter and the indicator both take the page count
	 * from this array's length, so adding an entry here adds a page. It is package-visible so that
	 * GuidePageChangeListener can read its length.
	 */
	static final String[] PAGERS = new String[] {
		GuideFragment1.class.getName(),
		GuideFragment2.class.getName(),
		GuideFragment3.class.getName(),
		GuideFragment4.class.getName(),
	};
	
	/**
	 * Package-visible so that GuidePageChangeListener can change its level and visibility.
	 */
	ImageView mImageView;
	
	private ViewPager mViewPager;

	private GuidePagerAdapter mPagerAdapter;
	
	/**
	 * Created in the field initializer, so it already exists when initUI registers it.
	 */
	private ViewPager.OnPageChangeListener onPageChange=new GuidePageChangeListener(this);
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initUI();
		// Runs after the UI is built, so the session records the guide as shown whenever this
		// screen is created.
		Session.getInstance().onGuideShown();
	}

	private void initUI() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mPagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
		// The listener is set before the adapter, so it is already in place when pages first load.
		mViewPager.setOnPageChangeListener(onPageChange);
		mViewPager.setAdapter(mPagerAdapter);
		mImageView = (ImageView) findViewById(R.id.indicator);
		// The indicator drawable receives the total page count, 4 here; the listener later passes
		// it the current page as its image level.
		mImageView.setImageDrawable(new PageIndicatorDrawable(this, PAGERS.length));
	}

	private class GuidePagerAdapter extends aw {

		public GuidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Each page comes from its class name through Fragment.instantiate, which needs each
			// page class to be public and static with a no-argument constructor, as the four
			// nested classes are.
			return Fragment.instantiate(GuideActivity.this, PAGERS[i]);
		}

		@Override
		public int getCount() {
			return PAGERS.length;
		}

	}
	
	public static class GuideFragment1 extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View content = LayoutInflater.from(getActivity()).inflate(R.layout.guide_1, null);
			return content;
		}
	}
	
	public static class GuideFragment2 extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View content = LayoutInflater.from(getActivity()).inflate(R.layout.guide_2, null);
			return content;
		}
	}
	
	public static class GuideFragment3 extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View content = LayoutInflater.from(getActivity()).inflate(R.layout.guide_3, null);
			return content;
		}
	}
	
	public static class GuideFragment4 extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View content = LayoutInflater.from(getActivity()).inflate(R.layout.guide_4, null);
			// The last page's bottom image ends the guide.
			content.findViewById(R.id.bottom_img).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 自动登录
					if(YeemiaoApp.getInstance().getUser().isTokenExist()) {
						// A stored token skips login and goes straight to the main screen.
						Intent intent = new Intent(getActivity(), MainActivity.class);
						getActivity().startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						getActivity().startActivity(intent);
					}
					// Finishing the guide keeps Back on the next screen from returning here.
					getActivity().finish();
				}
			});
			return content;
		}
	}
	

}
