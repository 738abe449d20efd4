/*
 * Shows feedback reasons as rows that each carry a radio button, keeps at most one checked, and
 * hands the checked reason to an OnReasonSelectedListener when the submitting control is clicked.
 * Construct it with the activity, child id and reasons, then call setListener before showing;
 * onCreate builds one row per reason and stores the reason object as the radio button's tag, which
 * is how the selection is read back. A contact control appears only when the child's vaccination
 * hospital has a non-empty telephone; clicking it shows the hospital name and number through
 * HelpLinkUtils and closes this dialog.
 */
package com.evrodor.module.base.model.inoculation.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.RadioButton;
import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.InoculationFeedbackReason;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 反馈原因弹框
 */
public class FeedbackReasonDialog extends BaseDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public interface OnReasonSelectedListener {
        void onReasonSelected(InoculationFeedbackReason reason);
    }

    /**
     * Optional; if unset, the submitting click still dismisses the dialog but reports nothing.
     */
    private OnReasonSelectedListener listener;

    /**
     * Read only in onCreate, so it must be a non-null list by the time the dialog is created; an
     * empty list gives no rows, and submitting then only shows the prompt toast.
     */
    private List<InoculationFeedbackReason> reasons;
    private long childId;

    public FeedbackReasonDialog(Activity activity, long childId, List<InoculationFeedbackReason> reasons) {
        super(activity, R.style.b);
        this.childId = childId;
        this.reasons = reasons;
    }

    public void setListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fg);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout listContainer = (LinearLayout) findViewById(R.id.xh);
        // 取消按钮
        findViewById(R.id.iq).setOnClickListener(this);

        for (InoculationFeedbackReason reason : reasons) {
            // Inflated without a parent, so the row's size comes from the addView call below: full
            // width and a fixed height read from a dimension resource.
            View itemView = inflater.inflate(R.layout.mp, null);
            TextView name = (TextView) itemView.findViewById(R.id.aky);
            RadioButton rb = (RadioButton) itemView.findViewById(R.id.a7o);
            name.setText(reason.reason);
            // The tag is the only link from a checked button back to its reason; the submit branch
            // of onClick casts it back.
            rb.setTag(reason);

            itemView.setOnClickListener(this);
            // Row clicks and direct radio taps both end in onCheckedChanged, so selection is
            // tracked in one place.
            rb.setOnCheckedChangeListener(this);

            listContainer.addView(itemView, ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.by));
        }

        // The same child and hospital checks are repeated in onClick, so the phone number is read
        // again at click time.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null || child.getVaccinationHospital() == null || StringUtils.isEmpty(child.getVaccinationHospital().getTelephone())) {
            findViewById(R.id.jp).setVisibility(View.GONE);
        } else {
            findViewById(R.id.jp).setOnClickListener(this);
            findViewById(R.id.jp).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.aec).setOnClickListener(this);
    }

    /**
     * Last checked radio button; it stays null until the first check, and the submit branch
     * refuses to proceed while it is null.
     */
    private CompoundButton selectedButton;

    private void selectReason(CompoundButton button) {

        // Unchecking the previous button fires onCheckedChanged with false, which is ignored, so
        // only one button ends up checked and no loop starts.
        if (selectedButton != null) {
            RadioButton rb = (RadioButton) selectedButton.findViewById(R.id.a7o);
            rb.setChecked(false);
        }

        selectedButton = button;
        RadioButton rb = (RadioButton) selectedButton.findViewById(R.id.a7o);
        rb.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            selectReason(buttonView);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iq) {
            safeDismiss();
        } else if (id == R.id.u9) {
            // Checking the row's radio only fires onCheckedChanged, which updates selectedButton
            // through selectReason.
            RadioButton rb = (RadioButton) view.findViewById(R.id.a7o);
            rb.setChecked(true);
        } else if (id == R.id.jp) {
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null) {
                Hospital hospital = child.getVaccinationHospital();
                if (hospital != null && !StringUtils.isEmpty(hospital.getTelephone())) {
                    HelpLinkUtils.showMessageDialog(getContext(), hospital.getName(), hospital.getTelephone());
                }
            }
            // The dialog closes even when no hospital or phone was found at click time.
            this.safeDismiss();
        } else if (id == R.id.aec) {
            if (selectedButton == null) {
                ToastUtils.showToast("请选择原因");
                return;
            }
            // Only the tag of the last checked button is used; other rows' state is never read.
            InoculationFeedbackReason reason = (InoculationFeedbackReason) selectedButton.getTag();
            if (listener != null) {
                listener.onReasonSelected(reason);
            }
            safeDismiss();
        }
    }
}
