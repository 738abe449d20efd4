/*
 * Creates a new child archive from the form in InputArchiveActivity, prefilled from the regionId,
 * birthday and phone extras that launch writes. saveArchive sends the fields through
 * ArchiveApi.addArchive. If the server reports the archive as a repeat, a confirm dialog opens the
 * existing archive. Otherwise the new child is loaded through UserService, a ChildEvent is posted,
 * the account switches to that child and the main page opens. Each way the request can end hides
 * the loading indicator that saveArchive shows first.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.analytics.Analytics;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultAddArchive;
import com.evrodor.module.base.model.event.ChildEvent;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.archive.ArchiveApi;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

public class AddArchiveActivity extends InputArchiveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.fchildno_hospital_set_layout).setVisibility(View.GONE);
        // getLongExtra returns -1 when the extra is absent, and the value is boxed into a Long
        // before setArea receives it.
        Long regionId = getIntent().getLongExtra("regionId", -1l);
        String birthday = getIntent().getStringExtra("birthday");
        String phone = getIntent().getStringExtra("phone");


        setArea(regionId);

        // The birthday is parsed with the pattern yyyy-MM-dd and set only when a phone extra is
        // present; the phone text is set in every case.
        if (!StringUtils.isEmpty(phone)) {
            setBirthday(DateUtils2.parseDate(birthday, "yyyy-MM-dd"));
        }
        contactTelEdit.setText(phone);

        submitButton.setText(R.string.submit);

        Analytics.onEvent("");
    }


    /**
     * Of the parameters, iconPath and addressType are not passed on to ArchiveApi.addArchive.
     */
    @Override
    protected void saveArchive(String cname, String fname, String mname, String tel, String birthday, String address,
                               final String serial, Long hospitalCode, String date, int orderSub, String iconPath, Long addressType) {
        showLoading();
        ArchiveApi.addArchive(this, cname, fname, mname, tel, birthday, address, serial, date, orderSub, hospitalCode, new TypedApiCallback<ResultAddArchive>() {
            @Override
            public void onSuccess(ApiResponse<ResultAddArchive> apiResponse) {
                ApiResponse<ResultAddArchive> result = apiResponse;
                ResultAddArchive data = result.getData();
                // When repeatFlag is 1, the dialog says this child's archive was already
                // submitted. Confirming opens ArchiveInfoActivity for the returned recordId and
                // closes this screen.
                if (data.repeatFlag == 1) {
                    hideLoading();
                    ConfirmDialog.present(AddArchiveActivity.this, "您已提交过该儿童的建档信息","","",
                            new ConfirmDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                    ArchiveInfoActivity.launch(AddArchiveActivity.this, Long.valueOf(data.recordId));
                                    finish();
                                }
                            });
                } else {
                    // The child is loaded into UserService first, so switchChild and the main page
                    // run only after that load succeeds.
                    final long recordId = Long.valueOf(data.recordId);
                    UserService.getInstance().loadChild(AddArchiveActivity.this, recordId, new DataCallback() {
                        @Override
                        public void onSuccess(int flag, Object obj, boolean isCache) {
                            hideLoading();
                            ToastUtils.show("");

                            logEvent("add_baby");
                            // Other screens subscribed on the default EventBus receive event code
                            // 3001 with the new record id.
                            ChildEvent childEvent = new ChildEvent(3001, recordId);
                            EventBus.getDefault().post(childEvent);
                            AccountManager.getInstance().getUser().switchChild(recordId);
                            MainRouter.openMain(AddArchiveActivity.this, false);
                        }

                        @Override
                        public void onFail(int flag, String msg) {
                            hideLoading();
                            ToastUtils.show("");
                        }
                    });
                }
            }

            @Override
            public void onError(ApiException apiError) {
                // The base callback handles the error first, and then the loading indicator is
                // hidden.
                super.onError(apiError);
                hideLoading();
            }
        });
    }

    /**
     * The extra names here must match the ones onCreate reads.
     */
    public static void launch(Context context, Long regionId, String birthday, String phone) {
        Intent intent = new Intent(context, AddArchiveActivity.class);
        intent.putExtra("regionId", regionId);
        intent.putExtra("birthday", birthday);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }
}
