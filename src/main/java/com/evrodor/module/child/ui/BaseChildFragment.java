package com.evrodor.module.child.ui;

import android.os.Bundle;

import com.evrodor.module.base.ui.BaseFragment;

import java.util.List;

/**
 * A step of the add-baby flow shown inside AddBabyActivity. The step hands the flow on through its
 * Host (choose region, scan, input code, manual input) and is asked before the user leaves.
 */
public abstract class BaseChildFragment extends BaseFragment {

    protected Host host;

    public void setHost(Host host) {
        this.host = host;
    }

    /**
     * Asked when the user presses back; a step with nothing to lose lets the user leave at once.
     */
    public void checkBeforeLeave(BackListener listener) {
        if (listener != null) {
            listener.onLeave();
        }
    }

    /**
     * The screen that swaps the steps of the add-baby flow.
     */
    public interface Host {
        void chooseInoculationPoint(Bundle extras);

        void onScanResult(Bundle extras);

        void onInputCode(Bundle extras);

        void onManualInput(Bundle extras);

        void prepareScan(Bundle extras, List<Integer> scanTypes);
    }

    public interface BackListener {
        void onLeave();

        void onStay();
    }
}
