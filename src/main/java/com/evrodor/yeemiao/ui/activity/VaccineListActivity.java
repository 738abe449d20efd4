/*
 * Lists the vaccines passed in the vaccine_list extra through VaccineListAdapter, set up with the
 * user's current child. The title comes from the title extra, or from a default other-vaccine
 * title. Without the list extra the activity finishes at once.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.ui.adapter.VaccineListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗列表页面，未指定标题时显示为其他疫苗
 */
public class VaccineListActivity extends ActionBarActivity {

	public static final String VACCINE_LIST = "vaccine_list";
	public static final String TITLE = "title";
	VaccineListAdapter mAdapter;
	private ListView mListView;
	private List<DBVaccine> vaccineList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Serializable obj = getIntent().getSerializableExtra(VACCINE_LIST);
		String t = getIntent().getStringExtra(TITLE);
		// finish runs before setContentView, so no layout is created for a missing list.
		if (obj == null) {
			finish();
		} else {
			setContentView(R.layout.activity_vaccine_list);
			mListView = (ListView) findViewById(R.id.list_view);
			if (t != null) {
				setTitle(t);
			} else {
				setTitle(R.string.other_vaccine);
			}
			// Unchecked cast: launch puts an ArrayList of DBVaccine, so the extra is expected to
			// hold that.
			vaccineList = (List<DBVaccine>) obj;
			mAdapter = new VaccineListAdapter(this, AccountManager.getInstance().getUser()
					.getCurrentChild());
			mAdapter.setVaccines(vaccineList);
			mListView.setAdapter(mAdapter);
		}
	}

	/**
	 * A null title makes onCreate fall back to the other_vaccine string.
	 */
	public static void launch(Context context, String title,
			ArrayList<DBVaccine> vaccines) {
		Intent intent = new Intent(context, VaccineListActivity.class);
		intent.putExtra(VACCINE_LIST, vaccines);
		intent.putExtra(TITLE, title);
		context.startActivity(intent);
	}
}
