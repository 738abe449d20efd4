/*
 * Shows one child of the signed-in user and lets the user edit it, reading the cached child record
 * picked by the "childId" intent extra. onResume redraws every field through refreshChildInfo.
 * That method picks a read-only layout for synchronized children, or an editable layout with a
 * sync or share button. Taps go through onClick to editor screens, the birthday picker or the
 * photo-upload chain (onPhotosPicked → uploadHeadImage → updateHeadUrl → local save). Two
 * self-reposting 3-second polls share the handler: one checks for wait-sign data while the screen
 * is resumed. The other queues incoming share requests in pendingVchildren and shows them one
 * dialog at a time, gated by the applying flag.
 */
package com.evrodor.module.child.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultGetApplyVchild;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.service.badge.BadgeService;
import com.evrodor.module.base.model.service.child.ChildApi;
import com.evrodor.module.base.model.service.sign.SignService;
import com.evrodor.module.base.model.service.user.UserService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.WaitSignData;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.module.base.router.ChildRegisterNavigator;
import com.evrodor.module.base.router.HospitalNavigator;
import com.evrodor.module.base.router.WaitSignNavigator;
import com.evrodor.module.base.upload.ImageUploader;
import com.evrodor.module.base.upload.Uploader;
import com.evrodor.module.base.widget.ChildQrcodeView;
import com.evrodor.yeemiao.R;

import ics.datepicker.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Registered under this router path so other modules can open the screen by path as well as
 * through launch.
 */
@Route(path = "/child/activity/child_info")
public class BabyInfoActivity extends PhotoPickActivity implements View.OnClickListener {


    /**
     * Read from the intent with -1 as the default when the extra is missing; every child lookup
     * and API call on this screen uses it.
     */
    private long childId;

    private ChildQrcodeView qrcodeView;

    private RemoteImageView headImage;

    private TextView nickNameText;

    private TextView realNameText;
    private View realNameLayout;
    private TextView birthdayText;
    private View birthdayLayout;
    private TextView sexText;
    private View sexLayout;
    private TextView hospitalText;
    private View hospitalLayout;
    private TextView codeText;
    private View codeLayout;
    private TextView codeTitle;
    
    private View idCodeLayout;
    private TextView idCodeText;
    
    private RoundRectTextView sycButton;
    private ImageView securityEyes;
    /**
     * Flipped by each tap on securityEyes; it picks both the eye icon and whether codeText uses a
     * masked password input type.
     */
    private boolean codeHidden = true;
    private View yeeCodeLayout;
    private TextView yeeCodeText;
    private ImageView securityYeeEyes;
    /**
     * Same role as codeHidden, but for yeeCodeText and securityYeeEyes.
     */
    private boolean yeeCodeHidden = true;
    
    /**
     * Cached birthday text of the shown child; showBirthdayPicker parses its leading "yyyy-MM-dd"
     * characters to preset the picker.
     */
    private String birthday;
    /**
     * Created lazily on the first birthday tap and reused afterwards, so its max date and listener
     * are set only once.
     */
    private DatePickerDialog datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info);
        setTitle(R.string.baby_info_title);
        childId = getIntent().getLongExtra("childId", -1L);
        // An id the user does not own, including the -1 default, closes the screen and returns
        // before initViews, so no views are bound.
        if (!UserService.get().getUser().hasChild(childId)) {
            finish();
            return;
        }
        // Deleting asks for confirmation first; success shows a toast and closes the screen,
        // failure shows the server message and keeps the screen open.
        addActionButton(new ActionBarHost.ActionButton("删除宝宝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEventWithValue("mine_baby_delete_c", childId);
                ConfirmDialog.show(BabyInfoActivity.this, R.string.del_babay_tip, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        BabyInfoActivity.this.showLoading();
                        UserService.get().deleteChild(childId, new DataCallback<Void>() {
                            @Override
                            public void onSuccess(int code, Void data, boolean updated) {
                                BabyInfoActivity.this.hideLoading();
                                ToastUtils.show(R.string.del_baby_success);
                                finish();
                            }

                            @Override
                            public void onFail(int code, String message) {
                                ToastUtils.show(message);
                                BabyInfoActivity.this.hideLoading();
                            }
                        });
                    }
                });
            }
        }));
        initViews();
        recordEvent("index_baby_view_v", null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume, so edits made in the editor screens opened from onClick show up
        // on return.
        refreshChildInfo();
        // Comes after the redraw and starts the wait-sign poll; onPause undoes it with markPaused.
        markResumed();
    }

    /**
     * Gate for the wait-sign poll: scheduleSignCheck posts waitSignTask only while this is true,
     * and otherwise removes any pending run.
     */
    private boolean resumed;

    @Override
    protected void onPause() {
        super.onPause();
        // Clears shareVisible so processShareRequests stops reposting the share poll; a run
        // already posted can still fire once, but it does not post itself again.
        stopShareCheck();
        markPaused();
    }

    private void initViews() {
        qrcodeView = (ChildQrcodeView) findViewById(R.id.qrcodeView);
        qrcodeView.setDefaultQRcodeResouce(R.drawable.icon_qrcode_default);
        headImage = (RemoteImageView) findViewById(R.id.head);
        
        idCodeLayout = findViewById(R.id.rl_id_code);
        idCodeText = (TextView) findViewById(R.id.tv_baby_id_code);
        nickNameText = (TextView) findViewById(R.id.nick_name);
        realNameLayout = findViewById(R.id.rl_realname);
        realNameText = (TextView) findViewById(R.id.baby_real_name);
        birthdayLayout = findViewById(R.id.rl_birthday);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        sexLayout = findViewById(R.id.rl_sex);
        sexText = (TextView) findViewById(R.id.tv_sex);
        hospitalLayout = findViewById(R.id.rl_hospital);
        hospitalText = (TextView) findViewById(R.id.tv_hospital);
        codeLayout = findViewById(R.id.rl_code);
        codeText = (TextView) findViewById(R.id.tv_code);
        codeTitle = (TextView) findViewById(R.id.code_title);
        securityEyes = (ImageView) findViewById(R.id.security_eyes);
        yeeCodeLayout = findViewById(R.id.rl_yee_code);
        yeeCodeText = (TextView) findViewById(R.id.tv_yee_code);
        securityYeeEyes = (ImageView) findViewById(R.id.security_yee_eyes);
        sycButton = (RoundRectTextView) findViewById(R.id.syc_btn);
        
        View tip = findViewById(R.id.tip);

        findViewById(R.id.rl_icon).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        sycButton.setOnClickListener(this);
        securityEyes.setOnClickListener(this);
        securityYeeEyes.setOnClickListener(this);

        // The hint view shows only when the caller passed confirm_baby_info as true.
        tip.setVisibility(getIntent().getBooleanExtra("confirm_baby_info", false) ? View.VISIBLE : View.GONE);
    }
    
    /**
     * One share-poll step. Non-empty results join the queue, and processShareRequests runs on
     * success and on error alike, so the loop either shows a dialog or posts itself again.
     */
    private Runnable applyPollTask = new Runnable() {
        @Override
        public void run() {
            ChildApi.getApplyVchildList(BabyInfoActivity.this, new TypedApiCallback<List<ResultGetApplyVchild>>() {
                @Override
                public void onSuccess(ApiResponse<List<ResultGetApplyVchild>> response) {
                    List<ResultGetApplyVchild> vchildren = response.getData();
                    if (vchildren != null && vchildren.size() > 0) {
                        pendingVchildren.addAll(vchildren);
                    }
                    processShareRequests();
                }

                @Override
                public void onError(ApiException error) {
                    processShareRequests();
                }
            });
        }
    };
    
    /**
     * True only while the unsynchronized share layout is in use and the screen has not been
     * paused; processShareRequests polls only while it is set.
     */
    private boolean shareVisible = false;

    private void startShareCheck() {
        shareVisible = true;
        processShareRequests();
    }
    
    private void stopShareCheck() {
        shareVisible = false;
        processShareRequests();
    }

    // Polls for share requests while none are queued; otherwise shows the next queued request.
    private void processShareRequests() {
        // Example: queue empty, not applying, shareVisible true → repost after 3000 ms. Queue of
        // two, not applying → show the first; the second waits until respondToShare clears
        // applying and calls this again.
        boolean shouldPoll = (pendingVchildren == null || pendingVchildren.size() <= 0) && !applying && shareVisible;
        if (shouldPoll) {
            // Removing the task before posting it keeps at most one share poll pending, even when
            // several callbacks call this method.
            removeTask(applyPollTask);
            postTaskDelayed(applyPollTask, 3000);
        } else if (pendingVchildren != null && pendingVchildren.size() > 0 && !applying) {
            final ResultGetApplyVchild applyVchild = pendingVchildren.get(0);
            // Taken off the queue before the dialog opens, so a later call cannot show the same
            // request twice.
            pendingVchildren.remove(0);

            showShareConfirmDialog(applyVchild);

            // No polling while a dialog is open; respondToShare restarts the cycle once the user
            // answers.
            removeTask(applyPollTask);
        }
    }

    /**
     * One wait-sign check. Data found opens the wait-sign screen and stops further checks through
     * markPaused; no data or a failure reschedules, which posts again only while resumed.
     */
    private Runnable waitSignTask = new Runnable() {
        @Override
        public void run() {
            SignService.get().loadWaitSignData(Long.valueOf(childId), null, true, new DataCallback<WaitSignData>() {
                @Override
                public void onSuccess(int code, WaitSignData data, boolean updated) {
                    if (data != null) {
                        WaitSignNavigator.open(BabyInfoActivity.this, childId, data.hospitalId, data);
                        markPaused();
                    } else {
                        scheduleSignCheck();
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    scheduleSignCheck();
                }
            });
        }
    };

    private void markResumed() {
        resumed = true;
        scheduleSignCheck();
    }

    private void markPaused() {
        resumed = false;
        scheduleSignCheck();
    }

    private void scheduleSignCheck() {
        if (!resumed) {
            removeTask(waitSignTask);
        } else {
            postTaskDelayed(waitSignTask, 3000);
        }
    }

    /**
     * Set from the moment a share dialog opens until the server answers respondToShare; while it
     * is set, processShareRequests neither polls nor opens another dialog.
     */
    private volatile boolean applying = false;
    /**
     * A null id does nothing; otherwise the screen opens with the id in the "childId" extra that
     * onCreate checks.
     */
    public static void launch(Context context, Long childId) {
        if (childId != null) {
            Intent intent = new Intent(context, BabyInfoActivity.class);
            intent.putExtra("childId", childId);
            context.startActivity(intent);
        }
    }

    private void showShareConfirmDialog(final ResultGetApplyVchild applyVchild) {
        // Set before the dialog shows, so any processShareRequests call arriving meanwhile leaves
        // the queue alone.
        applying = true;
        Analytics.onEvent("babydetails_sharebaby_s");
        // The dialog cannot be cancelled, so the request is settled only by the confirm button
        // (action 1) or the refuse button (action 2).
        new ConfirmDialog.Builder(BabyInfoActivity.this)
                .setMessage((CharSequence) (applyVchild.applyUserNickname + "(ID:" + applyVchild.applyUserId + ")请求同步当前宝宝，是否确认同步?"))
                .setPositiveText("确认").setNegativeText("拒绝").setCancelable(false)
                .setButtonStyle(R.style.RoundRectTextView_Theme_HollowCarved_Circle_Button)
                .setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Analytics.trackEventWithTwoValues("babydetails_sharebaby_confirm_c", null, null);
                        respondToShare(applyVchild, 1);
                    }

                    @Override
                    public void onCancel() {
                        Analytics.trackEventWithTwoValues("babydetails_sharebaby_refuse_c", null, null);
                        respondToShare(applyVchild, 2);
                    }
                }).build().show();
    }

    /**
     * FIFO queue of share requests: applyPollTask appends to it and processShareRequests takes
     * from index 0.
     */
    List<ResultGetApplyVchild> pendingVchildren = new ArrayList<>();
    
    // action: 1 accepts the request, 2 refuses it
    private void respondToShare(final ResultGetApplyVchild vchild, final int action) {
        // On success and on failure alike, applying is cleared and processShareRequests runs, so
        // either the next queued request shows or polling resumes.
        ChildApi.handleApplyVchild(this, vchild.applyUserId, vchild.vchildId, action, new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                // Only a refusal gets a toast; an accepted request gives no extra feedback here.
                if (action == 2) {
                    ToastUtils.show("已拒绝");
                }
                applying = false;
                processShareRequests();
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                applying = false;
                processShareRequests();
            }
        });
    }

    private void refreshChildInfo() {
        // A child missing from the cache leaves every view as it was.
        Child child = UserService.get().getUser().getChild(childId);
        if (child != null) {
            qrcodeView.setChildId(childId);
            headImage.setDrawableTransitionOptions(null);
            headImage.load(child.getHeadUrl(), child.getDefaultHeadIcon());
            nickNameText.setText(!TextUtils.isEmpty(child.getNickName()) ? child.getNickName() : "添加昵称");
            realNameText.setText(!TextUtils.isEmpty(child.getName()) ? child.getName() : "添加姓名");
            // Gender 1 shows boy; any other value, 0 included, shows girl.
            if (child.getGender() == 1) {
                sexText.setText(R.string.boy);
            } else {
                sexText.setText(R.string.girl);
            }
            // Kept in a field so the birthday picker can later preset itself from this text.
            this.birthday = DateUtils2.convertDateFormat(child.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd");
            birthdayText.setText(birthday);
            
            // The code row appears only when the child has a non-empty code; otherwise it is
            // hidden entirely.
            if (!TextUtils.isEmpty(child.getVchildCode())) {
                yeeCodeLayout.setVisibility(View.VISIBLE);
                yeeCodeText.setText(child.getVchildCode());
            } else {
                yeeCodeLayout.setVisibility(View.GONE);
            }
            
            // Synchronized children get a read-only view: arrows are cleared and rows disabled.
            // The name row is re-enabled when editSyncChildNameable allows it, and the hospital
            // row when a hospital is set.
            if (child.isSynchronized()) {
                findViewById(R.id.syc_layout).setVisibility(View.GONE);

                codeLayout.setVisibility(View.VISIBLE);
                idCodeLayout.setVisibility(View.GONE);

                birthdayText.setCompoundDrawables(null, null, null, null);
                sexText.setCompoundDrawables(null, null, null, null);

                birthdayLayout.setClickable(false);
                codeLayout.setClickable(false);
                sexLayout.setClickable(false);
                hospitalLayout.setClickable(false);

                if (child.editSyncChildNameable()) {
                    realNameLayout.setClickable(true);
                    addArrowIcon(realNameText);
                } else {
                    realNameLayout.setClickable(false);
                    realNameText.setCompoundDrawables(null, null, null, null);
                }

                // With a hospital the row opens it through onClick; without one the row is
                // disabled and its text is blanked but still takes up space.
                if (child.getHospital() != null) {
                    hospitalLayout.setClickable(true);
                    hospitalText.setVisibility(View.VISIBLE);
                    hospitalText.setText(child.getHospital().getName());
                } else {
                    hospitalLayout.setClickable(false);
                    hospitalText.setVisibility(View.INVISIBLE);
                    hospitalText.setText("");
                }

                idCodeText.setText(child.getDisplayIdNumber());
                // The code row shows the first code the child has, checked in this order; a child
                // with neither hides the row.
                if (child.isFchileno()) {
                    codeTitle.setText(R.string.baby_qr_num);
                    codeText.setText(child.getFchildno());
                } else if (child.isImuno()) {
                    codeTitle.setText(R.string.baby_vaccine_card_num);
                    codeText.setText(child.getImuno());
                } else {
                    codeLayout.setVisibility(View.GONE);
                }

            } else {
                // Unsynchronized children always show the hospital text, with an add-record prompt
                // when none is set, so the row invites the user to choose one.
                hospitalText.setVisibility(View.VISIBLE);
                if (child.getHospital() != null) {
                    hospitalText.setText(child.getHospital().getName());
                } else {
                    hospitalText.setText(R.string.add_record_now);
                }

                findViewById(R.id.syc_layout).setVisibility(View.VISIBLE);

                // A child that can scan gets the sync button; otherwise the same button becomes a
                // share button and share polling starts.
                if (child.canScan()) {
                    sycButton.setText(R.string.go_sync_btn);
                    Analytics.onEvent("index_baby_qutongbu_s");
                    Analytics.onEvent("baobaoxiangqing_tongbu_s");
                } else {
                    sycButton.setText("分享给家人");
                    startShareCheck();
                }
                
                codeLayout.setVisibility(View.GONE);
                idCodeLayout.setVisibility(View.GONE);
                birthdayText.setCompoundDrawables(null, null, null, null);
                addArrowIcon(codeText);
                addArrowIcon(realNameText);
                addArrowIcon(sexText);

                // Birthday stays disabled in both branches, so after a redraw its row does not
                // open the picker.
                birthdayLayout.setClickable(false);
                realNameLayout.setClickable(true);
                sexLayout.setClickable(true);
                hospitalLayout.setClickable(true);
            }
        }
    }

    private void addArrowIcon(TextView view) {
        // The gray end arrow marks a row as tappable; read-only rows are cleared with null
        // drawables instead.
        view.setCompoundDrawables(null, null, ImageUtils.getDrawable(this, R.drawable.arrow_gray), null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_icon) {
            finishPick();
            Analytics.onEvent("index_baby_edit_submit_c");
        } else if (id == R.id.rl_nickname) {
            ModifyBabyNickNameActivity.launch((Context) this, childId);
            Analytics.onEvent("index_baby_edit_submit_c");
        } else if (id == R.id.rl_realname) {
            ModifyBabyNameActivity.launch((Context) this, childId);
            Analytics.onEvent("index_baby_edit_submit_c");
        } else if (id == R.id.rl_birthday) {
            showBirthdayPicker();
            Analytics.onEvent("index_baby_edit_submit_c");
        } else if (id == R.id.rl_sex) {
            ModifyBabySexActivity.launch((Context) this, childId);
            Analytics.onEvent("index_baby_edit_submit_c");
        } else if (id == R.id.rl_hospital) {
            // The child is read again at tap time, so the screen acts on current data rather than
            // on the last redraw.
            Child child = UserService.get().getUser().getChild(childId);
            if (child != null) {
                if (child.getHospital() == null) {
                    // No hospital yet opens selection; an existing one opens its details.
                    HospitalNavigator.selectHospital(this, childId);
                } else {
                    HospitalNavigator.showHospital(this, childId, child.getHospital(), true);
                }
                Analytics.onEvent("index_baby_hospital_c");
            }
        } else if (id == R.id.syc_btn) {
            Child child = UserService.get().getUser().getChild(childId);
            if (child != null) {
                // Same canScan test as in refreshChildInfo, so the action matches the button label
                // drawn at the last redraw.
                if (child.canScan()) {
                    startSync(child);
                    Analytics.onEvent("baobaoxiangqing_tongbu_c");
                } else {
                    openBabyDetail(child);
                }
            }
        } else if (id == R.id.security_eyes) {
            codeHidden = !codeHidden;
            securityEyes.setImageResource(codeHidden ? R.drawable.icon_close_eyes : R.drawable.icon_open_eyes);
            if (codeHidden) {
                // A text class with the password variation masks the code; the visible-password
                // variation below shows it in clear.
                codeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                codeText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        } else if(id == R.id.security_yee_eyes) {
            yeeCodeHidden = !yeeCodeHidden;
            securityYeeEyes.setImageResource(yeeCodeHidden ? R.drawable.icon_close_eyes : R.drawable.icon_open_eyes);
            if (yeeCodeHidden) {
                yeeCodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                yeeCodeText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }

    private void openBabyDetail(Child child) {
        ChildRegisterNavigator.shareChild(this, "宝宝详情页", childId, child.getName(), true);
    }

    private void startSync(Child child) {
        Analytics.onEvent("index_baby_qutongbu_c");
        ChildRegisterNavigator.syncChild(this, UserService.get().getUser().getPhoneNumber(), Long.valueOf(childId), child.getBirthday(), child.getFOrTempChildCode(), child.getRegionId(), child.getRelativeId(), child.getRelativeName());
    }

    private void showBirthdayPicker() {
        if (datePicker == null) {
            datePicker = new DatePickerDialog(this);
            Calendar calendar = Calendar.getInstance();
            // The latest date the picker allows is one year after today.
            calendar.add(Calendar.YEAR, 1);
            datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datePicker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(Calendar calendar) {
                    final String formatted = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm:ss");
                    // Any picked date that differs from the cached value needs confirmation before
                    // modifyBirthday sends it.
                    if (!formatted.equals(birthday)) {
                        ConfirmDialog.show(BabyInfoActivity.this, R.string.change_baby_birthday_tips, new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                modifyBirthday(formatted);
                            }
                        });
                    }
                }
            });
        }
        try {
            // Example: "2020-03-15" gives y=2020, m=2 (Calendar months count from zero) and d=15.
            int y = Integer.parseInt(birthday.substring(0, 4));
            int m = Integer.parseInt(birthday.substring(5, 7)) - 1;
            int d = Integer.parseInt(birthday.substring(8, 10));
            datePicker.updateDate(y, m, d);
        } catch (Throwable error) {
            error.printStackTrace();
        }
        datePicker.show();
    }

    public void modifyBirthday(final String birthday) {
        // Both the normal and the finishing-activity success callbacks end in saveBirthday, so the
        // cached child is updated even if the screen closes during the request.
        ChildApi.modifyBirthday(this, childId, birthday, new TypedApiCallback<ResultModifyChildInfo>() {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                refreshBirthday(response);
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<ResultModifyChildInfo> response) {
                saveBirthday(response);
            }

            void saveBirthday(ApiResponse<ResultModifyChildInfo> response) {
                Child if_child = UserService.get().getUser().getChild(childId);
                if (if_child != null) {
                    // The value sent to the server, not response data, is written both to the
                    // field and label and to the cached child.
                    BabyInfoActivity.this.birthday = DateUtils2.convertDateFormat(birthday, "yyyy-MM-dd", "yyyy-MM-dd");
                    BabyInfoActivity.this.birthdayText.setText(BabyInfoActivity.this.birthday);
                    if_child.setBirthday(birthday);
                    if_child.saveSelf();
                    // Only children with source type 0 also have their relative data synced after
                    // the save.
                    if (if_child.getSrcType() == 0) {
                        if_child.syncRelativeData(null, true);
                    }
                }
            }

            void refreshBirthday(ApiResponse<ResultModifyChildInfo> response) {
                saveBirthday(response);
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
            }
        });
    }

    @Override
    public void onPhotosPicked(int selectCode, ArrayList<PhotoItem> selectedPhotos) {
        // Only the first picked photo is used, and only if its path names an existing regular
        // file.
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            String path = selectedPhotos.get(0).path;
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                uploadHeadImage(path);
            }
        }
    }

    private void uploadHeadImage(String path) {
        // The loading indicator stays up through updateHeadUrl; upload failure, refreshHeadImage
        // or the modifyHeadUrl error path hides it.
        showLoading();
        ImageUploader uploader = new ImageUploader("child");
        uploader.addFile(path);
        uploader.setCallback(new Uploader.Callback() {
            @Override
            public void onSuccess(List<String> names) {
                // The uploaded name returned for the single file is sent to the server as the
                // child's new head URL.
                String headUrl = names.get(0);
                updateHeadUrl(headUrl);
            }

            @Override
            public void onFail(String message) {
                // The failure toast tells a network outage apart from other upload failures.
                if (NetworkUtils.isAvailable()) {
                    ToastUtils.show(R.string.upload_avatar_failed);
                } else {
                    ToastUtils.show(R.string.network_unavailable);
                }
                hideLoading();
            }
        });
        uploader.start();
    }

    private void updateHeadUrl(String headUrl) {
        ChildApi.modifyHeadUrl(null, childId, headUrl, new TypedApiCallback<ResultModifyChildInfo>() {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                refreshHeadImage(response);
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<ResultModifyChildInfo> response) {
                saveHeadUrl(response);
            }

            void saveHeadUrl(ApiResponse<ResultModifyChildInfo> response) {
                // Nothing is saved unless the response carries data, and the stored URL comes from
                // that response.
                if (response.getData() != null) {
                    Child if_child = UserService.get().getUser().getChild(childId);
                    if (if_child != null) {
                        // The badge update runs only when the child had no head URL before this
                        // save.
                        if (if_child.getHeadUrl() == null) {
                            BadgeService.get().updateBadge(8);
                        }
                        if_child.setHeadUrl(response.getData().headUrl);
                        if_child.saveSelf();
                        if_child.sentChildInfoEvent(3002);
                        ToastUtils.show(R.string.modify_successful);
                    }
                }
            }

            void refreshHeadImage(ApiResponse<ResultModifyChildInfo> response) {
                // Saves first, so the reload below picks up the new URL from the cached child.
                saveHeadUrl(response);
                Child if_child = UserService.get().getUser().getChild(childId);
                if (if_child != null) {
                    headImage.load(if_child.getHeadUrl(), if_child.getDefaultHeadIcon());
                    hideLoading();
                }
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                hideLoading();
            }
        });
    }
}
