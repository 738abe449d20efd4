/*
 * Drives an informed-consent flow for one child at one hospital across five page views: a QR code
 * page, vaccine choice, read/sign/photograph, finish, and a page for hospitals where consent is
 * not open. On create it reads the child and hospital ids from the intent. It then loads the
 * child's name, the child's existing sign record and the hospital, and these pick the first page.
 * Only one page stays attached at a time, and currentView is the shared state that lifecycle
 * callbacks, activity results and the polling task read. While the QR code or finish page is
 * current, a WaitSignTask polls every 3000 ms for vaccines chosen on the hospital side and moves
 * to the sign page when some arrive.
 */
package com.evrodor.module.paper.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultChildDetailOfInformed;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.consent.sign.ConsentSignRepository;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.InformedConsentSignData;
import com.evrodor.module.base.model.vo.InformedConsentVaccine;
import com.evrodor.module.base.model.vo.SimplestVaccineInfo;
import com.evrodor.module.base.model.vo.WaitSignData;
import com.evrodor.module.base.route.MotherRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.PageTrackingView;
import com.evrodor.module.base.widget.StepView;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.paper.model.PaperFormData;
import com.evrodor.module.paper.tracking.OperationLog;
import com.evrodor.module.paper.tracking.PaperImageCache;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 知情同意书 选择疫苗
 */
@Route(path = "/pager/activity/informed_consent_choose_vaccine")
public class InformedConsentActivity extends ActionBarActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Hint banner, shown on the QR code and vaccine choice pages and hidden on the sign, finish
     * and not-open pages.
     */
    private Tip tip;
    /**
     * Loading and error overlay. Each HospitalCallback shows it when constructed, and it is hidden
     * once a page has been chosen.
     */
    EmptyView emptyView;
    /**
     * 步骤控件
     */
    private StepView stepView;
    // 五个页面
    private InformedConsentQrcodeView qrcodeView;
    private InformedConsentChooseVaccineView chooseVaccineView;
    private InformedConsentSignView signView;
    private InformedConsentFinishView finishView;
    private InformedConsentNotOpenView notOpenView;

    /**
     * The polling task now in use, or null before the first scheduleWaitSign call. It is replaced
     * when a new hospital code is scheduled, and paused or resumed by page changes and lifecycle
     * callbacks.
     */
    private WaitSignTask waitSignTask;

    /**
     * Page now attached, or null until the first page is shown. onResume, onActivityResult and
     * WaitSignTask branch on which view this is.
     */
    private PageTrackingView<?> currentView;

    // 为 true 时轮询前显示加载框
    protected boolean chooseVaccinePending;

    /**
     * Name from the child detail request. When non-empty it overrides the account's child name in
     * new forms and is passed to the sign page.
     */
    private String childName;
    /**
     * Defaults to -1 when the intent has no childId extra.
     */
    private long childId;

    /**
     * Id of the child's sign record. It is set from the record query or from the form shown on the
     * finish page, and copied into PaperFormData.name for new forms.
     */
    private String signId;

    /**
     * Sets up the step bar with three labels, detaches every page, starts loading, and clears the
     * shared OperationLog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bm);
        setTitle("知情同意书");
        childId = getIntent().getLongExtra("childId", -1);
        long hospitalId = getIntent().getLongExtra("hospitalId", -1);

        tip = findViewById(R.id.agh);
        emptyView = findViewById(R.id.sd);

        stepView = findViewById(R.id.ae3);
        stepView.setMaxStep(3);
        stepView.setProgressBarHeight(getResources().getDimensionPixelSize(R.dimen.eb));
        qrcodeView = findViewById(R.id.a7c);
        chooseVaccineView = findViewById(R.id.i_);
        signView = findViewById(R.id.sf);
        finishView = findViewById(R.id.os);
        notOpenView = findViewById(R.id.a1v);

        // Detaching all five pages means none shows until the flow picks one through
        // switchCurrentView.
        qrcodeView.detach();
        chooseVaccineView.detach();
        signView.detach();
        finishView.detach();
        notOpenView.detach();
        List<String> labels = new ArrayList<>();
        labels.add("选择疫苗");
        labels.add("阅读、签名、拍照");
        labels.add("完成");

        stepView.setStepLabelArray(labels);
        stepView.setStepRadius(getResources().getDimensionPixelSize(R.dimen.cj));
        stepView.setStepTextSize(getResources().getDimensionPixelSize(R.dimen.iv));
        stepView.setLabelTextSize(getResources().getDimensionPixelSize(R.dimen.j3));
        stepView.setLabelMarginTop(getResources().getDimensionPixelSize(R.dimen.dt));

        startFlow(hospitalId);

        OperationLog.getInstance().clear();
    }

    /**
     * childName is empty on the first call, so the child detail request runs first. A retry after
     * it has loaded goes straight to the sign record query.
     */
    private void startFlow(Long hospitalId) {
        if (TextUtils.isEmpty(childName)) {
            loadChildInformed(hospitalId);
        } else {
            loadSignData(hospitalId);
        }
    }

    /**
     * Shared hospital handler: its constructor shows the loading layout, success branches on
     * whether the hospital has informed consent open, and failure shows an error whose retry
     * button calls the subclass's onRetry.
     */
    abstract class HospitalCallback implements ResultCallback<Hospital> {

        HospitalCallback() {
            emptyView.showEmptyLayout();
        }

        @Override
        public void onSuccess(int statusCode, Hospital model, boolean cache) {
            handleHospital(statusCode, model, cache);
        }

        public void handleHospital(int statusCode, Hospital data, boolean cache) {
            // Hospitals without consent open get the not-open page with the child id, hospital id,
            // region id and hospital code.
            if (data.isOpenInformedConsent()) {
                onHospitalReady(data);
            } else {
                // 未开通
                showNotOpen(childId, data.getId(), data.getRegionId(), data.getCode());
                emptyView.hide();
            }
        }

        @Override
        public void onFail(int statusCode, String message) {
            emptyView.showErrorStatus(message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRetry();
                }
            });
        }

        abstract void onRetry();

        abstract void onHospitalReady(Hospital hospital);
    }

    /**
     * The child's name is optional: a null model or a failed request still goes on to load sign
     * data, leaving childName unset.
     */
    private void loadChildInformed(Long hospitalId) {
        ConsentSignRepository.getInstance().getChildDetailOfInformedInfo(childId, new ResultCallback<ResultChildDetailOfInformed>() {
            @Override
            public void onSuccess(int statusCode, ResultChildDetailOfInformed model, boolean cache) {
                onChildDetailLoaded(statusCode, model, cache);
            }

            public void onChildDetailLoaded(int statusCode, ResultChildDetailOfInformed model, boolean cache) {
                if (model != null) {
                    childName = model.name;
                }
                loadSignData(hospitalId);
            }

            @Override
            public void onFail(int statusCode, String message) {
                loadSignData(hospitalId);
            }
        });
    }

    /**
     * Queries the child's sign record, then fetches the hospital, and the pair decides the first
     * page.
     */
    private void loadSignData(Long hospitalId) {
        ConsentSignRepository.getInstance().querySignDataInfo(childId, new ResultCallback<InformedConsentSignData>() {
            @Override
            public void onSuccess(int statusCode, InformedConsentSignData model, boolean cache) {
                onSignDataLoaded(statusCode, model, cache);
            }

            public void onSignDataLoaded(int statusCode, final InformedConsentSignData data, boolean cache) {
                // Stops here once the activity is finishing, so no hospital request or view update
                // follows a closed screen.
                if (isFinishing()) {
                    return;
                }

                HospitalCache.getInstance().fetchHospital(hospitalId, new HospitalCallback() {
                    @Override
                    void onHospitalReady(Hospital hospital) {
                        if (isFinishing()) {
                            return;
                        }

                        // A "data" extra in the intent wins and opens the sign page directly,
                        // keeping any existing record id as signId. Otherwise an existing record
                        // opens the finish page, and no record leads to the hospital's QR code
                        // setting.
                        if (getIntent().hasExtra("data")) {
                            if (data != null) {
                                signId = data.id;
                            }
                            WaitSignData waitSignData = (WaitSignData) getIntent().getSerializableExtra("data");
                            showWaitSign(waitSignData, hospital.getName(), hospital.getCode(), hospital.getRegionId());
                            emptyView.hide();
                        } else if (data != null) {
                            showSignData(data);
                        } else {
                            showHospitalStep(hospital);
                        }
                    }

                    @Override
                    void onRetry() {
                        // Retrying a hospital failure restarts the whole flow, including the sign
                        // record query.
                        startFlow(hospitalId);
                    }
                });
            }

            @Override
            public void onFail(int statusCode, final String message) {
                // A failed record query shows the error with a retry that restarts the flow from
                // startFlow.
                emptyView.showErrorStatus(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startFlow(hospitalId);
                    }
                });
            }
        });
    }

    /**
     * Reloads a hospital chosen on the not-open or vaccine choice page and runs the usual hospital
     * step for it. A retry reuses the same id.
     */
    private void loadHospitalFlow(final Long hospitalId) {
        HospitalCache.getInstance().fetchHospital(hospitalId, new HospitalCallback() {
            @Override
            void onHospitalReady(Hospital hospital) {
                showHospitalStep(hospital);
            }

            @Override
            void onRetry() {
                loadHospitalFlow(hospitalId);
            }
        });
    }

    /**
     * Used for re-signing from the finish page. It goes straight to vaccine choice and skips the
     * QR code setting check.
     */
    private void loadHospitalSignFlow(final Long hospitalId) {
        HospitalCache.getInstance().fetchHospital(hospitalId, new HospitalCallback() {
            @Override
            void onHospitalReady(Hospital hospital) {
                showChooseVaccine(buildSignInfo(hospital.getName(), hospital.getCode(), hospital.getRegionId()));
                emptyView.hide();
            }

            @Override
            void onRetry() {
                loadHospitalSignFlow(hospitalId);
            }
        });
    }

    /**
     * Asks whether the hospital, keyed by its code, uses the QR code page. A true answer shows the
     * QR code page, while false or null shows vaccine choice.
     */
    private void showHospitalStep(final Hospital hospital) {
        ConsentSignRepository.getInstance().getQrCodeSettingInfo(hospital.getCode(), new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(int statusCode, Boolean model, boolean cache) {
                onQrCodeSettingLoaded(statusCode, model, cache);
            }

            public void onQrCodeSettingLoaded(int statusCode, Boolean model, boolean cache) {
                handleQrCodeSetting(model != null && model);
            }

            @Override
            public void onFail(int statusCode, String message) {
                // A failed setting request is treated as enabled, so the QR code page is shown.
                handleQrCodeSetting(true);
            }

            void handleQrCodeSetting(boolean qrcodeEnabled) {
                if (qrcodeEnabled) {
                    showQrcode(buildSignInfo(hospital.getName(), hospital.getCode(), hospital.getRegionId()));
                } else {
                    showChooseVaccine(buildSignInfo(hospital.getName(), hospital.getCode(), hospital.getRegionId()));
                }
                emptyView.hide();
            }
        });
    }

    /**
     * Detaches the previous page unless it is the same view, so passing the current page again
     * leaves it attached.
     */
    public void switchCurrentView(PageTrackingView<?> view) {
        if (currentView != null && currentView != view) {
            currentView.detach();
        }
        currentView = view;
    }

    /**
     * Converts a saved record into a form for the finish page, using the same field layout as
     * buildSignInfo: name holds the record id, code the child name, signatureUrl the birthdate,
     * content the hospital name and title the hospital code. Gender and relative id come from the
     * account's child when it is found.
     */
    private void showSignData(final InformedConsentSignData data) {
        PaperFormData formData = new PaperFormData();
        formData.name = data.id;
        formData.id = childId;
        formData.code = data.childName;
        formData.signatureUrl = data.birthdate;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            formData.photoUrl = child.getGenderStr();
            formData.status = child.getRelativeId();
        }
        formData.content = data.hospitalName;
        formData.orderId = data.regionCode;
        formData.title = data.hospitalCode;

        formData.vaccines = new ArrayList<>();
        // One vaccine is made per comma-separated code, and names are paired by position. For
        // example, codes "A,B,C" with names "x,y" give a third vaccine with no name, and extra
        // names are ignored.
        if (data.vccCodes != null) {
            String[] vccCodeArray = data.vccCodes.split(",");

            for (String vccCode : vccCodeArray) {
                InformedConsentVaccine vaccine = new InformedConsentVaccine();
                vaccine.vaccCode = vccCode;
                formData.vaccines.add(vaccine);
            }
            if (data.vccNames != null) {
                String[] vccNameArray = data.vccNames.split(",");
                int size = Math.min(vccNameArray.length, formData.vaccines.size());
                for (int i = 0; i < size; i++) {
                    formData.vaccines.get(i).name = vccNameArray[i];
                }
            }
        }
        // The record's receiveStatus is passed as the finish page's init flag.
        showFinish(formData, data.receiveStatus);
        emptyView.hide();
    }

    /**
     * Builds an empty-vaccine form for a hospital. Child fields come from the account, and the
     * name loaded by the detail request overrides the account name afterwards.
     */
    private PaperFormData buildSignInfo(String name, String code, Long orderId) {
        // The child may be missing from the current account, and then its fields stay unset.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        PaperFormData paperFormData = new PaperFormData();
        paperFormData.id = childId;
        // 使用name字段保存签名id
        paperFormData.name = signId;
        if (child != null) {
            paperFormData.code = child.getName();
            paperFormData.signatureUrl = child.getBirthday();
            paperFormData.photoUrl = child.getGenderStr();
            paperFormData.status = child.getRelativeId();
        }
        paperFormData.content = name;
        paperFormData.orderId = orderId;
        // 使用title字段保存接种点编码
        paperFormData.title = code;

        // Starts with no vaccines. They are filled in on the vaccine choice page.
        paperFormData.vaccines = new ArrayList<>();

        if (!TextUtils.isEmpty(childName)) {
            paperFormData.code = childName;
        }

        return paperFormData;
    }

    /**
     * Hides the step bar and hint. If the user switches hospital on this page, the hospital flow
     * reloads for the new hospital id, and the orderId argument is unused here.
     */
    private void showNotOpen(Long childId, Long hospitalId, Long regionId, String hospitalCode) {
        emptyView.hide();
        tip.hide();
        stepView.setVisibility(View.GONE);
        switchCurrentView(notOpenView);
        notOpenView.setOnSwitchHospitalListener(new InformedConsentNotOpenView.SwitchHospitalListener() {
            @Override
            public void onHospitalSwitched(long orderId, Long hospitalId) {
                loadHospitalFlow(hospitalId);
            }
        });
        notOpenView.bind(this, new InformedConsentNotOpenView.ConsentParams(childId, hospitalId, regionId, hospitalCode));
    }

    /**
     * Step 1 with the QR code page. Back marks the next poll to show a loading box and resumes
     * polling at once, confirm opens vaccine choice, and the guide opens activity 4783.
     */
    private void showQrcode(PaperFormData data) {

        stepView.setCurrentStep(1);
        tip.showText("请在接种日当天签署知情同意书", true, 100);
        switchCurrentView(qrcodeView);
        qrcodeView.bind(this, data);
        qrcodeView.setOnEnterVaccineChoosePagerListener(new InformedConsentQrcodeView.VaccineChooseListener() {
            @Override
            public void onBack() {
                chooseVaccinePending = true;
                resumeWaitSign();
            }

            @Override
            public void onConfirm(PaperFormData paperFormData) {
                showChooseVaccine(paperFormData);
            }

            @Override
            public void onGuideRequested() {
                Analytics.trackEventWithValue("zqtys_xinshouzhiyin_c", 4783);
                MotherRouter.openActivityDetail(InformedConsentActivity.this, 4783L, getTitleHelper());

            }
        });
        // Starts polling for the hospital code kept in the form's title field.
        scheduleWaitSign(data.title);
    }

    /**
     * Builds a sign form from vaccines chosen on the hospital side. Codes and names come from
     * vccId and vccName, status is fixed at 1, and the sign page opens with init false.
     */
    private void showWaitSign(WaitSignData data, String hospitalName, String hospitalCode, Long regionId) {
        if (data == null) {
            return;
        }
        List<InformedConsentVaccine> vaccList = new ArrayList<>();
        for (SimplestVaccineInfo vaccineInfo : data.vaccList) {
            InformedConsentVaccine vaccine = new InformedConsentVaccine();
            vaccine.vaccCode = vaccineInfo.vccId;
            vaccine.name = vaccineInfo.vccName;
            vaccList.add(vaccine);
        }
        PaperFormData paperFormData = new PaperFormData();
        paperFormData.name = signId;
        paperFormData.id = childId;
        paperFormData.code = data.childName;
        paperFormData.signatureUrl = data.birthdate;
        paperFormData.photoUrl = data.gender;
        paperFormData.status = 1;
        paperFormData.title = hospitalCode;
        paperFormData.content = hospitalName;
        paperFormData.orderId = regionId;
        paperFormData.vaccines = vaccList;

        showSign(paperFormData, false);
    }

    /**
     * Step 1 with vaccine choice. Polling is paused here because this page is not one that
     * onResume or WaitSignTask reacts to.
     */
    private void showChooseVaccine(PaperFormData paper) {
        stepView.setVisibility(View.VISIBLE);
        stepView.setCurrentStep(1);
        tip.showText("请在接种日当天签署知情同意书", true, 100);
        pauseWaitSign();
        switchCurrentView(chooseVaccineView);
        chooseVaccineView.setPageInfo("zqtys_choosevaccine_v", paper.title);
        chooseVaccineView.setOnVaccineDataChangedListener(new InformedConsentChooseVaccineView.OnVaccineDataChangedListener() {
            @Override
            public void onVaccinesConfirmed(PaperFormData data) {
                // Records the step in OperationLog before the sign page opens.
                OperationLog.getInstance().record("选择疫苗");
                showSign(data, true);
            }

            @Override
            public void onHospitalSelected(Hospital hospital) {
                // Picking another hospital on this page reruns the hospital flow, which may land
                // on the QR code page instead.
                loadHospitalFlow(hospital.getId());
            }

            @Override
            public void onGuideClicked() {
                Analytics.trackEventWithValue("zqtys_xinshouzhiyin_c", 4784);
                MotherRouter.openActivityDetail(InformedConsentActivity.this, 4784L, getTitleHelper());

            }
        });
        // Binds after the listener is set, so events raised during binding reach this activity.
        chooseVaccineView.bind(this, paper);
    }

    /**
     * Step 2, with polling paused. Completion shows the finish page with init false, and a sync
     * request reloads the sign record by data.id, which holds the child id in every form built in
     * this class.
     */
    private void showSign(PaperFormData data, boolean init) {
        stepView.setVisibility(View.VISIBLE);
        stepView.setCurrentStep(2);
        tip.hide();
        pauseWaitSign();
        switchCurrentView(signView);
        signView.setPageInfo("zqtys_v", data.title);
        signView.setOnSignChangedListener(new InformedConsentSignView.OnSignChangedListener() {
            @Override
            public void onSignCompleted(PaperFormData data) {
                showFinish(data, false);
            }

            @Override
            public void onSyncRequired(PaperFormData data) {
                loadSignDataById(data.id);
            }
        });
        // May pass null when the detail request failed or returned no model.
        signView.setChildRealName(childName);
        signView.bindPaper(this, data, init);
    }

    /**
     * Step 3. The form's name becomes signId so later forms carry the record id, and polling
     * restarts for the form's hospital code so doctor-side changes can prompt a re-sign.
     */
    private void showFinish(PaperFormData paper, boolean init) {
        stepView.setVisibility(View.VISIBLE);
        signId = paper.name;
        stepView.setCurrentStep(3);
        tip.hide();
        switchCurrentView(finishView);
        finishView.setOnFinishChangedListener(new InformedConsentFinishView.OnFinishChangedListener() {
            @Override
            public void onResignRequested(PaperFormData data) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                // Re-signing uses the hospital stored on the account's child, not the one on the
                // finished form.
                loadHospitalSignFlow(child.getHospitalId());
            }
        });
        finishView.bindData(this, paper, init);
        scheduleWaitSign(paper.title);
    }

    /**
     * Reloads a sign record by id and shows it on the finish page. A null record gets a fixed
     * error message, and both error cases retry with the same id.
     */
    private void loadSignDataById(final long id) {
        emptyView.showEmptyLayout();
        ConsentSignRepository.getInstance().querySignDataInfo(id, new ResultCallback<InformedConsentSignData>() {
            @Override
            public void onSuccess(int statusCode, InformedConsentSignData model, boolean cache) {
                onSignDataLoaded(statusCode, model, cache);
            }

            public void onSignDataLoaded(int statusCode, final InformedConsentSignData data, boolean cache) {
                if (isFinishing()) {
                    return;
                }
                if (data != null) {
                    showSignData(data);
                } else {
                    emptyView.showErrorStatus("加载数据失败", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadSignDataById(id);
                        }
                    });
                }
            }

            @Override
            public void onFail(int statusCode, String message) {
                emptyView.showErrorStatus(message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadSignDataById(id);
                    }
                });
            }
        });
    }

    /**
     * Polling resumes only for the two pages that scheduleWaitSign is called from. resumeWaitSign
     * does nothing if no task was ever scheduled.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (currentView == qrcodeView || currentView == finishView) {
            resumeWaitSign();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping pauses polling so no requests or dialogs run while the screen is hidden.
        pauseWaitSign();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops cached paper images when the activity is destroyed.
        PaperImageCache.clearAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to whichever page is current, so a page that started an activity gets
        // its result only while it is still shown.
        if (currentView != null) {
            currentView.onHostActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results always go to the sign page, whichever page is current.
        signView.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        signView.onPermissionsGranted(requestCode, perms);
    }

    /**
     * When the camera rationale can still be shown, the denial is dropped here, and only otherwise
     * is it passed to the sign page.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // 相机权限被永久拒绝时交给签名页处理
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)) {
            return;
        }
        signView.onPermissionsDenied(requestCode, perms);
    }

    /**
     * Serves as both the posted Runnable and the request callback: each run issues one request.
     * Every outcome except opening the sign page or showing the re-sign dialog posts the next run
     * 3000 ms later. stopped is checked only in run, so a response that arrives after a pause
     * still posts a run, which then returns at once.
     */
    class WaitSignTask implements ResultCallback<WaitSignData>, Runnable {

        /**
         * Fixed for the task's life. A new hospital code gets a new task from scheduleWaitSign.
         */
        private String hospitalCode;

        private boolean stopped;

        WaitSignTask(String hospitalCode) {
            this.hospitalCode = hospitalCode;
        }

        @Override
        public void run() {
            if (stopped) {
                return;
            }
            // Set when the user goes back from the QR code page.
            if (chooseVaccinePending) {
                // 选择疫苗页面显示加载框
                showLoading();
            }

            ConsentSignRepository.getInstance().getSignVaccineInfo(childId, hospitalCode, false, this);
        }

        @Override
        public void onSuccess(int statusCode, WaitSignData model, boolean cache) {
            onWaitSignLoaded(statusCode, model, cache);
        }

        public void onWaitSignLoaded(int statusCode, WaitSignData data, boolean cache) {
            // Cleared before the finishing check so the loading box shows for only one poll.
            InformedConsentActivity.this.chooseVaccinePending = false;
            if (isFinishing()) {
                return;
            }
            hideLoading();
            if (data != null) {
                // An empty list means there is nothing to sign yet, so polling continues every
                // 3000 ms.
                if (data.vaccList == null || data.vaccList.size() <= 0) {
                    postRunnableDelayed(this, 3000);
                    return;
                }
                // The QR code page moves straight to signing, the finish page asks first, and any
                // other page just keeps polling.
                if (currentView == qrcodeView) {
                    showHospitalWaitSign(data);
                } else if (currentView == finishView) {
                    // While this dialog is open no poll is scheduled. Confirm fetches the hospital
                    // and opens the sign page, and cancel or back resumes polling after 3000 ms.
                    IconTextDialog.present(InformedConsentActivity.this, "医生已重新选择疫苗信息，请重签知情同意书", "确定", "关闭", new DialogListener.DialogCallback() {
                        @Override
                        public boolean onConfirm() {
                            WaitSignTask.this.showHospitalWaitSign(data);
                            return super.onConfirm();
                        }

                        @Override
                        public boolean onCancel() {
                            postRunnableDelayed(WaitSignTask.this, 3000);
                            return super.onCancel();
                        }

                        @Override
                        public boolean onBack() {
                            postRunnableDelayed(WaitSignTask.this, 3000);
                            return super.onBack();
                        }
                    });
                } else {
                    postRunnableDelayed(this, 3000);
                }
            } else {
                postRunnableDelayed(this, 3000);
            }
        }

        /**
         * Looks up the hospital named in the poll result so the sign form carries its name, code
         * and region. A failed lookup falls back to polling again.
         */
        private void showHospitalWaitSign(final WaitSignData data) {
            HospitalCache.getInstance().fetchHospital(data.hospitalId, new ResultCallback<Hospital>() {
                @Override
                public void onSuccess(int statusCode, Hospital model, boolean cache) {
                    onHospitalLoaded(statusCode, model, cache);
                }

                public void onHospitalLoaded(int statusCode, Hospital hospital, boolean cache) {
                    showWaitSign(data, hospital.getName(), hospital.getCode(), hospital.getRegionId());
                }

                @Override
                public void onFail(int statusCode, String message) {
                    postRunnableDelayed(WaitSignTask.this, 3000);
                }
            });
        }

        /**
         * A failed poll clears the loading state and tries again after 3000 ms unless the activity
         * is finishing.
         */
        @Override
        public void onFail(int statusCode, String message) {
            hideLoading();
            chooseVaccinePending = false;
            if (isFinishing()) {
                return;
            }
            postRunnableDelayed(this, 3000);
        }
    }

    /**
     * Removes any queued run of the old task before replacing it, so only one polling chain is
     * active, then posts the new task to run as soon as possible.
     */
    private void scheduleWaitSign(String hospitalCode) {
        if (isFinishing()) {
            return;
        }
        if (waitSignTask != null) {
            removeRunnable(waitSignTask);
        }
        waitSignTask = new WaitSignTask(hospitalCode);
        postRunnable(waitSignTask);
    }

    /**
     * Removing before posting keeps the task from being queued twice. Clearing stopped lets the
     * next run go ahead, with the loading box shown first when a choice is pending.
     */
    private void resumeWaitSign() {
        if (waitSignTask != null) {
            if (chooseVaccinePending) {
                showLoading();
            }

            removeRunnable(waitSignTask);
            waitSignTask.stopped = false;
            postRunnable(waitSignTask);
        }
    }

    /**
     * Setting stopped also makes any run that a late response posts return without a request.
     */
    private void pauseWaitSign() {
        if (waitSignTask != null) {
            waitSignTask.stopped = true;
            removeRunnable(waitSignTask);
        }
    }
}
