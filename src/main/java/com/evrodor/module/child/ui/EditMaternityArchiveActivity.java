/*
 * Edits a child record in its pregnancy stage, reusing the shared archive form but leaving only
 * name, nation, immunization number, hospital and avatar editable. onCreate loads the cached child
 * by the "childId" extra, and fillForm hides or locks the other fields. onClick answers taps on
 * sex, birthday and mother name with a toast instead of an editor. saveArchive skips the request
 * when nothing it compares has changed; otherwise it calls updateMaternityChild and copies the
 * edited fields into the cached child.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

public class EditMaternityArchiveActivity extends InputArchiveActivity {

    private long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.baby_info_title);

        // The default is -1 when the extra is missing; getChild then gives null and the screen
        // closes.
        childId = getIntent().getLongExtra("childId", -1l);
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child == null) {
            finish();
            return;
        }
        fillForm(child);
    }

    private void fillForm(Child child) {
        loadHeadImage(child);
        nameEdit.setText(child.getName());
        setBirthday(DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd"));
        nationEdit.setText(NationManager.getInstance().getNationName(child.getNation()));
        nationEdit.setTag(child.getNation());
        fatherNameEdit.setText(child.getFatherName());
        motherNameEdit.setText(child.getMotherName());
        contactTelEdit.setText(child.getTelephone());
        // areaText is hidden below, but setArea still sets areaId, which is sent as regionId and
        // compared in saveArchive.
        setArea(child.getRegionId());
        addressEdit.setText(child.getAddress());

        // 孕期不能编辑的
        areaText.setVisibility(View.GONE);
        boyButton.setVisibility(View.GONE);
        girlButton.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.sex)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.sex)).setText(child.getGender() == 1 ? "男" : "女");
        // The sex buttons are hidden, so isBoy is set directly instead of through setSex; submit
        // then sends 1 for a stored 1 and 0 otherwise.
        isBoy = child.getGender() == 1;

        // 孕期需要的
        findViewById(R.id.fchildno_hospital_set_layout).setVisibility(View.VISIBLE);
        immunoEdit.setText(child.getImuno());
        // setHospital stores the id and fetches the hospital name behind the loading indicator.
        setHospital(child.getHospitalId());
        // The mother name can't be typed in; its taps go to onClick, which answers with a toast.
        motherNameEdit.setEditable(false);
        motherNameEdit.setOnClickListener(this);

        // 孕期屏蔽掉多余的view
        fatherNameEdit.setVisibility(View.GONE);
        addressEdit.setVisibility(View.GONE);
        contactTelEdit.setVisibility(View.GONE);
        findViewById(R.id.father_name_divider_line).setVisibility(View.GONE);
        findViewById(R.id.contact_tel_divider_line).setVisibility(View.GONE);
        findViewById(R.id.address_divider_line).setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        // Locked fields show a message instead of opening their editors, so the birth field never
        // reaches showBirthPicker here; other ids go to the base handler.
        int i = v.getId();
        if (i == R.id.ll_sex) {
            ToastUtils.show("儿童性别不能修改");

        } else if (i == R.id.birth) {
            ToastUtils.show("儿童生日不能修改");

        } else if (i == R.id.mother_name) {
            ToastUtils.show("母亲姓名不能修改");

        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean validateInput(String name, String birthday, String nation, String fatherName, String motherName, String telephone, Long regionId, String address) {
        // Only name and nation are required; the base checks on birthday, parents, phone, area and
        // address are dropped because those fields are hidden or locked. Here nation is the
        // displayed name that submit passes in.
        boolean validated = false;
        if (StringUtils.isEmpty(name)) {
            ToastUtils.showRes(R.string.enter_baby_name);
        } else if (StringUtils.isEmpty(nation)) {
            ToastUtils.showRes(R.string.enter_nation_name);
        } else {
            validated = true;
        }
        return validated;
    }

    /**
     * 获取孩子信息，提交给服务器
     */
    @Override
    protected void saveArchive(final String headUrl, final String name, final String birthday, final String nation, final String fatherName
            , final String motherName, final String telephone, final Long regionId, final String address
            , final int gender, final String immuno, final Long hospital) {
        final Child child = AccountManager.getInstance().getUser().getChild(childId);
        showLoading();
        if (child == null) {
            hideLoading();
            return;
        }
        // The request is skipped only when headUrl is empty, name, hospital, nation and region all
        // match the cached child, and the immunization number is empty on both sides or equal.
        // Birthday and gender are not compared because they can't change here. Example: clearing a
        // stored number A1 leaves immuno empty while the cached one is not, so both immuno
        // branches fail and the update is sent.
        if (StringUtils.isEmpty(headUrl) && (!StringUtils.isEmpty(name) && name.equals(child.getName())) && hospital != null && hospital.equals(child.getHospitalId())
                && (!StringUtils.isEmpty(nation) && nation.equals(child.getNation()))
                && (StringUtils.isEmpty(immuno) && StringUtils.isEmpty(child.getImuno())
                || !StringUtils.isEmpty(immuno) && immuno.equals(child.getImuno()))
                && (regionId != null && regionId.equals(child.getRegionId()))
                ) {

            ToastUtils.show("您没有修改任何信息,无需提交");
            hideLoading();
            return;
        }
        ArchiveApi.updateMaternityChild(this, String.valueOf(child.getId()), headUrl, name, birthday, nation, gender, immuno, regionId, hospital,
                new TypedApiCallback<Integer>() {
                    @Override
                    public void onSuccess(ApiResponse<Integer> response) {
                        onSaveSuccess(response);
                    }

                    @Override
                    public void onSuccessWhenActivityFinishing(ApiResponse<Integer> data) {
                        // The screen is already closing, so only the cached child is updated.
                        updateLocalArchive(data);
                    }

                    // Writes back only the fields this form can edit; the cached birthday, gender,
                    // parents, phone and address stay as they are.
                    public void updateLocalArchive(ApiResponse<Integer> response) {
                        Child child = AccountManager.getInstance().getUser().getChild(childId);
                        if (headUrl != null) {
                            child.setHeadUrl(headUrl);
                        }
                        child.setName(name);
                        child.setNation(nation);
                        child.setImuno(immuno);
                        child.setRegionId(regionId);
                        child.setHospitalId(hospital);
                        AccountManager.getInstance().getUser().saveOrUpdateChild(child, true);
                    }

                    // The cache is updated before MaternityArchiveInfoActivity starts; the loading
                    // indicator is hidden and this screen closed last.
                    public void onSaveSuccess(ApiResponse<Integer> response) {
                        updateLocalArchive(response);
                        ToastUtils.showRes(R.string.modify_successful);
                        MaternityArchiveInfoActivity.start(EditMaternityArchiveActivity.this, childId);
                        hideLoading();
                        finish();
                    }

                    @Override
                    public void onError(ApiException error) {
                        // After the base error handling, only the loading indicator is cleared, so
                        // the user can try again.
                        super.onError(error);
                        hideLoading();
                    }
                });
    }

    /**
     * Stores a primitive long under the "childId" key that onCreate reads.
     */
    public static void start(Context context, long childId) {
        Intent intent = new Intent(context, EditMaternityArchiveActivity.class);
        intent.putExtra("childId", childId);
        context.startActivity(intent);
    }
}
