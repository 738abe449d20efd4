/*
 * Shows one vaccine's details for a child in three swipeable tabs: description, dose and the
 * VaccMimeticFragment page. The vaccine comes as a serialized extra or, failing that, is queried
 * by an id string; the child is looked up by child_id. With both found, the vaccine's state is
 * reset to normal and the pager is built; otherwise the activity finishes. Each page fragment gets
 * the child id and vaccine id as arguments.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.ui.adapter.WeakMapPagerAdapter;
import com.evrodor.yeemiao.ui.fragment.VaccDescFragment;
import com.evrodor.yeemiao.ui.fragment.VaccDoseFragment;
import com.evrodor.yeemiao.ui.fragment.VaccMimeticFragment;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.module.base.model.vo.Child;

public class VaccineDetailActivity extends ActionBarActivity {

	public static final String YEEMIAO_LOG_ITEM = "yeemiaoLogItem";
	public static final String YEEMIAO_LOG_ITEM_ID = "yeemiaoLogItemId";

	@BindView(R.id.tpi)
	TabIndicatorView tpi;
	@BindView(R.id.view_pager)
	ViewPager vp;
	@BindView(R.id.tv_vacc_name)
	TextView tvVaccName;

	private DBVaccine mYeemiaolog;
	private Child mChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vaccine_detail);
		handleIntent();
	}

	private void handleIntent() {
		long id = getIntent().getLongExtra("child_id", -1);
		// A missing child_id gives -1; if getChild returns null for it, the activity finishes
		// below.
		mChild = getUser_2().getChild(id);
		mYeemiaolog = (DBVaccine) getIntent().getSerializableExtra(
				YEEMIAO_LOG_ITEM);
		// The serialized item wins; the string id is only used when no item was passed.
		if (mYeemiaolog == null) {
			String yeemiaoLogId = getIntent().getStringExtra(
					YEEMIAO_LOG_ITEM_ID);
			mYeemiaolog = VaccineUtils.query(yeemiaoLogId);
		}
		if (mYeemiaolog != null && mChild != null) {
			VaccineUtils.updateStateToNormal(mYeemiaolog);
			initUI();
		} else {
			finish();
		}
	}

	private void initUI() {
		setTitle(R.string.vacc_detail);
		// Binding follows setContentView in onCreate, so the annotated views exist.
		ButterKnife.bind(this);
		vp.setAdapter(new VaccAdapter(this,
				getSupportFragmentManager(), mYeemiaolog));
		tpi.setTabIndicatorFactory(new TabIndicatorView.ViewPagerIndicatorFactory(vp));
		refreshUI();
	}

	private void refreshUI() {
		refreshVaccNameUI();
	}

	private void refreshVaccNameUI() {
		tvVaccName.setText(mYeemiaolog.getVccName());
	}

	private class VaccAdapter extends WeakMapPagerAdapter {

		private DBVaccine vaccine;

		public VaccAdapter(Context context, FragmentManager fm,
				DBVaccine vaccine) {
			super(context, fm);
			this.vaccine = vaccine;
		}

		@Override
		public void onFragmentCreated(int postion, Fragment fragment) {
			Bundle args = new Bundle();
			args.putLong("child_id", mChild.getId().longValue());
			args.putString("yeemiaoId", vaccine.getVccId());
			fragment.setArguments(args);
		}

		@Override
		public Class getPager(int position) {
			// Position 0 gives VaccDescFragment, 1 gives VaccDoseFragment, and any other gives
			// VaccMimeticFragment; getCount keeps positions at 0 to 2.
			return position == 0 ? VaccDescFragment.class : (position == 1 ? VaccDoseFragment.class
					: VaccMimeticFragment.class);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.vacc_description)
					: (position == 1 ? getString(R.string.jichi)
							: getString(R.string.vacc_mimetic));
		}
	}

	public static void launch(Context mContext, long childid, DBVaccine item) {
		Intent intent = new Intent(mContext, VaccineDetailActivity.class);
		intent.putExtra(YEEMIAO_LOG_ITEM, item);
		intent.putExtra("child_id", childid);
		// CLEAR_TOP closes activities above an existing instance of this screen in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	/**
	 * Passes only the id, which handleIntent resolves through VaccineUtils.query.
	 */
	public static void launch(Context mContext, long childid, String logId) {
		Intent intent = new Intent(mContext, VaccineDetailActivity.class);
		intent.putExtra(YEEMIAO_LOG_ITEM_ID, logId);
		intent.putExtra("child_id", childid);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}
}
