/*
 * Builds the guide steps for an activity and hands them to one overlay. show looks up views z0 and
 * z1 and wraps each one it finds in a ViewGuideItem, keeping that order. It then shows them in the
 * activity's content frame. If neither view exists, the listener is told the guide finished and no
 * overlay appears.
 */
package com.evrodor.module.main.widget;

import android.view.View;

import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.List;

public class GuideManager {

    private GuideOverlay overlay;
    private BaseActivity activity;

    private GuideManager(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call returns a new manager, so an overlay is reused only across show calls on the same
     * instance.
     */
    public static GuideManager of(BaseActivity activity) {
        return new GuideManager(activity);
    }

    private GuideItem createFirstItem() {
        View target = activity.findViewById(R.id.z0);
        if (target != null) {
            return new ViewGuideItem(target, R.layout.ir, true);
        }
        return null;
    }

    private GuideItem createSecondItem() {
        View target = activity.findViewById(R.id.z1);
        if (target != null) {
            return new ViewGuideItem(target, R.layout.iq, true);
        }
        return null;
    }

    public void show(final GuideOverlay.OnGuideListener listener) {
        if (activity == null || activity.getContentFrame() == null)
            return;
        List<GuideItem> items = new ArrayList<>();
        GuideItem firstItem = createFirstItem();
        if (firstItem != null) {
            items.add(firstItem);
        }

        GuideItem secondItem = createSecondItem();
        if (secondItem != null) {
            items.add(secondItem);
        }
        if (items.size() == 0) {
            if (listener != null) {
                listener.onGuideFinished();
            }
            return;
        }

        if (overlay == null) {
            overlay = new GuideOverlay(activity);
        }
        // The listener is set before show because show immediately reports step 0 to it.
        overlay.setOnGuideListener(listener);
        overlay.show(activity.getContentFrame(), items);
    }
}
