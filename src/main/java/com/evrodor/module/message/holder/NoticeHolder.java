/*
 * Shows a row of the stay-and-observe list whose only content is the notice text carried in the
 * item's tag.
 */
package com.evrodor.module.message.holder;

import android.view.View;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
 * The after-inoculation notice (RangeKey type 11); the item's data is the notice text.
 */
public class NoticeHolder extends GenericHolder<RangeKey> {

    private final TextView noticeView;

    public NoticeHolder(View itemView) {
        super(itemView);
        noticeView = itemView.findViewById(R.id.stay_observer_notice);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // The tag must be a String; a null tag shows an empty notice.
        noticeView.setText((String) item.tag);
    }
}
