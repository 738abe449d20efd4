/*
 * Shows the details of one vaccine for one child: the vaccine name in a header and three fragment
 * pages under a TabPageIndicator. The vaccine arrives either as a serialized DBVaccine extra or,
 * failing that, is looked up in VaccineDetailStore by its id string. The child is resolved from
 * the child id through mUser. If either is missing, the screen closes before any UI is built.
 * Otherwise the vaccine is saved to the store, and each page fragment receives the child id and
 * vaccine id as arguments.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.aw;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.data.VaccineDetailStore;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.fragment.VaccDescFragment;
import com.evrodor.yeemiao.fragment.VaccDoseFragment;
import com.evrodor.yeemiao.fragment.VaccMimeticFragment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.materialdesign.view.TabPageIndicator;

/**
 * 疫苗详细信息界面。
 * 
 */
public class VaccineDetailActivity extends ActionBarActivity {

	// ================================================
	// Extras for receiving bundles

	/**
	 * 疫苗的id
	 */
	public static final String YEEMIAO_LOG_ITEM_ID = "yeemiaoLogItemId";
	/**
	 * 疫苗的item，若没有，则按疫苗的id查找
	 */
	public static final String YEEMIAO_LOG_ITEM = "yeemiaoLogItem";
	// ================================================
	/**
	 * 参看的疫苗实体类
	 */
	private DBVaccine mYeemiaolog;

	/**
	 * 已注册的孩子实体类
	 */
	private Child mChild;

	/**
	 * 显示疫苗名称的TextView
	 */
	private TextView tvVaccName;

	/**
	 * Toggle Tab对象,显示划分为3块的Tab
	 */
	private TabPageIndicator tpi;

	/**
	 * 展示部分的ViewPager
	 */
	private ViewPager vp;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_vaccine_detail);
		handleIntent();
	}

	/**
	 * 分析传递过来的Intent内容
	 */
	private void handleIntent() {
		// -1 when the extra is absent; if mUser yields no child for this id, the check below
		// closes the screen.
		long childId = getIntent().getLongExtra("child_id", -1);
		mChild = mUser.getChild(childId);
		mYeemiaolog = (DBVaccine) getIntent()
				.getSerializableExtra(YEEMIAO_LOG_ITEM);
		// The serialized object wins; the id lookup only runs when that extra is absent, as with
		// the String overload of launch.
		if (mYeemiaolog == null) {
			mYeemiaolog = VaccineDetailStore.findVaccine(getIntent().getStringExtra(
					YEEMIAO_LOG_ITEM_ID));
		}
		// The return skips initUI, so refreshVaccNameUI and the adapter never see a null vaccine
		// or child.
		if (mYeemiaolog == null || mChild == null) {
			finish();
			return;
		}
		// Reached only when both the vaccine and the child are known.
		VaccineDetailStore.saveVaccine(mYeemiaolog);
		initUI();
	}

	/**
	 * 初始化各控件信息
	 */
	private void initUI() {
		setTitle(R.string.vacc_detail);
		tvVaccName = (TextView) findViewById(R.id.tv_vacc_name);
		vp = (ViewPager) findViewById(R.id.view_pager);
		tpi = (TabPageIndicator) findViewById(R.id.tpi);
		// 赋值ViewPager
		vp.setAdapter(new VaccAdapter(this, getSupportFragmentManager(),
				mYeemiaolog));
		// 赋值TPI
		tpi.setViewPager(vp);
		// Must run after the findViewById calls above, because refreshVaccNameUI writes to
		// tvVaccName.
		refreshUI();
	}

	/**
	 * 刷新所有控件UI
	 */
	private void refreshUI() {
		refreshVaccNameUI();
	}

	/**
	 * 刷新疫苗名称UI
	 */
	private void refreshVaccNameUI() {
		tvVaccName.setText(mYeemiaolog.getVccName());
	}

	/**
	 * 启动本Activity
	 * 
	 * @param context
	 * @param childId
	 *            子女 id
	 * @param vyl
	 *            疫苗实体
	 */
	public static void launch(Context context, long childId, DBVaccine vyl) {
		Intent it = new Intent(context, VaccineDetailActivity.class);
		it.putExtra(YEEMIAO_LOG_ITEM, vyl);
		it.putExtra("child_id", childId);
		// CLEAR_TOP removes activities stacked above an existing instance of this screen in the
		// task, instead of piling up another copy on top of them.
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}

	/**
	 * 启动本Activity
	 * 
	 * <pre>
	 * 通过vaccineId寻找疫苗
	 * </pre>
	 * 
	 * @param context
	 * @param childId
	 *            子女 id
	 * @param vaccineId
	 *            疫苗id
	 */
	public static void launch(Context context, long childId, String vaccineId) {
		Intent it = new Intent(context, VaccineDetailActivity.class);
		it.putExtra(YEEMIAO_LOG_ITEM_ID, vaccineId);
		it.putExtra("child_id", childId);
		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}

	/**
	 * 展示内容的适配器
	 * 
	 */
	private class VaccAdapter extends aw {

		private final String[] pagers = new String[] {
				VaccDescFragment.class.getName(),
				VaccDoseFragment.class.getName(),
				VaccMimeticFragment.class.getName() };
		/**
		 * Resolved when the adapter is built; each title sits at the same index as its fragment
		 * class in pagers.
		 */
		private final String[] titles = new String[] {
				getString(R.string.vacc_description),
				getString(R.string.jichi), getString(R.string.vacc_mimetic) };

		private DBVaccine vaccine;
		private Context context;

		/**
		 * Fragment的存储数组
		 */
		private Fragment[] mFragments = new Fragment[pagers.length];

		public VaccAdapter(Context context, FragmentManager fm,
				DBVaccine vaccine) {
			super(fm);
			this.vaccine = vaccine;
			this.context = context;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Fragment getItem(int position) {
			if (mFragments[position] == null) {
				// Created without arguments, then setArguments runs before the fragment is
				// returned to the pager, so it has them when attached.
				mFragments[position] = Fragment.instantiate(context,
						pagers[position]);
				Bundle args = new Bundle();
				// mChild is non-null here, because the adapter is only created after handleIntent
				// has checked it.
				args.putLong("child_id", mChild.getId());
				args.putString("yeemiaoId", vaccine.getVccId());
				mFragments[position].setArguments(args);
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

		/**
		 * {@inheritDoc}
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes titles in parallel with pagers, so the tab labels line up with the pages.
			return titles[position];
		}
	}

}
