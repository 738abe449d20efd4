/*
 * Home-screen banner that picks which status tip to show for a child's next inoculation and slides
 * its message in and out. updateChild reads the child from AccountManager and its NextPlan, then
 * uses the days left, the hour, pre-check and check-in state and the appointment to choose one
 * BaseTipView subclass or hide the banner. showTip reuses the current tip if it is already of that
 * class, or else builds a new one reflectively. Sliding animates this view's right margin and
 * moves a status field through transitional values, and clicks act only in the settled states.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.yeemiao.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;

public class HomeChildInoculationTipView extends FrameLayout implements View.OnClickListener, View.OnLayoutChangeListener {
    private TextView messageView;
    private ViewGroup container;
    private BaseTipView currentTipView;
    /**
     * Child of the current tip; showTip passes it to each tip it builds or reuses.
     */
    private Long childId;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A layout change can alter the message or view width, so while open the margin is
        // recomputed to keep pace; in other states the margin is left alone.
        if (isStatusOpen()) {
            int closedRightMargin = getClosedRightMargin();
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            params.rightMargin = closedRightMargin;
            setLayoutParams(params);
        }
    }

    private int getClosedRightMargin() {
        // Message width plus three R.dimen.hj offsets minus this view's width, e.g. a 300 px
        // message, 12 px hj and 500 px view give 300 + 36 - 500 = -164.
        return messageView.getWidth() + getResources().getDimensionPixelOffset(R.dimen.hj) * 2 + getResources().getDimensionPixelOffset(R.dimen.hj) - getWidth();
    }

    public HomeChildInoculationTipView(@NonNull Context context) {
        super(context);
        initView();
    }

    public HomeChildInoculationTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeChildInoculationTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.to, this);
        container = findViewById(R.id.agn);
        messageView = findViewById(R.id.g1);
        messageView.setOnClickListener(this);

        findViewById(R.id.iq).setOnClickListener(this);
        addOnLayoutChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // R.id.iq slides the banner in from closed; the message slides it out when open or
        // forwards the tap to the current tip when closed; while an animation runs, both are
        // ignored.
        switch (v.getId()) {
            case R.id.iq:
                if (isStatusClosed()) {
                    slideIn();
                }
                break;
            case R.id.g1:
                if (isStatusOpen()) {
                    slideOut();
                } else if (isStatusClosed()) {
                    if (currentTipView != null) {
                        currentTipView.onTipClick(v);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Overload that calls setVisibility(int) only when the state actually changes, mapping true to
     * VISIBLE and false to GONE.
     */
    public void setVisibility(boolean visible) {
        if (visible) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }
        } else {
            if (getVisibility() != GONE) {
                setVisibility(GONE);
            }
        }
    }


    private void slideOut() {
        if (isStatusOpen()) {
            // Animates the margin from the open value back to 0; status is STATUS_OPENING during
            // the run and STATUS_CLOSED after it.
            animateMargin(getClosedRightMargin(), 0, new AnimationCallback() {
                @Override
                public void onAnimationStart2() {
                    setStatus(STATUS_OPENING);
                }

                @Override
                public void onAnimationEnd2() {
                    setStatus(STATUS_CLOSED);
                }
            });
        }
    }

    private void slideIn() {
        if (isStatusClosed()) {
            // Mirror of slideOut: 0 to the open margin, STATUS_CLOSING while running and
            // STATUS_OPEN afterwards.
            animateMargin(0, getClosedRightMargin(), new AnimationCallback() {
                @Override
                public void onAnimationStart2() {
                    setStatus(STATUS_CLOSING);
                }

                @Override
                public void onAnimationEnd2() {
                    setStatus(STATUS_OPEN);
                }
            });
        }
    }


    /**
     * 更新孩子，并显示状态提示
     *
     * @param childId
     */
    public void updateChild(Long childId) {
        // Stored before any early return, so showTip builds or updates tips for this child.
        this.childId = childId;
        final Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            setVisibility(false);
            return;
        }
        boolean childVaccine = child.hasVaccine();
        if (!childVaccine) {
            setVisibility(false);
            return;
        }
        NextPlan nextPlan = child.getNextPlan();
        // An appointment plan takes its time and days left from the appointment fields, any other
        // plan from the plan's own.
        boolean isAppointmentPlan = nextPlan.isAppointmentPlan();
        String inoculateTime;
        int leftDays;
        if (isAppointmentPlan) {
            inoculateTime = nextPlan.getAppointmentInoculateTime();
            leftDays = nextPlan.getAppointmentLeftDays();
        } else {
            inoculateTime = nextPlan.getInoculateTime();
            leftDays = nextPlan.getLeftDays();
        }

        // The finished and no-vaccine checks apply only to non-appointment plans; an appointment
        // plan always goes on to the days-left checks.
        if (!isAppointmentPlan && nextPlan.isFinish()) {
            showTip(CompletedTip.class);
            return;
        }

        if (!isAppointmentPlan && !nextPlan.hasPlanVaccine()) {
            setVisibility(false);
            return;
        }

        // leftDays 1 at any hour, or leftDays 2 from 20:00, shows the upcoming tip; e.g. leftDays
        // 2 at hour 21 shows it, while at hour 10 it falls to the final else and hides.
        if ((leftDays == 2 && DateUtils2.getCurrentHour() >= 20) || (leftDays == 1)) {
            showTip(UpcomingInoculationTip.class);
        } else if (leftDays == 0) {
            // On the day: from 07:00 until before 19:00, a child with no pre-check gets the
            // self-check tip; from 19:00, a plan with a vaccine asks to confirm or record the
            // shot; otherwise a pre-checked child goes on to the appointment checks below.
            if (DateUtils2.getCurrentHour() >= 7 && DateUtils2.getCurrentHour() < 19 && !child.isPreChecked(inoculateTime)) {
                showTip(SelfCheckTip.class);
            } else if (DateUtils2.getCurrentHour() >= 19) {
                if (nextPlan.hasPlanVaccine() || (isAppointmentPlan && nextPlan.hasAppointmentVaccine())) {
                    if (nextPlan.isUserPlan()) {
                        showTip(ConfirmInoculationTip.class);
                    } else {
                        showTip(InoculateRecordTip.class);
                    }
                } else {
                    setVisibility(false);
                }
            } else if (child.isPreChecked(inoculateTime)) {
                if (isAppointmentPlan) {
                    Appointment appointment = AppointmentRepository.getInstance().getAppointmentForChild(child);
                    // 30 * 60 * 1000 is 1,800,000 ms, so this branch runs from 30 minutes before
                    // the appointment start and at any time after it.
                    if (appointment.getAppointmentStartTime().getTime() - System.currentTimeMillis() < 30 * 60 * 1000) {
                        // An overdue appointment with no check-in on its date takes precedence
                        // over the code tips, which need no check-in and an hour before 19.
                        if (appointment.isAppointmentTimeOverdue() && !child.isCheckedIn(appointment.getDate())) {
                            showTip(ExpiredAppointmentTip.class);
                            return;
                        } else if (!child.isCheckedIn(appointment.getDate()) && DateUtils2.getCurrentHour() < 19) {
                            // codeType 0 shows TakeNumberTipView, 1 shows QrCodeTip and any other
                            // value shows PickupNumberTip.
                            if (appointment.getCodeType() == 0) {
                                showTip(TakeNumberTipView.class);
                            } else if (appointment.getCodeType() == 1) {
                                showTip(QrCodeTip.class);
                            } else {
                                showTip(PickupNumberTip.class);
                            }
                            return;
                        }
                    }
                }
                // Reached by a pre-checked non-appointment plan, or by an appointment outside the
                // 30-minute window or already checked in.
                showTip(InoculationTipView.class);
            } else {
                setVisibility(false);
            }
        } else if (leftDays < 0) {
            // Past the date, only user or PDA plans ask to confirm the shot.
            if (nextPlan.isUserPlan() || nextPlan.isPDAPlan()) {
                showTip(ConfirmInoculationTip.class);
            } else {
                setVisibility(false);
            }
        } else {
            setVisibility(false);
        }
    }

    private void showTip(Class<? extends BaseTipView> clazz) {
        setVisibility(true);
        // The container's first child is read back as the current tip, so the field matches the
        // tip on screen.
        if (container.getChildCount() > 0) {
            currentTipView = (BaseTipView) container.getChildAt(0);
        }

        // For the same class, the view is kept and only given the child, so a refresh does not
        // rebuild the tip.
        if (currentTipView != null && clazz.isInstance(currentTipView)) {
            currentTipView.setChildId(childId);
        } else {
            if (currentTipView != null) {
                // The old tip is released before it is removed from the container.
                currentTipView.release();
            }
            container.removeAllViews();
            try {
                // Each tip class needs a public (Context, long, DetailTextSetter) constructor,
                // since getConstructor finds only public ones; the lambda routes a tip's
                // setDetailBtnText calls into messageView. Reflective failures are printed and
                // leave the container empty.
                currentTipView = clazz.getConstructor(Context.class, long.class, BaseTipView.DetailTextSetter.class).newInstance(getContext(), childId, (BaseTipView.DetailTextSetter) sequence -> {
                    setMessage(sequence);
                });
                container.addView(currentTipView);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
    }


    interface AnimationCallback {
        void onAnimationStart2();

        void onAnimationEnd2();
    }

    /**
     * Slide states; status starts at STATUS_CLOSED.
     */
    private static final int STATUS_OPENING = 18;
    private static final int STATUS_CLOSED = 19;
    private static final int STATUS_CLOSING = 20;
    private static final int STATUS_OPEN = 21;


    @Target(ElementType.PARAMETER)
    private @interface TipStatus {
    }


    private void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    private ValueAnimator marginAnimator;

    private int status = STATUS_CLOSED;

    private static final int STATUS_LEFT = 17;

    private void animateMargin(int from, int to, AnimationCallback callback) {
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        // Each slide makes a new 250 ms animator, which writes the right margin on the layout
        // params read when the slide starts.
        marginAnimator = ValueAnimator.ofInt(from, to);
        marginAnimator.setDuration(250);
        marginAnimator.addUpdateListener(animation -> {
            onAnimationUpdate(params, animation);
        });
        marginAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                callback.onAnimationStart2();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callback.onAnimationEnd2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        marginAnimator.start();
    }

    private void onAnimationUpdate(MarginLayoutParams params, ValueAnimator animation) {
        // The margin is written to the params in place, so requestLayout is needed to apply it.
        params.rightMargin = (int) animation.getAnimatedValue();
        requestLayout();
    }

    private boolean isStatusLeft() {
        return status == STATUS_LEFT;
    }

    private boolean isStatusClosed() {
        return status == STATUS_CLOSED;
    }

    private boolean isStatusOpen() {
        return status == STATUS_OPEN;
    }

    private void setStatus(@TipStatus int status) {
        this.status = status;
    }
}
