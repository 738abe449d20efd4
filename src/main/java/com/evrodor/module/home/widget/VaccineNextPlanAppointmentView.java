/*
 * Shows one appointment card. inflateLayout finds the child views, sets the analytics path and the
 * date typeface, and wires click handlers; every other method uses the views it stores, so it must
 * run first. onBind fills the date, weekday, time, vaccine list and code icon from an Appointment
 * and reports the status and vaccines to the optional listeners. The detail area
 * (nextPlanContainer plus the ticket button) is opened by expand with a height animation and
 * hidden by collapse. showTimeHint fills it from the queue number and time. Clicks open the
 * appointment detail or toggle the ticket through the listeners.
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

import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentInLineDetail;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 下次预约信息展示卡片
 */
public class VaccineNextPlanAppointmentView extends NextPlanItemView<Appointment> implements View.OnClickListener {
    private View nextPlanContainer;
    private TextView dateText;
    private TextView weekText;
    private View vaccineContainer;
    private AppointmentVaccineListView vaccineList;
    private View footerView;
    private TextView ticketButton;
    /**
     * Receives the card's vaccines, converted to DBNextVaccine, with the hospital id on each
     * onBind that shows vaccines.
     */
    private NextVaccineListener nextPlanListener;
    /**
     * Receives status callbacks from onBind and toggle callbacks from expand (false) and the
     * ticket button (true).
     */
    private VaccineAppointmentListener ticketListener;
    private Appointment appointment;
    /**
     * Created on the first expand that finds the container hidden, then reused.
     */
    private ValueAnimator expandAnimator;
    private TextView timeText;
    private TextView hintText;
    private View codeView;
    /**
     * Set by showHintText. The next showTimeHint resets timeText's typeface and size once, then
     * clears it.
     */
    private boolean pendingTextReset = false;

    /**
     * Called when the vaccine container or another card area is tapped, before the appointment
     * detail opens.
     */
    private ItemCallback nextPlanClickListener;

    public VaccineNextPlanAppointmentView(@NonNull Context context) {
        super(context);
    }

    public VaccineNextPlanAppointmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VaccineNextPlanAppointmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void inflateLayout() {
        super.inflateLayout();

        // getPath() attaches this path to the analytics events the card sends.
        setPath(UrlBuilder.createWithPath("预约"));

        TextView titleText = findViewById(R.id.a1c);

        dateText = findViewById(R.id.a12);
        weekText = findViewById(R.id.a13);
        timeText = findViewById(R.id.a1b);
        nextPlanContainer = findViewById(R.id.cd);
        hintText = findViewById(R.id.afh);
        vaccineContainer = findViewById(R.id.a1g);
        vaccineList = findViewById(R.id.a1f);
        vaccineList.setOnItemOperatorListener(new ItemScrollView.ItemOperatorListener<DBAppointmentVaccine>() {
            @Override
            public void onItemSelected(int position, DBAppointmentVaccine item) {
                // Opens the tapped vaccine's detail and logs the click with a 1-based position.
                VaccineRouter.openVaccineDetail(getContext(),
                        child.getId(), item.getVaccCode(), item.getVaccName(), getPath());
                EventBuilder.create("index_card_vaccine_c")
                        .withId(item.getVaccCode())
                        .withType(position + 1)
                        .withPathItem(getPath()).withSubId(item.getVccLabel()).send();
            }

            @Override
            public void onItemShown(int position, DBAppointmentVaccine item) {
                // Logs an impression for each shown vaccine, with the same fields as the click
                // event.
                EventBuilder.create("index_card_vaccine_s")
                        .withId(item.getVaccCode())
                        .withType(position + 1)
                        .withPathItem(getPath()).withSubId(item.getVccLabel()).send();
            }
        });
        vaccineContainer.setOnClickListener(this);
        ticketButton = findViewById(R.id.c1);
        ticketButton.setOnClickListener(this);

        findViewById(R.id.a1h).setVisibility(GONE);

        // If loading fails, the error is only printed and the date and time keep the default font.
        try {
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
            dateText.setTypeface(typeface);
            timeText.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

        titleText.setText(R.string.kk);


        codeView = findViewById(R.id.co);
        footerView = findViewById(R.id.a8x);

        vaccineList.setOnClickListener(this);
        codeView.setOnClickListener(this);

        findViewById(R.id.a_y).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a1g:
            case R.id.a_y:
                // Each listener is optional, so it is checked before the call.
                if (nextPlanClickListener != null) {
                    nextPlanClickListener.onDataReceived(this);
                }
                // falls through: these views also open the appointment detail

            case R.id.a1f:
            case R.id.co:
                openAppointmentDetail();
                break;
            case R.id.c1:
                // The ticket button reports true, while expand reports false.
                if (ticketListener != null) {
                    ticketListener.onAppointmentToggle(this, appointment, true);
                }
                break;
        }
    }

    private void openAppointmentDetail() {
        // Uses the appointment from the last onBind, so onBind must run before any click that
        // opens the detail.
        EventBuilder.create("index_yuyue_detail_c").withId(appointment.getChildId()).withChildId(appointment.getChildId()).send();
        AppointmentRouter.openAppointmentDetail(getContext(), appointment.getAppointmentId(), appointment.getChildId());
    }

    @Override
    public void onBind(Child child, Appointment data) {
        appointment = data;


        String displayTime = data.getDisplayTime();
        // An empty display time leaves timeText as it was.
        if (!StringUtils.isEmpty(displayTime)) {
            timeText.setVisibility(VISIBLE);
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
            timeText.setTypeface(typeface);
            timeText.setText(displayTime);
        }

        // Status 3 collapses the detail area. Any other status is passed to
        // ticketListener.onAppointmentClick.
        if (data.getStatus() != 3) {
            if (ticketListener != null) {
                ticketListener.onAppointmentClick(this, data);
            }
        } else {
            collapse();
        }


        // Parses and reformats with the same pattern, and the weekday name comes from the parsed
        // date.
        Date appointmentDate = DateUtils2.parseDate(data.getDate(), "yyyy-MM-dd");
        dateText.setText(DateUtils2.formatDate(appointmentDate, "yyyy-MM-dd"));
        weekText.setText(DateUtils2.getShortWeekdayName(appointmentDate));


        List<DBAppointmentVaccine> vaccines = data.getVaccList();
        // The vaccine area is shown only when the appointment asks for it and the list is
        // non-empty.
        if (data.isShowVaccine() && vaccines != null && vaccines.size() != 0) {
            vaccineContainer.setVisibility(VISIBLE);

            vaccineList.setItemList(vaccines);

            if (nextPlanListener != null) {
                // Copies each vaccine's name, code, fee type, class type and label into a
                // DBNextVaccine. The list is built only when a listener is set to receive it.
                List<DBNextVaccine> nextVaccines = new ArrayList<>();
                for (DBAppointmentVaccine appointmentVaccine : vaccines) {
                    DBNextVaccine nextVaccine = new DBNextVaccine();
                    nextVaccine.setVccName(appointmentVaccine.getVaccName());
                    nextVaccine.setVccId(appointmentVaccine.getVaccCode());
                    nextVaccine.setFeeType(appointmentVaccine.getFeeType());
                    nextVaccine.setClsType(appointmentVaccine.getClsType());
                    nextVaccine.setVccLabel(appointmentVaccine.getVccLabel());
                    nextVaccines.add(nextVaccine);
                }
                nextPlanListener.onNextVaccinesLoaded(data.getHospitalId(), nextVaccines);
            }
        } else {
            vaccineContainer.setVisibility(GONE);
        }

        // The code view shows only for code type 1.
        if (data.getCodeType() == 1) {
            codeView.setVisibility(VISIBLE);
        } else {
            codeView.setVisibility(GONE);
        }

    }


    public void setOnAppointmentTicketListener(VaccineAppointmentListener listener) {
        this.ticketListener = listener;
    }

    public void setOnNextPlanChangedListener(NextVaccineListener listener) {
        this.nextPlanListener = listener;
    }

    public void setOnNextPlanClickListener(ItemCallback nextPlanClickListener) {
        this.nextPlanClickListener = nextPlanClickListener;
    }

    @Override
    public int getNextPlanViewLayout() {
        return R.layout.r7;
    }

    public void expand() {
        // Animates only when the container is hidden. The listener is notified on every call, even
        // when the container is already open.
        if (nextPlanContainer.getVisibility() != VISIBLE) {
            if (expandAnimator == null) {
                expandAnimator = ValueAnimator.ofFloat(1.0f);
                expandAnimator.addUpdateListener(this::onExpandUpdate);
            }
            nextPlanContainer.setVisibility(VISIBLE);
            expandAnimator.start();
            ticketButton.setVisibility(VISIBLE);
        }

        if (ticketListener != null) {
            ticketListener.onAppointmentToggle(this, appointment, false);
        }
    }

    private void onExpandUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = nextPlanContainer.getLayoutParams();
        // The height is the full dimension scaled by the animated fraction; a 200 px dimension at
        // 0.5 gives 100 px.
        params.height = (int) (getResources().getDimensionPixelSize(R.dimen.fb) * value);
        nextPlanContainer.requestLayout();
    }

    public void collapse() {
        // Hides the area and the ticket button at once, without animation.
        nextPlanContainer.setVisibility(GONE);
        ticketButton.setVisibility(GONE);
    }

    /**
     * Picks the hint by which values are present. Both give the queue number with an estimated
     * time, and a number alone gives the number with an arrive-before note. A time alone hides the
     * container and shows that time in timeText. Neither leaves the hint empty, and collapse then
     * hides the area.
     */
    public void showTimeHint(Appointment appointment, AppointmentInLineDetail vaccineTimeDetailList3) {
        String time = vaccineTimeDetailList3.time;
        int num = vaccineTimeDetailList3.getNum();
        boolean hasNum = !vaccineTimeDetailList3.isNumIsEmpty();
        boolean hasTime = !TextUtils.isEmpty(time);

        String hint = "";
        if (hasNum && hasTime) {
            hint = String.format("该时段内第%1$s个预约号，预计时间 %2$s", num, time);
        }
        if (hasNum && !hasTime) {
            hint = String.format("该时段内第%1$s个预约号，请在该时段前到达门诊", num);
        }
        if (!hasNum && hasTime) {
            hint = String.format("预计接种时间%1$s，请在该时段前到达门诊", time);
        }

        // Applies the one-time reset requested by showHintText before the new time is written.
        if (pendingTextReset) {
            pendingTextReset = false;
            Typeface typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
            timeText.setTypeface(typeface);
            timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.jr));
        }


        if (!hasNum && hasTime) {
            nextPlanContainer.setVisibility(GONE);
            timeText.setText(time);
        } else {
            nextPlanContainer.setVisibility(VISIBLE);
            hintText.setText(hint);
            timeText.setText(appointment.getDisplayTime());
        }

        if (!hasNum && !hasTime) {
            collapse();
        }
    }

    @Override
    public void setVaccineInventoryList(List<VaccineInventory> vaccineInventoryList) {
        vaccineList.setVaccineInventoryList(vaccineInventoryList);
    }

    public void showHintText() {
        // Shows the string hint and marks timeText to get its typeface and size reset on the next
        // showTimeHint.
        pendingTextReset = true;
        hintText.setText(R.string.py);
    }

    public void showChangeButton() {
        // The footer and the ticket button are shown one at a time; showTicketButton swaps them
        // back.
        ticketButton.setVisibility(GONE);
        footerView.setVisibility(VISIBLE);
    }

    public void showTicketButton() {
        footerView.setVisibility(GONE);
        ticketButton.setVisibility(VISIBLE);
    }

    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        super.onPagerViewVisibleChanged(visible);
        // Forwards the visibility change to the vaccine list as well.
        vaccineList.onPagerViewVisibleChanged(visible);
    }
}
