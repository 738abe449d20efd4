/*
 * Shows a QR code and a barcode for one child of the current account. Both come from
 * Child.getQrCodeStr for the child with id childId. The inherited loading flag stops a second
 * request from starting while one is in flight. When a response arrives for a child that is no
 * longer current, it is discarded and a request for the current child starts. Failures show an
 * error with a retry listener, and screen brightness is raised while the view is visible.
 */
package com.evrodor.module.base.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.module.base.api.response.result.QRCode;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.BaseActivity;

/**
 * 孩子的二维码
 */
public class ChildQrCodeAndBarCodeView extends QrBarCodeView {

    private long childId;
    private OnClickListener retryListener;

    public ChildQrCodeAndBarCodeView(Context context) {
        super(context);
    }

    public ChildQrCodeAndBarCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildQrCodeAndBarCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChildId(long childId) {
        // Setting the same id again does nothing; only a change starts a load.
        if(this.childId != childId){
            this.childId = childId;
            loadQrCode();
        }
    }

    private void loadQrCode(){
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // Nothing happens if the child is not found or a request is already running. In that case,
        // the running request's callback handles the change through reloadIfStale.
        if(child != null && !loading){
            showLoading();
            // The id is captured so the callback can tell whether the child changed while the
            // request was out.
            final long requestedChildId = childId;
            child.getQrCodeStr(new ResultCallback() {
                @Override
                public void onSuccess(int requestId, final Object data, boolean resultCache) {
                    if (reloadIfStale(requestedChildId)) {
                        return;
                    }
                    handleQrCodeResult(requestId, (QRCode) data, resultCache);
                }

                public void handleQrCodeResult(int requestId, QRCode qrCode, boolean resultCache) {
                    // If both codes are present, both are shown. With only a QR code, the barcode
                    // is hidden; with only a barcode, the QR code is hidden. A null result or two
                    // empty codes shows the error state.
                    if (qrCode != null && !TextUtils.isEmpty(qrCode.qrCode) && !TextUtils.isEmpty(qrCode.barCode)) {
                        setQrCode(qrCode.qrCode);
                        setBarCode(qrCode.barCode);
                        hideLoading();
                    } else if (qrCode != null && !TextUtils.isEmpty(qrCode.qrCode) && TextUtils.isEmpty(qrCode.barCode)) {
                        setQrCode(qrCode.qrCode);
                        hideBarCode();
                        hideLoading();
                    } else if (qrCode != null && TextUtils.isEmpty(qrCode.qrCode) && !TextUtils.isEmpty(qrCode.barCode)) {
                        setBarCode(qrCode.barCode);
                        hideQrCode();
                        hideLoading();
                    } else {
                        showError();
                    }
                }

                @Override
                public void onFail(int requestId, String errMsg) {
                    if (reloadIfStale(requestedChildId)) {
                        return;
                    }
                    showError();
                }
            });
        }
    }

    private boolean reloadIfStale(long requestedChildId) {
        // Example: a request for child 1 is running, and setChildId(2) finds loading set and skips
        // its own load. When the response for 1 arrives, 1 differs from 2, so loading is cleared
        // and a request for 2 starts. Returning true tells the caller to drop the stale result.
        if (requestedChildId == childId) {
            return false;
        }
        loading = false;
        loadQrCode();
        return true;
    }

    @Override
    public void showError() {
        if(retryListener == null){
            // Created once and reused by every later error.
            retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQrCode();
                }
            };
        }
        setRetryClickListener(retryListener);
        super.showError();
    }

    /**
     * 根据屏幕显示状态调整屏幕亮度
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Passes 0.8f while this view is visible and -1f otherwise. getContext() must be a
        // BaseActivity, or the cast fails.
        setHighBrightness(visibility == VISIBLE);
    }

    /**
     * 更改屏幕亮度
     */
    public void setHighBrightness(boolean highBrightness){
        if(highBrightness){
            ((BaseActivity)getContext()).setScreenBrightness((Activity) getContext(), 0.8f);
        } else {
            ((BaseActivity)getContext()).setScreenBrightness((Activity) getContext(), -1f);
        }
    }
}
