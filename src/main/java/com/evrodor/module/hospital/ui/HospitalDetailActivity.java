/*
 * Shows one hospital's detail page as a three-column grid list whose sections are headers that
 * HospitalPhotoAdapter keys by an integer type inside each RangeKey. onCreate sets up the grid,
 * then resolves childId and hospitalId from the intent or the saved state, shows any cached
 * Hospital at once, and calls loadHospital. A successful load adds more sections. With a yeemiaoId
 * extra it follows the inventory path (loadInventory, showInventory). Without it, it shows photo
 * banners and calls loadAnnouncement. loadWaitInfo runs in both cases. updateAppointmentButton
 * encodes the booking state as an Integer tag on the button, and onClick reads that tag back, so
 * the two must agree on the values 1–4.
 */
package com.evrodor.module.hospital.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalWaitInfo;
import com.evrodor.module.base.api.response.result.ResultVaccineClsInventory;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.appointment.AppointmentRepository;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.hospital.InventoryManager;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;
import com.evrodor.module.base.model.vo.HospitalPublicityPhoto;
import com.evrodor.module.base.model.vo.IVaccine;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.model.vo.VaccineInventory;
import com.evrodor.module.base.route.AppointmentRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.hospital.adapter.HospitalPhotoAdapter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门诊详情，列表方式展现
 */
@Route(
        path = "/hospital/activity/detail"
)
public class HospitalDetailActivity extends ActionBarActivity implements View.OnClickListener,
        HospitalPhotoAdapter.HospitalPhotoSource {
    public static final int INITIAL_TYPE = 1;
    private EmptyView emptyView;
    private HospitalPhotoAdapter adapter;
    // 门诊宣传图
    private List<HospitalPublicityPhoto> publicityPhotos;
    // 宝宝的切换
    private boolean searchEnabled;
    private long childId;
    /**
     * -1 means no hospital was supplied, and initHospitalData then finishes the activity; onResume
     * may later replace this id with the child's new vaccination hospital.
     */
    private long hospitalId;
    /**
     * Read only from the intent's "yeemiaoId" extra, even when restoring from saved state; a
     * non-null value switches the page to inventory mode.
     */
    private String yeemiaoId;
    private RoundRectTextView appointmentButton;
    private boolean hasYeemiaoId;
    // 库存是否支持预约
    private boolean hasAppointment;
    // 是否是宝宝归属的接种点
    private boolean isChildHospital;
    /**
     * Created lazily by the first showAppointDialog call and reused afterwards.
     */
    private ActionSheetDialog dialog;
    // spanCount
    public static final int SPAN_COUNT = 3;
    private final int viewTypeFirst = 1;
    private final int viewTypeSecond = 2;
    private final int viewTypeThird = 3;
    private final int viewTypeFourth = 4;
    // spanSize
    private GridLayoutManager.SpanSizeLookup sizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int i) {
            int type = adapter.getItemViewType(i);
            // Items of view type 50 take one of the SPAN_COUNT (3) columns, so three of them share
            // a row; every other type spans all 3 columns and fills a row alone.
            if (type == 50) {
                return 1;
            } else {
                return SPAN_COUNT;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bi);
        setTitle("门诊详情");
        // initViews must run first because initHospitalData may call showHospitalInfo, which
        // writes into the adapter.
        initViews();
        initHospitalData(savedInstanceState);
        // Tracked after initHospitalData so the event carries the resolved hospitalId.
        trackEvent("index_hospital_detail_v", hospitalId, null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // initHospitalData reads these same keys back on recreation; the Hospital object itself is
        // then taken from HospitalCache or loaded again.
        outState.putBoolean("switch", searchEnabled);
        outState.putLong("childId", childId);
        outState.putLong("hospitalId", hospitalId);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        //空视图
        emptyView = findViewById(R.id.mt);
        RecyclerView recyclerView = findViewById(R.id.a8r);
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = new HospitalPhotoAdapter(this);
        // The adapter reads publicity photos and the hospital id back from this activity through
        // getPhotos and getHospitalId.
        adapter.setPhotoSource(this);
        recyclerView.setAdapter(adapter);
        appointmentButton = findViewById(R.id.bv);
    }

    private GridLayoutManager createLayoutManager() {
        GridLayoutManager manager = new GridLayoutManager(this, SPAN_COUNT);
        manager.setSpanSizeLookup(sizeLookup);
        return manager;
    }


    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    private void initHospitalData(Bundle savedInstanceState) {

        // Stays null unless a Hospital object was passed in; a null value means the page has
        // nothing to show until loadHospital returns.
        Hospital hospital = null;
        if (savedInstanceState == null) {
            searchEnabled = getIntent().getBooleanExtra("switch", true);
            childId = getIntent().getLongExtra("childId", -1);
            // A Hospital passed under "data" takes precedence, and its id is used instead of any
            // "hospitalId" extra.
            if (getIntent().hasExtra("data")) {
                hospital = (Hospital) getIntent().getSerializableExtra("data");
                hospitalId = hospital.getId();
            } else {
                hospitalId = getIntent().getLongExtra("hospitalId", -1);
            }
            // The search button is added only when search is enabled and a child id was given,
            // because the selection screen it opens needs that child.
            if (searchEnabled && childId != -1) {
                addButton(new ActionBarHost.ButtonConfig("查找", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Analytics.trackEventWithValue(
                                "index_hospital_search_c",
                                hospitalId
                        );
                        HospitalRouter.openSelectVaccinationHospital(HospitalDetailActivity.this, childId);
                    }
                }));
            }
        } else {
            searchEnabled = savedInstanceState.getBoolean("switch");
            childId = savedInstanceState.getLong("childId", -1);
            if (savedInstanceState.containsKey("data")) {
                hospital = (Hospital) savedInstanceState.getSerializable("data");
                if (hospital != null) {
                    hospitalId = hospital.getId();
                }
            } else {
                hospitalId = savedInstanceState.getLong("hospitalId", -1);
            }
        }

        // Neither source supplied an id; returning here stops loadHospital from running with -1.
        if (hospitalId == -1) {
            finish();
            return;
        }

        if (hospital == null) {
            // Falls back to the cached copy, which may still be null.
            hospital = HospitalCache.getInstance().getHospital(hospitalId);
        }
        yeemiaoId = getIntent().getStringExtra("yeemiaoId");
        hasYeemiaoId = yeemiaoId != null;
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        if (child != null && child.getHospitalId() != null) {
            // Compares a long with the child's Long, so this is a value comparison; a true result
            // lets onResume follow the child's vaccination hospital.
            isChildHospital = hospitalId == child.getHospitalId();
        } else {
            isChildHospital = false;
        }
        // Cached data is drawn immediately; loadHospital then refreshes it and shows the empty or
        // error layout only when nothing could be drawn.
        if (hospital != null) {
            showHospitalInfo(childId, hospital);
        }
        loadHospital(hospitalId, hospital == null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isChildHospital) {
            Child child = AccountManager.getInstance().getUser().getChild(childId);
            // On the child's own hospital page, a vaccination hospital that differs from the shown
            // id replaces the current page content without showing the empty layout.
            if (child != null && child.getVaccinationHospital() != null && child.getVaccinationHospital().getId() != null && hospitalId != child.getVaccinationHospital().getId()) {
                hospitalId = child.getVaccinationHospital().getId();
                showHospitalInfo(childId, child.getVaccinationHospital());
                loadHospital(child.getVaccinationHospital().getId(), false);
            }
        }
        // Rebuilt on every resume from the current appointment record, not only after the
        // inventory loads.
        updateAppointmentButton();
    }

    /**
     * 加载门诊
     *
     * @param hospitalId 门诊的ID
     * @param showEmpty  是否展示错误信息
     */
    private void loadHospital(final Long hospitalId, final boolean showEmpty) {

        // showEmpty is true only when no hospital data is on screen yet.
        if (showEmpty) {
            emptyView.showEmptyLayout();
        }

        // Header type 1 is set first, then either type 5 plus inventory types 6–8, or types 0 and
        // 9 plus announcement type 3 or 4; wait-info type 2 is requested in both cases.
        HospitalCache.getInstance().loadHospital(hospitalId, new ResultCallback<Hospital>() {
            @Override
            public void onSuccess(int code, Hospital hospital, boolean fromCache) {
                emptyView.hide();
                showHospitalInfo(childId, hospital);

                // Inventory mode: the photo and announcement sections are not added, and the
                // inventory list is loaded instead.
                if (hasYeemiaoId) {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("childId", childId);
                    dataMap.put("hospitalId", hospitalId);
                    adapter.setHeader(new RangeKey(5, dataMap));
                    loadInventory(hospitalId);
                } else {
                    // Banner header type 0 appears only for a non-empty picture array; otherwise
                    // it is removed so a banner from an earlier load does not remain.
                    if (hospital != null && hospital.getHomePagePictureList() != null && hospital.getHomePagePictureList().length > 0) {
                        adapter.setHeader(new RangeKey(0, hospital.getHomePagePictureList()));
                    } else {
                        adapter.removeHeaderTypes(new int[]{0});
                    }

                    // publicityPhotos is stored before applyFirstPage so getPhotos returns the
                    // same list the adapter is paging; resetData clears items from any earlier
                    // load first.
                    if (hospital != null && hospital.getPublicityPictureList() != null && hospital.getPublicityPictureList().size() > 0) {
                        adapter.setHeader(new RangeKey(9));
                        publicityPhotos = hospital.getPublicityPictureList();
                        adapter.resetData();
                        adapter.applyFirstPage(hospital.getPublicityPictureList());
                    } else {
                        adapter.removeHeaderTypes(new int[]{9});
                        adapter.resetData();
                    }
                    loadAnnouncement(hospitalId);
                }
                loadWaitInfo(childId, hospitalId);

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Once content is on screen, a failed refresh leaves it as is; the retry passes
                // true so a second failure shows the error again.
                if (showEmpty) {
                    emptyView.showErrorStatus(errorMsg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadHospital(hospitalId, true);
                        }
                    });
                }
            }
        }, false, true);

    }

    private void loadInventory(Long hospitalId) {
        InventoryManager.getInstance().loadVaccineClsInventory(hospitalId, yeemiaoId, new ResultCallback<ResultVaccineClsInventory>() {
            @Override
            public void onSuccess(int code, ResultVaccineClsInventory result, boolean fromCache) {

                // A null result and a failure both leave the inventory sections and hasAppointment
                // unchanged.
                if (result != null) {
                    showInventory(result);
                }

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 请求公告
     *
     * @param hospitalId 门诊的ID
     */
    private void loadAnnouncement(final Long hospitalId) {
        HospitalCache.getInstance().fetchAnnouncement(hospitalId, new ResultCallback<HospitalAnnouncement>() {
            @Override
            public void onSuccess(int code, HospitalAnnouncement result, boolean fromCache) {
                // Types 3 and 4 are mutually exclusive: each branch removes the other before
                // setting its own, and type 4 carries only the hospital id.
                if (result != null) {
                    adapter.removeHeaderTypes(new int[]{4});
                    adapter.setHeader(new RangeKey(3, result));
                } else {
                    adapter.removeHeaderTypes(new int[]{3});
                    adapter.setHeader(new RangeKey(4, hospitalId));
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A failure is handled like an empty announcement, so one of types 3 or 4 is
                // always present after the request finishes.
                adapter.removeHeaderTypes(new int[]{3});
                adapter.setHeader(new RangeKey(4, hospitalId));
            }
        });
    }

    /**
     * 请求待接种信息
     *
     * @param childId    宝宝ID
     * @param hospitalId 门诊ID
     */
    private void loadWaitInfo(Long childId, Long hospitalId) {

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        String time = null;
        String vsccIds = null;
        // Without a matching child, both time and vsccIds stay null and the query is sent without
        // them.
        if (child != null) {
            NextPlan nextPlan = child.getNextPlan();
            // For an appointment plan, the appointment time is used with the appointment vaccines,
            // falling back to the planned vaccines when none are booked; otherwise the planned
            // time and vaccines are used.
            if (nextPlan.isAppointmentPlan()) {
                time = nextPlan.getAppointmentInoculateTime();
                if (nextPlan.hasAppointmentVaccine()) {
                    vsccIds = IVaccine.spliceVccId(nextPlan.getAppointmentVaccineList());
                } else {
                    vsccIds = IVaccine.spliceVccId(nextPlan.getPlanVaccineList());
                }
            } else {
                time = nextPlan.getInoculateTime();
                vsccIds = IVaccine.spliceVccId(nextPlan.getPlanVaccineList());
            }
        }

        HospitalApi.queryAppointmentTicket(this, childId, hospitalId, time, vsccIds, new TypedApiCallback<ResultHospitalWaitInfo>() {
            @Override
            public void onSuccess(ApiResponse<ResultHospitalWaitInfo> response) {
                ResultHospitalWaitInfo hospitalWaitInfo = response.getData();
                // Empty data and request errors both remove header type 2, so no stale wait info
                // stays after a reload.
                if (hospitalWaitInfo != null) {
                    adapter.setHeader(new RangeKey(2, hospitalWaitInfo));
                } else {
                    adapter.removeHeaderTypes(new int[]{2});
                }
            }

            @Override
            public void onError(ApiException exception) {
                adapter.removeHeaderTypes(new int[]{2});
            }
        });
    }

    /**
     * 展示门诊的信息
     *
     * @param childId
     * @param hospital
     */
    private void showHospitalInfo(long childId, Hospital hospital) {
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("childId", childId);
        dataMap.put("hospital", hospital);
        // The header's inventory button is offered only outside inventory mode, because that mode
        // already lists inventory below.
        dataMap.put("showInventoryButton", yeemiaoId == null);
        adapter.setHeader(new RangeKey(1, dataMap));
    }

    /**
     * 展示库存的信息
     *
     * @param inventory
     */
    private void showInventory(ResultVaccineClsInventory inventory) {
        // A null or empty vaccine list changes nothing, so hasAppointment keeps its previous
        // value, which starts as false.
        if (inventory.vacciceList != null && inventory.vacciceList.size() > 0) {
            hasAppointment = inventory.isAppointment == 1;
            // Sections go in order: type 6 with the class name, one type 7 per vaccine, then type
            // 8 with the update time. replaceHeaderType swaps out all earlier type 7 rows instead
            // of appending to them.
            adapter.setHeader(new RangeKey(6, inventory.clsName));
            List<RangeKey> keys = new ArrayList<>();
            for (VaccineInventory v : inventory.vacciceList) {
                keys.add(new RangeKey(7, v));
            }
            adapter.replaceHeaderType(7, keys);
            adapter.setHeader(new RangeKey(8, inventory.vccUpdateTime));
            updateAppointmentButton();
        }
    }

    private void updateAppointmentButton() {
        // Outside inventory mode the button area is left as the layout defines it and no tag is
        // set.
        if (hasYeemiaoId) {
            findViewById(R.id.bw).setVisibility(View.VISIBLE);
            appointmentButton.setOnClickListener(this);
            // Tag 4 means the inventory cannot be booked; tags 1–3 are set below from the child's
            // current appointment, and onClick acts on each value.
            if (!hasAppointment) {
                appointmentButton.setBorderColor(getResources().getColor(R.color.c7));
                appointmentButton.setRectColor(getResources().getColor(R.color.c7));
                appointmentButton.setTextColor(getResources().getColor(R.color.eb));
                appointmentButton.setTag(4);
                appointmentButton.setText("预约该门诊");
            } else {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                Appointment appointment = AppointmentRepository.getInstance().getAppointmentForChild(child);
                appointmentButton.setText(R.string.f2);
                if (appointment.isEffective()) {
                    // Tag 1: an effective appointment at this hospital, so the button offers its
                    // details; tag 2: an effective appointment elsewhere, which must be cancelled
                    // first.
                    if (appointment.getHospitalId() == hospitalId) {
                        appointmentButton.setRectColor(getResources().getColor(R.color.eb));
                        appointmentButton.setBorderColor(getResources().getColor(R.color.e0));
                        appointmentButton.setTextColor(getResources().getColor(R.color.e0));
                        appointmentButton.setText(R.string.bh);
                        appointmentButton.setTag(1);
                    } else {
                        appointmentButton.setBorderColor(getResources().getColor(R.color.e0));
                        appointmentButton.setRectColor(getResources().getColor(R.color.e0));
                        appointmentButton.setTextColor(getResources().getColor(R.color.eb));
                        appointmentButton.setText("预约该门诊");
                        appointmentButton.setTag(2);
                    }
                } else {
                    // Tag 3: no effective appointment, so a click opens the booking sheet.
                    appointmentButton.setBorderColor(getResources().getColor(R.color.e0));
                    appointmentButton.setRectColor(getResources().getColor(R.color.e0));
                    appointmentButton.setTextColor(getResources().getColor(R.color.eb));
                    appointmentButton.setText("预约该门诊");
                    appointmentButton.setTag(3);
                }
            }
        }
    }

    /**
     * 开启预约弹框
     */
    private void showAppointDialog() {
        if (dialog == null) {
            View containerView = LayoutInflater.from(this).inflate(R.layout.ff, null);
            containerView.findViewById(R.id.c3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // childId and hospitalId are read at click time, so a hospital switched in
                    // onResume is the one booked.
                    dialog.dismiss();
                    AppointmentRouter.openMakeAppointmentForHospital(HospitalDetailActivity.this, childId, hospitalId, false);

                }
            });
            dialog = ActionSheets.showCustomView(this, containerView);
        }
        dialog.show();
    }

    @Override
    public List<HospitalPublicityPhoto> getPhotos() {
        // Null until a load that had publicity photos has finished.
        return publicityPhotos;
    }

    @Override
    public long getHospitalId() {
        return hospitalId;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.bv:
                // Null when updateAppointmentButton never ran in inventory mode, in which case
                // nothing is tracked either.
                Integer tag = (Integer) view.getTag();
                if (tag != null) {
                    switch (tag) {
                        case 1:
                            // Tag 1 opens the existing appointment's detail.
                            Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
                            AppointmentRouter.openAppointmentDetail(this, appointment.getAppointmentId(), appointment.getChildId());
                            break;
                        case 2:
                            // Tag 2 shows a prompt whose confirm action opens the original
                            // appointment's detail.
                            IconTextDialog.present(this, String.format("%s宝宝已有预约记录，如需预约当前门诊，请先取消原预约", AccountManager.getInstance().getUser().getChild(childId).getName()),
                                    "原预约详情", "关闭", new DialogListener.DialogCallback() {
                                        @Override
                                        public boolean onConfirm() {
                                            Appointment appointment = AppointmentRepository.getInstance().getAppointment(childId);
                                            AppointmentRouter.openAppointmentDetail(HospitalDetailActivity.this, appointment.getAppointmentId(), appointment.getChildId());
                                            return super.onConfirm();
                                        }
                                    });
                            break;
                        case 3:
                            // Tag 3 opens the booking sheet.
                            showAppointDialog();
                            break;
                        // Tag 4 opens nothing but is still tracked below.
                        default:
                            break;
                    }

                    // Tag 4 is reported as 2 and every other tag as 1, so a click on tag 3 sends
                    // 1.
                    Analytics.trackEventWithValue(
                            "menzhenxiangqing_yuyue_c",
                            tag == 4 ? 2 : 1
                    );

                }
                break;
            default:
                break;
        }
    }
}
