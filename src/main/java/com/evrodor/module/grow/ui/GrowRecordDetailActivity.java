/*
 * Shows one growth record for a child. On creation it binds the layout's views, then requests the
 * record with the child id from the launching intent and fills in the date, age, tag, comment,
 * images, post time and location from the response. The empty view covers the content while the
 * request runs; on failure it shows an error with a retry listener that reruns the same request.
 * The delete button opens a confirmation dialog, and on confirm it calls the delete endpoint,
 * posts an event carrying the loaded record and closes the screen.
 */
package com.evrodor.module.grow.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.event.EventMessage;
import com.evrodor.module.base.model.vo.GrowAlbum;
import com.evrodor.module.base.model.vo.GrowRecord;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.ContentTextView;
import com.evrodor.module.base.widget.GridImageView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/grow/activity/memorabilia/detail")
public class GrowRecordDetailActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Read from the "childId" intent extra, falling back to 0 when the extra is absent; the same
     * value is passed to both the fetch and the delete request.
     */
    private long childId;
    /**
     * Assigned only in the fetch's onSuccess, so it stays null until a load succeeds; the delete
     * event carries whatever this holds at that moment.
     */
    private GrowRecord record;

    private EmptyView emptyView;
    private GridImageView gridImage;
    private TextView deleteButton;
    private TextView dateView;
    private TextView ageView;
    private LinearLayout tagLayout;
    private RemoteImageView tagIcon;
    private TextView tagText;
    private ContentTextView contentView;
    private TextView createTimeView;
    private TextView locationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memorabilia_detail_activity);
        initViews();
    }

    private void initViews() {
        setTitle("详情");
        childId = getIntent().getLongExtra("childId", 0);
        emptyView = findViewById(R.id.empty_view);
        gridImage = findViewById(R.id.memorabilia_detail_grid);
        deleteButton = findViewById(R.id.memorabilia_detail_delete);
        dateView = findViewById(R.id.memorabilia_date);
        ageView = findViewById(R.id.memorabilia_age);
        tagLayout = findViewById(R.id.memorabilia_tag_ll);
        tagIcon = findViewById(R.id.memorabilia_tag_ic);
        tagText = findViewById(R.id.memorabilia_tag_tv);
        contentView = findViewById(R.id.memorabilia_content);
        createTimeView = findViewById(R.id.memorabilia_create_time);
        locationView = findViewById(R.id.memorabilia_Location);

        // The custom asset font is applied to the date view only; the other text views keep the
        // layout's typeface.
        Typeface typeface = TypefaceUtil.load(this, "asset:fonts/LFTZenoMedium.ttf", Typeface.NORMAL);
        dateView.setTypeface(typeface);

        deleteButton.setOnClickListener(this);
        loadRecord();
    }

    private void loadRecord() {
        // Covers the not-yet-filled views before the request starts; onSuccess hides it again, and
        // onError turns it into the error state.
        emptyView.showEmptyLayout();
        ApiClient.getGrowRecord(this, childId, new TypedApiCallback<GrowRecord>() {
            @Override
            public void onSuccess(ApiResponse<GrowRecord> response) {
                emptyView.hide();
                record = response.getData();
                Date eventDate = DateUtils2.parseDate(record.eventDate, "yyyy-MM-dd");
                // An event in the current year shows only month and day; any other year keeps the
                // full year-month-day form.
                if (DateUtils2.isSameYear(eventDate)) {
                    dateView.setText(DateUtils2.formatDate(eventDate, "MM-dd"));
                } else {
                    dateView.setText(DateUtils2.formatDate(eventDate, "yyyy-MM-dd"));
                }

                // The birthday is looked up by the record's own childId among the signed-in
                // account's children and parsed with the same day-only pattern as the event date.
                Date birthDate = DateUtils2.parseDate(AccountManager.getInstance().getUser().getChild(record.childId).getBirthday(), "yyyy-MM-dd");
                // The age is computed at the event date rather than today, and the leading slash
                // separator is part of the formatted text.
                ageView.setText(String.format("  /  %s", DateUtils2.getAge(birthDate, eventDate)));

                // An empty tag or comment hides its row with GONE so it takes no space; the
                // VISIBLE branches restore a row that an earlier load may have hidden before a
                // retry.
                if (StringUtils.isEmpty(record.tag)) {
                    tagLayout.setVisibility(View.GONE);
                } else {
                    tagLayout.setVisibility(View.VISIBLE);
                    tagText.setText(record.tag);
                    tagIcon.loadUrl(record.tagImg, R.drawable.u_green_icon);
                }
                if (StringUtils.isEmpty(record.comment)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setMText(record.comment);
                }

                // Only each album entry's resUrl reaches the grid; a null list hides the grid,
                // while an empty list still passes an empty URL list.
                List<GrowAlbum> albumList = record.resource;
                if (albumList != null) {
                    List<String> urls = new ArrayList<>();
                    for (int i = 0; i < albumList.size(); i++) {
                        urls.add(albumList.get(i).resUrl);
                    }
                    gridImage.setDateSource(urls);
                } else {
                    gridImage.setVisibility(View.GONE);
                }

                // The creation time is parsed to the minute, then shown without the year after the
                // "posted at" prefix.
                Date createDate = DateUtils2.parseDate(record.createTime, "yyyy-MM-dd HH:mm");
                createTimeView.setText(String.format("发表于 %s", DateUtils2.formatDate(createDate, "MM-dd HH:mm")));
                locationView.setText(record.appLocation);
            }

            @Override
            public void onError(ApiException error) {
                // The error detail becomes the message, and retryListener calls loadRecord again,
                // which shows the empty layout once more before the new request.
                emptyView.showErrorStatus(error.getDetail(), retryListener);
            }
        });
    }

    /**
     * Kept in a field so each failure reuses the same listener instance.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadRecord();
        }
    };

    @Override
    public void onClick(View v) {
        // The delete button is the only view registered with this listener, so this check gates
        // the whole handler.
        if (v.getId() == R.id.memorabilia_detail_delete) {    // 删除按钮
            ConfirmDialog.present(GrowRecordDetailActivity.this,
                    "帖子删除后将不可恢复,\n确定删除吗?",
                    "删除", R.style.RoundRectTextView_Theme_Circle_Button_Red,
                    "取消", R.style.RoundRectTextView_Theme_HollowCarved_Circle_GrayButton,
                    new ConfirmDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            // Nothing is sent until the dialog is confirmed; on success the toast,
                            // the event and finish() run in that order, so the event is posted
                            // before the screen closes.
                            ApiClient.deleteGrowRecord(GrowRecordDetailActivity.this, childId, new TypedApiCallback<Void>() {
                                @Override
                                public void onSuccess(ApiResponse<Void> response) {
                                    ToastUtils.show("删除成功");
                                    // The event carries code 9002 and the loaded record object.
                                    EventBus.getDefault().post(new EventMessage(9002, record));
                                    finish();
                                }

                                @Override
                                public void onError(ApiException error) {
                                    // The base callback's handling is kept, and the screen stays
                                    // open, so the user can try again.
                                    super.onError(error);
                                }
                            });
                        }
                    }
            );
        }
    }
}
