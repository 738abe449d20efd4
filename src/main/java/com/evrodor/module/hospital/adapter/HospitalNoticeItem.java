/*
 * Shows a header row reading that the clinic has not yet updated its announcements. When the tag
 * is a Long hospital id, bind shows an 所有公告 link, and a click opens that hospital's announcement
 * list.
 */
package com.evrodor.module.hospital.adapter;

import android.content.Context;
import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.HeaderHolder;
import com.evrodor.yeemiao.R;

public class HospitalNoticeItem extends HeaderHolder {
    public HospitalNoticeItem(Context context, PagerVisibilityOwner onRefresh) {
        super(context, onRefresh);
    }

    @Override
    public void init() {
        super.init();
        setTitle("门诊暂未更新公告");
        setTitleIcon(R.drawable.n0);
        setTitleTextSize(getResources().getDimensionPixelSize(R.dimen.jg));
        setFooterVisible(false);
        setFooterVisible(true);
    }

    @Override
    public void bind(int position, RangeKey data) {
        super.bind(position, data);
        if (data.tag instanceof Long) {
            setMoreText("所有公告");
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the data field kept by the base class; a tag that is not a Long makes the click do
        // nothing.
        if (data.tag instanceof Long) {
            Long hospitalId = (Long) data.tag;
            HospitalRouter.openAnnouncementList(getContext(), hospitalId);
        }

    }
}
