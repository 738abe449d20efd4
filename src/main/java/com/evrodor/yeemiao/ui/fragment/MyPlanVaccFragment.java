/*
 * Shows a child's upcoming vaccination plan as swipeable pages, one per planned inoculation date,
 * with an age-group tab strip above them. onInflateView resolves the child from the fragment
 * arguments, binds the views and creates a PlanParser. The parser's onLonding, onPlanLoadOk and
 * onComplete callbacks show the loading state, record the earliest planned date and then build the
 * CardData pages for PlanPagerAdapter. Each page holds a RecyclerView whose PlanListAdapter lists
 * that date's vaccines, regrouped into recommended rows, a foldable list of replaceable rows and
 * selectable rows. Tapping a vaccine row opens VaccineDetailActivity, and onDestroy closes the
 * parser.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rey.material.widget.TabIndicatorView;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.vaccine.ui.VaccineDetailActivity;
import com.evrodor.yeemiao.ui.adapter.RecyclerViewAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.module.vaccine.widget.PlanTabIndicatorView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.yeemiao.widget.list.AbsVaccineParser;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.TriangleTextView;
import com.evrodor.yeemiao.widget.transform.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInDownAnimator;

public class MyPlanVaccFragment extends BaseFragment {

    @BindView(R.id.plan_layout)
    View content;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    /**
     * Inoculate time of the first vaccine passed to onPlanLoadOk. onComplete skips groups and
     * dates before it and shows no pages while it is null.
     */
    private Date nextVaccTime;
    /**
     * Inoculate time of the first of the child's next plan vaccines, set in onComplete. The page
     * with this date is preselected, marked "本次" and may show the appointment date instead.
     */
    private Date nextSkippedVaccTime;


    @BindView(R.id.tip)
    Tip tip;

    @BindView(R.id.tpi)
    TabIndicatorView tpi;
    @BindView(R.id.view_pager)
    ViewPager vp;


    /**
     * Null when the argument id matches no child of the user; onInflateView then stops before
     * binding, so the views and mParser stay null.
     */
    private Child mChild;
    private PlanParser mParser;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_my_plan_acc;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        // Bundle.getLong returns 0 when "child_id" is absent, which then goes to getChild like any
        // other id.
        long id = getArguments().getLong("child_id");
        mChild = getUser().getChild(id);
        // The early return skips ButterKnife.bind and parser creation; onDestroy's null check on
        // mParser covers this case.
        if (mChild == null) {
            return;
        }
        ButterKnife.bind(this, contentView);

        // instantiateItem builds each page and its list from scratch, so up to four pages on each
        // side are kept alive instead of being rebuilt on every swipe.
        vp.setOffscreenPageLimit(4);
        tpi.addItemDecoration(new TabDividerDecoration());
        vp.setPageTransformer(true, new ZoomOutPageTransformer());

        // The parser's callbacks write into this fragment's fields and bound views, so it is
        // created only after binding succeeded.
        mParser = new PlanParser(getActivity(), mChild);
        if (mChild.isTempInoculation()) {
            tip.show();
        } else {
            tip.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mParser != null) {
            mParser.close();
        }
    }

    /**
     * Binds exactly like VaccineViewHolder; the separate class only marks TYPE_SELECTABLE_VACCINE
     * rows, whose number text and background onBindViewHolder sets differently.
     */
    public class SelectableVaccineViewHolder extends VaccineViewHolder {

        public SelectableVaccineViewHolder(View itemView) {
            super(itemView);
        }
    }


    public class ReplaceableVaccineViewHolder extends VaccineViewHolder {
        public ReplaceableVaccineViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for one vaccine. onBindViewHolder stores the row's DBVaccine as root's tag, and onClick
     * reads it back.
     */
    public class VaccineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.inoc_icon)
        RemoteImageView icon;
        @BindView(R.id.inoc_name)
        TextView name;
        @BindView(R.id.inoc_number)
        TextView num;
        @BindView(R.id.inoc_type)
        TextView type;
        @BindView(R.id.item_root)
        View root;

        public VaccineViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.item_root)
        @Override
        public void onClick(View v) {
            // The tag is null on a row never bound by onBindViewHolder, and the click is then
            // ignored, as it is when mChild is null.
            DBVaccine vacc = (DBVaccine) v.getTag();
            if (vacc != null && mChild != null) {
                VaccineDetailActivity.launch(getActivity(), mChild.getId(), vacc);
            }
        }
    }


    /**
     * Row that expands or collapses the replaceable vaccines. Its tag is the TYPE_MORE
     * CardItemData, whose data is the list of TYPE_REPLACEABLE_VACCINE items to insert.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.desc)
        TextView desc;
        @BindView(R.id.item_root)
        View root;

        /**
         * Set in onBindViewHolder; onClick needs it to insert and remove the replaceable rows and
         * does nothing while it is null.
         */
        public PlanListAdapter adapter;

        public MoreViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The expansion state lives on the holder, not in the CardItemData. It starts false, so
         * the first click opens.
         */
        public boolean isOpen;

        @OnClick(R.id.item_root)
        @Override
        public void onClick(View v) {
            CardItemData data = (CardItemData) v.getTag();
            if (data != null && adapter != null && data.data != null) {
                // The children go in directly after the more-row. Example: more-row at 3 with two
                // items gives positions 4 and 5; the pre-increment keeps the list order.
                int index = adapter.indexOf(data);
                if (!isOpen) {
                    for (CardItemData item : (List<CardItemData>) data.data) {
                        adapter.add(item, ++index);
                    }
                    isOpen = true;
                    desc.setText(R.string.close_replace_vaccine);
                    icon.setImageResource(R.drawable.icon_click_to_close_orange);
                } else {
                    // Removes the same CardItemData instances that the open branch inserted.
                    for (CardItemData item : (List<CardItemData>) data.data) {
                        adapter.remove(item);
                    }
                    isOpen = false;
                    desc.setText(R.string.look_at_replace_vaccine);
                    icon.setImageResource(R.drawable.icon_click_to_open_orange);
                }

            }
        }
    }

    /**
     * The divider layout has no dynamic content, so nothing is bound.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * type selects the row's view type in PlanListAdapter. data is a DBVaccine for the three
     * vaccine types, a List of CardItemData for TYPE_MORE, and null for TYPE_DIVIDER.
     */
    public static class CardItemData {
        public static final int TYPE_VACCINE = 0;
        public static final int TYPE_REPLACEABLE_VACCINE = 1;
        public static final int TYPE_SELECTABLE_VACCINE = 2;
        public static final int TYPE_MORE = 3;
        public static final int TYPE_DIVIDER = 4;
        public Object data;
        public int type;

        CardItemData(int type) {
            this.type = type;
        }

        CardItemData(int type, Object obj) {
            this.type = type;
            this.data = obj;
        }
    }

    /**
     * One pager page. index is the zero-based position of this date among the shown dates of its
     * age group, and total is the number of those dates. instantiateItem shows the counter only
     * when total exceeds 1.
     */
    public static class CardData {
        public int index;
        public int total;
        public AbsVaccineParser.ItemData data;

        CardData(int index, int total, AbsVaccineParser.ItemData data) {
            this.index = index;
            this.total = total;
            this.data = data;
        }

    }

    private class PlanListAdapter extends RecyclerViewAdapter<RecyclerView.ViewHolder, CardItemData> {

        public PlanListAdapter(List<CardItemData> dataSource) {
            super(dataSource);
        }

        @Override
        public int getItemViewType(int position) {
            // With no data source every position reports TYPE_VACCINE.
            return dataSource == null ? CardItemData.TYPE_VACCINE : dataSource.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An unknown view type leaves this null.
            RecyclerView.ViewHolder holer = null;
            switch (viewType) {
                // The three vaccine types share one layout. They differ only in holder class and
                // in how onBindViewHolder fills the number line and background.
                case CardItemData.TYPE_VACCINE: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_inoculation_view, parent, false);
                    holer = new VaccineViewHolder(v);
                    break;
                }
                case CardItemData.TYPE_REPLACEABLE_VACCINE: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_inoculation_view, parent, false);
                    holer = new ReplaceableVaccineViewHolder(v);
                    break;
                }
                case CardItemData.TYPE_SELECTABLE_VACCINE: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan_inoculation_view, parent, false);
                    holer = new SelectableVaccineViewHolder(v);
                    break;
                }
                case CardItemData.TYPE_MORE: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inoculation_expand_view, parent, false);
                    holer = new MoreViewHolder(v);
                    break;
                }
                case CardItemData.TYPE_DIVIDER: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inoculation_divider_view, parent, false);
                    holer = new DividerViewHolder(v);
                    break;
                }
            }
            return holer;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case CardItemData.TYPE_VACCINE:
                case CardItemData.TYPE_REPLACEABLE_VACCINE:
                case CardItemData.TYPE_SELECTABLE_VACCINE:
                    VaccineViewHolder viewholder = (VaccineViewHolder) holder;
                    // The cast holds because regroup stores a DBVaccine for each of the three
                    // vaccine types.
                    DBVaccine logItem = (DBVaccine) dataSource.get(position).data;
                    viewholder.icon.showUrl(logItem.getVccIcon(), R.drawable.icon_vaccine);
                    viewholder.name.setTextColor(getResources().getColor(R.color.gray_595959));

                    // A clsType of 1 shows "(免费)"; every other value shows "(自费)".
                    if (1 == logItem.getClsType()) {
                        viewholder.type.setText("(免费)");
                    } else {
                        viewholder.type.setText("(自费)");
                    }
                    String yname = logItem.getVccName();
                    // A name starting with "ACYW" gets three size spans: characters 0–3 at w30,
                    // 4–6 at w20, and from 7 up to one before the last at w30. Example: a
                    // 10-character name gets [0,4), [4,7) and [7,9). A name shorter than 8
                    // characters makes setSpan throw, and the catch shows the plain name.
                    if (yname != null && yname.startsWith("ACYW")) {
                        try {
                            Spannable WordtoSpan = new SpannableString(yname);
                            WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.w30)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.w20)), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.w30)), 7, yname.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            viewholder.name.setText(WordtoSpan);
                        } catch (Exception e) {
                            e.printStackTrace();
                            viewholder.name.setText(yname);
                        }
                    } else {
                        viewholder.name.setText(yname);
                    }
                    int nameLabelMaxWidth = getResources().getDimensionPixelSize(R.dimen.w320);

                    viewholder.name.setMaxWidth(nameLabelMaxWidth);

                    // The dith_unit2 string is formatted with the vaccine's idx and idxNum.
                    String dith_unit = getResources().getString(R.string.dith_unit2, logItem.getIdx(), logItem.getIdxNum());
                    if (viewType == CardItemData.TYPE_VACCINE) {
                        viewholder.num.setText(dith_unit);
                        viewholder.root.setBackgroundColor(getResources().getColor(R.color.white));
                    } else if (viewType == CardItemData.TYPE_SELECTABLE_VACCINE) {
                        // Selectable and replaceable rows append replaceDesc, or an empty string
                        // when it is missing. Replaceable rows also get the app_bg background
                        // instead of white.
                        viewholder.num.setText(String.format("%1$s %2$s", dith_unit, StringUtils.isEmpty(logItem.getReplaceDesc()) ? "" : logItem.getReplaceDesc()));
                        viewholder.root.setBackgroundColor(getResources().getColor(R.color.white));
                    } else if (viewType == CardItemData.TYPE_REPLACEABLE_VACCINE) {
                        viewholder.num.setText(String.format("%1$s %2$s", dith_unit, StringUtils.isEmpty(logItem.getReplaceDesc()) ? "" : logItem.getReplaceDesc()));
                        viewholder.root.setBackgroundColor(getResources().getColor(R.color.app_bg));
                    }
                    // VaccineViewHolder.onClick reads this tag to open the detail screen.
                    viewholder.root.setTag(logItem);
                    break;
                case CardItemData.TYPE_MORE:
                    MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
                    // The holder needs this adapter so its click can insert and remove the
                    // replaceable rows.
                    moreViewHolder.adapter = this;
                    moreViewHolder.root.setTag(dataSource.get(position));
                    break;
            }
        }
    }

    /**
     * Draws a gray vertical line at the right edge of each visible tab item.
     */
    private class TabDividerDecoration extends RecyclerView.ItemDecoration {

        private Paint mPaint;

        TabDividerDecoration() {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(0xFF9E9E9E);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            drawVertical(c, parent);
        }

        private void drawVertical(Canvas canvas, RecyclerView parent) {
            final int childSize = parent.getChildCount();
            for (int i = 0; i < childSize; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int right = child.getRight() + layoutParams.rightMargin;
                final int top = child.getTop() + layoutParams.topMargin;
                final int bottom = child.getBottom() + layoutParams.bottomMargin;
                // With zero margins, the line is centred on half the child's height measured from
                // the strip's top and reaches h15 above and below it. Example: an 80 px child with
                // h15 of 15 px gives a line from 25 to 55.
                int newTop = (bottom - top) / 2 - parent.getContext().getResources().getDimensionPixelOffset(R.dimen.h15);
                int newBottom = (bottom - top) / 2 + parent.getContext().getResources().getDimensionPixelOffset(R.dimen.h15);
                canvas.drawLine(right, newTop, right, newBottom, mPaint);
            }
        }
    }

    /**
     * Supplies one page per CardData; the page title is the item's ageLabel.
     */
    public class PlanPagerAdapter extends PagerAdapter {

        List<CardData> dataSource = new ArrayList<>();

        PlanPagerAdapter(List<CardData> dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container at the end.
            // destroyItem removes it, and isViewFromObject matches it by identity.
            View view = View.inflate(getContext(), R.layout.item_plan_vaccines, null);
            TriangleTextView cornerMark = (TriangleTextView) view.findViewById(R.id.corner_mark);
            RoundRectTextView planTime = (RoundRectTextView) view.findViewById(R.id.plan_time);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            TextView planNum = (TextView) view.findViewById(R.id.plan_num);
            TextView nextTip = (TextView) view.findViewById(R.id.next_tip);

            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            AbsVaccineParser.ItemData data = dataSource.get(position).data;

            // data.date is parsed as "yyyy-MM-dd" and shown as "yyyy.MM.dd" with a weekday.
            Date inocDate = TimeUtils.parse(data.date, "yyyy-MM-dd");
            String date = TimeUtils.format(inocDate, "yyyy.MM.dd");
            String week = TimeUtils.dayForWeekInChinese2(inocDate);
            int leftDays = VaccineUtils.calLeftDays(data.date);


            boolean isAppointmentPlan = false;
            boolean isNextPlan = false;
            // Only the page dated nextSkippedVaccTime counts as the next plan. If the child's
            // appointment is effective or matches this date, and it has a date, that date replaces
            // the planned date, weekday and leftDays.
            if (nextSkippedVaccTime != null && nextSkippedVaccTime.getTime() == inocDate.getTime()) {
                Appointment appointment = mChild.getAppointment();
                if ((appointment.isEffective() || appointment.isMathInoculateDate(data.date)) && !StringUtils.isEmpty(appointment.getDate())) {
                    Date appointmentDate = TimeUtils.parse(appointment.getDate(), "yyyy-MM-dd");
                    leftDays = VaccineUtils.calLeftDays(appointment.getDate());
                    date = TimeUtils.format(appointmentDate, "yyyy.MM.dd");
                    week = TimeUtils.dayForWeekInChinese2(appointmentDate);
                    isAppointmentPlan = true;
                }
                isNextPlan = true;
            }

            int color;
            String planText;
            // A negative leftDays takes the overdue branch. Example: leftDays of -3 shows " <date>
            // 逾期3天 " in orange with a "逾期" corner. Otherwise the text is blue, and the corner
            // shows "本次" only on the next-plan page.
            if (leftDays >= 0) {
                color = getResources().getColor(R.color.blue_theme);

                if (isAppointmentPlan) {
                    cornerMark.setText("本次");
                    planText = String.format(" 预约时间：%1$s %2$s ", date, week);
                    cornerMark.setVisibility(View.VISIBLE);
                } else if (isNextPlan) {
                    cornerMark.setText("本次");
                    planText = String.format(" 预计：%1$s %2$s ", date, week);
                    cornerMark.setVisibility(View.VISIBLE);
                } else {
                    planText = String.format(" 预计：%1$s %2$s ", date, week);
                    cornerMark.setVisibility(View.GONE);
                }
            } else {
                color = getResources().getColor(R.color.orange_f5aa39);
                planText = String.format(" %1$s 逾期%2$s天 ", date, Math.abs(leftDays));
                cornerMark.setText("逾期");
                cornerMark.setVisibility(View.VISIBLE);
            }
            planTime.setText(planText);
            planTime.setTextColor(color);
            planTime.setBorderColor(color);
            cornerMark.setTriangleColor(color);

            // The tip shows the following page's date; on the last page it is hidden.
            int nextPosition = position + 1;
            if (nextPosition < dataSource.size()) {
                CardData nextItem = dataSource.get(nextPosition);

                Date nextDate = TimeUtils.parse(nextItem.data.date, "yyyy-MM-dd");
                nextTip.setVisibility(View.VISIBLE);
                nextTip.setText(String.format("下次接种计划: %s", TimeUtils.format(nextDate, "yyyy.MM.dd")));
            } else {
                nextTip.setVisibility(View.GONE);
            }


            // Example: index 0 and total 5 give "第 1 次接种计划, 共5次". The digit at [2,3) is enlarged
            // to w36 and coloured, and the last four characters " 共5次" take the same colour.
            if (dataSource.get(position).total > 1) {
                planNum.setVisibility(View.VISIBLE);

                String current = String.valueOf(dataSource.get(position).index + 1);
                String total = String.valueOf(dataSource.get(position).total);
                String num = String.format("第 %1$s 次接种计划, 共%2$s次", current, total);

                Spannable WordtoSpan = new SpannableString(num);
                WordtoSpan.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.w36)), 2, current.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new ForegroundColorSpan(color), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                WordtoSpan.setSpan(new ForegroundColorSpan(color), num.length() - 4, num.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                planNum.setText(WordtoSpan);
            } else {
                planNum.setVisibility(View.GONE);
            }

            // Each page gets its own PlanListAdapter over a fresh regroup of that date's vaccines.
            recyclerView.setAdapter(new PlanListAdapter(regroup(data.vaccines)));
            recyclerView.setItemAnimator(
                    new FadeInDownAnimator(new OvershootInterpolator(1f)));
            // These durations animate the rows that MoreViewHolder inserts and removes.
            recyclerView.getItemAnimator().setAddDuration(300);
            recyclerView.getItemAnimator().setRemoveDuration(300);
            container.addView(view);
            return view;
        }

        // Recommended vaccines first, their replaceable alternatives folded under a "more" item,
        // then a divider followed by the remaining selectable vaccines.
        private List<CardItemData> regroup(List<DBVaccine> vaccines) {
            List<CardItemData> datas = new ArrayList<>();
            // A null vaccine list gives an empty list and thus an empty page.
            if (vaccines != null) {
                List<DBVaccine> recommends = new ArrayList<>();
                List<DBVaccine> replaceables = new ArrayList<>();
                List<DBVaccine> selectables = new ArrayList<>();
                for (DBVaccine vacc : vaccines) {
                    if (VaccineUtils.isRecommend(vacc)) {
                        recommends.add(vacc);
                    } else {
                        selectables.add(vacc);
                    }
                }
                // replaceIds is a comma-separated list matched against
                // String.valueOf(getVccIdxId()). Each id moves the first matching selectable into
                // replaceables and removes it from selectables. Example: "12,15" with selectables
                // 12 and 20 moves 12, keeps 20, and 15 matches nothing.
                for (DBVaccine vacc : recommends) {
                    String replaceIds = vacc.getReplaceIds();
                    if (!StringUtils.isEmpty(replaceIds)) {
                        String[] ids = replaceIds.split(",");
                        for (int i = 0; i < ids.length; i++) {
                            Iterator<DBVaccine> iter = selectables.iterator();
                            while (iter.hasNext()) {
                                DBVaccine v = iter.next();
                                if (ids[i].equals(String.valueOf(v.getVccIdxId()))) {
                                    replaceables.add(v);
                                    iter.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
                for (DBVaccine vacc : recommends) {
                    datas.add(new CardItemData(CardItemData.TYPE_VACCINE, vacc));
                }
                // The replaceables of all recommended vaccines go under one TYPE_MORE item after
                // the recommended rows and stay hidden until it is clicked.
                if (!replaceables.isEmpty()) {
                    List<CardItemData> replaceableItems = new ArrayList<>();
                    for (DBVaccine vacc : replaceables) {
                        replaceableItems.add(new CardItemData(CardItemData.TYPE_REPLACEABLE_VACCINE, vacc));
                    }
                    datas.add(new CardItemData(CardItemData.TYPE_MORE, replaceableItems));
                }

                // The divider is added only when selectable rows follow it.
                if (!selectables.isEmpty()) {

                    datas.add(new CardItemData(CardItemData.TYPE_DIVIDER));
                    for (DBVaccine vacc : selectables) {
                        datas.add(new CardItemData(CardItemData.TYPE_SELECTABLE_VACCINE, vacc));
                    }
                }

            }
            return datas;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return dataSource == null ? null : dataSource.get(position).data.ageLabel;
        }

        @Override
        public int getCount() {
            return dataSource == null ? 0 : dataSource.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and rebuild every page whenever the data
            // set changes.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }

    /**
     * Receives the load callbacks for the child's plan; onLonding comes before onComplete, which
     * builds the pages from getDataSource and nextVaccTime.
     */
    public class PlanParser extends AbsVaccineParser {


        public PlanParser(Context context, Child child) {
            super(context, child);
        }

        @Override
        public void onAddItem(GroupData item) {
        }

        @Override
        public void onPlanLoadOk(List<DBVaccine> planArray) {
            // Callbacks that arrive after the activity is gone or finishing are dropped.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (planArray != null && planArray.size() > 0) {
                    DBVaccine vacc = planArray.get(0);
                    // Only the first vaccine's inoculate time is kept; an empty or null plan
                    // leaves nextVaccTime unchanged.
                    nextVaccTime = TimeUtils.parse(vacc.getInoculateTime(), "yyyy-MM-dd");
                }
            }
        }

        @Override
        public void onComplete() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                List<GroupData> gs = mParser.getDataSource();
                // Pages appear only when a next date exists and groups were loaded. If groups
                // exist but srcType is not 1, the finished state is shown; otherwise the no-plan
                // state is shown.
                if (nextVaccTime != null && gs.size() != 0) {
                    emptyView.hide();
                    content.setVisibility(View.VISIBLE);

                    final SparseArray<String> tabs = new SparseArray<>();
                    List<CardData> items = new ArrayList<>();
                    List<DBVaccine> skipPlanArray = mChild.getNextPlanVaccines();
                    if (skipPlanArray != null && skipPlanArray.size() > 0) {
                        DBVaccine vacc = skipPlanArray.get(0);
                        nextSkippedVaccTime = TimeUtils.parse(vacc.getInoculateTime(), "yyyy-MM-dd");
                    }
                    int selectPage = -1;
                    for (AbsVaccineParser.GroupData g : gs) {
                        // A group whose endAge lies before the next planned date is skipped
                        // entirely.
                        if (nextVaccTime.getTime() > g.endAge.getTime()) {
                            continue;
                        }
                        int len = g.items == null ? 0 : g.items.size();
                        if (len <= 0) {
                            continue;
                        }
                        // items.size() is the index the group's first page will get, so tabs maps
                        // that page index to the group's ageLabel.
                        tabs.put(items.size(), g.ageLabel);
                        int count = 0;
                        // Dates before nextVaccTime are counted and left out of index and total.
                        // Example: four dates with the first one earlier give CardData(0,3), (1,3)
                        // and (2,3).
                        for (int i = 0; i < len; i++) {
                            AbsVaccineParser.ItemData itemDate = g.items.get(i);
                            Date inocDate = TimeUtils.parse(itemDate.date, "yyyy-MM-dd");
                            if (inocDate.getTime() < nextVaccTime.getTime()) {
                                count++;
                                continue;
                            }
                            items.add(new CardData(i - count, len - count, itemDate));
                            // The first page dated nextSkippedVaccTime is preselected. If there is
                            // none, selectPage stays -1 and the pager opens at its first page.
                            if (selectPage == -1 && nextSkippedVaccTime != null && nextSkippedVaccTime.getTime() == TimeUtils.parse(itemDate.date, "yyyy-MM-dd").getTime()) {
                                selectPage = items.size() - 1;
                            }
                        }
                    }
                    // Each onComplete replaces the adapter and the tab factory with ones built
                    // from the new items and tabs.
                    vp.setAdapter(new PlanPagerAdapter(items));
                    tpi.setTabIndicatorFactory(new PlanTabIndicatorView.IndicatorFactory(vp, tabs));

                    if (selectPage > -1) {
                        vp.setCurrentItem(selectPage);
                    }
                } else if (gs.size() != 0 && mChild.getSrcType() != 1) { // 已完成接种
                    emptyView.setEmptyStatus(R.string.i_have_finished_inoc, R.drawable.finish_inoc);
                } else {
                    emptyView.setEmptyStatus(R.string.no_inoc_plan, R.drawable.baby_cry);
                }
            }
        }

        @Override
        public void onLonding() {
            content.setVisibility(View.INVISIBLE);
            emptyView.setLoadingStatus();
        }
    }


}
