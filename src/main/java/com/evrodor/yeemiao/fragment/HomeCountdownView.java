/*
 * Renders the home-screen header and a swappable bottom panel for the currently selected child.
 * Each updateView call fills the header (name, age, avatar and message badge). It then uses the
 * integer type, forced to 1 when there is no child, to inflate one of four panels into the bottom
 * container: add a child, a countdown to the next vaccination, plan not found, or vaccinations
 * complete. The countdown panel combines the child's nearest due vaccines with any matching
 * appointment to drive an ArcProgress dial and a single action button. setActivity must be called
 * before the countdown panel is shown or any panel button is tapped, since those paths read
 * resources and launch screens through that Activity.
 */
package com.evrodor.yeemiao.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.yeemiao.activity.AddBabyInfoActivity;
import com.evrodor.module.appointment.ui.AppointmentDetailActivity;
import com.evrodor.module.child.ui.BabyInfoActivity;
import com.evrodor.yeemiao.activity.ChildListPopupWindow;
import com.evrodor.module.child.ui.ChooseInoculationPointAdrrActivity;
import com.evrodor.yeemiao.activity.HospitalNoticeActivity;
import com.evrodor.module.appointment.ui.MakeAppointmentActivity;
import com.evrodor.yeemiao.activity.SearchHospitalActivity;
import com.evrodor.module.vaccine.ui.VaccTableActivity;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.api.response.ChildRelativeInfoResponse;
import com.evrodor.yeemiao.model.api.response.LongResponse;
import com.evrodor.yeemiao.event.ChildEvent;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.VaccineDetailStore;
import com.evrodor.yeemiao.request.callback.ApiCallback;
import com.evrodor.yeemiao.request.callback.ApiError;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.ArcProgress;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.widget.VaccineHorizontalList;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Serves as its own click listener for the message button, the name, age and name icon, the tips
 * close button and the countdown dial; onClick tells them apart by view id.
 */
public class HomeCountdownView extends FrameLayout implements View.OnClickListener {

    private View messageButton;
    private RemoteImageView babyHead;
    private TextView babyNameView;
    private View babyNameIcon;
    private TextView babyAge;
    private View topTips;
    private View topTipsCloseButton;
    /**
     * Badge next to the message button, shown or hidden only by updateMsgTag.
     */
    View newMsgTag;
    private LinearLayout viewContainer;

    /**
     * Set from outside through setActivity; used for string and dimension lookups and as the
     * launching context for most screens.
     */
    Activity activity;
    /**
     * Current child, or null when there is none; the anonymous listeners read this field when
     * tapped, so they see whichever child was set last.
     */
    Child child;

    /**
     * Faded out while the child list popup is open and faded back in when it closes.
     */
    View homeBottomBg;

    public HomeCountdownView(Context context) {
        super(context);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public HomeCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeCountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every lookup must find its view in the inflated layout, because each result is dereferenced
     * right away.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewContainer = (LinearLayout) findViewById(R.id.bottom_container);
        messageButton = findViewById(R.id.message_btn);
        babyHead = (RemoteImageView) findViewById(R.id.baby_head);
        // The post processor is attached once here and applies to every avatar loaded later
        // through setImageUri.
        babyHead.setPostProcessor(new ImagePostProcessor());
        babyNameView = (TextView) findViewById(R.id.baby_name);
        babyNameIcon = findViewById(R.id.name_icon);

        babyAge = (TextView) findViewById(R.id.baby_age);
        homeBottomBg = findViewById(R.id.home_bottom_bg);
        topTips = findViewById(R.id.top_tips_layout);
        topTipsCloseButton = findViewById(R.id.tips_close);
        newMsgTag = findViewById(R.id.new_msg_tag);
        messageButton.setOnClickListener(this);
        babyNameView.setOnClickListener(this);
        babyAge.setOnClickListener(this);
        babyNameIcon.setOnClickListener(this);
        topTipsCloseButton.setOnClickListener(this);
    }

    /**
     * Message type codes passed as-is to getMessageCount when counting messages for the badge.
     */
    public static final int[] INOCULATE_AND_HOSPITAL_MSG = new int[]{
            2, 4, 2, 3, 4098, 4096, 4097
    };

    /**
     * Header work runs for every type; only types 1 to 4 swap the bottom panel, and any other
     * value leaves the current panel in place.
     */
    public void updateView(Child child, int type) {
        this.child = child;
        // Re-shown on every update because showAddBabyUI hides the name view.
        babyNameView.setVisibility(VISIBLE);
        updateBabyInfo();
        // The badge uses the caller's type before it is overridden, though updateMsgTag hides the
        // badge for a null child anyway.
        updateMsgTag(type);
        if (this.child == null) {
            type = 1;
        }
        switch (type) {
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
        }
    }

    /**
     * Sends a count request only for a real child on a non-add screen. A positive count shows the
     * badge; zero, a negative count or an error hides it; a response with null data leaves it as
     * it was.
     */
    private void updateMsgTag(int type) {
        if (type != 1 && child != null) {
            ApiRequests.getMessageCount(null, INOCULATE_AND_HOSPITAL_MSG, new ApiCallback<LongResponse>() {
                @Override
                public void onSuccess(LongResponse response) {
                    if (response.getData() != null) {
                        if (response.getData() > 0) {
                            newMsgTag.setVisibility(VISIBLE);
                        } else {
                            newMsgTag.setVisibility(INVISIBLE);
                        }
                    }
                }

                @Override
                public void onError(ApiError error) {
                    newMsgTag.setVisibility(INVISIBLE);
                }
            });
        } else {
            newMsgTag.setVisibility(INVISIBLE);
        }
    }

    /**
     * The avatar is replaced only when the child has a non-empty head URL, so an empty URL keeps
     * whatever image was shown before.
     */
    private void updateBabyInfo() {
        if (child != null) {
            babyNameView.setText(child.getDisplayName());
            setBabyNameIcon();
            babyAge.setText(child.getAge());
            if (!TextUtils.isEmpty(child.getHeadUrl())) {
                babyHead.setImageUri(child.getHeadUrl());
            }
            babyHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BabyInfoActivity.launchByBabyId(activity, child.getId());
                }
            });
        } else {
            // With no child, tapping the avatar does nothing.
            babyHead.setOnClickListener(null);
        }
    }

    /**
     * Also runs when the child list popup closes, which resets the icon from the up arrow back to
     * its normal state.
     */
    final void setBabyNameIcon() {
        if (AccountManager.getInstance().getUser().getChildCount() > 1) { //有多个宝宝才加
            babyNameIcon.setBackgroundResource(R.drawable.more_baby_down_icon);
        } else {
            babyNameIcon.setBackgroundResource(R.drawable.icon_add_home_page);
        }
    }

    /**
     * This panel always hides the top tips, unlike the others, which go through hideOrShowTopTips.
     */
    private void showVaccinateComplete() {
        View vaccinateCompleteView = inflate(getContext(), R.layout.home_page_vaccinate_complete, null);
        viewContainer.removeAllViews();
        viewContainer.addView(vaccinateCompleteView);
        //我的疫苗表
        vaccinateCompleteView.findViewById(R.id.my_vaccine_table).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launch(activity, child.getId());
            }
        });
        hideTopTips();
    }


    /**
     * Each panel method clears the container before adding its freshly inflated layout, so only
     * one panel is ever shown.
     */
    private void showVaccinatePlanNotFind() {
        View notFindPlanView = inflate(getContext(), R.layout.home_page_not_find_plan_vaccines, null);
        viewContainer.removeAllViews();
        viewContainer.addView(notFindPlanView);

        //刷新疫苗表
        View refreshButton = notFindPlanView.findViewById(R.id.refresh_button);
        //查看历史疫苗表
        View vaccineRecordButton = notFindPlanView.findViewById(R.id.vaccine_record);

        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only onSuccess is handled. It copies the returned detail into the child, saves
                // it, stores the relative info, and then posts a ChildEvent with code 2 and the
                // child id to EventBus subscribers.
                ApiRequests.getChildRelativeInfo(activity, child.getId(), true, new ApiCallback<ChildRelativeInfoResponse>() {
                    @Override
                    public void onSuccess(ChildRelativeInfoResponse response) {
                        if (response.getData() != null) {
                            child.fill(response.getData().childDetail);
                            child.saveSelf();
                            child.updateRelativeInfo(response.getData());
                            EventBus.getDefault().post(new ChildEvent(2, child.getId()));
                        }
                    }
                });
            }
        });

        vaccineRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launchAlreadyTable(activity, child.getId());
            }
        });
        // With a null list, the tips show only for a missing or unsynchronized child.
        hideOrShowTopTips(null);
    }


    /**
     * Picks the target date and day count, labels the dial by sign and size of the count, sets its
     * fill, then resolves the tips and the action button.
     */
    private void showCountDownUI() {
        View countDownView = inflate(getContext(), R.layout.home_page_vaccinate_countdown, null);
        viewContainer.removeAllViews();
        viewContainer.addView(countDownView);

        ArcProgress arcProgress = (ArcProgress) countDownView.findViewById(R.id.count_down_view);
        VaccineHorizontalList list = (VaccineHorizontalList) countDownView.findViewById(R.id.vaccine_horizontal_list);
        RoundRectTextView appointmentButton = (RoundRectTextView) countDownView.findViewById(R.id.button);

        list.setClickable(true);
        list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {//进入接种提示列表
                VaccTableActivity.launch(getContext(), child.getId());
            }
        });
        // The first entry of this list supplies the default day count and date, so this path needs
        // at least one entry.
        List<DBVaccine> recentUnInoculateVaccines = child.getRecentUnInoculateVaccines();
        list.setVaccineList(recentUnInoculateVaccines);

        // 从app里边获取最近一次需要接种的时间
        int leftDays = VaccineDetailStore.getLeftDays(recentUnInoculateVaccines.get(0));
        // Keeps the first ten characters of the time string, the yyyy-MM-dd part that getWeekDay
        // parses below.
        String recentUnInoculateDate = recentUnInoculateVaccines.get(0).getInoculateTime().substring(0, 10);
        // 优先从被匹配的节点弄
        Appointment appointment = child.getAppointment();
        // An effective appointment, or one matching the vaccine date, takes over both the day
        // count and the displayed date.
        if (appointment.isEffective() || appointment.matchInoculateDate(recentUnInoculateDate)) {
            leftDays = appointment.getLeftDays();
            recentUnInoculateDate = appointment.getDate();
        }

        arcProgress.setBottomText(recentUnInoculateDate + " " + DateUtils.getWeekDay(recentUnInoculateDate, "yyyy-MM-dd"));
        // Dial taps reach onClick's count_down_view branch, which opens the vaccine table.
        arcProgress.setOnClickListener(this);
        setProgressTextAndSize(arcProgress, leftDays);

        // A count of 0 or 1 shows only a word and hides both suffixes. Counts above 1 add the
        // right suffix after the number. Negative counts are overdue and show both the overdue
        // prefix and the day suffix.
        if (leftDays == 0 || leftDays == 1) {
            arcProgress.setRightSuffixVisible(false);
            arcProgress.setLeftSuffixVisible(false);
            arcProgress.setBottomTopText("可接种疫苗");
        } else if (leftDays > 1) {
            arcProgress.setRightSuffixText("天后");
            arcProgress.setRightSuffixVisible(true);
            arcProgress.setLeftSuffixVisible(false);
            arcProgress.setBottomTopText("可接种疫苗");
        } else {
            arcProgress.setLeftSuffixVisible(true);
            arcProgress.setRightSuffixVisible(true);
            arcProgress.setLeftSuffixText(activity.getString(R.string.overdue));
            arcProgress.setBottomTopText("请尽快接种");
            arcProgress.setRightSuffixText(activity.getString(R.string.day));

            // For an overdue child with a hospital, the bottom date is replaced by the hospital's
            // service-day text, or cleared if that text is empty; without a hospital the date
            // stays.
            if (child.getHospital() != null) {
                String ddl = child.getHospital().getHomePageServiceDay();
                if (!TextUtils.isEmpty(ddl)) {
                    arcProgress.setBottomText(ddl);
                } else {
                    arcProgress.setBottomText("");
                }
            }

        }

        // Null when there is no last-completion figure, in which case a future date gets a fixed
        // fill of 25.
        Integer lastCompleteVaccinateDays = child.getLastCompleteVaccinateDays();
        //计算进度条
        if (leftDays == 0) {
            // Due today gets a fixed fill of 25, and overdue gets an empty dial.
            arcProgress.setProgressWithAnimation(25);
        } else if (leftDays < 0) {
            arcProgress.setProgressWithAnimation(0);
        } else {
            if (lastCompleteVaccinateDays == null) {
                arcProgress.setProgressWithAnimation(25);
            } else {
                // The fill is the share of the interval still remaining: 10 days left after 30
                // completed gives 10 / 40 = 0.25, drawn as 0.25 * 500 = 125.
                float percentLeftRate = (float) leftDays / (leftDays + lastCompleteVaccinateDays);
                // Small nonzero shares are raised to 0.10, so 1 day left after 40 completed gives
                // 1 / 41 ≈ 0.024, then 0.10, drawn as 50; a share of exactly zero becomes 0.05,
                // drawn as 25.
                if (percentLeftRate > 0 && percentLeftRate < 0.1) {
                    percentLeftRate = 0.10f;
                }
                if (percentLeftRate == 0.0) {
                    percentLeftRate = 0.05f;
                }
                arcProgress.setProgressWithAnimation((int) (percentLeftRate * 500));
            }
        }

        hideOrShowTopTips(recentUnInoculateVaccines);
        // Runs last, so an appointed time written to the bottom text here replaces the date set
        // above.
        setButtonState(appointmentButton, arcProgress, recentUnInoculateDate);
    }


    /**
     * Chooses the dial's text size from the digit count of the absolute day count, then sets the
     * text; counts outside the handled lengths keep the previous size.
     */
    private void setProgressTextAndSize(ArcProgress arcProgress, int leftDays) {
        String s = String.valueOf(Math.abs(leftDays));
        // Overdue counts shrink as they lengthen, for example -15 gives "15" with w140 and -150
        // gives w100.
        if (leftDays < 0) {//过期了
            if (s.length() == 1 || s.length() == 2) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w140));
            } else if (s.length() == 3) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w100));
            } else if (s.length() == 4) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w70));
            } else if (s.length() == 5) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w40));
            }
        } else {
            // Counts 0 to 2 get w100, and the second chain below leaves them there because it only
            // handles lengths 2 to 5; counts 3 to 9 get w140.
            if (leftDays < 3) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w100));
            } else if (s.length() == 1) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w140));
            }

            // This chain overrides the first one for counts with two or more digits, for example
            // 12 gives w140 and 365 gives w120.
            if (s.length() == 2) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w140));
            } else if (s.length() == 3) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w120));
            } else if (s.length() == 4) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w70));
            } else if (s.length() == 5) {
                arcProgress.setTextSize(activity.getResources().getDimension(R.dimen.w50));
            }
        }

        // 0 and 1 show the words for today and tomorrow instead of digits.
        if (leftDays == 0) {
            arcProgress.setText("今天");
        } else if (leftDays == 1) {
            arcProgress.setText("明天");
        } else {
            arcProgress.setText(s);
        }
    }

    /**
     * The checks go in priority order: an unsynchronized child that can scan gets a sync button; a
     * child without a hospital gets a set-inoculation-point button; otherwise the appointment
     * decides between the appointed and appointment buttons.
     */
    private void setButtonState(RoundRectTextView appointButton, ArcProgress arcProgress, String date) {
        if (!child.isSynchronized() && child.canScan()) {
            appointButton.setText(R.string.sync_baby_info);
            appointButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddBabyInfoActivity.launchMatchBaby(activity, child.getId(), "", child.getRegionId());
                }
            });
        } else if (child.getHospital() == null) {
            appointButton.setText(R.string.set_inoculation_point);
            appointButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SearchHospitalActivity.class);
                    intent.putExtra("child_id", child.getId());
                    activity.startActivity(intent);
                }
            });
        } else {
            Appointment appointment = child.getAppointment();
            // date may already be the appointment's own date from showCountDownUI, and an
            // appointment falling on today falls through to the plain appointment button.
            if (appointment.isEffective() && appointment.isMatch(date) && !date.equals(DateUtils.getToday())) { //如果有预约并且今天不是接种日
                appointButton.setText(activity.getString(R.string.appointed));
                // Adds the appointment's time range after the date and weekday on the dial.
                arcProgress.setBottomText(date + " " + DateUtils.getWeekDay(date, "yyyy-MM-dd") + " " + appointment.getRangeTime());
                appointButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppointmentDetailActivity.launch(activity, child.getAppointment());
                    }
                });
            } else {
                appointButton.setText(activity.getString(R.string.appointment));
                appointButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MakeAppointmentActivity.launch(activity, child.getId());
                    }
                });
            }
        }
    }

    private void hideTopTips() {
        topTips.setVisibility(GONE);
    }

    /**
     * Shows the tips for no child or an unsynchronized child. With a vaccine list, a child of
     * source type 2 or 0 shows them only when no vaccine has source type 1 or 2; every other case
     * hides them.
     */
    private void hideOrShowTopTips(List<DBVaccine> vaccines) {
        if (child == null) {
            topTips.setVisibility(VISIBLE);
        } else if (!child.isSynchronized()) {
            topTips.setVisibility(VISIBLE);
        } else if (vaccines != null) {
            if (child.getSrcType() == 2 || child.getSrcType() == 0) {
                boolean isPlan = false;
                for (DBVaccine vaccine : vaccines) {
                    if (vaccine.getSrcType() == 1 || vaccine.getSrcType() == 2) {
                        isPlan = true;
                        break;
                    }
                }
                if (isPlan) {
                    topTips.setVisibility(GONE);
                } else {
                    topTips.setVisibility(VISIBLE);
                }
            } else {
                topTips.setVisibility(GONE);
            }
        } else {
            topTips.setVisibility(GONE);
        }
    }

    /**
     * Hides the name and its icon and uses the age view for the no-children text; updateView
     * re-shows the name view on the next call.
     */
    private void showAddBabyUI() {
        babyNameView.setVisibility(GONE);
        babyNameIcon.setVisibility(GONE);
        babyAge.setText(R.string.no_children);

        View noBabyView = inflate(getContext(), R.layout.home_page_no_baby, null);
        viewContainer.removeAllViews();
        viewContainer.addView(noBabyView);

        View addBabyButton = noBabyView.findViewById(R.id.add_baby_button);
        addBabyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ChooseInoculationPointAdrrActivity from the Activity set through
                // setActivity.
                Intent addBabyIntent = new Intent(activity, ChooseInoculationPointAdrrActivity.class);
                activity.startActivity(addBabyIntent);
            }
        });
        hideOrShowTopTips(null);
    }

    /**
     * messageButton, babyNameView, babyAge and babyNameIcon are matched through their fields,
     * while the dial and the close button are matched by resource id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == messageButton.getId()) {
            Intent intent = new Intent(getContext(), HospitalNoticeActivity.class);
            // Starting from the view's context, which need not be an Activity, requires a new task
            // flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } else if (v.getId() == babyNameView.getId() || v.getId() == babyAge.getId() || v.getId() == babyNameIcon.getId()) {
            // The bottom background fades out while the popup is open and is restored in the
            // dismiss listener.
            homeBottomBg.setVisibility(INVISIBLE);
            homeBottomBg.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out));
            ChildListPopupWindow popupWindow = ChildListPopupWindow.show(activity, babyAge, 1);
            // The icon shows the up arrow only while the popup is open; setBabyNameIcon recomputes
            // it on dismiss.
            babyNameIcon.setBackgroundResource(R.drawable.more_baby_up_icon);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    homeBottomBg.setVisibility(VISIBLE);
                    homeBottomBg.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
                    setBabyNameIcon();
                }
            });
        } else if (v.getId() == R.id.count_down_view) {
            // Dial taps arrive here because showCountDownUI registers this view as the dial's
            // listener.
            VaccTableActivity.launch(activity, child.getId());
        } else if (v.getId() == R.id.tips_close) {
            // Closing hides the tips only until the next panel update decides their visibility
            // again.
            topTips.setVisibility(GONE);
        }

    }


}
