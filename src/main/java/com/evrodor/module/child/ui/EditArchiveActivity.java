/*
 * Loads an existing child record of the signed-in user into the shared archive form and sends the
 * server only real changes. The child id comes from the launching intent, and onCreate finds the
 * cached child. fillForm then copies that child's fields into the inherited views. After
 * InputArchiveActivity.submit validates the form, saveArchive compares the values with the cached
 * child and skips the request when nothing differs. On success it writes the new values back into
 * the cached child and reopens the info screen.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.service.archive.ArchiveApi;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.nation.NationManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.R;

public class EditArchiveActivity extends InputArchiveActivity {

    private long archiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default is -1 when the extra is absent; no child matches it, so the screen closes
        // below.
        archiveId = getIntent().getLongExtra("ArchiveId", -1l);
        setTitle(R.string.baby_info_title);
        Child child = AccountManager.getInstance().getUser().getChild(archiveId);
        // The form is filled from the locally cached child, so a missing record ends the activity
        // before any view is touched.
        if (child == null) {
            finish();
            return;
        }
        fillForm(child);

    }

    /**
     * 填充表单
     *
     * @param child
     */
    private void fillForm(Child child) {
        loadHeadImage(child);
        nameEdit.setText(child.getName());
        // The stored birthday is parsed as yyyy-MM-dd, and setBirthday then fills both birthDate
        // and the displayed text.
        setBirthday(DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd"));
        nationEdit.setText(NationManager.getInstance().getNationName(child.getNation()));
        // The tag keeps the nation code, which is what gets submitted; the text only shows the
        // name.
        nationEdit.setTag(child.getNation());
        fatherNameEdit.setText(child.getFatherName());
        motherNameEdit.setText(child.getMotherName());
        contactTelEdit.setText(child.getTelephone());
        setArea(child.getRegionId());
        addressEdit.setText(child.getAddress());
        // A gender of 1 selects boy; any other value selects girl.
        setSex(child.getGender() == 1 ? true : false);
        // The hospital fields belong to the maternity form and are hidden here.
        findViewById(R.id.fchildno_hospital_set_layout).setVisibility(View.GONE);
    }

    /**
     * 获取孩子信息，提交给服务器
     */
    @Override
    protected void saveArchive(final String headUrl, final String name, final String birthday, final String nation, final String fatherName
            , final String motherName, final String telephone, final Long regionId, final String address
            , final int gender, String immuno, Long hospital) {
        showLoading();
        final Child child = AccountManager.getInstance().getUser().getChild(archiveId);
        if (child == null) {
            hideLoading();
            return;
        }
        // The request is skipped only when headUrl is empty and every compared field is non-empty
        // and equal to the cached child, so an empty field always counts as a change. The stored
        // birthday is reformatted to yyyy-MM-dd before it is compared with birthDate, and immuno
        // and hospital are not compared. For example, changing the phone from 111 to 222 makes
        // telephone.equals fail, so the whole condition is false and updateChild is sent.
        if (StringUtils.isEmpty(headUrl) && (!StringUtils.isEmpty(name) && name.equals(child.getName()))
                && (!StringUtils.isEmpty(birthday) && birthday.equals(DateUtils2.convertDateFormat(child.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd")))
                && (!StringUtils.isEmpty(nation) && nation.equals(child.getNation()))
                && (!StringUtils.isEmpty(fatherName) && fatherName.equals(child.getFatherName()))
                && (!StringUtils.isEmpty(motherName) && motherName.equals(child.getMotherName()))
                && (!StringUtils.isEmpty(telephone) && telephone.equals(child.getTelephone()))
                && (!StringUtils.isEmpty(address) && address.equals(child.getAddress()))
                && (regionId != null && regionId.equals(child.getRegionId()))
                && gender == child.getGender()) {

            ToastUtils.show("您没有修改任何信息,无需提交");
            hideLoading();
            return;
        }
        ArchiveApi.updateChild(this, String.valueOf(child.getId()), headUrl, name, birthday, nation, fatherName,
                motherName, telephone, address, gender, regionId, new TypedApiCallback<Integer>() {
                    @Override
                    public void onSuccess(ApiResponse<Integer> response) {
                        onSaveSuccess(response);
                    }

                    @Override
                    public void onSuccessWhenActivityFinishing(ApiResponse<Integer> data) {
                        // The screen is already closing, so only the cached child is updated, with
                        // no toast or navigation.
                        updateLocalArchive(data);
                    }

                    // Re-reads the child by id and keeps the stored avatar when headUrl is null,
                    // which is its value after loadHeadImage unless an upload replaced it.
                    public void updateLocalArchive(ApiResponse<Integer> response) {
                        Child child = AccountManager.getInstance().getUser().getChild(archiveId);
                        if (child != null) {
                            if (headUrl != null) {
                                child.setHeadUrl(headUrl);
                            }
                            child.setName(name);
                            child.setBirthday(birthday);
                            child.setNation(nation);
                            child.setFatherName(fatherName);
                            child.setMotherName(motherName);
                            child.setTelephone(telephone);
                            child.setAddress(address);
                            child.setGender(gender);
                            child.setRegionId(regionId);
                            AccountManager.getInstance().getUser().saveOrUpdateChild(child, true);
                        }
                    }

                    // The cache is updated before ArchiveInfoActivity is launched; the loading
                    // indicator is hidden and this screen closed last.
                    public void onSaveSuccess(ApiResponse<Integer> response) {
                        updateLocalArchive(response);
                        ToastUtils.showRes(R.string.modify_successful);
                        ArchiveInfoActivity.launch(EditArchiveActivity.this, archiveId);
                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onError(ApiException error) {
                        // After the base error handling, only the loading indicator is cleared, so
                        // the form stays filled for another try.
                        super.onError(error);
                        hideLoading();
                    }
                });
    }

    /**
     * The id is stored under the "ArchiveId" key that onCreate reads.
     */
    public static void start(Context context, Long archiveId) {
        Intent intent = new Intent(context, EditArchiveActivity.class);
        intent.putExtra("ArchiveId", archiveId);
        context.startActivity(intent);
    }
}
