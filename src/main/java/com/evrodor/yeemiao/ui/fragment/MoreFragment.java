/*
 * The "more" screen: it shows the user's name and avatar, the current child's avatar, an
 * unread-reply count, a payment entry with an unread-order dot, and an archive entry whose
 * visibility depends on the device location. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy. Views are bound in onInflateView, and every method that touches a
 * bound field relies on that having happened first. isShowPaymentLayout caches the current order
 * in payOrderInfo, and onClick uses it to mark the order as read on the server and in the child's
 * preferences.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.fragment.BaseFragment;
import com.evrodor.yeemiao.event.MessageEvent;
import com.evrodor.yeemiao.manager.MapManager;
import com.evrodor.yeemiao.message.MessageManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.IntegerResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.PJPayOrderResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.yeemiao.ui.activity.AppointmentRecordActivity;
import com.evrodor.yeemiao.ui.activity.ArchiveListActivity;
import com.evrodor.yeemiao.ui.activity.BabyListActivity;
import com.evrodor.yeemiao.ui.activity.MyFavoriteActivity;
import com.evrodor.yeemiao.ui.activity.MyMessageInfoActivity;
import com.evrodor.yeemiao.ui.activity.MyPublishActivity;
import com.evrodor.yeemiao.ui.activity.PJPayMyOrderActivity;
import com.evrodor.yeemiao.ui.activity.SetActivity;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.PJPayOrderInfo;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.dialog.ConfirmCallDialog;
import com.evrodor.yeemiao.widget.text.RoundRectTextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 更多页面
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {

    @BindView(R.id.baby_head)
    RemoteImageView headIcon;

    @BindView(R.id.u_name)
    TextView        uName;

    @BindView(R.id.rr_message_number)
    RoundRectTextView mRed;

    @BindView(R.id.my_pay_order)
    View paymentOrderLayout;

    /**
     * Only ever set to VISIBLE, by checkIsOpenedArchive, when the located area reports 1. Nothing
     * here hides it again.
     */
    @BindView(R.id.my_put_on_record_layout)
    View myPutOnRecordLayout;// 档案建立

    @BindView(R.id.payment_devider_line)
    View paymentDividerLine;

    /**
     * Unread-order dot. It is shown by isShowPaymentLayout and hidden after a successful
     * mark-as-read in onClick.
     */
    @BindView(R.id.payment_message_tag)
    View paymentMessageTag;


    /**
     * Last order returned by pjGetCurrentOrder, or null when none was returned. An error response
     * leaves the previous value in place.
     */
    private PJPayOrderInfo payOrderInfo;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_more;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy, so events are received for the fragment's
        // whole life, not only while views are bound.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onInflateView(View contentView) {
        super.onInflateView(contentView);
        // Must run before the checks below, because they all write to bound fields.
        ButterKnife.bind(this, contentView);
        // The payment visibility is set twice. checkIsOpenedPayment does it synchronously, while
        // isShowPaymentLayout also starts the order request that sets the dot.
        isShowPaymentLayout();
        checkIsOpenedPayment();
        checkIsOpenedArchive();
        checkUnReadMsg();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserUI();
        updateBabyUI();
        isShowPaymentLayout();
        checkIsOpenedPayment();
        // Uses the count MessageManager already holds. Later changes arrive through
        // onEventMainThread.
        updateMsgTag(MessageManager.getDefault().getReplyUnReadMsg());
    }

    /**
     * Shows the payment entry and divider only when a child is selected and its hospital has
     * payment enabled. It then requests the current order to decide whether to show the unread
     * dot.
     */
    private void isShowPaymentLayout() {
        final Child child = getUser().getCurrentChild();
        if (child != null) {
            int isOpenPay = child.getHospital() != null ? child.getHospital().getIsPayment() : 0;// 是否开通缴费
            if (isOpenPay == 1) {
                paymentOrderLayout.setVisibility(View.VISIBLE);
                paymentDividerLine.setVisibility(View.VISIBLE);
                // -1 means no order id was saved, and it is turned into a null order id in the
                // request below.
                long orderInterimId = child.getSP().getLong("orderInterimId", -1);// 读取上一次暂存的订单id
                API.pjGetCurrentOrder(getActivity(), getUser().getCurrentChild() != null ? getUser()
                        .getCurrentChild().getId() : null, orderInterimId != -1 ? orderInterimId : null,
                        new ResponseListener<PJPayOrderResponse>() {
                            @Override
                            public void onSuccess(PJPayOrderResponse response) {
                                payOrderInfo = response != null ? response.getData() : null;
                                // The child's preferences store a true flag under the order id
                                // once onClick has marked the order read. For example, if order 57
                                // has "57" set to true, the dot stays hidden.
                                boolean isRed = payOrderInfo != null
                                        && child.getSP().getBoolean(String.valueOf(payOrderInfo.getId()), false);
                                if (payOrderInfo != null && !isRed) {
                                    paymentMessageTag.setVisibility(View.VISIBLE);
                                } else {
                                    paymentMessageTag.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(HError error) {
                                // Only the dot is hidden. payOrderInfo keeps its earlier value.
                                paymentMessageTag.setVisibility(View.GONE);
                            }
                        });
            } else {
                paymentOrderLayout.setVisibility(View.GONE);
                paymentDividerLine.setVisibility(View.GONE);
                paymentMessageTag.setVisibility(View.GONE);
            }
        } else {
            paymentOrderLayout.setVisibility(View.GONE);
            paymentDividerLine.setVisibility(View.GONE);
            paymentMessageTag.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the device location, then asks the server whether that area supports archive
     * creation. The entry is shown only when the answer is exactly 1. Location and request errors
     * are ignored, leaving the entry as it was.
     */
    private void checkIsOpenedArchive() {
        MapManager mamp = MapManager.getDefault();
        mamp.requestLocation(new MapManager.LocationListener() {

            @Override
            public void onGetLocation(DBArea area, LatLng latLng) {
                if (area != null) {
                    API.checkIsOpenedArchive(getActivity(), area.getId(), new ResponseListener<IntegerResponse>() {
                        @Override
                        public void onSuccess(IntegerResponse response) {
                            if (response.getData() != null) {
                                if (response.getData() == 1) {// 1 为建档接种点
                                    myPutOnRecordLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onError(HError error) {
                        }
                    });
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Same visibility rule as isShowPaymentLayout but without any network call. When payment is
     * enabled it leaves the unread dot untouched.
     */
    private void checkIsOpenedPayment() {
        Child child = getUser().getCurrentChild();
        if (child != null) {
            int isOpenPay = child.getHospital() != null ? child.getHospital().getIsPayment() : 0;// 是否开通缴费
            if (isOpenPay == 1) {
                paymentOrderLayout.setVisibility(View.VISIBLE);
                paymentDividerLine.setVisibility(View.VISIBLE);
            } else {
                paymentOrderLayout.setVisibility(View.GONE);
                paymentDividerLine.setVisibility(View.GONE);
                paymentMessageTag.setVisibility(View.GONE);
            }
        } else {// 若未选择宝宝，不显示缴费入口
            paymentOrderLayout.setVisibility(View.GONE);
            paymentDividerLine.setVisibility(View.GONE);
            paymentMessageTag.setVisibility(View.GONE);
        }
    }

    /**
     * Only starts the check. The resulting count is not read here.
     */
    private void checkUnReadMsg() {
        MessageManager.getDefault().checkReplyUnReadMsg();
    }

    /**
     * Falls back to the empty-avatar drawable when the child has no head image. Nothing changes
     * when no child is selected.
     */
    private void updateBabyUI() {
        if (getUser().getCurrentChild() != null) {
            headIcon.setImageUri(getUser().getCurrentChild().getHeadUrl(), R.drawable.icon_avatar_empty);
        }
    }

    /**
     * Loads the user's avatar into the same headIcon that updateBabyUI writes, whenever the user
     * has an avatar.
     */
    private void updateUserUI() {
        uName.setText(getUser().getDisplayName());

        if (getUser().getAvatar() != null) {
            Glide.with(this).load(getUser().getAvatar()).into(headIcon);
        }
    }

    /**
     * Counts above 99 show "N", counts from 1 to 99 show the number, and null, zero or negative
     * counts make the badge INVISIBLE, so it still takes up its space. For example, 150 gives "N"
     * and 7 gives "7".
     */
    private void updateMsgTag(Long count) {

        if (count != null && count > 99) {
            mRed.setText("N");
            mRed.setVisibility(View.VISIBLE);
        } else if (count != null && count > 0) {
            mRed.setText(String.valueOf(count));
            mRed.setVisibility(View.VISIBLE);
        } else {
            mRed.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onEventMainThread(MessageEvent msgEvent) {
        // Events that arrive while the fragment is not attached are dropped.
        if (!isAdded()) {
            return;
        }
        switch (msgEvent.getType()) {
            // Type 4 carries the unread count as a Long in data. Every other type is ignored.
            case 4: {
                updateMsgTag((Long) msgEvent.data);
            }
                break;
        }
    }

    /**
     * Each bound id opens its activity, except the contact entry, which shows the call dialog.
     */
    @Override
    @OnClick({R.id.baby_info, R.id.my_publish_layout, R.id.my_message_layout,
            R.id.my_favorite_layout, R.id.my_appointment_layout,
            R.id.my_pay_order, R.id.my_put_on_record, R.id.my_set_layout, R.id.contact_us_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baby_info:// 宝宝信息
                Intent babyInfo = new Intent(getActivity(), BabyListActivity.class);
                startActivity(babyInfo);
                break;
            case R.id.my_publish_layout:// 我的发表
                Intent mypublish = new Intent(getActivity(), MyPublishActivity.class);
                startActivity(mypublish);
                break;
            case R.id.my_message_layout:// 我的消息
                Intent mypMessage = new Intent(getActivity(), MyMessageInfoActivity.class);
                startActivity(mypMessage);
                break;
            case R.id.my_favorite_layout:// 我的收藏
                Intent myfavorit = new Intent(getActivity(), MyFavoriteActivity.class);
                startActivity(myfavorit);
                break;
            case R.id.my_appointment_layout:// 我的预约
                Intent myappointment = new Intent(getActivity(), AppointmentRecordActivity.class);
                startActivity(myappointment);
                break;
            case R.id.my_pay_order:// 我的缴费
                Intent myPayOrder = new Intent(getActivity(), PJPayMyOrderActivity.class);
                startActivity(myPayOrder);
                // Marking as read happens only for a cached order not yet flagged locally. The
                // local flag is set and the dot hidden only after the server call succeeds. On
                // error nothing changes, so the dot can reappear on the next resume.
                if (payOrderInfo != null) {
                    boolean isRed = getUser().getCurrentChild().getSP().getBoolean(String.valueOf(payOrderInfo.getId()), false);
                    if (!isRed) {
                        API.pjOrderRead(getActivity(), payOrderInfo.getId(), new ResponseListener<NullDataResponse>() {
                            @Override
                            public void onSuccess(NullDataResponse response) {
                                getUser().getCurrentChild().getSP().putBoolean(String.valueOf(payOrderInfo.getId()), true);
                                paymentMessageTag.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(HError error) {

                            }
                        });
                    }
                }

                break;
            case R.id.my_put_on_record:// 档案建立
                Intent archivePut = new Intent(getActivity(), ArchiveListActivity.class);
                startActivity(archivePut);
                break;
            case R.id.my_set_layout:// 设置
                Intent set = new Intent(getActivity(), SetActivity.class);
                startActivity(set);

                break;
            case R.id.contact_us_layout:// 电话
            	showCallDialog();
                break;
        }
    }
    
    /**
     * The dialog gets a formatted number to display and a digits-only number to dial.
     */
    private void showCallDialog() {
    	ConfirmCallDialog confirmCallDialog = new ConfirmCallDialog(getActivity());
        confirmCallDialog.setShowTel("400-000-0000");
        confirmCallDialog.setCallTel("4000000000");
        confirmCallDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate. Leaving it out would keep the fragment subscribed
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
