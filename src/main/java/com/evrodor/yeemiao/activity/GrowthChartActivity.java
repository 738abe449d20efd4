/*
 * Shows a child's height and weight growth curves on two chart pages and a star rating tip under
 * them. Picking a child loads cached records at once and also requests fresh ones from the server,
 * which are saved through GrowthManager and reloaded. refreshGrowthData filters the records, picks
 * the newest as the default selection and pushes them to every chart fragment created so far.
 * showOrHideTip then turns the selected record's height or weight rating into a star image and
 * text. After each refresh that has records, a reminder tip based on the age of the newest record
 * can block the rating tip for five seconds; isInitAnim and a delayed handler message enforce
 * this.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.GrowUpListResponse;
import com.evrodor.yeemiao.event.ChildEvent;
import com.evrodor.yeemiao.net.request.ApiCallback;
import com.evrodor.yeemiao.net.request.ApiError;
import com.evrodor.module.base.model.db.DBGrowthData;
import com.evrodor.yeemiao.manager.GrowthManager;
import com.evrodor.yeemiao.fragment.GChartFragment;
import com.evrodor.yeemiao.fragment.GChartFragment.GGraphicalScorllListener;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.GrowthStandards;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.CustomViewPager;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.ToggleBar;
import com.evrodor.yeemiao.widget.ToggleBar.TabItem;
import com.evrodor.yeemiao.widget.ToggleBarEvents.OnSelectedListener;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 宝宝身高体重曲线
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class GrowthChartActivity extends BaseActivity implements OnClickListener {

	// Page order matters: index 0 is the height chart and index 1 the weight chart, matching the
	// tab order and every getCurrentItem() == 0 / == 1 check below.
	private static final String[] PAGERS = new String[] {
			GrowthStatureFragment.class.getName(),
			GrowthWeightFragment.class.getName() };

	private View mBack;
	private View mAdd;
	TextView tip;
	ImageView animImg;
	private View nav;
	private View bbinfo;
	private View bbtitle;
	private RemoteImageView bbicon;
	private TextView bbname;
	private ViewAnimator viewAnimator;
	private View addBB;
	private TextView mInfo;

	ToggleBar toggleBar;
	CustomViewPager viewPager;
	private ViewPagerAdapter adapter;

	Child mChild;
	GrowthManager mManager;
	// Implemented by both chart fragments so the adapter can push the same record list, default
	// selection and child details to either page without knowing its type.
	public interface Refreshable {
		void refresh(List<DBGrowthData> records, long childId,
				int defSelectIndex, int sex, String birth);
	}

	// Filtered records for the current child, shared with the fragments; stays null until
	// refreshGrowthData first runs.
	List<DBGrowthData> records = null;

	// Index of the newest record in records, or -1 when there are none; handed to fragments as
	// their initial selection.
	private int defSelectIndex = -1;

	// True while the reminder tip from refreshGrowthData is shown; showOrHideTip does nothing
	// until the delayed handler message clears it.
	boolean isInitAnim = false;

	// Receives the message sent five seconds after a reminder tip. It clears isInitAnim and
	// re-evaluates the tip, but only if data has been loaded and the activity is still alive.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (records != null && !isFinishing()) {
				isInitAnim = false;
				showOrHideTip();
			}
			;
		}
	};

	// Tab taps reach the pager through onReselected here. Pager scrolling is disabled, so the
	// toggle bar is the way to switch pages.
	private OnSelectedListener<TabItem> onTab = new OnSelectedListener<ToggleBar.TabItem>() {

		@Override
		public void onReselected(int index, TabItem item) {
			viewPager.setCurrentItem(index);
		}

	};

	private OnPageChangeListener onPageChange = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Keeps the toggle bar in step with the pager, then rewrites the standard-range text
			// and the tip, because both depend on whether the height or the weight page is
			// showing.
			if (null != toggleBar) {
				toggleBar.setCurrentItem(index);
				updateTopInfoUI();
				showOrHideTip();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growth_chart);
		mManager = new GrowthManager();
		initViews();
		// Views must exist before initChild, which writes into them and reads the pager's current
		// page.
		initChild(mUser.getCurrentChild());
	}

	private void initViews() {
		nav = findViewById(R.id.nav);
		mBack = findViewById(R.id.back);
		mAdd = findViewById(R.id.add);
		mInfo = (TextView) findViewById(R.id.desc);

		toggleBar = (ToggleBar) findViewById(R.id.togglebar);
		toggleBar.setLeftDrawable(R.drawable.grow_left_tab_bg);
		toggleBar.setRightDrawable(R.drawable.grow_right_tab_bg);
		toggleBar.setTabTextColor(R.color.grow_toggle_bar_tab_text);
		List<TabItem> list = new ArrayList<ToggleBar.TabItem>();
		list.add(new TabItem(getString(R.string.stature)));
		list.add(new TabItem(getString(R.string.weight)));
		toggleBar.setIndicatorData(list);

		bbinfo = findViewById(R.id.bb_info);
		bbtitle = findViewById(R.id.bb_title);
		bbicon = (RemoteImageView) findViewById(R.id.bb_icon);
		bbicon.setDefaultImageResource(R.drawable.icon_avatar_empty);
		bbicon.setPostProcessor(new ImagePostProcessor());
		bbname = (TextView) findViewById(R.id.bb_name);

		viewAnimator = (ViewAnimator) findViewById(R.id.va);
		addBB = findViewById(R.id.add_baby_button);

		viewPager = (CustomViewPager) findViewById(R.id.view_pager);
		// Swiping is off, so page changes only come from toggleBar selection.
		viewPager.setEnableScroll(false);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());

		animImg = (ImageView) findViewById(R.id.anim_iv);
		tip = (TextView) findViewById(R.id.growth_tip);
		// Tip and star stay hidden until refreshGrowthData or showOrHideTip decides what to show.
		animImg.setVisibility(View.INVISIBLE);
		tip.setVisibility(View.INVISIBLE);

		viewPager.setAdapter(adapter);

		toggleBar.setCurrentItem(0);
		addEventListeners();
	}

	private void addEventListeners() {
		mBack.setOnClickListener(this);
		mAdd.setOnClickListener(this);
		bbinfo.setOnClickListener(this);
		addBB.setOnClickListener(this);
		toggleBar.setOnSelectedListener(onTab);
		viewPager.setOnPageChangeListener(onPageChange);
		// Balanced by the unregister in onDestroy; onEventMainThread is the subscriber method.
		EventBus.getDefault().register(this);
	}

	// Child event types 1, 2 and 4 re-run initChild with the user's current child; any other type
	// is ignored.
	public void onEventMainThread(ChildEvent event) {
		switch (event.type) {
		case 1:
		case 2:
		case 4:
			initChild(mUser.getCurrentChild());
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_baby_button:
			startActivity(new Intent(this, ChooseInoculationPointAdrrActivity.class));
			break;
		case R.id.bb_info:
			ChildListPopupWindow.show(GrowthChartActivity.this, nav, 2);
			break;
		case R.id.add:
			// No child means there is nothing to attach a new record to, so the tap is ignored.
			if (null != mChild) {
				AddBabyGrowingRecordActivity.launchAddNew(GrowthChartActivity.this, mChild.getId());
			}
			break;
		}
	}
	
	// A null child switches the animator to page 0 and hides the add button and child info.
	// Otherwise page 1 is shown with the child's name and avatar.
	private void initChild(Child child) {
		this.mChild = child;
		if (child == null) {
			viewAnimator.setDisplayedChild(0);
			mAdd.setVisibility(View.GONE);
			bbinfo.setVisibility(View.GONE);
			bbtitle.setVisibility(View.VISIBLE);
		} else {
			viewAnimator.setDisplayedChild(1);
			mAdd.setVisibility(View.VISIBLE);
			bbinfo.setVisibility(View.VISIBLE);
			bbtitle.setVisibility(View.GONE);
			bbname.setText(child.getDisplayName());
			bbicon.setImageUri(child.getHeadUrl());

			updateTopInfoUI();
			// The server request is asynchronous, so refreshGrowthData right after it draws the
			// locally stored records first; the callback refreshes again once the response is
			// saved.
			loadGrowthData();
			this.refreshGrowthData();
		}
	}

	// Builds the header text: the child's age, sex and the standard range for the current page. It
	// uses indexes 0 and 1 of getStandardRange for height in cm and 2 and 3 for weight in kg.
	final void updateTopInfoUI() {
		if (null != mChild) {
			String strDate = mChild.getBirthday();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date now = new Date();
			Date birth = new Date();
			// If the birthday cannot be parsed, birth stays at the current time, so the age works
			// out as zero.
			try {
				birth = format.parse(strDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			int[] ages = DateUtils.getAgeParts(birth, now);
			// Age parts are folded into whole months for the standards lookup, e.g. 1 year 3
			// months gives 15.
			int month = ages[0] * 12 + ages[1];
			double[] ds = GrowthStandards
					.getStandardRange(mChild.getGender(), month);

			String age = DateUtils.getAgeText(birth, now);
			String sex;
			if (mChild.getGender() == 1) {
				sex = getString(R.string.boy);
			} else {
				sex = getString(R.string.girl);
			}

			if (viewPager.getCurrentItem() == 0) {
				mInfo.setText(String.format(
						"%1$s%2$s宝宝-身高:%3$.2f~%4$.2fcm", age, sex, ds[0], ds[1]));
			} else {
				mInfo.setText(String.format(
						"%1$s%2$s宝宝-体重:%3$.2f~%4$.2fkg", age, sex, ds[2], ds[3]));
			}
		}

	}

	private void loadGrowthData() {
		ApiRequests.getGrowUpList(this, mChild.getId(), mChild.getGender(),
				mChild.getBirthday(), new ApiCallback<GrowUpListResponse>() {
					@Override
					public void onSuccess(GrowUpListResponse response) {
						// The response may arrive after the screen closed or the child was
						// cleared, so nothing is saved then.
						if (isFinishing() || null == mChild)
							return;
						mManager.saveGrowthRecords(mChild.getId(), response.getData());
						refreshGrowthData();
					}

					@Override
					public void onError(ApiError error) {
						super.onError(error);
						// Even when the request fails, the charts are redrawn from whatever the
						// manager already stores.
						refreshGrowthData();
					};

				});
	}

	// Reloads records from the manager, drops unusable entries and pushes the result to the
	// fragments. It then either starts the timed reminder tip or falls back to showOrHideTip.
	final void refreshGrowthData() {
		if (mChild == null) {
			// When mChild is null an empty list is kept and nothing is read from the manager.
			records = new ArrayList<DBGrowthData>();
			return;
		}
		records = mManager.getGrowthRecords(mChild);
		
		this.defSelectIndex = -1;
		
		// A record is dropped only when both its height and weight are zero or negative; a record
		// with just one measurement is kept.
		Iterator<DBGrowthData> iterator = records.iterator();
		while (iterator.hasNext()) {
			DBGrowthData ci = iterator.next();
			if (ci.getHeightCm() <= 0 && ci.getWeightKg() <= 0) {
				iterator.remove();
			}
		}

		if (null != records && records.size() > 0) {

			// The last remaining record becomes the default selection, e.g. three records give
			// index 2.
			defSelectIndex = records.size() - 1;

			adapter.refresh();
			isInitAnim = false;
			DBGrowthData lastItem = records.get(records.size() - 1);
			Date now = new Date();
			Date birth = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Despite the variable name, this parses the newest record's creation date, so
				// ageParts is the time elapsed since the last measurement.
				birth = dateFormat.parse(lastItem.getCreateTime());
			} catch (Exception e) {
				e.printStackTrace();
			}
			int[] ageParts = DateUtils.getAgeParts(birth, now);
			int year = ageParts[0];
			int month = ageParts[1];
			int day = ageParts[2];

			int totalMonth = year * 12 + month;
			// A negative total means the newest record is dated in the future; no reminder is
			// shown and the rating tip is used instead.
			if(totalMonth < 0) {
				this.showOrHideTip();
				return;
			}
			
			// E.g. a record 10 days old gives parts 0,0,10 and the weekly reminder. One 40 days
			// old gives a total of 1 month and growth_tip_long. One 3 days old falls through to
			// the rating tip.
			if (month == 0 && year == 0 && day > 7) {
				tip.setText(getResources().getString(R.string.growth_tip_week, mChild.getDisplayName()));
			} else if (totalMonth >= 1) {
				tip.setText(getResources().getString(R.string.growth_tip_long, mChild.getDisplayName()));
			} else if (totalMonth >= 2) {
				tip.setText(getResources().getString(R.string.growth_tip_month, mChild.getDisplayName()));
			} else {
				// 不显示
				this.showOrHideTip();
				return;
			}

			// Setting the flag before showing the reminder makes showOrHideTip and the page-change
			// handler leave it alone until the delayed message fires.
			isInitAnim = true;
			// 延时滚动动画
			animImg.setImageResource(R.drawable.m_star_empty);
			animImg.setVisibility(View.VISIBLE);
			tip.setVisibility(View.VISIBLE);
			// add delay msg
			mHandler.sendEmptyMessageDelayed(0, 5000);
		} else {
			// With no records, fragments still get the empty list so stale curves are replaced,
			// and the empty-state tip is shown.
			adapter.refresh();
			showOrHideTip();
		}
	}

	// Weight chart page. Records that arrive before the chart exists are kept in mTempRs and drawn
	// later in onPrepareData.
	public static class GrowthWeightFragment extends GChartFragment implements Refreshable {

		private final int X_MAX_AXIS = CHART_X.length - 1;
		private final int Y_MAX_AXIS = 150;
		private List<DBGrowthData> mTempRs = null;

		@Override
		public void refresh(List<DBGrowthData> records, long childId,
				int defSelectIndex, int sex, String birth) {
			// Parameters are stored first so onPrepareData can replay this call with the same
			// values if mChart is not built yet.
			this.mTempRs = records;
			setDefaultSelectedIndex(defSelectIndex);
			setBirth(birth);
			setSex(sex);
			setChildId(childId);
			// Series are added only once the chart exists. The weight series uses the 0 to 150
			// range for both the baby curve and the birthday marker.
			if (mChart != null) {
				addBabySeries(records, 0.0, 150.0);
				addBabyBirthDaySeries(0.0, 150.0);
			}
		}

		/**
		 * Replays the last pushed refresh after the base class prepares its data, covering
		 * fragments that received records before their chart was created.
		 */
		@Override
		public void onPrepareData() {
			super.onPrepareData();
			if (mTempRs != null) {
				refresh(mTempRs, mChildId, mDefSelectIndex, mSex, mBirth);
			}
		}

		@Override
		protected GChartFragment.GLineCHart createChart() {
			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
			// Initial view spans 0 to 8 on the x axis and 0 to 40 kg. Panning may run 4 units past
			// either x end and up to 150 on y, and zoom is disabled.
			setChartSettings(renderer, GChartFragment.ChartType.weight, mResources.getString(R.string.kg),
					mResources.getString(R.string.age), "", 0.0, 8.0, 0.0, 40.0,
					mResources.getColor(R.color.axes_color), mResources.getColor(R.color.chart_label_color));
			renderer.setFitLegend(false);
			renderer.setPanLimits(new double[] { -4.0, X_MAX_AXIS + 4, 0.0, 150.0 });
			renderer.setZoomLimits(new double[] { 0.0, X_MAX_AXIS, 0.0, 150.0 });
			renderer.setShowLegend(false);
			renderer.setZoomEnabled(false, false);
			XYMultipleSeriesDataset dataset = buildDataset();
			renderer.setYLabels(0);
			// y-axis labels: every 5th value is labelled
			for (int i = 0; i <= 500; i++) {
				// Every integer from 0 to 500 gets a label, e.g. 5, 10 and 15 show their value
				// while 0 and 3 get an empty string.
				if (i % 5 == 0 && i != 0) {
					renderer.addYTextLabel(i, String.valueOf(i));
				} else {
					renderer.addYTextLabel(i, "");
				}
			}
			GChartFragment.GLineCHart chart = new GChartFragment.GLineCHart(dataset, renderer);
			chart.setShowXRule(false);
			chart.setShowYRule(false);
			return chart;
		}
	}

	// Height chart page, built like the weight page but with a y range starting at 30 cm.
	public static class GrowthStatureFragment extends GChartFragment implements Refreshable {

		private final int X_MAX_AXIS = CHART_X.length - 1;
		private final int Y_MAX_AXIS = 500;
		private List<DBGrowthData> mTempRs = null;

		@Override
		public void refresh(List<DBGrowthData> records, long childId,
				int defSelectIndex, int sex, String birth) {
			this.mTempRs = records;
			setDefaultSelectedIndex(defSelectIndex);
			setBirth(birth);
			setSex(sex);
			setChildId(childId);
			if (mChart != null) {
				// Unlike the weight page, the baby series gets a copy of the list. Its y range is
				// 40 to 500 while the birthday series starts at 30.
				addBabySeries(new ArrayList<DBGrowthData>(records), 40.0, 500.0);
				addBabyBirthDaySeries(30.0, 500.0);
			}
		}

		@Override
		public void onPrepareData() {
			super.onPrepareData();
			if (mTempRs != null) {
				refresh(mTempRs, mChildId, mDefSelectIndex, mSex, mBirth);
			}
		}

		@Override
		protected GChartFragment.GLineCHart createChart() {
			XYMultipleSeriesRenderer renderer = buildRenderer(colors, styles);
			// Initial view spans 0 to 8 on the x axis and 30 to 100 cm, with panning limited to 30
			// to 500 on y.
			setChartSettings(renderer, GChartFragment.ChartType.stature, mResources.getString(R.string.cm),
					mResources.getString(R.string.age), "", 0.0, 8.0, 30.0, 100.0,
					mResources.getColor(R.color.axes_color), mResources.getColor(R.color.chart_label_color));
			renderer.setFitLegend(false);
			renderer.setPanLimits(new double[] { -4.0, X_MAX_AXIS + 4, 30.0, 500.0 });
			renderer.setZoomLimits(new double[] { 0.0, X_MAX_AXIS, 30.0, 500.0 });
			renderer.setShowLegend(false);
			renderer.setZoomEnabled(false, false);
			XYMultipleSeriesDataset dataset = buildDataset();
			renderer.setYLabels(0);
			// y-axis labels: every 10th value is labelled, other even values get an empty label
			for (int i = 0; i <= 500; i++) {
				// 30 is excluded, so it gets an empty label from the even branch like 42 does,
				// while 40 shows "40" and odd values such as 43 get no label at all.
				if (i % 10 == 0 && i != 30) {
					renderer.addYTextLabel(i, String.valueOf(i));
				} else if (i % 2 == 0) {
					renderer.addYTextLabel(i, "");
				}
			}
			GChartFragment.GLineCHart chart = new GChartFragment.GLineCHart(dataset, renderer);
			chart.setShowXRule(false);
			chart.setShowYRule(false);
			return chart;
		}
	}

	// Creates the two chart fragments by class name and remembers each instance so refresh and
	// showOrHideTip can reach the live fragment for a page.
	private class ViewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * An entry stays null until getItem has created that page's fragment.
		 */
		protected Fragment[] mFragments = new Fragment[PAGERS.length];

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = Fragment.instantiate(GrowthChartActivity.this,
					PAGERS[position]);
			mFragments[position] = f;
			// A fragment created after data has loaded gets the current records at once. Without a
			// child it is left empty until initChild runs.
			if (mChild != null) {
				((Refreshable) f).refresh(records, mChild.getId(), defSelectIndex, mChild.getGender(), mChild.getBirthday());
			}
			
			((GChartFragment) f).setGAnimListener(mListener);
			return f;
		}

		@Override
		public int getCount() {
			return PAGERS.length;
		}

		/**
		 * Pushes the current records to every fragment created so far; skipped when no child is
		 * selected.
		 */
		public void refresh() {
			if (mChild == null) {
				return;
			}
			for (int i = 0; i < mFragments.length; i++) {
				if (mFragments[i] != null) {
					((Refreshable) mFragments[i]).refresh(records,
							mChild.getId(), defSelectIndex, mChild.getGender(), mChild.getBirthday());
				}
			}
		}
	}

	// Hides the tip and star while a chart scrolls and re-evaluates them when scrolling ends,
	// since the selected record may have changed.
	protected GGraphicalScorllListener mListener = new GGraphicalScorllListener() {
		@Override
		public void onStart() {
			animImg.setVisibility(View.INVISIBLE);
			tip.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onEnd(int index) {
			// 增加代码 - 到头到底
			showOrHideTip();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the EventBus registration made in addEventListeners.
		EventBus.getDefault().unregister(this);
	}

	// Chooses the star image and text for the current page. If there is no data it shows an
	// empty-state message instead. It does nothing while the reminder tip is active, before the
	// page's fragment exists, or with no child.
	final void showOrHideTip() {
		if (this.isInitAnim) {
			return;
		}
		// mFragments is indexed by page, so this is null until getItem has built the visible page.
		GChartFragment fragment = (GChartFragment) adapter.mFragments[viewPager.getCurrentItem()];
		
		if (fragment == null || mChild == null)
			return;
		
		// The fragment's selection is used directly as an index into records, so it relies on the
		// fragment drawing points in the same order as the filtered list.
		int selectIndex = fragment.getSelectIndex();

		boolean isEmpty = false;
		// No records at all gives the general empty message. Otherwise the fragment's own record
		// count decides whether the height or weight page shows its page-specific empty message.
		if (records.size() == 0) {
			isEmpty = true;
			tip.setText(getResources().getString(R.string.growth_tip_empty, mChild.getDisplayName()));
		} else if (viewPager.getCurrentItem() == 0 && fragment.getCountRecord() == 0) {
			isEmpty = true;
			tip.setText(getResources().getString(R.string.growth_tip_empty_h, mChild.getDisplayName()));
		} else if (viewPager.getCurrentItem() == 1 && fragment.getCountRecord() == 0) {
			isEmpty = true;
			tip.setText(getResources().getString(R.string.growth_tip_empty_w, mChild.getDisplayName()));
		}

		if (isEmpty) {
			animImg.setImageResource(R.drawable.m_star_empty);
			animImg.setVisibility(View.VISIBLE);
			tip.setVisibility(View.VISIBLE);
		} else if (selectIndex >= 0 && selectIndex < records.size()) {
			
			// An out-of-range selection, such as -1, changes nothing, leaving the tip as it was.
			DBGrowthData record = records.get(selectIndex);
			double rating;

			if (viewPager.getCurrentItem() == 0) {
				rating = record.getHeightRating();
			} else {
				rating = record.getWeightRating();
			}

			// Ratings map to bands: below 3, 3 to 3.5, 3.5 to 4, 4 to 4.5, 4.5 to 5 and 5 or more.
			// E.g. 3.7 on the weight page shows m_star3_4 with growth_tip_w_star3_5.
			if (rating < 3) {
				animImg.setImageResource(R.drawable.m_star_0);
				tip.setText(R.string.growth_tip_star0);
			} else if (rating >= 3 && rating < 3.5) {
				// The two bands from 3 to 4 share one image and differ only in their text; the
				// three bands from 4 upward share m_star_4_5.
				animImg.setImageResource(R.drawable.m_star3_4);
				if (viewPager.getCurrentItem() == 0) {
					tip.setText(R.string.growth_tip_h_star3);
				} else {
					tip.setText(R.string.growth_tip_w_star3);
				}
			} else if (rating >= 3.5 && rating < 4) {
				animImg.setImageResource(R.drawable.m_star3_4);
				if (viewPager.getCurrentItem() == 0) {
					tip.setText(R.string.growth_tip_h_star3_5);
				} else {
					tip.setText(R.string.growth_tip_w_star3_5);
				}
			} else if (rating >= 4 && rating < 4.5) {
				animImg.setImageResource(R.drawable.m_star_4_5);
				if (viewPager.getCurrentItem() == 0) {
					tip.setText(R.string.growth_tip_h_star4);
				} else {
					tip.setText(R.string.growth_tip_w_star4);
				}
			} else if (rating >= 4.5 && rating < 5) {
				animImg.setImageResource(R.drawable.m_star_4_5);
				if (viewPager.getCurrentItem() == 0) {
					tip.setText(R.string.growth_tip_h_star4_5);
				} else {
					tip.setText(R.string.growth_tip_w_star4_5);
				}
			} else if (rating >= 5 ) {
				animImg.setImageResource(R.drawable.m_star_4_5);
				if (viewPager.getCurrentItem() == 0) {
					tip.setText(R.string.growth_tip_h_star5);
				} else {
					tip.setText(R.string.growth_tip_w_star5);
				}
			}
			animImg.setVisibility(View.VISIBLE);
			tip.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 with RESULT_OK triggers a fresh server load, which saves and redraws
		// the records through the callback in loadGrowthData.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			loadGrowthData();
		}
	}
}
