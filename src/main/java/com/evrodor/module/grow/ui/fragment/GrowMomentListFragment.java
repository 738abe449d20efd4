/*
 * Shows one child's growth moments as a paged, pull-to-refresh timeline that can be filtered by
 * keyword and tag. The adapter's pager calls onPagerLoad, which asks GrowService for a page and
 * hands the records back to the adapter. Row callbacks start three flows: sharing a record through
 * ShareActivity (finished in onActivityResult), deleting it after confirmation, and saving its
 * images once storage permission is granted. A successful delete is broadcast on EventBus, and
 * onMomentEvent removes the record from the list. A later GrowService refresh causes a reload the
 * next time the fragment resumes.
 */
package com.evrodor.module.grow.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.JsonObject;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.ptr.PtrFrame;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.event.EventMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.alarm.week.GrowService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.GrowAlbum;
import com.evrodor.module.base.model.vo.GrowMomentRecord;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.circle.ui.PublishCircleActivity;
import com.evrodor.module.grow.widget.TimelineDecoration;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 成长瞬间列表
 */
public class GrowMomentListFragment extends BaseGrowFragment implements PagerListener, EasyPermissions.PermissionCallbacks {

    private PtrLazyListView listView;
    private GrowMomentAdapter adapter;
    /**
     * GrowService refresh time this list last reloaded for. onResume compares it with the
     * service's refresh time to decide whether to reload.
     */
    private long lastRefreshTime;
    /**
     * Becomes true only after the first load in onFirstVisible. Until then onResume skips
     * refreshing, so an adapter that has never loaded is not refreshed early.
     */
    private boolean loaded;
    /**
     * Record most recently handed to the share screen. onActivityResult reads it after the share
     * screen returns, to open the publish screen for platform 8.
     */
    private volatile GrowMomentRecord pendingRecord;

    /**
     * Current search filters. Null or empty means unfiltered. Every page request sends them,
     * onSelected sets them and loadData clears them.
     */
    String searchKeyword;
    String searchTag;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime and unregistered only in onDestroy, so
        // deletion events arrive even while the fragment is in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if the service refreshed after the time last acted on. That time is updated
        // first, so the same refresh does not trigger a reload again.
        if (loaded && GrowService.getInstance().isRefreshedAfter(lastRefreshTime)) {
            lastRefreshTime = GrowService.getInstance().getLastRefreshTime();
            adapter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.h1;
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // getChild can return null, for example after the child was removed. The birthday date is
        // then left unchanged, but the list still loads.
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null) {
            // Birthday strings look like "2020-03-15"; the adapter gets the parsed date.
            adapter.setDate(DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd"));
        }
        adapter.refresh();
        loaded = true;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        listView = view.findViewById(R.id.a5i);
        listView.addItemDecoration(new TimelineDecoration(getActivity(), R.id.b8));

        listView.getLazyListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // contentList comes from the base fragment and may be absent. Scroll positions are
                // forwarded only when it exists.
                if (contentList != null) {
                    // The cast assumes the inner list uses a LinearLayoutManager. Another manager
                    // type would throw here.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    contentList.onScroll(layoutManager.findFirstVisibleItemPosition(), dy);
                }
            }
        });
        adapter = new GrowMomentAdapter() {
            @Override
            public boolean checkCanDoRefresh(PtrFrame frame, View content, View header) {
                // Pull-to-refresh starts only when the outer refresh layout exists, that layout
                // allows it, and the adapter's own check also passes. If any one says no, the
                // gesture is ignored.
                return GrowMomentListFragment.this.refreshLayout != null && GrowMomentListFragment.this.refreshLayout.checkCanDoRefresh(frame, content, header) && super.checkCanDoRefresh(frame, content, header);
            }
        };
        listView.setAdapter(adapter);
        adapter.setItemHeight(1);
        adapter.setPagerListener(this);
        adapter.setListener(new GrowMomentAdapter.MomentListener() {
            @Override
            public void onAddClick() {
                Analytics.trackEventWithValue("newgrowth_calendar_moment_c", null);
                showRecordDatePicker(1, -1);
            }

            @Override
            public void onItemClick(Long recordId) {
            }

            // The edit callback starts the share flow and logs the share event.
            @Override
            public void onEdit(GrowMomentRecord record) {
                Analytics.trackEventWithValue("newgrowth_momentcard_share_c", null);

                shareRecord(record);
            }

            // The share callback asks the user to confirm deletion of the record, and only when
            // the record is non-null.
            @Override
            public void onShare(GrowMomentRecord record) {
                if (record != null) {
                    Analytics.trackEventWithValue("newgrowth_momentcard_delete_c", null);

                    confirmDelete(record);
                }

            }

            // The delete callback saves the record's images when storage permission is already
            // held. Otherwise it asks for permission under code 689; the user must then trigger it
            // again.
            @Override
            public void onRecordDelete(GrowMomentRecord record) {
                Analytics.trackEventWithValue("newgrowth_momentcard_download_c", null);

                if (EasyPermissions.hasPermissions(getContext(), Permissions.storagePermissions())) {
                    saveRecordImages(record);
                } else {
                    // Request code 689 links this request to onRequestPermissionsResult and
                    // onPermissionsDenied. The cast requires the host context to be an Activity.
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder((Activity) getContext(), 689, Permissions.storagePermissions()).build());
                }
            }

            @Override
            public void onImagesClick(Long recordId, int index, ArrayList<String> images, boolean leaveSpace) {
                PhotoPreviewActivity.startPreview(getActivity(), images, index);
            }
        });
    }

    @Override
    public void reload() {
        super.reload();
        listView.scrollToPosition(-1);
        adapter.scheduleStopRefresh();
    }

    private void shareRecord(GrowMomentRecord record) {
        this.pendingRecord = record;
        // An empty or null record text falls back to a fixed default message for the share card.
        String content = TextUtils.isEmpty(record.content) ? "我新增了宝宝的成长瞬间记录啦，健康快乐伴随宝宝每一天" : record.content;
        JsonObject object = new JsonObject();
        object.addProperty("id", pendingRecord.id);
        object.addProperty("childId", childId);
        String jsonStr = object.toString();
        // The page parameter is the JSON {"id":…,"childId":…} in Base64. For example,
        // {"id":5,"childId":7} is encoded as one string. NO_WRAP keeps line breaks out of the
        // query string.
        String base64 = Base64.encodeToString(jsonStr.getBytes(), Base64.NO_WRAP);

        // The array lists the share platforms offered, by id. These are the same ids
        // onActivityResult maps to analytics names, with 8 also opening the publish screen.
        ShareActivity.startShare(this, new int[]{1, 3, 4, 2, 8}, -1L, "快来看看我家宝宝的成长瞬间", content,
                String.format(Locale.CHINESE, "%1$sapp-page/growthRecordShare.html?param=%2$s", "https://share.example/", base64), null, "成长瞬间");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with data for request 12001 are handled. A cancelled share logs
        // nothing.
        if (requestCode == 12001 && resultCode == Activity.RESULT_OK && data != null) {
            int shareResultExtra = data.getIntExtra("share_platform_id", -1);
            // Platform 8 opens the publish screen with the pending record, as long as a record was
            // set by shareRecord.
            if (shareResultExtra == 8 && pendingRecord != null) {
                PublishCircleActivity.start(getContext(), pendingRecord);
            }
            String eventTarget = "share";
            // Ids not listed here keep the generic "share" target, so every successful share is
            // logged once.
            switch (shareResultExtra) {
                case 1:
                    eventTarget = "wechat";
                    break;
                case 3:
                    eventTarget = "wechat_list";
                    break;
                case 4:
                    eventTarget = "QQ";
                    break;
                case 2:
                    eventTarget = "weibo";
                    break;
                case 8:
                    eventTarget = "discusroom";
                    break;

            }
            Analytics.trackEventWithValue("newgrowth_momentcard_share_target_c", eventTarget);

        }
    }

    /**
     * Reset at the start of each save and increased once per image that loads.
     */
    int downloadedCount = 0;

    private void saveRecordImages(GrowMomentRecord record) {
        if (record != null && record.resources != null) {
            // Each album entry starts its own download. Results arrive asynchronously and in any
            // order.
            downloadedCount = 0;
            for (GrowAlbum album : record.resources) {
                // Loading through Glide.with(this) ties each download to this fragment's
                // lifecycle.
                Glide.with(this).asBitmap().load(album.resUrl).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        downloadedCount++;
                        ImageUtils.saveBitmapAsync(getContext(), resource, false);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {
                        // A toast appears for each image that fails, so several failures show
                        // several toasts.
                        ToastUtils.showToast("保存图片失败~");
                    }
                });
            }


        }
    }

    private void confirmDelete(final GrowMomentRecord record) {
        IconTextDialog deleteDialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                .setTitle("该记录删除后不可恢复,确定删除吗?")
                .setConfirmText("删除").setConfirmStyle(R.style.g4).setCancelText("取消")
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        // Deletion is asynchronous. The dialog callback returns without waiting
                        // for the server.
                        GrowService.getInstance().deleteGrowMoment(childId, record.id, new ResultCallback<Void>() {
                            @Override
                            public void onSuccess(int code, Void data, boolean fromCache) {
                                // The list is not edited here. Posting type 9002 lets
                                // onMomentEvent, in this and any other registered instance, remove
                                // the record on the main thread.
                                EventBus.getDefault().post(new EventMessage(9002, record));
                                ToastUtils.showToast("删除成功");
                            }

                            @Override
                            public void onFail(int code, String err) {
                                ToastUtils.showToast(err);
                            }
                        });
                        return super.onConfirm();
                    }
                }).build();
        deleteDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMomentEvent(EventMessage event) {
        // Only type 9002 (record deleted) is handled. Other event types are ignored.
        switch (event.type) {
            case 9002: {
                // The adapter is null until the view has been inflated, so an early event is
                // dropped.
                if (adapter != null) {
                    adapter.removeRecord((GrowMomentRecord) event.data);
                }
            }
            break;
        }
    }

    @Override
    public void onSelected(String keyword, String tag) {
        searchKeyword = keyword;
        searchTag = tag;
        // Select mode is on when either the keyword or the tag is non-empty. Clearing both returns
        // to the normal list.
        adapter.setSelectMode(!TextUtils.isEmpty(searchKeyword) || !TextUtils.isEmpty(searchTag));
        adapter.refresh();
    }

    @Override
    public void onPagerLoad(final LoadType loadType, int page, int pageSize) {
        // The current filters go with every page request, so paging continues within the filtered
        // result.
        GrowService.getInstance().loadGrowMoments(childId, searchKeyword, searchTag, page, pageSize, new ResultCallback<List<GrowMomentRecord>>() {
            @Override
            public void onSuccess(int code, List<GrowMomentRecord> data, boolean fromCache) {
                // The adapter decides from loadType whether the page replaces the list or is
                // appended.
                adapter.addRecords(loadType, data);
            }

            @Override
            public void onFail(int code, String err) {
                adapter.onLoadError(loadType, err);
            }
        });
    }

    @Override
    protected void loadData(Long newChildId) {
        // Switching child clears both filters, so the new child's list starts unfiltered.
        searchKeyword = searchTag = null;
        // Before view inflation there is no adapter. Loading then waits for onFirstVisible.
        if (adapter != null) {
            Child child = AccountManager.getInstance().getUser().getChild(newChildId);
            if (child != null) {
                adapter.setDate(DateUtils2.parseDate(child.getBirthday(), "yyyy-MM-dd"));
            }
            adapter.refresh();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Granting storage permission does not start the save. The toast only asks the user to tap
        // download again.
        if (requestCode == 689 && EasyPermissions.hasPermissions(CommonApp.getInstance().getApplicationContext(), Permissions.storagePermissions())) {
            ToastUtils.showToast("请下载");
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // shouldShowRequestPermissionRationale returns false once the user has chosen not to be
        // asked again.
        boolean rationale1 = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.READ_EXTERNAL_STORAGE");
        boolean rationale2 = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        // If a rationale can still be shown for both permissions, nothing further happens.
        // Otherwise request 689 sends the user to app settings.
        if (rationale1 && rationale2) {
            return;
        }
        if (requestCode == 689) {
            new AppSettingsDialog.SettingsDialogBuilder(this)
                    .setMessage(R.string.nz).setRequestCode(689).build().show();
        }
    }
}
