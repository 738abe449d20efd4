/*
 * Drives the phone-based add-child screen: the user picks a relation, enters a phone number and a
 * child number, and obtains a verification code through VCodeButton. Text watchers copy the inputs
 * into fields and refresh the done button, and the token callbacks set vCode. The done button
 * checks relation, phone length, vCode and child number in that order, then calls
 * presenter.syncBabyWithPhone. A child picked from the base class's list is synced with
 * syncBabyByPhone instead.
 */
package com.evrodor.module.child.ui.addchild.advise;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.verifycode.VerifyCodeApi;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.child.relate.SyncBabyPhonePresenter;
import com.evrodor.module.child.widget.SelectRelationView;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

public class AddBabyAdviseVCodeActivity extends AddBabyAdviseBaseActivity implements View.OnClickListener, VCodeButton.VCodeTokenListener {

    /**
     * Set by the token callbacks and cleared when a cached token belongs to another phone number;
     * the done button requires it to be non-empty.
     */
    protected String vCode;
    private long regionId;
    private String childName;
    private String childBirth;
    private OnSwitchCodeMatchListener switchCodeMatchListener;
    private SyncBabyPhonePresenter presenter;

    private EditText phoneInput;
    private VCodeButton vCodeButton;
    private RoundRectTextView doneButton;
    private SelectRelationView relationView;

    private String phoneNumber;
    private String childNumber;
    /**
     * -1 means no relation is chosen.
     */
    private int relationId = -1;

    public void setSwitchCodeMatchListener(OnSwitchCodeMatchListener switchCodeMatchListener) {
        this.switchCodeMatchListener = switchCodeMatchListener;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        trackEvent("qianzhiguanlian2_v", null, null);

        presenter = new SyncBabyPhonePresenter(this);

        relationView = view.findViewById(R.id.a93);
        relationView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.jc));
        relationView.setOnRelationListener((relation, relationName) -> {
            relationId = relation;
            updateDoneButtonColor();
        });
        phoneInput = view.findViewById(R.id.e9);
        EditText childNumberInput = view.findViewById(R.id.aoh);
        vCodeButton = view.findViewById(R.id.aoi);
        vCodeButton.setOnVcodeTokenListener(this);

        // onTokenCached clears the cached token for this same code type 5, so the two values must
        // stay in step.
        vCodeButton.setCodeType(5);
        vCodeButton.setNormalTextColor(R.color.as);
        vCodeButton.setNormalBorderColor(R.color.at);
        vCodeButton.setOnClickListener(this);
        doneButton = view.findViewById(R.id.a11);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.onEvent("qianzhiguanlian_done_c");
                if (relationId == -1) {
                    ToastUtils.showToast(R.string.fn);
                    return;
                }
                if (!StringUtils.isPhoneLength(phoneNumber)) {
                    ToastUtils.showToast(R.string.fy);
                    return;
                }
                if (TextUtils.isEmpty(vCode)) {
                    ToastUtils.showToast("请先获取验证码");
                    return;
                }
                if (!StringUtils.isMinLength4(childNumber)) {
                    ToastUtils.showToast(R.string.g0);
                    return;
                }

                presenter.syncBabyWithPhone(regionId, childBirth, phoneNumber, relationId, phoneNumber, childNumber, vCode);
            }
        });

        view.findViewById(R.id.aes).setOnClickListener(view1 -> onSwitchCodeClicked(view1));

        childNumberInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The fields are refreshed from the inputs on each change, so the done check reads
                // fields rather than the views.
                childNumber = childNumberInput.getText().toString();
                updateDoneButtonColor();
            }
        });
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneNumber = phoneInput.getText().toString();
                updateDoneButtonColor();
            }
        });

        view.findViewById(R.id.iy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebNavigator.open(v.getContext(), VerifyCodeApi.randomHelpUrl(), "帮助", false);
            }
        });

        // This runs after the phone watcher is attached, so the account's number also fills
        // phoneNumber and refreshes the button.
        phoneInput.setText(AccountManager.getInstance().getUser().getPhoneNumber());

        // onAttachedHook also calls this; here it runs after relationView is bound.
        loadArguments();
    }

    private void onSwitchCodeClicked(View v){
        if (switchCodeMatchListener != null) {
            switchCodeMatchListener.onSwitchCodeMatch(childName, childBirth, regionId, relationId);
        }
    }

    @Override
    public void onAttachedHook() {
        super.onAttachedHook();
        loadArguments();
    }

    @Override
    protected void onChildNoSelected(String childNo) {
        presenter.syncBabyByPhone(regionId, childBirth, phoneNumber, relationId, childNo);
    }

    @Override
    public void reset() {
        presenter.createChild(childBirth, childName, regionId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gf;
    }

    @Override
    public void onClick(View view) {
        // Only the verification button is routed here; it reads the phone input directly rather
        // than the phoneNumber field.
        if (view.getId() == R.id.aoi) {
            String phoneNumber = phoneInput.getText().toString();
            vCodeButton.requestVCode(phoneNumber);
        }
    }

    /**
     * The ready color requires a relation, a non-empty phone number, a vCode and a child number
     * that passes isMinLength4; the click handler additionally checks the phone length.
     */
    private void updateDoneButtonColor() {
        if (relationId != -1 && !StringUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(vCode) && StringUtils.isMinLength4(childNumber)) {
            doneButton.setRectColor(ContextCompat.getColor(getApp(), R.color.e0));
        } else {
            doneButton.setRectColor(ContextCompat.getColor(getApp(), R.color.c7));
        }
    }

    /**
     * A missing relationId argument resets the relation to -1, unlike the barcode screen, which
     * keeps its current value.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            childName = bundle.getString("childName");
            regionId = bundle.getLong("regionId");
            childBirth = bundle.getString("childBirth");
            relationId = bundle.getInt("relationId", -1);

            relationView.setCurrentRelation(relationId);
        }
    }

    @Override
    public void onTokenCached(String ident, String token) {
        if (phoneNumber.equals(ident)) {
            vCode = token;
        } else {
            VerifyCodeManager.getInstance().clearCachedToken(5);
            vCodeButton.resetButton();
            vCode = null;
        }
    }

    @Override
    public void onTokenUpdated(String ident) {
        // Stores the ident argument as the token, unlike onTokenCached which stores the token
        // itself.
        vCode = ident;
    }

    /**
     * The host implements this to move to code-based matching with the details already entered.
     */
    public interface OnSwitchCodeMatchListener {
        void onSwitchCodeMatch(String name, String birthday, long regionId, int relationId);
    }

}
