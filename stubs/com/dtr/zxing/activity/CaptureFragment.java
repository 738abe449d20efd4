// Stand-in for the dtr ZXing scanner's com.dtr.zxing.activity.CaptureFragment (no registry serves
// it): the camera preview fragment. There is no camera here: it shows a plain empty view with the
// "tips" text and never decodes on its own. handleDecode(result) reports a decoded result to the
// OnScanListener as the scanner does (a test or run can call it to stand in for a scan).
package com.dtr.zxing.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.Result;

public class CaptureFragment extends Fragment {
    public static final int ERROR_CAMERA = 1;

    private OnScanListener onScanListener;

    public interface OnScanListener {
        void onScanSuccess(Result rawResult);

        void onScanError(int errorType);
    }

    public void setOnScanListener(OnScanListener listener) {
        onScanListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        Bundle args = getArguments();
        view.setText(args == null ? null : args.getString("tips"));
        return view;
    }

    public void handleDecode(Result rawResult) {
        if (onScanListener != null) {
            onScanListener.onScanSuccess(rawResult);
        }
    }
}
