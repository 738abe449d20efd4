/*
 * Screen for writing a question, either to one chosen doctor (startWithDoctor) or as a quick
 * question (startQuickAsk). The "type" extra, read in setupExtra, fixes the mode. The mode then
 * picks the draft slots that initData restores and that onContentChanged and onImagesUploaded
 * save. Drafts are keyed by doctor id in doctor mode and by the type value in quick mode. The
 * person the question is for starts as the account's current child and can be changed through
 * ForWhomActivity; the choice is kept in childId and sent along on submit. submitContent posts
 * through AskDoctorApi. On success it clears the drafts for the mode, posts an AppEvent and
 * finishes. On failure it hides loading and re-enables the commit view.
 */
package com.evrodor.module.doctor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.MScrollView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.db.DBDoctor;
import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.DoctorRouter;
import com.evrodor.module.base.ui.PublishContentActivity;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.yeemiao.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发表问题
 */
public class PublishDocActivity extends PublishContentActivity implements View.OnClickListener {

    private static final int TYPE_DOCTOR = 0;
    private static final int TYPE_QUICK_ASK = 2;

    private static final int REQUEST_CODE_CHILD = 100;

    /**
     * Holds the id of the person the question is for. A value of -1 is what showChild uses when
     * there is no current child, paired with the account holder's own avatar.
     */
    private long childId = -1;

    /**
     * Holds TYPE_DOCTOR or TYPE_QUICK_ASK, taken from the "type" extra, and defaults to
     * TYPE_DOCTOR when that extra is missing.
     */
    private int type;
    private long doctorId;
    private long sectionId;
    /**
     * Read only in doctor mode, and only passed on to the submit analytics event.
     */
    private int doctorType;

    private MScrollView scrollView;

    public static void startWithDoctor(Context context, DBDoctor doctor, int doctorType) {
        Intent starter = new Intent(context, PublishDocActivity.class);
        starter.putExtra("type", TYPE_DOCTOR);
        // The doctor travels as a serializable extra, which setupExtra reads back with
        // getSerializableExtra.
        starter.putExtra("doctor", doctor);
        starter.putExtra("doctor_type", doctorType);
        context.startActivity(starter);
    }

    public static void startQuickAsk(Context context) {
        Intent starter = new Intent(context, PublishDocActivity.class);
        starter.putExtra("type", TYPE_QUICK_ASK);
        context.startActivity(starter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        scrollView = (MScrollView) findViewById(R.id.aax);
        keyBoard.bindEditText(contentEdit, false);
        initFaqLinks();
        showChild(AccountManager.getInstance().getUser().getCurrentChild());
        findViewById(R.id.i0).setOnClickListener(this);
        // Scrolling the form hides the emoji board.
        scrollView.setOnScrollListener(() -> PublishDocActivity.this.onScrolled());
    }

    private void onScrolled() {
        keyBoard.hideEmojiBoard();
    }

    private void initFaqLinks() {
        bindFaqLink((TextView) findViewById(R.id.a0p), "https://faq.vaccine-app.example/faq/askdoctor/list.html?type=1&subType=2&id=27", PublishDocActivity::onFaqClick);
        bindFaqLink((TextView) findViewById(R.id.a0l), "https://faq.vaccine-app.example/faq/askdoctor/list.html?type=1&subType=2&id=26", PublishDocActivity::onFaqClick);
        bindFaqLink((TextView) findViewById(R.id.a0m), "https://faq.vaccine-app.example/faq/askdoctor/list.html?type=1&subType=2&id=30", PublishDocActivity::onFaqClick);
        bindFaqLink((TextView) findViewById(R.id.a0r), "https://faq.vaccine-app.example/faq/askdoctor/list.html?type=0&subType=0&id=2", PublishDocActivity::onFaqClick);
        bindFaqLink((TextView) findViewById(R.id.a0o), "https://faq.vaccine-app.example/faq/askdoctor/list.html?type=0&subType=0&id=7", PublishDocActivity::onFaqClick);
        bindFaqLink((TextView) findViewById(R.id.a0n), "https://faq.vaccine-app.example/faq/askdoctor/list.html?type=0&id=0&subType=0", PublishDocActivity::onFaqClick);
        bindFaqLink((TextView) findViewById(R.id.a0q), "https://faq.vaccine-app.example/faq/askdoctor/list.html?type=0&subType=0&id=3", PublishDocActivity::onFaqClick);
        bindFaqLink((TextView) findViewById(R.id.a0k), "https://faq.vaccine-app.example/faq/askdoctor/list.html?type=0&subType=1&id=17", PublishDocActivity::onFaqClick);
    }

    /**
     * Shared handler for all eight FAQ links. The view's tag holds the URL set by bindFaqLink, and
     * the link text is used both as the page title and as the analytics value. Each link id then
     * logs its own tracker event.
     */
    private static void onFaqClick(View view) {
        TextView textView = (TextView) view;
        Object tag = textView.getTag();

        Analytics.trackEventWithValue("askd_submission_key_c", textView.getText().toString());
        WebNavigator.open(view.getContext(), (String) tag, textView.getText().toString(), false);

        int id = textView.getId();
        if (id == R.id.a0p) {
            AnalyticsTracker.onEvent("e0437");
        } else if (id == R.id.a0l) {
            AnalyticsTracker.onEvent("e0438");
        } else if (id == R.id.a0m) {
            AnalyticsTracker.onEvent("e0439");
        } else if (id == R.id.a0r) {
            AnalyticsTracker.onEvent("e0440");
        } else if (id == R.id.a0o) {
            AnalyticsTracker.onEvent("e0441");
        } else if (id == R.id.a0n) {
            AnalyticsTracker.onEvent("e0442");
        } else if (id == R.id.a0q) {
            AnalyticsTracker.onEvent("e0443");
        } else if (id == R.id.a0k) {
            AnalyticsTracker.onEvent("e0444");
        }
    }

    private void bindFaqLink(TextView view, String url, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        view.setTag(url);
        // Each link gets its own visibility tracker, so an exposure event is logged every time
        // that link becomes visible.
        VisibilityTrackers.createTracker(this).setListener(visible -> onFaqFocusChanged(view, visible)).attachTo(view);
    }

    private static void onFaqFocusChanged(TextView view, boolean visible) {
        if (visible) {
            Analytics.trackEventWithValue("askd_submission_key_s", view.getText());
        }
    }

    @Override
    protected void setupExtra() {
        // In doctor mode, a missing doctor closes the screen and returns before the title and hint
        // are set.
        type = getIntent().getIntExtra("type", TYPE_DOCTOR);
        if (type == TYPE_DOCTOR) {
            DBDoctor doctor = (DBDoctor) getIntent().getSerializableExtra("doctor");
            // A missing doctor_type extra falls back to 2.
            doctorType = getIntent().getIntExtra("doctor_type", 2);
            if (doctor == null) {
                finish();
                return;
            }
            doctorId = doctor.getId();
            sectionId = doctor.getSectionId();
            setTitle(String.format("%s医生", doctor.getName()));
        } else {
            setTitle("快速提问");
        }
        ((Tip) findViewById(R.id.agh)).showText(R.string.c3);
        contentEdit.requestFocus();
        contentEdit.setHint(R.string.ij);

        // Logs one view event each time the extras are set up.
        trackEvent("askd_submission_v", (Object) null, (Object) null);
    }

    @Override
    public void setPickType(int pickType) {
        super.setPickType(pickType);
        Analytics.onEvent("askd_submission_picture_c");
    }

    @Override
    public void onShow() {
        super.onShow();
        Analytics.onEvent("askd_submission_comment_c");
        // When the base class reports onShow, the form scrolls to its bottom; onCancel scrolls it
        // back to the top.
        scrollView.smoothScrollTo(0, scrollView.getMaxScrollAmount());
    }

    @Override
    public void onCancel(String cancelStr, String screenKey) {
        super.onCancel(cancelStr, screenKey);
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cq;
    }

    @Override
    protected String getUploadTag() {
        return "askdoctor";
    }

    @Override
    protected void initData() {
        DBDraft contentDraft;
        DBDraft pictrueDraft;
        // Quick mode restores drafts from slots 8 (text) and 9 (pictures) keyed by the type value,
        // for example queryDraft(8, 2). Doctor mode uses slots 6 and 7 keyed by doctorId. Missing
        // drafts leave the form empty.
        if (type == TYPE_QUICK_ASK) {
            contentDraft = DraftManager.queryDraft(8, (long) type);
            pictrueDraft = DraftManager.queryDraft(9, (long) type);
        } else {
            contentDraft = DraftManager.queryDraft(6, doctorId);
            pictrueDraft = DraftManager.queryDraft(7, doctorId);
        }
        if (contentDraft != null) {
            setContentText(contentDraft.getContent());
        }
        if (pictrueDraft != null) {
            // The picture draft is the comma-joined string saved in onImagesUploaded, handed back
            // whole.
            addPhotoPath(pictrueDraft.getContent());
        }
    }

    @Override
    protected void onContentChanged(String content) {
        // Every content change overwrites the text draft for the current mode, so the latest text
        // survives leaving the screen.
        if (type == TYPE_QUICK_ASK) {
            DraftManager.saveDraftForId(8, (long) type, content);
        } else {
            DraftManager.saveDraftForId(6, doctorId, content);
        }
    }

    @Override
    protected void onImagesUploaded(List<String> imageUrls) {
        if (type == TYPE_QUICK_ASK) {
            // The picture draft is stored as one comma-joined string, which initData hands
            // back to addPhotoPath.
            DraftManager.saveDraftForId(9, (long) type, StringUtils.join(imageUrls, ","));
        } else {
            DraftManager.saveDraftForId(7, doctorId, StringUtils.join(imageUrls, ","));
        }
    }

    @Override
    protected boolean canSubmit() {
        // The checks run in order and stop at the first failure. The content must be non-empty, at
        // least 10 characters long (failing with the nk string), no longer than getMaxTextLength,
        // and must pass the character check.
        return contentEdit.validateNotEmpty() &&
                contentEdit.validateMinLength(10, getResources().getString(R.string.nk)) &&
                contentEdit.validateMaxLength(getMaxTextLength()) && contentEdit.validateCharacters();
    }

    /**
     * 更新问题所属的用户信息
     */
    private void showChild(Child child) {
        if (child != null) {
            updateChildInfo(child.getId(), child.getDisplayName(), child.getHeadUrl(), child.getDefaultHeadIcon());
        } else {
            updateChildInfo(-1, "我", AccountManager.getInstance().getUser().getDisplayAvatar(), R.drawable.s7);
        }
    }

    /**
     * Updates the shown icon and name and records the target id that submitContent sends.
     */
    private void updateChildInfo(long target, String name, String iconUrl, int defaultIcon) {
        RemoteImageView childIconView = (RemoteImageView) findViewById(R.id.pg);
        childIconView.loadUrl(iconUrl, defaultIcon);
        TextView childNameView = (TextView) findViewById(R.id.ph);
        childNameView.setText(name);
        childId = target;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.i0) {
            Analytics.onEvent("askd_submission_children_c");
            Intent intent = new Intent(this, ForWhomActivity.class);
            // Passes the current childId to the picker as "targetId".
            intent.putExtra("targetId", childId);
            startActivityForResult(intent, REQUEST_CODE_CHILD);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker changes the target. A result without targetId sets
        // childId to -1, and a missing icon resource becomes -1.
        if (requestCode == REQUEST_CODE_CHILD && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            String iconUrl = data.getStringExtra("iconUrl");
            int defaultIconResId = data.getIntExtra("defaultIconResId", -1);
            updateChildInfo(data.getLongExtra("targetId", -1), name, iconUrl, defaultIconResId);
        }
    }

    @Override
    protected void submitContent(String content, List<String> photoUrls, final View commitView) {
        Analytics.onEvent("askd_submission_submit_c");
        EventBuilder eventBuilder = EventBuilder.create("askdoctor_qustion_submit");
        if (type == TYPE_DOCTOR) {
            // The doctor-mode event carries the doctor, section and doctor type before the request
            // is sent.
            eventBuilder.put("ask_enter", "提问医生").withDoctorId(doctorId).withSectionId(sectionId).withType(doctorType).send();
            AskDoctorApi.askDoctorQuestion(this,
                    childId,
                    content,
                    doctorId,
                    photoUrls,
                    AccountManager.getInstance().getUser().getDisplayName(),
                    AccountManager.getInstance().getUser().getDisplayAvatar(),
                    new ActivityApiCallback<Long>(this) {
                        // On success the screen hides loading, shows a toast, deletes both
                        // doctor-mode drafts for this doctor, posts the AppEvent and then
                        // finishes.
                        public void handleSuccess(ApiResponse<Long> response) {
                            PublishDocActivity.this.hideLoading();
                            ToastUtils.showToast(R.string.nf);
                            DraftManager.deleteDraftForId(6, doctorId);
                            DraftManager.deleteDraftForId(7, doctorId);
                            EventBus.getDefault().post(new AppEvent(8001));
                            PublishDocActivity.this.finish();
                        }

                        @Override
                        public void onSuccess(ApiResponse<Long> ignored) {
                            handleSuccess(ignored);
                        }

                        @Override
                        public void onError(ApiException exception) {
                            // After the base error handling, loading is hidden and the commit view
                            // is re-enabled so the user can submit again.
                            super.onError(exception);
                            PublishDocActivity.this.hideLoading();
                            PublishDocActivity.this.setViewEnabled(commitView, true);
                        }
                    });
        } else {
            // In this branch the entry label is chosen by type: TYPE_QUICK_ASK gets one label and
            // any other type gets the other.
            eventBuilder.put("ask_enter", type == TYPE_QUICK_ASK ? "接种快速提问" : "儿保快速提问").send();
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            // The hospital id comes from the selected child and is null when childId matches no
            // child of the user, such as -1.
            Long hospitalId = child != null ? child.getHospitalId() : null;
            AskDoctorApi.askQuickQuestion(this,
                    childId,
                    content,
                    (long) type,
                    photoUrls,
                    AccountManager.getInstance().getUser().getDisplayName(),
                    AccountManager.getInstance().getUser().getDisplayAvatar(),
                    hospitalId,
                    new ActivityApiCallback<Long>(this) {
                        public void handleSuccess(ApiResponse<Long> response) {
                            PublishDocActivity.this.hideLoading();
                            ToastUtils.showToast(R.string.nf);
                            // The new question's id from the response opens its detail page before
                            // this screen finishes.
                            DoctorRouter.openQuestionDetailById(PublishDocActivity.this, response.getData(), false);
                            // Quick-mode drafts are keyed by the type value, matching initData and
                            // the save methods.
                            DraftManager.deleteDraftForId(8, (long) type);
                            DraftManager.deleteDraftForId(9, (long) type);
                            EventBus.getDefault().post(new AppEvent(8001));
                            PublishDocActivity.this.finish();
                        }

                        @Override
                        public void onSuccess(ApiResponse<Long> ignored) {
                            handleSuccess(ignored);
                        }

                        @Override
                        public void onError(ApiException exception) {
                            super.onError(exception);
                            PublishDocActivity.this.hideLoading();
                            PublishDocActivity.this.setViewEnabled(commitView, true);
                        }
                    });
        }
    }

}
