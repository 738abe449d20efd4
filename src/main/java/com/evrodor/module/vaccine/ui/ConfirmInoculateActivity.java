/*
 * Confirms a child's next vaccination plan, made of a date and a list of vaccines, then saves it
 * with setNextPlanClosed and resyncs the child's vaccination data. The screen is prefilled from
 * the child's NextPlan when that plan has vaccines. The date comes from a picker bounded by the
 * birthday and today. Vaccines are removed by swiping a row open and confirming, or replaced
 * wholesale by the result of ChooseNextPlanVaccineActivity. Every change to the date or the list
 * ends in dismissLoading, which recolours the submit button. A successful save marks the child
 * checked in, syncs, and then finishes, optionally after a notice tip.
 */
package com.evrodor.module.vaccine.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.StickyListAdapter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.child.LoadResult;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ics.datepicker.DatePickerDialog;

@Route(path = "/vaccine/activity/confirm_inoculate")
public class ConfirmInoculateActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Matches the chooser's result in onActivityResult; results with any other request code are
     * ignored there.
     */
    private static final int REQUEST_CODE = 0X38BB;
    private VaccineListAdapter vaccineAdapter;
    private long childId;
    private TextView dateView;
    /**
     * Plan date as a yyyy-MM-dd string; while StringUtils.isEmpty holds for it, submit is refused
     * and the button stays grey.
     */
    private String inoculateDate;
    private RoundRectTextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childId = getIntent().getLongExtra("childId", -1);

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // Finishing before setContentView means none of the view fields are assigned on this path.
        if (child == null) {
            finish();
            return;
        }

        setContentView(R.layout.au);
        setTitle("确认接种信息");

        LazyListView vaccineListView = (LazyListView) findViewById(R.id.a8r);

        dateView = (TextView) findViewById(R.id.tm);
        submitButton = (RoundRectTextView) findViewById(R.id.gd);

        findViewById(R.id.xo).setOnClickListener(this);
        findViewById(com.umeng.R.id.add).setOnClickListener(this);

        submitButton.setOnClickListener(this);

        NextPlan nextPlan = child.getNextPlan();

        vaccineAdapter = new VaccineListAdapter();
        vaccineListView.setAdapter(vaccineAdapter);

        // Without planned vaccines inoculateDate stays null, and updateAddButton below still runs
        // dismissLoading, so the button starts grey.
        if (nextPlan.hasPlanVaccine()) {
            vaccineAdapter.setItems(nextPlan.getPlanVaccineList());
            inoculateDate = nextPlan.getInoculateTime();
            // Goes through the picker path so the stored time is reformatted as yyyy-MM-dd and the
            // label shows the today text when the date falls on today.
            onDatePicked(DateUtils2.parseDate(inoculateDate, "yyyy-MM-dd"));
        }

        AnalyticsTracker.onEvent("e0419");
        // Sets the add control's visibility for the initial list and, through dismissLoading, the
        // submit colour.
        updateAddButton();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the date row, the add control and the submit button; the submit
        // branch checks the date first, then the list, before saving.
        if (v.getId() == R.id.xo) {
            showDatePicker();
        } else if (v.getId() == com.umeng.R.id.add) {
            openChooseVaccine();
        } else if (v.getId() == R.id.gd) {
            if (StringUtils.isEmpty(inoculateDate)) {
                ToastUtils.showToast("请选择接种计划日期~");
                return;
            }
            if (vaccineAdapter == null || vaccineAdapter.getItemCount() == 0) {
                ToastUtils.showToast("请选择接种疫苗~");
                return;
            }
            Analytics.onEvent("index_wanchengjihua_c");
            List<DBNextVaccine> vaccines = vaccineAdapter.getItems();
            // The child is looked up again instead of being kept from onCreate; if it is gone,
            // nothing is saved and no loading is shown.
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null) {
                showLoading();
                // Saves the date, true and the current list; success chains into onPlanSaved, and
                // failure goes to onFail, which hides the loading indicator.
                child.setNextPlanClosed(inoculateDate, true, vaccines, new ResultCallback() {
                    @Override
                    public void onSuccess(int taskId, Object response, boolean isCache) {
                        // The response is cast to Void and then ignored by onPlanSaved.
                        onPlanSaved(taskId, (Void) response, isCache);
                    }

                    // Runs after the save succeeds: it re-fetches the child, stamps today as the
                    // check-in date and resyncs vaccination info, and the loading indicator stays
                    // up until onSaveComplete.
                    public void onPlanSaved(int taskId, Void response, boolean isCache) {
                        Child child = AccountManager.getInstance().getUser().getChild(childId);
                        child.setCheckedIn(DateUtils2.getCurrentDate());
                        child.syncVaccinationInfo(this::onSaveComplete, true);
                    }

                    // The sync result is not inspected: the success toast and the close follow
                    // whatever LoadResult holds.
                    private void onSaveComplete(LoadResult result) {
                        hideLoading();
                        ToastUtils.showToast("保存成功");
                        // When the setting asks for a notice, the activity stays open until either
                        // tip button is pressed, and both buttons simply finish.
                        if (AppSettings.getInstance().shouldPromptNotice()) {
                            TipView tipView = new TipView();
                            tipView.setMessageRes(R.string.kw);
                            tipView.show(getContentFrame());
                            tipView.addListener(new TipView.TipListener() {
                                @Override
                                public void onPrimaryClick(TipView view) {
                                    finish();
                                }

                                @Override
                                public void onSecondaryClick(TipView view) {
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFail(int taskId, String message) {
                        ToastUtils.showToast(message);
                        // On failure the screen stays open with its date and list intact.
                        hideLoading();
                    }
                });
            }

        }
    }

    /**
     * Passes a copy of the current list so the chooser receives the present picks; its result
     * replaces the whole list in onActivityResult.
     */
    private void openChooseVaccine() {
        Intent intent = new Intent(this, ChooseNextPlanVaccineActivity.class);
        intent.putExtra("childId", childId);
        intent.putExtra("select_vaccine_list", new ArrayList<>(vaccineAdapter.getItems()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Row holder for the swipeable list: contentView is the part that slides when the row is
     * swiped.
     */
    public static class VaccineViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {
        View deleteView, addView, actionView, contentView;
        TextView titleView;

        public VaccineViewHolder(View itemView) {
            super(itemView);
            deleteView = itemView.findViewById(R.id.l6);
            addView = itemView.findViewById(R.id.an8);
            actionView = itemView.findViewById(R.id.md);
            contentView = itemView.findViewById(R.id.jr);
            titleView = (TextView) itemView.findViewById(com.umeng.R.id.title);
        }

        @Override
        public View getSwipeableContainerView() {
            return contentView;
        }
    }

    /**
     * Declared as an inner class so its click handlers can call the activity's openChooseVaccine
     * and updateAddButton. Only a left swipe is offered, and the row that is open is tracked
     * through the base adapter's isExpanded and toggleExpand.
     */
    public class VaccineListAdapter extends StickyListAdapter implements View.OnClickListener {

        @Override
        public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y) {
            return getSwipeDirection((VaccineViewHolder) holder, position, x, y);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((VaccineViewHolder) holder, position);
        }

        public VaccineViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = inflate(R.layout.oo, parent);
            VaccineViewHolder holder = new VaccineViewHolder(itemView);
            holder.deleteView.setOnClickListener(this);
            holder.contentView.setOnClickListener(this);
            holder.actionView.setOnClickListener(this);
            itemView.setTag(holder);
            return holder;
        }

        public void bindHolder(VaccineViewHolder holder, int position) {
            // Left swipe is capped at -0.4 and right swipe at 0, and an expanded row is drawn
            // already slid by -0.4 so it stays open across rebinds.
            holder.setMaxLeftSwipeAmount(-0.4F);
            holder.setMaxRightSwipeAmount(0.0F);
            holder.setSwipeItemHorizontalSlideAmount(isExpanded(position) ? -0.4F : 0.0F);

            holder.titleView.setText(((DBNextVaccine) getItem(position)).getVccName());
            // Listeners and tags are set again on every bind because a recycled holder would
            // otherwise keep the position of the row it showed before.
            holder.deleteView.setOnClickListener(this);
            holder.addView.setOnClickListener(this);
            holder.deleteView.setTag(position);
            holder.addView.setTag(position);
            holder.actionView.setTag(position);
        }

        public int getSwipeDirection(VaccineViewHolder holder, int position, int x, int y) {
            return com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants.REACTION_CAN_SWIPE_LEFT;
        }

        @Override
        public void onClick(View v) {
            // Delete asks for confirmation first; the position read inside the callback is the tag
            // set at bind time.
            if (v.getId() == R.id.l6) {
                IconTextDialog.present((Activity) v.getContext(), "确定要删除该计划疫苗吗?", "确定", "取消", new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                // After removal, toggleExpand(-1) collapses any open row and
                                // updateAddButton re-evaluates the add control and the submit
                                // colour for the shorter list.
                                removeItem((Integer) v.getTag());
                                toggleExpand(-1);
                                updateAddButton();
                                return super.onConfirm();
                            }
                        }
                );
            } else if (v.getId() == R.id.an8) {
                openChooseVaccine();
            } else if (v.getId() == R.id.md) {
                // Tapping the action view toggles the expanded state of the row whose position is
                // in its tag.
                toggleExpand((Integer) v.getTag());
            }
        }

        @Override
        public boolean isLoadMoreEnabled() {
            // The list is never paged; items are only set whole or removed one at a time.
            return false;
        }
    }

    /**
     * Range runs from the birthday to today. If the birthday lies in the future, the range
     * collapses to that single day so the minimum never exceeds the maximum; a birthday of
     * tomorrow gives min = max = tomorrow.
     */
    private void showDatePicker() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            return;
        }
        DatePickerDialog picker = new DatePickerDialog(this);
        Calendar maxCal = Calendar.getInstance();
        Date birthday = DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd");
        if (birthday.getTime() > maxCal.getTimeInMillis()) {
            picker.getDatePicker().setMinDate(birthday.getTime());
            picker.getDatePicker().setMaxDate(birthday.getTime());
        } else {
            picker.getDatePicker().setMinDate(birthday.getTime());
            picker.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
        }


        picker.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
            @Override
            public void onPickDate(Calendar calendar) {
                onDatePicked(calendar.getTime());
            }
        });
        // Opens on the current plan date, which is still null if no plan date was loaded or
        // picked.
        picker.setDate(DateUtils2.parseDate(inoculateDate, "yyyy-MM-dd"));
        picker.show();
    }

    /**
     * Turns the picked Date into the yyyy-MM-dd string that submit sends and the picker reopens
     * on. The label shows string rh instead when that string equals today's formatted date, and
     * dismissLoading then recolours submit.
     */
    private void onDatePicked(Date pickDate) {
        Calendar selectCal = Calendar.getInstance();
        selectCal.setTime(pickDate);
        inoculateDate = DateUtils2.formatDate(selectCal.getTime(), "yyyy-MM-dd");
        if (DateUtils2.formatDate(new Date(), "yyyy-MM-dd").equals(inoculateDate)) {
            dateView.setText(R.string.rh);
        } else {
            dateView.setText(inoculateDate);
        }
        dismissLoading();
    }

    private void updateAddButton() {
        // At three or more vaccines the add control is hidden; deleting one to drop below three
        // shows it again.
        if (vaccineAdapter != null && vaccineAdapter.getItemCount() >= 3) {
            findViewById(com.umeng.R.id.add).setVisibility(View.GONE);
        } else {
            findViewById(com.umeng.R.id.add).setVisibility(View.VISIBLE);
        }
        dismissLoading();
    }

    /**
     * Only recolours submit: c7 when the date or the list is missing, e0 when both are present,
     * mirroring the checks the submit branch makes.
     */
    private void dismissLoading() {
        if (StringUtils.isEmpty(inoculateDate)) {

            submitButton.setRectColor(getResources().getColor(R.color.c7));
            return;
        }

        if (vaccineAdapter == null || vaccineAdapter.getItemCount() == 0) {
            submitButton.setRectColor(getResources().getColor(R.color.c7));
            return;
        }
        submitButton.setRectColor(getResources().getColor(R.color.e0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or another request code leaves the list untouched.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<DBNextVaccine> nextVaccines = (ArrayList<DBNextVaccine>) data.getSerializableExtra("select_vaccine_list");
            //更新list
            vaccineAdapter.toggleExpand(-1);
            vaccineAdapter.setItems(nextVaccines);
            updateAddButton();
        }
    }

}
