/*
 * Shows the dose list of one vaccine for one child and lets the user mark doses as inoculated or
 * not inoculated, and change their dates. onInflateView reads the child id and vaccine id from the
 * arguments, binds the ListView and fills it through DoseAdapter. Each row is a
 * SimpleSwipeMenuLayout whose two menu buttons open a date dialog. Choosing a date writes the new
 * time and completion flag into the DBVaccine and saves it through mChild.updateVaccine. A
 * ChildVaccineEvent of type 2 reloads the rows from mChild, and the EventBus registration made at
 * inflate is removed in onDestroy.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.yeemiao.event.ChildVaccineEvent;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.common.widget.DayPickerView;
import com.evrodor.yeemiao.widget.date.StickyDateDialog;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.yeemiao.widget.list.ListAdapter;
import com.evrodor.module.base.widget.SimpleSwipeMenuLayout;
import com.evrodor.yeemiao.widget.text.CircleTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 剂量详情
 */
public class VaccDoseFragment extends BaseFragment {


    /**
     * Set by ButterKnife.bind in onInflateView, so refreshDoseList has to run after that bind.
     */
    @BindView(R.id.list)
    ListView mListView;

    /**
     * Child found by the child_id argument; every row's lock, age and date checks read it, and
     * date edits are saved through it.
     */
    private Child mChild;
    /**
     * Vaccine id that selects this child's dose list; a missing argument is turned into an empty
     * string.
     */
    private String yeemiaoId;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_vacc_dose;
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);

        Bundle params = getArguments();
        yeemiaoId = params.getString("yeemiaoId");
        long id = params.getLong("child_id");
        mChild = getUser().getChild(id);

        if (yeemiaoId == null) {
            yeemiaoId = "";
        }

        // The bind has to come before refreshDoseList, which calls setAdapter on mListView.
        ButterKnife.bind(this, contentView);
        refreshDoseList();

        // Registered only after the adapter exists; the handler still checks adapter for null.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(ChildVaccineEvent event) {
        // Only type 2 events reload the rows, and the list is read again from mChild so that saved
        // edits are read back.
        if (event.type == 2 && adapter != null) {
            List<DBVaccine> vaccList = mChild.getVaccineList(yeemiaoId);
            adapter.setDataSource(vaccList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Created by refreshDoseList and null before the first inflate, which the event handler checks
     * for.
     */
    private DoseAdapter adapter;

    private void refreshDoseList() {
        List<DBVaccine> vaccList = mChild.getVaccineList(yeemiaoId);
        adapter = new DoseAdapter(getActivity(), vaccList);
        mListView.setAdapter(adapter);
    }


    /**
     * Renders one DBVaccine per swipe row: a number badge, a date or age label, a status text and
     * two menu buttons whose meaning depends on the dose state.
     */
    private class DoseAdapter extends ListAdapter<DBVaccine> {

        public DoseAdapter(Activity context, List<DBVaccine> dataSource) {
            super(context, dataSource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final DBVaccine vaccine = dataSource.get(position);

            final ViewHolder holder;
            final SimpleSwipeMenuLayout layout;

            // New rows get their listeners once. The swipe listener reads the holder from the
            // layout tag, so it uses the current holder when the row is recycled for another dose.
            if (convertView == null) {
                convertView = inflate(R.layout.item_vacc_dose);
                layout = (SimpleSwipeMenuLayout) convertView;

                holder = new ViewHolder(convertView);

                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout.toggleMenu();
                    }
                });


                layout.setOnSwipeListener(new SimpleSwipeMenuLayout.OnSwipeListener() {
                    @Override
                    public void onMenuStateChanged(boolean expanded) {
                        ViewHolder holder = (ViewHolder) layout.getTag();
                        if (expanded) {
                            holder.tool.setImageResource(R.drawable.dose_close_edit);
                        } else {
                            holder.tool.setImageResource(R.drawable.dose_edit);
                        }
                    }
                });

                layout.setTag(holder);

            } else {
                layout = (SimpleSwipeMenuLayout) convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            // Every bound row starts enabled and the fields below are reset, because a recycled
            // row may still carry state from a disabled or replaced dose.
            layout.setEnabled(true);
            layout.setClickable(true);


            // The buttons carry the dose as their tag; the click listeners set later also hold the
            // dose themselves.
            holder.btn1.setTag(vaccine);
            holder.btn2.setTag(vaccine);

            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn2.setVisibility(View.VISIBLE);

            // A booster dose shows a text label in a smaller size instead of its dose index.
            if (VaccineUtils.isStrengthen(vaccine)) {
                holder.num.setText(getString(R.string.strengthen));
                holder.num.setTextSize(getResources().getDimensionPixelSize(R.dimen.w26));
            } else {
                holder.num.setText(String.valueOf(vaccine.getIdx()));
                holder.num.setTextSize(getResources().getDimensionPixelSize(R.dimen.w32));
            }
            holder.num.setCircleColor(getResources().getColor(R.color.green_a5d32b));
            holder.num.setTextDecoration(0);

            holder.time.setTextColor(getResources().getColor(R.color.black_153f4d));

            holder.desc.setText("");
            holder.status.setText("");
            holder.status.setTextColor(getResources().getColor(R.color.black_153f4d));

            //不是当前需要接种的疫苗，默认禁用
            if (VaccineUtils.isLocked(mChild, vaccine)) {
                setItemDisable(convertView, holder);
            } else {
                setItemClickable(convertView, holder, true);
            }


            // 禁用状态下有疫苗置换记录
            if (VaccineUtils.isLocked(mChild, vaccine) && VaccineUtils.hasReplaced(vaccine)) {
                // Cases are tried in order: a locked dose with a replacement record comes first
                // even if vaccinated, then vaccinated, then uninoculated, which also covers other
                // locked doses.
                updateUIforRepleace(vaccine, convertView, holder);
            } else if (VaccineUtils.isVaccinated(vaccine)) { // 已接种
                updateUIforVaccinated(vaccine, convertView, holder);
            } else {
                updateUIforUnInoc(vaccine, convertView, holder);
            }


            return convertView;
        }

        /**
         * Disables the row through setItemClickable, then hides the tool icon that call had left
         * visible with the disabled image.
         */
        private void setItemDisable(View convertView, ViewHolder holder) {
            setItemClickable(convertView, holder, false);
            holder.tool.setVisibility(View.GONE);
        }

        /**
         * The four button setters differ only in icon, label and listener; the bounds are set
         * because setCompoundDrawables draws with the bounds as given.
         */
        private void setVaccBtn(TextView v, SimpleSwipeMenuLayout layout, DBVaccine vaccine) {
            Drawable drawable = getResources().getDrawable(R.drawable.dose_inoc_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            v.setCompoundDrawables(null, drawable, null, null);
            v.setText(R.string.inoc);
            // Both this button and the vaccinated row's modify-date button use
            // SetVaccClickListener, so both open the past-date picker and mark the dose complete.
            v.setOnClickListener(new SetVaccClickListener(vaccine, layout));
        }

        private void setUnVaccBtn(TextView v, SimpleSwipeMenuLayout layout, DBVaccine vaccine) {
            Drawable drawable = getResources().getDrawable(R.drawable.dose_uninoc_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            v.setCompoundDrawables(null, drawable, null, null);
            v.setText(R.string.uninoc);
            // SetUnVaccClickListener asks for confirmation before it opens the date picker.
            v.setOnClickListener(new SetUnVaccClickListener(vaccine, layout));
        }

        private void setModifyVaccTimeBtn(TextView v, SimpleSwipeMenuLayout layout, DBVaccine vaccine) {
            Drawable drawable = getResources().getDrawable(R.drawable.dose_date_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            v.setCompoundDrawables(null, drawable, null, null);
            v.setText(R.string.modify_date);
            v.setOnClickListener(new SetVaccClickListener(vaccine, layout));
        }

        private void setModifyUnVaccTimeBtn(TextView v, SimpleSwipeMenuLayout layout, DBVaccine vaccine) {
            Drawable drawable = getResources().getDrawable(R.drawable.dose_date_selector);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            v.setCompoundDrawables(null, drawable, null, null);
            v.setText(R.string.modify_date);
            // Unlike setUnVaccBtn, this listener opens the picker directly, without the
            // confirmation dialog.
            v.setOnClickListener(new SetUnVaccTimeClickListener(vaccine, layout));
        }


        /**
         * When enabling, the tool icon follows the current menu state. When disabling, the menu is
         * closed and the tool stays visible with the disabled image.
         */
        private void setItemClickable(View convertView, ViewHolder holder, boolean clickable) {
            if (clickable) {
                holder.tool.setVisibility(View.VISIBLE);
                holder.tool.setEnabled(true);
                holder.contentLayout.setEnabled(true);
                if (((SimpleSwipeMenuLayout) convertView).isMenuOpen()) {
                    holder.tool.setImageResource(R.drawable.dose_close_edit);
                } else {
                    holder.tool.setImageResource(R.drawable.dose_edit);
                }
            } else {
                holder.tool.setVisibility(View.VISIBLE);
                holder.tool.setEnabled(false);
                holder.contentLayout.setEnabled(false);
                ((SimpleSwipeMenuLayout) convertView).closeMenu();
                holder.tool.setImageResource(R.drawable.dose_disable);
            }
        }


        /**
         * Vaccinated rows offer undo on btn1 and a new inoculation date on btn2.
         */
        private void updateUIforVaccinated(DBVaccine vaccine, View convertView, ViewHolder holder) {
            holder.time.setText(getAgeLabel(vaccine));
            holder.status.setText(R.string.inoc);
            setUnVaccBtn(holder.btn1, holder.root, vaccine);
            setModifyVaccTimeBtn(holder.btn2, holder.root, vaccine);
        }

        /**
         * Replaced doses are disabled and greyed, and their number is drawn with text decoration
         * 1; both buttons are still prepared.
         */
        private void updateUIforRepleace(DBVaccine vaccine, View convertView, ViewHolder holder) {
            setItemDisable(convertView, holder);
            holder.status.setText("");
            holder.status.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            holder.time.setText(getAgeLabel(vaccine));
            holder.time.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            holder.num.setTextDecoration(1);
            holder.num.setCircleColor(getResources().getColor(R.color.gray_c4c4c4));
            setUnVaccBtn(holder.btn1, holder.root, vaccine);
            setVaccBtn(holder.btn2, holder.root, vaccine);
        }


        /**
         * The menu is closed first, so a row shown as uninoculated never stays open from its
         * previous state.
         */
        private void updateUIforUnInoc(DBVaccine vaccine, View convertView, ViewHolder holder) {
            ((SimpleSwipeMenuLayout) convertView).closeMenu();
            if (VaccineUtils.isLocked(mChild, vaccine)) {
                setItemDisable(convertView, holder);

                // The planned date is compared with now after TimeUtils.resetDay; a planned time
                // earlier than that marks the dose as overdue.
                long time = TimeUtils.parse(vaccine.getInoculateTime(), "yyyy-MM-dd").getTime();
                Calendar now = Calendar.getInstance();
                TimeUtils.resetDay(now);
                // 超过了接种日期
                if (time < now.getTimeInMillis()) {
                    holder.desc.setText(R.string.over_date);
                }

            } else {
                // An unlocked dose whose inoculation time has not expired is disabled as well, so
                // among unlocked uninoculated doses only expired ones stay clickable.
                if (!VaccineUtils.isInoculateTimeExpire(vaccine)) {
                    setItemClickable(convertView, holder, false);
                }
            }
            holder.status.setText(R.string.uninoc);
            holder.status.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            holder.time.setText(getAgeLabel(vaccine));
            holder.time.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            holder.num.setCircleColor(getResources().getColor(R.color.gray_c4c4c4));
            // btn1 marks the dose inoculated after a confirmation; btn2 changes its planned date
            // directly.
            setVaccBtn(holder.btn1, holder.root, vaccine);
            setModifyUnVaccTimeBtn(holder.btn2, holder.root, vaccine);
        }

        /**
         * Picks the row label in the same priority as getView: a placeholder when the log is mock,
         * the actual date with its weekday, the replaced text, or else the child's age at the
         * planned date.
         */
        private String getAgeLabel(DBVaccine vaccine) {
            String age;
            if (VaccineUtils.isMockLog(vaccine)) {
                age = "暂未获取到接种时间";
            } else if (VaccineUtils.isVaccinated(vaccine)) {
                Date inocTime = TimeUtils.parse(vaccine.getInoculateTime(), "yyyy-MM-dd");
                String dateTime = TimeUtils.format(inocTime, "yyyy.MM.dd");
                String content = TimeUtils.dayForWeekInChinese2(inocTime);
                age = String.format(Locale.CHINESE, "%s %s", dateTime, content);
            } else if (VaccineUtils.isLocked(mChild, vaccine) && VaccineUtils.hasReplaced(vaccine)) {
                age = getString(R.string.had_repleace);
            } else {
                Date inocTime = TimeUtils.parse(vaccine.getInoculateTime(), "yyyy-MM-dd");
                Date birthTime = TimeUtils.parse(mChild.getBirthday(), "yyyy-MM-dd");
                int[] values = TimeUtils.getDiffersYearMonthDay(birthTime, inocTime);
                // Age is counted in whole months. For example, values {1, 6, ...} give month 18
                // and year 1, which takes the half-year label; 30 months gives "2周岁", 8 gives
                // "8月龄", and 0 or less gives the birth label.
                int month = values[0] * 12 + values[1];
                int year = month / 12;
                // Branches go from the largest month count down, so each range (24 and up, 18 to
                // 23, 12 to 17, 1 to 11, 0 or less) gets exactly one label.
                if (month >= 24) {
                    age = String.format(Locale.CHINESE, "%d周岁", year);
                } else if (month >= 18) {
                    age = String.format(Locale.CHINESE, "%d岁半", year);
                } else if (month >= 12) {
                    age = String.format(Locale.CHINESE, "%d周岁", year);
                } else if (month > 0) {
                    age = String.format(Locale.CHINESE, "%d月龄", month);
                } else {
                    age = "出生";
                }
            }

            return age;
        }

        /**
         * Shared date-editing flow: subclasses supply the allowed range, the starting date, the
         * dialog title and the completion flag written on success.
         */
        private abstract class EditVaccClickListener implements View.OnClickListener {

            private DBVaccine target;
            private SimpleSwipeMenuLayout layout;

            public EditVaccClickListener(DBVaccine target, SimpleSwipeMenuLayout layout) {
                this.target = target;
                this.layout = layout;
            }

            @Override
            public void onClick(View v) {
                onModifyDate();
            }

            protected void onModifyDate() {
                Date minDate = getMinDate(target);
                Date maxDate = getMaxDate(target);
                Date curDate = getCurDate(target);

                StickyDateDialog.show(getActivity(), minDate, maxDate, curDate, getPanelTitle(), new DayPickerView.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(int dayOfMonth, int monthOfYear, int year) {
                        // A negative day, month or year is rejected with a toast and nothing is
                        // saved.
                        if (dayOfMonth >= 0 && monthOfYear >= 0 && year >= 0) {
                            layout.closeMenu();
                            // On success the menu is closed, the formatted date is stored, the
                            // completion flag is set, and only then is the dose saved through
                            // updateVaccine.
                            target.setInoculateTime(TimeUtils.format(TimeUtils.parse(year, monthOfYear, dayOfMonth)));
                            changed(target);
                            mChild.updateVaccine(target, true);
                        } else {
                            ToastMaster.shortToast(R.string.please_enter_date);
                        }
                    }
                });
            }

            protected abstract Date getMinDate(DBVaccine vaccine);

            protected abstract Date getMaxDate(DBVaccine vaccine);

            protected abstract Date getCurDate(DBVaccine vaccine);

            protected abstract int getPanelTitle();

            protected abstract void changed(DBVaccine vaccine);
        }

        /**
         * Records an actual inoculation: dates run from the vaccine's minimum inoculation time up
         * to now, and isComplete becomes 1.
         */
        private class SetVaccClickListener extends EditVaccClickListener {

            public SetVaccClickListener(DBVaccine target, SimpleSwipeMenuLayout layout) {
                super(target, layout);
            }

            @Override
            protected Date getMinDate(DBVaccine vaccine) {
                return TimeUtils.parse(vaccine.getMinInoculateTime(), "yyyy-MM-dd");
            }

            @Override
            protected Date getMaxDate(DBVaccine vaccine) {
                // Caps the picker at the current moment.
                return new Date();
            }

            @Override
            protected Date getCurDate(DBVaccine vaccine) {
                // 已接种默认是最新接种时间
                return TimeUtils.parse(vaccine.getInoculateTime(), "yyyy-MM-dd");
            }

            @Override
            protected int getPanelTitle() {
                return R.string.choose_date;
            }

            @Override
            protected void changed(DBVaccine vaccine) {
                vaccine.setIsComplete(1);
            }
        }

        /**
         * Turns a dose back to planned: a confirmation dialog comes first, dates run from tomorrow
         * up to 12 years after the child's birthday, and isComplete becomes 0.
         */
        private class SetUnVaccClickListener extends EditVaccClickListener {
            public SetUnVaccClickListener(DBVaccine target, SimpleSwipeMenuLayout layout) {
                super(target, layout);
            }

            @Override
            public void onClick(View v) {
                SimpleChooseDialog.show(getActivity(), R.string.set_inoc_tip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onModifyDate();
                    }
                });
            }

            @Override
            protected Date getMinDate(DBVaccine vaccine) {
                // 未接种的最小时间为明天
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                return calendar.getTime();
            }

            @Override
            protected Date getMaxDate(DBVaccine vaccine) {
                Calendar calendar = Calendar.getInstance();
                Date value = TimeUtils.parse(mChild.getBirthday(), "yyyy-MM-dd");
                calendar.setTime(value);
                // The latest selectable plan date is the birthday plus 12 calendar years.
                calendar.add(Calendar.YEAR, 12);
                return calendar.getTime();
            }

            @Override
            protected Date getCurDate(DBVaccine vaccine) {
                // 未接种默认是原定接种时间
                return TimeUtils.parse(vaccine.getInoculateTime(), "yyyy-MM-dd");
            }

            @Override
            protected int getPanelTitle() {
                return R.string.modify_vacc_plan_date;
            }

            @Override
            protected void changed(DBVaccine vaccine) {
                vaccine.setIsComplete(0);
            }
        }

        /**
         * Same range, title and flag as SetUnVaccClickListener, but the picker opens directly; it
         * changes the plan date of a dose that is already uninoculated.
         */
        private class SetUnVaccTimeClickListener extends SetUnVaccClickListener {
            public SetUnVaccTimeClickListener(DBVaccine target, SimpleSwipeMenuLayout layout) {
                super(target, layout);
            }

            @Override
            public void onClick(View v) {
                onModifyDate();
            }
        }
    }

    /**
     * Holds one row's views, filled by ButterKnife in the constructor and stored as the row
     * layout's tag so recycled rows can reuse it.
     */
    public static class ViewHolder {

        @BindView(R.id.item_root)
        SimpleSwipeMenuLayout root;

        @BindView(R.id.content)
        View contentLayout;

        @BindView(R.id.iv_tool)
        ImageView tool;

        @BindView(R.id.tv_status)
        TextView status;

        @BindView(R.id.tv_desc)
        TextView desc;

        @BindView(R.id.tv_num)
        CircleTextView num;

        @BindView(R.id.tv_time)
        TextView time;

        @BindView(R.id.btn1)
        TextView btn1;

        @BindView(R.id.btn2)
        TextView btn2;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
