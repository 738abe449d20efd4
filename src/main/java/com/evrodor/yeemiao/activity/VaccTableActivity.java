/*
 * Hosts two pages for one child, the vaccination plan and the already-received record, in a
 * ViewPager kept in step with a two-tab ToggleBar. The launch helpers put the child id, and
 * optionally a start page index, into the intent. onCreate reads them and closes when the id is
 * missing; otherwise it builds the tabs, the pager and the listeners in that order. The adapter
 * creates each page fragment on first request, passing the child id as an argument. Swiping moves
 * the toggle bar, and reselecting a tab moves the pager.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.aw;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.MyAlreadyVaccFragment;
import com.evrodor.yeemiao.fragment.MyPlanVaccFragment;
import com.evrodor.yeemiao.widget.ToggleBar;
import com.evrodor.yeemiao.widget.ToggleBarEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * 接种表界面的Activity。
 * 
 * 该Activity主页是我的预防接种计划，另外一个是我的接种本
 * 
 * 
 */
public class VaccTableActivity extends BaseActivity {

	/**
	 * Position of the received-record page; it must match index 1 in both the pagers array and the
	 * tab list.
	 */
	private static final int MY_ALREADY_VACC_INDEX = 1;

	/**
	 * Intent extra for the start page; when absent, onCreate uses 0, the plan page.
	 */
	private static final String SHOW_INDEX = "show_index";

	/**
	 * 子女的id
	 */
	private long childId;

	/**
	 * 返回view被点击事件监听器
	 */
	private View.OnClickListener onBack = new View.OnClickListener() {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onClick(View v) {
			finish();
		}

	};

	/**
	 * 用于切换接种计划和接种本的toggle bar
	 */
	ToggleBar mToggleBar;

	ViewPager mViewPager;

	private int currentTabIndex = 0;

	/**
	 * 切换toggle bar被选中监听器
	 */
	private ToggleBarEvents.OnSelectedListener<ToggleBar.TabItem> onTab = new ToggleBarEvents.OnSelectedListener<ToggleBar.TabItem>() {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onReselected(int position, ToggleBar.TabItem item) {
			// Only reselection is handled here; it moves the pager to the tab's position, which
			// relies on tabs and pages sharing one order.
			mViewPager.setCurrentItem(position);
		}
	};

	private View mBackImageView;

	/**
	 * The Adapter for ViewPager.
	 */
	private ViewPagerAdapter mAdapter;

	/**
	 * 监听ViewPager切换页面的回调
	 */
	private ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener() {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageSelected(int position) {
			// Keeps the highlighted tab in line with the page after a swipe.
			mToggleBar.setCurrentItem(position);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	/**
	 * 启动本activity的入口方法。
	 * 
	 * <pre>
	 * 参数为-1，则直接finish本Activity
	 * </pre>
	 * 
	 * @param context
	 *            上下文
	 * @param aChildId
	 *            子女的id
	 */
	public static void launch(Context context, long aChildId) {
		Intent it = new Intent(context, VaccTableActivity.class);
		it.putExtra("child_id", aChildId);
		// NEW_TASK allows starting this screen from a context that is not an activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/**
	 * 启动本activity的入口方法。
	 * 
	 * <pre>
	 * 启动本Activity，显示我的接种本
	 * </pre>
	 * 
	 * @param context
	 *            上下文
	 * @param aChildId
	 *            子女的id
	 */
	public static void launchAlreadyTable(Context context, long aChildId) {
		Intent it = new Intent(context, VaccTableActivity.class);
		it.putExtra("child_id", aChildId);
		it.putExtra(SHOW_INDEX, MY_ALREADY_VACC_INDEX);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vacc_table_layout);
		// Read before the id check; launch() sets no index, so it opens on page 0, while
		// launchAlreadyTable() opens on page 1.
		currentTabIndex = getIntent().getIntExtra(SHOW_INDEX, 0);
		childId = getIntent().getLongExtra("child_id", -1);
		// -1 is the default when no child id extra exists, so a launch with -1 closes at once; the
		// return keeps initUI from running.
		if (childId == -1) {
			finish();
			return;
		}
		initUI();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		mBackImageView = findViewById(R.id.back);
		mToggleBar = (ToggleBar) findViewById(R.id.togglebar);
		List<ToggleBar.TabItem> datas = new ArrayList<ToggleBar.TabItem>();
		// Tab order must match the pagers order in ViewPagerAdapter: plan first, then the record.
		datas.add(new ToggleBar.TabItem(getString(R.string.my_plan_vacc_table)));
		datas.add(new ToggleBar.TabItem(getString(R.string.my_vacc_table)));
		mToggleBar.setIndicatorData(datas);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);

		// Both widgets are set to the same index before addEventListeners runs, so neither
		// listener fires during this initial sync.
		mToggleBar.setCurrentItem(currentTabIndex);
		mViewPager.setCurrentItem(currentTabIndex);

		addEventListeners();

	}

	/**
	 * 加入各控件的监听事件
	 */
	private void addEventListeners() {
		mBackImageView.setOnClickListener(onBack);
		mToggleBar.setOnSelectedListener(onTab);
		mViewPager.setOnPageChangeListener(onPageChange);
	}

	/**
	 * ViewPager的Adapter。
	 * 
	 */
	private class ViewPagerAdapter extends aw {

		private final String[] pagers = new String[] {
				MyPlanVaccFragment.class.getName(),
				MyAlreadyVaccFragment.class.getName() };

		/**
		 * Cache of created fragments, one slot per entry in pagers, filled lazily by getItem.
		 */
		private Fragment[] mFragments = new Fragment[pagers.length];

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Fragment getItem(int position) {
			// Each position is instantiated once; later calls return the cached fragment, and its
			// args carry the childId read in onCreate.
			if (mFragments[position] == null) {
				Bundle args = new Bundle();
				args.putLong("child_id", childId);
				mFragments[position] = Fragment.instantiate(
						VaccTableActivity.this, pagers[position], args);
			}
			return mFragments[position];
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() {
			return pagers.length;
		}

	}

}
