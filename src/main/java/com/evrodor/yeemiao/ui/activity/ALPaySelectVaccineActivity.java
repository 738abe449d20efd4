/*
 * Shows the vaccines that can be paid for at the current child's hospital and lets the user pick
 * at most two in-stock ones. On confirmation it creates an order and opens the order screen.
 * Start-up runs a chain of checks: initDataInfo reads the current child, showSynchronizedDialog
 * may ask to synchronize the record, bindPhoneNumOrPayOrder may ask to bind a phone, and only then
 * does getVacInfo load the list. EventBus events re-enter that chain: ChildBaseInfoEvent of type 1
 * repeats the phone check, and BindPhoneEvent of type 2 loads the list. The chosen vaccines live
 * in selectVaccineList, which the item click handler, the counter text and the order request all
 * share.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.child.ui.AddBabyActivity;
import com.evrodor.module.login.ui.BindPhoneNumActivity;
import com.evrodor.module.base.ui.WebActivity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rey.material.widget.CheckBox;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.SP;
import com.evrodor.yeemiao.event.BindPhoneEvent;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ALPayAddOrderResponse;
import com.evrodor.yeemiao.model.api.response.ALPayOrderIsCompleteResponse;
import com.evrodor.yeemiao.model.api.response.ALPayVaccineInfoResponse;
import com.evrodor.yeemiao.ui.adapter.ALPaySelectVaccineAdapter;
import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.ALPayVaccineInfo;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.dialog.ALPayConfirmVaccineDialog;
import com.evrodor.yeemiao.widget.dialog.ALPayLookOrderDialog;
import com.evrodor.yeemiao.widget.dialog.ALPaySynSettingDialog;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 疫苗选择页面
 */
public class ALPaySelectVaccineActivity extends ActionBarActivity {

    @BindView(R.id.tv_hospital_address)
    TextView mHospitalAddress;
    @BindView(R.id.tv_select_number)
    TextView mNumber;
    @BindView(R.id.rv_vac_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.payment_proto_check)
    CheckBox mCheck;
    @BindView(R.id.tv_payment_protocol)
    TextView mProtocol;
    @BindView(R.id.request_payment_button)
    RoundRectTextView requestPaymentButton;
    @BindView(R.id.ev_payment_emptyView)
    EmptyView mEmptyView;
    @BindView(R.id.ll_payment_check_container)
    LinearLayout mCheckContainer;
    @BindView(R.id.rl_select_number_container)
    RelativeLayout mNumberContainer;
    @BindView(R.id.view_line)
    View mLine;

    /**
     * Created anew on each successful load of the vaccine list and null until then. itemClick
     * dereferences it, which is why itemClick is called only right after this field is assigned.
     */
    private ALPaySelectVaccineAdapter selectVaccineAdapter;
    /**
     * Holds the selected vaccines in tap order, at most two because itemClick refuses a third add.
     * Its size drives the counter text and the checks in submit.
     */
    private ArrayList<ALPayVaccineInfo> selectVaccineList = new ArrayList<>();
    private Child child;
    /**
     * Set in initDataInfo, and 0 when the child has no hospital. It is sent with both the vaccine
     * list request and the order request.
     */
    private Long hospitalId;

    /**
     * Error code compared in getVacInfo's onError. On a match the checkout controls are hidden and
     * an empty hint is shown instead of a reload prompt.
     */
    public static final String NOT_SELECT_VACCINES = "004";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration happens before initDataInfo opens any check dialog, so events posted while
        // those dialogs are up reach the handlers. It is undone in onDestroy.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Must run first, because initDataInfo writes to the views bound here.
        initView();
        initDataInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setContentView(R.layout.activity_al_pay_select_vac);
        // Binding must follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        setTitle(R.string.pay_look);
        // getVacInfo's onError hides these four views for NOT_SELECT_VACCINES, so making them
        // visible here fixes the starting state.
        mCheckContainer.setVisibility(View.VISIBLE);
        mNumberContainer.setVisibility(View.VISIBLE);
        requestPaymentButton.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        // The loading state stays until a check dialog opens, data arrives or a request fails;
        // each of those hides or replaces it.
        mEmptyView.setLoadingStatus();
        mProtocol.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
        // The refresh button repeats only the list request, skipping the sync and phone checks.
        mEmptyView.setOnRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVacInfo();
            }
        });
    }

    private void initDataInfo() {
        child = AccountManager.getInstance().getUser().getCurrentChild();
        // Later steps dereference child, so without a current child the screen closes before
        // reaching them.
        if (child == null) {
            this.finish();
            return;
        }
        // For example, a hospital with id 12 gives hospitalId 12. A child with no hospital gives 0
        // here, and the address text is set to null.
        this.hospitalId = child.getHospital() == null ? 0 : child.getHospital().getId();
        String mHospitalId = child.getHospital() == null ? null : child.getHospital().getName();
        mHospitalAddress.setText(mHospitalId);
        // The counter starts from the list size, which is 0 on a fresh screen.
        mNumber.setText(getString(R.string.pay_select_number, selectVaccineList.size()));
        // Starts the chain of checks that ends in getVacInfo.
        showSynchronizedDialog();

        LinearLayoutManager llm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(llm);
        // 设置Item添加动画
        mRecyclerView.setItemAnimator(new FadeInLeftAnimator(new OvershootInterpolator(1f)));
        mRecyclerView.getItemAnimator().setAddDuration(300);
        mRecyclerView.getItemAnimator().setRemoveDuration(300);
    }

    /**
     * 判断是否需要弹同步小孩资料框
     */
    private void showSynchronizedDialog() {
        // Only a child that is not synchronized and can be scanned is offered the match screen.
        // Any other child goes straight to the phone check. Closing by outside touch is turned
        // off, so the dialog's button is the way forward.
        if (!child.isSynchronized() && child.canScan()) {
            ALPaySynSettingDialog synDialog = new ALPaySynSettingDialog(this);
            synDialog.setCanceledOnTouchOutside(false);
            synDialog.setTitle(R.string.pay_synchronization_record);
            synDialog.setContent(R.string.pay_synchronization_info);
            synDialog.setButtonText(R.string.sync_away);
            synDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddBabyActivity.launchMatch(ALPaySelectVaccineActivity.this, child.getId(), child.getRegionId());
                }
            });
            synDialog.show();
            // No request is made on this branch, so the loading view is hidden. Loading resumes
            // once a ChildBaseInfoEvent of type 1 reruns the phone check.
            mEmptyView.hide();
        } else {
            bindPhoneNumOrPayOrder();
        }
    }

    @OnClick({R.id.tv_payment_protocol, R.id.request_payment_button})
    public void submit(View view) {
        switch (view.getId()) {
            case R.id.tv_payment_protocol:
                // 支付协议页面
                WebActivity.launch(this, "http://www.vaxapp.example/payorder/payAgreement.action", "支付协议", true);
                break;
            case R.id.request_payment_button:
                // The agreement checkbox must be ticked before the selection is even looked at.
                boolean isChecked = mCheck.isChecked();
                if (!isChecked) {
                    ToastMaster.shortToast(R.string.pay_first_read);
                    return;
                }
                // An empty selection only shows a toast; any selection opens the confirmation
                // dialog.
                if (selectVaccineList.size() > 0) {
                    showConfirmVaccineDialog();
                } else {
                    ToastMaster.shortToast("亲,您还没有选择支付疫苗");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 确认所选疫苗并提交订单
     */
    private void showConfirmVaccineDialog() {
        final ALPayConfirmVaccineDialog submitDialog = new ALPayConfirmVaccineDialog(this);
        ALPayVaccineInfo vaccine;
        // itemClick caps the list at two, so the second branch shows exactly both entries, while
        // one vaccine fills only the first slot.
        if (selectVaccineList.size() == 1) {
            vaccine = selectVaccineList.get(0);
            submitDialog.setVacName1(vaccine.getGoodsName());
            submitDialog.setVacBrand1(vaccine.getManufacturerName());
            submitDialog.setContainerVisibility();
        } else if (selectVaccineList.size() >= 2) {
            ALPayVaccineInfo vaccine2;
            vaccine = selectVaccineList.get(0);
            vaccine2 = selectVaccineList.get(1);
            submitDialog.setVacName1(vaccine.getGoodsName());
            submitDialog.setVacBrand1(vaccine.getManufacturerName());
            submitDialog.setVacName2(vaccine2.getGoodsName());
            submitDialog.setVacBrand2(vaccine2.getManufacturerName());
        }
        submitDialog.setConfirmButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder builder = new StringBuilder();
                // Joins goods ids with commas and no trailing comma. Ids 7 and 9 give "7,9", and a
                // single id 7 gives "7".
                for (int i = 0; i < selectVaccineList.size(); i++) {
                    ALPayVaccineInfo vaccine = selectVaccineList.get(i);
                    if (i == selectVaccineList.size() - 1) {
                        builder.append(vaccine.getGoodsId());
                    } else {
                        builder.append(vaccine.getGoodsId() + ",");
                    }

                }
                API.alAddOrder(ALPaySelectVaccineActivity.this, child.getId() == null ? null :
                        child.getId(), builder.toString(), hospitalId, new ResponseListener<ALPayAddOrderResponse>() {
                    @Override
                    public void onSuccess(ALPayAddOrderResponse response) {
                        // The dialog closes only after an order number comes back; a null response
                        // or null data leaves it open. The order screen receives the current
                        // selection list.
                        if (response != null && response.getData() != null) {
                            String orderNo = response.getData();
                            // 获取到订单编号跳转订单页面
                            ALPayOrderActivity.launch(ALPaySelectVaccineActivity.this, orderNo, selectVaccineList);
                            submitDialog.close();
                        }
                    }
                });
            }
        });

        submitDialog.show();
    }

    /**
     * 判断是否需要绑定手机号
     */
    private void bindPhoneNumOrPayOrder() {
        // 判断是否有手机号
        if (!AccountManager.getInstance().getUser().isPhoneAuth() && StringUtils.isEmpty(AccountManager.getInstance().getUser().getPhoneNumber())) {
            // This dialog appears only when the phone is not authenticated and no number is
            // stored. Either one being present skips straight to loading the list.
            ALPaySynSettingDialog phoneDialog = new ALPaySynSettingDialog(this);
            phoneDialog.setCanceledOnTouchOutside(false);
            phoneDialog.setTitle(R.string.pay_setting_phone);
            phoneDialog.setContent(R.string.pay_setting_phone_info);
            phoneDialog.setButtonText(R.string.pay_setting_binding);
            phoneDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ALPaySelectVaccineActivity.this, BindPhoneNumActivity.class);
                    startActivity(intent);
                }
            });
            phoneDialog.show();
            // Nothing loads on this branch; a later BindPhoneEvent of type 2 calls getVacInfo.
            mEmptyView.hide();
        } else {
            getVacInfo();
        }
    }

    /**
     * 获取疫苗信息
     */
    private void getVacInfo() {
        // The vaccine list request and the completed-order count request are both sent from here
        // and resolve independently of each other.
        API.alGetVaccines(this, hospitalId, new ResponseListener<ALPayVaccineInfoResponse>() {
            @Override
            public void onSuccess(ALPayVaccineInfoResponse response) {
                // Only a non-empty list replaces the adapter and rewires item clicks. An empty or
                // missing list shows the no-data state instead.
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    mEmptyView.hide();
                    selectVaccineAdapter = new ALPaySelectVaccineAdapter(response.getData());
                    mRecyclerView.setAdapter(selectVaccineAdapter);
                    itemClick();
                } else {
                    mEmptyView.setEmptyStatus(R.string.no_data);
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                mEmptyView.hide();
                // 判断疫苗的情况
                if (NOT_SELECT_VACCINES.equals(error.getErrorCode())) {
                    // NOT_SELECT_VACCINES hides all checkout controls and shows a hint on a
                    // transparent background. Any other error shows a reload prompt on white,
                    // whose refresh calls getVacInfo again.
                    mCheckContainer.setVisibility(View.GONE);
                    mNumberContainer.setVisibility(View.GONE);
                    requestPaymentButton.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mEmptyView.setBackgroundResource(R.color.transparent);
                    mEmptyView.setEmptyStatus(R.string.pay_hint_not_vaccine, R.drawable.m_star_empty);
                } else {
                    mEmptyView.setBackgroundResource(R.color.white);
                    mEmptyView.setReloadState();
                }
            }
        });

        // 获取已完成订单数量
        String modifyTime = SP.getDefaultSP().getString(child.getId() + "modifyTime", null);
        // The stored time is read under the child id followed by "modifyTime", so child 42 uses
        // "42modifyTime" and each child keeps its own value. It is null on the first visit.
        API.alOrderCount(this, child.getId(), modifyTime, new ResponseListener<ALPayOrderIsCompleteResponse>() {
            @Override
            public void onSuccess(ALPayOrderIsCompleteResponse response) {
                if (response != null && response.getData() != null) {
                    ALPayOrderIsCompleteResponse.OrderIsCompleteVO data = response.getData();
                    // A positive total opens the look-order dialog. The returned modify time is
                    // saved whatever the total, so the next request sends it.
                    if (data.getTotal() > 0) {
                        ALPayLookOrderDialog dialog = new ALPayLookOrderDialog(ALPaySelectVaccineActivity.this);
                        dialog.show();
                        mEmptyView.hide();
                    }
                    // 保存修改时间
                    SP.getDefaultSP().putString(child.getId() + "modifyTime", data.getModifyTime());
                }
            }

            // A failure of this order count request is ignored, and the vaccine list is
            // unaffected.
            @Override
            public void onError(HError error) {

            }
        });
    }

    /**
     * Must be called after selectVaccineAdapter is set, which happens only on getVacInfo's success
     * path.
     */
    private void itemClick() {
        selectVaccineAdapter.setOnItemClickListener(new ALPaySelectVaccineAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The row image's selected flag is the on-screen selection state and is kept in
                // step with selectVaccineList.
                ImageView image = (ImageView) view.findViewById(R.id.iv_select_image);
                List<ALPayVaccineInfo> dataSource = selectVaccineAdapter.getDataSource();
                // Ignores positions outside the adapter's current data.
                if (dataSource == null || dataSource.size() <= position) {
                    return;
                }
                ALPayVaccineInfo vaccine = dataSource.get(position);

                //备货状态
                String stockState = vaccine.getStockState();

                // A stock state of "0" blocks both adding and removing and only shows a toast.
                if ("0".equals(stockState)) {
                    //0:无现货
                    ToastMaster.shortToast("该疫苗暂无库存");

                } else {
                    //判断是否被选中
                    if (image.isSelected()) {
                        // remove(Object) matches with equals and takes out the first equal entry.
                        if (selectVaccineList.size() > 0) {
                            // 删除选择疫苗
                            selectVaccineList.remove(vaccine);
                            mNumber.setText(getString(R.string.pay_select_number, selectVaccineList.size()));
                            mNumber.setTextColor(0xFF4DD1EA);
                            // Once the list is empty, the counter switches from the highlight
                            // color to the second color.
                            if (selectVaccineList.size() == 0) {
                                mNumber.setText(getString(R.string.pay_select_number, selectVaccineList.size()));
                                mNumber.setTextColor(0xFFABABAB);
                            }
                        }
                        image.setSelected(false);
                    } else {
                        // 判断疫苗个数
                        if (selectVaccineList.size() < 2) {
                            // Reached only while fewer than two are chosen; with two already
                            // selected, a third tap shows a toast and leaves its image unselected.
                            image.setSelected(true);
                            // 选中添加集合判断
                            selectVaccineList.add(vaccine);
                            mNumber.setText(getString(R.string.pay_select_number, selectVaccineList.size()));
                            mNumber.setTextColor(0xFF4DD1EA);
                        } else {
                            ToastMaster.shortToast("最多选择两种疫苗");
                        }
                    }
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(ChildBaseInfoEvent event) {
        if (event != null) {
            // Only type 1 reruns the phone check; other types are ignored.
            switch (event.type) {
                case 1:
                    bindPhoneNumOrPayOrder();
                    break;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(BindPhoneEvent event) {
        if (event != null) {
            // Only type 2 loads the list; other types are ignored.
            switch (event.type) {
                case 2:
                    getVacInfo();
                    break;
            }
        }
    }

    @Override
    protected void initPage() {
        startPage("pay");
    }

    public static void launch(Context mContext, boolean newTask) {
        Intent intent = new Intent(mContext, ALPaySelectVaccineActivity.class);
        // A caller holding a non-activity context needs the new-task flag for startActivity to
        // succeed.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }
}
