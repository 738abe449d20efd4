/*
 * An auto-switching marquee that mixes two item types, Msg notices and HospitalAnnouncement
 * entries. bindView, onItemClicked and onItemShown each branch on the item's runtime type and
 * ignore any other object. Analytics for Msg clicks and for all show events use hospitalId, which
 * stays null until setHospitalId is called; announcement clicks use the announcement's own
 * hospital id.
 */
package com.evrodor.module.home.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.model.messaging.MessageManager;
import com.evrodor.module.base.model.vo.HospitalAnnouncement;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.module.base.widget.AutoSwitchView;
import com.evrodor.module.base.widget.PagerVisibleListener;
import com.evrodor.yeemiao.R;

/**
 * 门诊通知跑马灯
 */
public class HospitalNoticeMarqueeView extends AutoSwitchView<Object> implements View.OnClickListener, PagerVisibleListener {

    /**
     * Nullable; passed unchanged as the analytics value.
     */
    private Long hospitalId;

    public HospitalNoticeMarqueeView(Context context) {
        super(context);
    }

    public HospitalNoticeMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HospitalNoticeMarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHospitalId(Long hospitalId) {
        this.hospitalId = hospitalId;
    }

    @Override
    protected void bindView(View view, Object o) {
        if (o instanceof Msg) {
            Msg msg = (Msg) o;
            // A Msg without contents, or a row that is not a HospitalNoticeMarqueeItemView, leaves
            // the row unchanged.
            if (msg.contents != null) {
                if (view instanceof HospitalNoticeMarqueeItemView) {
                    HospitalNoticeMarqueeItemView itemView = (HospitalNoticeMarqueeItemView) view;
                    itemView.setTitle(getResources().getString(R.string.io, msg.contents.message));
                    // The date is a relative label from pushTime, with "yyyy-MM-dd" as the
                    // pattern.
                    itemView.setDate(DateUtils2.getRelativeDateLabel(msg.pushTime, "yyyy-MM-dd"));
                }
            }
        } else if (o instanceof HospitalAnnouncement) {
            HospitalAnnouncement announcement = (HospitalAnnouncement) o;
            if (view instanceof HospitalNoticeMarqueeItemView) {
                HospitalNoticeMarqueeItemView itemView = (HospitalNoticeMarqueeItemView) view;
                itemView.setTitle(getResources().getString(R.string.im, announcement.content));
                itemView.setDate(DateUtils2.getRelativeDateLabel(announcement.updateTime, "yyyy-MM-dd"));
            }
        }
    }

    @Override
    protected void onItemClicked(int position, Object o) {
        if (o instanceof Msg) {
            Msg msg = (Msg) o;
            // The in-memory message is flagged read before it is handed to the router.
            msg.read = true;
            MessageRouter.openMsg(getContext(), UrlBuilder.createWithPath("首页门诊通知tab"), msg, false, true, false);
            Analytics.trackEventWithValue("index_notices_hospital_card_c", hospitalId);
        } else if (o instanceof HospitalAnnouncement) {
            HospitalAnnouncement announcement = (HospitalAnnouncement) o;
            // Only announcements with a positive hospital id react; others do nothing, not even
            // analytics. After opening, the announcement's update time is saved for its hospital.
            if (announcement.hospitalId > 0) {
                HospitalRouter.openAnnouncementDetail(getContext(), announcement, true);
                MessageManager.getInstance().saveAnnouncementTime(announcement.hospitalId, announcement.updateTime);
                Analytics.trackEventWithValue("index_gonggao_hospital_c", announcement.hospitalId);
            }
        }
    }

    @Override
    protected void onItemShown(int position, Object o) {
        if (o instanceof Msg) {
            // Show events use the view's hospitalId for both types, unlike announcement clicks.
            Analytics.trackEventWithValue("index_notices_hospital_card_s", hospitalId);
        } else if (o instanceof HospitalAnnouncement) {
            Analytics.trackEventWithValue("index_gonggao_hospital_s", hospitalId);
        }
    }
}
