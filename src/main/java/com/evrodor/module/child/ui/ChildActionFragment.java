/*
 * Shows a fixed layout whose button R.id.q1 passes clicks on to a listener set from outside.
 * ScanQRActivity uses it when camera permission is missing and sets a listener that opens app
 * settings. Clicks before any listener is set are ignored.
 */
package com.evrodor.module.child.ui;

import android.view.View;

import com.evrodor.module.base.ui.BaseFragment;
import com.evrodor.yeemiao.R;

public class ChildActionFragment extends BaseFragment {
    private View.OnClickListener clickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.hn;
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        view.findViewById(R.id.q1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Can be called before or after the view is inflated, because the click handler reads this
     * field at click time.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
