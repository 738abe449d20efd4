package com.evrodor.module.child.ui;

import android.content.Context;
import com.evrodor.module.base.model.region.RegionDataLoader;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.event.ChildEvent;
import com.evrodor.module.base.model.service.DataCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.base.model.nation.NationManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.navigation.ArchiveNavigator;
import com.evrodor.module.base.navigation.ChildRegisterNavigator;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 预建档信息详情
 */
@Route(path = "/child/activity/archive_info")
public class ArchiveInfoActivity extends BaseActivity implements View.OnClickListener {

    View contentLayout;
    EmptyView emptyView;
    RemoteImageView headView;
    RemoteImageView qrCodeImageView;
    TextView nameView;
    TextView sexView;
    TextView birthView;
    TextView nationView;
    TextView fatherNameView;
    TextView motherNameView;
    TextView contactTelView;
    TextView pointCityView;
    TextView addressView;
    RoundRectTextView editButton;
    View editLayout;
    Tip tip;

    /**
     * Missing extra gives -1, which hasChild rejects, so a load for id -1 is attempted.
     */
    private Long childId;
    /**
     * Kept so onChildAdded can tell whether a newly added child belongs to this record.
     */
    private String fchildNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // If the precondition fails the activity finishes without registering on EventBus;
        // onDestroy still unregisters.
        if (!checkPrecondition()) {
            finish();
        } else {
            setContentView(R.layout.activity_archive_info);
            initViews();

            // Registered before loading so a 3001 event arriving during the load is not missed.
            EventBus.getDefault().register(this);

            emptyView.showLoading();

            childId = getIntent().getLongExtra("childId", -1);

            // Uses the cached child when present, and loads it from the server only otherwise.
            if (!AccountManager.getInstance().getUser().hasChild(childId)) {
                UserService.getInstance().loadChild(this, childId, new DataCallback<Void>() {
                    @Override
                    public void onSuccess(int tag, Void response, boolean fromCache) {
                        Child child = AccountManager.getInstance().getUser().getChild(childId);
                        if (child == null) {
                            ToastUtils.show("\u6ca1\u6709\u627e\u5230\u8be5\u9884\u5efa\u6863");
                            // A successful load can still leave the child missing, which is
                            // treated the same as not found.
                            onBackPressed();
                            return;
                        }
                        fchildNo = child.getFchildno();

                        bindChild(child);
                    }

                    @Override
                    public void onFail(int tag, String errorNo) {
                        // On failure the empty view stays in its loading state and the screen
                        // stays open.
                        ToastUtils.show("\u6ca1\u6709\u627e\u5230\u8be5\u9884\u5efa\u6863");
                    }
                });
            } else {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                fchildNo = child.getFchildno();
                bindChild(child);
            }

        }
    }

    private void initViews() {
        contentLayout = findViewById(R.id.content_layout);
        emptyView = findViewById(R.id.empty_view);

        headView = findViewById(R.id.head);
        qrCodeImageView = findViewById(R.id.qr_code_image);
        nameView = findViewById(R.id.name);
        sexView = findViewById(R.id.sex);
        birthView = findViewById(R.id.birth);
        nationView = findViewById(R.id.nation);
        fatherNameView = findViewById(R.id.father_name);
        motherNameView = findViewById(R.id.mother_name);
        contactTelView = findViewById(R.id.contact_tel);
        pointCityView = findViewById(R.id.point_city);
        addressView = findViewById(R.id.address);
        editButton = findViewById(R.id.eidt_btn);
        editLayout = findViewById(R.id.edit_layout);
        tip = findViewById(R.id.tip);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.eidt_btn).setOnClickListener(this);
    }

    @Override
    protected void initPage() {
        // Closed when AddMaternityArchiveActivity finishes adding a baby.
        startPage("add_baby");
    }

    /**
     * Both fchildNo values must be present and equal; an empty number never matches.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChildAdded(ChildEvent event) {

        // 3001: 儿童已添加
        if (event.type == 3001) {

            //查看该fchildNo是否已经添加了儿童
            Child child = AccountManager.getInstance().getUser().getChild(event.childId);
            if (child != null && !StringUtils.isEmpty(child.getFchildno())) {
                if (child.getFchildno().equals(fchildNo)) {
                    //当前预建档已经成功添加儿童，则跳转
                    ArchiveNavigator.open(this, false);
                }
            }
        }
    }

    private void bindChild(Child child) {

        emptyView.hide();

        contentLayout.setVisibility(View.VISIBLE);


        headView.load(child.getHeadUrl(), child.getDefaultHeadIcon());


        // Encodes the child id as a barcode sized from the w590 and h130 dimensions.
        BarcodeUtils.createBarcode(String.valueOf(child.getId()), getResources().getDimensionPixelSize(R.dimen.w590), getResources().getDimensionPixelSize(R.dimen.h130), qrCodeImageView);

        nameView.setText(child.getName());

        birthView.setText(DateUtils2.convertDateFormat(child.getBirthday(), "yyyy-MM-dd", "yyyy-MM-dd"));
        nationView.setText(NationManager.getInstance().getNationName(child.getNation()));
        fatherNameView.setText(child.getFatherName());
        motherNameView.setText(child.getMotherName());
        contactTelView.setText(child.getTelephone());
        DBArea area = RegionDataLoader.getInstance().getArea(child.getRegionId());
        pointCityView.setText(area == null ? "" : area.getPath());
        addressView.setText(child.getAddress());
        sexView.setText(child.getGender() == 1 ? R.string.boy : R.string.girl);


        // Status 0 allows editing, 1 shows a greyed sync button, 2 allows sync, and any other
        // value hides the action row.
        switch (child.getStatus()) {

            case 0:
                editButton.setText(R.string.edit);
                editButton.setRectColor(getResources().getColor(R.color.theme_color));
                editLayout.setVisibility(View.VISIBLE);
                tip.show("\u63d0\u4ea4\u6210\u529f\uff0c\u5df2\u7ecf\u4e3a\u60a8\u5b9d\u5b9d\u751f\u6210\u6761\u7801\uff0c\u8bf7\u53bb\u95e8\u8bca\u63a5\u79cd\u65f6\u8bf7\u767b\u8bb0\u533b\u751f\u626b\u63cf\u540e\u53ef\u5feb\u901f\u767b\u8bb0\u3002");

                break;
            case 1:
                editButton.setText(R.string.go_sync);
                editButton.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
                editLayout.setVisibility(View.VISIBLE);
                tip.show("\u540e\u53f0\u6b63\u5728\u5904\u7406\u5b9d\u5b9d\u4fe1\u606f\uff0c\u7a0d\u540e\u53ef\u540c\u6b65");
                break;
            case 2:
                tip.show("\u5b9d\u5b9d\u5df2\u5efa\u6863\u6210\u529f\uff0c\u8d76\u7d27\u53bb\u540c\u6b65\u4e00\u4e0b");
                editLayout.setVisibility(View.VISIBLE);
                editButton.setText(R.string.go_sync);
                editButton.setRectColor(getResources().getColor(R.color.theme_yellow));

                break;
            default:
                editLayout.setVisibility(View.GONE);
                tip.hide();
                break;
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.eidt_btn) {

            Child child = AccountManager.getInstance().getUser().getChild(childId);
            if (child != null) {

                // Status 1 is ignored here, so its grey button does nothing.
                if (child.getStatus() == 0) {

                    //编辑预建档
                    EditArchiveActivity.start(this, child.getId());
                    // Closed after starting the editor; launch uses CLEAR_TOP to reopen this
                    // screen.
                    finish();

                } else if (child.getStatus() == 2) {

                    // 同步预建档
                    ChildRegisterNavigator.startSync(this, AccountManager.getInstance().getUser().getPhoneNumber(), child.getId(), child.getBirthday(), child.getFchildno(), child.getRegionId());

                }
            }

        }
    }

    @Override
    public void onBackPressed() {

        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * CLEAR_TOP reuses an existing instance in the task rather than stacking another detail
     * screen.
     */
    public static void launch(Context context, Long id) {
        Intent intent = new Intent(context, ArchiveInfoActivity.class);
        intent.putExtra("childId", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
