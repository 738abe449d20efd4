/*
 * Shows an empty-state page, when the selected clinic has not opened informed consent forms, with
 * a button that opens a hospital picker for the child. The picker is started with requestCode, and
 * the host must forward its activity result to onHostActivityResult. That method reads a Hospital
 * from the "data" extra and passes its id to the SwitchHospitalListener. bind relies on the
 * EmptyView that onFirstBind inflates, and ConsentParams carries the child, plan and current
 * hospital code that both handlers read.
 */
package com.evrodor.module.paper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.PageTrackingView;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.yeemiao.R;

import java.io.Serializable;

/**
 * 门诊暂未开通知情同意书时展示的页面
 */
public class InformedConsentNotOpenView extends PageTrackingView<InformedConsentNotOpenView.ConsentParams> {

    /**
     * Tags the picker launch so onHostActivityResult can recognise its own result; the method
     * parameter of the same name shadows it there, hence this.requestCode.
     */
    public final int requestCode = 10332;

    private EmptyView emptyView;
    private SwitchHospitalListener switchListener;

    public InformedConsentNotOpenView(Context context) {
        super(context);
    }

    public InformedConsentNotOpenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InformedConsentNotOpenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSwitchHospitalListener(SwitchHospitalListener listener) {
        this.switchListener = listener;
    }

    @Override
    protected void onFirstBind() {
        inflate(getContext(), R.layout.he, this);
        emptyView = (EmptyView) findViewById(R.id.mt);
    }

    @Override
    public void bind(PagerVisibilityOwner owner, ConsentParams params) {
        super.bind(owner, params);
        emptyView.showStatusWithButton(R.drawable.r7, "该门诊暂未开通知情同意书", "切换门诊", clickListener);
    }

    /**
     * Passes the child's current hospital id to the picker, or -1 when the account has no child
     * with item.childId, so the picker opens with no preselected hospital.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Child child = AccountManager.getInstance().getUser().getChild(item.childId);
            HospitalRouter.openSwitchInformedConsentHospital((Activity) getContext(), item.childId, child != null ? child.getHospitalId() : -1, item.planId, requestCode);
        }
    };

    @Override
    public boolean onHostActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or a result for another request code returns false, leaving the host
        // free to route it elsewhere.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            Serializable serializable = data.getSerializableExtra("data");
            if (serializable instanceof Hospital) {
                Hospital hospital = (Hospital) serializable;
                // only notify when a different hospital was picked
                if (item.hospitalCode == null || !item.hospitalCode.equals(hospital.getCode())) {
                    if (switchListener != null) {
                        switchListener.onHospitalSwitched(item.childId, hospital.getId());
                    }
                }
                // Reports the result as consumed whenever a Hospital came back, even when it
                // matched the current one and no listener was called.
                return true;
            }
        }

        return false;
    }

    public interface SwitchHospitalListener {
        void onHospitalSwitched(long childId, Long hospitalId);
    }

    /**
     * The package-private constructor means only classes in this package build these params.
     */
    public static class ConsentParams {
        public Long childId;
        public Long subjectId;
        public Long planId;
        public String hospitalCode;

        ConsentParams(Long childId, Long subjectId, Long planId, String hospitalCode) {
            this.childId = childId;
            this.subjectId = subjectId;
            this.planId = planId;
            this.hospitalCode = hospitalCode;
        }

    }

}
