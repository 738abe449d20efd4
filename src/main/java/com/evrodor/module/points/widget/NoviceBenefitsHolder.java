/*
 * List row for novice benefits. When it is tapped and its bound key carries a List tag, it records
 * an analytics event with the current user's id, asks the point repository for novice benefits and
 * opens the returned award URL in the web navigator. Each time the row is shown it records a
 * second event with the same user id. The click path is asynchronous: the page opens only from the
 * success callback, and only when both the response and its data are non-null.
 */
package com.evrodor.module.points.widget;

import android.content.Context;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.PointNoviceBenefits;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

import java.util.List;

public class NoviceBenefitsHolder extends BaseItemView<RangeKey> {
    public NoviceBenefitsHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        setOnClickListener(v -> {
            // Taps on a row whose tag is anything other than a List do nothing at all, not even
            // the analytics event.
            if (data.tag instanceof List) {
                Analytics.trackEventWithValue("mydoudou_xinshoulibao_c", AccountManager.getInstance().getUser().getUserId());
                PointRepository.getInstance().loadNoviceBenefits(new TypedApiCallback<PointNoviceBenefits>() {
                    @Override
                    public void onSuccess(ApiResponse<PointNoviceBenefits> result) {
                        if (result != null && result.getData() != null) {
                            WebNavigator.open(NoviceBenefitsHolder.this.getContext(), result.getData().awardUrl, NoviceBenefitsHolder.this.getPath(), false);
                        }
                    }

                });
            }
        });
    }

    @Override
    protected void onShow() {
        super.onShow();
        Analytics.trackEventWithValue("mydoudou_xinshoulibao_s", AccountManager.getInstance().getUser().getUserId());
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.m4;
    }
}
