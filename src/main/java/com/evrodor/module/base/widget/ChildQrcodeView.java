/*
 * Shows a QR code for one child of the current account, fetched through Child.getQrCodeStr. Unlike
 * the QR-and-barcode view, changing the child clears the loading flag and starts a new request at
 * once. The earlier request's response is then ignored, because its captured child id no longer
 * matches. Failures show a load-failed state with a retry listener, and brightness follows the
 * view's visibility.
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

public class ChildQrcodeView extends QrcodeView {

    private long childId;
    private OnClickListener retryListener;

    public ChildQrcodeView(Context context) {
        super(context);
    }

    public ChildQrcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildQrcodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setChildId(long childId) {
        if(this.childId != childId){
            this.childId = childId;
            // Clearing loading lets the new request start even while an older one is still
            // running; that older one is dropped later by the id check.
            loading = false;
            loadQrCode();
        }
    }

    private void loadQrCode(){
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // Captured before the guard, so each callback compares against the child it was started
        // for.
        final long requestChildId = childId;
        if(child != null && !loading){
            showLoading();
            child.getQrCodeStr(new ResultCallback() {
                @Override
                public void onSuccess(int requestId, final Object data, boolean resultCache) {
                    handleQrCodeResult(requestId, (QRCode) data, resultCache);
                }

                public void handleQrCodeResult(int requestId, QRCode qrCode, boolean resultCache) {
                    // A result for a child that is no longer current is ignored, leaving the newer
                    // request's state untouched.
                    if (requestChildId != childId) {
                        return;
                    }
                    // Only a non-empty QR string counts as success; a null result or an empty
                    // string shows the failure state.
                    if (qrCode != null && !TextUtils.isEmpty(qrCode.qrCode)) {
                        setQrcode(qrCode.qrCode);
                        hideLoading();
                    } else {
                        showLoadFailed();
                    }
                }

                @Override
                public void onFail(int requestId, String errMsg) {
                    // Failures for a child that is no longer current are ignored in the same way.
                    if (requestChildId != childId) {
                        return;
                    }
                    showLoadFailed();
                }
            });
        }
    }

    @Override
    public void showLoadFailed() {
        if(retryListener == null){
            // Built once, then reused on every later failure, so retry always reloads the child
            // that is current at that moment.
            retryListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadQrCode();
                }
            };
        }
        setRetryClickListener(retryListener);
        super.showLoadFailed();
    }

    /**
     * 根据屏幕显示状态调整屏幕亮度
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Brightness is raised to 0.8f while the view is visible and set to -1f otherwise. This
        // needs the context to be a BaseActivity.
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
