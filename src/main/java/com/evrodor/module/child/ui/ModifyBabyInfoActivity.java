/*
 * Shows and edits one child's profile as a sticky-header list built by ChildPropertyAdapter,
 * opened with a "childId" extra and closed at once if the current user has no such child. Each
 * onResume rebuilds the rows from the cached Child through refreshChildInfo and starts the
 * WaitSignPoller, which onPause stops. Row taps reach onItemClick keyed by RangeKey.start: some
 * open other screens or routes, while relation, gestational week, delivery mode and head photo are
 * edited here through pickers or the photo picker, sent through ChildInfoService, and the matching
 * row is redrawn on success. Whether the child is synchronized decides which rows are editable and
 * which sync or share actions appear.
 */
package com.evrodor.module.child.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sticky.header.StickyHeaderDecoration;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.DecimalFormats;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.model.child.ChildInfoService;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.region.RegionInfoLoader;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPickActivity;
import com.evrodor.module.child.adapter.ChildPropertyAdapter;
import com.evrodor.module.child.sign.WaitSignPoller;
import com.evrodor.module.child.util.ChildInfoFormatter;
import com.evrodor.module.child.widget.BirthModelPicker;
import com.evrodor.module.child.widget.GestationalWeekPicker;
import com.evrodor.module.child.widget.RelationPicker;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * @Description: 添加和编辑宝宝信息界面
 */
@Route(path = "/child/activity/child_info")
public class ModifyBabyInfoActivity extends PhotoPickActivity implements ChildPropertyAdapter.ItemClickListener {
    /**
     * Created only after childId is known to belong to the user; started in onResume and stopped
     * in onPause, so it runs only while this screen is in front.
     */
    private WaitSignPoller presenter;
    /**
     * Cached child that every row is read from; the success callbacks below re-read this object
     * rather than the returned result data.
     */
    private Child child;
    private long childId;
    private ChildPropertyAdapter infoAdapter;
    /**
     * -1 means the child's region has not been resolved yet; loadRegionInfo stores the village
     * index here, and once it is not -1 refreshChildInfo adds the immunization toggle row directly
     * instead of loading again.
     */
    private int regionIndex = -1;
    /**
     * Built lazily by dismissLoading and reused afterwards, so its listener is attached only once.
     */
    protected GestationalWeekPicker inputDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c2);
        // Defaults to -1 when the extra is missing, which then fails the hasChild check below.
        childId = getIntent().getLongExtra("childId", -1);
        //添加和编辑宝宝信息时，按照childId判断
        if (!AccountManager.getInstance().getUser().hasChild(childId)) {
            //若不存在，直接关闭
            finish();
            // The return skips all setup below, which needs a valid child and would otherwise
            // leave presenter and child in use without being set.
            return;
        }
        presenter = new WaitSignPoller(this, childId);
        child = AccountManager.getInstance().getUser().getChild(childId);
        RecyclerView recyclerView = findViewById(R.id.a8r);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; every row is added afterwards through the add*Item calls.
        infoAdapter = new ChildPropertyAdapter(null);
        recyclerView.setAdapter(infoAdapter);
        // The decoration takes the same adapter, so the header rows come from the adapter's own
        // items.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(infoAdapter));

        //未同步且不可扫码的宝宝显示分享按钮
        if (!child.isSynchronized()) {
            if (!child.canScan()) {
                addButton(new ActionBarHost.ButtonConfig("分享给家人", this::openBabyDetail));
            }
        }

        // The "modify" extra picks only the title, and only the add path gets the QR code row for
        // this child.
        if (getIntent().getBooleanExtra("modify", false)) {
            //修改宝宝宝宝信息
            setTitle(R.string.cs);
        } else {
            //添加宝宝信息
            setTitle(R.string.cx);
            infoAdapter.addQrCodeItem(childId);
        }
        startTrace("index_baby_view_v").withPathItem(getTitleHelper()).withChildId(childId);
        infoAdapter.addEmptyItem();
        infoAdapter.setListener(this);
    }

    private void openBabyDetail(View view) {
        String title = "宝宝详情页";
        // Opens the share screen with the child's id and name; the trailing true is passed through
        // unchanged.
        ChildRouter.openShareBaby(this, title, childId, child.getName(), true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebuilt on every resume, including the return from the editing screens opened
        // in onItemClick, before polling restarts.
        refreshChildInfo();
        presenter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.stop();
    }

    /**
     * Re-adds every row from the child's current fields, using placeholder texts such as "添加昵称" or
     * "请选择" when a field is empty; a null child leaves the list as it is.
     */
    private void refreshChildInfo() {
        if (child == null) {
            return;
        }
        infoAdapter.addBasicInfoItem(child.getHeadUrl(), child.getDefaultHeadIcon());
        infoAdapter.addInfoItem(TextUtils.isEmpty(child.getNickName()) ? "添加昵称" : child.getNickName());
        // Source and target patterns are the same, so this only normalizes the birthday into
        // yyyy-MM-dd.
        infoAdapter.addPlainItem(DateUtils2.convertDateFormat(child.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd"));
        if (!TextUtils.isEmpty(child.getVchildCode())) {
            infoAdapter.addVaccinationItem(child.getVchildCode());
        }
        infoAdapter.addNoticeItem(child.getRelativeName());
        // For a synchronized child, gender is read-only, the name is editable only if
        // editSyncChildNameable allows it, and a missing vaccination hospital shows as null; then
        // either the Fchildno row or a read-only immunization number row is added.
        if (child.isSynchronized()) {
            infoAdapter.addOptionalItem(child.getGender() == 1 ? getString(R.string.dh) : getString(R.string.hw), false);
            infoAdapter.addEditableItem(TextUtils.isEmpty(child.getName()) ? "添加姓名" : child.getName(), child.editSyncChildNameable());
            //疫苗接种医院字段
            infoAdapter.addReminderItem(child.getVaccinationHospital() == null ? null : child.getVaccinationHospital().getName());
            if (child.isFchileno()) {
                infoAdapter.addStatusItem(child.getFchildno());
            } else if (child.isImuno()) {
                //免疫编号
                infoAdapter.addToggleItem(child.getImuno(), false);
            }

            // Synchronized children never show the sync button, so it is removed in case an
            // earlier refresh added it.
            infoAdapter.removeSyncButtonItem();
        } else {
            // For an unsynchronized child, gender and name are always editable and a missing
            // vaccination hospital falls back to a placeholder string.
            infoAdapter.addOptionalItem(child.getGender() == 1 ? getString(R.string.dh) : getString(R.string.hw), true);
            infoAdapter.addEditableItem(TextUtils.isEmpty(child.getName()) ? "添加姓名" : child.getName(), true);
            infoAdapter.addReminderItem(child.getVaccinationHospital() == null ? getString(R.string.az) : child.getVaccinationHospital().getName());
            // Scannable children get the sync button, and both exposure events are logged on every
            // refresh, so each resume counts again.
            if (child.canScan()) {
                //可扫码同步
                infoAdapter.addSyncButtonItem();
                Analytics.onEvent("index_baby_qutongbu_s");
                Analytics.onEvent("baobaoxiangqing_tongbu_s");
            } else {
                infoAdapter.removeSyncButtonItem();
                // First refresh: regionIndex is -1, so the region loads asynchronously; if the
                // callback returns village index 2, the toggle row is added there and the next
                // refresh adds it directly. A village index of -1 keeps reloading on each refresh.
                if (regionIndex == -1) {
                    regionIndex = -1;
                    loadRegionInfo();
                } else {
                    if (regionIndex != -1) {
                        infoAdapter.addToggleItem(child.getImuno(), true);
                    }
                }
            }
        }
        //关于保健医院的字段
        infoAdapter.addHealthItem(TextUtils.isEmpty(child.getChildCareHospitalName()) ? "请选择" : child.getChildCareHospitalName());

        infoAdapter.addFlagItem(TextUtils.isEmpty(child.getChildCareBarCode()) ? "请输入" : child.getChildCareBarCode());
        //关于信息详情的字段展示
        infoAdapter.addNoteItem(ChildInfoFormatter.ageInWeeksAndDays(child.getGestationalWeek()));
        // A null result leaves the row value null, so the unit text from the resources is appended
        // only when a height is present.
        String bornHeightStr = DecimalFormats.formatTenths(child.getBornHeight(), null);
        infoAdapter.addExtraItem(bornHeightStr == null ? null : (bornHeightStr + getString(R.string.i3)));
        // Weight is formatted to thousandths; as with height, the unit is added only when the
        // formatted value is not null.
        String bornWeightStr = DecimalFormats.formatThousandths(child.getBornWeight(), null);
        infoAdapter.addSwitchItem(bornWeightStr == null ? null : (bornWeightStr + getString(R.string.i6)));
        infoAdapter.addSubItem(ChildInfoFormatter.deliveryModeText(child.getModeProduction()));
    }

    /**
     * Resolves the child's region asynchronously; a failure changes nothing, so regionIndex stays
     * -1 and the next refresh tries again.
     */
    private void loadRegionInfo() {
        RegionInfoLoader.loadRegionInfo(child.getRegionId(), new RegionInfoLoader.RegionInfoListener() {
            @Override
            public void onRegionInfo(Long regionId, int provinceIndex, int cityIndex, int districtIndex, int villageIndex) {
                regionIndex = villageIndex;
                if (regionIndex != -1) {
                    infoAdapter.addToggleItem(child.getImuno(), true);
                }
            }

            @Override
            public void onRegionInfoFailed(String errorInfo) {

            }
        });
    }

    /**
     * Only the first picked photo is used, and only when its path points to an existing regular
     * file; an empty or null list does nothing.
     */
    @Override
    public void onPhotosPicked(int source, ArrayList<PhotoItem> list) {
        if (list != null && list.size() > 0) {
            PhotoItem photoItem = list.get(0);
            String filePath = photoItem.path;
            File cutFile = new File(filePath);
            if (cutFile.exists() && cutFile.isFile()) {
                uploadHeadPhoto(filePath);
            }
        }
    }

    /**
     * Head photo update in two steps: the file is uploaded under the "child" category, then the
     * returned key is submitted by submitHeadPhoto. Loading stays shown from the upload through
     * the submit, and an upload failure hides it.
     */
    private void uploadHeadPhoto(String filePath) {
        showLoading();
        ImageUploader imageUploader = new ImageUploader("child");
        imageUploader.addPath(filePath);
        imageUploader.setCallback(new BaseImageUploader.UploadCallback() {
            @Override
            public void onSuccess2(String token, List<String> uploadedKeys) {
                //上传头像
                String key = uploadedKeys.get(0);
                submitHeadPhoto(key);
            }

            @Override
            public void onFailure(String msg) {
                // The failure message depends on whether the network is available at that moment.
                if (NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToast(R.string.rr);
                } else {
                    ToastUtils.showToast(R.string.ks);
                }
                hideLoading();
            }
        });
        imageUploader.start2();
    }

    /**
     * Sends the uploaded key as the child's new head image; on success the avatar row is rebuilt
     * from the cached child's head URL and default icon.
     */
    private void submitHeadPhoto(String key) {
        showLoading();
        ChildInfoService.getInstance().updateHeadUrl(childId, key, new ResultCallback<ResultModifyChildInfo>() {
            @Override
            public void onSuccess(int action,
                                  ResultModifyChildInfo resultModifyChildInfo, boolean beenModify) {
                infoAdapter.addBasicInfoItem(child.getHeadUrl(), child.getDefaultHeadIcon());
                hideLoading();
                ToastUtils.showToast(R.string.k7);
            }

            @Override
            public void onFail(int action, String message) {
                hideLoading();
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * Opens the gestational week picker; whatever the picker returns goes to modifyBarCode.
     */
    private void dismissLoading() {
        if (inputDialog == null) {
            inputDialog = new GestationalWeekPicker(this);
            inputDialog.setOnGestationalWeekListener(this::modifyBarCode);
        }
        inputDialog.show();
    }

    /**
     * Sends the chosen gestational week; on success the note row shows the picker's second value,
     * and on failure the server message is shown.
     */
    private void modifyBarCode(int gestationalWeek, String barCode) {
        showLoading();
        ChildInfoService.getInstance().updateGestationalWeek(childId, gestationalWeek, new ResultCallback<ResultModifyChildInfo>() {
            @Override
            public void onSuccess(int childId, ResultModifyChildInfo data, boolean resultChanged) {
                hideLoading();
                infoAdapter.addNoteItem(barCode);
                ToastUtils.showToast(R.string.k7);
            }

            @Override
            public void onFail(int childId, String message) {
                hideLoading();
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * A new picker is built on each tap; the selected mode goes to submitModeProduction.
     */
    private void showModeProductionDialog() {
        BirthModelPicker picker = new BirthModelPicker(this);
        picker.setOnBirthModelListener(this::submitModeProduction);
        picker.show();
    }

    private void submitModeProduction(int modeProduction) {
        ChildInfoService.getInstance().updateModeProduction(childId, modeProduction, new ResultCallback<ResultModifyChildInfo>() {
            @Override
            public void onSuccess(int childId, ResultModifyChildInfo data, boolean resultChanged) {
                hideLoading();
                // The row text is re-derived from the cached child's mode, not from the value just
                // sent.
                infoAdapter.addSubItem(ChildInfoFormatter.deliveryModeText(child.getModeProduction()));
                ToastUtils.showToast(R.string.k7);

            }

            @Override
            public void onFail(int childId, String message) {
                hideLoading();
                ToastUtils.showToast(message);
            }
        });
    }


    /**
     * A new picker each time; option 1 is removed from its choices before showing, and the
     * selection goes to submitRelativeName.
     */
    private void showRelativeDialog() {
        RelationPicker picker = new RelationPicker(this);
        picker.removeRelations(1);
        picker.setOnRelationSelectedListener(this::submitRelativeName);
        picker.show();
    }

    /**
     * Sends both the relation id and its display name; on success the relation row is redrawn from
     * the cached child.
     */
    private void submitRelativeName(int relativeId, String relationName) {
        showLoading();
        ChildInfoService.getInstance().updateRelative(childId, relativeId, relationName, new ResultCallback<ResultModifyChildInfo>() {
            @Override
            public void onSuccess(int childId, ResultModifyChildInfo data, boolean resultChanged) {
                infoAdapter.addNoticeItem(child.getRelativeName());
                hideLoading();
                ToastUtils.showToast(R.string.k7);
            }

            @Override
            public void onFail(int childId, String message) {
                hideLoading();
                ToastUtils.showToast(message);
            }
        });
    }


    /**
     * Dispatches on RangeKey.start; values with no case, such as 5, 7 or 8, do nothing. Screens
     * opened here change the child elsewhere, and onResume redraws the rows on return.
     */
    @Override
    public void onItemClick(RangeKey type) {
        switch (type.start) {
            case 1://更换头像
                finishPick();
                Analytics.onEvent("index_baby_edit_submit_c");
                break;
            case 2://修改，宝宝姓名
                ModifyBabyNameActivity.start(this, childId);
                Analytics.onEvent("index_baby_edit_submit_c");
                break;
            case 3://宝宝昵称
                ModifyBabyNickNameActivity.start(this, childId);
                Analytics.onEvent("index_baby_edit_submit_c");
                break;
            case 4: //性别
                ModifyBabySexActivity.start(this, childId);
                Analytics.onEvent("index_baby_edit_submit_c");

                break;
            case 6: //与家长关系
                showRelativeDialog();
                break;
            case 9:
                ChildRouter.openModifyVaccBarcode(this, childId);
                break;
            case 10://疫苗接种医院
                // With no vaccination hospital set, the tap opens hospital selection; otherwise it
                // opens the current hospital's details.
                if (child.getVaccinationHospital() == null) {
                    HospitalRouter.openSelectVaccinationHospital(this, childId);
                } else {
                    HospitalRouter.openHospitalDetail(this, childId, child.getVaccinationHospital(), true);
                }
                Analytics.onEvent("index_baby_hospital_c");
                break;
            case 11://保健医院
                HospitalRouter.openSelectChildCareHospital(this, childId);
                break;
            case 12://保健编码
                ChildRouter.openModifyChildCareCode(this, childId);
                break;
            case 13://胎周
                dismissLoading();
                break;
            case 14://出生身高
                ModifyBabyHeightActivity.start(this, childId);
                break;
            case 15://出生体重
                ModifyBabyWeightActivity.start(this, childId);
                break;
            case 16://出生方式
                showModeProductionDialog();
                break;
            case 17:
                //去同步
                Analytics.onEvent("index_baby_qutongbu_c");
                // Passes the account's phone number with the child's birthday, code, region and
                // relation, so the sync flow starts already filled in.
                ChildRouter.openAddByPhoneFull(this, AccountManager.getInstance().getUser().getPhoneNumber(), childId, child.getBirthday(), child.getFOrTempChildCode(), child.getRegionId(),
                        child.getRelativeId(), child.getRelativeName());
                Analytics.onEvent("baobaoxiangqing_tongbu_c");
                break;
            default:
                break;
        }
    }
}
