// Stand-in for the dtr ZXing scanner screens' com.dtr.zxing.activity.BaseCaptureActivity (no
// registry serves it): the base of the app's scanner screens. It places a CaptureFragment, turns a
// decoded Result into the result intent ("QRCode" = text, "codeType" = barcode format) and shows a
// plain progress dialog. There is no camera here (see CaptureFragment).
package com.dtr.zxing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.Result;

public class BaseCaptureActivity extends FragmentActivity {
    private ProgressDialog progressDialog;

    /** Puts a new fragment of the class, with args, into the container; returns it. */
    public <T extends Fragment> T replaceFragment(int containerId, Class<T> fragmentClass, Bundle args) {
        T fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + fragmentClass.getName(), e);
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitNowAllowingStateLoss();
        return fragment;
    }

    protected Intent buildResultIntent(Result rawResult) {
        Intent intent = new Intent();
        intent.putExtra("QRCode", rawResult.getText());
        intent.putExtra("codeType", rawResult.getBarcodeFormat() == null ? null : rawResult.getBarcodeFormat().name());
        return intent;
    }

    /** Answers the decoded result to the caller and closes the screen. */
    protected void handleDecode(Result rawResult) {
        setResult(RESULT_OK, buildResultIntent(rawResult));
        finish();
    }

    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    public void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
