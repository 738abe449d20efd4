/*
 * Shows a child record found on the server in a prefilled form, lets the user confirm it, and
 * uploads it as a new child archive. launch packs the record into Intent extras, and onCreate
 * calls showBirthPicker to copy them into the inherited form. That method also locks gender, birth
 * date and mother name, and hides father name, phone and address. submit checks name and nation,
 * then asks for confirmation in a dialog titled with the hospital name. On confirm it either hands
 * off to the inherited uploadAvatar or calls saveArchive directly. saveArchive posts the archive
 * with neboId and then either offers to open a repeated record or loads, announces and switches to
 * the new child.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.analytics.Analytics;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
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
import com.evrodor.module.base.model.nation.NationManager;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/child/activity/add_maternity_archive")
public class AddMaternityArchiveActivity extends InputArchiveActivity {


    /**
     * Read from the neboId extra in showBirthPicker and used only as an argument of
     * ArchiveApi.addArchive; it stays null if the launcher passed none.
     */
    private String neboId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.baby_info_title);

        // The form is filled and locked here, once per creation, and the extras are read nowhere
        // else.
        showBirthPicker();
        Analytics.onEvent("e0371");
    }

    /**
     * 用传入的宝宝资料填充表单，并隐藏不可修改的项
     */
    private void showBirthPicker() {
        tip.showText("\u5df2\u6839\u636e\u60a8\u8f93\u5165\u7684\u4fe1\u606f\u5728\u7cfb\u7edf\u4e2d\u627e\u5230\u5b9d\u5b9d\u8d44\u6599\uff0c\u8bf7\u786e\u8ba4");
        neboId = getIntent().getStringExtra("neboId");
        String name = getIntent().getStringExtra("name");
        String birth = getIntent().getStringExtra("birth");
        String nation = getIntent().getStringExtra("nation");
        String fatherName = getIntent().getStringExtra("fatherName");
        String motherName = getIntent().getStringExtra("motherName");
        String contactTel = getIntent().getStringExtra("contactTel");
        // Absent numeric extras fall back to -1 for regionId and hospitalId and to 0 for gender,
        // and these defaults go to setArea, setHospital and the sex label unchanged.
        Long areaId = getIntent().getLongExtra("regionId", -1);
        String address = getIntent().getStringExtra("address");
        int gender = getIntent().getIntExtra("gender", 0);
        String imuno = getIntent().getStringExtra("imuno");
        Long hospitalId = getIntent().getLongExtra("hospitalId", -1L);

        nameEdit.setText(name);
        setBirthday(DateUtils2.parseDate(birth, "yyyy-MM-dd"));
        nationEdit.setText(NationManager.getInstance().getNationName(nation));
        // The text holds the display name from NationManager while the tag keeps the raw nation
        // value; submit sends the tag, and validateInput checks only the text.
        nationEdit.setTag(nation);
        fatherNameEdit.setText(fatherName);
        motherNameEdit.setText(motherName);
        contactTelEdit.setText(contactTel);
        setArea(areaId);
        addressEdit.setText(address);
        boyButton.setVisibility(View.GONE);
        girlButton.setVisibility(View.GONE);
        areaText.setVisibility(View.GONE);
        findViewById(R.id.sex).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.sex)).setText(gender == 1 ? "\u7537" : "\u5973");
        isBoy = gender == 1;

        findViewById(R.id.fchildno_hospital_set_layout).setVisibility(View.VISIBLE);
        immunoEdit.setText(imuno);

        setHospital(hospitalId);
        // The mother name stays visible but is not editable, and its clicks reach onClick below,
        // which answers with a toast.
        motherNameEdit.setEditable(false);
        motherNameEdit.setOnClickListener(this);
        // The hidden father name, phone and address fields still hold the prefilled extras, and
        // submit reads and sends them unchanged.
        fatherNameEdit.setVisibility(View.GONE);
        addressEdit.setVisibility(View.GONE);
        contactTelEdit.setVisibility(View.GONE);
        findViewById(R.id.father_name_divider_line).setVisibility(View.GONE);
        findViewById(R.id.contact_tel_divider_line).setVisibility(View.GONE);
        findViewById(R.id.address_divider_line).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // The sex row, birth field and mother name each answer with a fixed toast instead of their
        // editors; all other clicks keep the parent's handling.
        int id = v.getId();
        if (id == R.id.ll_sex) {
            ToastUtils.show("\u513f\u7ae5\u6027\u522b\u4e0d\u80fd\u4fee\u6539");

        } else if (id == R.id.birth) {
            ToastUtils.show("\u513f\u7ae5\u751f\u65e5\u4e0d\u80fd\u4fee\u6539");

        } else if (id == R.id.mother_name) {
            ToastUtils.show("\u6bcd\u4eb2\u59d3\u540d\u4e0d\u80fd\u4fee\u6539");

        } else {
            super.onClick(v);
        }

    }

    @Override
    protected boolean validateInput(String name, String birthDate, String nation, String fatherName, String motherName, String contactTel, Long areaId, String address) {

        // Only name and then nation are checked, with the name checked first, so an empty name
        // shows only the name toast. The other parameters are accepted but ignored.
        boolean flag = false;
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(R.string.enter_baby_name);
        } else if (StringUtils.isEmpty(nation)) {
            ToastUtils.show(R.string.enter_nation_name);
        } else {
            flag = true;
        }

        return flag;
    }


    @Override
    protected void submit() {
        final String name = nameEdit.getText();
        final String nation = nationEdit.getText();
        final String fatherName = fatherNameEdit.getText();
        final String motherName = motherNameEdit.getText();
        final String contactTel = contactTelEdit.getText();
        final String address = addressEdit.getText();
        final String immuno = immunoEdit.getText();
        // isBoy is set from the gender extra in showBirthPicker and is not changed by the hidden
        // buttons.
        final int gender = isBoy ? 1 : 0;


        // birthDate and areaId are inherited fields, not the extras read in showBirthPicker.
        if (!validateInput(name, birthDate, nation, fatherName, motherName, contactTel, areaId, address)) {
            return;
        }

        String hospitalName = hospitalEdit.getText();
        if (StringUtils.isEmpty(hospitalName)){
            // When no hospital name is shown, a fixed text is used as the dialog title, so the
            // title is never empty.
            hospitalName = "\u76f8\u5173\u63a5\u79cd\u533b\u9662";
        }

        //弹出提示
        new ConfirmDialog.Builder(AddMaternityArchiveActivity.this).setMessage("\u4fe1\u606f\u5c06\u4e0a\u4f20\u81f3\u8be5\u63a5\u79cd\u5355\u4f4d\uff0c\u8bf7\u786e\u8ba4")
                .setTitle(hospitalName).setCallback(new ConfirmDialog.Callback() {
            @Override
            public void onConfirm() {
                Analytics.onEvent("e0372");
                // The raw nation value stored as a tag in showBirthPicker is passed in the nation
                // position of saveArchive.
                final String certificateNo = (String) nationEdit.getTag();
                // When a local avatar path is set, saveArchive is not called here; only
                // uploadAvatar is.
                if (!StringUtils.isEmpty(localAvatarPath)) {
                    //先上传头像
                    uploadAvatar(localAvatarPath);
                } else {
                    saveArchive(headUrl, name, birthDate, certificateNo, fatherName, motherName, contactTel, areaId, address, gender, immuno, hospitalId);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling only logs an event; nothing is sent.
                Analytics.onEvent("e0373");
            }
        }).build().show();


    }


    @Override
    protected void saveArchive(String headUrl, final String name, final String birthDate, String nation, final String fatherName, final String motherName, final String contactTel, Long areaId, final String address, int gender, String immuno, Long hospitalId) {
        // Every path out of the request hides the loading indicator: the repeat branch at once,
        // the other branch in either loadChild callback, and errors in onError.
        showLoading();
        // ArchiveApi.addArchive takes areaId and hospitalId after immuno, an order that differs
        // from this method's own parameters.
        ArchiveApi.addArchive(this, neboId, headUrl, name, birthDate, nation, fatherName, motherName, contactTel, address, gender, immuno, areaId, hospitalId, new TypedApiCallback<ResultAddArchive>() {
            @Override
            public void onSuccess(ApiResponse<ResultAddArchive> apiResponse) {
                ApiResponse response = (ApiResponse) apiResponse;
                final ResultAddArchive result = (ResultAddArchive) response.getData();


                // A repeatFlag of 1 adds no child. It only offers a dialog whose confirm opens
                // recordId in MaternityArchiveInfoActivity and closes this screen; only onConfirm
                // is overridden.
                if (result.repeatFlag == 1) {
                    hideLoading();

                    ConfirmDialog.present(AddMaternityArchiveActivity.this, "\u60a8\u5df2\u63d0\u4ea4\u8fc7\u8be5\u513f\u7ae5\u7684\u5efa\u6863\u4fe1\u606f", "\u53bb\u67e5\u770b", "\u53d6\u6d88", new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            MaternityArchiveInfoActivity.start(AddMaternityArchiveActivity.this, Long.valueOf(result.recordId));
                            finish();
                        }

                    });

                } else {

                    // recordId becomes the child id used by loadChild, the 3001 event and
                    // switchChild.
                    final long childId = Long.valueOf(result.recordId);

                    // The new child is loaded into UserService before switching to it, so
                    // switchChild and the 3001 event both see it.
                    UserService.getInstance().loadChild(AddMaternityArchiveActivity.this, childId, new DataCallback<Void>() {


                        @Override
                        public void onSuccess(int tag, Void response, boolean fromCache) {
                            hideLoading();
                            ToastUtils.show("\u6dfb\u52a0\u6210\u529f");
                            logEvent("add_baby");

                            // 3001: 儿童已添加
                            EventBus.getDefault().post(new ChildEvent(3001, childId));
                            // The current child is switched after the event is posted and before
                            // MainRouter.openMain, so the main screen opens with the new child
                            // selected.
                            AccountManager.getInstance().getUser().switchChild(childId);
                            MainRouter.openMain(AddMaternityArchiveActivity.this, false);

                            //添加儿童成功统计
                            Analytics.onEvent("e0368");


                        }

                        @Override
                        public void onFail(int tag, String errorNo) {
                            hideLoading();
                            ToastUtils.show("\u6dfb\u52a0\u5931\u8d25");
                        }
                    });
                }


            }

            @Override
            public void onError(ApiException error) {
                // After the parent callback handles the error, the loading indicator is hidden so
                // the screen does not stay blocked.
                super.onError(error);
                hideLoading();
            }
        });
    }


    /**
     * The extra keys must match the ones read in showBirthPicker, and several differ from the
     * parameter names: birthDate goes under "birth", areaId under "regionId" and immuno under
     * "imuno".
     */
    public static void launch(Context context, String neboId, String name, String birthDate, String nation, String fatherName, String motherName, String contactTel, Long areaId, String address, int gender, String immuno, Long hospitalId) {
        Intent intent = new Intent(context, AddMaternityArchiveActivity.class);
        intent.putExtra("neboId", neboId);
        intent.putExtra("name", name);
        intent.putExtra("birth", birthDate);
        intent.putExtra("nation", nation);
        intent.putExtra("fatherName", fatherName);
        intent.putExtra("motherName", motherName);
        intent.putExtra("contactTel", contactTel);
        intent.putExtra("regionId", areaId);
        intent.putExtra("address", address);
        intent.putExtra("gender", gender);
        intent.putExtra("imuno", immuno);
        intent.putExtra("hospitalId", hospitalId);
        context.startActivity(intent);
    }

}
