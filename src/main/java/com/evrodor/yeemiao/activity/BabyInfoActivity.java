/*
 * Shows and edits a child's profile: avatar, nickname, real name, sex, birthday, hospital, and,
 * for synchronized children, masked ID and card numbers. initUI runs once and resolves the child
 * from the "child_id" extra. initBabyInfo runs on every resume and rebuilds the display, so values
 * edited in other screens appear on return. Whether a child is synchronized decides which rows are
 * shown and which rows respond to taps. Birthday and avatar changes go to the server first and are
 * written to the local child only in the success callbacks. The avatar is a two-step flow: upload
 * the file, then send the returned key to the profile.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.upload.ImageUploader;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.ConfirmDialog;
import com.evrodor.yeemiao.widget.LoadingDialog;
import com.evrodor.yeemiao.widget.RemoteImageView;

import ics.datepicker.DatePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class BabyInfoActivity extends PhotoPickingActivity implements View.OnClickListener {

    /**
     * headView is the avatar image. It shows the local file during an avatar change and the remote
     * URL otherwise.
     */
    RemoteImageView headView;
    private View rlIcon;

    private TextView tvNickName;
    private View rlNickName;

    private TextView tvRealName;
    private View rlRealName;

    TextView tvBirth;
    private View rlBith;

    private TextView tvSex;
    private View rlSex;

    private TextView tvQrCode;
    private View rlQrCode;

    private View babyIdCodeLayout;
    private TextView babyIdCodeView;

    private View divderIdCodeView;
    private View divderQrCodeView;
    private TextView tvQrCodeTitle;

    private TextView tvHospital;
    private View rlHospital;

    /**
     * The child being edited, resolved once in initUI from the "child_id" extra.
     */
    Child child;

    /**
     * Local file URI of the picked avatar while an upload is in progress. It is reset to null once
     * the flow succeeds or fails.
     */
    String selectHeadIconUri = null;
    /**
     * uploadDialog is created lazily. One instance is reused across uploads and dismissed in every
     * callback and in onDestroy.
     */
    LoadingDialog uploadDialog;

    private View sycBtn;

    /**
     * When true, the security note is shown. It comes from the "confirm_baby_info" extra and
     * defaults to false.
     */
    private boolean confirmBabyInfo;


    private DatePickerDialog datePickerDialog;
    /**
     * Birthday as "yyyy-MM-dd". It pre-fills the picker, and onPickDate compares against it.
     */
    String currentBirthday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_info_edit);
        confirmBabyInfo = getIntent().getBooleanExtra("confirm_baby_info", false);
        setTitle(R.string.baby_info_title);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initBabyInfo();
    }

    private void initUI() {
        // A missing extra gives -1, which is passed to mUser.getChild.
        long childId = getIntent().getLongExtra("child_id", -1);
        child = mUser.getChild(childId);
        if (child == null) {
            finish();
        } else {
            headView = (RemoteImageView) findViewById(R.id.head);
            headView.setDefaultImageResource(R.drawable.icon_avatar_empty);
            rlIcon = findViewById(R.id.rl_icon);

            tvNickName = (TextView) findViewById(R.id.nick_name);
            rlNickName = findViewById(R.id.rl_nickname);

            tvRealName = (TextView) findViewById(R.id.baby_real_name);
            rlRealName = findViewById(R.id.rl_realname);

            tvBirth = (TextView) findViewById(R.id.tv_birthday);
            rlBith = findViewById(R.id.rl_birthday);

            tvSex = (TextView) findViewById(R.id.tv_sex);
            rlSex = findViewById(R.id.rl_sex);

            tvQrCode = (TextView) findViewById(R.id.tv_qr_code);
            divderQrCodeView = findViewById(R.id.divider_rl_qr_code);
            rlQrCode = findViewById(R.id.rl_qr_code);

            tvHospital = (TextView) findViewById(R.id.tv_hospital);
            rlHospital = findViewById(R.id.rl_hospital);

            babyIdCodeLayout = findViewById(R.id.rl_id_code);
            divderIdCodeView = findViewById(R.id.divider_rl_id_code);
            babyIdCodeView = (TextView) findViewById(R.id.tv_baby_id_code);

            tvQrCodeTitle = (TextView) findViewById(R.id.qr_code_title);

            sycBtn = findViewById(R.id.syc_btn);

            // Nickname, avatar and hospital listeners are set here for every child. Birthday, real
            // name and sex get listeners only in the unsynchronized branch of initBabyInfo.
            rlIcon.setOnClickListener(this);
            rlNickName.setOnClickListener(this);
            rlHospital.setOnClickListener(this);
            if (confirmBabyInfo) {
                findViewById(R.id.security_note).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.security_note).setVisibility(View.GONE);
            }
            setHeadImage();
        }
    }

    private void setHeadImage() {
        headView.setDefaultImageResource(R.drawable.avatar_camera);
        headView.setPostProcessor(new ImagePostProcessor());
        // The default image set here replaces the one set during view binding.
        headView.setImageUri(child.getHeadUrl());
    }

    private void initBabyInfo() {
        tvNickName.setText(!TextUtils.isEmpty(child.getNickName()) ? child.getNickName() : "添加昵称");
        tvRealName.setText(!TextUtils.isEmpty(child.getName()) ? child.getName() : "添加姓名");
        // Any gender value other than 1 is displayed as girl.
        if (child.getGender() == 1) {
            tvSex.setText(R.string.boy);
        } else {
            tvSex.setText(R.string.girl);
        }
        currentBirthday = DateUtils.convert(child.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd");
        tvBirth.setText(currentBirthday);

        // Synchronized children have read-only core fields. Arrows are removed and rows are made
        // unclickable. The ID and card-number rows appear only in this mode.
        if (child.isSynchronized()) {
            sycBtn.setVisibility(View.GONE);
            rlQrCode.setVisibility(View.VISIBLE);
            divderQrCodeView.setVisibility(View.VISIBLE);
            babyIdCodeLayout.setVisibility(View.VISIBLE);
            divderIdCodeView.setVisibility(View.VISIBLE);
            tvBirth.setCompoundDrawables(null, null, null, null);
            tvQrCode.setCompoundDrawables(null, null, null, null);
            tvRealName.setCompoundDrawables(null, null, null, null);
            tvSex.setCompoundDrawables(null, null, null, null);
            rlBith.setClickable(false);
            rlQrCode.setClickable(false);
            rlRealName.setClickable(false);
            rlSex.setClickable(false);
            rlHospital.setClickable(false);

            // Mask the middle of the ID number
            String idCode = child.getIdNumber();
            if (!StringUtils.isEmpty(idCode)) {
                StringBuilder idCodeBuilder = new StringBuilder(idCode);
                int len = idCodeBuilder.length();
                // IDs of 8 characters or fewer are shown unmasked. Longer IDs keep 4 characters at
                // each end and replace the middle with ten asterisks. An 18-character ID stays 18
                // long, while a 10-character ID grows to 18 because its 2 middle characters become
                // ten asterisks.
                if (idCodeBuilder.length() > 8) {
                    idCodeBuilder.replace(4, len - 4, "**********");
                    idCode = idCodeBuilder.toString();
                }
            }

            babyIdCodeView.setText(idCode);

            // The fchildno number takes priority over the imuno number. If neither exists, the row
            // is hidden, but its divider stays visible.
            if (child.isFchileno()) {
                tvQrCodeTitle.setText(R.string.baby_qr_num);
                tvQrCode.setText(child.getFchildno());
            } else if (child.isImuno()) {
                tvQrCodeTitle.setText(R.string.baby_vaccine_card_num);
                tvQrCode.setText(child.getImuno());
            } else {
                rlQrCode.setVisibility(View.GONE);
            }

            // In synchronized mode, the hospital row is tappable only when a hospital is set.
            // Without one, the text is hidden but still takes up space.
            if (child.getHospital() != null) {
                rlHospital.setClickable(true);
                tvHospital.setVisibility(View.VISIBLE);
                tvHospital.setText(child.getHospital().getName());
            } else {
                rlHospital.setClickable(false);
                tvHospital.setVisibility(View.INVISIBLE);
            }

        } else {
            // Unsynchronized children always show the hospital text, with a prompt when no
            // hospital is set. The sync button appears only if canScan allows it.
            tvHospital.setVisibility(View.VISIBLE);
            if (child.getHospital() != null) {
                tvHospital.setText(child.getHospital().getName());
            } else {
                tvHospital.setText(R.string.add_record_now);
            }
            if (child.canScan()) {
                sycBtn.setVisibility(View.VISIBLE);
            } else {
                sycBtn.setVisibility(View.GONE);
            }
            rlQrCode.setVisibility(View.GONE);
            divderQrCodeView.setVisibility(View.GONE);
            babyIdCodeLayout.setVisibility(View.GONE);
            divderIdCodeView.setVisibility(View.GONE);

            addTextViewRightArrow(tvBirth);
            addTextViewRightArrow(tvQrCode);
            addTextViewRightArrow(tvRealName);
            addTextViewRightArrow(tvSex);
            rlBith.setClickable(true);
            rlRealName.setClickable(true);
            rlSex.setClickable(true);
            rlHospital.setClickable(true);

            // Listeners are added again on every resume; setting the same listener again just
            // replaces the old one.
            rlBith.setOnClickListener(this);
            rlRealName.setOnClickListener(this);
            rlSex.setOnClickListener(this);
            rlHospital.setOnClickListener(this);
            sycBtn.setOnClickListener(this);
        }
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds. Without setBounds, the arrow would have
     * zero size and would not appear.
     */
    private void addTextViewRightArrow(TextView textView) {
        Drawable drawable = getResources().getDrawable(R.drawable.arrow_gray);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_icon:
                requestTakePhoto("选取宝宝头像", 1);
                break;
            case R.id.rl_nickname:
                ModifyBabyNameActivity.launchForModifyNickName(BabyInfoActivity.this, child.getId());
                break;
            case R.id.rl_realname:
                ModifyBabyNameActivity.launchForModifyRealName(BabyInfoActivity.this, child.getId());
                break;
            case R.id.rl_sex:
                ModifyBabySexActivity.launch(BabyInfoActivity.this, child.getId());
                break;
            case R.id.rl_birthday:
                showSelectDateDialog();
                break;
            case R.id.rl_hospital:
                // With no hospital yet, this opens the search screen. Otherwise it opens the
                // detail screen for the current hospital.
                if (child.getHospital() == null) {
                    SearchHospitalActivity.launch(BabyInfoActivity.this, child.getId());
                } else {
                    HospitalDetailActivity.launch(BabyInfoActivity.this, child.getId(), child.getHospital(), true);
                }
                break;
            case R.id.syc_btn:
                AddBabyInfoActivity.launchMatchBaby(BabyInfoActivity.this, child.getId(), "", child.getRegionId());
                break;
        }
    }

    private void showSelectDateDialog() {
        // The dialog and its listener are built once and then reused. The latest possible date is
        // one year after the moment of first creation.
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 1);
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

            datePickerDialog.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
                @Override
                public void onPickDate(Calendar calendar) {
                    // The picked date is formatted with a time part before being compared and
                    // sent. The server update runs only after the user accepts the confirm dialog.
                    final String dateStr = DateUtils.format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
                    if (!dateStr.equals(currentBirthday)) {
                        ConfirmDialog.show(BabyInfoActivity.this, R.string.change_baby_birthday_tips, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateBirth(dateStr);
                            }
                        });
                    }
                }
            });
        }
        // Parses currentBirthday by fixed positions: characters 0–3 are the year, 5–6 the month,
        // 8–9 the day. The month is reduced by 1 because Calendar months are zero-based, so
        // "-03-09" gives month index 2 and day 9. If parsing fails, the error is printed and the
        // picker opens at its own default date.
        try {
            int year = Integer.parseInt(currentBirthday.substring(0, 4));
            int month = Integer.parseInt(currentBirthday.substring(5, 7)) - 1;
            int day = Integer.parseInt(currentBirthday.substring(8, 10));

            datePickerDialog.setDate(year, month, day);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        datePickerDialog.show();
    }

    public void updateBirth(final String dateStr) {
        ApiRequests.updateChildBirthday(BabyInfoActivity.this, child.getId(), dateStr, new ApiCallback<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                // The server accepted the change. Display and local state are updated only at this
                // point, with the shown value cut back to "yyyy-MM-dd". A source type of 0 also
                // triggers a forced sync of the child info.
                currentBirthday = DateUtils.convert(dateStr, "yyyy-MM-dd", "yyyy-MM-dd");
                tvBirth.setText(currentBirthday);
                child.setBirthday(dateStr);
                child.saveSelf();
                if (child.getSrcType() == 0) {
                    child.forceSyncChildInfo();
                }
            }

            @Override
            public void onError(ApiError error) {
                super.onError(error);
            }
        });
    }

    @Override
    protected void onPhotoTake(String selectedFile) {
        File avatarFile = new File(selectedFile);
        // A path that does not point to an existing file is ignored, and no upload or dialog
        // starts.
        if (avatarFile.exists()) {
            selectHeadIconUri = Uri.fromFile(avatarFile).toString();
            headView.setPostProcessor(new ImagePostProcessor());
            uploadImage(selectedFile);
        }
    }

    private void uploadImage(String path) {
        if (uploadDialog == null) {
            uploadDialog = new LoadingDialog(this);
            // The dialog cannot be cancelled, so the user cannot interact with the screen until a
            // callback dismisses it.
            uploadDialog.setCanceledOnTouchOutside(false);
            uploadDialog.setCancelable(false);
        }
        uploadDialog.show();

        ImageUploader uploader = new ImageUploader();
        uploader.addFile(path);
        uploader.setUploadCallback(new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(List<String> list, String domain) {
                // Only one file was added, so only the first returned key is used.
                String key = list.get(0);
                updateChildHeadUrl(key, domain);
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.show(R.string.upload_avatar_failed);
                selectHeadIconUri = null;
                uploadDialog.dismiss();
            }
        });
        uploader.startUpload();
    }

    final void updateChildHeadUrl(final String headFile, final String domain) {
        // This is the second step of the avatar flow. The dialog from uploadImage stays open until
        // this request completes.
        ApiRequests.updateChildHead(null, child.getId(), headFile, new ApiCallback<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                // The stored URL is the domain and the key joined by "/"; domain D and key K give
                // "D/K".
                child.setHeadUrl(domain + "/" + headFile);
                child.saveSelf();
                child.sentChildInfoEvent(2);

                // The local file is shown when available, which spares a fetch of the remote image
                // the server was just told about.
                if (selectHeadIconUri != null) {
                    headView.setImageUri(selectHeadIconUri);
                } else {
                    headView.setImageUri(child.getHeadUrl());
                }
                selectHeadIconUri = null;
                uploadDialog.dismiss();
            }

            @Override
            public void onError(ApiError error) {
                super.onError(error);
                selectHeadIconUri = null;
                uploadDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog that is still showing if the activity is destroyed during an upload.
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }

    }

    public static void launchByBabyId(Context context, Long childId) {
        // A null id starts nothing.
        if (childId != null) {
            Intent intent = new Intent(context, BabyInfoActivity.class);
            intent.putExtra("child_id", childId);
            context.startActivity(intent);
        }
    }

}
