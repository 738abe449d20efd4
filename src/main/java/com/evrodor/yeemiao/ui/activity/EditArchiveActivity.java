/*
 * Reuses the archive entry form to edit an existing archive, loaded from the local database by the
 * id in the launching intent. onCreate loads the record, closes the screen when it is missing, and
 * otherwise fills every form field from it. submit then either reports that nothing changed or
 * sends the modification. On success it writes the new values into the cached record, opens the
 * archive info screen and closes itself.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.yeemiao.manager.NationManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.IntegerResponse;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBArchive;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;

import java.util.Calendar;

public class EditArchiveActivity extends InputArchiveActivity {
    private DBArchive archive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id comes from the "ArchiveId" extra set by launch; an empty or missing id leaves
        // archive null, and the screen finishes.
        String archining_id = getIntent().getStringExtra("ArchiveId");
        if(!StringUtils.isEmpty(archining_id)) {
            archive = DBFactory.sharedSessions().getDBArchiveDao().load(archining_id);
        }

        if(archive == null) {
            finish();
        }else{
            fillData(archive);
        }
    }

    private void fillData(DBArchive archive){
        nameView.setText(archive.getName());
        Calendar instance = Calendar.getInstance();
        // The birthday is stored as a yyyy-MM-dd string and parsed into a Calendar for the form's
        // date text.
        instance.setTime(TimeUtils.parse(archive.getBirthday(), "yyyy-MM-dd"));
        setBirthText(instance);
        nationView.setText(NationManager.getDefault().getNationName(archive.getNation()));
        // The nation view shows the name but carries the stored nation code in its tag.
        nationView.setTag(archive.getNation());
        fatherNameView.setText(archive.getFatherName());
        motherNameView.setText(archive.getMotherName());
        telView.setText(archive.getTelephone());
        setRegionText(archive.getRegionId());
        addrView.setText(archive.getAddress());

        // Gender 1 checks the boy box and 0 the girl box; any other value leaves both unchecked.
        ckBoy.setChecked(archive.getGender() == 1);
        ckGirl.setChecked(archive.getGender() == 0);
    }

    @Override
    protected void submit(final String name, final String birth,final String nation,final String fatherName,final String motherName, final String contactTel,final Long regionId,final String address,final int gender) {
        if(archive == null)
            return;
        // Counts as unchanged only when every text field is non-empty and equal to the stored
        // value, and the region and gender also match. Any empty field, even one already empty in
        // the record, sends the request. The stored birthday is reformatted to yyyy-MM-dd before
        // it is compared with birth.
        if(!StringUtils.isEmpty(name) && name.equals(archive.getName())
                && (!StringUtils.isEmpty(birth) && birth.equals(TimeUtils.format(archive.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd")))
                && (!StringUtils.isEmpty(nation) && nation.equals(archive.getNation()))
                && (!StringUtils.isEmpty(fatherName) && fatherName.equals(archive.getFatherName()))
                && (!StringUtils.isEmpty(motherName) && motherName.equals(archive.getMotherName()))
                && (!StringUtils.isEmpty(contactTel) && contactTel.equals(archive.getTelephone()))
                && (!StringUtils.isEmpty(address) && address.equals(archive.getAddress()))
                && regionId != null && regionId.equals(archive.getRegionId())
                && gender == archive.getGender()) {
            ToastMaster.shortToast("您没有修改任何信息,无需提交哦~");
        } else {
            API.modifyArchive(this, archive.getRecordId(), name,birth , nation, fatherName, motherName, contactTel, address, gender, regionId, new ResponseListener<IntegerResponse>() {
                // On success the submitted values replace the record's fields, and the row is
                // updated in the local database before the info screen opens for the same record
                // id.
                @Override
                public void onSuccess(IntegerResponse response) {
                    ToastMaster.shortToast("修改成功");
                    archive.setName(name);
                    archive.setBirthday(birth);
                    archive.setNation(nation);
                    archive.setFatherName(fatherName);
                    archive.setMotherName(motherName);
                    archive.setTelephone(contactTel);
                    archive.setAddress(address);
                    archive.setGender(gender);
                    archive.setRegionId(regionId);
                    DBFactory.sharedSessions().getDBArchiveDao().update(archive);
                    ArchiveInfoActivity.launch(EditArchiveActivity.this,archive.getRecordId());
                    finish();
                }
            });
        }
    }

    /**
     * Starts this screen for the given archive id, under the extra key that onCreate reads.
     */
    public static void launch(Context context, String archiveId){
        Intent intent = new Intent(context, EditArchiveActivity.class);
        intent.putExtra("ArchiveId",archiveId);
        context.startActivity(intent);
    }
}
