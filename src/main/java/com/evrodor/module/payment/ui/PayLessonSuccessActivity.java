/*
 * Shows the receipt for a paid lesson order passed in as the serializable "order" extra: the order
 * number, total amount twice in two formats, the first item's title, lesson count, image and
 * speakers, and the device's current date and time. The "完成" button only finishes the screen,
 * while back opens the order list through PaymentRouter and then finishes.
 */
package com.evrodor.module.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.model.vo.BaseOrder;
import com.evrodor.module.base.route.PaymentRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 * 微课支付成功
 */
public class PayLessonSuccessActivity extends ActionBarActivity {

    BaseOrder.RecordOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        order = (BaseOrder.RecordOrder) getIntent().getSerializableExtra
                ("order");
        // Without an order, the activity closes before any layout is set.
        if (order == null) {
            finish();
            return;
        }
        setContentView(R.layout.cf);
        setTitle(R.string.m8);

        // orderItemInfoVo may be null or empty; the item's views are then left unset.
        BaseOrder.RecordGoodsItem vaccineGoodsItem = order.orderItemInfoVo != null && order.orderItemInfoVo.size() > 0 ? order.orderItemInfoVo.get(0) : null;
        ((TextView) findViewById(R.id.a2n)).setText(order.orderNo);
        ((TextView) findViewById(R.id.a3d)).setText(String.format("¥%s", order.totalAmount));
        ((TextView) findViewById(R.id.x3)).setText(String.format("%s元", order.totalAmount));
        // Title, count and image are set only when a first item exists; for example, courseQty 8
        // shows "节数:8节".
        if (vaccineGoodsItem != null) {
            ((TextView) findViewById(R.id.xa)).setText(vaccineGoodsItem.title);
            ((TextView) findViewById(R.id.wy)).setText(String.format("节数:%s节", vaccineGoodsItem.courseQty));
            ((RemoteImageView) findViewById(R.id.ww)).setImageUri(vaccineGoodsItem.imgUrl);
        }

        // The speaker line repeats the same first-item check and adds a prefix, so speakers "Li"
        // become "主讲人:Li".
        if (order.orderItemInfoVo != null && order.orderItemInfoVo.size() > 0) {
            BaseOrder.RecordGoodsItem item = order.orderItemInfoVo.get(0);
            ((TextView) findViewById(R.id.x9)).setText(String.format("主讲人:%s", item.speakers));
        }
        ((TextView) findViewById(R.id.a3f)).setText(DateUtils2.getCurrentDateTime());

        // Finishing here returns to whatever activity lies below, unlike back, which routes to the
        // order list first.
        addButton(new ActionBarHost.ButtonConfig("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
    }

    @Override
    public void onBackPressed() {
        PaymentRouter.openOrderList(this);
        finish();
    }

    /**
     * The order travels as a Serializable extra under "order", the key onCreate reads back.
     */
    public static void start(Context context, BaseOrder.RecordOrder order) {
        Intent intent = new Intent(context, PayLessonSuccessActivity.class);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }
}
