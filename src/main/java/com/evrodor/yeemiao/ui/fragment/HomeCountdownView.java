/*
 * Shows the header for the current child and fills a bottom container with one of four panels: add
 * a baby, a vaccination countdown, plan-not-found with a retry, or all vaccinations done.
 * updateView refreshes the name, age, avatar and payment button, then the payment tag. It then
 * empties the container and inflates the panel that matches the state. The countdown panel derives
 * an arc's text, text size and fill from the child's appointment states, and it wires the
 * appointment and feedback buttons. Header taps, the message button, the tips close button and the
 * arc all go through onClick, which dispatches on the view id.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.module.base.manager.ChildSyncManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.child.ui.AddBabyActivity;
import com.evrodor.module.appointment.ui.AppointmentDetailActivity;
import com.evrodor.module.child.ui.BabyInfoActivity;
import com.evrodor.module.child.ui.ChooseInoculationPointAdrrActivity;
import com.evrodor.module.appointment.ui.MakeAppointmentActivity;
import com.evrodor.yeemiao.ui.activity.MsgNoticeActivity;
import com.evrodor.module.payment.ui.PJPayApplyFirstActivity;
import com.evrodor.module.payment.ui.PJPayVoucherActivity;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.yeemiao.ui.activity.SwitchChildWindow;
import com.evrodor.module.vaccine.ui.VaccTableActivity;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.yeemiao.widget.ArcProgress;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.VaccineHorizontalList;
import com.evrodor.yeemiao.widget.dialog.ConfirmCallDialog;
import com.evrodor.yeemiao.widget.dialog.InoculateFeedbackDialog;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeCountdownView extends HomeView implements View.OnClickListener {

    /**
     * Bound fields stay null until ButterKnife.bind runs in onFinishInflate, so nothing may use
     * them before inflation completes.
     */
    @BindView(R.id.payment_btn)
    View paymentButton;

    @BindView(R.id.baby_head)
    RemoteImageView babyHead;

    @BindView(R.id.baby_name)
    TextView babyNameView;

    @BindView(R.id.name_layout)
    View nameLayout;

    @BindView(R.id.name_icon)
    View babyNameIcon;

    @BindView(R.id.baby_age)
    TextView babyAge;

    @BindView(R.id.home_bottom_bg)
    View homeBottomBg;

    @BindView(R.id.bottom_container)
    LinearLayout viewContainer;

    @BindView(R.id.top_tips_layout)
    View topTips;

    @BindView(R.id.new_msg_tag)
    TextView newMsgTag;

    @BindView(R.id.payment_message)
    View paymentMsgTag;

    public HomeCountdownView(Context context) {
        super(context);
    }

    public HomeCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to wait until the children are inflated, because each required view must
        // already exist. It also installs the click listeners that route to onClick.
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        // On resume only the payment tag is refreshed. The header and panel wait for the next
        // updateView.
        updatePayMessageTag(child, paymentMsgTag);
    }

    @Override
    public void updateView(Child child, int state) {
        // The switch below reads this.child after super.updateView has run. A null child forces
        // case 1 whatever state was passed in.
        super.updateView(child, state);
        updateBabyInfo();
        updatePayMessageTag(child, paymentMsgTag);
        // 1: no baby, 2: countdown, 3: plan not found, 4: all finished
        switch (this.child == null ? 1 : state) {
            case 1:
                showAddBabyUI();
                break;
            case 2:
                showCountDownUI();
                break;
            case 3:
                showVaccinatePlanNotFind();
                break;
            case 4:
                showVaccinateComplete();
                break;
            // An unknown state leaves the container showing whatever panel it already held.
            default:
                break;
        }
    }

    @Override
    public void updateMsgTag(Long msgCount) {
        // Counts above 99 show "99+", and null, zero or negative counts hide the badge. For
        // example, 150 shows "99+" and 7 shows "7".
        if (msgCount != null && msgCount > 99) {
            newMsgTag.setText("99+");
            newMsgTag.setVisibility(View.VISIBLE);
        } else if (msgCount != null && msgCount > 0) {
            newMsgTag.setText(String.valueOf(msgCount));
            newMsgTag.setVisibility(View.VISIBLE);
        } else {
            newMsgTag.setVisibility(View.GONE);
        }
    }

    private void updateBabyInfo() {
        if (child != null) {
            nameLayout.setVisibility(View.VISIBLE);
            babyNameView.setText(child.getDisplayName());
            setBabyNameIcon();
            babyAge.setText(child.getAge());
            nameLayout.setClickable(true);
            babyAge.setClickable(true);
            babyHead.showUrl(child.getHeadUrl(), R.drawable.icon_avatar_empty);

            // A child without a hospital counts as isPayment 0. Only the value 1 shows the payment
            // button.
            int isPayment;
            if (child.getHospital() != null) {
                isPayment = child.getHospital().getIsPayment();
            } else {
                isPayment = 0;
            }
            if (isPayment == 1) {
                paymentButton.setVisibility(View.VISIBLE);
            } else {
                paymentButton.setVisibility(View.GONE);
            }

        } else {
            // With no child, the name row is hidden and name and age stop taking clicks. Age shows
            // the no-children text, and the payment button keeps whatever visibility it had
            // before.
            nameLayout.setVisibility(View.GONE);
            nameLayout.setClickable(false);
            babyAge.setText(R.string.no_children);
            babyAge.setClickable(false);
            babyHead.setImageResource(R.drawable.icon_avatar_empty);
        }
    }

    private void setBabyNameIcon() {
        // The icon is visible in both branches. Accounts with more than one child get the down
        // arrow and all others get the add icon. onClick also calls this when the switch popup
        // closes, to replace the up arrow it set.
        if (AccountManager.getInstance().getUser().getChildCount() > 1) {
            babyNameIcon.setBackgroundResource(R.drawable.more_baby_down_icon);
            babyNameIcon.setVisibility(VISIBLE);
        } else {
            babyNameIcon.setBackgroundResource(R.drawable.icon_add_home_page);
            babyNameIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * 未添加宝宝视图
     */
    private void showAddBabyUI() {
        // Every panel calls removeAllViews before adding its freshly inflated layout, so the
        // container holds exactly one panel. Its listeners are attached to that new instance on
        // each update.
        View addBabyView = inflate(getContext(), R.layout.home_page_no_baby, null);
        viewContainer.removeAllViews();
        viewContainer.addView(addBabyView);
        addBabyView.findViewById(R.id.add_baby_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(activity, ChooseInoculationPointAdrrActivity.class);
                activity.startActivity(intent);

            }
        });

        // updateView calls this only when child is null, so the null list here ends in the tips
        // bar being hidden.
        hideOrShowTopTips(null);

    }

    /**
     * 已完成所有接种
     */
    private void showVaccinateComplete() {

        View completeView = inflate(getContext(), R.layout.home_page_vaccinate_complete, null);
        viewContainer.removeAllViews();
        viewContainer.addView(completeView);

        completeView.findViewById(R.id.my_vaccine_table).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VaccTableActivity.launch(activity, child.getId());
            }
        });

        // The tips bar is always hidden once every vaccination is done.
        hideTopTips();

    }

    /**
     * 未找到接种计划
     */
    private void showVaccinatePlanNotFind() {

        View noVaccineView = inflate(getContext(), R.layout.home_page_not_find_plan_vaccines, null);
        viewContainer.removeAllViews();
        viewContainer.addView(noVaccineView);
        final View progress = noVaccineView.findViewById(R.id.progress);
        final View noplanIcon = noVaccineView.findViewById(R.id.no_plan_icon);
        final TextView noplanTip = (TextView) noVaccineView.findViewById(R.id.no_plan_tip);

        final RoundRectTextView refreshButton = (RoundRectTextView) noVaccineView.findViewById(R.id.refresh_button);


        View recordButton = noVaccineView.findViewById(R.id.vaccine_record);


        // While syncAll runs, the button is greyed and unclickable, and a spinner replaces the
        // icon. onFinish restores clickability, the icon and the spinner in both outcomes. Success
        // only posts a ChildBaseInfoEvent carrying 2 and the child's id, so this panel changes
        // only when a later updateView arrives.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                noplanIcon.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                refreshButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                noplanTip.setText("正在努力加载中...");
                refreshButton.setClickable(false);
                child.syncAll(new ChildSyncManager.ChildSyncListener() {
                    @Override
                    public void onFinish(ChildSyncManager.SyncResult result) {
                        if (result.isVaccineSuccess) {
                            EventBus.getDefault().post(new ChildBaseInfoEvent(2, child.getId()));
                        } else {
                            ToastMaster.shortToast("未获取到接种计划~");
                            noplanTip.setText("暂未获取到接种计划~");
                            refreshButton.setRectColor(getResources().getColor(R.color.yellow));
                        }
                        refreshButton.setClickable(true);
                        noplanIcon.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VaccTableActivity.launchAlreadyTable(activity, child.getId());
            }
        });

        // With a null list, the tips bar shows only for an unsynchronized child whose appointment
        // is not effective. The source-type branch needs a non-null list.
        hideOrShowTopTips(null);


    }

    /**
     * 接种计划视图
     */
    private void showCountDownUI() {

        View countDownView = inflate(getContext(), R.layout.home_page_vaccinate_countdown, null);
        viewContainer.removeAllViews();
        viewContainer.addView(countDownView);

        final ArcProgress progress = (ArcProgress) countDownView.findViewById(R.id.count_down_view);
        final VaccineHorizontalList vaccineHorizontalList = (VaccineHorizontalList) countDownView.findViewById(R.id.vaccine_horizontal_list);
        final RoundRectTextView button = (RoundRectTextView) countDownView.findViewById(R.id.button);
        final RoundRectTextView feedbackButton = (RoundRectTextView) countDownView.findViewById(R.id.feedback_button);

        vaccineHorizontalList.setClickable(true);
        vaccineHorizontalList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launch(getContext(), child.getId());
            }
        });


        // These states are computed once, when the panel is built. The appointment button
        // recomputes them at click time, so it acts on current data.
        final Child.AppointmentStates cas = child.checkAppointmentStates();
        vaccineHorizontalList.setVaccineList(cas.nextVaccines);

        // The weekday is derived by parsing nextInoculateDate with the pattern yyyy-MM-dd, so the
        // date must be in that form. The overdue branch below and appointment state 2 can later
        // replace this bottom text.
        progress.setBottomText(cas.nextInoculateDate + " " + TimeUtils.dayForWeekInChinese(cas.nextInoculateDate, "yyyy-MM-dd"));
        progress.setOnClickListener(this);
        final int leftDays = cas.leftDays;
        setProgressTextAndSize(progress, leftDays);


        // For 0 and 1 days, setProgressTextAndSize puts the today or tomorrow word on the arc, so
        // no suffix is shown. Counts above 1 get only the right suffix. Negative counts show both
        // suffixes and swap the bottom text for the hospital's service-day text, or an empty
        // string. Without a hospital, the date text stays.
        if (leftDays == 0 || leftDays == 1) {    //今  明接种
            progress.setRightSuffixVisible(false);
            progress.setLeftSuffixVisible(false);
            progress.setBottomTopText(activity.getString(R.string.inoculate_vaccine));
        } else if (leftDays > 1) {
            progress.setRightSuffixText(activity.getString(R.string.day_after));
            progress.setRightSuffixVisible(true);
            progress.setLeftSuffixVisible(false);
            progress.setBottomTopText(activity.getString(R.string.inoculate_vaccine));
        } else {
            progress.setLeftSuffixVisible(true);
            progress.setRightSuffixVisible(true);
            progress.setLeftSuffixText(activity.getString(R.string.overdue));
            progress.setBottomTopText(activity.getString(R.string.inoculate_quickly));
            progress.setRightSuffixText(activity.getString(R.string.day));
            if (child.getHospital() != null) {
                String serviceDay = child.getHospital().getHomePageServiceDay();
                if (!TextUtils.isEmpty(serviceDay)) {
                    progress.setBottomText(serviceDay);
                } else {
                    progress.setBottomText("");
                }
            }
        }


        // Fill comes out as 25 for today or when no last vaccination is known, and 0 when overdue.
        // Otherwise it is leftDays / (lastVaccinateDays + leftDays) times 500. For example,
        // leftDays 3 with 27 gives 3/30 = 0.1, which becomes 50. leftDays 1 with 99 gives 0.01,
        // which is raised to 0.1 and also becomes 50.
        Integer lastVaccinateDays = child.getLastCompleteVaccinateDays();
        if (leftDays == 0) {
            progress.setProgressWithAnimation(25);
        } else if (leftDays < 0) {
            progress.setProgressWithAnimation(0);
        } else if (lastVaccinateDays == null) {
            progress.setProgressWithAnimation(25);
        } else {
            float progressFloat = (float) leftDays / (lastVaccinateDays + leftDays);
            if (progressFloat > 0 && progressFloat < 0.1) {
                progressFloat = 0.1f;
            }
            // A ratio of exactly zero is shown as 0.05, which becomes 25 after scaling.
            if (progressFloat == 0) {
                progressFloat = 0.05f;
            }
            progress.setProgressWithAnimation((int) (progressFloat * 500));
        }


        //异常反应提示条展示逻辑
        hideOrShowTopTips(cas.nextVaccines);

        setFeedbackButtonState(feedbackButton, cas.nextInoculateDate);
        setButtonState(button, progress, cas);
    }


    /**
     * The arc shows the absolute value, so 12 days overdue displays "12". Text size shrinks as the
     * digit count grows: -5 gets w140 and 150 gets w120. Non-negative counts below 3 get w100 and
     * are one digit, so the second chain leaves that size alone.
     */
    private void setProgressTextAndSize(ArcProgress progress, int leftDays) {
        String text = String.valueOf(Math.abs(leftDays));
        if (leftDays < 0) {
            if (text.length() == 1 || text.length() == 2) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w140));
            } else if (text.length() == 3) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w100));
            } else if (text.length() == 4) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w70));
            } else if (text.length() == 5) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w40));
            }
        } else {

            if (leftDays < 3) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w100));
            } else if (text.length() == 1) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w140));
            }
            if (text.length() == 2) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w140));
            } else if (text.length() == 3) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w120));
            } else if (text.length() == 4) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w70));
            } else if (text.length() == 5) {
                progress.setTextSize(activity.getResources().getDimension(R.dimen.w50));
            }
        }
        // 0 and 1 show the today and tomorrow strings instead of the digits whose size was just
        // set.
        if (leftDays == 0) {
            progress.setText(activity.getString(R.string.today));
        } else if (leftDays == 1) {
            progress.setText(activity.getString(R.string.tomorrow));
        } else {
            progress.setText(text);
        }
    }

    /**
     * The button is hidden when the child has no hospital. A click looks up the feedback for this
     * date. With none, it opens the feedback dialog. With some, it shows that feedback, and offers
     * a call dialog only if the hospital, read again at click time, has a non-empty telephone.
     */
    public void setFeedbackButtonState(final RoundRectTextView feedbackButton, final String inoculateDate) {
        if (child.getHospital() == null) {
            feedbackButton.setVisibility(GONE);
        } else {
            feedbackButton.setVisibility(VISIBLE);
            feedbackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String feedbackContent = child.getInoculateFeedback(inoculateDate);
                    if (feedbackContent == null) {
                        InoculateFeedbackDialog.show(activity, child.getId(), inoculateDate);
                    } else {
                        final Hospital hospital = child.getHospital();
                        if (hospital != null && !StringUtils.isEmpty(hospital.getTelephone())) {
                            SimpleChooseDialog.show(activity, String.format("已反馈：%s", feedbackContent), "咨询门诊医生", new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    ConfirmCallDialog dialog = new ConfirmCallDialog(activity);
                                    dialog.setShowTel(hospital.getTelephone());
                                    dialog.setCallTel(hospital.getTelephone());
                                    dialog.show();

                                }
                            });
                        } else {
                            SimpleChooseDialog.show(activity, String.format("已反馈：%s", feedbackContent), "我知道了", null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置预约按钮状态
     */
    private void setButtonState(RoundRectTextView button, final ArcProgress progress, final Child.AppointmentStates cas) {
        // The checks run in priority order. An unsynchronized child that can be scanned gets the
        // sync button first. Next, a child with no hospital gets the pick-a-point button. Only
        // then do the appointment states decide the label and colours.
        if (!this.child.isSynchronized() && this.child.canScan()) {
            button.setText(R.string.sync_baby_info);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddBabyActivity.launchMatch(activity, child.getId(), child.getRegionId().longValue());
                }
            });
        } else if (this.child.getHospital() == null) {
            button.setText(R.string.set_inoculation_point);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HospitalRouter.openSelectVaccinationHospital(activity, child.getId());
                }
            });
        } else {

            final Appointment appointment = this.child.getAppointment();
            button.setText(activity.getString(R.string.appointment));


            // States 0 and 1 give a filled yellow button, and 4 to 6 give an outlined one. State 2
            // relabels the button and appends the appointment's time range to the bottom text, so
            // getAppointment must not be null in that state. Any other state keeps the default
            // look.
            switch (cas.states) {
                case 0:
                case 1:
                    button.setRectColor(getResources().getColor(R.color.yellow));
                    button.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 2:
                    button.setText(activity.getString(R.string.appointed));
                    progress.setBottomText(cas.nextInoculateDate + " " + TimeUtils.dayForWeekInChinese(cas.nextInoculateDate, "yyyy-MM-dd") + " " + appointment.getRangeTime());

                    break;
                case 4:
                case 5:
                case 6:
                    button.setRectColor(getResources().getColor(R.color.white));
                    button.setTextColor(getResources().getColor(R.color.yellow));
                    break;
            }


            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The fresh states choose the action: 0 and 1 open booking, 2 opens the
                    // appointment details, and 4, 5 and 6 show their tip dialogs. Any other state
                    // does nothing.
                    final Child.AppointmentStates cas = child.checkAppointmentStates();

                    switch (cas.states) {
                        case 0:
                        case 1:
                            MakeAppointmentActivity.launch(activity, child.getId());
                            break;
                        case 4:
                            SimpleChooseDialog.show(activity, activity.getString(R.string.next_appoint_max_15day), activity.getString(R.string.i_know_it), null);
                            break;
                        case 5:
                            SimpleChooseDialog.show(activity, activity.getString(R.string.shensu_appoint_tip), activity.getString(R.string.i_know_it), null);
                            break;
                        case 6:
                            SimpleChooseDialog.show(activity, activity.getString(R.string.next_appoint_max_30day), activity.getString(R.string.i_know_it), null);
                            break;
                        case 2:
                            AppointmentDetailActivity.launch(activity, child.getAppointment());
                            break;
                    }
                }
            });
        }
    }

    private void hideTopTips() {
        topTips.setVisibility(GONE);
    }


    /**
     * 展示异常反应提示条
     */
    private void hideOrShowTopTips(List<DBVaccine> planVaccines) {
        // The bar is shown in only two cases. The first is an unsynchronized child without an
        // effective appointment; getAppointment is dereferenced here, so it must not be null.
        if (child == null) {
            topTips.setVisibility(GONE);
        } else if (!child.isSynchronized() && !child.getAppointment().isEffective()) {
            topTips.setVisibility(VISIBLE);
        } else if (planVaccines != null && (child.getSrcType() == 2 || child.getSrcType() == 0)) {
            boolean isSyncVaccine = false;
            for (DBVaccine vaccine : planVaccines) {
                if (vaccine.getSrcType() == 1 || vaccine.getSrcType() == 2) {
                    isSyncVaccine = true;
                    break;
                }
            }
            if (!isSyncVaccine && !child.getAppointment().isEffective()) {
                topTips.setVisibility(VISIBLE);
            } else {
                topTips.setVisibility(GONE);
            }
        } else {
            topTips.setVisibility(GONE);
        }
    }


    @Override
    @OnClick({R.id.message_btn, R.id.payment_btn, R.id.baby_head, R.id.name_layout, R.id.baby_age, R.id.tips_close})
    public void onClick(View v) {
        // count_down_view is not in the @OnClick list. Its clicks arrive here because
        // showCountDownUI sets this view as the arc's listener.
        switch (v.getId()) {
            case R.id.message_btn:
                Intent intent = new Intent(getContext(), MsgNoticeActivity.class);
                // The flag lets startActivity succeed even when getContext() is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

                break;
            case R.id.payment_btn:

                // A non-null mPayOrderInfo opens the order voucher page. Without it, the first
                // application page opens.
                if (mPayOrderInfo != null) {
                    PJPayVoucherActivity.launch(getContext(), activity.getString(R.string.order_detail), mPayOrderInfo, true);
                } else {
                    PJPayApplyFirstActivity.launch(getContext(), true);

                }

                break;
            case R.id.baby_head:
                if (child != null) {
                    BabyInfoActivity.launchByBabyId(activity, child.getId());
                }
                break;
            case R.id.name_layout:
            case R.id.baby_age:
                if (child != null) {
                    // The bottom background fades out while the child-switch popup is open. The
                    // dismiss listener fades it back in and restores the name icon.
                    homeBottomBg.setVisibility(View.INVISIBLE);
                    homeBottomBg.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out_alpha));
                    SwitchChildWindow popupWindow = SwitchChildWindow.show(activity, babyAge, 1);
                    babyNameIcon.setBackgroundResource(R.drawable.more_baby_up_icon);
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            homeBottomBg.setVisibility(View.VISIBLE);
                            homeBottomBg.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                            setBabyNameIcon();

                        }
                    });
                }
                break;
            case R.id.count_down_view:
                // The arc exists only in the countdown panel, which is built only for a non-null
                // child.
                VaccTableActivity.launch(activity, child.getId());
                break;
            case R.id.tips_close:
                // Closing hides the bar only until the next panel rebuild runs hideOrShowTopTips
                // again.
                topTips.setVisibility(View.GONE);
                break;
        }
    }
}
