/*
 * Hosts the appointment booking flow. A presenter chosen from the intent drives the flow and calls
 * back into the public show methods, which either put a fragment into the content frame or hide
 * that frame and show a status on the empty view. onCreate finishes at once for a logged-out user.
 * Otherwise it registers on EventBus, then either shows a phone-binding fragment when the user has
 * no phone number or creates the presenter; an AppEvent of type 6 with a phone number present
 * creates it later. Buttons on the status views call back into the presenter, for example to retry
 * the config load or change hospital.
 */
package com.evrodor.module.appointment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.appointment.booking.BaseAppointmentPresenter;
import com.evrodor.module.appointment.booking.MakeAppointmentPresenter;
import com.evrodor.module.appointment.booking.UriAppointmentPresenter;
import com.evrodor.module.appointment.model.AppointmentDraft;
import com.evrodor.module.appointment.widget.AppointmentEmptyView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.route.MoreRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预约页面
 */
@Route(path = "/appointment/activity/make")
public class MakeAppointmentActivity extends ActionBarActivity {

    /**
     * Created by initPresenter, which can run more than once; it is not created on the bind-phone
     * path of onCreate.
     */
    BaseAppointmentPresenter presenter;

    private AppointmentEmptyView emptyView;
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before any view or EventBus setup, so a logged-out user never sees the screen.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.aw);
        setTitle(R.string.bf);
        emptyView = findViewById(R.id.mt);
        contentFrame = (FrameLayout) findViewById(R.id.jw);
        EventBus.getDefault().register(this);
        // Without a phone number the presenter is not created here; onEventMainThread creates it
        // once a number is present.
        if (!AccountManager.getInstance().getUser().hasPhoneNumber()) {
            showBindPhone();
        } else {
            initPresenter();
        }
    }

    private void initPresenter() {
        // A "uri" extra selects UriAppointmentPresenter, otherwise MakeAppointmentPresenter;
        // either one starts from the intent in parseIntent.
        if (getIntent().hasExtra("uri")) {
            presenter = new UriAppointmentPresenter(this);
        } else {
            presenter = new MakeAppointmentPresenter(this);
        }
        presenter.parseIntent(getIntent());
    }

    private void showContent() {
        emptyView.hide();
        contentFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading layout over a frame made INVISIBLE, which keeps the frame's layout space.
     */
    public void hideContent() {
        contentFrame.setVisibility(View.INVISIBLE);
        emptyView.showEmptyLayout();
    }

    public void showAppointmentDraft(AppointmentDraft draft) {
        setTitle(R.string.bf);
        Bundle args = new Bundle();
        args.putSerializable("data", draft);
        // Each screen puts its fragment into the same frame and resets the title first.
        getOrAddFragment(R.id.jw, AppointmentFragment.class, args);
        showContent();
    }

    public void showNoticeFragment(Long hospitalId, Long regionId, AppointmentNoticeFragment.NoticeListener noticeListener) {
        setTitle(R.string.bo);
        Bundle bundle = new Bundle();
        // Null ids are written as -1, since a Bundle cannot hold a null long.
        bundle.putLong("hospitalId", hospitalId != null ? hospitalId.longValue() : -1);
        bundle.putLong("regionId", regionId != null ? regionId.longValue() : -1);
        AppointmentNoticeFragment noticeFragment = getOrAddFragment(R.id.jw, AppointmentNoticeFragment.class, bundle);
        // The listener is attached on every call, so the returned fragment always reports to the
        // current caller.
        noticeFragment.setListener(noticeListener);
        showContent();
    }

    public void showHospitalNotice(Hospital hospital, String noticeErrorMsg) {
        setTitle(R.string.bh);
        Bundle args = new Bundle();
        args.putSerializable("hospital", hospital);
        args.putString("hospital_notice_error_msg", noticeErrorMsg);
        getOrAddFragment(R.id.jw, HospitalInfoFragment.class, args);
        showContent();
    }

    public void showBindPhone() {
        // Adds a new bind-phone fragment under the "bind.phone" tag only when showFragmentByTag
        // reports it could not show one by that tag.
        if (!showFragmentByTag(R.id.jw, "bind.phone")) {
            addFragment(R.id.jw, MoreRouter.getBindPhoneFragment(), "bind.phone");
        }
        showContent();
    }

    public void showRetryError() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openAddChild();
            }
        };
        String message = getResources().getString(R.string.ap);
        String action = getResources().getString(R.string.ah);
        showEmptyState(R.drawable.r6, message, action, listener);
    }

    /**
     * Shows a status whose action logs an analytics event and asks the presenter to register the
     * child, and binds a display stat to the empty view.
     */
    public void dismissLoading() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("yuyue_luodiye_tongbu_button_c");
                presenter.registerChild();
            }
        };
        String message = getResources().getString(R.string.br);
        String action = getResources().getString(R.string.hy);
        trackEmptyViewEvent("yuyue_luodiye_tongbu_s", null);
        showEmptyState(R.drawable.r0, message, action, listener);
    }

    /**
     * The action reloads the given hospital through the presenter.
     */
    public void showConfirmCancel(final Long hospitalId, String message) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadHospital(hospitalId);
            }
        };
        String action = getResources().getString(R.string.o4);

        showMessageWithAction(message, action, listener);
    }

    public void showSubmitDialog() {
        String message = getResources().getString(R.string.d0);
        String action = getResources().getString(R.string.rg);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectHospital();
            }
        };
        showMessageWithAction(message, action, listener);
    }

    public void showRefreshPrompt() {
        String message = getResources().getString(R.string.rj);
        String action = getResources().getString(R.string.dt);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openChildDetail();
            }
        };
        showMessageWithAction(message, action, listener);
    }

    public void showMessage(String message) {
        showMessageWithAction(message, getResources().getString(R.string.o4), retryListener);
    }

    /**
     * The action passes the draft and the callback on to the presenter's vaccine inventory check.
     */
    public void showConfirmDialog(String message, final AppointmentDraft draft,
                                  final ResultCallback<Boolean> callback) {
        String action = getResources().getString(R.string.o4);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.checkVaccineInventory(draft, callback);
            }
        };
        showMessageWithAction(message, action, listener);
    }

    public void showDelayOption(final long hospitalId, final Hospital hospital, CharSequence msg, boolean hasHospital) {
        // hospital must be non-null, since its code and name are read here and its id in
        // HospitalSpan.onClick.
        HospitalSpan hospitalSpan = new HospitalSpan(hospitalId, hospital) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                Analytics.trackEventWithValue("appointment_delay_c ", hospital.getCode());
            }
        };
        trackEmptyViewEvent("appointment_delay_s ", hospital.getCode());
        showHospitalLink(msg, hospital.getName(), hasHospital, hospitalSpan);
    }

    public void showBrokenOption(final long hospitalId, final Hospital hospital, CharSequence msg, boolean hasHospital) {
        trackEmptyViewEvent("appointment_fivebroken_s", hospital.getCode());
        HospitalSpan hospitalSpan = new HospitalSpan(hospitalId, hospital) {
            @Override
            public void onClick(View view) {
                super.onClick(view);
                Analytics.trackEventWithValue("appointment_fivebroken_c", hospital.getCode());
            }
        };
        showHospitalLink(msg, hospital.getName(), hasHospital, hospitalSpan);
    }

    /**
     * next only decides whether the change-hospital button is offered; the message is the same
     * either way.
     */
    public void showClosedHospital(boolean next) {
        String appointmentNextStep = getResources().getString(R.string.bd);
        if (next) {
            showEmptyState(R.drawable.r7, "该门诊未开通预约服务，请预约其他门诊", appointmentNextStep, nextListener);
        } else {
            showEmptyState(R.drawable.r7, "该门诊未开通预约服务，请预约其他门诊", null, null);
        }
    }

    public void showClosedWithOption(CharSequence msg, boolean next) {
        String appointmentNextStep = getResources().getString(R.string.bd);
        if (next) {
            showMessageWithAction(msg, appointmentNextStep, nextListener);
        } else {
            showMessageWithAction(msg, null, null);
        }
    }

    private void showMessageWithAction(CharSequence message, String action, View.OnClickListener listener) {
        showEmptyState(R.drawable.r0, message, action, listener);
    }

    private void showHospitalLink(CharSequence msg, String hospitalName, boolean next, HospitalSpan hospitalSpan) {
        // Without a name there is nothing to link, so the plain closed-hospital message is shown
        // instead.
        if (hospitalName != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("接种门诊： ").append(hospitalName);
            // The span covers just the name. With a four-character name, the builder holds the
            // six-character prefix plus the name, length 10, so start is 10 - 4 = 6 and the span
            // runs from 6 to 10.
            int start = builder.length() - hospitalName.length();

            SpannableString spannableString = new SpannableString(builder);
            spannableString.setSpan(hospitalSpan, start, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            if (next) {
                String nextStep = MakeAppointmentActivity.this.getResources().getString(R.string.bd);
                emptyView.showMessageWithDetail(R.drawable.r0, msg, spannableString, nextStep, nextListener);
            } else {
                emptyView.showMessage(R.drawable.r0, msg, spannableString);
            }
            // As in showEmptyState, the content frame is hidden under the message.
            emptyView.showHint();
            contentFrame.setVisibility(View.INVISIBLE);
        } else {
            showClosedWithOption(msg, next);
        }
    }

    /**
     * Listener fields are built with the activity but only touch presenter when clicked.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.loadAppointmentConfig();
        }
    };

    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.changeHospital();
        }
    };

    /**
     * Shared path for status screens: hide the content frame while keeping its layout space, then
     * show the icon, message and optional button.
     */
    private void showEmptyState(@DrawableRes int icon, CharSequence message, String action, View.OnClickListener listener) {
        contentFrame.setVisibility(View.INVISIBLE);
        emptyView.showStatusWithButton(icon, message, action, listener);
        emptyView.showHint();
    }

    private void trackEmptyViewEvent(String eventID, Object value) {
        emptyView.bindStats(this, eventID, value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter for handling.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppEvent event) {
        // Type 6 alone is not enough: the user must now have a phone number, and a new presenter
        // then restarts the flow from the intent.
        if (event.getType() == 6 && AccountManager.getInstance().getUser().getPhoneNumber() != null) {
            initPresenter();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed to handleExit instead of the default behaviour.
        handleExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Makes the hospital name clickable: a tap opens the hospital detail with both the passed id
     * and the hospital's own id, and the span draws in a fixed colour with no underline or shadow.
     */
    static class HospitalSpan extends ClickableSpan {
        long hospitalId;
        Hospital hospital;

        HospitalSpan(long hospitalId, Hospital hospital) {
            this.hospitalId = hospitalId;
            this.hospital = hospital;
        }

        @Override
        public void onClick(View view) {
            // hospital.getId() is unboxed, so the hospital must carry a non-null id.
            HospitalRouter.openHospitalDetail(view.getContext(), hospitalId, hospital.getId().longValue(), false);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.clearShadowLayer();
            ds.setColor(0xFF0474E5);
            ds.setUnderlineText(false);
        }
    }

}
