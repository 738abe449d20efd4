/*
 * Composes and posts a growth moment for one child: text, photos, an optional tag, a date and an
 * optional location, sent through GrowService.addGrowMoment. Text is saved to draft 16 on every
 * change and uploaded image URLs to draft 17; initData restores them, and both are deleted once
 * posting succeeds. refreshSaveState enables the submit button only while there is text, a photo
 * or a tag. The tag and location are chosen in other activities and come back through
 * onActivityResult; the three static start methods differ only in which extras they add.
 */
package com.evrodor.module.grow.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.model.db.DBDraft;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.GrowMomentRecord;
import com.evrodor.module.base.model.vo.ImageResource;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.route.GrowRouter;
import com.evrodor.module.base.ui.PublishContentActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ics.datepicker.DatePickerDialog;

@Route(path = "/grow/activity/record/5100")
public class PublishGrowRecordActivity extends PublishContentActivity implements View.OnClickListener {


    /**
     * Read from the "from" extra with -1 as default; values 0 and 1 each add one extra analytics
     * event on submit.
     */
    private int fromSource;
    private LinearLayout tagLayout;
    private RemoteImageView tagImageView, tagClearView;
    private TextView tagTextView, dateText, locationTextView;
    private DatePickerDialog datePicker;
    private String tagText, tagImageUrl;
    /**
     * Starts as the current time and is replaced by the picker; formatted with seconds when
     * submitted.
     */
    private Date date;
    /** Also the childId of a tool's link (see BaseRecordActivity). */
    @Autowired
    long childId;

    /**
     * Photos passed in by startWithImages; when present they take priority over the image draft in
     * initData.
     */
    private List<PhotoItem> imageList;

    /**
     * Request codes that onActivityResult uses to tell the tag picker result from the location
     * picker result.
     */
    public final int tagRequestCode = 1254;
    public final int locationRequestCode = 1255;

    @Override
    protected int getLayoutId() {
        return R.layout.hz;
    }

    protected int getRecordType() {
        return 9;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("记录成长瞬间");

        fromSource = getIntent().getIntExtra("from", -1);
        // Overwrites childId from the intent extra, with -1 when the extra is absent.
        childId = getIntent().getLongExtra("childId", -1);
        imageList = (List<PhotoItem>) getIntent().getSerializableExtra("imageList");

        immediateSubmit = false;
        trackEvent("childgrowth_post_page_v", (Object) null, (Object) null);
        tagText = getIntent().getStringExtra("tag_text");
        tagImageUrl = getIntent().getStringExtra("tag_img");

        dateText = (TextView) findViewById(R.id.a89);
        tagLayout = (LinearLayout) findViewById(R.id.a8g);
        findViewById(R.id.a8_).setOnClickListener(this);
        tagImageView = (RemoteImageView) findViewById(R.id.af_);
        tagTextView = (TextView) findViewById(R.id.afc);
        tagClearView = (RemoteImageView) findViewById(R.id.a8a);

        locationTextView = findViewById(R.id.al2);
        findViewById(R.id.a8d).setOnClickListener(this);

        // A tag passed in at launch shows its text, the selected background and the clear button;
        // with no tag the clear button is hidden.
        if (!TextUtils.isEmpty(tagText)) {
            tagTextView.setText(tagText);
            tagLayout.setBackgroundResource(R.drawable.cj);
            tagClearView.setVisibility(View.VISIBLE);
        } else {
            tagClearView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(tagImageUrl)) {
            tagImageView.loadUrl(tagImageUrl, R.drawable.s6);
        }
        // A tag with text but no image URL still gets the default tag icon.
        if (!TextUtils.isEmpty(tagText) && TextUtils.isEmpty(tagImageUrl)) {
            tagImageView.setImageResource(R.drawable.s6);
        }
        date = new Date();
        dateText.setText(DateUtils2.formatDate(date, "yyyy-MM-dd"));
        tagTextView.setOnClickListener(this);
        tagClearView.setOnClickListener(this);
        // Sets the submit button once at start, since the tag alone may already count as content.
        refreshSaveState();
    }

    @Override
    protected void reportPageTrace() {
        EventBuilder.create("growthrecord_record_v")
                .withChildId(childId)
                .withDuration(getPageDuration())
                .withPathItem(getTitleHelper())
                .send();
    }

    @Override
    protected void submitContent(String content, List<String> imageUrls, View shareView) {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        String time = DateUtils2.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        LocationManager.LocationInfo info = LocationManager.getInstance().getLocationInfo();
        // Without location info both coordinates stay 0.0.
        double logitude = 0.0;
        double latitude = 0.0;
        if (info != null) {
            logitude = info.longitude;
            latitude = info.latitude;
        }

        // Posting needs at least text, images or a tag; otherwise the loading indicator is hidden
        // and a toast explains that something must be recorded.
        if (imageUrls == null && TextUtils.isEmpty(content) && TextUtils.isEmpty(tagText)) {
            hideLoading();
            ToastUtils.showToast("宝宝的成长不能留白哦，记录点内容才能保存");
            return;
        }

        List<ImageResource> images = new ArrayList<>();
        if (imageUrls != null) {
            for (String url : imageUrls) {
                ImageResource imageResource = new ImageResource();
                // Each uploaded URL becomes one ImageResource with resType 1, in the order given.
                imageResource.resType = 1;
                imageResource.resUrl = url;
                images.add(imageResource);
            }
        }
        String title = child.getRelativeName();
        if (fromSource == 0) {
            Analytics.trackEventWithValue("chengzhangjilu_jilu_tijiao", childId);
        } else if (fromSource == 1) {
            Analytics.trackEventWithValue("chengzhangjilu_dashiji_tijiao", childId);
        }
        Analytics.trackEventWithValue("chengzhangjilu_tianjiajilu_tijiao", childId);
        // The -1 sentinel for locationId is sent as null, meaning no chosen place.
        GrowService.getInstance().addGrowMoment(
                child.getId(), title, content, time,
                tagText, tagImageUrl, logitude, latitude,
                locationId != -1L? locationId : null,
                location,
                images, new ResultCallback<GrowMomentRecord>() {
                    @Override
                    public void onSuccess(int statusCode, GrowMomentRecord response, boolean isCache) {
                        hideLoading();
                        ToastUtils.showToast("发表成功");
                        // Both drafts are removed only after success, so a failed post leaves the
                        // text and photos for the next visit.
                        DraftManager.deleteDraft(16);
                        DraftManager.deleteDraft(17);
                        PointRepository.getInstance().addPoints(new int[]{16, 39});
                        logEvent("home_grow");

                        // After a successful post the child's home screen opens and this activity
                        // finishes.
                        GrowRouter.openHome(PublishGrowRecordActivity.this, childId, 1, 0, UrlBuilder.createChild(getTitleHelper(), "新增图文记录"),false);
                        finish();
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        hideLoading();
                        ToastUtils.showToast(msg);
                    }
                }
        );
    }

    @Override
    protected void initData() {
        // The text draft is restored first; photos come from the launch intent if any, otherwise
        // from the comma-joined URLs of draft 17.
        DBDraft draft = DraftManager.getDraft(16);
        if (draft != null) {
            setContentText(draft.getContent());
        }
        if (imageList != null && imageList.size() > 0) {
            setPhotoList(imageList, false);
        } else {
            DBDraft imageDraft = DraftManager.getDraft(17);
            if (imageDraft != null) {
                addPhotoPath(imageDraft.getContent());
            }
        }
    }

    @Override
    protected void onContentChanged(String content) {
        // Every text change overwrites draft 16 and rechecks whether the submit button may be
        // enabled.
        DraftManager.saveDraft(16, content);
        refreshSaveState();
    }

    @Override
    protected void onImagesUploaded(List<String> imageUrls) {
        // URLs are joined with commas, the format addPhotoPath reads back in initData.
        DraftManager.saveDraft(17, StringUtils.join(imageUrls, ","));
        refreshSaveState();
    }

    @Override
    protected void onAddPhotoClicked() {
        Analytics.trackEventWithValue("newgrowth_moment_deletephoto_c", null);
    }

    @Override
    protected void onPhotoChanged() {
        Analytics.trackEventWithValue("newgrowth_moment_addphoto_c", null);
    }

    @Override
    protected void setupExtra() {
        contentEdit.setHint("宝宝在做什么呢？你有什么想TA说的……");
        keyBoard.bindEditText(contentEdit, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the tag picker; the chosen tag arrives in onActivityResult under tagRequestCode.
        if (id == R.id.afc) {
            GrowRecordTagActivity.startForResult(this, childId, tagRequestCode);
        } else if (id == R.id.a8a) {//删除标签
            // Clearing the tag resets the text, icon and background to the empty state and hides
            // the clear button while keeping its space.
            tagText = null;
            tagImageUrl = null;
            tagTextView.setText("添加标签");
            tagImageView.setImageResource(R.drawable.o_);
            tagClearView.setVisibility(View.INVISIBLE);
            tagLayout.setBackgroundResource(R.drawable.ci);
        } else if (id == R.id.a8_) {//选择日期
            showDatePicker();
            Analytics.trackEventWithValue("newgrowth_moment_selectdate_c", null);
        } else if (id == R.id.a8d) {//选择地点
            SelectLocationActivity.start(this, locationRequestCode);
        }
    }
    /**
     * -1 means no location chosen; submitContent turns it into null.
     */
    Long locationId = -1L;
    String location;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker leaves the current tag and
        // location unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == tagRequestCode) {
                tagText = data.getStringExtra("tag_text");
                tagImageUrl = data.getStringExtra("tag_img");
                tagLayout.setBackgroundResource(R.drawable.cj);
                tagTextView.setText(tagText);
                tagImageView.loadUrl(tagImageUrl, R.drawable.s6);
                tagClearView.setVisibility(View.VISIBLE);
                refreshSaveState();
            } else if(requestCode == locationRequestCode){
                // isShow defaults to true; false clears both the place name and id and shows the
                // hidden-location text.
                boolean isShow = data.getBooleanExtra("isShow", true);
                if(isShow){
                    location = data.getStringExtra("location");
                    locationId = data.getLongExtra("locationId", -1L);
                    locationTextView.setText(location);
                } else {
                    location = null;
                    locationId = -1L;
                    locationTextView.setText("不显示位置");
                }

            }
        }
    }

    @Override
    public void superOnBackPressed() {
        String text = getContentText();
        List<PhotoItem> photoItems = getSelectedPhotos();
        // The prompt only appears when text or photos exist, a tag alone does not count; its
        // cancel button finishes the activity, and the text and uploaded images are already in the
        // drafts.
        if ((text != null && text.length() > 0) || (photoItems != null && photoItems.size() > 0)) {
            String text2 = "不要轻易地错过宝宝每个珍贵的成长瞬间哦。";
            IconTextDialog iconTextDialog = new IconTextDialog.ConfirmDialogBuilder(PublishGrowRecordActivity.this)
                    .setText(text2)
                    .setTitle("退出编辑？")
                    .setConfirmText("继续编辑")
                    .setCancelText("暂存并退出 ")
                    .setCallback(new DialogListener.DialogCallback() {
                        @Override
                        public boolean onCancel() {
                            finish();
                            return super.onCancel();
                        }
                    })
                    .build();
            iconTextDialog.show();
        } else {
            super.superOnBackPressed();
        }
    }

    private void showDatePicker() {
        // The picker is built once and reused; its maximum date is fixed to the moment it was
        // first opened.
        if (datePicker == null) {
            datePicker = new DatePickerDialog(this);
            Calendar calendar = Calendar.getInstance();
            datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());

            datePicker.setOnPickDateListener(new DatePickerDialog.OnPickDateListener() {
                @Override
                public void onPickDate(Calendar calendar) {
                    // The picked calendar replaces the whole date, and the label shows only year,
                    // month and day.
                    date = calendar.getTime();
                    dateText.setText(DateUtils2.formatDate(date, "yyyy-MM-dd"));
                }
            });
        }
        datePicker.show();
    }

    private void refreshSaveState() {
        if (hasContent()) {
            updateSubmitButton(true);
        } else {
            updateSubmitButton(false);
        }
    }

    private boolean hasContent() {
        String text = getContentText();
        List<PhotoItem> photoItems = getSelectedPhotos();
        boolean hasContent = text != null && text.length() > 0;
        // && binds tighter than ||, so this is true for a non-empty photo list or a non-empty tag.
        boolean hasImage = photoItems != null && !photoItems.isEmpty() || !TextUtils.isEmpty(tagText);
        return hasContent || hasImage;
    }


    /**
     * Prefills a tag; the new page starts showing it with the clear button visible.
     */
    public static void startWithTag(Activity activity, long childId, String tagText, String tagImageUrl, int from, String path) {
        Intent intent = new Intent(activity, PublishGrowRecordActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("tag_text", tagText);
        intent.putExtra("tag_img", tagImageUrl);
        intent.putExtra("childId", childId);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    public static void startFromSource(Activity activity, long childId, int from, String path) {
        Intent intent = new Intent(activity, PublishGrowRecordActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("childId", childId);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    /**
     * The photo list goes in as a Serializable extra and is read back as imageList in initViews.
     */
    public static void startWithImages(Activity activity, long childId, ArrayList<PhotoItem> photoItems, int from, String path) {
        Intent intent = new Intent(activity, PublishGrowRecordActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("imageList", photoItems);
        intent.putExtra("childId", childId);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }


    @Override
    protected String getUploadTag() {
        return "grow";
    }

}
