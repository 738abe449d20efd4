/*
 * Turns a long press on an image in a WebView into an action sheet with share-to-WeChat entries
 * (only when that app is installed), save, and cancel. onLongClick stores the pressed image's URL
 * in imageUrl, and onItemClick reads it later, so the menu must be built before any item can fire.
 * Sharing goes through ShareManager with this object as the Umeng share listener, and each share
 * outcome shows a toast. Saving first checks storage permission and asks for it when it is
 * missing.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.evrodor.common.util.AppUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.share.ShareManager;
import com.evrodor.yeemiao.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 说明:图片长按菜单处理
 */
public class ImageLongClickHandler implements View.OnLongClickListener, ActionSheetDialog.OnItemClickListener, UMShareListener {

    /**
     * WebView whose context is used for the dialog, the installed-app check, sharing and
     * permissions. That context is cast to Activity, so the WebView must be hosted directly by
     * one.
     */
    private WebView webView;

    /**
     * URL of the most recently long-pressed image. It is set only in onLongClick and is null until
     * the first image press.
     */
    private String imageUrl;

    ImageLongClickHandler(WebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        // The view is cast to WebView, so this listener must only be attached to WebViews.
        WebView webView2 = (WebView) v;
        WebView.HitTestResult hitTestResult = webView2.getHitTestResult();
        if (hitTestResult == null) {
            return false;
        }
        // Only image hits show the menu. Every other hit type returns false, so the default
        // long-press handling still runs.
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            imageUrl = hitTestResult.getExtra();
            ArrayList<ActionSheetDialog.Item> items = new ArrayList<>();
            // The share items appear only when the WeChat package is installed. Their ids 1 and 2
            // select the friend and moments targets in onItemClick.
            if (AppUtils.isAppInstalled(webView.getContext(), "com.tencent.mm")) {
                items.add(ActionSheetDialog.Item.create(1, "分享微信好友"));
                items.add(ActionSheetDialog.Item.create(2, "分享微信朋友圈"));
            }
            items.add(ActionSheetDialog.Item.create(3, "保存图片"));
            items.add(ActionSheetDialog.Item.create(4, "取消", webView.getResources().getColor(R.color.e6)));
            // Returning true consumes the long press.
            ActionSheets.showItems((Activity) webView.getContext(), items, this).show();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int index) {
        // Id 4 (cancel) has no case, so choosing it only closes the sheet.
        switch (item.id) {
            case 1:
                ShareManager.shareImage(webView.getContext(), SHARE_MEDIA.WEIXIN, null, imageUrl, this);
                break;
            case 2:
                ShareManager.shareImage(webView.getContext(), SHARE_MEDIA.WEIXIN_CIRCLE, null, imageUrl, this);
                break;
            case 3:
                if (EasyPermissions.hasPermissions(webView.getContext(), Permissions.storagePermissions())) {
                    ImageUtils.loadAndSaveImage(webView.getContext(), imageUrl);
                } else {
                    // With storage permission missing, this asks for it under request code 8658
                    // and saves nothing in this call.
                    EasyPermissions.requestPermissions(new PermissionRequest.Builder((Activity) webView.getContext(), 8658, Permissions.storagePermissions()).build());
                }
                break;
        }
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        ToastUtils.showToast("分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        ToastUtils.showToast("分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        // A cancelled share shows the same failure toast as an error.
        ToastUtils.showToast("分享失败");
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }
}
