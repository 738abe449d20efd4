/*
 * Binds an insurance offer row and shows its full terms in a bubble popup. bindData copies an
 * InsuranceInfo from the row tag into the title, HTML description, price, optional tips and
 * underlined summary views. It keeps the item in infoData, keeps the content HTML in contentHtml
 * and reports each bind through onInfoShow. onClick then reads that stored state: one view opens
 * the popup when content is present, and the summary link forwards to onInfoLinkClick. A listener
 * must be set before binding for the show callback to fire.
 */
package com.evrodor.module.appointment.widget;

import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evrodor.common.util.TextMeasureUtils;
import com.evrodor.common.widget.BubbleTextView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.api.response.result.AppointmentInsuranceInfo;
import com.evrodor.module.base.camera.ScreenUtil;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

public class InsuranceInfoHolder extends GenericHolder<RangeKey> implements View.OnClickListener {
    private final TextView titleView;
    private final TextView descView;
    private final TextView priceView;
    private final TextView linkView;
    /**
     * Last bound offer, null until the first bind; onClick checks it before forwarding a link
     * click.
     */
    private AppointmentInsuranceInfo.InsuranceInfo infoData;
    private OnInsuranceInfoListener listener;
    /**
     * Raw HTML for the popup; an empty value makes the popup trigger do nothing.
     */
    private String contentHtml;
    private TextView tipsView;

    public InsuranceInfoHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.a0s);
        descView = itemView.findViewById(R.id.ld);
        priceView = itemView.findViewById(R.id.a4z);
        itemView.findViewById(R.id.agj).setOnClickListener(this);
        linkView = itemView.findViewById(R.id.lf);
        tipsView = itemView.findViewById(R.id.agm);
        linkView.setOnClickListener(this);
        descView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, RangeKey data) {
        if (data.tag instanceof AppointmentInsuranceInfo.InsuranceInfo) {
            infoData = (AppointmentInsuranceInfo.InsuranceInfo) data.tag;
            titleView.setText(infoData.title);
            if (!TextUtils.isEmpty(infoData.description)) {
                // The description is HTML, so its markup becomes styled spans. An empty
                // description clears the text so a recycled row shows nothing stale.
                descView.setText(Html.fromHtml(infoData.description));
            } else {
                descView.setText("");
            }

            priceView.setText(infoData.price);

            // The tips view is hidden, rather than emptied, when there are no tips.
            if (!TextUtils.isEmpty(infoData.tips)) {
                tipsView.setText(infoData.tips);
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }

            // A null summary clears the text from the previous bind on the recycled row.
            if (infoData.summary != null) {
                SpannableString spannableString = new SpannableString(infoData.summary);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                // The underline covers the whole summary, from index 0 to its length.
                spannableString.setSpan(underlineSpan, 0, infoData.summary.length(), 0);
                linkView.setText(spannableString);
            } else {
                linkView.setText("");
            }
            // Fires on every bind, including a rebind when the row scrolls back into view.
            if (listener != null) {
                listener.onInfoShow(infoData);
            }
            contentHtml = infoData.content;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agj:
                if (!TextUtils.isEmpty(contentHtml)) {
                    showContentPopup(v);
                }
                break;
            case R.id.lf:
                // Forwarded only when there is a listener, a bound item and a non-empty link.
                if (listener != null && infoData != null) {
                    if (!TextUtils.isEmpty(infoData.link)) {
                        listener.onInfoLinkClick(infoData);
                    }
                }
                break;
        }
    }

    private void showContentPopup(View v) {
        // The HTML is parsed once. The plain text built below is used only to measure the width,
        // while the bubble receives the full spanned text.
        Spanned spanned = Html.fromHtml(contentHtml);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] urls = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);

        for (URLSpan span : urls) {
            spannableStringBuilder.removeSpan(span);
        }
        String content = spannableStringBuilder.toString();
        LayoutInflater inflater = LayoutInflater.from(v.getContext());
        View contentView = inflater.inflate(R.layout.f_, null);
        //设置气泡弹出框
        BubbleTextView bubbleView = (BubbleTextView) contentView.findViewById(R.id.g_);
        int hPadding = bubbleView.getPaddingLeft() + bubbleView.getPaddingRight();

        // The width is the measured text plus left and right padding, capped at the R.dimen.k1
        // size, so short content gets a narrow bubble.
        int width = (int) Math.min((int) v.getContext().getResources().getDimension(R.dimen.k1), TextMeasureUtils.measureText(bubbleView.getPaint(), content) + hPadding);
        PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        // 获取点击的视图在屏幕上的位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // 计算 popWindow 显示的位置
        int offsetX = Math.max(v.getResources().getDimensionPixelSize(R.dimen.jc), location[0] + v.getMeasuredWidth() / 2 - width / 2);
        // The popup's top edge sits below the view, plus an R.dimen.eb gap.
        int offsetY = location[1] + v.getHeight() + v.getResources().getDimensionPixelSize(R.dimen.eb);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, offsetX, offsetY);
        // Height is limited to the space from the popup's top down to the screen bottom, and
        // scrolling lets longer text be read inside it.
        bubbleView.setMaxHeight(ScreenUtil.getScreenHeight(v.getContext()) - offsetY);
        bubbleView.setMovementMethod(new ScrollingMovementMethod());
        // The arrow offset is relative to the popup; in the example above it is 300 - 150 = 150 px
        // from the popup's left edge.
        bubbleView.setArrowPosition(location[0] - offsetX);
        bubbleView.setText(spanned);
    }

    public void setListener(OnInsuranceInfoListener listener) {
        this.listener = listener;
    }

    /**
     * Row callbacks: onInfoShow runs on each bind, and onInfoLinkClick runs on a summary click
     * that has a link.
     */
    public interface OnInsuranceInfoListener {
        void onInfoLinkClick(AppointmentInsuranceInfo.InsuranceInfo info);

        void onInfoShow(AppointmentInsuranceInfo.InsuranceInfo info);
    }


}
