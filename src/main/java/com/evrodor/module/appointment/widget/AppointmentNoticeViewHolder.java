/*
 * Shows an appointment's notice section: a short notice line, a tappable entry that opens a full
 * notice dialog, and an optional activity entry that opens a web page. On each bind two
 * asynchronous chains start side by side: the notice is fetched through AppointmentApi, and the
 * hospital is resolved through HospitalCache, then its lucky-draw activity through LuckDrawCache.
 * The fetched notice is cached in defaultNotice and reused by the dialog until the next bind
 * clears it. When the notice fetch fails, the line shows a clickable retry link that fetches again
 * as a user-initiated load.
 */
package com.evrodor.module.appointment.widget;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAppointmentDefaultNotice;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.appointment.AppointmentApi;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.luckdraw.LuckDrawCache;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.AppointmentLuckDraw;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class AppointmentNoticeViewHolder extends GenericHolder<RangeKey> {
    private Appointment appointment;
    private final TextView activityEntryView;
    private ResultAppointmentDefaultNotice defaultNotice;
    /**
     * Holds the same text as the literal used in buildNoticeMessage and loadNotice; those places
     * use the literal, not this field.
     */
    private final String defaultBreachNotice = "若无法按时接种，请及时取消，以免影响下次预约。";
    private final String otherNoticeTitle = "\n其他注意事项：\n";
    private String noticeText;
    private final TextView noticeTextView;
    private View.OnClickListener retryClickListener;

    public AppointmentNoticeViewHolder(View view) {
        super(view);
        // The null check keeps a retry tap from fetching before any appointment has been bound; a
        // retry counts as user-initiated, so errors reach the base handler and success is toasted.
        this.retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (AppointmentNoticeViewHolder.this.appointment != null) {
                    AppointmentNoticeViewHolder.this.loadNotice(true, null);
                }
            }
        };
        TextView textView = (TextView) view.findViewById(R.id.a22);
        this.noticeTextView = (TextView) view.findViewById(R.id.a20);
        this.activityEntryView = (TextView) view.findViewById(R.id.ca);
        // Without LinkMovementMethod, taps on the ClickableSpan inside the retry text would not
        // reach its onClick.
        this.noticeTextView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view2) {
                AppointmentNoticeViewHolder.this.onNoticeClicked(view2);
            }
        });
    }

    /**
     * Shows the cached notice at once; otherwise fetches it as a user-initiated load and opens the
     * dialog only when data arrives. A failed fetch, or a response with null data, opens no
     * dialog.
     */
    private void onNoticeClicked(View view) {
        if (this.defaultNotice != null) {
            showNoticeDialog(view);
        } else {
            loadNotice(true, new SuccessCallback() {
                @Override
                public final void onSuccess() {
                    AppointmentNoticeViewHolder.this.onNoticeLoaded(view);
                }
            });
        }
    }

    private void onNoticeLoaded(View view) {
        showNoticeDialog(view);
    }

    /**
     * Precondition: defaultNotice must be non-null, since buildNoticeMessage reads its fields, and
     * the view's context must be an Activity for the cast. Each call also logs the click event.
     */
    public void showNoticeDialog(View view) {
        new IconTextDialog.ConfirmDialogBuilder((Activity) view.getContext()).setText((CharSequence) buildNoticeMessage().toString()).setContentGravity(1).setConfirmText("知道了").setTitle("预约须知").setCallback(new DialogListener.DialogCallback() {
            @Override
            public boolean onConfirm() {
                return super.onConfirm();
            }
        }).build().show();
        Analytics.onEvent("appointment_xuzhi_c");
    }

    /**
     * Joins the hospital notice (if any) with the fixed heading and then the breach notice, or the
     * default sentence when that is empty. With hospitalNotice "A" and an empty breachNotice the
     * result is "A", a newline, the heading (which starts and ends with its own newline), then the
     * default sentence.
     */
    private StringBuilder buildNoticeMessage() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(this.defaultNotice.hospitalNotice)) {
            sb.append(this.defaultNotice.hospitalNotice);
            sb.append("\n");
        }
        sb.append(this.otherNoticeTitle);
        if (!TextUtils.isEmpty(this.defaultNotice.breachNotice)) {
            sb.append(this.defaultNotice.breachNotice);
        } else {
            sb.append("若无法按时接种，请及时取消，以免影响下次预约。");
        }
        return sb;
    }

    @Override
    public void bindData(int i, RangeKey rangeKey) {
        if (rangeKey.tag instanceof Appointment) {
            this.appointment = (Appointment) rangeKey.tag;
            // Clearing the cached notice keeps a recycled holder from showing the previous
            // appointment's notice in the dialog.
            this.defaultNotice = null;
            loadHospitalInfo();
            // A silent load: with userInitiated false, errors are not passed to the base callback
            // and no success toast is shown.
            loadNotice(false, null);
        }
    }

    /**
     * userInitiated marks a user-initiated load. Only then are errors forwarded to the default
     * handler and "刷新成功" toasted. successCallback may be null.
     */
    private void loadNotice(final boolean userInitiated, final SuccessCallback successCallback) {
        AppointmentApi.getDefaultNotice(String.valueOf(this.appointment.getChildId()), this.appointment.getHospitalId(), new TypedApiCallback<ResultAppointmentDefaultNotice>() {
            @Override
            public void onError(ApiException apiException) {
                // On failure the notice line shows the retry link; the same fields are still
                // updated, but the text view is not set from them here.
                AppointmentNoticeViewHolder.this.noticeText = "";
                AppointmentNoticeViewHolder.this.noticeTextView.setText(AppointmentNoticeViewHolder.this.buildRetrySpannable());
                AppointmentNoticeViewHolder.this.refreshNoticeText();
                if (userInitiated) {
                    super.onError(apiException);
                }
            }

            @Override
            public void onSuccess(ApiResponse<ResultAppointmentDefaultNotice> apiResponse) {
                // Assigned before the null check, so a response with null data also clears the
                // cache; the text view then keeps its previous text and successCallback is not
                // run.
                AppointmentNoticeViewHolder.this.defaultNotice = apiResponse.getData();
                if (AppointmentNoticeViewHolder.this.defaultNotice == null) {
                    return;
                }
                // The shown text is picked in steps: start from the default sentence, let
                // refreshNoticeText swap in the string resource, then let a non-empty breachNotice
                // replace either. So the resource text is shown only when breachNotice is empty.
                AppointmentNoticeViewHolder.this.noticeText = "若无法按时接种，请及时取消，以免影响下次预约。";
                AppointmentNoticeViewHolder.this.refreshNoticeText();
                if (!TextUtils.isEmpty(AppointmentNoticeViewHolder.this.defaultNotice.breachNotice)) {
                    AppointmentNoticeViewHolder.this.noticeText = AppointmentNoticeViewHolder.this.defaultNotice.breachNotice;
                }
                AppointmentNoticeViewHolder.this.noticeTextView.setText(AppointmentNoticeViewHolder.this.noticeText);
                if (userInitiated) {
                    ToastUtils.showToast("刷新成功");
                }
                if (successCallback != null) {
                    successCallback.onSuccess();
                }
            }
        });
    }

    // Uses the string resource notice when the child's next planned inoculation is later than the appointment date.
    private void refreshNoticeText() {
        // Only inoculateTime is null-checked here, so getUser() and getNextPlan() must return
        // non-null objects.
        Child child = AccountManager.getInstance().getUser().getChild(this.appointment.getChildId());
        if (child != null && this.appointment.isEffective()) {
            String inoculateTime = child.getNextPlan().getInoculateTime();
            // The dates are compared as Strings, lexicographically, which matches date order only
            // when both values share one fixed-width format.
            if (inoculateTime != null && inoculateTime.compareTo(this.appointment.getDate()) > 0) {
                this.noticeText = YeemiaoApp.getInstance().getResources().getString(R.string.bm);
            }
        }
    }

    /**
     * Resolves the hospital first because the lucky-draw lookup needs its id and region id; any
     * failure along the chain hides the activity entry.
     */
    private void loadHospitalInfo() {
        HospitalCache.getInstance().refreshHospital(this.appointment.getHospitalId(), new ResultCallback<Hospital>() {
            @Override
            public void onFail(int code, String msg) {
                AppointmentNoticeViewHolder.this.activityEntryView.setVisibility(8);
            }

            @Override
            public void onSuccess(int code, Hospital hospital, boolean fromCache) {
                if (hospital != null) {
                    AppointmentNoticeViewHolder.this.loadLuckDraw(hospital.getId(), hospital.getRegionId());
                } else {
                    AppointmentNoticeViewHolder.this.activityEntryView.setVisibility(8);
                }
            }
        });
    }

    private void loadLuckDraw(Long hospitalId, Long regionId) {
        LuckDrawCache.getInstance().loadLuckDraw(hospitalId, regionId, new ResultCallback<AppointmentLuckDraw>() {
            @Override
            public void onFail(int code, String msg) {
                AppointmentNoticeViewHolder.this.activityEntryView.setVisibility(8);
            }

            @Override
            public void onSuccess(int code, final AppointmentLuckDraw appointmentLuckDraw, boolean fromCache) {
                if (appointmentLuckDraw != null) {
                    // With activityFlag false the entry is hidden, as in the null case.
                    if (appointmentLuckDraw.activityFlag) {
                        AppointmentNoticeViewHolder.this.activityEntryView.setVisibility(0);
                        // The URL goes into the view's tag, and the click listener reads the tag
                        // on each click, so the page opened is the one from the latest successful
                        // load.
                        AppointmentNoticeViewHolder.this.activityEntryView.setTag(appointmentLuckDraw.activityUrl);
                        AppointmentNoticeViewHolder.this.activityEntryView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebNavigator.openUrl(view.getContext(), (String) view.getTag(), (UrlBuilder) null, false);
                            }
                        });
                        return;
                    }
                    AppointmentNoticeViewHolder.this.activityEntryView.setVisibility(8);
                    return;
                }
                AppointmentNoticeViewHolder.this.activityEntryView.setVisibility(8);
            }
        });
    }

    /**
     * Only the trailing link words are clickable: the string is 12 characters long and the link
     * text starts at index 8, so the span covers 8 to 12. Flag 34 is
     * Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
     */
    private SpannableString buildRetrySpannable() {
        String string = "加载失败，点击 重新加载";
        String string2 = "重新加载";
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ListenerClickableSpan(this.retryClickListener), string.indexOf(string2), string.length(), 34);
        return spannableString;
    }

    /**
     * Runs only after a load returns non-null data, after the notice line has been updated.
     */
    private interface SuccessCallback {
        void onSuccess();
    }

    /**
     * Forwards span clicks to a plain View.OnClickListener, so the retry link reuses the same
     * listener as any other retry path.
     */
    private static class ListenerClickableSpan extends ClickableSpan {
        View.OnClickListener listener;

        ListenerClickableSpan(View.OnClickListener onClickListener) {
            this.listener = onClickListener;
        }

        @Override
        public void onClick(@NonNull View view) {
            this.listener.onClick(view);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint textPaint) {
            // Restyles the text after the default link styling: sets a fixed color, removes the
            // underline and clears any shadow.
            super.updateDrawState(textPaint);
            textPaint.setColor(-16418586);
            textPaint.setUnderlineText(false);
            textPaint.clearShadowLayer();
        }
    }
}
