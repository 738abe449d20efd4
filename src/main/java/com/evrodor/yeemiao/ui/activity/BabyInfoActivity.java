/*
 * Shows one child's profile and lets the user edit parts of it. The child id arrives in the
 * intent, and onCreate resolves it to a Child held by the current user, closing the screen if none
 * is found. Each onResume redraws the rows from that Child. Synchronized records stay mostly
 * read-only, while a locally created record keeps every row editable. Taps either open a separate
 * edit screen, pick a birthday through a date dialog that saves via API, or pick and upload a new
 * avatar whose returned key is then saved as the child's head URL.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.photopicker.Photo;
import com.evrodor.photopicker.PhotoPickActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.ImageUploader;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.dialog.SimpleChooseDialog;

import ics.datepicker.DatePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class BabyInfoActivity extends PhotoPickActivity implements View.OnClickListener {

    @BindView(R.id.head)
    RemoteImageView headView;

    @BindView(R.id.nick_name)
    TextView tvNickName;//昵称
    @BindView(R.id.tv_birthday)
    TextView tvBirth;//生日
    @BindView(R.id.tv_sex)
    TextView tvSex;//性别
    @BindView(R.id.tv_hospital)
    TextView tvHospital;//医院
    @BindView(R.id.tv_qr_code)
    TextView tvQrCode;//二维码编号
    @BindView(R.id.qr_code_title)
    TextView tvQrCodeTitle;
    @BindView(R.id.baby_real_name)
    TextView tvRealName;//档案姓名
    @BindView(R.id.rl_id_code)
    View babyIdCodeLayout;
    @BindView(R.id.tv_baby_id_code)
    TextView babyIdCodeView;

    @BindView(R.id.rl_icon)
    View rlIcon;
    @BindView(R.id.rl_nickname)
    View rlNickName;
    @BindView(R.id.rl_realname)
    View rlRealName;
    @BindView(R.id.rl_birthday)
    View rlBith;
    @BindView(R.id.rl_sex)
    View rlSex;
    @BindView(R.id.rl_hospital)
    View rlHospital;

    @BindView(R.id.rl_qr_code)
    View rlQrCode;
    @BindView(R.id.divider_rl_qr_code)
    View divderQrCodeView;

    @BindView(R.id.divider_rl_id_code)
    View divderIdCodeView;

    @BindView(R.id.syc_btn)
    View sycBtn;
    @BindView(R.id.tip)
    View tip;
    /**
     * Resolved once in initUI and read by every later method, so it must be non-null before
     * initBabyInfo or onClick run.
     */
    private Child child;
    /**
     * Created on first use and then reused, so its max-date limit and listener are set only once
     * for the life of the activity.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Birthday in yyyy-MM-dd form. It is compared against the picked date and is parsed by
     * position to preset the date dialog.
     */
    private String currentBirthday; //当前展示的birthday

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up views by id in
        // the content view and fails if any is missing.
        setContentView(R.layout.baby_info_edit);
        setTitle(R.string.baby_info_title);
        ButterKnife.bind(this);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume rather than once in onCreate, so returning from an edit
        // screen redraws them from the held child.
        initBabyInfo();
    }

    private void initUI() {
        // A missing extra yields -1, which is expected to match no child and so leads to finish
        // below.
        child = getUser().getChild(getIntent().getLongExtra("child_id", -1L));
        if (child == null) {
            // Calling finish inside onCreate makes Android skip onStart and onResume, so
            // initBabyInfo never runs with a null child.
            finish();
        } else {
            boolean confirm = getIntent().getBooleanExtra("confirm_baby_info", false);
            // The tip shows only when the launching intent set confirm_baby_info to true.
            tip.setVisibility(confirm ? View.VISIBLE : View.GONE);
            setHeadImage();
        }
    }

    private void setHeadImage() {
        headView.setImageUri(child.getHeadUrl(), R.drawable.avatar_camera);
    }

    /**
     * Fills the rows and decides their visibility and editability. The listeners set during
     * binding made the rows clickable, so the setClickable calls here, which run later, decide
     * which rows respond to taps.
     */
    private void initBabyInfo() {
        //赋值
        tvNickName.setText(!TextUtils.isEmpty(child.getNickName()) ? child.getNickName() : "添加昵称");
        // An empty or null name shows the add prompt. For gender, only the value 1 shows boy, and
        // any other value, including 0, shows girl.
        tvRealName.setText(!TextUtils.isEmpty(child.getName()) ? child.getName() : "添加姓名");
        //1 为男孩
        if (child.getGender() == 1)
            tvSex.setText(R.string.boy);
        else
            tvSex.setText(R.string.girl);

        // Normalizes the stored birthday to date-only text; for example, a value of 2020-03-15
        // stays as 2020-03-15.
        currentBirthday = TimeUtils.format(child.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd");
        tvBirth.setText(currentBirthday);

        // Synchronized records lock birthday, sex, QR and hospital. The name and hospital checks
        // below may turn their rows back on.
        if (child.isSynchronized()) {//给别人同步了
            //档案同步按钮
            sycBtn.setVisibility(View.GONE);
            //二维码(同步过去的 可能是无编号的，这时候qr_code不显示)
            rlQrCode.setVisibility(View.VISIBLE);
            divderQrCodeView.setVisibility(View.VISIBLE);
            //唯一号
            babyIdCodeLayout.setVisibility(View.VISIBLE);
            //分隔符
            divderIdCodeView.setVisibility(View.VISIBLE);
            //既然是同步的，就修改不了了
            tvBirth.setCompoundDrawables(null, null, null, null);
            // Removing the arrow drawables signals that these rows are not editable, and this
            // matches the setClickable(false) calls that follow.
            tvQrCode.setCompoundDrawables(null, null, null, null);
            tvSex.setCompoundDrawables(null, null, null, null);
            rlBith.setClickable(false);
            rlQrCode.setClickable(false);
            rlSex.setClickable(false);
            rlHospital.setClickable(false);
            //姓名是否可以改
            if (child.editSyncChildNameable()) {
                // The real-name row is the one field of a synchronized record that may stay
                // editable, and only when editSyncChildNameable allows it.
                rlRealName.setClickable(true);
                addTextViewRightArrow(tvRealName);
            } else {
                rlRealName.setClickable(false);
                tvRealName.setCompoundDrawables(null, null, null, null);//清除右侧arrow图片
            }
            //医院名
            if (child.getHospital() != null) {
                // This overrides the earlier lock on the hospital row, so it is tappable whenever
                // a hospital exists and onClick can open its details.
                rlHospital.setClickable(true);
                tvHospital.setVisibility(View.VISIBLE);
                tvHospital.setText(child.getHospital().getName());
            } else {
                rlHospital.setClickable(false);
                tvHospital.setVisibility(View.INVISIBLE);
                tvHospital.setText("");
            }
            //宝宝编号
            babyIdCodeView.setText(child.getDisplayIdNumber());
            // The QR row shows the fchildno number when present, otherwise the imuno number with a
            // different title, and is hidden when the record has neither.
            if (child.isFchileno()) {
                tvQrCodeTitle.setText(R.string.baby_qr_num);
                tvQrCode.setText(child.getFchildno());
            } else if (child.isImuno()) {
                tvQrCodeTitle.setText(R.string.baby_vaccine_card_num);
                tvQrCode.setText(child.getImuno());
            } else {
                // Only the row is hidden here; its divider stays visible.
                rlQrCode.setVisibility(View.GONE);
            }
        } else {
            // Without a hospital, the row shows an add-record prompt and stays tappable, so
            // onClick opens the hospital search.
            tvHospital.setVisibility(View.VISIBLE);
            if (child.getHospital() != null) {
                tvHospital.setText(child.getHospital().getName());
            } else {
                tvHospital.setText(R.string.add_record_now);
            }

            //没有和别人同步过
            if (child.canScan()) {
                // The sync button appears only for unsynchronized records that canScan allows.
                sycBtn.setVisibility(View.VISIBLE);
            } else {
                sycBtn.setVisibility(View.GONE);
            }
            rlQrCode.setVisibility(View.GONE);
            divderQrCodeView.setVisibility(View.GONE);
            //自己建档的
            babyIdCodeLayout.setVisibility(View.GONE);
            divderIdCodeView.setVisibility(View.GONE);
            // Restores the arrows and clickability, because a record that was shown as
            // synchronized may no longer be one on a later resume.
            addTextViewRightArrow(tvBirth);
            addTextViewRightArrow(tvQrCode);
            addTextViewRightArrow(tvRealName);
            addTextViewRightArrow(tvSex);
            rlBith.setClickable(true);
            rlRealName.setClickable(true);
            rlSex.setClickable(true);
            rlHospital.setClickable(true);

        }
    }

    private void addTextViewRightArrow(TextView tv) {
        // Puts the arrow in the right-hand slot and clears the left, top and bottom drawables.
        tv.setCompoundDrawables(null, null, ImageUtils.convertDrawable(this, R.drawable.arrow_gray), null);
    }


    @OnClick(value = {R.id.rl_icon, R.id.rl_nickname, R.id.rl_realname, R.id.rl_sex, R.id.rl_birthday, R.id.rl_hospital, R.id.syc_btn})
    @Override
    public void onClick(View v) {
        // Handles only the seven ids wired during binding; the name, nickname and sex screens
        // receive just the child id.
        switch (v.getId()) {
            case R.id.rl_icon:
                pickPhotoAndCut();
                break;
            case R.id.rl_nickname:
                ModifyBabyNickNameActivity.launch(this, child.getId());
                break;
            case R.id.rl_realname:
                ModifyBabyNameActivity.launch(this, child.getId());
                break;
            case R.id.rl_sex:
                ModifyBabySexActivity.launch(this, child.getId());
                break;
            case R.id.rl_birthday:
                showSelectDateDialog();
                break;
            case R.id.rl_hospital:
                // The hospital row opens the search screen to add a hospital when none is set, and
                // otherwise opens that hospital's detail screen.
                if (child.getHospital() == null) {
                    SearchHospitalActivity.launch(this, child.getId());
                } else {
                    HospitalDetailActivity.launch(this, child.getId(), child.getHospital(), true);
                }
                break;
            case R.id.syc_btn:
                AddBabyActivity.launchMatch(this, child.getId(), child.getRegionId());
                break;

        }
    }


    private void showSelectDateDialog() {
        // The latest selectable date is one year after the moment the dialog is first created, and
        // it does not move while the activity lives.
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datePickerDialog.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
                @Override
                public void onPickDate(Calendar calendar) {
                    // The full timestamp is what gets sent to the server, but the comparison uses
                    // the date only. Picking the date already shown does nothing, and any other
                    // date asks for confirmation before updateBirth runs.
                    final String birth = TimeUtils.format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
                    //currentBirthday 只含日期，按日期比较
                    if (!TimeUtils.format(calendar.getTime(), "yyyy-MM-dd").equals(currentBirthday)) {
                        SimpleChooseDialog.show(BabyInfoActivity.this, R.string.change_baby_birthday_tips, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateBirth(birth);
                            }
                        });
                    }
                }
            });
        }
        try {
            // Parses fixed positions of currentBirthday; for example, 2020-03-15 gives year 2020,
            // month 3 - 1 = 2 (Calendar months start at 0) and day 15.
            int year = Integer.parseInt(currentBirthday.substring(0, 4));
            int month = Integer.parseInt(currentBirthday.substring(5, 7)) - 1;
            int day = Integer.parseInt(currentBirthday.substring(8, 10));
            datePickerDialog.setDate(year, month, day);
        } catch (Throwable ignore) {
            // A null or malformed currentBirthday only logs here, and the dialog still opens on
            // whatever date it last held.
            ignore.printStackTrace();
        }
        datePickerDialog.show();
    }



    public void updateBirth(final String birth) {
        // Local state changes only after the server accepts the new date, so a failure leaves the
        // screen and the stored child as they were.
        API.updateChildBirth(this, child.getId(), birth, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse data) {
                // The full timestamp is cut back to date-only text, so the next comparison in the
                // date listener matches what is on screen.
                currentBirthday = TimeUtils.format(birth, "yyyy-MM-dd", "yyyy-MM-dd");
                tvBirth.setText(currentBirthday);
                child.setBirthday(birth);
                child.saveSelf();
                // forceSyncAll runs only for children whose getSrcType returns 0.
                if (child.getSrcType() == 0) {
                    child.forceSyncAll();
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
            }
        });
    }

    /*图片*/

    @Override
    protected void onPhotoPicked(List<Photo> photos) {
        // Only the first picked photo is used. An empty list, or a path that is not an existing
        // regular file, does nothing, and no loading dialog is shown in that case.
        if (photos != null && photos.size() > 0) {
            String cutPicturePath = photos.get(0).imgPath;
            File file = new File(cutPicturePath);
            if (file.exists() && file.isFile()) {
                uploadImage(cutPicturePath);
            }
        }
    }

    private void uploadImage(final String image) {
        // The loading dialog stays up through both the upload and the head-URL update, and each
        // failure path dismisses it.
        showLoadingDialog();
        ImageUploader uploader = new ImageUploader();
        uploader.addImagePath(image);
        uploader.setListener(new ImageUploader.UploadListener() {
            @Override
            public void onSuccess(List<String> imgKeys, String domain) {
                // Only one path was added, so only the first returned key is used.
                String key = imgKeys.get(0);
                updateChildHeadUrl(image, key, domain);
            }

            @Override
            public void onFailed(String message) {
                // The toast text depends on network availability at the moment of failure.
                if (NetworkUtils.isNetworkAvailable()) {
                    ToastMaster.shortToast(R.string.upload_avatar_failed);
                } else {
                    ToastMaster.shortToast(R.string.network_unavailable);
                }
                dismissLoadingDialog();
            }
        });
        uploader.startUpload();
    }

    private void updateChildHeadUrl(String localImagePath, final String key, final String domain) {
        // The head URL is stored locally only after the server records the new key.
        API.updateChildHeadUrl(null, child.getId(), key, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                // The URL is joined as domain plus a slash plus key; for example, domain d and key
                // k give d/k.
                child.setHeadUrl(domain + "/" + key);
                child.saveSelf();
                child.sentChildInfoEvent(2);
                headView.setImageUri(child.getHeadUrl(), R.drawable.icon_avatar_empty);
                dismissLoadingDialog();
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                dismissLoadingDialog();
            }
        });
    }

    public static void launchByBabyId(Context context, Long childId) {
        // A null id opens nothing. The child_id key must match the key that initUI reads.
        if (childId != null) {
            Intent intent = new Intent(context, BabyInfoActivity.class);
            intent.putExtra("child_id", childId);
            context.startActivity(intent);
        }
    }
}
