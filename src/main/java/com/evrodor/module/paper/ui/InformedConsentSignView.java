/*
 * Shows a vaccine informed-consent paper as a series of web pages: one page per vaccine, then a
 * final paper page. After reading, it runs the signing flow. bindPaper resets per-paper state, and
 * showPage loads the current page's URL from ConsentSignRepository into the HtmlPageAdapter web
 * view, whose load callbacks gate the next button through pageLoaded. On the final page, the page
 * script's health check leads to confirmation dialogs, a camera permission check, and then the
 * signature pad and face detection activities, whose results return through onHostActivityResult.
 * The signature and face images from PaperImageCache are uploaded in turn, the page's full content
 * is read through analysisAllContent, and everything is sent with
 * VaccineConsentApi.uploadSignData. pageIndex, allContent, signatureUrl, facePhotoUrl and
 * selectedVaccine are shared by these steps and their asynchronous callbacks, and the listener
 * hears of completion or of a needed sync.
 */
package com.evrodor.module.paper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.ImageFileUploader;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.consent.sign.ConsentSignRepository;
import com.evrodor.module.base.model.consent.sign.VaccineConsentApi;
import com.evrodor.module.base.model.occurrecord.OccurRecordCache;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.InformedConsentVaccine;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.PageTrackingView;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.module.paper.model.PaperFormData;
import com.evrodor.module.paper.tracking.OperationLog;
import com.evrodor.module.paper.tracking.OrientationMapper;
import com.evrodor.module.paper.tracking.PaperImageCache;
import com.evrodor.yeemiao.R;

import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Page-tracking view bound to a PaperFormData. The host activity's permission results reach
 * EasyPermissions only through onRequestPermissionsResult here, and the signing screens report
 * back through onHostActivityResult.
 */
public class InformedConsentSignView extends PageTrackingView<PaperFormData> implements View.OnClickListener {

    private static final int STATE_READING = 0;
    private static final int STATE_SIGNING = 1;
    private static final int STATE_DONE = 2;

    private RoundRectTextView prevButton;
    private RoundRectTextView nextButton;
    private TextView pageIndicator;
    private View guideView;

    /**
     * Zero-based index of the shown page. Indexes 0 to vaccines.size()-1 are vaccine pages and
     * vaccines.size() is the final paper page, so with two vaccines index 2 is the paper page.
     */
    private int pageIndex;
    /**
     * URL last fetched for the paper page. jsCallback compares each loaded URL with it to detect
     * that the paper page has loaded again.
     */
    private String cachedContent;
    /**
     * Content captured from the paper page by analysisAllContent. It is re-inserted when the paper
     * page loads again, is sent on submit, and is reset to null for each new paper.
     */
    private String allContent;
    /**
     * Vaccine whose page was last requested, or null for the paper page. Fetch callbacks compare
     * against it so responses for a page the user has already left are dropped.
     */
    private InformedConsentVaccine selectedVaccine;
    private HtmlPageAdapter contentAdapter;
    /**
     * True only after the web view reports a successful load. The next button refuses to advance
     * while it is false.
     */
    private boolean pageLoaded;

    /**
     * Remote paths of the uploaded signature and face images. Null means not uploaded yet, so a
     * retry skips any upload that already succeeded.
     */
    private String signatureUrl;
    private String facePhotoUrl;

    /**
     * Used only to pick the adi value of the photograph event after submit: 2 when supplementing,
     * 1 otherwise.
     */
    private boolean isSupplement;
    /**
     * Alternative name compared with item.code in getModifyNameType.
     */
    private String childRealName;

    /**
     * Kept so a later showPage can cancel the guide pulse.
     */
    Animation guideAnimation;

    private OnSignChangedListener signChangedListener;

    /**
     * Request codes that onHostActivityResult uses to tell the signature pad result apart from the
     * face detection result.
     */
    public final int signRequestCode = 1003;
    public final int faceRequestCode = 1007;


    /**
     * Reacts to the web view's load outcome. Success enables the next button and pushes child info
     * and page setup into the page script; cancel, dismiss and failure mark the page as not
     * loaded.
     */
    WebCaptureAdapter jsCallback = new WebCaptureAdapter() {
        @Override
        public void onCancel() {
            ((BaseActivity) getContext()).showLoading();
            pageLoaded = false;
        }

        @Override
        public void onSuccess(String url) {
            ((BaseActivity) getContext()).hideLoading();
            pageLoaded = true;
            // Switches the button's rect and text colors to the loaded style; onDismiss and onFail
            // switch them back.
            nextButton.setRectColor(getResources().getColor(R.color.e0));
            nextButton.setTextColor(getResources().getColor(R.color.eb));
            // The signature value is cut to its first 10 characters before it goes to the page, so
            // a 14-character value keeps characters 0 to 9, while values of 10 or fewer stay
            // unchanged. The shortened value is written back into item.
            if (!TextUtils.isEmpty(item.signatureUrl) && item.signatureUrl.length() > 10) {
                item.signatureUrl = item.signatureUrl.substring(0, 10);
            }
            contentAdapter.getWebView().callJs("insertChildInfo", item.code, item.photoUrl, item.signatureUrl);
            contentAdapter.getWebView().callJs("initPage", OrientationMapper.mapOrientation(item.status), true);
            contentAdapter.getWebView().callJs("personalizedDisplay", 3);

            // Runs only when the loaded URL is the paper page's URL. Previously captured content
            // is restored if there is any; otherwise the page script is asked to selectAll with 1.
            if (cachedContent != null && cachedContent.equals(url)) {
                if (allContent != null) {
                    contentAdapter.getWebView().callJs("insertAllContent", allContent);
                } else {
                    contentAdapter.getWebView().callJs("selectAll", 1);
                }
            }
        }

        @Override
        public void onDismiss() {
            ((BaseActivity) getContext()).hideLoading();
            pageLoaded = false;
            nextButton.setRectColor(getResources().getColor(R.color.eb));
            nextButton.setTextColor(getResources().getColor(R.color.e0));
        }

        @Override
        public void onFail(String message) {
            ((BaseActivity) getContext()).hideLoading();
            pageLoaded = false;
            nextButton.setRectColor(getResources().getColor(R.color.eb));
            nextButton.setTextColor(getResources().getColor(R.color.e0));
        }
    };

    /**
     * Result of the analysisAllContent call made by the previous button on the paper page. It
     * stores the content so it survives leaving the page, then steps back one page.
     */
    private MWebView.JsResultCallback allContentCallback = new MWebView.JsResultCallback() {
        @Override
        public void onResult(String funName, String result, boolean isError) {
            ((BaseActivity) getContext()).hideLoading();
            allContent = result;
            pageIndex -= 1;
            AnalyticsTracker.onEvent("e0471");
            showPage(pageIndex);
        }
    };

    /**
     * Result of the page's healthCheck script. The exact string false adds a doctor-confirmation
     * dialog before the sign notice; any other result, including an error, goes straight to the
     * sign notice dialog on the isFruit true path.
     */
    private MWebView.JsResultCallback healthCheckCallback = new MWebView.JsResultCallback() {
        @Override
        public void onResult(String funName, String result, boolean isError) {
            ((BaseActivity) getContext()).hideLoading();
            if ("false".equals(result)) {
                if (item != null) {
                    Analytics.trackEventWithTwoValues("zqtys_yujianbiao_tanchuang2_s", item.title, item.id);
                }
                ensureInitialized();
            } else {
                // 展示知情同意弹框
                if (item != null) {
                    Analytics.trackEventWithTwoValues("zqtys_yujianbiao_tanchuang1_s", item.title, item.id);
                }
                showSignNoticeDialog(true);
            }
        }
    };

    public InformedConsentSignView(Context context) {
        super(context);
    }

    public InformedConsentSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InformedConsentSignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Builds the view: inflates the layout, wires both buttons to onClick, and hosts the page
     * content in a RecyclerView backed by contentAdapter, whose load events go to jsCallback.
     * bindPaper and showPage rely on the views found here.
     */
    @Override
    protected void onFirstBind() {
        inflate(getContext(), R.layout.hf, this);
        prevButton = (RoundRectTextView) findViewById(R.id.a4w);
        prevButton.setOnClickListener(this);
        nextButton = (RoundRectTextView) findViewById(R.id.a10);
        nextButton.setOnClickListener(this);
        guideView = findViewById(R.id.op);
        pageIndicator = (TextView) findViewById(R.id.a37);

        contentAdapter = new HtmlPageAdapter(null);
        contentAdapter.setListener(jsCallback);
        RecyclerView contentView = (RecyclerView) findViewById(R.id.ta);
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView.setAdapter(contentAdapter);

        ParallaxScrollView scrollView = (ParallaxScrollView) findViewById(R.id.a38);
        int halfScreenHeight = getResources().getDimensionPixelSize(R.dimen.cc);
        // Sets the scroll view's minimum vertical scroll value from a dimension resource.
        scrollView.setMinVerticalScrollValue(halfScreenHeight);
    }

    public void setOnSignChangedListener(OnSignChangedListener signChangedListener) {
        this.signChangedListener = signChangedListener;
    }

    public void setChildRealName(String childRealName) {
        this.childRealName = childRealName;
    }

    /**
     * Starts a paper at its first page. It clears captured content and uploaded image paths left
     * from a previous paper so they are not submitted again; cachedContent is kept and is
     * refreshed when the paper page loads.
     */
    public void bindPaper(PagerVisibilityOwner lifecycleOwner, PaperFormData item, boolean isSupplement) {
        super.bind(lifecycleOwner, item);
        this.pageIndex = 0;
        this.allContent = null;
        this.signatureUrl = null;
        this.facePhotoUrl = null;
        this.isSupplement = isSupplement;
        // The buttons and indicator are made visible here; showPage then hides the previous button
        // on page 0.
        prevButton.setVisibility(VISIBLE);
        nextButton.setVisibility(VISIBLE);
        pageIndicator.setVisibility(VISIBLE);
        ((ActionBarActivity) getContext()).resetActionBar();
        TextView vaccineNameView = (TextView) findViewById(R.id.ia);
        showVaccineNames(vaccineNameView);
        TextView nameView = (TextView) findViewById(R.id.t_);
        nameView.setText(item.content);
        TextView dateView = (TextView) findViewById(R.id.aj_);
        dateView.setText(item.code);
        showPage(pageIndex);
    }

    /**
     * Loads the page for index, treating any index outside the vaccine list as the paper page,
     * then updates the indicator, the buttons and the first-run guide. The indicator counts the
     * vaccines plus one, so with 2 vaccines and pageIndex 1 it reads page 2 of 3.
     */
    private void showPage(int index) {
        if (index >= 0 && index < item.vaccines.size()) {
            loadVaccineContent(item.vaccines.get(index));
        } else {
            loadPaperContent();
        }

        pageIndicator.setText(String.format(Locale.CHINESE, "第 %1$d 页 / 共 %2$d 页", pageIndex + 1, item.vaccines.size() + 1));
        if (pageIndex > 0) {
            prevButton.setVisibility(VISIBLE);
        } else {
            prevButton.setVisibility(GONE);
        }
        // Vaccine pages get the next-page label. The paper page gets the next-step label because
        // advancing from it starts signing.
        if (pageIndex < item.vaccines.size()) {
            nextButton.setText("已阅，下一页");
        } else {
            nextButton.setText("已阅，下一步");
        }

        // The guide pulses only the first time page 0 is shown. touchCurrent records the key, so
        // every later call takes the else branch and hides the guide.
        if (pageIndex == 0 && !OccurRecordCache.hasCurrent("paper_sign_guide")) {
            OccurRecordCache.touchCurrent("paper_sign_guide");
            // Scales between 1x and 1.5x around the view's center for 1000 ms and reverses
            // forever, which makes the guide pulse.
            guideAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            guideAnimation.setDuration(1000);
            guideAnimation.setRepeatCount(Animation.INFINITE);
            guideAnimation.setRepeatMode(Animation.REVERSE);
            guideAnimation.setStartOffset(0);
            guideAnimation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
            guideView.startAnimation(guideAnimation);
            guideView.setVisibility(VISIBLE);
        } else {
            if (guideAnimation != null) {
                guideAnimation.cancel();
            }
            guideView.setVisibility(GONE);
        }
    }

    /**
     * Previous steps back one page; on the paper page it first captures the page content
     * asynchronously and allContentCallback then makes the step. Next advances only when
     * pageLoaded is true, and on the paper page it asks the page script for healthCheck, whose
     * callback starts the signing dialogs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.a4w) {
            if (pageIndex > 0) {
                // When leaving the paper page, its content is read before the page is replaced, so
                // it can be restored on return and used on submit.
                if (pageIndex == item.vaccines.size()) {
                    ((BaseActivity) getContext()).showLoading();
                    contentAdapter.getWebView().callJsWithArgs("analysisAllContent", allContentCallback);
                } else {
                    pageIndex -= 1;
                    AnalyticsTracker.onEvent("e0471");
                    showPage(pageIndex);
                }
                Analytics.trackEventWithValue("zqtys_before_c", item.title);
            }
        } else if (v.getId() == R.id.a10) {
            AnalyticsTracker.onEvent("e0472");
            // A page that failed or has not finished loading blocks advancing and shows a toast
            // asking the user to refresh.
            if (!pageLoaded) {
                ToastUtils.showToast("页面加载失败，请点击“刷新”");
            } else {
                if (pageIndex < item.vaccines.size()) {
                    pageIndex += 1;
                    showPage(pageIndex);
                    OperationLog.getInstance().record("已阅，下一页");
                } else {
                    ((BaseActivity) getContext()).showLoading();
                    contentAdapter.getWebView().callJsWithArgs("healthCheck", healthCheckCallback);
                    if (null != item) {
                        OperationLog.getInstance().record("已阅，下一步");

                        Analytics.trackEventWithValue("zqtys_yujianbiao_c", item.title);
                    }
                }
            }
        }
    }

    /**
     * Extra dialog shown when healthCheck returns false. Confirming moves on to the sign notice
     * dialog with isFruit false; cancelling only records an event.
     */
    private void ensureInitialized() {
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder((Activity) getContext())
                .setText("请现场与医生确认受种者是否适宜接种")
                .setConfirmText("已确认")
                .setCancelText("先与医生确认")
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        showSignNoticeDialog(false);
                        if (item != null) {
                            Analytics.trackEventWithTwoValues("zqtys_yujianbiao_tanchuang2_queren_c", item.title, item.id);
                        }
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        if (item != null) {
                            Analytics.trackEventWithTwoValues("zqtys_yujianbiao_tanchuang2_doctor_c", item.title, item.id);
                        }
                        return super.onCancel();
                    }
                }).build();
        dialog.show();
    }

    /**
     * Final notice before signing. Confirming calls checkCameraPermission, which leads to the
     * signature pad; isFruit only decides whether the first-dialog events are recorded.
     */
    private void showSignNoticeDialog(boolean isFruit) {
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder((Activity) getContext())
                .setText("点击“确定”将进入签署页面，您提交签字及拍照后即视为您已知悉疫苗的品种、作用、禁忌、不良反应及现场留观等事项，如实填报了健康状况和是否存在接种禁忌，并同意医学建议。")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        checkCameraPermission();
                        if (isFruit) {
                            if (item != null) {
                                Analytics.trackEventWithTwoValues("zqtys_yujianbiao_tanchuang1_queren_c", item.title, item.id);
                            }
                        }
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        if (isFruit) {
                            if (item != null) {
                                Analytics.trackEventWithTwoValues("zqtys_yujianbiao_tanchuang1_quxiao_c", item.title, item.id);
                            }
                        }
                        return super.onCancel();
                    }
                }).build();
        dialog.show();
    }

    /**
     * Fetches the paper page URL for item.orderId and shows it. selectedVaccine is set to null
     * first so a late vaccine response is dropped.
     */
    private void loadPaperContent() {
        AnalyticsTracker.onEvent("e0464");
        selectedVaccine = null;
        if (contentAdapter.getWebView() != null) {
            contentAdapter.getWebView().onLoadStart();
        }
        ConsentSignRepository.getInstance().getQrCodeUrl(item.orderId, new ResultCallback<String>() {
            @Override
            public void onSuccess(int id, String result, boolean filled) {
                // Applies the response only if the paper page is still current, and remembers the
                // URL in cachedContent for jsCallback's comparison.
                if (selectedVaccine == null) {
                    cachedContent = result;
                    // The new URL is inserted at position 0 and the adapter is fully refreshed.
                    contentAdapter.getItems().add(0, result);
                    contentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int id, String error) {
                if (selectedVaccine == null && contentAdapter.getWebView() != null) {
                    contentAdapter.getWebView().showNoData();
                }
            }
        });
    }

    /**
     * Fetches the consent page URL for one vaccine. The identity check on selectedVaccine discards
     * results for a vaccine the user has moved away from, for example after tapping next from
     * vaccine A to B before A's response arrives.
     */
    private void loadVaccineContent(final InformedConsentVaccine vaccine) {
        AnalyticsTracker.onEvent("e0465");
        selectedVaccine = vaccine;
        if (contentAdapter.getWebView() != null) {
            contentAdapter.getWebView().onLoadStart();
        }
        ConsentSignRepository.getInstance().getPaperInformedUrl(item.orderId, item.title, vaccine.vaccCode, new ResultCallback<String>() {

            @Override
            public void onSuccess(int id, String result, boolean filled) {
                if (selectedVaccine == vaccine) {
                    contentAdapter.getItems().add(0, result);
                    contentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(int id, String error) {
                if (selectedVaccine == vaccine && contentAdapter.getWebView() != null) {
                    contentAdapter.getWebView().showNoData();
                }
            }
        });
    }

    /**
     * Lists vaccine names one per line. Names longer than 16 characters are cut to 16 plus an
     * ellipsis, so a 20-character name shows its first 16. Null names are skipped and do not
     * count, so they add no blank line or leading newline.
     */
    private void showVaccineNames(TextView textView) {
        textView.setText("");
        int i = 0;
        for (InformedConsentVaccine vaccine : item.vaccines) {
            if (i > 0) {
                textView.append("\n");
            }
            if (vaccine.name != null) {
                if (vaccine.name.length() > 16) {
                    textView.append(vaccine.name.substring(0, 16));
                    textView.append("...");
                } else {
                    textView.append(vaccine.name);
                }
                i++;
            }
        }
    }

    /**
     * Makes sure allContent is filled before submitting, reading it from the page script if
     * needed. The loading indicator stays up until submitSignature's callback hides it.
     */
    private void prepareSubmit() {
        ((BaseActivity) getContext()).showLoading();
        if (allContent == null) {
            contentAdapter.getWebView().callJsWithArgs("analysisAllContent", new MWebView.JsResultCallback() {
                @Override
                public void onResult(String funName, String result, boolean isError) {
                    allContent = result;
                    submitSignature();
                }
            });
        } else {
            submitSignature();
        }
    }

    /**
     * Sends the signature data: the vaccine codes joined by commas (codes A and B give A,B), the
     * captured page content, both uploaded image paths and the serialized operation log.
     */
    private void submitSignature() {
        StringBuilder vaccineCodes = new StringBuilder();
        int i = 0;
        for (InformedConsentVaccine vaccine : item.vaccines) {
            if (i > 0) {
                vaccineCodes.append(",");
            }
            vaccineCodes.append(vaccine.vaccCode);
            i++;
        }
        String gjson = OperationLog.getInstance().toJson();
        VaccineConsentApi.uploadSignData(
                (Activity) getContext(),
                item.id,
                item.code,
                getModifyNameType(),
                vaccineCodes.toString(),
                allContent,
                facePhotoUrl,
                signatureUrl,
                item.title,
                item.name,
                gjson,
                new TypedApiCallback<Long>() {
                    @Override
                    public void onSuccess(ApiResponse<Long> response) {
                        // On success it clears the operation log and the cached images, stores the
                        // returned value as a string in item.name and tells the listener the paper
                        // is signed.
                        OperationLog.getInstance().clear();
                        ((BaseActivity) getContext()).hideLoading();
                        AnalyticsTracker.onEvent("e0463");
                        item.name = String.valueOf(response.getData());
                        PaperImageCache.clearAll();
                        AnalyticsTracker.onEvent("e0468");
                        EventBuilder event = EventBuilder.create("zqtys_photograph_c");
                        event.withId(item.title);
                        event.withType(item.id);
                        event.withAdi(isSupplement ? 2 : 1);
                        event.send();
                        if (signChangedListener != null) {
                            signChangedListener.onSignCompleted(item);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        ((BaseActivity) getContext()).hideLoading();
                        // Error code 333 means another family member has already signed.
                        // Confirming the dialog asks the listener to sync, and the log is cleared
                        // only when a listener exists; other errors use the callback's default
                        // handling.
                        if ("333".equals(e.getCode())) {
                            IconTextDialog.present((Activity) getContext(),
                                    "其他家属已签知情同意书，请同步", "同步", "关闭",
                                    new DialogListener.DialogCallback() {
                                        @Override
                                        public boolean onConfirm() {
                                            if (signChangedListener != null) {
                                                signChangedListener.onSyncRequired(item);
                                                OperationLog.getInstance().clear();
                                            }
                                            return super.onConfirm();
                                        }
                                    });
                        } else {
                            super.onError(e);
                        }
                    }
                });
    }


    /**
     * Entered after face detection returns. Both cached images must exist, otherwise the user goes
     * back to the signature pad. The signature is uploaded to the private bucket only if it has no
     * remote path yet; the success callback then continues with checkCameraPermission, which
     * handles the face photo.
     */
    private void uploadSignImage() {
        if (PaperImageCache.getSignature() == null || PaperImageCache.getPhoto() == null) {
            startSignPad();
            return;
        }
        if (signatureUrl == null) {
            ((BaseActivity) getContext()).showLoading();
            signUploader.setUsePrivateBucket(true);
            signUploader.setBitmap(PaperImageCache.getSignature());
            signUploader.start2();
            // The callback is set after start2(). This order relies on the uploader not reporting
            // before the callback is attached.
            signUploader.setCallback(signUploadCallback);
        } else {
            checkCameraPermission();
        }
    }

    /**
     * Uploader and callback for the signature image. Success keeps the first remote path and moves
     * on to the face photo step.
     */
    ImageFileUploader signUploader = new ImageFileUploader("paper/img");
    BaseImageUploader.UploadCallback signUploadCallback = new BaseImageUploader.UploadCallback() {
        @Override
        public void onSuccess2(String localPath, List<String> remotePaths) {
            signatureUrl = remotePaths.get(0);
            checkCameraPermission();
        }

        @Override
        public void onFailure(String message) {
            ((BaseActivity) getContext()).hideLoading();
            ((BaseActivity) getContext()).hideLoading();
            ToastUtils.showToast("用户签名数据保存失败,请重试~");
        }
    };


    /**
     * Central step of the chain, reached from the notice dialog and after each upload. Without
     * camera permission it requests code 123, and EasyPermissions calls this method again once
     * permission is granted. With permission, a missing cached photo starts the signature pad, a
     * photo without a remote path is uploaded, and otherwise it goes on to prepareSubmit.
     */
    @AfterPermissionGranted(123)
    private void checkCameraPermission() {
        if (EasyPermissions.hasPermissions(getContext(), "android.permission.CAMERA")) {
            // Have permission, do the thing!
            if (PaperImageCache.getPhoto() == null) {
                ((BaseActivity) getContext()).hideLoading();
                startSignPad();
            } else {
                if (facePhotoUrl == null) {
                    ((BaseActivity) getContext()).showLoading();
                    faceUploader.setUsePrivateBucket(true);
                    faceUploader.setBitmap(PaperImageCache.getPhoto());
                    faceUploader.start2();
                    faceUploader.setCallback(faceUploadCallback);
                } else {
                    prepareSubmit();
                }
            }
        } else {
            EasyPermissions.requestPermissions(new pub.devrel.easypermissions.PermissionRequest.Builder(((Activity) getContext()), 123, new String[]{"android.permission.CAMERA"}).build());
        }
    }

    /**
     * Uploader and callback for the face photo. Success keeps the first remote path, clears the
     * image cache and proceeds to prepareSubmit.
     */
    ImageFileUploader faceUploader = new ImageFileUploader("paper/img");
    BaseImageUploader.UploadCallback faceUploadCallback = new BaseImageUploader.UploadCallback() {
        @Override
        public void onSuccess2(String localPath, List<String> remotePaths) {
            facePhotoUrl = remotePaths.get(0);
            PaperImageCache.clearAll();
            prepareSubmit();
        }

        @Override
        public void onFailure(String message) {
            ((BaseActivity) getContext()).hideLoading();
            ((BaseActivity) getContext()).hideLoading();
            ToastUtils.showToast("用户签名数据保存失败,请重试~");
        }
    };


    /**
     * Opens the signature pad with item.title. Its result comes back to onHostActivityResult under
     * signRequestCode.
     */
    private void startSignPad() {
        Intent intent = new Intent(getContext(), ICSignaturePadActivity.class);
        intent.putExtra("code", item.title);
        ((Activity) getContext()).startActivityForResult(intent, signRequestCode);
    }

    /**
     * The host must call this with the activity's permission results so EasyPermissions can re-run
     * the annotated checkCameraPermission.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // ignore
    }

    /**
     * A denial of the camera request (code 123) shows a dialog pointing the user to the app
     * settings.
     */
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        if (requestCode == 123) {
            new AppSettingsDialog.SettingsDialogBuilder((Activity) getContext())
                    .setMessage(R.string.nw)
                    .build()
                    .show();
        }
    }

    /**
     * Returns 0 when the account child's name for item.id is non-empty and item.code equals it or
     * childRealName, and 2 otherwise. For example, an empty account name gives 2 whatever
     * item.code is.
     */
    private int getModifyNameType() {
        String realName = AccountManager.getInstance().getUser().getChild(item.id).getName();
        return !TextUtils.isEmpty(realName) && (item.code.equals(realName)
                || item.code.equals(childRealName)) ? 0 : 2;
    }

    /**
     * Chains the signing screens: an OK from the signature pad opens face detection, and an OK
     * from face detection starts the uploads. It returns true only for these two results; a
     * cancelled result or any other code returns false and the chain stops.
     */
    @Override
    public boolean onHostActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == signRequestCode) {
            Intent intent = new Intent(getContext(), ICFaceDetectActivity.class);
            intent.putExtra("code", item.title);
            ((Activity) getContext()).startActivityForResult(intent, faceRequestCode);
            return true;
        } else if (resultCode == Activity.RESULT_OK && requestCode == faceRequestCode) {
            uploadSignImage();
            return true;
        }
        return false;
    }


    /**
     * Callbacks to the owner: onSignCompleted after a successful upload, and onSyncRequired when
     * the server reports another signer and the user chooses to sync.
     */
    public interface OnSignChangedListener {
        void onSignCompleted(PaperFormData paper);

        void onSyncRequired(PaperFormData paper);
    }
}
