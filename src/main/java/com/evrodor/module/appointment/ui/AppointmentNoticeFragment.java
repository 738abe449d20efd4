/*
 * Shows an appointment notice fetched for a hospital and region as HTML in a web view, and makes
 * the user pick one of two options that exclude each other before confirming. loadNotice reads the
 * ids from the fragment arguments and puts the view into its loading state with both options
 * disabled. On reply it either fills the page or shows an error whose retry calls loadNotice
 * again. The confirm button reports the choice through NoticeListener, and an agreement also sends
 * the hospital id and the loaded notice HTML to AppointmentRepository. Loading runs on inflation
 * and again each time onShown fires.
 */
package com.evrodor.module.appointment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.api.response.result.ResultAppointmentNotice;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.yeemiao.R;

/**
 * 预约须知
 */
public class AppointmentNoticeFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    private RadioButton agreeButton;
    private RadioButton rejectButton;
    private MWebView webView;
    private EmptyView emptyView;
    private RoundRectTextView confirmButton;

    /**
     * Host callback for the title and the user's choice; it may be null, and each call site checks
     * for that.
     */
    private NoticeListener listener;

    /**
     * Set from the arguments on each load. Bundle.getLong yields 0 when the key is missing, and
     * MakeAppointmentActivity writes -1 for an absent id.
     */
    private long hospitalId;

    /**
     * HTML of the last successful load, sent along with an agreement; a failed or null reply
     * leaves it unchanged.
     */
    private String noticeContent;

    @Override
    protected int getLayoutId() {
        return R.layout.gl;
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);
        webView = (MWebView) contentView.findViewById(R.id.ap8);
        emptyView = contentView.findViewById(R.id.mt);
        agreeButton = (RadioButton) contentView.findViewById(R.id.b3);
        rejectButton = (RadioButton) contentView.findViewById(R.id.a92);
        confirmButton = contentView.findViewById(R.id.a2e);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onCheckedChanged keeps at most one option checked, so at most one branch
                // applies; with neither checked the user only gets a toast and nothing is
                // reported.
                if (agreeButton.isChecked()) {
                    if (listener != null) {
                        listener.onAgreementChosen(true, null);
                    }
                    // The listener is told first, then the confirmation goes to the repository
                    // with whatever noticeContent holds at click time.
                    AppointmentRepository.getInstance().confirmAppointment(hospitalId, noticeContent);
                } else if (rejectButton.isChecked()) {
                    if (listener != null) {
                        // A rejection hands the host a fixed explanatory message to show, and
                        // nothing is sent to the repository.
                        listener.onAgreementChosen(false, "根据您确认的信息，宝宝暂不适合区门诊接种，如有疑问请联系门诊。");
                    }
                } else {
                    ToastUtils.showToast("请先勾选选项");
                }
            }
        });

        agreeButton.setOnCheckedChangeListener(this);
        rejectButton.setOnCheckedChangeListener(this);
        loadNotice();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Only check events act. Checking one button unchecks the other, and the unchecked
        // callback that follows falls through here, so the two never bounce back and forth. The
        // confirm button takes its active colour, which loadNotice resets.
        if (checked) {
            confirmButton.setRectColor(ContextCompat.getColor(getActivity(), R.color.e0));
            if (agreeButton == compoundButton) {
                rejectButton.setChecked(false);
            } else {
                agreeButton.setChecked(false);
            }
        }
    }

    private void loadNotice() {
        Bundle arguments = getArguments();
        // Stored before the fetch so the confirm handler later sends the id this notice was loaded
        // for.
        hospitalId = arguments.getLong("hospitalId");
        long regionId = arguments.getLong("regionId");
        // Until a reply arrives, the loading layout covers the page and both options are disabled,
        // so no choice can be made without a notice.
        emptyView.showEmptyLayout();
        agreeButton.setEnabled(false);
        rejectButton.setEnabled(false);

        confirmButton.setRectColor(ContextCompat.getColor(getActivity(), R.color.c7));
        AppointmentRepository.getInstance().fetchAppointmentNotice(hospitalId, regionId, new ResultCallback<ResultAppointmentNotice>() {
            @Override
            public void onSuccess(int taskType, ResultAppointmentNotice data, boolean isCache) {
                handleNotice(taskType, data, isCache);
            }

            public void handleNotice(int taskType, ResultAppointmentNotice data, boolean isCache) {
                agreeButton.setEnabled(true);
                rejectButton.setEnabled(true);
                // Clears any earlier choice on every reload; onCheckedChanged ignores unchecked
                // events, so the colour set in loadNotice stays until the user checks an option.
                agreeButton.setCheckedImmediately(false);
                rejectButton.setCheckedImmediately(false);
                // A null payload is handled like a failure: the error view offers a retry that
                // restarts loadNotice.
                if (data != null) {
                    emptyView.hide();
                    if (listener != null) {
                        listener.onTitleReady(data.title);
                    }
                    noticeContent = data.content;
                    agreeButton.setText(data.agreeOption);
                    rejectButton.setText(data.rejectOption);
                    // Wide viewport and overview mode are off, so the HTML lays out at the view's
                    // own width instead of being zoomed out to fit a wider page.
                    webView.getSettings().setUseWideViewPort(false);
                    webView.getSettings().setLoadWithOverviewMode(false);
                    webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    // The notice is inline HTML, so about:blank serves as base URL and the charset
                    // is stated explicitly.
                    webView.loadDataWithBaseURL("about:blank", noticeContent, "text/html; charset=UTF-8",
                            "UTF-8", null);
                } else {
                    emptyView.showErrorStatus("加载失败~", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadNotice();
                        }
                    });
                }
            }

            @Override
            public void onFail(int taskType, String msg) {
                // Same reset as a successful load, so the user can still act after a failure.
                // noticeContent keeps its previous value, and the error view shows the server
                // message with a retry.
                agreeButton.setEnabled(true);
                rejectButton.setEnabled(true);
                agreeButton.setCheckedImmediately(false);
                rejectButton.setCheckedImmediately(false);

                emptyView.showErrorStatus(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadNotice();
                    }
                });
            }
        });
    }

    @Override
    public void onShown() {
        super.onShown();
        // Reloads on every show, so returning to this fragment refetches the notice and clears the
        // choice.
        loadNotice();
    }

    public void setListener(NoticeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before onViewInflated has found the
        // web view.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (webView != null) {
            webView.notifyStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * onTitleReady fires on each non-null load. onAgreementChosen fires on confirm, with msg null
     * for an agreement.
     */
    public interface NoticeListener {
        void onTitleReady(String title);

        void onAgreementChosen(boolean agreed, String msg);
    }
}
