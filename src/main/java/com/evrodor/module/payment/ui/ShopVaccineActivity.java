/*
 * Shows a vaccine purchase screen for one child. It checks the child id from the intent, fills a
 * header with child and clinic rows, and builds a sectioned list: plan vaccines, then vaccines
 * that can be given alongside the plan, then other vaccines on sale. Data flows from loadVaccines,
 * optionally through loadExtraVaccines, into loadBuyableVaccines, and each step appends its
 * section to VaccineListAdapter in that order. A buy tap stores selectedVaccine, fetches
 * manufacturers and shows a reusable action sheet whose ManufactAdapter tracks one chosen
 * manufacturer. Confirming calls createOrder, which opens the payment screen and finishes this
 * one.
 */
package com.evrodor.module.payment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sticky.header.StickyHeaderAdapter;
import com.sticky.header.StickyHeaderDecoration;
import com.rey.material.widget.RadioButton;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultVaccineForBuy;
import com.evrodor.module.base.api.response.result.ResultVaccineManufactInfo;
import com.evrodor.module.base.model.db.DBNextVaccine;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.inoculate.VaccineApi;
import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.NextPlan;
import com.evrodor.module.base.route.VaccineRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.payment.holder.MessageHolder;
import com.evrodor.module.payment.holder.NextVaccineHolder;
import com.evrodor.module.payment.holder.SectionHeaderHolder;
import com.evrodor.module.payment.holder.VaccineItemHolder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered under this router path; callers pass childId, hospitalName and hospitalCode, plus
 * appointmentTime and appointmentCode when booking an appointment.
 */
@Route(path = "/payment/activity/vaccine_pay")
public class ShopVaccineActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Defaults to -1 when the extra is missing, and onCreate finishes the screen if the account
     * has no child with this id.
     */
    private long childId;
    private VaccineListAdapter vaccineAdapter;
    /**
     * Built lazily on the first showPurchaseDialog call and reused after that; cleared only after
     * an order succeeds.
     */
    private ActionSheetDialog purchaseDialog;
    /**
     * These dialog views and the manufacturer adapter exist only once purchaseDialog has been
     * created.
     */
    private View vaccineInfoView;
    private RemoteImageView vaccineIconView;
    private TextView vaccineNameView;
    private TextView replaceDescView;
    private RecyclerView manufactListView;
    private ManufactAdapter manufactAdapter;
    /**
     * Set by the buy click before manufacturers load; createOrder reads its vaccine id, so it must
     * be non-null by the time the user confirms.
     */
    private DBVaccine selectedVaccine;

    private String hospitalName;
    private String hospitalCode;

    /**
     * When non-null, showChildInfo shows appointment clinic and time rows instead of the single
     * clinic row.
     */
    private String appointmentTime;
    /**
     * Passed through unchanged to createOrder, and may be null when no appointment extra was
     * given.
     */
    private String appointmentCode;

    /**
     * Unique ids of fee type 2 vaccines, gathered from the plan and from related vaccines, then
     * joined with "#" for listVaccineInfo; for example, ids A, B, A give "A#B".
     */
    private final List<String> selectedVaccineIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d6);
        setTitle("购苗");
        childId = getIntent().getLongExtra("childId", -1);
        hospitalName = getIntent().getStringExtra("hospitalName");
        hospitalCode = getIntent().getStringExtra("hospitalCode");

        appointmentTime = getIntent().getStringExtra("appointmentTime");
        appointmentCode = getIntent().getStringExtra("appointmentCode");

        // Checked before any view setup, so showChildInfo and loadVaccines can rely on getChild
        // finding this child.
        if (!AccountManager.getInstance().getUser().hasChild(childId)) {
            finish();
            return;
        }
        RecyclerView vaccineList = findViewById(R.id.a8r);
        vaccineAdapter = new VaccineListAdapter();
        vaccineList.setLayoutManager(new LinearLayoutManager(this));
        vaccineList.setAdapter(vaccineAdapter);
        // The decoration calls the adapter's getHeaderId and header methods to pin a section title
        // above each group.
        vaccineList.addItemDecoration(new StickyHeaderDecoration(vaccineAdapter));

        // Header rows are added first, then the vaccine list starts loading.
        showChildInfo();
        loadVaccines();
    }

    /**
     * Sends the hospital, child, selected vaccine id, the chosen manufacturer's code, price and
     * specification, and the appointment code. A non-null order number dismisses and drops the
     * dialog, opens payment, logs the submit event and finishes this screen. A null number only
     * shows a toast and leaves the dialog open, so the user can retry. Errors use the callback's
     * default onError, since it is not overridden here.
     */
    private void createOrder(ResultVaccineManufactInfo manufacturer) {
        VaccineOrderApi.createOrder(ShopVaccineActivity.this, hospitalCode, childId, selectedVaccine.getVccId(), manufacturer.manufactCode, manufacturer.vccPrice, manufacturer.specifications, appointmentCode, new TypedApiCallback<String>() {
            @Override
            public void onSuccess(ApiResponse<String> response) {
                String orderNo = response.getData();
                if (orderNo != null) {
                    if (purchaseDialog != null) {
                        purchaseDialog.dismiss();
                        purchaseDialog = null;
                    }
                    PayVaccineActivity.start(ShopVaccineActivity.this, orderNo);
                    EventBuilder.create("pay_order_submit").withOrderNo(orderNo).send();
                    finish();
                } else {
                    ToastUtils.showToast("下单失败，请稍后再试");
                }
            }
        });
    }

    /**
     * Adds a name row and a divider, then either two appointment rows or one clinic row, depending
     * on whether appointmentTime was supplied.
     */
    private void showChildInfo() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        LinearLayout childInfoLayout = findViewById(R.id.f4);
        addInfoRow(childInfoLayout, "儿童姓名", child.getDisplayName());
        addDivider(childInfoLayout);
        if (appointmentTime != null) {
            addInfoRow(childInfoLayout, "预约门诊", hospitalName);
            addInfoRow(childInfoLayout, "预约时间", appointmentTime);
        }else{
            addInfoRow(childInfoLayout, "接种门诊", hospitalName);
        }

    }

    /**
     * Inflates a title/value row and appends it at the end of the container, so the order of calls
     * is the order shown.
     */
    private void addInfoRow(LinearLayout container, String title, String info) {
        View row = inflateView(R.layout.k4);
        TextView titleView = row.findViewById(com.umeng.R.id.title);
        titleView.setText(title);
        TextView infoView = row.findViewById(com.umeng.R.id.info);
        infoView.setText(info);
        container.addView(row);
    }

    /**
     * The divider is one pixel tall and full width, with a left margin from a dimension resource
     * so it starts indented.
     */
    private void addDivider(LinearLayout container) {
        View view = inflateView(R.layout.k3);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.setMargins(getResources().getDimensionPixelSize(R.dimen.jc), 0, 0, 0);
        container.addView(view, lp);
    }

    /**
     * Source type 1 is treated as a manual plan. Every plan vaccine has its fee type 2 id
     * collected. For a manual plan, all plan vaccine ids, of any fee type, are also comma-joined
     * (10 and 11 give "10,11") and sent to loadExtraVaccines; otherwise the collected ids go
     * straight to loadBuyableVaccines.
     */
    private void loadVaccines() {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        NextPlan nextPlan = child.getNextPlan();
        boolean hasManualPlan = child.getSrcType() == 1;
        List<DBNextVaccine> nextVaccineList = nextPlan.getPlanVaccineList();
        StringBuilder incompletedVaccines = new StringBuilder();
        if (nextVaccineList != null && nextVaccineList.size() > 0) {
            for (int i = 0; i < nextVaccineList.size(); i++) {
                DBNextVaccine vaccine = nextVaccineList.get(i);
                collectVaccineId(vaccine.getFeeType(), vaccine.getVccId());
                if (hasManualPlan) {
                    // Adds a comma before every id except the first.
                    if (i != 0) {
                        incompletedVaccines.append(",");
                    }
                    incompletedVaccines.append(vaccine.getVccId());
                }
            }
        }
        // Plan rows are added before either request starts, so the plan section always comes
        // first; this also records hasPlanVaccines for setIncludedVaccines.
        vaccineAdapter.setNextPlanVaccines(nextVaccineList);
        if (hasManualPlan && incompletedVaccines.length() > 0) {//到服务器拉取关联接种的二类苗
            loadExtraVaccines(incompletedVaccines.toString());
        } else {
            loadBuyableVaccines(StringUtils.join(selectedVaccineIds, "#"));
        }
    }

    /**
     * Only fee type 2 ids are kept, and the contains check stops duplicates when the plan and
     * related lists share a vaccine.
     */
    private void collectVaccineId(int feeType, String vaccineId) {
        if (feeType == 2 && !selectedVaccineIds.contains(vaccineId)) {
            selectedVaccineIds.add(vaccineId);
        }
    }

    /**
     * Asks the server for vaccines related to the comma-separated ids. The map values are lists,
     * which are flattened so their fee type 2 ids join selectedVaccineIds before the buyable list
     * is requested.
     */
    private void loadExtraVaccines(String lastMissedVaccineIds) {
        showLoading();
        VaccineApi.getMoreRelatedVaccines(this, childId, lastMissedVaccineIds, new TypedApiCallback<Map<String, List<DBVaccine>>>() {
            @Override
            public void onSuccess(ApiResponse<Map<String, List<DBVaccine>>> response) {
                if (response.getData() != null) {
                    for (List<DBVaccine> vaccines : response.getData().values()) {
                        for (DBVaccine vaccine : vaccines) {
                            collectVaccineId(vaccine.getFeeType(), vaccine.getVccId());
                        }
                    }
                    loadBuyableVaccines(StringUtils.join(selectedVaccineIds, "#"));
                }
            }

            @Override
            public void onError(ApiException e) {
                // On failure the buyable list still loads, using only the ids gathered from the
                // plan.
                loadBuyableVaccines(StringUtils.join(selectedVaccineIds, "#"));
            }
        });
    }

    /**
     * Shows the loading indicator and queries the hospital's sale list with the "#"-joined ids.
     * The response splits into included and exclusive lists, which are appended in that order.
     * Null data or an error passes null to both setters so the sections get their empty-state
     * rows, and every branch here hides the loading indicator.
     */
    private void loadBuyableVaccines(String vccIds) {
        showLoading();
        VaccineOrderApi.listVaccineInfo(hospitalCode, vccIds, new TypedApiCallback<ResultVaccineForBuy>() {
            @Override
            public void onSuccess(ApiResponse<ResultVaccineForBuy> response) {
                if (response.getData() != null) {
                    vaccineAdapter.setIncludedVaccines(response.getData().includeVaccs);
                    vaccineAdapter.setExclusiveVaccines(response.getData().exclusiveVaccs);
                } else {
                    vaccineAdapter.setIncludedVaccines(null);
                    vaccineAdapter.setExclusiveVaccines(null);
                }
                hideLoading();
            }

            @Override
            public void onError(ApiException e) {
                // Runs the callback's default error handling before filling the empty sections.
                super.onError(e);
                vaccineAdapter.setIncludedVaccines(null);
                vaccineAdapter.setExclusiveVaccines(null);
                hideLoading();
            }
        });
    }

    /**
     * The vaccine is final so the callback can pass it to the dialog. A non-null list, even an
     * empty one, opens the dialog; null data shows a long toast instead.
     */
    private void loadManufacturers(final DBVaccine vaccine) {
        VaccineOrderApi.listManufacturers(this, hospitalCode, vaccine.getVccId(), new TypedApiCallback<List<ResultVaccineManufactInfo>>() {
            @Override
            public void onSuccess(ApiResponse<List<ResultVaccineManufactInfo>> response) {
                if (response.getData() != null) {
                    showPurchaseDialog(vaccine, response.getData());
                } else {
                    ToastUtils.showLongToast("该疫苗无法购买");
                }
            }
        });
    }


    /**
     * The first call inflates the sheet, binds its views and wires the info area, confirm and
     * cancel buttons to onClick; later calls reuse them. Each call rebinds the vaccine name, icon
     * and tag and replaces the manufacturer list, and setItems clears any earlier selection and
     * price.
     */
    private void showPurchaseDialog(DBVaccine vaccine, List<ResultVaccineManufactInfo> manufacturers) {
        if (purchaseDialog == null) {
            View dialogView = inflateView(R.layout.fr);
            vaccineInfoView = dialogView.findViewById(R.id.ao7);
            vaccineIconView = dialogView.findViewById(R.id.ao4);
            vaccineNameView = dialogView.findViewById(R.id.ao9);
            replaceDescView = dialogView.findViewById(R.id.ao_);
            vaccineInfoView.setOnClickListener(this);
            TextView priceView = dialogView.findViewById(R.id.ai4);
            manufactListView = dialogView.findViewById(R.id.z4);
            manufactListView.setLayoutManager(new LinearLayoutManager(this));
            manufactAdapter = new ManufactAdapter(null);
            manufactAdapter.setPriceView(priceView);
            manufactListView.setAdapter(manufactAdapter);

            dialogView.findViewById(R.id.aef).setOnClickListener(this);
            dialogView.findViewById(R.id.iq).setOnClickListener(this);

            purchaseDialog = ActionSheets.showCustomView(this, dialogView);
        }
        vaccineNameView.setText(vaccine.getVccName());
        vaccineIconView.loadUrl(vaccine.getVccIcon(), R.drawable.p9);
        // The tag is how onClick knows which vaccine's detail page to open.
        vaccineInfoView.setTag(vaccine);
        manufactAdapter.setItems(manufacturers);
        if (TextUtils.isEmpty(vaccine.getReplaceDesc())) {
            replaceDescView.setVisibility(View.GONE);
        } else {
            replaceDescView.setVisibility(View.VISIBLE);
            replaceDescView.setText(vaccine.getReplaceDesc());
        }
        // With more than four manufacturers, the list gets a fixed height from a dimension
        // resource so it scrolls inside the sheet; with four or fewer it wraps its content. For
        // example, five rows use the fixed height and three wrap. Null layout params leave the
        // height unchanged.
        ViewGroup.LayoutParams lp = manufactListView.getLayoutParams();
        if (manufactAdapter.getItemCount() > 4) {
            if (lp != null) {
                lp.height = getResources().getDimensionPixelSize(R.dimen.du);
                manufactListView.requestLayout();
            }
        } else {
            if (lp != null) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                manufactListView.requestLayout();
            }
        }
        // Called every time, because cancel only dismisses the sheet and keeps it for reuse.
        purchaseDialog.show();
    }

    /**
     * One handler serves the sheet's confirm, cancel and info views and the list's buy buttons;
     * ids that match no branch do nothing.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.aef) {
            // Confirming needs a manufacturer checked in the current list.
            if (manufactAdapter.selectedManufact == null) {
                ToastUtils.showToast("请选择疫苗厂商");
                return;
            }
            createOrder(manufactAdapter.selectedManufact);
        } else if (viewId == R.id.iq) {
            if (purchaseDialog != null) {
                purchaseDialog.dismiss();
            }
        } else if (viewId == R.id.ao7) {
            // The instanceof check skips the detail page when no vaccine has been tagged.
            if (v.getTag() instanceof DBVaccine) {
                DBVaccine vaccine = (DBVaccine) v.getTag();
                VaccineRouter.openVaccineDetail(this, childId, vaccine.getVccId(), vaccine.getVccName(), getTitleHelper());
            }
        } else if (viewId == R.id.gg) {
            // The buy button's tag is set to the row's DBVaccine in onBindViewHolder.
            // selectedVaccine is stored before the request so createOrder can use it after the
            // user picks a manufacturer.
            DBVaccine vaccine = (DBVaccine) v.getTag();
            selectedVaccine = vaccine;
            loadManufacturers(vaccine);
            EventBuilder.create("pay_vcc_buy_click").put("vcc", vaccine.getVccId()).send();
        }
    }

    /**
     * Caches the row views so binding does not repeat findViewById.
     */
    private static class ManufactViewHolder extends RecyclerView.ViewHolder {

        private TextView manufactNameView;
        private TextView specificationsView;
        private TextView priceTextView;
        private RadioButton radioButton;

        ManufactViewHolder(View itemView) {
            super(itemView);
            manufactNameView = itemView.findViewById(R.id.a0s);
            specificationsView = itemView.findViewById(R.id.adk);
            priceTextView = itemView.findViewById(R.id.a4z);
            radioButton = itemView.findViewById(R.id.a7l);
        }

    }

    /**
     * The radio buttons sit in separate rows and do not group themselves, so this adapter listens
     * to every one and keeps single choice by hand. It tracks the checked button and its
     * manufacturer and writes the chosen price into the sheet's shared price view.
     */
    private class ManufactAdapter extends BaseRecyclerAdapter<ManufactViewHolder, ResultVaccineManufactInfo> implements CompoundButton.OnCheckedChangeListener {

        /**
         * Null until a radio button is checked, and reset on every setItems.
         */
        private ResultVaccineManufactInfo selectedManufact;
        private TextView priceView;
        /**
         * Remembered so it can be unchecked when another row is chosen.
         */
        private RadioButton checkedButton;

        ManufactAdapter(List<ResultVaccineManufactInfo> manufacturers) {
            super(manufacturers);
        }

        /**
         * Must be called before setItems, which writes to this view.
         */
        void setPriceView(TextView priceView) {
            this.priceView = priceView;
        }

        @Override
        public void setItems(List<ResultVaccineManufactInfo> manufacturers) {
            // Resets the price to "0.00" and unchecks the previous button without animation, so a
            // newly shown vaccine starts with nothing selected; this runs before the new items are
            // bound.
            priceView.setText("0.00");
            if (checkedButton != null) {
                checkedButton.setCheckedImmediately(false);
            }
            checkedButton = null;
            selectedManufact = null;
            super.setItems(manufacturers);
        }

        /**
         * Only checks are handled. Unchecking the earlier button fires this listener again with
         * false, and that call is ignored. For example, checking A and then B unchecks A, shows
         * B's price and makes B the selected manufacturer.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (checkedButton != null) {
                    checkedButton.setChecked(false);
                }
                // The tag is the manufacturer set on this button in onBindViewHolder.
                ResultVaccineManufactInfo manufacturer = (ResultVaccineManufactInfo) buttonView.getTag();
                priceView.setText(manufacturer.vccPrice);
                selectedManufact = manufacturer;
                checkedButton = (RadioButton) buttonView;
                Analytics.onEvent("pay_producer_choose");
            }
        }

        @Override
        public ManufactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ManufactViewHolder viewHolder = new ManufactViewHolder(inflate(R.layout.ki, parent));
            // The adapter is attached once per holder, not on every bind.
            viewHolder.radioButton.setOnCheckedChangeListener(this);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ManufactViewHolder holder, int position) {
            ResultVaccineManufactInfo manufacturer = getItem(position);
            holder.manufactNameView.setText(manufacturer.manufactName);
            holder.specificationsView.setText(manufacturer.specifications);
            // The price string is shown with a yuan suffix, so "12.5" becomes "12.5元".
            holder.priceTextView.setText(String.format(Locale.CHINESE, "%s元", manufacturer.vccPrice));
            holder.radioButton.setTag(manufacturer);
        }
    }

    /**
     * Each item is a RangeKey whose start holds the view type and whose tag holds the payload: a
     * DBNextVaccine, a DBVaccine or a message string. Items are only appended, so sections appear
     * in call order: plan, included, exclusive.
     */
    public class VaccineListAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, RangeKey> implements StickyHeaderAdapter {

        /**
         * These view types also decide the section grouping in getHeaderId and bindHeaderHolder.
         */
        static final int TYPE_HEADER_PLAN = 1;
        static final int TYPE_INCLUDED_VACCINE = 2;
        static final int TYPE_INCLUDED_EMPTY = 3;
        static final int TYPE_EXCLUSIVE_VACCINE = 4;
        static final int TYPE_EXCLUSIVE_EMPTY = 5;

        /**
         * When true, an empty included list shows a message row; without plan vaccines that
         * section is left out.
         */
        private boolean hasPlanVaccines;

        void setNextPlanVaccines(List<DBNextVaccine> nextVaccines) {
            if (nextVaccines != null && nextVaccines.size() > 0) {
                hasPlanVaccines = true;
                List<RangeKey> items = new ArrayList<>();
                for (DBNextVaccine vaccine : nextVaccines) {
                    items.add(new RangeKey(TYPE_HEADER_PLAN, vaccine));
                }
                addItems(items);
                notifyDataSetChanged();
            } else {
                hasPlanVaccines = false;
            }
        }

        /**
         * A non-empty list adds one row per vaccine. An empty or null list adds a message row only
         * when the plan had vaccines.
         */
        void setIncludedVaccines(List<DBVaccine> vaccines) {
            if (vaccines != null && vaccines.size() > 0) {
                List<RangeKey> items = new ArrayList<>();
                for (DBVaccine vaccine : vaccines) {
                    items.add(new RangeKey(TYPE_INCLUDED_VACCINE, vaccine));
                }
                addItems(items);
                notifyDataSetChanged();
            } else if (hasPlanVaccines) {
                addItem(new RangeKey(TYPE_INCLUDED_EMPTY, "本次没有可接种的二类疫苗~"));
            }
        }

        /**
         * This section always adds something: vaccine rows, or a message row when the list is null
         * or empty.
         */
        void setExclusiveVaccines(List<DBVaccine> vaccines) {
            if (vaccines != null && vaccines.size() > 0) {
                List<RangeKey> items = new ArrayList<>();
                for (DBVaccine vaccine : vaccines) {
                    items.add(new RangeKey(TYPE_EXCLUSIVE_VACCINE, vaccine));
                }
                addItems(items);
                notifyDataSetChanged();
            } else {
                addItem(new RangeKey(TYPE_EXCLUSIVE_EMPTY, "暂未获取到可购买的疫苗~"));
            }
        }

        // Section header id for the item at the given position
        @Override
        public long getHeaderId(int position) {
            // Rows and their empty-state rows share one header id, so they sit under one title;
            // any other type gets -1.
            switch (getItemViewType(position)) {
                case TYPE_HEADER_PLAN:
                    return 1L;
                case TYPE_INCLUDED_VACCINE:
                case TYPE_INCLUDED_EMPTY:
                    return 2L;
                case TYPE_EXCLUSIVE_VACCINE:
                case TYPE_EXCLUSIVE_EMPTY:
                    return 3L;
            }
            return -1L;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
            // All sections share one header layout, and bindHeaderHolder sets the title.
            return new SectionHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.px, parent, false));
        }

        @Override
        public void bindHeaderHolder(RecyclerView.ViewHolder viewHolder, int position) {
            SectionHeaderHolder holder = (SectionHeaderHolder) viewHolder;
            // The title comes from the type of the item at this position, which matches the
            // grouping in getHeaderId.
            switch (getItemViewType(position)) {
                case TYPE_HEADER_PLAN:
                    holder.titleView.setText("本次接种计划");
                    break;
                case TYPE_INCLUDED_VACCINE:
                case TYPE_INCLUDED_EMPTY:
                    holder.titleView.setText("本次可接种的二类疫苗");
                    break;
                case TYPE_EXCLUSIVE_VACCINE:
                case TYPE_EXCLUSIVE_EMPTY:
                    holder.titleView.setText("其他在售二类疫苗");
                    break;
            }
        }

        @Override
        public int getItemViewType(int index) {
            // The view type is read straight from the RangeKey's start value.
            return getItem(index).start;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both vaccine sections share one row holder, and both empty states share one message
            // holder.
            switch (viewType) {
                case TYPE_HEADER_PLAN:
                    return new NextVaccineHolder(inflate(R.layout.l1, parent));
                case TYPE_INCLUDED_VACCINE:
                case TYPE_EXCLUSIVE_VACCINE:
                    return new VaccineItemHolder(inflate(R.layout.p0, parent));
                case TYPE_INCLUDED_EMPTY:
                case TYPE_EXCLUSIVE_EMPTY:
                    return new MessageHolder(inflate(R.layout.oz, parent));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int position) {
            // Dispatch is by holder class, and each holder class matches exactly one payload type
            // in the item's tag.
            if (baseViewHolder instanceof NextVaccineHolder) {
                NextVaccineHolder holder = (NextVaccineHolder) baseViewHolder;
                DBNextVaccine vaccine = (DBNextVaccine) getItem(position).tag;
                holder.itemView.setTag(vaccine);
                holder.iconView.loadUrl(vaccine.getVccIcon(), R.drawable.p9);
                holder.nameView.setText(vaccine.getVccName());
                // The dose is shown only when both counts are positive, so 2 and 3 give "第2/3剂".
                // Otherwise it is cleared, because holders are recycled.
                if (vaccine.getIdx() > 0 && vaccine.getIdxNum() > 0) {
                    holder.doseView.setText(String.format("第%s/%s剂", vaccine.getIdx(), vaccine.getIdxNum()));
                } else {
                    holder.doseView.setText("");
                }
                // Fee type 1 is labelled free, and every other value self-paid.
                if (vaccine.getFeeType() == 1) {
                    holder.feeTypeView.setText("(免费)");
                } else {
                    holder.feeTypeView.setText("(自费)");
                }
                // The row is tagged with its plan vaccine and sends clicks to the activity's
                // onClick.
                holder.itemView.setOnClickListener(ShopVaccineActivity.this);
            } else if (baseViewHolder instanceof VaccineItemHolder) {
                VaccineItemHolder holder = (VaccineItemHolder) baseViewHolder;
                DBVaccine vaccine = (DBVaccine) getItem(position).tag;
                holder.itemView.setTag(vaccine);
                holder.iconView.loadUrl(vaccine.getVccIcon(), R.drawable.p9);
                holder.nameView.setText(vaccine.getVccName());

                // Visibility is set both ways because a recycled holder may still show the
                // previous vaccine's description.
                if (TextUtils.isEmpty(vaccine.getReplaceDesc())) {
                    holder.descView.setVisibility(View.GONE);
                } else {
                    holder.descView.setVisibility(View.VISIBLE);
                    holder.descView.setText(vaccine.getReplaceDesc());
                }

                holder.itemView.setOnClickListener(ShopVaccineActivity.this);
                // The tag gives the onClick buy branch the vaccine to store and load manufacturers
                // for.
                holder.buyButton.setTag(vaccine);
                holder.buyButton.setOnClickListener(ShopVaccineActivity.this);
            } else if (baseViewHolder instanceof MessageHolder) {
                MessageHolder holder = (MessageHolder) baseViewHolder;
                String message = (String) getItem(position).tag;
                holder.messageView.setText(message);
            }
        }
    }
}
