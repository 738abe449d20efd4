/*
 * Binds a phone number to the signed-in account. The user types a number, asks VCodeButton for an
 * SMS code (code type 1), types the code and submits. UserApi.bindMobile then receives the number,
 * the code and the token that VCodeButton delivered through its listener. On success the number is
 * stored on the local user, the cached token is cleared, an AppEvent is posted, points are added
 * and an analytics event is sent. If no bind succeeded, onDestroy sends a skip event instead. The
 * TextWatcher keeps both buttons' states in line with the inputs.
 */
package com.evrodor.module.user.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.HelpLinkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.verifycode.VerifyCodeManager;
import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.module.login.widget.VCodeButton;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/login/fragment/bind_phone")
public class BindPhoneFragment extends BaseFragment implements TextWatcher, View.OnClickListener, VCodeButton.VCodeTokenListener {
    EditText phoneEdit;
    EditText vcodeEdit;
    VCodeButton vcodeButton;
    RoundRectTextView submitButton;

    /**
     * Latest token from VCodeButton, either restored by onTokenCached or fresh from
     * onTokenUpdated. It stays null until one of them runs and is passed unchanged to bindMobile.
     */
    private String token;

    /**
     * Set only by the success handler and read in onDestroy to decide between the success and skip
     * analytics.
     */
    private boolean bindSuccess;

    @Override
    protected int getLayoutId() {
        return R.layout.gn;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        phoneEdit = view.findViewById(R.id.a4b);
        vcodeEdit = view.findViewById(R.id.aoh);
        submitButton = view.findViewById(R.id.aec);
        vcodeButton = view.findViewById(R.id.aoi);
        TextView helpView = view.findViewById(R.id.aej);
        helpView.setVisibility(View.VISIBLE);
        HelpLinkUtils.showNoSmsHelp(getActivity(), helpView);
        vcodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        vcodeEdit.addTextChangedListener(this);
        vcodeButton.setOnVcodeTokenListener(this);
        // Type 1 here matches the clearCachedToken(1) call made after a successful bind.
        vcodeButton.setCodeType(1);
    }

    @Override
    public void onTokenCached(String phoneNumber, String token) {
        // A restored token arrives together with the number it was issued for, so the phone field
        // is refilled to match. setText also triggers afterTextChanged, which updates the buttons.
        phoneEdit.setText(phoneNumber);
        this.token = token;
    }

    @Override
    public void onTokenUpdated(String token) {
        this.token = token;
    }

    @Override
    public void onClick(View v) {
        // The number's length is checked before either button acts, so neither a code request nor
        // a submit goes out with a short number.
        final String phoneNumber = phoneEdit.getText().toString().trim();
        if (!StringUtils.isPhoneLength(phoneNumber)) {
            ToastUtils.showToast(R.string.fy);
            return;
        }
        if (v.getId() == R.id.aoi) {
            vcodeButton.requestVCode(phoneNumber);
        } else if (v.getId() == R.id.aec) {
            String vcode = vcodeEdit.getText().toString();
            if (!StringUtils.isMinLength4(vcode)) {
                ToastUtils.showToast(R.string.g0);
                return;
            }
            UserApi.bindMobile(getActivity(), phoneNumber, vcode, token, new TypedApiCallback<Void>() {

                // Shared by both success callbacks, so the local number, the token, the flag,
                // analytics, the event and points are all handled even when the activity is
                // finishing. Only the normal path also shows a toast.
                public void handleBindSuccess(ApiResponse<Void> response) {
                    AccountManager.getInstance().getUser().storePhoneNumber(phoneNumber);
                    VerifyCodeManager.getInstance().clearCachedToken(1);
                    // Set before the events are sent, so onDestroy sees the success and does not
                    // log a skip.
                    bindSuccess = true;
                    EventBuilder.create("mobile_bind_success").withLoginPlat(AccountManager.getInstance().getUser().getRegisterTypeName()).withMbNumber(AccountManager.getInstance().getUser().getPhoneNumber()).send();
                    EventBus.getDefault().post(new AppEvent(6));
                    PointRepository.getInstance().addPoints(new int[]{4});
                    PointRepository.getInstance().addPoints(new int[]{34});
                }

                @Override
                public void onSuccess(ApiResponse<Void> response) {
                    handleBindSuccess(response);
                    ToastUtils.showToast(R.string.dd);
                }

                @Override
                public void onSuccessWhenActivityFinishing(ApiResponse<Void> response) {
                    handleBindSuccess(response);
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any destruction without a successful bind, including simply leaving the screen, is
        // reported as a skip.
        if (!bindSuccess) {
            EventBuilder.create("mobile_bind_skip").withLoginPlat(AccountManager.getInstance().getUser().getRegisterTypeName()).withMbNumber(AccountManager.getInstance().getUser().getPhoneNumber()).send();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String mPhone = phoneEdit.getText().toString();
        String mVCode = vcodeEdit.getText().toString();
        // The code button is enabled only for a number of valid length, and only while no
        // countdown runs. During a countdown its state is left unchanged.
        if (!StringUtils.isPhoneLength(mPhone)) {
            vcodeButton.setVCodeClickEnable(false);
        } else {
            if (!vcodeButton.isCounting()) {
                vcodeButton.setVCodeClickEnable(true);
            }
        }
        // Only the submit button's color changes here; it stays clickable, and onClick still
        // checks both inputs.
        if (StringUtils.isPhoneLength(mPhone) && StringUtils.isMinLength4(mVCode)) {
            submitButton.setRectColor(getResources().getColor(R.color.e0));
        } else {
            submitButton.setRectColor(getResources().getColor(R.color.c7));
        }
    }
}
