/*
 * Lets the user write and publish a forum post with a title, body, photos, an optional category
 * tag and an optional area. setupExtra picks one of the launch modes that the start overloads
 * supply: a topic with a locked category, an editable category, or a prefilled record that turns
 * drafts off. While drafts are on, the title, body and uploaded image list are saved under draft
 * keys 2, 1 and 3 as they change, restored in initData and deleted after a successful post.
 * Location is requested once the views are built and reported back through the LocationListener
 * callbacks, and submitContent sends everything through ForumApi.addSubject.
 */
package com.evrodor.module.circle.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixlefen.EmojiEditText;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.model.forum.ForumManager;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.module.base.model.db.DBSubjectCategory;
import com.evrodor.module.base.model.event.StatusMessage;
import com.evrodor.module.base.model.vo.GrowAlbum;
import com.evrodor.module.base.model.vo.GrowMomentRecord;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.ui.PublishContentActivity;
import com.evrodor.module.base.widget.CornerDrawable;
import com.evrodor.module.base.widget.LocationPermissionHelper;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublishCircleActivity extends PublishContentActivity implements View.OnClickListener, View.OnFocusChangeListener, LocationPermissionHelper.LocationListener {
    private View categoryContainer;
    private ViewGroup categoryLayout;
    private TextView categoryText;
    private RemoteImageView imageView;
    private ViewGroup locationLayout;
    private RemoteImageView locationPathView;
    private TextView locationText;
    /**
     * Last area delivered by onLocation; it goes into the post only while locationEnabled is true.
     */
    private DBArea area;
    /**
     * Null after clearCategory or when none was picked, in which case the post carries a null
     * category id.
     */
    private DBSubjectCategory category;
    /**
     * Location helper that reports to this activity through setCallback; it also receives the
     * permission results forwarded from onRequestPermissionsResult.
     */
    private LocationPermissionHelper photoPicker;
    /**
     * Set only in the topic launch mode; while it is non-null and not -1, the loaded category is
     * shown locked.
     */
    private Long topicId;
    public final int maxLength = 1;
    private EmojiEditText titleEdit;
    /**
     * False once a topic launch locks the category, so tapping the tag text no longer opens the
     * picker.
     */
    private boolean categoryEnabled = true;
    /**
     * Cleared when the user removes the shown area, and set again by every onLocation.
     */
    private boolean locationEnabled = true;
    /**
     * Turned off only in the record launch mode, so edits of a prefilled record are not written to
     * the drafts.
     */
    private boolean draftEnabled = true;
    /**
     * Last title that passed the length check; the watcher puts it back when an edit goes over the
     * limit.
     */
    private String lastTitle = null;
    /**
     * Rejects any edit that pushes the title past 15 counted characters by restoring the last
     * accepted title. The title draft is saved on every change while drafts are enabled.
     */
    private TextWatcher titleWatcher = new SimpleTextWatcher() {
        // Worked example: 13 plain characters plus one bracketed code of two CJK characters is 17
        // characters long but counts as 15, so it is accepted; one more character makes 16 and is
        // rejected.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // bracketed emoji codes count as two characters
            if (s.toString().replaceAll("\\[[\\u4e00-\\u9fa5]{2,3}\\]", "  ").length() > 15) {
                ToastUtils.showToast("标题不要超过15字限制哦");
                // This setText fires onTextChanged again. The restored text is within the limit,
                // so that second pass only records it and saves it as a draft when drafts are enabled.
                PublishCircleActivity.this.titleEdit.setText(PublishCircleActivity.this.lastTitle);
                PublishCircleActivity.this.titleEdit.setSelection(PublishCircleActivity.this.titleEdit.getText().length());
            }
            // Recorded after the possible restore, so it holds the text that is now in the field.
            PublishCircleActivity.this.lastTitle = PublishCircleActivity.this.titleEdit.getText().toString();
            if (PublishCircleActivity.this.draftEnabled) {
                DraftManager.saveDraft(2, PublishCircleActivity.this.lastTitle);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent("forum_edit_v", null, null);
    }

    /**
     * Saves the body under draft key 1, the key initData reads back into the content field.
     */
    @Override
    protected void onContentChanged(String content) {
        if (this.draftEnabled) {
            DraftManager.saveDraft(1, content);
        }
    }

    /**
     * Stores the image list comma-joined under key 3, the same string initData later passes to
     * addPhotoPath.
     */
    @Override
    protected void onImagesUploaded(List<String> images) {
        if (this.draftEnabled) {
            DraftManager.saveDraft(3, StringUtils.join(images, ","));
        }
    }

    /**
     * Setting the restored title fires titleWatcher, which checks its length and saves it back
     * under key 2.
     */
    @Override
    protected void initData() {
        if (this.draftEnabled) {
            DBDraft draftContent = DraftManager.getDraft(1);
            if (draftContent != null) {
                setContentText(draftContent.getContent());
            }
            DBDraft draftImage = DraftManager.getDraft(3);
            if (draftImage != null) {
                addPhotoPath(draftImage.getContent());
            }
            DBDraft draftTitle = DraftManager.getDraft(2);
            if (draftTitle != null && draftTitle.getContent() != null) {
                this.titleEdit.setText(draftTitle.getContent());
                this.titleEdit.setSelection(this.titleEdit.getText().length());
            }
        }
    }

    @Override
    protected int getMinContentLength() {
        return 1;
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.titleEdit = (EmojiEditText) findViewById(R.id.zf);
        this.titleEdit.requestFocus();
        this.titleEdit.addTextChangedListener(this.titleWatcher);
        this.contentEdit.setOnFocusChangeListener(this);
        this.titleEdit.setOnFocusChangeListener(this);
        this.keyBoard.bindEditText(this.titleEdit, true);
        this.categoryContainer = findViewById(R.id.agh);
        this.categoryLayout = (ViewGroup) findViewById(R.id.h1);
        this.categoryLayout.setBackgroundDrawable(createNormalBackground());
        this.categoryText = (TextView) findViewById(R.id.gz);
        this.categoryText.setOnClickListener(this);
        this.imageView = (RemoteImageView) findViewById(R.id.h0);
        this.imageView.setOnClickListener(this);
        this.locationLayout = (ViewGroup) findViewById(R.id.ap);
        this.locationLayout.setBackgroundDrawable(createNormalBackground());
        this.locationText = (TextView) findViewById(R.id.an);
        this.locationText.setOnClickListener(this);
        this.locationPathView = (RemoteImageView) findViewById(R.id.ao);
        this.locationPathView.setOnClickListener(this);
        this.photoPicker = new LocationPermissionHelper(this);
        this.photoPicker.setCallback(this);
        // Location is requested as soon as the views exist. The outcome arrives through the
        // onStart, onLocation, onCancel and onError callbacks.
        this.photoPicker.requestLocation();
    }

    /**
     * Used for the location chip in every state, and for the category chip when no category is
     * set; each call builds a new drawable.
     */
    public CornerDrawable createNormalBackground() {
        CornerDrawable normalBackground = new CornerDrawable();
        normalBackground.setColor(getResources().getColor(R.color.cd));
        normalBackground.setRadius(getResources().getDimensionPixelSize(R.dimen.e8));
        return normalBackground;
    }

    /**
     * Used only for the category chip, once setCategory has run.
     */
    public CornerDrawable createSelectedBackground() {
        CornerDrawable selectedBackground = new CornerDrawable();
        selectedBackground.setColor(getResources().getColor(R.color.e2));
        selectedBackground.setRadius(getResources().getDimensionPixelSize(R.dimen.e8));
        return selectedBackground;
    }

    /**
     * Moves the emoji keyboard to the edit that gained focus; losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.zf:
                    this.keyBoard.bindEditText(this.titleEdit);
                    return;
                case R.id.ze:
                    this.keyBoard.bindEditText(this.contentEdit);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.co;
    }

    @Override
    protected void setupExtra() {
        setTitle(R.string.p4);
        this.contentEdit.setHint("说点什么好呢，用心分享会得到更多互动哦");
        Intent intent = getIntent();
        if (intent.hasExtra("topicId")) {
            // topicId is stored before loadCategory so that its callback sees it and locks the
            // category.
            this.topicId = Long.valueOf(intent.getLongExtra("topicId", -1L));
            Long categoryId = Long.valueOf(intent.getLongExtra("categoryId", -1L));
            String topicLabel = intent.getStringExtra("topicLabel");
            if (!StringUtils.isEmpty(topicLabel)) {
                // The label is shown wrapped in hash signs, so a label abc is displayed as #abc#.
                TextView topicView = (TextView) findViewById(R.id.ahp);
                topicView.setVisibility(0);
                topicView.setText(String.format("#%s#", topicLabel));
            }
            loadCategory(categoryId);
        } else if (intent.hasExtra("categoryId")) {
            loadCategory(Long.valueOf(intent.getLongExtra("categoryId", -1L)));
        } else if (intent.hasExtra("record")) {
            GrowMomentRecord record = (GrowMomentRecord) intent.getSerializableExtra("record");
            if (record != null) {
                // Drafts go off before the fields are filled, so the setText calls below, which
                // fire titleWatcher, do not save the record's text as a draft.
                this.draftEnabled = false;
                if (!TextUtils.isEmpty(record.tagDesc)) {
                    this.titleEdit.setText(record.tagDesc);
                }
                if (!TextUtils.isEmpty(record.content)) {
                    this.contentEdit.setText(record.content);
                }
                if (record.resources != null && !record.resources.isEmpty()) {
                    ArrayList<PhotoItem> photoItems = new ArrayList<>();
                    // Each album resource becomes a PhotoItem whose path is the resource URL.
                    for (GrowAlbum growAlbum : record.resources) {
                        PhotoItem item = new PhotoItem();
                        item.path = growAlbum.resUrl;
                        photoItems.add(item);
                    }
                    setPhotoList(photoItems, false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.an:
                this.photoPicker.requestPermission();
                return;
            case R.id.ao:
                this.locationEnabled = false;
                this.locationPathView.setVisibility(4);
                this.locationText.setText("展示地区");
                this.locationLayout.setBackgroundDrawable(createNormalBackground());
                Analytics.trackEventWithValue("forum_offplace_c", null);
                return;
            case R.id.gz:
                if (this.categoryEnabled) {
                    SelectCategoryActivity.start(this, 1);
                    Analytics.trackEventWithValue("forum_chooselabel_c", null);
                    return;
                }
                return;
            case R.id.h0:
                clearCategory();
                return;
            default:
                return;
        }
    }

    /**
     * Of the four location callbacks, only onLocation shows the remove icon; the others show a
     * status text and hide the icon.
     */
    @Override
    public void onLocatingStarted() {
        this.locationText.setText("正在获取定位...");
        this.locationPathView.setVisibility(4);
        this.locationLayout.setBackgroundDrawable(createNormalBackground());
    }

    @Override
    public void onLocation(DBArea area, LocationManager.LocationInfo result) {
        this.area = area;
        this.locationEnabled = true;
        this.locationText.setText(this.area.getName());
        this.locationPathView.setVisibility(0);
        this.locationLayout.setBackgroundDrawable(createNormalBackground());
    }

    @Override
    public void onCancel() {
        this.locationText.setText("获取定位失败，请点击重试");
        this.locationPathView.setVisibility(4);
        this.locationLayout.setBackgroundDrawable(createNormalBackground());
    }

    @Override
    public void onError() {
        this.locationText.setText("定位权限未开启");
        this.locationPathView.setVisibility(4);
        this.locationLayout.setBackgroundDrawable(createNormalBackground());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base handling runs first, then the location helper gets the same answer.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A failed lookup is ignored and leaves the tag chip as it was.
     */
    private void loadCategory(Long categoryId) {
        ForumManager.getInstance().loadCategoryById(this, categoryId, new ResultCallback() {
            @Override
            public void onSuccess(int total, Object hits, boolean hasMore) {
                handleCategory(total, (DBSubjectCategory) hits, hasMore);
            }

            public void handleCategory(int total, DBSubjectCategory category, boolean hasMore) {
                if (category != null) {
                    // A real topic id locks the category; with a null or -1 topic id the user may
                    // still change or clear it.
                    if (PublishCircleActivity.this.topicId != null && PublishCircleActivity.this.topicId.longValue() != -1) {
                        PublishCircleActivity.this.setCategory(category, false);
                    } else {
                        PublishCircleActivity.this.setCategory(category, true);
                    }
                }
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one onClick passes to SelectCategoryActivity.start; result code -1
        // (RESULT_OK) applies the picked category as editable.
        switch (requestCode) {
            case 1:
                if (resultCode == -1) {
                    setCategory((DBSubjectCategory) data.getSerializableExtra("category"), true);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Keeps the category object as the text view's tag; when canEdit is false the clear icon is
     * invisible, categoryContainer is gone and categoryEnabled blocks the picker.
     */
    private void setCategory(DBSubjectCategory category, boolean canEdit) {
        this.categoryEnabled = canEdit;
        this.category = category;
        this.imageView.setVisibility(canEdit ? 0 : 4);
        this.categoryContainer.setVisibility(canEdit ? 0 : 8);
        this.categoryText.setText(this.category.getName());
        this.categoryText.setTag(this.category);
        this.categoryLayout.setBackgroundDrawable(createSelectedBackground());
    }

    /**
     * Resets the chip to its empty label; unlike setCategory, it leaves categoryEnabled as it was.
     */
    private void clearCategory() {
        this.category = null;
        this.imageView.setVisibility(4);
        this.categoryText.setText("添加标签");
        this.categoryText.setTag("");
        this.categoryLayout.setBackgroundDrawable(createNormalBackground());
    }

    @Override
    public void setPickType(int i) {
        super.setPickType(i);
        Analytics.onEvent("forum_edit_photo_c");
    }

    /**
     * The value read here is the time of the last successful post, which handlePublishSuccess
     * stores through setCurrentTopicId: after a post at time t, a submit at t + 20000 ms gives
     * 20000, which is below 30000, so only the toast is shown.
     */
    @Override
    protected void submit(final View view) {
        // at least 30 seconds between two posts
        if (System.currentTimeMillis() - ForumManager.getInstance().getCurrentTopicId() < 30000) {
            ToastUtils.showToast("两次发帖间隔不能少于30秒~");
        } else {
            super.submit(view);
        }
    }

    @Override
    protected void submitContent(String content, List<String> list, final View view) {
        Analytics.onEvent("forum_submit_click");
        ForumApi.addSubject(this, this.titleEdit.getText().toString(), content, list, AccountManager.getInstance().getUser().getDisplayName(), AccountManager.getInstance().getUser().getDisplayAvatar(), this.category != null ? this.category.getId() : null, this.topicId, (!this.locationEnabled || this.area == null) ? null : this.area.getId(), (!this.locationEnabled || this.area == null) ? null : this.area.getPath(), new ActivityApiCallback<Long>(this) {
            // While the activity is alive, success records the post and then closes the screen; if
            // the activity is already finishing, only the recording part runs.
            @Override
            public void onSuccess(ApiResponse<Long> response) {
                onFinished((ApiResponse) response);
            }

            @Override
            public void onSuccessWhenActivityFinishing(ApiResponse<Long> response) {
                handlePublishSuccess((ApiResponse) response);
            }

            // A null response counts as failure. Otherwise all three drafts are deleted, a
            // StatusMessage with code 4001 carrying the returned value is posted on the EventBus,
            // and the post time is stored for the 30-second check in submit.
            public void handlePublishSuccess(ApiResponse<Long> response) {
                if (response != null) {
                    DraftManager.deleteDrafts(1);
                    DraftManager.deleteDrafts(2);
                    DraftManager.deleteDrafts(3);
                    EventBus.getDefault().post(new StatusMessage(4001, response.getData()));
                    PointRepository.getInstance().addPoints(new int[]{10});
                    AnalyticsTracker.onEvent("e008");
                    ForumManager.getInstance().setCurrentTopicId(System.currentTimeMillis());
                    ToastUtils.showToast(R.string.n3);
                    return;
                }
                ToastUtils.showToast("发帖失败 请重试");
            }

            public void onFinished(ApiResponse<Long> response) {
                handlePublishSuccess(response);
                // When the settings ask for it, a tip is shown and either of its buttons closes
                // the screen; otherwise the screen closes at once. hideLoading runs in both cases.
                if (AppSettings.getInstance().shouldPromptNotice()) {
                    TipView tip = new TipView();
                    tip.setMessageRes(R.string.jd);
                    tip.show(PublishCircleActivity.this.getContentFrame());
                    tip.addListener(new TipView.TipListener() {
                        @Override
                        public void onPrimaryClick(TipView view2) {
                            PublishCircleActivity.this.finish();
                        }

                        @Override
                        public void onSecondaryClick(TipView view2) {
                            PublishCircleActivity.this.finish();
                        }
                    });
                } else {
                    PublishCircleActivity.this.finish();
                }
                PublishCircleActivity.this.hideLoading();
            }

            @Override
            public void onError(ApiException e) {
                super.onError(e);
                PublishCircleActivity.this.hideLoading();
                PublishCircleActivity.this.setViewEnabled(view, true);
            }
        });
    }

    @Override
    protected String getUploadTag() {
        return "forum";
    }

    @Override
    public void superOnBackPressed() {
        CharSequence title = this.titleEdit.getText();
        String content = getContentText();
        List<PhotoItem> images = getSelectedPhotos();
        if (this.draftEnabled && ((title != null && title.length() > 0) || ((content != null && content.length() > 0) || (images != null && images.size() > 0)))) {
            IconTextDialog saveDlg = new IconTextDialog.ConfirmDialogBuilder(this).setText("发布帖子，可以和更多宝妈交流").setTitle("退出编辑？").setConfirmText("继续编辑").setCancelText("保存并退出").setCallback(new DialogListener.DialogCallback() {
                @Override
                public boolean onConfirm() {
                    Analytics.trackEventWithTwoValues("forum_backtoedit_c", null, null);
                    return super.onConfirm();
                }

                @Override
                public boolean onCancel() {
                    PublishCircleActivity.this.finish();
                    return super.onCancel();
                }
            }).build();
            saveDlg.show();
            return;
        }
        super.superOnBackPressed();
    }

    /**
     * Each start overload sets the extras that one setupExtra branch looks for; this one sets
     * none, so no branch runs.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PublishCircleActivity.class));
    }

    public static void start(Context context, Long categoryId) {
        Intent intent = new Intent(context, PublishCircleActivity.class);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    /**
     * categoryId is read inside the topic branch, where the loaded category ends up locked.
     */
    public static void start(Context context, Long topicId, Long categoryId, String topicLabel) {
        Intent intent = new Intent(context, PublishCircleActivity.class);
        intent.putExtra("topicId", topicId);
        intent.putExtra("topicLabel", topicLabel);
        intent.putExtra("categoryId", categoryId);
        context.startActivity(intent);
    }

    public static void start(Context context, GrowMomentRecord record) {
        Intent intent = new Intent(context, PublishCircleActivity.class);
        intent.putExtra("record", record);
        context.startActivity(intent);
    }
}
