/*
 * Profile screen that shows the current account's nickname, user code, avatar, WeChat binding,
 * gender, region, birthday and introduction, and lets each be edited. onResume rereads every value
 * from the AccountManager user, so changes made on other screens appear on return. Most edits
 * follow one path: a picker or dialog, a UserApi call, then on success the value is stored on the
 * local user, points are added and the matching refresh method redraws only that row. Avatar
 * changes go through the inherited photo picking, an upload, then an avatar update. WeChat binding
 * uses ShareManager authorization, which needs onActivityResult forwarded to it.
 */
package com.evrodor.module.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.CheckDialog;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBBindAccount;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.module.base.model.vo.UserInfo;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.module.base.widget.AreaPickerDialog;
import com.evrodor.module.base.widget.ClickableLinkSpan;
import com.evrodor.module.setting.ui.EditIntroductionActivity;
import com.evrodor.yeemiao.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import ics.datepicker.DatePickerDialog;
import ics.datepicker.SimplePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(path = "/login/activity/user_info")
public class UserInfoActivity extends PhotoPickActivity implements View.OnClickListener {
    private RemoteImageView avatarView;
    private TextView nicknameView;
    private TextView userCodeView;
    private View wechatRow;
    private TextView wechatBindText;
    private TextView regionView;
    private TextView genderView;
    private TextView birthdayView;
    private TextView introductionView;
    /**
     * Last birthday shown, in yyyy-MM-dd form; chooseBirthday parses it to preset the date picker.
     */
    private String birthday;
    /**
     * Array position equals the stored gender value, so 0 shows the first label and 1 the second;
     * refreshGender and the gender picker both depend on this order.
     */
    private String[] genderOptions = new String[]{"女", "男"};
    /**
     * Created on first use and reused afterwards.
     */
    private DatePickerDialog birthdayPicker;
    private SimplePickerDialog genderPicker;
    /**
     * Set by refreshWeChatBinding; null means no bound account, and onClick uses that to choose
     * between binding and unbinding. It is only updated when the register type is not 3.
     */
    private DBBindAccount boundWeChatAccount;


    /**
     * True from the start of WeChat authorization until its success or result callback, so
     * onResume can hide the loading indicator if the user comes back without either callback
     * having run.
     */
    private boolean awaitingWeChatAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("个人资料");
        setContentView(R.layout.dh);
        avatarView = (RemoteImageView) findViewById(R.id.r1);
        nicknameView = (TextView) findViewById(R.id.am8);
        userCodeView = (TextView) findViewById(R.id.am7);
        wechatRow = findViewById(R.id.amv);
        wechatBindText = (TextView) findViewById(R.id.amj);
        regionView = (TextView) findViewById(R.id.al6);
        genderView = (TextView) findViewById(R.id.ajx);
        birthdayView = (TextView) findViewById(R.id.aj6);
        introductionView = (TextView) findViewById(R.id.ak4);
        // Seven views send their clicks to onClick, which dispatches on the view id; amv is also
        // the row refreshWeChatBinding shows or hides.
        findViewById(R.id.a_p).setOnClickListener(this);
        findViewById(R.id.amr).setOnClickListener(this);
        findViewById(R.id.amv).setOnClickListener(this);
        findViewById(R.id.amo).setOnClickListener(this);
        findViewById(R.id.amt).setOnClickListener(this);
        findViewById(R.id.amn).setOnClickListener(this);
        findViewById(R.id.amq).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume rather than only in onCreate picks up edits made in the
        // nickname and introduction screens started from here.
        refreshUserInfo();
        // Only the loading indicator is hidden here; the flag itself stays set until an
        // authorization callback clears it.
        if (awaitingWeChatAuth) {
            hideLoading();
        }
    }

    private void refreshUserInfo() {
        nicknameView.setText(AccountManager.getInstance().getUser().getDisplayName());
        // A null or empty user code hides the whole amu row; nothing on this screen makes it
        // visible again.
        if (TextUtils.isEmpty(AccountManager.getInstance().getUser().getUserCode())) {
            findViewById(R.id.amu).setVisibility(View.GONE);
        } else {
            userCodeView.setText(AccountManager.getInstance().getUser().getUserCode());
        }
        avatarView.loadUrl(AccountManager.getInstance().getUser().getDisplayAvatar(), R.drawable.s7);
        // A null introduction leaves whatever text the view already had.
        if (AccountManager.getInstance().getUser().getIntroduction() != null) {
            introductionView.setText(AccountManager.getInstance().getUser().getIntroduction());
        }
        refreshWeChatBinding();
        refreshGender();
        refreshRegion();
        refreshBirthday();
    }

    private void refreshWeChatBinding() {
        if (AccountManager.getInstance().getUser().getRegisterType() != 3) {
            //非微信注册的用户显示微信绑定布局
            wechatRow.setVisibility(View.VISIBLE);
            boundWeChatAccount = AccountManager.getInstance().getUser().getBindWeiXinAccount();
            if (boundWeChatAccount != null) {
                wechatBindText.setText(boundWeChatAccount.getBindAccountName());
            } else {
                wechatBindText.setText("绑定后可用微信登录");
            }
        } else {
            wechatRow.setVisibility(View.GONE);
        }
    }

    private void refreshGender() {
        int gender = AccountManager.getInstance().getUser().getGender();
        // Values outside the array, such as -1, clear the text; gender 1 shows genderOptions[1].
        if (gender < 0 || gender >= genderOptions.length) {
            genderView.setText(null);
        } else {
            genderView.setText(genderOptions[gender]);
        }
    }

    private void refreshBirthday() {
        if (AccountManager.getInstance().getUser().getBirthday() != null) {
            // The stored value is passed through DateUtils2 with the same input and output
            // pattern, and the result is both shown and kept in birthday for the picker.
            birthday = DateUtils2.convertDateFormat(AccountManager.getInstance().getUser().getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd");
            birthdayView.setText(birthday);
        } else {
            birthdayView.setText(null);
        }
    }

    private void refreshRegion() {
        // A region id of -1 means none is set, and the text is cleared.
        if (AccountManager.getInstance().getUser().getRegionId() != -1L) {
            StringBuilder builder = new StringBuilder();
            // Builds at most three levels with the innermost last, joined by two spaces: an area C
            // whose parent is B and grandparent A gives "A  B  C". An unknown area leaves empty
            // text, and a missing parent stops the walk.
            DBArea area = RegionDataLoader.getInstance().getArea(Long.valueOf(AccountManager.getInstance().getUser().getRegionId()));
            if (area != null) {
                builder.append(area.getName());
                DBArea parent = RegionDataLoader.getInstance().getArea(area.getParentId());
                if (parent != null) {
                    // Inserting at position 0, separator first and then name, puts the parent name
                    // in front of the separator.
                    builder.insert(0, "  ");
                    builder.insert(0, parent.getName());
                    area = parent;
                    parent = RegionDataLoader.getInstance().getArea(area.getParentId());
                    if (parent != null) {
                        builder.insert(0, "  ");
                        builder.insert(0, parent.getName());
                    }
                }
            }
            regionView.setText(builder.toString());
        } else {
            regionView.setText(null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a_p) {
            finishPick();
        } else if (id == R.id.amr) {
            startActivity(new Intent(this, ModifyUserNicknameActivity.class));
        } else if (id == R.id.amv) {
            //绑定/解绑微信
            if (boundWeChatAccount != null) {
                unbindWeChat();
            } else {
                bindWeChat();
            }
        } else if (id == R.id.amo) {
            chooseGender();
        } else if (id == R.id.amt) {
            chooseRegion();
        } else if (id == R.id.amn) {
            chooseBirthday();
        } else if (id == R.id.amq) {
            startActivity(new Intent(this, EditIntroductionActivity.class));
        }
    }

    private void chooseRegion() {
        // The picker opens on the current region id, which may be -1. Only the innermost area's id
        // is sent and stored; the province and city arguments are not used.
        AreaPickerDialog.show(this, false, Long.valueOf(AccountManager.getInstance().getUser().getRegionId()), null, new AreaPickerDialog.OnAreaSelectListener() {
            @Override
            public void onAreaSelected(final DBArea province, DBArea city, final DBArea area) {
                showLoading();
                UserApi.updateRegion(UserInfoActivity.this, area.getId(), new TypedApiCallback<UserInfo>() {

                    // Shared by both success callbacks, so the local user and the points update
                    // even when the activity is finishing; only the full onSuccess touches views.
                    void saveRegion(ApiResponse<UserInfo> response) {
                        PointRepository.getInstance().addPoints(34);
                        AccountManager.getInstance().getUser().storeRegionId(area.getId());
                    }

                    @Override
                    public void onSuccess(ApiResponse<UserInfo> response) {
                        saveRegion(response);
                        refreshRegion();
                        hideLoading();
                    }

                    @Override
                    public void onSuccessWhenActivityFinishing(ApiResponse<UserInfo> response) {
                        saveRegion(response);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        // The base error handling is kept; the only addition is hiding the loading
                        // indicator.
                        super.onError(exception);
                        hideLoading();
                    }
                });
            }
        });
    }

    private void chooseGender() {
        // The current gender becomes the initial picker position. showGenderPicker ignores 0 and
        // out-of-range values, leaving the first entry selected.
        final int gender = AccountManager.getInstance().getUser().getGender();
        showGenderPicker("请选择性别", gender, genderOptions, new SimplePickerDialog.OnSelectListener() {
            @Override
            public void onSelect(SimplePickerDialog dialog, final int index) {
                showLoading();
                // The picker position is sent and stored as the gender value, which works because
                // the labels passed in are genderOptions.
                UserApi.updateGender(UserInfoActivity.this, index, new TypedApiCallback<UserInfo>() {
                    @Override
                    public void onSuccess(ApiResponse<UserInfo> response) {
                        saveGender(response);
                        refreshGender();
                        hideLoading();
                    }

                    void saveGender(ApiResponse<UserInfo> response) {
                        AccountManager.getInstance().getUser().storeGender(index);
                        PointRepository.getInstance().addPoints(34);
                    }

                    @Override
                    public void onSuccessWhenActivityFinishing(ApiResponse<UserInfo> response) {
                        saveGender(response);
                    }

                    @Override
                    public void onError(ApiException exception) {
                        super.onError(exception);
                        hideLoading();
                    }
                });
            }
        });
    }

    /**
     * A confirmation dialog comes first, and no request is made until it is confirmed. Confirming
     * shows loading and calls AccountManager with the bound account's identifier; success toasts
     * and redraws the WeChat row from the current user, and failure shows the returned message.
     */
    private void unbindWeChat() {
        DialogListener.DialogCallback dialogCallback = new DialogListener.DialogCallback() {
            @Override
            public boolean onConfirm() {
                showLoading();
                AccountManager.getInstance().requestSmsCode(boundWeChatAccount.getBindAccount(), new ResultCallback<Void>() {

                    @Override
                    public void onSuccess(int what, Void data, boolean isCache) {
                        hideLoading();
                        ToastUtils.showToast("解绑微信成功");
                        refreshWeChatBinding();
                    }

                    @Override
                    public void onFail(int what, String errorMsg) {
                        hideLoading();
                        ToastUtils.showToast(errorMsg);
                    }
                });
                return super.onConfirm();
            }
        };
        IconTextDialog.present(this, getString(R.string.rl)
                , "确定", "取消", dialogCallback);
    }

    /**
     * onStart sets awaitingWeChatAuth and shows loading. onAuthSuccess clears the flag and
     * registers the returned userId and nickname through AccountManager; success adds 5 points and
     * redraws the row. onResult also clears the flag and hides loading, toasting only when
     * authorization failed.
     */
    private void bindWeChat() {
        ShareManager.getInstance().authorize(this, SHARE_MEDIA.WEIXIN, new ShareManager.ShareCallback() {

            @Override
            public void onStart() {
                awaitingWeChatAuth = true;
                showLoading();
            }

            @Override
            public void onAuthSuccess(String userId, String nickName, String accessToken,
                                      String expiredAt, SHARE_MEDIA platform) {
                awaitingWeChatAuth = false;
                AccountManager.getInstance().registerAccount(userId, nickName, new ResultCallback<Void>() {
                    @Override
                    public void onSuccess(int what, Void data, boolean isCache) {
                        hideLoading();
                        ToastUtils.showToast("绑定微信成功");
                        PointRepository.getInstance().addPoints(5);
                        refreshWeChatBinding();
                    }

                    @Override
                    public void onFail(int what, String errorMsg) {
                        hideLoading();
                        ToastUtils.showToast(errorMsg);
                    }
                });
            }

            @Override
            public void onResult(SHARE_MEDIA platform, boolean isSuccess) {
                awaitingWeChatAuth = false;
                hideLoading();
                if (!isSuccess) {
                    ToastUtils.showToast(R.string.si);
                }
            }
        });
    }

    private void chooseBirthday() {
        // The dialog is built once, so its listener and maximum date are fixed at first use.
        if (birthdayPicker == null) {
            birthdayPicker = new DatePickerDialog(this);
            Calendar calendar = Calendar.getInstance();
            // The latest selectable date is the moment the dialog was first created, which rules
            // out future birthdays.
            birthdayPicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            birthdayPicker.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
                @Override
                public void onPickDate(Calendar date) {
                    final Date birthDate = date.getTime();
                    // The first element of the date difference is compared with 14. Below that,
                    // the update waits for the guardian consent dialog; otherwise it is saved
                    // right away.
                    int[] result = DateUtils2.getDateDifference(birthDate, new Date());
                    if (result[0] < 14) {//只要满14周岁就取消弹窗提示
                        showConsentDialog(new ConsentCallback() {
                            @Override
                            public void onConsent() {
                                updateBirthday(birthDate);
                            }
                        });
                    } else {
                        updateBirthday(birthDate);
                    }
                }
            });
        }
        // Presets the picker from the yyyy-MM-dd string: "2015-03-09" gives year 2015, month 3
        // passed as 2 because the picker's months start at 0, and day 9. Any parse or index
        // failure is caught and logged, leaving the picker at its previous or default date.
        try {
            if (birthday != null) {
                int year = Integer.parseInt(birthday.substring(0, 4));
                int month = Integer.parseInt(birthday.substring(5, 7));
                int day = Integer.parseInt(birthday.substring(8, 10));
                birthdayPicker.setDate(year, month - 1, day);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        birthdayPicker.show();
    }

    /**
     * The new value is formatted with a time part. Unlike the other edits, this callback overrides
     * neither onSuccessWhenActivityFinishing nor onError and shows no loading indicator.
     */
    private void updateBirthday(Date birthDate) {
        final String formatted = DateUtils2.formatDate(birthDate,
                "yyyy-MM-dd HH:mm:ss");
        if (!formatted.equals(birthday)) {
            UserApi.updateBirthday(this, formatted, new TypedApiCallback<UserInfo>() {
                @Override
                public void onSuccess(ApiResponse<UserInfo> response) {
                    saveBirthday(response);
                    refreshBirthday();
                }

                void saveBirthday(ApiResponse<UserInfo> response) {
                    PointRepository.getInstance().addPoints(34);
                    AccountManager.getInstance().getUser().storeBirthday(formatted);
                }
            });
        }
    }

    /**
     * 未满14周岁时的监护人同意弹窗
     */
    private void showConsentDialog(final ConsentCallback callback) {

        // A one-element array lets the anonymous checkbox listener change a value that onConfirm
        // reads later; it starts unchecked.
        final boolean[] agreePrivacy = {false};
        CheckDialog.CheckBuilder builder = new CheckDialog.CheckBuilder(this);
        builder.setMessage("根据监管要求，您需获得监护人同意后方可使用小豆苗服务。如已获得监护人同意，请点击下方“确定”按钮。");
        builder.setLinkText(privacyAgreementText()).setCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                agreePrivacy[0] = b;
            }
        }).setChecked(agreePrivacy[0]).setConfirmText("确定").setCancelText("不同意")
                .setCancelable(false).setButtons(3)
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        // Confirming with the box unchecked only shows a toast.
                        // callback.onConsent, and with it the birthday update, runs only once the
                        // box is checked.
                        if (!agreePrivacy[0]) {
                            ToastUtils.showToast("请阅读并同意小豆苗《儿童隐私政策》");
                            return true;
                        }
                        callback.onConsent();
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        // Declining shows a toast and never calls the consent callback, so the
                        // birthday stays unchanged.
                        ToastUtils.showToast("未满14周岁请先获得监护人同意再使用");
                        return super.onCancel();
                    }
                });
        builder.build().show();
    }

    /**
     * The span runs from the start of the bracketed title to the end of the text. Because the
     * title ends the string, that range covers exactly the title.
     */
    private CharSequence privacyAgreementText() {
        String text = "我已阅读并同意小豆苗《儿童隐私政策》";
        SpannableString spannableString = new SpannableString(text);
        String key = "《儿童隐私政策》";
        int keyStart = text.indexOf(key);
        spannableString.setSpan(new ClickableLinkSpan(privacyClickListener),
                keyStart, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Opens the child privacy policy URL in a web page titled from a string resource.
     */
    private View.OnClickListener privacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebNavigator.open(UserInfoActivity.this, UserApi.getChildPrivacyPolicyUrl(),
                    UserInfoActivity.this.getString(R.string.jn), false);
        }
    };

    /**
     * One dialog is reused, so only the title from the first call is used. The listener is
     * detached while the position and adapter are reset, and the new listener is attached only
     * once the picker is set up.
     */
    private void showGenderPicker(String title, int index, String[] labels,
                                  SimplePickerDialog.OnSelectListener onOptionSelectListener) {
        if (genderPicker == null) {
            genderPicker = new SimplePickerDialog(this, title);
        }
        genderPicker.setSelectListener(null);
        genderPicker.setCurrent(0);
        genderPicker.setDataAdapter(new SimplePickerDialog.StringAdapter(labels));
        // An index of 0 or one outside the labels leaves position 0; gender -1, for example,
        // preselects the first label.
        if (index > 0 && index < labels.length) {
            genderPicker.setCurrent(index);
        }
        genderPicker.setSelectListener(onOptionSelectListener);
        genderPicker.show();
    }

    @Override
    public void onPhotosPicked(int requestCode, ArrayList<PhotoItem> photos) {
        // Only the first photo is used, and it must be an existing regular file; otherwise nothing
        // happens and no loading is shown.
        if (photos != null && photos.size() > 0) {
            String path = photos.get(0).path;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                uploadAvatar(path);
            }
        }
    }

    /**
     * The loading shown here stays up until updateAvatar's reply or an upload failure hides it.
     */
    private void uploadAvatar(final String file) {
        showLoading();
        ImageUploader uploader = new ImageUploader("user");
        uploader.addPath(file);
        uploader.setCallback(new BaseImageUploader.UploadCallback() {
            @Override
            public void onSuccess2(String absPath, List<String> paths) {
                // The first uploaded key becomes the new avatar.
                String avatarKey = paths.get(0);
                updateAvatar(avatarKey);
            }

            @Override
            public void onFailure(String file) {
                // The failure message depends on whether a network is available.
                if (NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.rr);
                } else {
                    ToastUtils.showToast(R.string.ks);
                }
                hideLoading();
            }
        });
        uploader.start2();
    }

    private void updateAvatar(String avatarKey) {
        UserApi.updateAvatar(null, avatarKey, new TypedApiCallback<UserInfo>() {
            @Override
            public void onSuccess(ApiResponse<UserInfo> response) {
                saveAvatar(response);
                // Loads getAvatar rather than getDisplayAvatar, which refreshUserInfo uses.
                avatarView.loadUrl(AccountManager.getInstance().getUser().getAvatar(), R.drawable.s7);
                hideLoading();
            }

            // Points are added on every success, but the stored avatar changes only when the
            // response has data; otherwise the old avatar is reloaded.
            void saveAvatar(ApiResponse<UserInfo> response) {
                PointRepository.getInstance().addPoints(34);
                if (response.getData() != null) {
                    AccountManager.getInstance().getUser().storeAvatar(response.getData().avatar);
                }
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<UserInfo> response) {
                saveAvatar(response);
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so ShareManager receives the WeChat authorization result.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Run only after the guardian consent dialog is confirmed with the privacy box checked.
     */
    interface ConsentCallback {

        void onConsent();
    }
}
