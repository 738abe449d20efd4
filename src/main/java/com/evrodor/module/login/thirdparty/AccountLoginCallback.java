/*
 * Handles the result of an account login for a given Activity. On success it shows the add-baby
 * advice for that activity. On failure it toasts the message and reopens the login screen. When
 * the login flow passes a LoginDataHolder to registerListener, the holder's user accounts are
 * turned into history entries and shown in a non-cancelable chooser dialog. Picking an entry
 * writes its phone value back into the holder, and dismissing the dialog reopens the login screen.
 */
package com.evrodor.module.login.thirdparty;

import android.app.Activity;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.account.IndexedValueHolder;
import com.evrodor.module.base.model.account.LoginDataHolder;
import com.evrodor.module.base.model.account.ValueHolder;
import com.evrodor.module.base.model.vo.LoginData;
import com.evrodor.module.base.route.LoginRouter;
import com.evrodor.module.login.ui.AddBabyAdviseHelper;
import com.evrodor.module.login.widget.AccountHistoryDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 登录调用结果
 */
public class AccountLoginCallback implements IndexedValueHolder<Void> {

    /**
     * Activity that the chooser dialog is attached to and that login and the add-baby advice are
     * opened from.
     */
    private Activity activity;

    public AccountLoginCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int step, Void value, boolean isCache) {
        onLoginSuccess(step, value, isCache);
    }

    @Override
    public void onFail(int step, String message) {
        ToastUtils.showToast(message);
        LoginRouter.openLogin(activity, false, true);
    }

    @Override
    public void registerListener(int step, ValueHolder val) {
        // Only a LoginDataHolder carries an account list; any other holder is ignored here.
        if (val instanceof LoginDataHolder) {
            LoginDataHolder loginDataHolder = (LoginDataHolder) val;
            List<AccountHistoryDialog.HistoryAccount> accounts = new ArrayList<>();
            // Null entries are skipped, so the dialog can list fewer accounts than this count;
            // with zero accounts the dialog still opens with an empty list.
            int len = loginDataHolder.getLoginData().getUserAccountCount();
            for (int i = 0; i < len; i++) {
                LoginData.UserAccount userAccount = loginDataHolder.getLoginData().getUserAccount(i);
                if (userAccount != null) {
                    accounts.add(new AccountHistoryDialog.HistoryAccount(userAccount.token, userAccount.loginTypeStr, userAccount.childNameList));
                }
            }
            showAccountChooser(loginDataHolder, accounts);
        }
    }

    private void showAccountChooser(final LoginDataHolder loginDataHolder, List<AccountHistoryDialog.HistoryAccount> accounts) {
        AccountHistoryDialog accountHistoryDialog = new AccountHistoryDialog(activity, accounts);
        // With cancel turned off, the back key does not close the dialog; the user has to pick an
        // account, or leave through onDismissed, which reopens the login screen.
        accountHistoryDialog.setCancelable(false);
        accountHistoryDialog.showDialog(new AccountHistoryDialog.OnAccountSelectListener() {
            @Override
            public void onSelected(AccountHistoryDialog.HistoryAccount account) {
                if (account != null) {
                    // Hands the chosen entry's phone value back through the same holder that
                    // supplied the account list.
                    loginDataHolder.setValue(account.phone);
                } else {
                    // A null selection keeps the dialog flow going with only a prompt toast;
                    // nothing is written to the holder.
                    ToastUtils.showToast("请选择登录账号");
                }
            }

            @Override
            public void onDismissed() {
                LoginRouter.openLogin(activity, false, true);
            }
        });
    }


    /**
     * Public so it can be called directly as well as through onSuccess; the step, value and cache
     * flag are ignored.
     */
    public void onLoginSuccess(int step, Void value, boolean isCache) {
        AddBabyAdviseHelper.show(activity);
    }
}
