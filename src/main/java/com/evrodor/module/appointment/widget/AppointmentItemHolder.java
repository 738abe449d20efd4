/*
 * Shows one appointment row: the child's name, vaccines with fee labels, the date and time, and
 * the appointment code unless the status is 1. The hospital name comes from the appointment or
 * from an asynchronous HospitalCache lookup. When that hospital shows queue numbers and the status
 * is 1, a second asynchronous fetch gets the queue detail, and the row shows a hint built from the
 * number and the estimated time. If there is no detail, the row instead shows a clickable refresh
 * text that reruns the fetch and shows a toast. The appointment, hospital and inLineDetail fields
 * are reset on each bind and filled by the callbacks, which write straight into the views.
 */
package com.evrodor.module.appointment.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.db.DBAppointmentVaccine;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentInLineDetail;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 预约的ViewHolder
 */

public class AppointmentItemHolder extends GenericHolder<RangeKey> {
    private final TextView nameView;
    private final TextView vaccineView;
    private final View vaccineContainer;
    private final TextView timeView;
    private final TextView hospitalView;
    private final LinearLayout lineContainer;
    private final TextView lineHintView;
    private final LinearLayout codeContainer;
    private final TextView codeView;

    /**
     * Set by bindData and read by every click handler and callback. It stays null until the first
     * model with an Appointment tag is bound.
     */
    private Appointment appointment;
    /**
     * Hospital from the cache callback. It is null until that callback delivers one, and after
     * each bind.
     */
    private Hospital hospital;
    /**
     * Last queue detail fetched. When null, bindLineInfo shows the refresh link.
     */
    private AppointmentInLineDetail inLineDetail;

    public AppointmentItemHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.e8);
        vaccineView = view.findViewById(R.id.d5);
        vaccineContainer = view.findViewById(R.id.d6);
        timeView = view.findViewById(R.id.d4);
        hospitalView = view.findViewById(R.id.cc);
        lineContainer = view.findViewById(R.id.cr);
        lineHintView = view.findViewById(R.id.aiq);
        codeContainer = view.findViewById(R.id.c0);
        codeView = view.findViewById(R.id.bz);

        // Needed so the ClickSpan in the refresh hint receives taps.
        lineHintView.setMovementMethod(LinkMovementMethod.getInstance());

        hospitalView.setOnClickListener(v -> openHospital(v));
    }


    private void openHospital(View v) {
        if (appointment != null) {
            HospitalRouter.openHospitalDetail(v.getContext(), appointment.getChildId(), appointment.getHospitalId(), true);
            // The event value is the hospital code, which trackEvent looks up with its own cache
            // call.
            trackEvent("appointment_hospital_c");
        }
    }


    @Override
    public void bindData(int position, RangeKey model) {
        if (model.tag instanceof Appointment) {
            appointment = (Appointment) model.tag;
            // Reset so the name and queue bindings cannot use data from the previously bound
            // appointment.
            hospital = null;
            inLineDetail = null;
            // Stays blank until loadHospital's success or failure callback binds a name.
            hospitalView.setText("");
            Child child = AccountManager.getInstance().getUser().getChild(appointment.getChildId());
            // When no child matches the id, the name text is left unchanged.
            if (child != null) {
                nameView.setText(child.getDisplayName());
            }
            bindVaccines();
            timeView.setText(appointment.getAppointmentDisplayDateTime());

            loadHospital();

            // Status 1 hides the code. Status 1 is also the only status for which the queue line
            // can appear.
            if (appointment.getStatus() != 1) {
                codeContainer.setVisibility(View.VISIBLE);
                codeView.setText(appointment.getFormatAppointmentCode());
            } else {
                codeContainer.setVisibility(View.GONE);
            }
        }
    }

    private void bindVaccines() {
        // Example: vaccines A with fee type 1 and B with fee type 2 give "A(免费)\nB(自费)", marking A
        // as free and B as self-paid. Other fee types get no suffix. The container is hidden when
        // the flag is off or the list is null or empty.
        if (appointment.isShowVaccine()) {
            List<DBAppointmentVaccine> vaccineList = appointment.getVaccList();
            if (vaccineList != null && vaccineList.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < vaccineList.size(); i++) {
                    DBAppointmentVaccine vaccine = vaccineList.get(i);
                    if (i > 0) {
                        sb.append("\n");
                    }
                    sb.append(vaccine.getVaccName());
                    if (vaccine.getFeeType() == 1) {
                        sb.append("(免费)");
                    } else if (vaccine.getFeeType() == 2) {
                        sb.append("(自费)");
                    }
                }
                vaccineView.setText(sb);
                vaccineContainer.setVisibility(View.VISIBLE);
            } else {
                vaccineContainer.setVisibility(View.GONE);
            }
        } else {
            vaccineContainer.setVisibility(View.GONE);
        }
    }

    private void loadHospital() {
        HospitalCache.getInstance().refreshHospital(appointment.getHospitalId(), new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int source, Hospital hospital, boolean isRemote) {
                AppointmentItemHolder.this.hospital = hospital;
                // A null hospital leaves the name blank and the queue container untouched.
                if (AppointmentItemHolder.this.hospital == null) {
                    return;
                }
                bindHospitalName();

                // 是否显示排队数据
                boolean isShowInLine = hospital.getIsShowNum() && appointment.getStatus() == 1;

                if (isShowInLine) {
                    loadLineDetail(false);
                } else {
                    lineContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(int what, String msg) {
                // On failure the name can still come from the appointment itself; hospital is null
                // at this point after a fresh bind.
                bindHospitalName();
                lineContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * showHint is true only for a tap on the refresh link, and the toasts report that refresh's
     * outcome ("刷新成功" success, "刷新失败" failure).
     */
    private void loadLineDetail(boolean showHint) {
        AppointmentRepository.getInstance().fetchInLineDetail(appointment, new ResultCallback<AppointmentInLineDetail>() {
            @Override
            public void onSuccess(int source, AppointmentInLineDetail inLineDetail, boolean isRemote) {
                AppointmentItemHolder.this.inLineDetail = inLineDetail;
                bindLineInfo();
                if (showHint) {
                    ToastUtils.showToast("刷新成功");
                }
            }

            @Override
            public void onFail(int what, String msg) {
                // On failure inLineDetail keeps its previous value, which is null after a fresh
                // bind, so the refresh link is shown.
                bindLineInfo();
                if (showHint) {
                    ToastUtils.showToast("刷新失败");
                }
            }
        });
    }

    /**
     * Chooses one of three hints. For example, number 5 and time "09:30" give "the 5th number in
     * this slot, estimated 09:30". A number alone asks the user to arrive before the slot; a time
     * alone gives the estimated time and the same request. With neither, the container is hidden.
     */
    private void bindLineInfo() {
        if (appointment == null) {
            return;
        }
        lineContainer.setVisibility(View.VISIBLE);
        if (inLineDetail != null) {
            String time = inLineDetail.time;
            int num = inLineDetail.getNum();
            boolean hasNum = !inLineDetail.isNumIsEmpty();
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


            lineHintView.setText(hint);
            if (!hasNum && !hasTime) {
                lineContainer.setVisibility(View.GONE);
            }
        } else {
            lineHintView.setText(createRefreshHint());
        }
    }

    private void bindHospitalName() {
        // The appointment's own hospital name takes priority; the cached hospital's name is only a
        // fallback.
        if (TextUtils.isEmpty(appointment.getHospitalName())) {
            if (hospital != null) {
                hospitalView.setText(hospital.getName());
            }
        } else {
            hospitalView.setText(appointment.getHospitalName());
        }
    }

    private SpannableString createRefreshHint() {
        String msg = "拉取失败，请点击刷新";
        SpannableString refrshHint = new SpannableString(msg);
        // The span runs from the start of "点击刷新" ("tap to refresh") to the end of the message, so
        // only that phrase is clickable.
        refrshHint.setSpan(new ClickSpan(refreshListener),
                msg.indexOf("点击刷新"), msg.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return refrshHint;
    }

    /**
     * Instance field, so it exists before any bind. Each tap refetches with result toasts.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadLineDetail(true);
        }
    };


    private void trackEvent(final String event) {
        // Looks up the hospital again only to get its code for the event; on failure the event is
        // dropped.
        HospitalCache.getInstance().refreshHospital(appointment.getHospitalId(), new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int source, Hospital hospital, boolean isRemote) {
                if (hospital != null) {
                    Analytics.trackEventWithValue(event, hospital.getCode());
                }
            }

            @Override
            public void onFail(int what, String msg) {
            }
        });
    }


    /**
     * Forwards span taps to a View.OnClickListener and draws the text in a fixed colour,
     * underlined and without shadow.
     */
    private static class ClickSpan extends ClickableSpan {
        View.OnClickListener listener;

        ClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            listener.onClick(widget);
        }


        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(0xff0578e6);
            ds.setUnderlineText(true);
            ds.clearShadowLayer();
        }
    }

}
