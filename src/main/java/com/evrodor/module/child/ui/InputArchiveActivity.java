package com.evrodor.module.child.ui;

import android.app.Activity;
import com.evrodor.module.base.model.region.RegionDataLoader;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrodor.common.util.LunarDate;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.hospital.HospitalCache;
import com.evrodor.module.base.model.nation.NationManager;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBNation;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.module.base.router.HospitalRouter;
import com.evrodor.module.base.upload.UploadManager;
import com.evrodor.module.base.upload.UploadTask;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.child.widget.RightEditText;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Shared form for adding or editing a child archive. Subclasses decide what is sent through
 * saveArchive and can narrow validateInput.
 */
public abstract class InputArchiveActivity extends PhotoPickActivity implements View.OnClickListener {

    RemoteImageView headImage;
    RightEditText nameEdit, birthEdit, nationEdit, fatherNameEdit, motherNameEdit;
    RightEditText contactTelEdit, areaText, addressEdit, immunoEdit, hospitalEdit;
    RoundRectTextView boyButton, girlButton, submitButton;
    Tip tip;
    /**
     * headUrl values: "" means no new uploaded avatar yet, null means editing an existing child
     * whose URL must be kept, and a non-empty value is a freshly uploaded URL.
     */
    protected String headUrl = "";
    protected String localAvatarPath;
    protected boolean isBoy = false;
    protected Long hospitalId;
    protected Long areaId;
    protected String birthDate;
    protected ics.datepicker.DatePickerDialog birthPicker;
    protected ics.datepicker.SimplePickerDialog nationPicker;
    /**
     * This request code ties the hospital picker to the result handled in onActivityResult.
     */
    private final int requestCode = 1123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_archive);
        initViews();
        setTitle(R.string.put_on_record);
    }

    protected void initViews() {
        headImage = (RemoteImageView) findViewById(R.id.head);
        nameEdit = (RightEditText) findViewById(R.id.name);
        birthEdit = (RightEditText) findViewById(R.id.birth);
        nationEdit = (RightEditText) findViewById(R.id.nation);
        fatherNameEdit = (RightEditText) findViewById(R.id.father_name);
        motherNameEdit = (RightEditText) findViewById(R.id.mother_name);
        contactTelEdit = (RightEditText) findViewById(R.id.contact_tel);
        areaText = (RightEditText) findViewById(R.id.point);
        addressEdit = (RightEditText) findViewById(R.id.address);
        immunoEdit = (RightEditText) findViewById(R.id.imuno);
        hospitalEdit = (RightEditText) findViewById(R.id.hospital);

        boyButton = (RoundRectTextView) findViewById(R.id.ckboy);
        girlButton = (RoundRectTextView) findViewById(R.id.ckgirl);
        submitButton = (RoundRectTextView) findViewById(R.id.submit);
        tip = (Tip) findViewById(R.id.tip);

        findViewById(R.id.rl_icon).setOnClickListener(this);
        findViewById(R.id.ckboy).setOnClickListener(this);
        findViewById(R.id.ckgirl).setOnClickListener(this);
        findViewById(R.id.birth).setOnClickListener(this);
        findViewById(R.id.nation).setOnClickListener(this);
        findViewById(R.id.point).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.hospital).setOnClickListener(this);
    }


    @Override
    protected void initPage() {
        startPage("add_baby");
    }

    @Override
    public void onClick(View v) {
        final int i = v.getId();
        if (i == R.id.rl_icon) {
            finishPick();

        } else if (i == R.id.ckboy) {
            setSex(true);

        } else if (i == R.id.ckgirl) {
            setSex(false);

        } else if (i == R.id.birth) {
            showBirthPicker();

        } else if (i == R.id.nation) {
            // The nation picker is built once. Positions in the picker follow the order of the
            // nations list captured here.
            if (nationPicker == null) {
                nationPicker = new ics.datepicker.SimplePickerDialog(this, "请选择民族");
                final List<DBNation> nations = NationManager.getInstance().getNations();
                String[] nationNames = new String[nations.size()];
                for (int j = 0; j < nationNames.length; j++) {
                    nationNames[j] = nations.get(j).getName();
                }
                nationPicker.setSelectListener(new ics.datepicker.SimplePickerDialog.OnSelectListener() {
                    @Override
                    public void onSelect(ics.datepicker.SimplePickerDialog picker, int position) {
                        // The nation code goes into the tag and the display name into the text.
                        // Validation checks the name, but the tag is what gets submitted.
                        nationEdit.setTag(nations.get(position).getCode());
                        nationEdit.setText(nations.get(position).getName());
                    }
                });
                nationPicker.setDataAdapter(new ics.datepicker.SimplePickerDialog.StringAdapter(nationNames));
            }
            nationPicker.show();

        } else if (i == R.id.submit) {
            submit();

        } else if (i == R.id.hospital) {
            // The current area and hospital are passed so the picker can start from them. Both may
            // be null.
            HospitalRouter.selectHospital(this, areaId, hospitalId, requestCode);
        }
    }

    protected void setSex(boolean boy) {
        isBoy = boy;
        if (isBoy) {
            boyButton.setRectColor(getResources().getColor(R.color.theme_light_blue));
            girlButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
        } else {
            boyButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
            girlButton.setRectColor(getResources().getColor(R.color.theme_red));
        }
    }

    /**
     * 使用第三方日期选择控件
     */
    private void showBirthPicker() {
        if (birthPicker == null) {
            birthPicker = new ics.datepicker.DatePickerDialog(this);
            // The birthday range runs from 18 years ago up to today. The same Calendar is reused
            // by shifting it back after setting the max date.
            Calendar maxDate = Calendar.getInstance();
            birthPicker.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
            maxDate.add(Calendar.YEAR, -18);
            birthPicker.getDatePicker().setMinDate(maxDate.getTimeInMillis());
            birthPicker.setOnPickDateListener(new ics.datepicker.DatePickerDialog.OnPickDateListener() {
                @Override
                public void onPickDate(Calendar date) {
                    setBirthday(date);
                }
            });
        }
        // The picker is seeded from the current birthday text, or today if it is empty. The shown
        // text starts with yyyy-MM-dd followed by the lunar suffix.
        if (!birthPicker.isShowing()) {
            // check birthday
            final Calendar calendar = Calendar.getInstance();
            String birthStr = birthEdit.getText().toString();
            if (TextUtils.isEmpty(birthStr)) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(DateUtils2.parseDate(birthStr, "yyyy-MM-dd"));
            }
            birthPicker.setDate(calendar.getTime());
            birthPicker.show();
        }
    }

    /**
     * Setting headUrl to null marks "keep the existing avatar" for edit screens. It is reset to ""
     * once a new photo is picked.
     */
    protected void loadHeadImage(Child child) {
        headUrl = null;
        headImage.loadUrl(child.getHeadUrl(), child.getDefaultHeadIcon());
    }

    protected void setBirthday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setBirthday(calendar);
    }

    /**
     * birthDate holds the plain yyyy-MM-dd value that gets submitted. The edit text also carries
     * the lunar date, with the first 5 characters of its text dropped.
     */
    protected void setBirthday(Calendar calendar) {
        LunarDate lunar = new LunarDate(calendar);
        birthDate = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
        birthEdit.setText(String.format("%1$s(农历:%2$s)", DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd")
                , lunar.toString().substring(5)));
    }

    /**
     * An unknown or null id clears the area, so areaId is either null or the id of an area that
     * exists.
     */
    protected void setArea(Long id) {
        if (id == null) {
            areaId = null;
            areaText.setText("");
        } else {
            DBArea area = RegionDataLoader.getInstance().getArea(id);
            if (area != null) {
                areaId = area.getId();
                areaText.setText(area.getPath());
            } else {
                areaId = null;
                areaText.setText("");
            }
        }
    }

    /**
     * hospitalId is set before the lookup finishes, so it is submitted even if the name lookup
     * fails.
     */
    protected void setHospital(Long id) {
        hospitalId = id;
        showLoading();
        HospitalCache.getInstance().getHospital(id, new DataCallback<Hospital>() {
            @Override
            public void onSuccess(int tp, Hospital hospital, boolean fromCache) {
                if (!isFinishing()) {
                    hideLoading();
                    hospitalEdit.setText(hospital.getName());
                }
            }

            @Override
            public void onFail(int tp, String msg) {
                if (!isFinishing()) {
                    hideLoading();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == this.requestCode) {
                // A missing "hospitalId" extra gives -1, which leaves the current hospital
                // unchanged.
                long id = data.getLongExtra("hospitalId", -1);
                if (id != -1) {
                    setHospital(id);
                }
            }
        }
    }

    @Override
    public void onPhotosPicked(int pickerId, ArrayList<PhotoItem> photos) {
        if (photos != null && photos.size() > 0) {
            String path = photos.get(0).path;
            File file = new File(path);
            // Only an existing regular file is accepted. Choosing one clears headUrl, so the
            // upload on submit supplies the new URL.
            if (file.exists() && file.isFile()) {
                headUrl = "";
                localAvatarPath = path;
                headImage.loadFile(file, R.drawable.baby_default_avatar_1);
            }
        }
    }

    protected void uploadAvatar(final String filePath) {
        showLoading();
        final UploadManager manager = new UploadManager("child");
        manager.addFile(filePath);
        manager.setListener(new UploadTask.UploadListener() {
            @Override
            public void onUploaded(List<String> urls) {
                // After the upload, the form is read again and saved with the new URL.
                // localAvatarPath is cleared so a retry does not upload the file again.
                headUrl = urls.get(0);
                localAvatarPath = null;
                final String name = nameEdit.getText();
                final String fatherName = fatherNameEdit.getText();
                final String motherName = motherNameEdit.getText();
                final String telephone = contactTelEdit.getText();
                final String address = addressEdit.getText();
                final String immuno = immunoEdit.getText();
                final int gender = isBoy ? 1 : 0;
                String nationCode = (String) nationEdit.getTag();
                saveArchive(headUrl, name, birthDate, nationCode, fatherName, motherName,
                        telephone, areaId, address, gender, immuno, hospitalId);
            }

            @Override
            public void onUploadFailed(String message) {
                if (NetworkUtils.isConnected()) {
                    ToastUtils.showRes(R.string.upload_avatar_failed);
                } else {
                    ToastUtils.showRes(R.string.network_unavailable);
                }
                hideLoading();
            }
        });
        manager.start();
    }

    protected boolean validateInput(String name, String birthday, String nation, String fatherName
            , String motherName, String telephone, Long area, String address) {
        boolean validated = false;
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showRes(R.string.enter_baby_name);
        } else if (TextUtils.isEmpty(birthday)) {
            ToastUtils.showRes(R.string.enter_baby_birthday);
        } else if (TextUtils.isEmpty(nation)) {
            ToastUtils.showRes(R.string.enter_nation_name);
        } else if (TextUtils.isEmpty(fatherName)) {
            ToastUtils.showRes(R.string.enter_father_name);
        } else if (TextUtils.isEmpty(motherName)) {
            ToastUtils.showRes(R.string.enter_mother_name);
        } else if (!StringUtils.isMobilePhone(telephone)) {
            ToastUtils.showRes(R.string.enter_phone_num_error);
        } else if (area == null || area == -1l) {
            ToastUtils.showRes(R.string.enter_point_name);
        } else if (TextUtils.isEmpty(address)) {
            ToastUtils.showRes(R.string.enter_address);
        } else {
            validated = true;
        }
        return validated;
    }

    /**
     * 获取孩子信息，提交给服务器
     */
    protected void submit() {
        final String name = nameEdit.getText();
        final String nationName = nationEdit.getText();
        final String fatherName = fatherNameEdit.getText();
        final String motherName = motherNameEdit.getText();
        final String telephone = contactTelEdit.getText();
        final String address = addressEdit.getText();
        final String immuno = immunoEdit.getText();
        final int gender = isBoy ? 1 : 0;
        // Validation sees the nation display name, while the save uses the code stored in the tag.
        if (validateInput(name, birthDate, nationName, fatherName, motherName, telephone, areaId, address)) {
            final String nation = (String) nationEdit.getTag();
            // A pending local avatar is uploaded first, and saveArchive is then called from the
            // upload callback.
            if (!TextUtils.isEmpty(localAvatarPath)) {
                uploadAvatar(localAvatarPath);
            } else {
                saveArchive(headUrl, name, birthDate, nation, fatherName, motherName, telephone, areaId, address
                        , gender, immuno, hospitalId);
            }
        }
    }

    protected abstract void saveArchive(final String headUrl, final String name, final String birthday, final String nation, final String fatherName
            , final String motherName, final String telephone, final Long regionId, final String address
            , final int gender, String immuno, Long hospital);
}
