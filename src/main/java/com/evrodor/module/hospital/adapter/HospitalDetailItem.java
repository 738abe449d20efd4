/*
 * Shows a hospital's basic info card: name, address, phone, vaccination and child-care schedules,
 * an inventory button, a score and an evaluation link. bind reads a Map tag and caches the ids,
 * name, coordinates and telephone in fields, then shows or hides each row. onShow uses the cached
 * ids to issue two HospitalApi requests, one for evaluation status and one for score. The
 * evaluation response sets the appraise link's visibility and tag. A single click handler
 * dispatches on view id to the inventory screen, the appraisal screens, a phone dialog or map
 * navigation. The context must be an Activity, and a BaseActivity for the map paths.
 */
package com.evrodor.module.hospital.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.ClipboardUtils;
import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.AlertDialogs;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalAppraise;
import com.evrodor.module.base.api.response.result.ResultHospitalIsEvaluate;
import com.evrodor.module.base.camera.MapNavigator;
import com.evrodor.module.base.model.hospital.HospitalApi;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.module.hospital.ui.AppraisePovActivity;
import com.evrodor.module.hospital.ui.AppraisePovDetailActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 门诊详情页，医院基本信息
 *
 */
public class HospitalDetailItem extends BaseItemView<RangeKey> implements View.OnClickListener, View.OnLongClickListener {

    private View inventoryButton;

    private TextView nameView;

    private TextView addressView;
    private View addressContainer;

    private TextView vaccinatedDateView;
    private View vaccinatedContainer;

    private TextView childCareDateView;
    private View childCareContainer;

    private TextView phoneView;

    private TextView appraiseView;

    private TextView scoreView;

    /**
     * A value of -1 makes loadEvaluation hide the appraise link without making a request.
     */
    private long childId;
    private long hospitalId;
    private String hospitalName;
    /**
     * Latitude and longitude parsed from the hospital's strings, 0 when the string is empty, and
     * passed to MapNavigator.
     */
    private double latitude;
    private double longitude;
    private String telephone;

    public HospitalDetailItem(Context context, PagerVisibilityOwner onRefresh) {
        super(context, onRefresh);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.m_;
    }

    @Override
    public void init() {
        nameView = findViewById(R.id.rz);
        scoreView = findViewById(R.id.d7);
        addressView = findViewById(R.id.rq);
        addressContainer = findViewById(R.id.rr);
        vaccinatedDateView = findViewById(R.id.s1);
        vaccinatedContainer = findViewById(R.id.s2);
        childCareDateView = findViewById(R.id.rt);
        childCareContainer = findViewById(R.id.ru);
        phoneView = findViewById(R.id.s3);
        inventoryButton = findViewById(R.id.aoc);
        appraiseView = findViewById(R.id.rv);
        // setFlags replaces the paint's existing flags rather than adding to them, so only
        // underline and anti-aliasing remain set.
        appraiseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        inventoryButton.setOnClickListener(this);
        addressView.setOnLongClickListener(this);
        addressView.setOnClickListener(this);
        appraiseView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
    }

    @Override
    public void bind(int position, RangeKey data) {
        if (data.tag instanceof Map) {
            Map map = (Map) data.tag;
            // The map must hold a Long under childId and a Boolean under showInventoryButton; a
            // missing key fails with a NullPointerException on unboxing.
            childId = (long) map.get("childId");
            Hospital hospital = (Hospital) map.get("hospital");
            boolean show = (boolean) map.get("showInventoryButton");
            // A null hospital hides the detail rows but keeps the name text and cached fields from
            // any earlier bind.
            if (hospital != null) {
                hospitalId = hospital.getId();
                hospitalName = hospital.getName();
                latitude = parseCoordinate(hospital.getLat());
                longitude = parseCoordinate(hospital.getLng());
                telephone = hospital.getTelephone();
                nameView.setText(hospitalName);
                if (!StringUtils.isEmpty(hospital.getAddress())) {
                    // Underlines the whole address, from index 0 to its length, to mark it as
                    // tappable for navigation.
                    SpannableString text = new SpanBuilder(getContext()).text(hospital.getAddress()).setUnderline(0, hospital.getAddress().length()).build();
                    addressView.setText(text);
                    addressContainer.setVisibility(VISIBLE);
                } else {
                    addressContainer.setVisibility(GONE);
                }

                if (!StringUtils.isEmpty(telephone)) {
                    phoneView.setVisibility(VISIBLE);
                } else {
                    phoneView.setVisibility(GONE);
                }

                String vaccinatedDateString = hospital.getVaccinatedDateString(true);
                // An empty schedule string hides the whole row, label included; the child-care row
                // below follows the same rule.
                if (!TextUtils.isEmpty(vaccinatedDateString)) {
                    vaccinatedContainer.setVisibility(VISIBLE);
                    vaccinatedDateView.setText(vaccinatedDateString);
                } else {
                    vaccinatedContainer.setVisibility(GONE);
                }

                String childCareDateString = hospital.getChildCareDateString(true);
                if (!TextUtils.isEmpty(childCareDateString)) {
                    childCareContainer.setVisibility(VISIBLE);
                    childCareDateView.setText(childCareDateString);
                } else {
                    childCareContainer.setVisibility(GONE);
                }
            } else {
                addressContainer.setVisibility(GONE);
                phoneView.setVisibility(GONE);
                vaccinatedContainer.setVisibility(GONE);
                childCareContainer.setVisibility(GONE);
            }
            // The inventory button follows the map's flag independently of whether a hospital was
            // present.
            if (show) {
                inventoryButton.setVisibility(VISIBLE);
            } else {
                inventoryButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns 0 for null or empty text; otherwise "30.25" gives 30.25, and non-numeric text throws
     * NumberFormatException.
     */
    private static double parseCoordinate(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        return Double.parseDouble(value);
    }

    private void loadEvaluation(Long hospitalId) {
        if (childId == -1) {
            appraiseView.setVisibility(GONE);
            return;
        }
        HospitalApi.getEvaluationStatus((Activity) getContext(), childId, hospitalId,
                new TypedApiCallback<ResultHospitalIsEvaluate>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultHospitalIsEvaluate> response) {
                        handleEvaluation(response);
                    }

                    public void handleEvaluation(ApiResponse<ResultHospitalIsEvaluate> response) {
                        // Null data or isEvaluated 0 makes the link INVISIBLE, keeping its space.
                        // Value 2 shows it with a null tag, so a click opens
                        // AppraisePovDetailActivity. Any other nonzero value stores the status as
                        // the tag, so a click opens AppraisePovActivity with it.
                        if (response.getData() != null && response.getData().isEvaluated != 0) {
                            appraiseView.setVisibility(VISIBLE);
                            Analytics.trackEventWithValue("index_hospital_pingjia_s", hospitalId);
                            if (response.getData().isEvaluated == 2) {
                                appraiseView.setTag(null);
                            } else {
                                appraiseView.setTag(response.getData());
                            }
                        } else {
                            appraiseView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {
                        // A failed request removes the link with GONE, unlike the INVISIBLE used
                        // when the response has no data.
                        appraiseView.setVisibility(GONE);
                    }
                });
    }

    private void loadScore(Long hospitalId) {
        HospitalApi.getEvaluationIndex((Activity) getContext(), hospitalId, new TypedApiCallback<ResultHospitalAppraise>() {
            @Override
            public void onSuccess(ApiResponse<ResultHospitalAppraise> response) {
                handleScore(response);
            }

            public void handleScore(ApiResponse<ResultHospitalAppraise> response) {
                if (response.getData() != null) {
                    scoreView.setVisibility(View.VISIBLE);
                    // Shows the server score formatted by NumberFormatUtils and prefixed with 评分.
                    scoreView.setText(String.format("评分%s", NumberFormatUtils.formatDecimal(response.getData().score)));
                } else {
                    scoreView.setVisibility(GONE);
                }
            }

            @Override
            public void onError(ApiException exception) {
                scoreView.setVisibility(GONE);
            }
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
        loadEvaluation(hospitalId);
        loadScore(hospitalId);
    }

    /**
     * Copies the view's tag only when it is a String and the view is the name or address. It
     * returns true in every case, consuming the long press so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.rz || v.getId() == R.id.rq) {
            Object content = v.getTag();
            if (content instanceof String) {
                ClipboardUtils.copyToClipboard(getContext(), (String) content);
            }
        }
        return true;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aoc:
                Analytics.trackEventWithValue("index_hospital_kucun_c", hospitalId);
                HospitalRouter.openInventoryDetail(getContext(), childId, hospitalId, false);
                break;
            case R.id.rv:
                Analytics.trackEventWithValue("index_hospital_pingjia_c", hospitalId);
                // Set by handleEvaluation; it is null before any response arrives or when
                // isEvaluated was 2.
                ResultHospitalIsEvaluate status = (ResultHospitalIsEvaluate) v.getTag();
                if (status != null) {
                    AppraisePovActivity.start((Activity) getContext(), status);
                } else {
                    AppraisePovDetailActivity.start((Activity) getContext(), childId, hospitalId);
                }
                break;
            case R.id.s3:
                Analytics.trackEventWithValue("index_hospital_phone_c", hospitalId);
                // Shows the cached telephone in a dialog titled 门诊电话.
                AlertDialogs.showDialog((Activity) getContext(), "门诊电话", telephone);
                break;
            case R.id.rq:
                Analytics.trackEventWithValue("index_hospital_map_c", hospitalId);
                ArrayList<ActionSheetDialog.Item> items = new ArrayList<>();
                // Each installed map app adds an item whose id (1 to 4) MapNavigator later
                // receives to choose that app.
                if (AppUtils.isAppInstalled(getContext(), "com.baidu.BaiduMap")) {
                    items.add(ActionSheetDialog.Item.create(1, "百度地图"));
                }

                if (AppUtils.isAppInstalled(getContext(), "com.autonavi.minimap")) {
                    items.add(ActionSheetDialog.Item.create(2, "高德地图"));
                }

                if (AppUtils.isAppInstalled(getContext(), "com.tencent.map")) {
                    items.add(ActionSheetDialog.Item.create(3, "腾讯地图"));
                }

                if (AppUtils.isAppInstalled(getContext(), "com.google.android.apps.maps")) {
                    items.add(ActionSheetDialog.Item.create(4, "谷歌地图"));
                }

                // No map app shows a toast, and exactly one navigates straight to it. Two or more
                // open an action sheet: with Baidu and Google maps installed it lists ids 1 and 4,
                // plus a cancel item.
                if (items.size() == 0) {
                    ToastUtils.showToast("您未安装合适的地图，无法为您提供导航服务");
                } else if (items.size() == 1) {
                    MapNavigator.openNavigation((BaseActivity) getContext(), items.get(0).id, hospitalName, latitude, longitude);
                } else {
                    // The cancel item has id -1, which the listener below ignores, so tapping it
                    // only closes the sheet.
                    items.add(ActionSheetDialog.Item.create(-1, "取消", getResources().getColor(R.color.e6)));
                    ActionSheetDialog dialog = ActionSheets.showItems((BaseActivity) getContext(), items,
                            new ActionSheetDialog.OnItemClickListener() {
                                @Override
                                public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                                    if (item.id != -1) {
                                        MapNavigator.openNavigation((BaseActivity) getContext(), item.id, hospitalName, latitude, longitude);
                                    }
                                }
                            });
                    dialog.show();
                }
        }
    }

}
