/*
 * Renders the clinic service icons for the current child and handles taps on them. refresh queries
 * the services for the child's clinic and picks a single, flat or expandable layout based on how
 * many come back. It then requests an unread badge count and an inventory-change red dot; gaining
 * visibility repeats that status request. onServiceClick logs analytics, checks that a child and a
 * bound clinic exist where needed, and opens the screen for the tapped service type.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.hospital.HospitalCache;
import com.evrodor.module.base.model.hospital.InventoryManager;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vacccheck.VaccCheckUrl;
import com.evrodor.module.base.model.db.DBHospitalService;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.route.InformedConsentRouter;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.module.home.widget.ServiceFlatLayout;
import com.evrodor.module.home.widget.ServiceExpandLayout;
import com.evrodor.module.home.widget.ServiceGridLayout;
import com.evrodor.module.home.widget.ServiceItemView;
import com.evrodor.module.home.widget.ServiceSingleLayout;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ServiceGridView extends BaseInoculationView implements ServiceGridLayout.ServiceGridListener {
    private ServiceGridLayout serviceView;

    /**
     * -1 when there is no child or the child has no clinic; otherwise it holds the child's clinic
     * id.
     */
    private long hospitalId;

    private LinearLayout gridContainer;
    private RelativeLayout serviceContainer;
    private long count = 0;
    /**
     * The value returned by loadUpdateTime; it is saved through saveInventoryTime when the
     * inventory page is opened.
     */
    private String hospitalCode;
    private boolean hasStock = false;

    public ServiceGridView(Context context, long childId) {
        super(context, childId);
    }


    @Override
    public void initViews() {
        super.initViews();
        gridContainer = (LinearLayout) findViewById(R.id.ah7);
        serviceContainer = (RelativeLayout) findViewById(R.id.a_w);
    }


    @Override
    public void refresh() {
        // If the services result has not arrived yet, refreshStatus finds no layout and returns
        // without requesting anything.
        loadServices();
        refreshStatus();
    }

    private void loadServices() {
        Child child = getChild();
        // childId is overwritten here, so a child that no longer exists becomes -1 for all later
        // calls.
        childId = child != null ? child.getId() : -1L;
        hospitalId = (child == null || child.getHospitalId() == null) ? -1L : child.getHospitalId();
        HospitalCache.getInstance().queryServices(hospitalId, childId, new ResultCallback<List<DBHospitalService>>() {

            @Override
            public void onSuccess(int requestCode, List<DBHospitalService> result, boolean cache) {
                renderServices(result);
            }

            @Override
            public void onFail(int requestCode, String error) {
            }

        }, false);
    }

    private void renderServices(List<DBHospitalService> list) {
        int count = list != null ? list.size() : 0;
        // A null or empty result leaves the previous layout and the container's visibility as they
        // were.
        if (count > 0) {
            int index = 0;
            for (DBHospitalService service : list) {
                // index is the 1-based position in the list and is reported as the type in icon
                // analytics events.
                service.index = ++index;
            }
            // The layout class follows the count: 1 gives ServiceSingleLayout, 2 gives
            // ServiceFlatLayout, and 3 or more gives ServiceExpandLayout with top and bottom
            // margins. A layout is built only when the class changes. For example, going from 4
            // services to 5 keeps the expandable layout and only resets its params and data.
            if (count == 1) {
                //单个
                if (!(serviceView instanceof ServiceSingleLayout)) {
                    serviceView = new ServiceSingleLayout(getContext());
                    serviceView.setOnServiceGridItemClickListener(this);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridContainer.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    gridContainer.removeAllViews();
                    gridContainer.addView(serviceView);
                }
            } else if (count == 2) {
                //两个
                if (!(serviceView instanceof ServiceFlatLayout)) {
                    serviceView = new ServiceFlatLayout(getContext());
                    serviceView.setOnServiceGridItemClickListener(this);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridContainer.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    gridContainer.removeAllViews();
                    gridContainer.addView(serviceView);
                }
            } else {
                if (!(serviceView instanceof ServiceExpandLayout)) {
                    serviceView = new ServiceExpandLayout(getContext());
                    serviceView.setOnServiceGridItemClickListener(this);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridContainer.getLayoutParams();
                    layoutParams.setMargins(0, (int) getContext().getResources().getDimension(R.dimen.da), 0, (int) getContext().getResources().getDimension(R.dimen.e8));
                    gridContainer.removeAllViews();
                    gridContainer.addView(serviceView);
                } else {
                    serviceView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                }
            }
            serviceView.setDateSource(list);
            serviceContainer.setVisibility(VISIBLE);
        }

    }


    @Override
    public void onPagerViewVisibleChanged(boolean visible) {
        super.onPagerViewVisibleChanged(visible);
        // this.visible has just been set by the base class.
        if (this.visible) {
            refreshStatus();
        }
    }

    private void refreshStatus() {
        if (serviceView == null) {
            return;
        }
        //获取该宝宝所在门诊未读消息
        MessageManager.getInstance().fetchHospitalCount(new ResultCallback<Long>() {

            @Override
            public void onSuccess(int requestCode, Long result, boolean cache) {
                if (result != null) {
                    ServiceGridView.this.count = result;
                    // Badges and the red dot are drawn disabled when either the child or the
                    // clinic is missing.
                    boolean disable = childId == -1 || hospitalId == -1;
                    serviceView.setBadgeCounts(count, disable);
                }
            }

            @Override
            public void onFail(int requestCode, String error) {
            }
        });

        //获取该宝宝所在门诊库存信息是否有更新
        if (hospitalId != -1) {
            InventoryManager.getInstance().loadUpdateTime(hospitalId, new ResultCallback<String>() {

                @Override
                public void onSuccess(int requestCode, String result, boolean cache) {
                    ServiceGridView.this.hospitalCode = result;
                    ServiceGridView.this.hasStock = MessageManager.getInstance().hasInventoryChanged(hospitalId, hospitalCode);
                    boolean disable = childId == -1 || hospitalId == -1;
                    serviceView.setRedDotVisibility(hasStock, disable);
                }

                @Override
                public void onFail(int requestCode, String error) {

                }
            });
        } else {
            // Without a clinic, the code and the flag are cleared, but the layout's red dot is
            // left untouched.
            hospitalCode = null;
            hasStock = false;
        }
    }

    @Override
    public void onServiceClick(DBHospitalService tool) {
        // -1 and -2 only expand or collapse the expandable layout and are not logged as icon
        // clicks. Types 1 to 5 pass through checkPermission before opening their screen, while 6
        // opens the service's link directly.
        int type = tool.getType();
        if (type == -1) {
            //全部
            if (serviceView instanceof ServiceExpandLayout) {
                ((ServiceExpandLayout) serviceView).expandAll();
            }
        } else if (type == -2) {
            //收起
            if (serviceView instanceof ServiceExpandLayout) {
                ((ServiceExpandLayout) serviceView).collapseAll();
                //重新计算数值
                refreshStatus();
            }

        } else if (type == 5) {
            //通知
            AnalyticsTracker.onEvent("e0391");
            trackEvent("index_hospital_notices_c");
            if (checkPermission(5)) {
                MessageRouter.openHospitalNoticeList(getContext(), UrlBuilder.createWithPath("首页icon"), true);
            }
        } else if (type == 3) {
            //调查
            trackEvent("index_ruxuechayan_banner_c");
            if (checkPermission(3)) {
                String url = VaccCheckUrl.getInstance().buildUrl(childId);
                WebNavigator.openUrl(getContext(), url, tool.getTitle(), false);
            }
        } else if (type == 1) {
            //库存
            trackEvent("index_kucun_banner_c");
            if (checkPermission(1)) {
                MessageManager.getInstance().saveInventoryTime(Long.valueOf(hospitalId), hospitalCode);
                HospitalRouter.openInventoryDetail(getContext(), Long.valueOf(childId), Long.valueOf(hospitalId), false);
            }
        } else if (type == 4) {
            //购买
            AnalyticsTracker.onEvent("e0390");
            trackEvent("index_buy_banner_c");
            if (checkPermission(4)) {
                Child child = getChild();
                if (child != null) {
                    // A child without a vaccination hospital gets the not-open payment page.
                    Hospital hospital = child.getVaccinationHospital();
                    if (hospital != null) {
                        PaymentRouter.openVaccinePay(getContext(), childId, hospital.getName(), hospital.getCode(), null, null);
                    } else {
                        PaymentRouter.openVaccinePayNotOpen(getContext());
                    }
                }
            }
        } else if (type == 2) {
            //知情同意
            AnalyticsTracker.onEvent("e0460");
            Analytics.trackEventWithValue("index_zqtys_c", Long.valueOf(hospitalId));
            if (checkPermission(2)) {
                InformedConsentRouter.openChooseVaccine(getContext(), childId, Long.valueOf(hospitalId), false);
            }
        } else if (type == 6) {
            //预约接种
            WebNavigator.openUrl(getContext(), tool.getLinkUrl(), UrlBuilder.createWithPath("预约接种/门诊服务"), false);
        }

        // Each real service tap is logged with the clinic code (null when the hospital is not
        // cached), the title and the 1-based index.
        if (type != -1 && type != -2) {
            Hospital hospital = HospitalCache.getInstance().getHospital(hospitalId);
            EventBuilder.create("index_icon_c").withId(hospital == null ? null : hospital.getCode()).withKeywords(tool.getTitle()).withType(tool.index).send();
        }
    }

    @Override
    public void onServiceViewReady(final ServiceItemView itemView) {
        // Each ready item gets its own tracker on the same parent and list, and becoming visible
        // logs an impression with the same fields as the click event.
        VisibilityTrackers.createRecyclerTracker(parentView, recyclerView).setListener(new PagerVisibleListener() {
            @Override
            public void onPagerViewVisibleChanged(boolean visible) {
                DBHospitalService mTool = itemView.getTool();
                if (mTool != null && visible) {
                    Hospital hospital = HospitalCache.getInstance().getHospital(hospitalId);
                    EventBuilder.create("index_icon_s").withId(hospital == null ? null : hospital.getCode()).withKeywords(mTool.getTitle()).withType(mTool.index).send();
                }
            }
        }).attachTo(itemView);
    }


    /**
     * Without a child, type 1 opens the no-baby tip with 0, type 5 opens it with 1, and other
     * types open add-child. With a child but no clinic, the no-clinic page opens. Only a true
     * result lets the caller continue.
     */
    private boolean checkPermission(int type) {
        Child child = getChild();
        if (child == null) {
            if (type == 1) {
                //库存,只是没有宝宝时需要单独特殊处理
                ChildRouter.openNoBabyTip(getContext(), 0);
            } else if (type == 5) {
                ChildRouter.openNoBabyTip(getContext(), 1);
            } else {
                ChildRouter.openAdd(getContext());
            }
            return false;
        }
        if (hospitalId == -1) {
            ChildRouter.openNoBindHospital(getContext());
            return false;
        }
        return true;
    }


    private void trackEvent(String event) {
        EventBuilder builder = EventBuilder.create(event);
        // The clinic id is attached only when known, whereas childId is always sent as both type
        // and child id, even when it is -1.
        if (hospitalId != -1) {
            builder.withId(hospitalId);
        }
        builder.withType(childId);
        builder.withChildId(childId);
        builder.send();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.ew;
    }
}
