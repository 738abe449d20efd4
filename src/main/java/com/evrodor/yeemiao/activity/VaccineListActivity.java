/*
 * Shows a list of DBVaccine entries passed in through the intent, under a caller-given title.
 * launch puts the list and title into the intent. onCreate closes when the list is missing, falls
 * back to a resource title when none is given, and binds the list to an adapter made for the
 * user's current child.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.VaccineListAdapter;
import com.evrodor.module.base.model.db.DBVaccine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗列表的界面
 * 
 */
public class VaccineListActivity extends ActionBarActivity {

	public static final String VACCINE_LIST = "vaccine_list";

	/**
	 * 展示疫苗列表的标题
	 */
	public static final String TITLE = "title";

	/**
	 * 疫苗适配器
	 */
	VaccineListAdapter mAdapter;

	/**
	 * 显示各疫苗信息的列表
	 */
	private ListView mListView;
	private List<DBVaccine> vaccineList;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before setContentView, so a missing list closes the screen without inflating the
		// layout.
		Serializable list = getIntent().getSerializableExtra(VACCINE_LIST);
		String title = getIntent().getStringExtra(TITLE);
		if (list == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_vaccine_list);
		mListView = (ListView) findViewById(R.id.list_view);
		// A null title falls back to the other_vaccine string resource.
		if (title != null) {
			setTitle(title);
		} else {
			setTitle(R.string.other_vaccine);
		}
		// launch always stores an ArrayList<DBVaccine>, so this cast holds for intents built by
		// launch.
		vaccineList = (List<DBVaccine>) list;
		// The adapter is tied to mUser's current child, not to a child id carried in the intent.
		mAdapter = new VaccineListAdapter(this, mUser.getCurrentChild());
		mAdapter.setVaccines(vaccineList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 启动本activity
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            展示疫苗列表的标题
	 * @param vaccineList
	 *            疫苗列表
	 */
	public static void launch(Context context, String title,
			ArrayList<DBVaccine> vaccineList) {
		Intent it = new Intent(context, VaccineListActivity.class);
		it.putExtra(VACCINE_LIST, vaccineList);
		it.putExtra(TITLE, title);
		// Unlike the other launchers here, no intent flags are added.
		context.startActivity(it);
	}
}
