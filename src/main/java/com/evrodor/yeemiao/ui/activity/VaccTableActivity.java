/*
 * Shows a child's vaccination tables as two tabs, a planned table and a received table, switched
 * by a toggle bar. The child id arrives in the child_id extra and the first tab in show_index;
 * without a child id the activity finishes. Each tab change passes through selectPager, which
 * swaps a fragment into content_frame with the child id as its argument.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.ui.fragment.MyAlreadyVaccFragment;
import com.evrodor.yeemiao.ui.fragment.MyPlanVaccFragment;
import com.evrodor.yeemiao.widget.Indicator;
import com.evrodor.yeemiao.widget.ToggleBar;

import java.util.ArrayList;
import java.util.List;

public class VaccTableActivity extends BaseActivity implements
		View.OnClickListener, Indicator.OnSelectedListener<ToggleBar.Data> {

	@BindView(R.id.togglebar)
	ToggleBar mToggleBar;

	private static final String SHOW_INDEX = "show_index";
	private static final int MY_ALREADY_VACC_INDEX = 1;

	private long childId;
	/**
	 * -1 matches no tab, so the first selectPager call always shows a fragment.
	 */
	private int currentTabIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vacc_table_layout);

		int defauleTab = getIntent().getIntExtra(SHOW_INDEX, 0);
		childId = getIntent().getLongExtra("child_id", -1);
		// -1 is the default when child_id is absent.
		if (childId == -1) {
			finish();
		} else {
			initUI(defauleTab);
		}
	}

	private void initUI(int defauleTab) {
		// Binding must follow setContentView so mToggleBar is found.
		ButterKnife.bind(this);

		List<ToggleBar.Data> datas = new ArrayList<ToggleBar.Data>();
		datas.add(new ToggleBar.Data(getString(R.string.my_plan_vacc_table)));
		datas.add(new ToggleBar.Data(getString(R.string.my_vacc_table)));
		mToggleBar.setIndicatorData(datas);
		mToggleBar.setOnSelectedListener(this);
		mToggleBar.setCurrentItem(defauleTab);
		selectPager(defauleTab);
	}

	@OnClick(R.id.back)
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onReselected(int position, ToggleBar.Data Data) {
		selectPager(position);
	}

	private void selectPager(int tab) {
		// Repeating the shown tab does nothing; a tab other than 0 or 1 is recorded but shows no
		// fragment.
		if (currentTabIndex != tab) {
			currentTabIndex = tab;
			switch (tab) {
			case 0:
				Bundle args1 = new Bundle();
				args1.putLong("child_id", childId);
				showFragment(R.id.content_frame, MyPlanVaccFragment.class,
						args1);
				break;
			case 1:
				Bundle args2 = new Bundle();
				args2.putLong("child_id", childId);
				showFragment(R.id.content_frame, MyAlreadyVaccFragment.class,
						args2);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public static void launch(Context context, long childId) {
		Intent intent = new Intent(context, VaccTableActivity.class);
		intent.putExtra("child_id", childId);
		// NEW_TASK lets these launchers be called from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void launchAlreadyTable(Context context, long childid) {
		Intent intent = new Intent(context, VaccTableActivity.class);
		intent.putExtra("child_id", childid);
		// Index 1 opens on the received-vaccine tab.
		intent.putExtra(SHOW_INDEX, MY_ALREADY_VACC_INDEX);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
