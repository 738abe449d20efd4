/*
 * Shows one hospital announcement as a list row, bound from a RangeKey whose tag holds a
 * HospitalAnnouncement. init looks up the views and installs two click handlers. bind fills the
 * title, content, more button and relative date only when the tag is a different object from the
 * one already held, then calls onShow to refresh the unread dot. Both click handlers record the
 * announcement's update time through MessageManager. onShow reads that record back through
 * hasAnnouncementChanged to decide whether the dot is shown.
 */
package com.evrodor.module.hospital.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.MTextView;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

/**
 * 公告
 */
public class HospitalAnnouncementItem extends BaseItemView<RangeKey> {

    private TextView titleView;
    private MTextView contentView;
    private TextView updateTimeView;
    private View readDot;
    private HospitalAnnouncement announcement;
    private View moreButton;

    public HospitalAnnouncementItem(Context context, PagerVisibilityOwner onRefresh) {
        super(context, onRefresh);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.m9;
    }

    @Override
    public void init() {
        super.init();
        titleView = findViewById(com.umeng.R.id.title);
        contentView = findViewById(R.id.aek);
        SpannableStringBuilder ssb = SpannableStringBuilder.valueOf("...全文");
        // Both spans cover indices 3 and 4 (end exclusive), the two characters after the three
        // dots, so only that trailing label gets the color and size while the dots keep the
        // content's own style.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.e7)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.jg)), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Hands the styled string to contentView as the text it uses for its ellipsis.
        contentView.setEllipsisChar(ssb);
        updateTimeView = findViewById(R.id.ko);
        readDot = findViewById(R.id.an_);
        moreButton = findViewById(R.id.a03);
        findViewById(R.id.be).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen opens only for a positive hospital id; a zero or negative id
                // makes the tap do nothing.
                if (announcement != null && announcement.hospitalId > 0) {
                    HospitalRouter.openAnnouncementDetail(getContext(), announcement);
                    MessageManager.getInstance().saveAnnouncementTime(announcement.hospitalId, announcement.updateTime);
                }
            }
        });

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the detail click, this does not check hospitalId. The button itself is
                // hidden in bind when the id is not positive.
                if (announcement != null) {
                    HospitalRouter.openAnnouncementList(getContext(), announcement.hospitalId);
                    MessageManager.getInstance().saveAnnouncementTime(announcement.hospitalId, announcement.updateTime);
                }
            }
        });
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        if (data.tag instanceof HospitalAnnouncement) {
            HospitalAnnouncement tmp = (HospitalAnnouncement) data.tag;
            // This is a reference comparison: binding the same object again skips every view
            // update and the onShow call, while a new but equal object is still rebound in full.
            if (announcement != data.tag) {
                announcement = tmp;
                // A null title hides the title row; the content is set in both branches.
                if (announcement.title != null) {
                    titleView.setText(announcement.title);
                    titleView.setVisibility(View.VISIBLE);
                    contentView.setText(announcement.content);
                } else {
                    titleView.setVisibility(View.GONE);
                    contentView.setText(announcement.content);
                }

                if (announcement.hospitalId > 0) {
                    moreButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.GONE);
                }

                // Shows the update time as a relative label, with yyyy-MM-dd as the date pattern
                // passed along.
                updateTimeView.setText(DateUtils2.getRelativeDateLabel(announcement.updateTime, "yyyy-MM-dd"));

                // Called here so the unread dot follows the newly bound announcement and not the
                // previous one.
                onShow();
            }
        }
    }

    @Override
    protected void onShow() {
        super.onShow();
        // The dot is shown only when an announcement is bound, its hospitalId is positive and
        // MessageManager reports a change since the time saved by a click; in every other case it
        // is hidden.
        boolean hasChanged = announcement != null && announcement.hospitalId > 0 ? MessageManager.getInstance().hasAnnouncementChanged(announcement.hospitalId, announcement.updateTime) : false;
        if (readDot != null) {
            readDot.setVisibility(hasChanged ? View.VISIBLE : View.GONE);
        }
    }
}
