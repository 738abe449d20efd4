/*
 * Tip view that, when autoRefresh is on, polls the appointment repository for a ticket code while
 * attached to a window and hands the first code it gets to the subclass through onCodeLoaded.
 * Attaching posts one RefreshTask; each run reads the child's appointment and requests the code,
 * and the callback either delivers the code or reposts the task. Detaching removes any pending
 * run, and a callback that arrives after detach ends the loop.
 */
package com.evrodor.module.home.ui.inoculation.tip;

import android.content.Context;

import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.vo.Appointment;

public abstract class AppointmentPollingTipView extends BaseTipView {
    private boolean autoRefresh;

    public AppointmentPollingTipView(Context context, long childId, boolean autoRefresh, BaseTipView.DetailTextSetter detailTextSetter) {
        super(context, childId, detailTextSetter);
        this.autoRefresh = autoRefresh;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh) {
            if (refreshTask == null) {
                refreshTask = new RefreshTask();
            }
            // Removing before posting keeps a reattach from queuing a second copy of the task.
            removeCallbacks(refreshTask);
            post(refreshTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoRefresh && refreshTask != null) {
            removeCallbacks(refreshTask);
        }
    }

    private RefreshTask refreshTask;


    /**
     * 编号加载完成
     *
     * @param number
     */
    public abstract void onCodeLoaded(String number);

    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            // childId comes from BaseTipView; the appointment's hospital id and appointment code
            // key the ticket-code request.
            Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
            AppointmentRepository.getInstance().fetchTicketCode(childId, appointment.getHospitalId(), appointment.getAppointmentCode(), new ResultCallback() {
                @Override
                public void onSuccess(int code, Object result, boolean fromCache) {
                    // A successful result is cast to String; a null result is retried just like a
                    // failure.
                    handleResult((String) result);
                }

                @Override
                public void onFail(int errorCode, String error) {
                    handleResult(null);
                }
            });

        }


        // Retries every five seconds while attached until a code arrives.
        void handleResult(String number) {
            // Needed in addition to the removeCallbacks in onDetachedFromWindow, since a request
            // still in flight at detach would otherwise repost the task.
            if (!isAttachedToWindow()) {
                return;
            }
            if (number != null) {
                onCodeLoaded(number);
            } else {
                postDelayed(this, 5000);
            }
        }
    }
}
