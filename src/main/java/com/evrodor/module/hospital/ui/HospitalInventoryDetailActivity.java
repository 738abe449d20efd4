/*
 * Shows one vaccination clinic's vaccine inventory for a child, as a list grouped by vaccine class
 * with sticky headers. onCreate reads the child and hospital ids from the intent, and
 * loadChildAndHospital picks the hospital: an explicit id first, then the given child's clinic,
 * then the current child's clinic. With no child or no clinic it shows an empty state whose button
 * opens another screen for a result. A successful return from either screen runs the same
 * selection again with the current child; any other result calls handleExit. Once a hospital is
 * chosen, loadHospitalInventory sets up the views and fires separate requests for the clinic name
 * and the inventory, and showInventory turns the inventory into list rows.
 */
package com.evrodor.module.hospital.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sticky.header.StickyHeaderDecoration;
import com.sticky.header.StickyHeaderTouchListener;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.response.result.ResultHospitalInventory;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.hospital.InventoryManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.config.AppSettings;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.ClassVaccine;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.Tip;
import com.evrodor.module.base.widget.TipView;
import com.evrodor.module.hospital.adapter.VaccineInventoryAdapter;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registered under this route path so the routing library can open the screen by path.
 */
@Route(path = "/vaccine/activity/hospital_inventory_detail")
public class HospitalInventoryDetailActivity extends ActionBarActivity implements View.OnClickListener {
    /**
     * Request codes given to the add-child and hospital-selection screens; onActivityResult
     * reloads for either one on RESULT_OK and calls handleExit for anything else.
     */
    private static final int REQUEST_ADD_CHILD = 0x3935;
    private static final int REQUEST_BIND_HOSPITAL = 0x3938;

    /**
     * Row view types stored in RangeKey: one row per vaccine inventory entry, and one divider that
     * closes each vaccine class.
     */
    public static final int ITEM_TYPE_VACCINE = 0x4;
    public static final int ITEM_TYPE_DIVIDER = 0x3;

    private TextView hospitalNameView;
    private TextView updateTimeView;
    private TextView remarkView;
    private RecyclerView inventoryList;
    private EmptyView emptyView22;
    /**
     * Child passed on to other screens; set only when loadChildAndHospital resolves a child,
     * otherwise it keeps its earlier value (0 on the first load).
     */
    private long childId;
    /**
     * Hospital whose inventory is shown; set at the start of loadHospitalInventory and passed on
     * when a class header is tapped.
     */
    private long hospitalId;
    /**
     * Tips text from the last inventory result, used as the message of the dialog opened from
     * R.id.ak0.
     */
    private String tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bj);
        setTitle(R.string.rb);

        // Missing extras default to -1, which loadChildAndHospital treats as no hospital id. The
        // autoboxed Long is never null on this path, so the null checks there only matter for
        // calls from onActivityResult, where getHospitalId can be null.
        long childId = getIntent().getLongExtra("childId", -1L);
        long hospitalId = getIntent().getLongExtra("hospitalId", -1L);
        emptyView22 = findViewById(R.id.mt);
        loadChildAndHospital(childId, hospitalId);
    }

    /**
     * Chooses the hospital in this order: explicit hospitalId, then the matched child's clinic,
     * then the current child's clinic. Example: if childId 7 matches no child, hospitalId is -1
     * and the current child's clinic is 12, clinic 12 loads and that child's id is stored; with
     * hospitalId 30, clinic 30 loads whichever child matches.
     */
    private void loadChildAndHospital(Long childId, Long hospitalId) {
        AccountManager accountManager = AccountManager.getInstance();
        Child child = accountManager.getUser().getChild(childId);
        if (child == null) {
            //没有找到孩子信息
            //hospitalId 检查hospitalId是否有值，有值则直接请求，否则，查找其他信息
            if (hospitalId == null || hospitalId == -1L) {
                //如果没有hospitalId，查找当前孩子的院所信息
                child = accountManager.getUser().getCurrentChild();

                if (child != null) {
                    this.childId = child.getId();
                    if (child.getHospitalId() == null) {
                        //当前孩子也没有hospitalId
                        showSelectHospitalEmpty();
                    } else {
                        //当前孩子有hospitalId
                        loadHospitalInventory(child.getHospitalId());
                    }

                } else {
                    //当前无默认登录孩子，显示空页面，并引导去添加孩子
                    showAddChildEmpty();
                }
            } else {
                //有hospitalId，直接查询
                loadHospitalInventory(hospitalId);
            }

        } else {
            //有孩子信息
            this.childId = childId;
            //如果有孩子信息，检查hospitalId是否有值，有值则直接请求，否则，查找其他信息
            if (hospitalId == null || hospitalId == -1L) {
                if (child.getHospitalId() == null) {
                    //当前孩子也没有hospitalId
                    showSelectHospitalEmpty();
                } else {
                    //当前孩子有hospitalId
                    loadHospitalInventory(child.getHospitalId());
                }
            } else {
                //有hospitalId，直接查询
                loadHospitalInventory(hospitalId);
            }
        }
    }

    /**
     * Binds the header and list views and sets a linear layout, then starts two asynchronous
     * requests; the clinic name and the list are each filled when their own callback returns.
     */
    private void loadHospitalInventory(Long hospitalId) {
        this.hospitalId = hospitalId;
        hospitalNameView = findViewById(R.id.rz);
        updateTimeView = findViewById(R.id.ana);
        remarkView = findViewById(R.id.a1x);
        inventoryList = findViewById(R.id.a8r);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        inventoryList.setLayoutManager(layoutManager);
        findViewById(R.id.ak0).setOnClickListener(this);
        ParallaxScrollView parallaxScrollView = findViewById(R.id.a0x);
        // Applies a minimum vertical scroll value from a dimension resource; the scroll listener
        // added next has an empty body.
        parallaxScrollView.setMinVerticalScrollValue(getResources().getDimensionPixelSize(R.dimen.ez));
        parallaxScrollView.addScrollListener(new ParallaxScrollView.OnScrollChangeListener() {
            @Override
            public void onVerticalScrollChange(int last, int current, int max) {

            }
        });

        HospitalCache.getInstance().refreshHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int code, Hospital hospital, boolean isCache) {
                // A null hospital or a failed fetch leaves the name view as it is in the layout.
                if (hospital != null) {
                    hospitalNameView.setText(hospital.getName() + "门诊提示:");
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });

        // The empty layout covers the content until showInventory hides it or a failure replaces
        // it with an error status.
        emptyView22.showEmptyLayout();
        InventoryManager.getInstance().loadHospitalInventory(hospitalId, new ResultCallback<ResultHospitalInventory>() {
            @Override
            public void onSuccess(int code, ResultHospitalInventory data, boolean isCache) {
                showInventory(data);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Error code 1001 goes to setErrorStatus; every other code shows the generic
                // status drawable with the server message.
                if (errorCode == 1001) {
                    emptyView22.setErrorStatus(errorMsg);
                } else {
                    emptyView22.showStatusMessage(R.drawable.r1, errorMsg);
                }
            }
        });

        // Records the view event and adds a point entry each time an inventory load starts.
        trackEvent("yimiaokucun_v", null, null);
        PointRepository.getInstance().addPoints(new int[]{35});
    }

    /**
     * Empty state for when no child is available; its button opens the add-child screen, and the
     * result is handled in onActivityResult.
     */
    private void showAddChildEmpty() {
        String title = getResources().getString(R.string.ap);
        String subTitle = getResources().getString(R.string.ah);

        emptyView22.showStatusWithButton(R.drawable.r6, title, subTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChildRouter.openAddForResult(HospitalInventoryDetailActivity.this, REQUEST_BIND_HOSPITAL);
            }
        });
    }

    /**
     * Empty state for a child without a clinic; its button opens clinic selection for the stored
     * childId.
     */
    private void showSelectHospitalEmpty() {
        String title = getResources().getString(R.string.d0);
        String subTitle = getResources().getString(R.string.rg);
        emptyView22.showStatusWithButton(R.drawable.r0, title, subTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalRouter.openSelectVaccinationHospital(HospitalInventoryDetailActivity.this,childId,REQUEST_ADD_CHILD);
            }
        });
    }

    /**
     * Fills the header and list from a result; a null result only shows a message in the empty
     * view. updateTime must parse with the given pattern, since getTime is called on the parsed
     * date straight away.
     */
    private void showInventory(ResultHospitalInventory result) {
        if (result != null) {
            Date updateTime = DateUtils2.parseDate(result.updateTime, "yyyy-MM-dd HH:mm:ss");
            long day = DateUtils2.daysBetween(updateTime.getTime(), System.currentTimeMillis());

            Tip tip = findViewById(R.id.agh);
            // Only a gap above 15 days shows the stale-data warning: 16 days warns, 15 days hides
            // the tip.
            if (day > 15) {
                tip.showText("门诊库存超过15天未更新，仅供参考", true, 200);
            } else {
                tip.hide();
            }
            updateTimeView.setText(DateUtils2.formatDate(updateTime, "yyyy-MM-dd HH:mm:ss"));
            tips = result.tips;
            // Without a remark, the remark view, the clinic name label and R.id.ahd are all
            // hidden, so the name set by the hospital fetch is not shown either.
            if (!StringUtils.isEmpty(result.remark)) {
                remarkView.setText(result.remark);
                remarkView.setVisibility(View.VISIBLE);
            } else {
                remarkView.setVisibility(View.GONE);
                hospitalNameView.setVisibility(View.GONE);
                findViewById(R.id.ahd).setVisibility(View.GONE);
            }

            // Flattens the classes into rows: each class's vaccines, then one divider. Example:
            // class A with 3 vaccines and class B with 2 gives A at key 0 with rows 0-2 and
            // divider 3, then B at key 4 with rows 4-5 and divider 6. A class with no vaccines
            // gets a key that points at its own divider.
            List<RangeKey> itemList = new ArrayList<>();
            // 以分组首项在列表中的位置为键，点击分组头时取出对应的疫苗分类
            SparseArray<ClassVaccine> classVaccines = new SparseArray<>();
            if (result.clsVccs != null) {
                for (ClassVaccine classVaccine : result.clsVccs) {
                    classVaccines.put(itemList.size(), classVaccine);
                    for (VaccineInventory tmobj : classVaccine.vccs) {
                        itemList.add(new RangeKey(ITEM_TYPE_VACCINE, tmobj));
                    }
                    itemList.add(new RangeKey(ITEM_TYPE_DIVIDER));
                }
            }
            // The adapter receives childId and the class map as well as the rows; the sticky
            // header decoration below draws its headers from this adapter.
            final VaccineInventoryAdapter adapter = new VaccineInventoryAdapter(this, childId, classVaccines);
            adapter.setItems(itemList);
            inventoryList.setBackgroundColor(getResources().getColor(R.color.eb));
            inventoryList.setAdapter(adapter);

            StickyHeaderDecoration sectionItemDecoration = new StickyHeaderDecoration(adapter);
            inventoryList.addItemDecoration(sectionItemDecoration);
            StickyHeaderTouchListener headersDecoration = new StickyHeaderTouchListener(inventoryList, sectionItemDecoration);
            // A header tap looks the class up by headerId, so it only navigates when that id
            // equals a key stored above; the other-clinics list then opens for this child,
            // hospital and class.
            headersDecoration.setOnHeaderClickListener(new StickyHeaderTouchListener.OnHeaderClickListener() {
                @Override
                public void onHeaderClick(View header, int position, long headerId) {
                    ClassVaccine classVaccine = classVaccines.get((int) headerId);
                    if (classVaccine != null) {
                        Analytics.onEvent("yimiaokucun_qitakucun_c");
                        HospitalRouter.openInventoryHospitalList(HospitalInventoryDetailActivity.this,childId,hospitalId,classVaccine.clsName,classVaccine.clsId);
                    }
                }
            });

            inventoryList.addOnItemTouchListener(headersDecoration);

            // The empty view is hidden only after the adapter, decoration and touch listener are
            // in place.
            emptyView22.hide();
        } else {
            emptyView22.showStatusMessage(R.drawable.r1, "未获取到门诊库存信息");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_CHILD && resultCode == RESULT_OK) {
            Child child = AccountManager.getInstance().getUser().getCurrentChild();
            loadChildAndHospital(child.getId(), child.getHospitalId());
        } else if (requestCode == REQUEST_BIND_HOSPITAL && resultCode == RESULT_OK) {
            Child child = AccountManager.getInstance().getUser().getCurrentChild();
            loadChildAndHospital(child.getId(), child.getHospitalId());
        } else {
            handleExit();
        }
    }

    @Override
    public void onBackPressed() {
        if (AppSettings.getInstance().shouldPromptNotice()) {
            Analytics.onEvent("yimiaokucun_push_s");
            TipView tipView = new TipView();
            tipView.setMessageRes(R.string.j3);
            tipView.show(getContentFrame());
            tipView.addListener(new TipView.TipListener() {
                @Override
                public void onPrimaryClick(TipView tipView) {
                    Analytics.onEvent("yimiaokucun_push_zanbukaiqi_c");
                    HospitalInventoryDetailActivity.super.onBackPressed();
                }

                @Override
                public void onSecondaryClick(TipView tipView) {
                    Analytics.onEvent("yimiaokucun_push_qianwangkaiqi_c");
                }
            });
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Built on the first tap on R.id.ak0 and reused on later taps.
     */
    private DialogListener tipDialog;

    @Override
    public void onClick(View v) {
        // The dialog text is taken from tips only when the dialog is first built, so a later load
        // with different tips keeps the first text. Html.fromHtml turns the markup into plain
        // text, and null or empty tips give an empty message.
        if (v.getId() == R.id.ak0) {
            String message = "";
            if (!StringUtils.isEmpty(tips)) {
                message = tips;
            }
            if (tipDialog == null) {
                IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder(this);
                builder.setText(Html.fromHtml(message).toString());
                builder.setConfirmText("知道啦");
                builder.setCancelable(false);
                builder.setButtons(1);
                tipDialog = builder.buildDialog();
            }
            tipDialog.show();
        }
    }
}
