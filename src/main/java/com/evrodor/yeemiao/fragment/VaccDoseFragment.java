/*
 * Shows every dose of one vaccine for one child as a swipeable list, and lets the user mark a dose
 * as given or move its planned date. The fragment reads a vaccine id and a child id from its
 * arguments, looks the child up on the user, and binds that child's dose list to a DoseAdapter.
 * Row buttons open date pickers, and their callbacks change the DBVaccine before passing it to the
 * child's updateVaccine. The fragment listens on EventBus for ChildUpdateEvent and, for one event
 * type, reloads the list into the same adapter, so the rows redraw in place without a new adapter.
 */
package com.evrodor.yeemiao.fragment;

import com.evrodor.module.base.ui.BaseFragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ChildUpdateEvent;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.util.VaccineDetailStore;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.CircleTextView;
import com.evrodor.yeemiao.widget.ConfirmDialog;
import com.evrodor.yeemiao.widget.date.DatePickerDialog;
import com.evrodor.yeemiao.widget.date.DatePickerUtils;
import com.evrodor.module.base.widget.SimpleSwipeMenuLayout;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 疫苗剂次详情
 */
public class VaccDoseFragment extends BaseFragment {
    /**
     * Vaccine id used to pick this child's doses. It is never left null, because a missing
     * argument becomes the empty string.
     */
    private String yeemiaoId;
    /**
     * Child whose doses are shown. Every row, date bound and age label is computed against this
     * child's data and birthday.
     */
    Child mChild;
    private ListView mListView;
    /**
     * Created in refreshDoseList. It stays null until then, which the event handler checks before
     * using it.
     */
    private DoseAdapter adapter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_vacc_dose;
    }

    @Override
    public void onInflateView(View inflateView) {
        // getArguments() is used without a null check, so this fragment must be created with a
        // Bundle holding "yeemiaoId" and "child_id".
        super.onInflateView(inflateView);
        Bundle args = getArguments();
        yeemiaoId = args.getString("yeemiaoId");
        long childId = args.getLong("child_id");
        mChild = mUser.getChild(childId);
        if (yeemiaoId == null) {
            yeemiaoId = "";
        }
        mListView = (ListView) inflateView.findViewById(R.id.list);
        // The adapter is built before registering for events, so an event handled after
        // registration always finds a non-null adapter.
        refreshDoseList();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(ChildUpdateEvent event) {
        // Only events whose type is 2 trigger a reload. Others are ignored, as are events that
        // arrive before the adapter exists.
        if (event.type == 2 && adapter != null) {
            List<DBVaccine> doseList = mChild.getVaccineList(yeemiaoId);
            adapter.notifyNewDate(doseList);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters what onInflateView registered, so the bus stops delivering events to a
        // fragment that is gone.
        EventBus.getDefault().unregister(this);
    }

    private void refreshDoseList() {
        // Builds a new adapter each call. Later refreshes go through notifyNewDate instead, which
        // keeps the same adapter and list object.
        List<DBVaccine> doseList = mChild.getVaccineList(yeemiaoId);
        adapter = new DoseAdapter(getActivity(), doseList);
        mListView.setAdapter(adapter);

    }


    /**
     * Row adapter. Each row is a SimpleSwipeMenuLayout whose hidden menu holds btn1 and btn2. Its
     * ViewHolder is kept as the row's tag so recycled rows skip the view lookups.
     */
    class DoseAdapter extends BaseAdapter {
        /**
         * Held by reference and changed in place by notifyNewDate. getCount and getItem treat null
         * as an empty list.
         */
        private List<DBVaccine> vaccines = null;
        private LayoutInflater inflater;

        public DoseAdapter(Context context, List<DBVaccine> vaccines) {
            this.vaccines = vaccines;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Clears and refills the existing list rather than swapping in a new reference, then asks
         * the ListView to redraw. A null argument leaves the list empty.
         */
        public void notifyNewDate(List<DBVaccine> newVaccines) {
            vaccines.clear();
            if (newVaccines != null) {
                vaccines.addAll(newVaccines);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return vaccines == null ? 0 : vaccines.size();
        }

        @Override
        public Object getItem(int arg0) {
            return vaccines == null ? null : vaccines.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Indexing without a null check is fine in practice, because getCount returns 0 for a
            // null list and the ListView then asks for no rows.
            final DBVaccine vaccine = vaccines.get(position);
            final SimpleSwipeMenuLayout layout;
            ViewHolder holder = null;
            if (convertView == null) {
                layout = (SimpleSwipeMenuLayout) inflater.inflate(R.layout.item_vacc_dose, null);
                holder = new ViewHolder();
                holder.contentLayout = layout.findViewById(R.id.content);
                holder.num = (CircleTextView) layout.findViewById(R.id.tv_num);
                holder.time = (TextView) layout.findViewById(R.id.tv_time);
                holder.status = (TextView) layout.findViewById(R.id.tv_status);
                holder.desc = (TextView) layout.findViewById(R.id.tv_desc);
                holder.tool = (ImageView) layout.findViewById(R.id.iv_tool);
                holder.btn1 = (TextView) layout.findViewById(R.id.btn1);
                holder.btn2 = (TextView) layout.findViewById(R.id.btn2);
                // Listeners are attached once, when the row view is first created, but rows are
                // recycled. So each click reads its DBVaccine from the button's tag, which is
                // reset on every bind, not from the vaccine captured in this call.
                holder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // Asks for confirmation first. Only after that does it open a picker to
                        // move the planned date.
                        ConfirmDialog.show(getActivity(), R.string.set_inoc_tip,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        layout.close();
                                        final DBVaccine tag = (DBVaccine) view.getTag();
                                        // The two picker bounds are tomorrow and the date twelve
                                        // years after the child's birthday. The picker starts on
                                        // the dose's current inoculation date.
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                                        Date max = calendar.getTime();
                                        calendar.setTime(DateUtils.parseDate(mChild.getBirthday(), "yyyy-MM-dd"));
                                        calendar.add(Calendar.YEAR, 12);
                                        Date min = calendar.getTime();
                                        final Date date = DateUtils.parseDate(tag.getInoculateTime(), "yyyy-MM-dd");
                                        DatePickerUtils.showDatePickerWithTitle(VaccDoseFragment.this.getActivity(),
                                                max, min, date, R.string.modify_vacc_plan_date,
                                                new DatePickerDialog.OnDateChangedListener() {
                                                    @Override
                                                    public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                                                        // A negative component means no date was chosen. The
                                                        // user gets a prompt, and the row stays open so they
                                                        // can try again.
                                                        if (year < 0 || monthOfYear < 0 || dayOfMonth < 0) {
                                                            ToastUtils.show(R.string.please_enter_date);
                                                            return;
                                                        }
                                                        layout.close();
                                                        // Saves only when the picked date differs from the
                                                        // current one. A new date also clears the completion
                                                        // flag to 0. An unchanged date leaves the record,
                                                        // including its flag, untouched.
                                                        if (!date.equals(DateUtils.createDate(dayOfMonth, monthOfYear,
                                                                year))) {
                                                            tag.setIsComplete(0);
                                                            tag.setInoculateTime(DateUtils.toDateString(DateUtils.createDate(dayOfMonth, monthOfYear,
                                                                    year)));
                                                            mChild.updateVaccine(tag, true);
                                                        }

                                                    }
                                                }
                                        );
                                    }
                                });

                    }
                });

                holder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks the dose as given. The allowed range runs from the dose's earliest
                        // inoculation date up to now, and the picker opens on the dose's stored
                        // date.
                        final DBVaccine tag = (DBVaccine) view.getTag();
                        Date min = DateUtils.parseDate(tag.getMinInoculateTime(), "yyyy-MM-dd");
                        Date max = new Date();
                        final Date date = DateUtils.parseDate(tag.getInoculateTime(), "yyyy-MM-dd");
                        DatePickerUtils.showDatePicker(VaccDoseFragment.this.getActivity(),
                                min, max,
                                date,
                                new DatePickerDialog.OnDateChangedListener() {
                                    @Override
                                    public void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
                                        if (year < 0 || monthOfYear < 0 || dayOfMonth < 0) {
                                            ToastUtils.show(R.string.please_enter_date);
                                            return;
                                        }
                                        layout.close();
                                        // Skips the update only when the dose is already
                                        // inoculated and the date is unchanged. In any other case
                                        // the dose is marked complete with the chosen date. For
                                        // example, a dose not yet given is saved even if the
                                        // stored date is picked.
                                        if (!(VaccineDetailStore.isInoculated(tag) && date.equals(DateUtils.createDate(dayOfMonth, monthOfYear, year)))) {
                                            tag.setIsComplete(1);
                                            tag.setInoculateTime(DateUtils.toDateString(DateUtils.createDate(dayOfMonth, monthOfYear, year)));
                                            mChild.updateVaccine(tag, true);
                                        }
                                    }
                                });

                    }
                });

                // Tapping the row body opens or closes the swipe menu, as an alternative to
                // swiping.
                holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layout.toggle();
                    }
                });
                layout.setOnSwipeListener(new SimpleSwipeMenuLayout.OnSwipeStateListener() {
                    @Override
                    public void change(boolean isOpen) {
                        // Reads the holder back from the row's tag and switches the tool icon to
                        // match the menu state. setItemClickable applies the same choice when a
                        // row is bound.
                        ViewHolder tag = (ViewHolder) layout.getTag();
                        if (isOpen) {
                            tag.tool.setImageResource(R.drawable.dose_close_edit);
                        } else {
                            tag.tool.setImageResource(R.drawable.dose_edit);
                        }

                    }
                });

                layout.setTag(holder);
            } else {
                layout = (SimpleSwipeMenuLayout) convertView;
                holder = (ViewHolder) layout.getTag();
            }
            // Everything from here on is reset on every bind, because a recycled row still carries
            // the styling, visibility and tags of the dose it last showed.
            layout.setEnabled(true);
            layout.setClickable(true);
            holder.btn1.setTag(vaccine);
            holder.btn2.setTag(vaccine);
            holder.btn1.setVisibility(View.VISIBLE);
            holder.btn2.setVisibility(View.VISIBLE);
            // Booster doses show a fixed label in a smaller text size instead of their dose
            // number.
            if (VaccineDetailStore.isBooster(vaccine)) {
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
            // Defaults btn2 to the mark-as-given look. updateUIforVaccinated later switches it to
            // the change-date look.
            Drawable drawableUninoc = getResources().getDrawable(R.drawable.dose_inoc_selector);
            drawableUninoc.setBounds(0, 0, drawableUninoc.getMinimumWidth(), drawableUninoc.getMinimumHeight());
            holder.btn2.setCompoundDrawables(null, drawableUninoc, null, null);
            holder.btn2.setText(R.string.inoc);
            // Locked rows are disabled here. Any other row is enabled, and the branch below may
            // disable it again.
            if (VaccineDetailStore.isLocked(mChild, vaccine)) {
                setItemDisable(layout, holder);
            } else {
                setItemClickable(layout, holder, true);
            }
            // Exactly one of three styles is applied. Locked doses with a replacement come first,
            // then inoculated doses, then all remaining doses as not yet given.
            if (VaccineDetailStore.isLocked(mChild, vaccine) && VaccineDetailStore.hasReplacement(vaccine)) {
                updateUIforRepleace(vaccine, layout, holder);
            } else if (VaccineDetailStore.isInoculated(vaccine)) {
                updateUIforVaccinated(vaccine, layout, holder);
            } else {
                updateUIforUnInoc(vaccine, layout, holder);
            }
            return layout;
        }

        /**
         * setItemClickable(false) makes the tool icon visible with its disabled image. This method
         * then hides it, so a fully disabled row shows no tool icon.
         */
        private void setItemDisable(SimpleSwipeMenuLayout layout, ViewHolder holder) {
            setItemClickable(layout, holder, false);
            holder.tool.setVisibility(View.GONE);
        }

        /**
         * When enabled, the tool icon reflects whether the menu is open. When disabled, the menu
         * is closed and both the icon and the row body stop responding.
         */
        private void setItemClickable(SimpleSwipeMenuLayout layout, ViewHolder holder, boolean enable) {
            if (enable) {
                holder.tool.setVisibility(View.VISIBLE);
                holder.tool.setEnabled(true);
                holder.contentLayout.setEnabled(true);
                if (layout.isOpen()) {
                    holder.tool.setImageResource(R.drawable.dose_close_edit);
                } else {
                    holder.tool.setImageResource(R.drawable.dose_edit);
                }
            } else {
                holder.tool.setVisibility(View.VISIBLE);
                holder.tool.setEnabled(false);
                holder.contentLayout.setEnabled(false);
                layout.close();
                holder.tool.setImageResource(R.drawable.dose_disable);
            }
        }

        /**
         * An inoculated dose shows its date label and the given status, and btn2 becomes a
         * change-date button. Both buttons stay visible.
         */
        private void updateUIforVaccinated(DBVaccine vaccine,
                                           SimpleSwipeMenuLayout layout, ViewHolder holder) {
            String age = getAgeLabel(vaccine);
            holder.time.setText(age);
            holder.status.setText(R.string.inoc);
            Drawable drawableUninoc = getResources().getDrawable(R.drawable.dose_date_selector);
            drawableUninoc.setBounds(0, 0, drawableUninoc.getMinimumWidth(), drawableUninoc.getMinimumHeight());
            holder.btn2.setCompoundDrawables(null, drawableUninoc, null, null);
            holder.btn2.setText(R.string.modify_date);
        }


        /**
         * A replaced dose is disabled and greyed out. Its number gets text decoration 1, and its
         * status text is blanked.
         */
        private void updateUIforRepleace(DBVaccine vaccine,
                                         SimpleSwipeMenuLayout layout, ViewHolder holder) {
            setItemDisable(layout, holder);
            holder.status.setText("");
            holder.status.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            String age = getAgeLabel(vaccine);
            holder.time.setText(age);
            holder.time.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            holder.num.setTextDecoration(1);
            holder.num.setCircleColor(getResources().getColor(R.color.gray_c4c4c4));

        }

        /**
         * Closes the menu first so a recycled row is never shown open. A locked dose is disabled,
         * and if its date is before today it gets an overdue note.
         */
        private void updateUIforUnInoc(DBVaccine vaccine,
                                       SimpleSwipeMenuLayout layout, ViewHolder holder) {
            layout.close();
            if (VaccineDetailStore.isLocked(mChild, vaccine)) {
                setItemDisable(layout, holder);
                long inoculateTime = DateUtils.parseDate(vaccine.getInoculateTime(), "yyyy-MM-dd").getTime();
                Calendar calendar = Calendar.getInstance();
                // The current day's midnight is used, so a dose dated today is not yet counted as
                // overdue.
                DateUtils.clearTime(calendar);
                long now = calendar.getTimeInMillis();
                if (inoculateTime < now) {
                    holder.desc.setText(R.string.over_date);
                }
            } else {
                // An unlocked dose that cannot yet be marked as given keeps a visible but disabled
                // tool icon. If it can be marked, btn1 is hidden and only the mark-as-given button
                // stays.
                if (!VaccineDetailStore.canMarkInoculated(vaccine)) {
                    setItemClickable(layout, holder, false);
                } else {
                    holder.btn1.setVisibility(View.GONE);
                }
            }
            holder.status.setText(R.string.uninoc);
            holder.status.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            String age = getAgeLabel(vaccine);
            holder.time.setText(age);
            holder.time.setTextColor(getResources().getColor(R.color.gray_c4c4c4));
            holder.num.setCircleColor(getResources().getColor(R.color.gray_c4c4c4));

        }

        /**
         * Chooses the row's time text. A missing time gives a fixed notice. Inoculated doses show
         * the date plus DateUtils' label, and replaced locked doses show a fixed string. Other
         * doses show the child's age on the planned date.
         */
        private String getAgeLabel(DBVaccine dbVac) {
            String age = "";
            if (VaccineDetailStore.isTimeUnknown(dbVac)) {
                age = "暂未获取到接种时间";
            } else if (VaccineDetailStore.isInoculated(dbVac)) {
                Date injectDate = DateUtils.parseDate(dbVac.getInoculateTime(), "yyyy-MM-dd");
                age = String.format(Locale.CHINESE, "%s %s", DateUtils.formatDate(injectDate, "yyyy.MM.dd"), DateUtils.getDateLabel(injectDate));
            } else if (VaccineDetailStore.isLocked(mChild, dbVac) && VaccineDetailStore.hasReplacement(dbVac)) {
                age = getString(R.string.had_repleace);
            } else {
                Date doseDate = DateUtils.parseDate(dbVac.getInoculateTime(), "yyyy-MM-dd");
                int[] am = DateUtils.getYearMonthDiff(DateUtils.parseDate(mChild.getBirthday(), "yyyy-MM-dd"), doseDate);
                // Turns the year and month difference into total months, then whole years. For
                // example, 1 year 7 months gives 19 months, year 1, which takes the half-year
                // branch. 2 years 3 months gives 27 months, year 2.
                int month = am[0] * 12 + am[1];
                int year = month / 12;
                if (month >= 24) {
                    //满2岁
                    age = String.format(Locale.CHINESE, "%d周岁", year);
                } else if (month >= 18) {
                    //满1岁半
                    age = String.format(Locale.CHINESE, "%d岁半", year);
                } else if (month >= 12) {
                    //满1岁
                    age = String.format(Locale.CHINESE, "%d周岁", year);
                } else if (month > 0) {
                    //满1个月
                    age = String.format(Locale.CHINESE, "%d月龄", month);
                } else {
                    // Reached when the difference is zero or negative months, so a dose planned in
                    // the birth month is labelled as at birth.
                    age = "出生";
                }
            }
            return age;
        }

    }

    /**
     * Caches one row's child views. It is stored as the swipe layout's tag and read back both when
     * a row is recycled and in the swipe listener.
     */
    public class ViewHolder {
        public View contentLayout;
        public CircleTextView num;
        public TextView time;
        public TextView status;
        public TextView desc;
        public ImageView tool;
        public TextView btn1;
        public TextView btn2;

    }
}
