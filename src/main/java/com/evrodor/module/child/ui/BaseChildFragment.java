package com.evrodor.module.child.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evrodor.module.base.ui.BaseFragment;

import java.util.List;

/**
 * A step of the add-baby flow shown inside AddBabyActivity. The step hands the flow on through its
 * Host (choose region, scan, input code, manual input) and is asked before the user leaves.
 */
public abstract class BaseChildFragment extends BaseFragment {

    protected Host listener;

    /**
     * The relation to the child picked on the form, -1 while none is picked.
     */
    protected int type = -1;

    protected String relationName;

    public void setHost(Host host) {
        this.listener = host;
    }

    protected void setTitleText(String title) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    protected void setTitleRes(int titleId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.setTitle(titleId);
        }
    }

    /**
     * The form state handed to the next step (region choice and back); by default the step's own
     * arguments.
     */
    public Bundle createArguments() {
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        return bundle;
    }

    /**
     * Asked when the user presses back; a step with nothing to lose lets the user leave at once.
     */
    public void checkBeforeLeave(final BackListener listener) {
        runCallback(new ResultCallback() {
            @Override
            public void onGiveUp() {
                if (listener != null) {
                    listener.onLeave();
                }
            }

            @Override
            public void onContinue() {
                if (listener != null) {
                    listener.onStay();
                }
            }
        });
    }

    /**
     * Steps that would lose what the user entered ask first; this one gives up at once.
     */
    public void runCallback(ResultCallback callback) {
        if (callback != null) {
            callback.onGiveUp();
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

    public interface ResultCallback {
        void onGiveUp();

        void onContinue();
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
