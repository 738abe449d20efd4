/*
 * Shows a child's upcoming vaccination plan: a header with the next due date and a status badge,
 * the list of vaccines not yet given, and a grid of age groups that opens a per-group vaccine list
 * when tapped. The inner PlanParser loader drives the screen. Its load-ok callback fills the
 * header and list and stores the next due date in mNextVaccTime. Its completion callback hides the
 * progress view and builds the age panel, whose selected and enabled cells are computed from that
 * stored date. The panel is placed inline when it fits, and otherwise becomes a collapsible drawer
 * docked at the bottom.
 */
package com.evrodor.yeemiao.fragment;

import com.evrodor.module.base.ui.BaseFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.adapter.VaccineListAdapter;
import com.evrodor.yeemiao.activity.PlanVaccineListActivity;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.VaccineDetailStore;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.SimpleTimeTable;
import com.evrodor.common.widget.TriangleTextView;
import com.evrodor.yeemiao.widget.list.PlanLoader;
import com.evrodor.yeemiao.widget.list.PlanLoader.PlanItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every view field stays null when the child id does not resolve to a child, so the callbacks and
 * lifecycle methods below check for null before touching them.
 */
public class MyPlanVaccFragment extends BaseFragment {

	private View mLoadView;
	private ScrollView mScrollView;
	private LinearLayout mllContent;
	private RelativeLayout mRlTopContent;
	private TriangleTextView mCornerMark;
	private SimpleTimeTable mGrid;
	private GridAdapter mAdatpter;

	private View mPanelHeader;
	ImageView mPanelHeaderArrow;
	View mChooseAgePanel;
	private View mHeadBanner;
	private RelativeLayout mRoot;
	/**
	 * Index of the first age group dated at or after the next due date; -1 when there is none.
	 */
	private int currentAgeIndex = -1;
	private TextView mTimeSpace;
	private LinearLayout mPlanList;
	private VaccineListAdapter mVaccAdapter;
	private TextView mLLComplete;
	/**
	 * Created in onInflateView only when the child exists, so onDestroy checks it before closing.
	 */
	private PlanParser mParser;

	/**
	 * Kept so that a new expand or collapse can cancel one still running; two animators would
	 * otherwise both write the drawer's bottom margin.
	 */
	ValueAnimator headerAnimator;

	private Child mChild;

	@Override
	protected int getContentViewId() {
		return R.layout.fragment_my_plan_acc;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mGrid != null) {
			// Re-applies the stored age index, since it is only recomputed when the panel is
			// rebuilt.
			mGrid.setSelectedIndex(currentAgeIndex, false);
		}
	}

	@Override
	public void onInflateView(View rootView) {
		super.onInflateView(rootView);
		// A missing id reads as 0 from the bundle; getChild decides what that yields, and a null
		// child leaves the screen unbound.
		long childId = getArguments().getLong("child_id");
		mChild = mUser.getChild(childId);
		if (mChild != null) {
			mLoadView = rootView.findViewById(R.id.progress);
			mRoot = (RelativeLayout) rootView.findViewById(R.id.root);
			mScrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
			mllContent = (LinearLayout) rootView.findViewById(R.id.ll_content);
			mHeadBanner = rootView.findViewById(R.id.header_banner);
			mRlTopContent = (RelativeLayout) rootView.findViewById(R.id.rl_top_content);
			mCornerMark = (TriangleTextView) rootView.findViewById(R.id.corner_mark);
			mTimeSpace = (TextView) rootView.findViewById(R.id.tv_time_space);
			mPlanList = (LinearLayout) rootView.findViewById(R.id.plan_list);
			mVaccAdapter = new VaccineListAdapter(getActivity(), mChild);
			mLLComplete = (TextView) rootView.findViewById(R.id.iv_complete);
			mParser = new PlanParser(getActivity(), mChild);
		}
	}

	/**
	 * Set from the first uninoculated vaccine in onPlanLoadOk and read by the panel builder and by
	 * GridAdapter.isEnable.
	 */
	private Date mNextVaccTime;

	private void changeChoosePannel() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (mScrollView == null || mRlTopContent == null || mParser == null) {
			return;
		}
		// Measures with a zero, unspecified spec so that the top content reports its natural
		// height, which the fit check below uses.
		mScrollView.measure(0, 0);
		mRlTopContent.measure(0, 0);

		// The grid holds seven cells per row, so the row count is rounded up: 10 groups give
		// ceil(10 / 7.0) = 2 rows, and the table height is then 2 × h110.
		double a = Math.ceil(mParser.getCount() / 7.0f);
		final int h70 = getResources().getDimensionPixelSize(R.dimen.h70);
		final int w20 = getResources().getDimensionPixelSize(R.dimen.w20);
		final int tableHeight = (int) (a * getResources().getDimensionPixelSize(R.dimen.h110));

		// The panel is inflated once and reused, so it must be detached from its previous parent
		// before it is added again, or addView would throw.
		if (mChooseAgePanel != null) {
			ViewGroup parent = (ViewGroup) mChooseAgePanel.getParent();
			if (parent != null) {
				parent.removeView(mChooseAgePanel);
			}
		}

		if (mChooseAgePanel == null) {
			mChooseAgePanel = LayoutInflater.from(getActivity()).inflate(R.layout.vaccine_date_panel, null);
			mPanelHeader = mChooseAgePanel.findViewById(R.id.header);
			mPanelHeaderArrow = (ImageView) mChooseAgePanel.findViewById(R.id.arrow);
			mGrid = (SimpleTimeTable) mChooseAgePanel.findViewById(R.id.table);
		}

		mGrid.getLayoutParams().height = tableHeight;
		mGrid.requestLayout();

		// A new adapter picks up the current group count from the parser each time the panel is
		// rebuilt.
		mAdatpter = new GridAdapter();
		mGrid.setAdapter(mAdatpter);

		currentAgeIndex = -1;
		if (mNextVaccTime != null) {
			// Walks the groups in order and stops at the first whose date is not before the next
			// due date; a null date leaves the index at -1.
			for (int i = 0; i < mParser.getCount(); i++) {
				PlanItem ageItem = (PlanItem) mParser.getDataSource().get(i);
				if (mNextVaccTime.getTime() <= ageItem.date.getTime()) {
					currentAgeIndex = i;
					break;
				}
			}
		}
		mGrid.setSelectedIndex(currentAgeIndex, false);

		// Space the inline panel needs: the top content plus the h70 header plus 1.5 × w20 of
		// spacing.
		int neededHeight = mRlTopContent.getMeasuredHeight() + h70 + w20 + w20 / 2;

		if (neededHeight > mRoot.getMeasuredHeight()) {
			// The tag records whether the drawer is expanded; it starts collapsed.
			mChooseAgePanel.setTag(false);
			mPanelHeader.setBackgroundResource(R.drawable.plan_age_panel_header2);
			mPanelHeaderArrow.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams chooseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			chooseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// A negative margin equal to the table height pushes the table below the screen edge,
			// so only the header strip shows.
			chooseParams.bottomMargin = -tableHeight;

			mRoot.addView(mChooseAgePanel, chooseParams);

			mPanelHeader.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final RelativeLayout.LayoutParams chooseParams = (RelativeLayout.LayoutParams) mChooseAgePanel.getLayoutParams();
					// 收起
					if ((Boolean) mChooseAgePanel.getTag()) {
						mChooseAgePanel.setTag(false);
						if (headerAnimator != null) {
							headerAnimator.cancel();
						}
						// Starts from the current margin rather than a fixed end, so a tap that
						// interrupts an animation continues smoothly from where it stopped.
						headerAnimator = ValueAnimator.ofInt(new int[] { chooseParams.bottomMargin, -tableHeight });
						headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int top = (Integer) animation.getAnimatedValue();
								// Maps the margin to the arrow angle: at -tableHeight (collapsed)
								// it is 0°, and at 0 (expanded) it is -180°; with tableHeight 220,
								// a margin of -110 gives -90°.
								float a = (Math.abs(top) / (float) tableHeight) * 180 - 180;
								Matrix matrix = new Matrix();
								matrix.postRotate(a, mPanelHeaderArrow.getMeasuredWidth() / 2.0f, mPanelHeaderArrow.getMeasuredHeight() / 2.0f);
								mPanelHeaderArrow.setImageMatrix(matrix);

								chooseParams.bottomMargin = top;
								mChooseAgePanel.requestLayout();
							}
						});
						headerAnimator.setDuration(300);
						headerAnimator.start();
					} else {
						mChooseAgePanel.setTag(true);
						if (headerAnimator != null) {
							headerAnimator.cancel();
						}
						// Expanding animates the margin to 0, so the whole table slides into view.
						headerAnimator = ValueAnimator.ofInt(new int[] { chooseParams.bottomMargin, 0 });
						headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								int top = (Integer) animation.getAnimatedValue();
								float a = (Math.abs(top) / (float) tableHeight) * 180 - 180;
								Matrix matrix = new Matrix();
								matrix.postRotate(a, mPanelHeaderArrow.getMeasuredWidth() / 2.0f, mPanelHeaderArrow.getMeasuredHeight() / 2.0f);
								mPanelHeaderArrow.setImageMatrix(matrix);

								chooseParams.bottomMargin = top;
								mChooseAgePanel.requestLayout();
							}
						});
						headerAnimator.setDuration(300);
						headerAnimator.start();
					}
				}
			});
		} else {
			// When it fits, the panel sits inline below the content with no toggle, so the arrow
			// is hidden and any click listener from an earlier build is cleared.
			mPanelHeader.setBackgroundResource(R.drawable.plan_age_panel_header1);
			mPanelHeaderArrow.setVisibility(View.GONE);
			mPanelHeader.setOnClickListener(null);
			mGrid.setSelectedIndex(currentAgeIndex, false);
			mllContent.addView(mChooseAgePanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mParser != null) {
			mParser.close();
		}
	}

	public class GridAdapter extends SimpleTimeTable.Adapter {

		@Override
		public void selected(int selectedIndex) {
			super.selected(selectedIndex);
			if (getActivity() != null && !getActivity().isFinishing()) {
				// Ignores -1 and any index past the end, so a clear or stale selection starts no
				// activity.
				if (selectedIndex >= 0 && selectedIndex <= mParser.getCount() - 1) {
					PlanItem data = (PlanItem) mParser.getDataSource().get(selectedIndex);

					Intent intent = new Intent(getActivity(), PlanVaccineListActivity.class);
					intent.putExtra("child_id", mChild.getId());
					// The whole PlanItem is passed so the list screen knows which age group was
					// chosen.
					intent.putExtra("group_date", data);
					startActivity(intent);
				}
			}
		}

		@Override
		public int getCount() {
			return mParser.getCount();
		}

		@Override
		public String getTime(int position) {
			return ((PlanItem) mParser.getDataSource().get(position)).time;
		}

		@Override
		public String getLabel(int position) {
			return ((PlanItem) mParser.getDataSource().get(position)).label;
		}

		@Override
		public boolean isEnable(int position) {
			// Only groups dated at or after the next due date are enabled; all groups are disabled
			// when no vaccine is pending.
			return mNextVaccTime != null ? mNextVaccTime.getTime() <= ((PlanItem) mParser.getDataSource().get(position)).date.getTime() : false;
		}
	}

	public class PlanParser extends PlanLoader {
		public PlanParser(Context context, Child child) {
			super(context, child);
		}

		@Override
		public void onLonding() {

		}

		@Override
		public void onPlanLoadOk(List<DBVaccine> unInoculatedList) {
			// Loading can finish after the user has left, so the views are left untouched once the
			// activity is gone or finishing.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (unInoculatedList != null && unInoculatedList.size() > 0) {
				mHeadBanner.setVisibility(View.VISIBLE);
				mTimeSpace.setVisibility(View.VISIBLE);
				mPlanList.setVisibility(View.VISIBLE);
				mLLComplete.setVisibility(View.GONE);

				// Cleared first so a repeated load does not add duplicate rows.
				mPlanList.removeAllViews();
				// The first entry is taken as the next vaccine due.
				DBVaccine first = unInoculatedList.get(0);
				mNextVaccTime = DateUtils.parse(first.getInoculateTime(), "yyyy-MM-dd");
				// 接种提醒设置
				int days = VaccineDetailStore.getVaccineRemainDays(first);
				// A valid appointment with a date overrides the vaccine's own date: both the text
				// and the day count used for the badge come from the appointment.
				if (mChild.getAppointment().isEffective() && !StringUtils.isEmpty(mChild.getAppointment().getDate())) {
					days = VaccineDetailStore.getDaysFromDate(mChild.getAppointment().getDate());
					mTimeSpace.setText(getResources().getString(R.string.vaccine_plan_date_set, DateUtils.format(mChild.getAppointment().getDate(), "yyyy-MM-dd", "yyyy.MM.dd")));
				} else {
					if (days < 0) {
						mTimeSpace.setText(getResources().getString(R.string.expire_date_set));
					} else {
						// For source type 2 children, a single date is shown if any pending
						// vaccine has source type 1 or 2; otherwise a date range is shown.
						if (mChild.getSrcType() == 2) {
							boolean findNearest = false;
							for (DBVaccine vacc : unInoculatedList) {
								if (vacc.getSrcType() == 1 || vacc.getSrcType() == 2) {
									findNearest = true;
									break;
								}
							}
							if (findNearest) {
								mTimeSpace.setText(getResources().getString(R.string.vaccine_date_set, DateUtils.format(mNextVaccTime, "yyyy.MM.dd")));
							} else {
								int[] ym = DateUtils.getYearMonthDiff(DateUtils.parse(mChild.getBirthday(), "yyyy-MM-dd"), mNextVaccTime);
								// Converts the child's age at the due date to months: a year and
								// month difference of {0, 8} gives 8 months, which is under 12, so
								// a 14-day window is used; 12 months or more gives 60 days.
								int ag = ym[0] * 12 + ym[1];
								int space = 60;
								if (ag < 12) {
									space = 14;
								}
								Calendar calendar = Calendar.getInstance();
								calendar.setTime(mNextVaccTime);
								calendar.add(Calendar.DAY_OF_MONTH, space);
								mTimeSpace.setText(getResources().getString(R.string.vaccine_date_set_space, DateUtils.format(mNextVaccTime, "yyyy.MM.dd"), DateUtils.format(calendar.getTime(), "yyyy.MM.dd")));
							}
						} else {
							mTimeSpace.setText(getResources().getString(R.string.vaccine_date_set, DateUtils.format(mNextVaccTime, "yyyy.MM.dd")));
						}
					}
				}
				// The badge follows the final day count: zero or more is green for the current
				// plan, and a negative count is red for expired.
				if (days >= 0) {
					mCornerMark.setTriangleColor(getResources().getColor(R.color.green_a5d32b));
					mCornerMark.setText(getString(R.string.current_plan));
				} else {
					mCornerMark.setTriangleColor(getResources().getColor(R.color.red_fd8383));
					mCornerMark.setText(getString(R.string.expire));
				}

				mVaccAdapter.setVaccines(unInoculatedList);
				for (int i = 0; i < mVaccAdapter.getCount(); i++) {
					// Each row is built from the adapter with no recycled view and added straight
					// to the linear layout, so every vaccine gets its own view inside the scroll
					// view.
					View vaccItem = mVaccAdapter.getView(i, null, mPlanList);
					mPlanList.addView(vaccItem);
				}
			} else {
				mHeadBanner.setVisibility(View.GONE);
				mTimeSpace.setVisibility(View.GONE);
				mPlanList.setVisibility(View.GONE);
				mLLComplete.setVisibility(View.VISIBLE);
				Drawable drawable = null;
				// With nothing pending, a source type 1 child gets the no-plan message and any
				// other child gets the finished message.
				if (mChild.getSrcType() == 1) {
					drawable = getResources().getDrawable(R.drawable.big_cry);
					mLLComplete.setText(R.string.no_inoc_plan);
				} else {
					drawable = getResources().getDrawable(R.drawable.icon_graduate);
					mLLComplete.setText(R.string.i_have_finished_inoc);
				}

				if (drawable != null) {
					// setCompoundDrawables draws using the bounds already set on the drawable, so
					// they are set to its intrinsic size first.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				mLLComplete.setCompoundDrawables(null, drawable, null, null);

			}

		}

		@Override
		public void onAddItem(PlanItem currentItem) {

		}

		@Override
		public void onComplete() {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			mLoadView.setVisibility(View.GONE);
			// The panel is built here, after the list and header are filled, so the measured
			// heights include them; the age index it chooses depends on mNextVaccTime already
			// being set by the load-ok callback.
			changeChoosePannel();
		}

	}
}
