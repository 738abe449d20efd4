/*
 * Shows the child's QR code with name, gender and birthday on a consent page, and forwards the
 * user's actions to a VaccineChooseListener. onFirstBind inflates the layout, resets the host's
 * action bar, adds a guide button and wires the confirm and back buttons. It casts the Context to
 * ActionBarActivity, so the view must live in one. bind then fills the texts from the
 * PaperFormData and from the account's Child whose id matches params.id. Each action does nothing
 * while no listener is set.
 */
package com.evrodor.module.paper.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.PageTrackingView;
import com.evrodor.module.base.widget.ChildQrcodeView;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.paper.model.PaperFormData;
import com.evrodor.yeemiao.R;

public class InformedConsentQrcodeView extends PageTrackingView<PaperFormData> {

    private ChildQrcodeView qrcodeView;
    private TextView nameText;
    private TextView genderText;
    private TextView birthdayText;

    /**
     * Runs when the guide button that onFirstBind adds to the action bar is tapped.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onGuideRequested();
            }
        }
    };

    public InformedConsentQrcodeView(Context context) {
        super(context);
    }

    public InformedConsentQrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InformedConsentQrcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private VaccineChooseListener listener;

    public void setOnEnterVaccineChoosePagerListener(VaccineChooseListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFirstBind() {
        inflate(getContext(), R.layout.hc, this);

        // These lookups must run before bind, which writes into all four views.
        qrcodeView = (ChildQrcodeView) findViewById(R.id.sg);
        nameText = (TextView) findViewById(R.id.a0s);
        genderText = (TextView) findViewById(R.id.acd);
        birthdayText = (TextView) findViewById(R.id.fj);

        ((ActionBarActivity) getContext()).resetActionBar();
        ((ActionBarActivity) getContext()).addButton(new ActionBarHost.ButtonConfig("新手指引", clickListener));

        // Confirm hands the currently bound form data back, so the listener receives whatever bind
        // last stored.
        findViewById(R.id.se).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(item);
                }
            }
        });

        findViewById(R.id.a96).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
    }

    @Override
    public void bind(PagerVisibilityOwner owner, PaperFormData params) {
        super.bind(owner, params);

        // params.id serves as the child id both for this account lookup and for the QR code. The
        // name line shows params.code rather than a field of the child.
        Child child = AccountManager.getInstance().getUser().getChild(params.id);
        nameText.setText(params.code);
        genderText.setText(child.getGenderStr());

        birthdayText.setText(DateUtils2.convertDateFormat(child.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd"));

        qrcodeView.setChildId(params.id);
    }

    /**
     * The host implements this to handle navigation back, the guide request and confirmation of
     * the bound form.
     */
    public interface VaccineChooseListener {

        void onBack();

        void onGuideRequested();

        void onConfirm(PaperFormData formData);

    }
}
