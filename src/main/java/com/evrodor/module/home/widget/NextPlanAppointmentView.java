/*
 * Shows a booked appointment as a card. bindData fills in the date, weekday, display time and
 * vaccine list from an Appointment, and stores it in the appointment field that the click handlers
 * and openDetail later read. Ticket and queue details come from outside: bindData asks the
 * AppointmentTicketListener to load them. The owner then calls showLineDetail, showTipHint,
 * expand, hideContent or the action-view methods to change what the expandable area and the ticket
 * button show. Taps on the code view, vaccine list, toggle or a_n view open the appointment detail
 * screen and send an analytics event, while the ticket button hands the appointment back to the
 * ticket listener.
 */
package com.evrodor.module.home.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentInLineDetail;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.yeemiao.R;
import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.VaccineRouter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 预约卡片
 */
public class NextPlanAppointmentView extends NextPlanCardView<Appointment> implements View.OnClickListener {

    /**
     * Expandable area that holds the queue tip; hideContent hides it, it stays hidden when only a
     * line time is known, and expand animates it open to full height.
     */
    private View expandLayout;
    private View codeView;
    private View actionView;
    private View vaccineToggleView;
    private TextView dateText;
    private TextView weekText;
    private TextView timeText;
    private TextView tipText;
    private TextView ticketButton;
    /**
     * Created on the first expand call that finds the area hidden, then reused by later expands.
     */
    private ValueAnimator expandAnimator;
    private AppointmentVaccineListView vaccineListView;
    private AppointmentTicketListener ticketListener;
    private NextPlanChangedListener nextPlanChangedListener;
    private NextPlanClickListener nextPlanClickListener;
    /**
     * Set by bindData and read by openDetail and the ticket-button click, so bindData must run
     * before those clicks are handled.
     */
    private Appointment appointment;
    /**
     * Set by showTipHint and cleared by the next showLineDetail, which then restyles timeText
     * once.
     */
    private boolean tipPending = false;

    public NextPlanAppointmentView(@NonNull Context context) {
        super(context);
    }

    public NextPlanAppointmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NextPlanAppointmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        // Analytics path that the vaccine item events below read back through getPath.
        setPath(UrlBuilder.createWithPath("预约"));
        TextView titleText = findViewById(R.id.a15);
        dateText = findViewById(R.id.a0z);
        weekText = findViewById(R.id.a10);
        timeText = findViewById(R.id.a14);
        expandLayout = findViewById(R.id.ce);
        tipText = findViewById(R.id.af4);
        vaccineToggleView = findViewById(R.id.a19);
        vaccineListView = findViewById(R.id.a18);
        vaccineListView.setOnVaccineItemViewClickListener(new VaccineItemEvents.OnVaccineItemViewClickListener<DBAppointmentVaccine>() {
            @Override
            public void onVaccineItemClick(int position, DBAppointmentVaccine object, String location) {
                // Reads the child field inherited from the card, so that field must be set before
                // an item can be clicked.
                VaccineRouter.openVaccineDetail(getContext(), child.getId(), object.getVaccCode(), object.getVaccName(), getPath());
                // Position is sent one-based, so the first item reports type 1.
                EventBuilder.create("index_card_vaccine_c")
                        .withId((Object) object.getVaccCode())
                        .withType(position + 1)
                        .withPathItem(getPath())
                        .withSubId(location)
                        .send();
            }

            @Override
            public void onVaccineItemShow(int position, DBAppointmentVaccine object, String location) {
                EventBuilder.create("index_card_vaccine_s").withId((Object) object.getVaccCode()).withType(position + 1)
                        .withPathItem(getPath()).withSubId(location).send();
            }
        });

        vaccineToggleView.setOnClickListener(this);
        ticketButton = findViewById(R.id.c2);
        ticketButton.setOnClickListener(this);
        // The expiration text is hidden on every appointment card.
        View expirationText = findViewById(R.id.a1_);
        expirationText.setVisibility(View.GONE);
        // A font that fails to load is only logged, and dateText and timeText keep their default
        // typeface.
        try {
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
            dateText.setTypeface(typeface);
            timeText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleText.setText(R.string.lf);
        codeView = findViewById(R.id.cp);
        actionView = findViewById(R.id.a8m);
        // Taps on the list and on the code view both reach onClick, which opens the appointment
        // detail.
        vaccineListView.setOnClickListener(this);
        codeView.setOnClickListener(this);
        findViewById(R.id.a_n).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.cp || viewId == R.id.a18) {
            openDetail();
        } else if (viewId == R.id.c2) {
            if (ticketListener != null) {
                // Passes true here, while expand passes false in the same listener call, so the
                // listener can tell a button tap from an expansion.
                ticketListener.onShowTicket(this, appointment, true);
            }
        } else if (viewId == R.id.a19 || viewId == R.id.a_n) {
            // The toggle and the a_n view notify the click listener first and then open the same
            // detail screen as the code view.
            if (nextPlanClickListener != null) {
                nextPlanClickListener.onNextPlanClick(this);
            }
            openDetail();
        }
    }

    private void openDetail() {
        // Sends the analytics event before routing; both calls use the appointment stored by
        // bindData.
        EventBuilder.create("index_yuyue_detail_c").withId((Object) appointment.getChildId()).withChildId(appointment.getChildId()).send();
        AppointmentRouter.openAppointmentDetail(getContext(), appointment.getAppointmentId(), appointment.getChildId());
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.qv;
    }

    @Override
    public void bindData(Child child, Appointment object) {
        this.appointment = object;

        // An empty display time leaves timeText untouched, so any earlier text and visibility
        // stay.
        String time = object.getDisplayTime();
        if (!StringUtils.isEmpty(time)) {
            timeText.setVisibility(View.VISIBLE);
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
            timeText.setTypeface(typeface);
            timeText.setText(time);
        }

        // Any status other than 3 asks the ticket listener to load ticket data, which the owner
        // later turns into showLineDetail or expand calls; status 3 hides the expandable area and
        // the ticket button at once.
        if (object.getStatus() != 3) {
            if (ticketListener != null) {
                ticketListener.onLoadTicket(this, object);
            }
        } else {
            hideContent();
        }

        // The date is parsed and formatted again with the same yyyy-MM-dd pattern, and the weekday
        // name comes from that same parsed date.
        Date date = DateUtils2.parseDate(object.getDate(), "yyyy-MM-dd");
        dateText.setText(DateUtils2.formatDate(date, "yyyy-MM-dd"));
        weekText.setText(DateUtils2.getShortWeekdayName(date));

        List<DBAppointmentVaccine> vaccines = object.getVaccList();
        // The vaccine section shows only when the appointment allows it and has at least one
        // vaccine; a null or empty list hides the toggle.
        if (object.isShowVaccine() && vaccines != null && vaccines.size() != 0) {
            vaccineToggleView.setVisibility(View.VISIBLE);
            vaccineListView.setVaccineList(vaccines);
            // The converted list is built only when a listener is set. Each appointment vaccine
            // becomes one DBNextVaccine, with vaccCode copied into vccId, so three appointment
            // vaccines give three entries in the same order.
            if (nextPlanChangedListener != null) {
                List<DBNextVaccine> vaccineList = new ArrayList<>();
                for (DBAppointmentVaccine appointmentVaccine : vaccines) {
                    DBNextVaccine nextVaccine = new DBNextVaccine();
                    nextVaccine.setVccName(appointmentVaccine.getVaccName());
                    nextVaccine.setVccId(appointmentVaccine.getVaccCode());
                    nextVaccine.setFeeType(appointmentVaccine.getFeeType());
                    nextVaccine.setClsType(appointmentVaccine.getClsType());
                    nextVaccine.setVccLabel(appointmentVaccine.getVccLabel());
                    vaccineList.add(nextVaccine);
                }
                nextPlanChangedListener.onNextPlanChanged(object.getHospitalId(), vaccineList);
            }
        } else {
            vaccineToggleView.setVisibility(View.GONE);
        }
        // Only code type 1 shows the code view; every other value hides it.
        if (object.getCodeType() == 1) {
            codeView.setVisibility(View.VISIBLE);
        } else {
            codeView.setVisibility(View.GONE);
        }
    }

    public void setOnAppointmentTicketListener(AppointmentTicketListener ticketListener) {
        this.ticketListener = ticketListener;
    }

    public void setOnNextPlanChangedListener(NextPlanChangedListener nextPlanChangedListener) {
        this.nextPlanChangedListener = nextPlanChangedListener;
    }

    public void setOnNextPlanClickListener(NextPlanClickListener nextPlanClickListener) {
        this.nextPlanClickListener = nextPlanClickListener;
    }

    /**
     * The area is animated open only when it is not already visible, but the ticket listener is
     * told on every call, with false, even when nothing on screen changes.
     */
    public void expand() {
        if (expandLayout.getVisibility() != View.VISIBLE) {
            if (expandAnimator == null) {
                expandAnimator = ValueAnimator.ofFloat(1.0f);
                expandAnimator.addUpdateListener(animation -> updateExpandHeight(animation));
            }
            expandLayout.setVisibility(View.VISIBLE);
            expandAnimator.start();
            ticketButton.setVisibility(View.VISIBLE);
        }
        if (ticketListener != null) {
            ticketListener.onShowTicket(this, appointment, false);
        }
    }

    private void updateExpandHeight(ValueAnimator valueAnimator) {
        float value = (float) valueAnimator.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = expandLayout.getLayoutParams();
        // Height is the animated value times the fb dimension. With a 200 px dimension, a value of
        // 0.5 gives 100 px, and the final value 1.0 gives the full 200 px.
        layoutParams.height = (int) (value * getResources().getDimensionPixelSize(R.dimen.fb));
        expandLayout.requestLayout();
    }

    public void hideContent() {
        expandLayout.setVisibility(GONE);
        ticketButton.setVisibility(GONE);
    }

    /**
     * Chooses one of three tips by whether a queue number and a line time are present: both give a
     * tip with the number and the time, a number alone gives a tip with only the number, and a
     * time alone gives a tip with only the time.
     */
    public void showLineDetail(Appointment appointment, AppointmentInLineDetail detail) {
        String lineTime = detail.time;
        int number = detail.getNum();
        boolean numValid = !detail.isNumIsEmpty();
        boolean lineTimeValid = !TextUtils.isEmpty(lineTime);
        String tip = "";
        if (numValid && lineTimeValid) {
            tip = String.format("该时段内第%1$s个预约号，预计时间 %2$s", number, lineTime);
        }
        if (numValid && !lineTimeValid) {
            tip = String.format("该时段内第%1$s个预约号，请在该时段前到达门诊", number);
        }
        if (!numValid && lineTimeValid) {
            tip = String.format("预计接种时间%1$s，请在该时段前到达门诊", lineTime);
        }
        // Runs at most once for each showTipHint call.
        if (tipPending) {
            tipPending = false;
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
            timeText.setTypeface(typeface);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.jr));
        }
        // With only a line time there is no tip to show, so the area is hidden and timeText shows
        // that time in place of the appointment's display time.
        if (!numValid && lineTimeValid) {
            expandLayout.setVisibility(View.GONE);
            timeText.setText(lineTime);
        } else {
            // The both-present and number-only cases show their tip here. When neither value is
            // present, the empty tip is set here and the area is then hidden by hideContent below.
            expandLayout.setVisibility(View.VISIBLE);
            tipText.setText(tip);
            // Uses the appointment passed as a parameter, not the stored field.
            timeText.setText(appointment.getDisplayTime());
        }
        if (!numValid && !lineTimeValid) {
            hideContent();
        }
    }

    @Override
    public void setVaccineInventoryList(List<VaccineInventory> vaccineInventoryList) {
        vaccineListView.setVaccineInventoryList(vaccineInventoryList);
    }

    public void showTipHint() {
        // Marks the next showLineDetail to restyle timeText; the qo text stays until a later
        // showLineDetail replaces the tip.
        tipPending = true;
        tipText.setText(R.string.qo);
    }

    public void showActionView() {
        // The action view and the ticket button swap places; hideActionView swaps them back.
        ticketButton.setVisibility(GONE);
        actionView.setVisibility(View.VISIBLE);
    }

    public void hideActionView() {
        actionView.setVisibility(GONE);
        ticketButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPagerViewVisibleChanged(boolean invisible) {
        super.onPagerViewVisibleChanged(invisible);
        // Forwarded so the vaccine list gets the same visibility change.
        vaccineListView.onPagerViewVisibleChanged(invisible);
    }
}
