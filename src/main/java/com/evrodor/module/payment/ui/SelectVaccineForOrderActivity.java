/*
 * Shows the current child's next vaccination plan and lets the user order a self-paid vaccine for
 * it. onCreate fills in the child and hospital, then loadVaccineList lists the plan's recommended
 * vaccines and asks the hospital which self-paid ones can be bought. Each buy button records
 * selectedVaccine and loads manufacturers into a dialog. There, ManufacturerAdapter writes the
 * chosen manufacturer into selectedManufacturer, and submit calls createOrder, which opens
 * PayActivity. The fields child, selectedVaccine, selectedManufacturer and dialog are shared state
 * that these callbacks rely on being set in this order.
 */
package com.evrodor.module.payment.ui;

import com.evrodor.module.base.model.grow.order.VaccineOrderApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.RadioButton;
import com.evrodor.common.adapter.BaseListAdapter;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.common.widget.CommonDialog;
import com.evrodor.common.widget.DialogFactory;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.api.AnalysisApi;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.response.CreateOrderResponse;
import com.evrodor.module.base.api.response.ManufacturerListResponse;
import com.evrodor.module.base.api.response.VaccineListResponse;
import com.evrodor.module.base.api.response.VaccineListResponse.VaccineItem;
import com.evrodor.module.base.api.response.VaccineListResponse.VaccineListData;
import com.evrodor.module.base.navigator.ScanNavigator;
import com.evrodor.module.base.navigator.VaccinePayNavigator;
import com.evrodor.module.base.util.VaccineUtils;
import com.evrodor.module.base.util.VaccineUtils.VaccinationPlan;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 选择需要预约的疫苗信息
 */
@Route(path = "/payment/activity/vaccine_pay")
public class SelectVaccineForOrderActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * 当前孩子
     */
    private Child child;

    /**
     * 当前选中的厂商
     */
    private ManufacturerListResponse.ManufacturerItem selectedManufacturer;

    /**
     * 当前选中的疫苗
     */
    private VaccineItem selectedVaccine;

    /**
     * The manufacturer dialog last shown. It is replaced on each showManufacturerDialog call, used
     * by the close button, and dismissed and cleared after a successful order.
     */
    private CommonDialog dialog;

    /**
     * Ids of the plan's self-paid vaccines, each followed by '#'; ids A and B give "A#B#", and a
     * plan with no self-paid vaccine gives "". It stays null when the plan has no vaccine list,
     * and showVaccineList reads it to choose its empty-list message.
     */
    private String selectedVaccineIds = null;

    /**
     * Shared by plan rows, purchasable rows and the dialog header, and chosen by the tag's type. A
     * DBVaccine tag passes the whole object, while a VaccineItem tag passes only its id and name;
     * any other tag does nothing.
     */
    private View.OnClickListener vaccineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof DBVaccine) {
                DBVaccine vaccine = (DBVaccine) v.getTag();
                VaccinePayNavigator.startPay(SelectVaccineForOrderActivity.this, child.getId(), vaccine);
            } else if (tag instanceof VaccineItem) {
                VaccineItem vaccine = (VaccineItem) v.getTag();
                VaccinePayNavigator.startPay(SelectVaccineForOrderActivity.this, child.getId(), vaccine.vccId, vaccine.vccName);
            }
        }
    };

    /**
     * The button's tag is the VaccineItem set in addPayVaccineView. selectedVaccine is stored
     * before the request because createOrder reads it later, once a manufacturer has been picked.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VaccineItem vaccineItem = (VaccineItem) v.getTag();
            selectedVaccine = vaccineItem;
            loadManufacturers(vaccineItem);
        }
    };

    /**
     * selectedManufacturer is reset to null each time a dialog opens, so the submit button only
     * passes this check after a radio click in the current dialog.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedManufacturer == null) {
                ToastUtils.show("请选择疫苗厂商");
                return;
            }
            createOrder(selectedManufacturer);
        }
    };

    /**
     * 下单
     */
    private void createOrder(ManufacturerListResponse.ManufacturerItem selectedManufacturer) {
        // Sends the hospital code, child number, selectedVaccine's id, and the manufacturer's code
        // and price. Only a response with data closes the dialog; with null data the dialog stays
        // open and nothing else happens here.
        AnalysisApi.createOrder(this, child.getHospital().getCode(), child.getFchildno(), selectedVaccine.vccId, selectedManufacturer.manufactCode, selectedManufacturer.vccPrice, new ApiListener<CreateOrderResponse>() {
            @Override
            public void onSuccess(CreateOrderResponse response) {
                if (response.getData() != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // The activity finishes before PayActivity starts with the order data, so this
                    // selection screen is left off the back stack.
                    finish();
                    PayActivity.start(SelectVaccineForOrderActivity.this, response.getData());
                }
            }
        });
    }

    /**
     * child must be read before showChildInfo and loadVaccineList, because both dereference it and
     * its hospital.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_vaccine_for_order);

        setTitle("疫苗选购");

        child = getUser().getCurrentChild();
        showChildInfo();
        loadVaccineList();
        setupActionBar();
    }

    /**
     * Adds an action bar entry that opens the scanner instead of selecting a vaccine here.
     */
    private void setupActionBar() {
        addAction(new ActionBarHost.ActionItem("扫码支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanNavigator.startScan(SelectVaccineForOrderActivity.this);
            }
        }));
    }

    private void showChildInfo() {
        TextView childName = (TextView) findViewById(R.id.child_name);
        TextView hospitalName = (TextView) findViewById(R.id.hospital_name);
        childName.setText(child.getDisplayName());
        hospitalName.setText(child.getHospital().getName());
    }

    /**
     * Only plan vaccines with isRecommend == 1 get a row. Every non-free vaccine, recommended or
     * not, goes into the id string sent to the server. If the plan's vaccine list is null, no row
     * is added, no request is made and selectedVaccineIds stays null.
     */
    private void loadVaccineList() {
        LinearLayout freeVaccineLayout = (LinearLayout) findViewById(R.id.free_vaccine_layout);
        VaccinationPlan nextPlan = child.getNextPlan();
        StringBuffer vaccineCode = new StringBuffer();
        if (nextPlan.vaccines != null) {
            for (DBVaccine vaccine : nextPlan.vaccines) {

                if (vaccine.getIsRecommend() == 1) {
                    addFreeVaccineView(freeVaccineLayout, vaccine);
                }

                if (!VaccineUtils.isFreeVaccine(vaccine)) {
                    // 自费的二类苗
                    vaccineCode.append(vaccine.getVccId()).append("#");
                }
            }

            selectedVaccineIds = vaccineCode.toString();

            // The request is sent even when the id string is empty. A response without data hides
            // both list titles.
            VaccineOrderApi.listVaccineInfo(child.getHospital().getCode(), selectedVaccineIds, new ApiListener<VaccineListResponse>() {
                @Override
                public void onSuccess(VaccineListResponse response) {
                    if (response.getData() != null) {
                        showVaccineList(response.getData());
                    } else {
                        findViewById(R.id.buy_vaccine_title).setVisibility(View.GONE);
                        findViewById(R.id.other_vaccine_title).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * includeVaccs fill the purchasable section, which is always made visible, and exclusiveVaccs
     * fill the other section, which starts collapsed. An empty purchasable list shows one centered
     * message. If the plan had no self-paid vaccine the message says there is none this time;
     * otherwise it says they are out of stock.
     */
    private void showVaccineList(VaccineListData data) {
        List<VaccineItem> buyVaccineList = data.includeVaccs;
        List<VaccineItem> otherVaccineList = data.exclusiveVaccs;

        if (buyVaccineList != null && buyVaccineList.size() > 0) {
            findViewById(R.id.buy_vaccine_title).setVisibility(View.VISIBLE);
            findViewById(R.id.buy_vaccine_layout).setVisibility(View.VISIBLE);
            LinearLayout buyVaccineLayout = (LinearLayout) findViewById(R.id.buy_vaccine_layout);
            // Clearing first keeps a repeated response from stacking duplicate rows.
            buyVaccineLayout.removeAllViews();
            for (VaccineItem vaccineItem : buyVaccineList) {
                addPayVaccineView(buyVaccineLayout, vaccineItem);
            }
        } else {
            findViewById(R.id.buy_vaccine_title).setVisibility(View.VISIBLE);
            findViewById(R.id.buy_vaccine_layout).setVisibility(View.VISIBLE);

            LinearLayout buyVaccineLayout = (LinearLayout) findViewById(R.id.buy_vaccine_layout);
            TextView tv = new TextView(this);

            if (TextUtils.isEmpty(selectedVaccineIds)) {
                tv.setText("本次没有可接种的二类疫苗");
            } else {
                tv.setText("本次可接种的二类疫苗缺货啦~");
            }
            tv.setGravity(Gravity.CENTER);
            // The dimension is truncated to whole pixels and used as both top and bottom padding
            // around the message.
            final int padding = (int) getResources().getDimension(R.dimen.h60);
            tv.setPadding(0, padding, 0, padding);
            buyVaccineLayout.removeAllViews();
            buyVaccineLayout.addView(tv);

        }

        if (otherVaccineList != null && otherVaccineList.size() > 0) {
            findViewById(R.id.other_vaccine_title).setVisibility(View.VISIBLE);
            findViewById(R.id.other_vaccine_layout).setVisibility(View.VISIBLE);
            LinearLayout otherVaccineLayout = (LinearLayout) findViewById(R.id.other_vaccine_layout);
            otherVaccineLayout.removeAllViews();
            for (VaccineItem vaccineItem : otherVaccineList) {
                addPayVaccineView(otherVaccineLayout, vaccineItem);
            }
            // The expand button is only wired when other vaccines exist. The layout is set to GONE
            // here, so the first toggle expands it.
            findViewById(R.id.expand_button).setOnClickListener(this);
            otherVaccineLayout.setVisibility(View.GONE);
        } else {
            // Only the title is hidden here; other_vaccine_layout keeps whatever visibility the
            // layout file gives it.
            findViewById(R.id.other_vaccine_title).setVisibility(View.GONE);
        }
    }

    /**
     * vaccineItem is final so the callback can pass it to the dialog. A response without data
     * shows an error toast, and no dialog opens.
     */
    private void loadManufacturers(final VaccineItem vaccineItem) {
        VaccineOrderApi.listManufacturers(this, child.getHospital().getCode(), vaccineItem.vccId, new ApiListener<ManufacturerListResponse>() {
            @Override
            public void onSuccess(ManufacturerListResponse response) {
                if (response.getData() != null) {
                    showManufacturerDialog(vaccineItem, response.getData());
                } else {
                    ToastUtils.showError("该疫苗无法购买");
                }
            }
        });
    }

    /**
     * The header row is tagged with the vaccine, so tapping it goes through vaccineClickListener
     * like a list row. The total starts at "0.00" until a radio click writes the chosen
     * manufacturer's price into it through the adapter.
     */
    private void showManufacturerDialog(final VaccineItem vaccineItem, List<ManufacturerListResponse.ManufacturerItem> mManufacturers) {
        View contentView = inflate(R.layout.dialog_select_buy_vaccine);
        View vaccineLayout = contentView.findViewById(R.id.vaccine_layout);
        vaccineLayout.setTag(vaccineItem);
        vaccineLayout.setOnClickListener(vaccineClickListener);
        TextView vaccineName = (TextView) contentView.findViewById(R.id.vaccine_name);
        TextView vaccineNumber = (TextView) contentView.findViewById(R.id.vaccine_number);
        vaccineName.setText(vaccineItem.vccName);
        if (TextUtils.isEmpty(vaccineItem.replaceDesc)) {
            vaccineNumber.setVisibility(View.GONE);
        } else {
            vaccineNumber.setText(vaccineItem.replaceDesc);
        }
        TextView totalPrice = (TextView) contentView.findViewById(R.id.total_price);
        totalPrice.setText("0.00");

        RemoteImageView vaccineIcon = (RemoteImageView) contentView.findViewById(R.id.vaccine_icon);
        vaccineIcon.setImageUrl(vaccineItem.vccIcon, R.drawable.icon_vaccine);

        ListView listView = (ListView) contentView.findViewById(R.id.manufacture_list_view);

        ManufacturerAdapter adapter = new ManufacturerAdapter(this, mManufacturers, totalPrice);
        listView.setAdapter(adapter);

        contentView.findViewById(R.id.submit_button).setOnClickListener(submitClickListener);
        contentView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.close();
                }
            }
        });
        dialog = DialogFactory.create(this, contentView);
        dialog.show();

        // Cleared after the dialog is built so a choice made in an earlier dialog cannot be
        // submitted for a different vaccine.
        selectedManufacturer = null;
    }

    /**
     * Only the expand button is registered with the activity as its click listener, so other ids
     * fall through.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.expand_button) {
            toggleOtherVaccines();
        }
    }

    /**
     * The current visibility decides the direction: visible collapses and anything else expands.
     * Visibility is set before the animation starts, and the button text and arrow icon flip to
     * match.
     */
    private void toggleOtherVaccines() {
        LinearLayout otherVaccineLayout = (LinearLayout) findViewById(R.id.other_vaccine_layout);
        TextView expandButton = (TextView) findViewById(R.id.expand_button);
        if (otherVaccineLayout.getVisibility() == View.VISIBLE) {
            // 折叠
            otherVaccineLayout.setVisibility(View.GONE);
            otherVaccineLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_vertical_out));
            expandButton.setText("点击展开");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_down);
            // setCompoundDrawables draws with the drawable's existing bounds, so they are set to
            // its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            expandButton.setCompoundDrawables(null, null, drawable, null);
        } else {
            // 展开
            otherVaccineLayout.setVisibility(View.VISIBLE);
            otherVaccineLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_vertical_in));
            expandButton.setText("点击收起");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_arrow_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            expandButton.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * The dose label comes from idx and idxNum; dose 2 of 3 reads "第2/3剂". The type label marks
     * free vaccines as free and all others as self-paid.
     */
    private void addFreeVaccineView(LinearLayout layout, DBVaccine vaccine) {
        View vaccineView = inflate(R.layout.item_free_vaccine);
        vaccineView.setTag(vaccine);
        TextView vaccineName = (TextView) vaccineView.findViewById(R.id.vaccine_name);
        TextView vaccineNumber = (TextView) vaccineView.findViewById(R.id.vaccine_number);
        RemoteImageView vaccineIcon = (RemoteImageView) vaccineView.findViewById(R.id.vaccine_icon);
        vaccineIcon.setImageUrl(vaccine.getVccIcon(), R.drawable.icon_vaccine);
        vaccineName.setText(vaccine.getVccName());
        vaccineNumber.setText(String.format("第%s/%s剂", vaccine.getIdx(), vaccine.getIdxNum()));
        if (VaccineUtils.isFreeVaccine(vaccine)) {
            // 接种一类苗
            TextView vaccineType = (TextView) vaccineView.findViewById(R.id.vaccine_type);
            vaccineType.setText("(免费)");
        } else {
            // 接种二类苗
            TextView vaccineType = (TextView) vaccineView.findViewById(R.id.vaccine_type);
            vaccineType.setText("(自费)");
        }
        layout.addView(vaccineView);
        vaccineView.setOnClickListener(vaccineClickListener);
    }

    /**
     * The row and its buy button carry the same item. Tapping the row opens the vaccine through
     * vaccineClickListener, and the button starts the manufacturer flow. The replacement
     * description is hidden when empty.
     */
    private void addPayVaccineView(LinearLayout layout, VaccineItem vaccineItem) {
        View vaccineView = inflate(R.layout.item_pay_vaccine);
        vaccineView.setTag(vaccineItem);
        TextView vaccineName = (TextView) vaccineView.findViewById(R.id.vaccine_name);
        TextView vaccineNumber = (TextView) vaccineView.findViewById(R.id.replace_desc);
        RemoteImageView vaccineIcon = (RemoteImageView) vaccineView.findViewById(R.id.vaccine_icon);

        vaccineIcon.setImageUrl(vaccineItem.vccIcon, R.drawable.icon_vaccine);

        vaccineName.setText(vaccineItem.vccName);
        if (TextUtils.isEmpty(vaccineItem.replaceDesc)) {
            vaccineNumber.setVisibility(View.GONE);
        } else {
            vaccineNumber.setText(vaccineItem.replaceDesc);
        }

        vaccineView.setOnClickListener(vaccineClickListener);

        View buyButton = vaccineView.findViewById(R.id.buy_button);
        buyButton.setTag(vaccineItem);
        buyButton.setOnClickListener(buyClickListener);

        layout.addView(vaccineView);
    }

    /**
     * Selection lives in each item's isSelected flag rather than in the row views, so recycled
     * rows redraw the right radio state. priceView is the dialog's total price, not a row's price.
     */
    private class ManufacturerAdapter extends BaseListAdapter<ManufacturerListResponse.ManufacturerItem> {

        private TextView priceView;

        public ManufacturerAdapter(Activity activity, List<ManufacturerListResponse.ManufacturerItem> mItems, TextView priceView) {
            super(activity, mItems);
            this.priceView = priceView;
        }

        /**
         * With three manufacturers, clicking the second clears the flags on the first and third
         * and sets it on the second. Its price goes to the total, it becomes the activity's
         * selectedManufacturer, and notifyDataSetChanged redraws every radio.
         */
        private View.OnClickListener radioClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) v;
                ManufacturerListResponse.ManufacturerItem selectedItem = (ManufacturerListResponse.ManufacturerItem) v.getTag();
                for (ManufacturerListResponse.ManufacturerItem item : getItems()) {
                    if (item != selectedItem) {
                        item.isSelected = false;
                    }
                }
                selectedItem.isSelected = true;
                priceView.setText(selectedItem.vccPrice);
                selectedManufacturer = selectedItem;
                notifyDataSetChanged();
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so the text, check state, listener and tag are set on every call to
            // drop the previous item's values.
            if (convertView == null) {
                convertView = SelectVaccineForOrderActivity.this.inflate(R.layout.item_factory);
            }
            ManufacturerListResponse.ManufacturerItem item = (ManufacturerListResponse.ManufacturerItem) getItem(position);
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            nameView.setText(item.manufactName);
            // This local shadows the adapter's priceView field and is the row's own price label.
            TextView priceView = (TextView) convertView.findViewById(R.id.price);
            priceView.setText(item.vccPrice);
            RadioButton radioBtn = (RadioButton) convertView.findViewById(R.id.radio_btn);
            radioBtn.setChecked(item.isSelected);
            radioBtn.setOnClickListener(radioClickListener);
            radioBtn.setTag(item);
            return convertView;
        }
    }
}
