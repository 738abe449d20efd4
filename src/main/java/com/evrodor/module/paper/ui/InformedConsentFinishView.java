/*
 * Shows the final page of a signed consent: hospital text, chosen vaccine names, the child's name
 * and gender, and a QR code built from the consent id plus signature fields. The action bar's
 * re-sign button asks the server through checkReselection whether re-signing is allowed, and on
 * confirmation passes the item to OnFinishChangedListener. Sharing saves the QR image to a file
 * once storage permission is held and opens ShareActivity, whose result is logged per platform.
 * Showing or hiding the view changes screen brightness.
 */
package com.evrodor.module.paper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.api.ApiSigner;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.consent.sign.VaccineConsentApi;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.InformedConsentVaccine;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.PageTrackingView;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.paper.model.PaperFormData;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.TreeMap;

public class InformedConsentFinishView extends PageTrackingView<PaperFormData> implements View.OnClickListener {
    /**
     * Set in bindData and reused when sharing, where its md5 names the saved image file.
     */
    private String qrContent;
    private RemoteImageView qrCodeView;
    private OnFinishChangedListener finishChangedListener;

    public interface OnFinishChangedListener {
        void onResignRequested(PaperFormData paperFormData);
    }

    /**
     * A true response leads to a confirm dialog; false or null shows a notice instead. onError is
     * not overridden here, so failures get the callback's base handling.
     */
    private View.OnClickListener resignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AnalyticsTracker.onEvent("e0470");
            Analytics.trackEventWithValue("zqtys_re-sign_c", InformedConsentFinishView.this.item.title);
            VaccineConsentApi.checkReselection((Activity) InformedConsentFinishView.this.getContext(), InformedConsentFinishView.this.item.name, new TypedApiCallback<Boolean>() {
                public void handleResponse(ApiResponse<Boolean> apiResponse) {
                    if (apiResponse.getData() != null && apiResponse.getData().booleanValue()) {
                        new IconTextDialog.ConfirmDialogBuilder((Activity) InformedConsentFinishView.this.getContext()).setText("是否确认重签知情同意书").setConfirmText("重签").setCancelText("取消").setCallback(new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                // The listener is only called after the user confirms in the
                                // dialog.
                                if (InformedConsentFinishView.this.finishChangedListener != null) {
                                    InformedConsentFinishView.this.finishChangedListener.onResignRequested(InformedConsentFinishView.this.item);
                                }
                                return super.onConfirm();
                            }
                        }).build().show();
                    } else {
                        IconTextDialog.present((Activity) InformedConsentFinishView.this.getContext(), "您已提交知情同意书，请耐心等待哦", "确定", null);
                    }
                }

                @Override
                public void onSuccess(ApiResponse<Boolean> apiResponse) {
                    handleResponse((ApiResponse) apiResponse);
                }
            });
        }
    };

    public void setOnFinishChangedListener(OnFinishChangedListener listener) {
        this.finishChangedListener = listener;
    }

    public InformedConsentFinishView(Context context) {
        super(context);
    }

    public InformedConsentFinishView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public InformedConsentFinishView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFirstBind() {
        inflate(getContext(), R.layout.hd, this);
        findViewById(R.id.aci).setOnClickListener(this);
        findViewById(R.id.se).setOnClickListener(this);
        this.qrCodeView = (RemoteImageView) findViewById(R.id.sg);
    }

    /**
     * showHeader toggles the view ap5 between visible (0) and gone (8).
     */
    public void bindData(PagerVisibilityOwner pagerVisibilityOwner, PaperFormData paperFormData, boolean showHeader) {
        super.bind(pagerVisibilityOwner, paperFormData);
        findViewById(R.id.ap5).setVisibility(showHeader ? 0 : 8);
        ((TextView) findViewById(R.id.or)).setText(paperFormData.content);
        // Reads item.vaccines, the list filled on the vaccine choosing page when the same item was
        // bound there.
        showVaccineNames((TextView) findViewById(R.id.ot));
        TextView textView = (TextView) findViewById(R.id.e8);
        Child child = AccountManager.getInstance().getUser().getChild(paperFormData.id);
        // Formats as "name(gender)" using item.code and the child's gender text.
        textView.setText(String.format("%1$s(%2$s)", paperFormData.code, child.getGenderStr()));
        // The QR code carries the signed consent id as JSON.
        TreeMap<String, Object> treeMap = new TreeMap<>();
        treeMap.put("i", paperFormData.name);
        // TreeMap keeps keys sorted, so the serialized JSON order is stable and the same data
        // yields the same qrContent and file name.
        ApiSigner.addSignature("s", "t", treeMap);
        this.qrContent = GsonUtils.toJson2(treeMap);
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.du);
        // Width and height come from the same dimension, so the code is square.
        BarcodeUtils.createQrCode(this.qrContent, dimensionPixelSize, dimensionPixelSize, this.qrCodeView);
        ((ActionBarActivity) getContext()).resetActionBar();
        ((ActionBarActivity) getContext()).addButton(new ActionBarHost.ButtonConfig("重签", this.resignClickListener));
    }

    private void showVaccineNames(TextView textView) {
        textView.setText("");
        int i = 0;
        // Names over 16 characters are cut to 16 plus "..."; a 20-character name shows its first
        // 16. Entries with a null name add no text and are not counted.
        for (InformedConsentVaccine informedConsentVaccine : this.item.vaccines) {
            if (i > 0) {
                textView.append("\n");
            }
            if (informedConsentVaccine.name != null) {
                if (informedConsentVaccine.name.length() > 16) {
                    textView.append(informedConsentVaccine.name.substring(0, 16));
                    textView.append("...");
                } else {
                    textView.append(informedConsentVaccine.name);
                }
                i++;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // se opens the HTML consent page for the child; aci shares the QR code, asking for storage
        // permission first when it is missing.
        if (view.getId() == R.id.se) {
            Intent intent = new Intent(getContext(), SignInformedConsentHtmlActivity.class);
            intent.putExtra("childId", this.item.id);
            getContext().startActivity(intent);
        } else if (view.getId() == R.id.aci) {
            Analytics.onEvent("zqtys_share_c");
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(getContext(), Permissions.storagePermissions())) {
                ensureInitialized();
            } else {
                // Request code 689 matches the annotation below, so EasyPermissions calls the
                // share method again once permission is granted.
                pub.devrel.easypermissions.EasyPermissions.requestPermissions(new pub.devrel.easypermissions.PermissionRequest.Builder((Activity) getContext(), 689, Permissions.storagePermissions()).build());
            }
        }
    }

    // Saves the QR code image to a file and opens the share page.
    @pub.devrel.easypermissions.AfterPermissionGranted(689)
    private void ensureInitialized() {
        // Uses whatever drawable createQrCode has placed in the view, so sharing depends on
        // bindData having run.
        Bitmap drawableToBitmap = ImageUtils.drawableToBitmap(this.qrCodeView.getDrawable());
        File createImageFile = ImageUtils.createImageFile(StringUtils.md5(this.qrContent));
        FileUtils.saveBitmap(drawableToBitmap, createImageFile);
        // The platform ids passed here (7, 4, 1) are the same ones the result switch below logs.
        ShareActivity.startShare((Activity) getContext(), createImageFile.getAbsolutePath(), new int[]{7, 4, 1});
    }

    @Override
    public boolean onHostActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request 12001 with RESULT_OK is handled; everything else is left to other handlers.
        if (requestCode != 12001 || resultCode != -1) {
            return false;
        }
        if (intent != null) {
            // A missing extra defaults to -1, which logs nothing but still counts as handled.
            switch (intent.getIntExtra("share_platform_id", -1)) {
                case 1:
                    Analytics.onEvent("zqtys_share_wechat_c");
                    break;
                case 4:
                    Analytics.onEvent("zqtys_share_qq_c");
                    break;
                case 7:
                    Analytics.onEvent("zqtys_share_save_c");
                    break;
            }
        }
        return true;
    }

    @Override
    public void setVisibility(int i) {
        super.setVisibility(i);
        if (this.qrCodeView != null) {
            if (i == 0) {
                ((BaseActivity) getContext()).setScreenBrightness((Activity) getContext(), 0.8f);
            } else {
                ((BaseActivity) getContext()).setScreenBrightness((Activity) getContext(), -1.0f);
            }
        }
    }
}
