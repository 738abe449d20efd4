/*
 * Shows one age group's vaccination plan for a child, both passed in the launching intent. If
 * either is missing, the activity closes at once. Otherwise it shows the group label and date
 * range and lists the plan through PlanListAdapter. A VaccinePlanParser subclass feeds newer data
 * for the same label into the adapter and is closed in onDestroy.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.VaccineAdapter;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.VaccineDetailStore;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.common.widget.TriangleTextView;
import com.evrodor.yeemiao.widget.list.VaccinePlanParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanVaccineListActivity extends ActionBarActivity {
	private String ageLabel;
	private TriangleTextView cornerMark;
	private TextView tvAgeLabel;
	private ListView planListView;
	private Child mChild;
	private PlanListAdapter planAdapter;
	private VaccineParser parser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_list);

		setTitle(R.string.my_plan_vacc_table);

		VaccinePlanParser.PlanGroup g = (VaccinePlanParser.PlanGroup) getIntent().getSerializableExtra("group_date");
		long childId=getIntent().getLongExtra("child_id", -1);
		mChild=mUser.getChild(childId);
		// Leaving before any view is set up means parser stays null, which onDestroy checks for.
		if (g == null || mChild==null) {
			finish();
			return;
		}

		// This must be set before setGroupData runs, because the adapter uses it in each row
		// header and the parser compares incoming groups against it.
		ageLabel = g.label;

		tvAgeLabel = (TextView) findViewById(R.id.tv_time);
		cornerMark = (TriangleTextView) findViewById(R.id.corner_mark);

		planListView = (ListView) findViewById(R.id.plan_list);
		planAdapter = new PlanListAdapter(this,mChild);
		planAdapter.setGroupData(g);
		
		planListView.setAdapter(planAdapter);
			
		cornerMark.setText(ageLabel);
		tvAgeLabel.setText(getString(R.string.age_start_end, ageLabel, DateUtils.formatDate(g.startDate, "yyyy.MM.dd"), DateUtils.formatDate(g.endDate, "yyyy.MM.dd")));
		// Created after planAdapter exists, since onAddItem writes into the adapter.
		parser=new VaccineParser(this,mChild);
	}

	private class VaccineParser extends VaccinePlanParser {
		public VaccineParser(Context ctx, Child c) {
			super(ctx, c, 0);
		}

		@Override
		public void onAddItem(PlanGroup g) {

			// Only a group with the shown label replaces the rows, and only while the activity is
			// not finishing.
			if (PlanVaccineListActivity.this != null && !PlanVaccineListActivity.this.isFinishing()&& g.label.equals(ageLabel)) {
				planAdapter.setGroupData(g);
			}
		}

		@Override
		public void onLonding() {
		}

		@Override
		public void onPlanLoadOk(List<DBVaccine> p) {
		}

		@Override
		public void onComplete() {
		}
	}

	public class PlanListAdapter extends VaccineAdapter {

		public PlanListAdapter(Context ctx, Child c) {
			super(ctx, c);
		}

		public void setGroupData(VaccinePlanParser.PlanGroup g) {
			
			
			
			List doneData=mChild.getVaccineList();
			// The first filtered vaccine's inoculate time becomes the cutoff date; with no entries
			// it stays null and no plan item is skipped.
			List<DBVaccine> showVacc=VaccineDetailStore.filterVaccines(mChild, new ArrayList(doneData));
			Date datetime=null;
			if(showVacc!=null && showVacc.size()>0)
				datetime=DateUtils.parseDate(showVacc.get(0).getInoculateTime(),"yyyy-MM-dd");
			
			// Clearing first lets repeated calls from onAddItem replace the rows rather than
			// append to them.
			datas.clear();
			for (int i = 0; i < g.items.size(); i++) {
				VaccinePlanParser.PlanItem item = g.items.get(i);
				Date date=DateUtils.parseDate(item.date,"yyyy-MM-dd");
				// 只显示不早于首个疫苗接种时间的计划
				if(datetime!=null &&  date.getTime()< datetime.getTime())
				{
					continue;
				}
				// The header number is the item's position in the group, so if item 0 falls before
				// the cutoff, the first header shown reads as plan 2.
				if (item.vaccines.size() > 0) {
					datas.add(new Item(-1, 1,String.format("%s第%d次接种计划", ageLabel,
							i + 1)));
					datas.addAll(warpperData(item.vaccines));
				}
			}
			notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(parser!=null){
			parser.close();
		}
	}

}
