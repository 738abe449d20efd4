/*
 * Shows a certificate image for the child id passed in, asking the server to generate it when
 * needed, and lets a long press save a copy to storage. onCreate reads child_id, shows the loading
 * dialog and calls loadData. The reply selects the image, a not-found tip, a network-error tip,
 * the load layout or an error message. Code "01001" from loading calls generateCertificate, which
 * calls loadData again on success. The refresh button takes the same create-then-load path with
 * refreshing set, so success is toasted. certificateData holds the last loaded certificate, and
 * the save action renders it again on a background thread.
 */
package com.evrodor.module.vaccine.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.NetworkUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.ActionBarHost;
import com.evrodor.common.widget.ActionButton;
import com.evrodor.common.widget.CommonDialog;
import com.evrodor.common.widget.DialogFactory;
import com.evrodor.module.base.api.AnalysisApi;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.CertificateResponse;
import com.evrodor.module.base.api.response.UploadResponse;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.module.vaccine.widget.CertificateBitmapBuilder;

import java.io.File;

public class CYZActivity extends ActionBarActivity {
    private View loadLayout;
    private ImageView cyzImage;
    /**
     * -1 when the intent has no child_id; it is still passed to the API unchanged.
     */
    private long childId;
    private View contentLayout;
    private View tipLayout;
    private TextView tipView;
    private ActionButton refreshButton;
    /**
     * Last certificate received; null until a load returns data, and kept when a later load
     * returns none.
     */
    private CertificateResponse.CertificateData certificateData;

    /**
     * Set by a refresh tap and cleared by the next load that returns data, so only refreshes end
     * with the success toast.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyz);

        setTitle(R.string.my_rxcyz);

        loadLayout = findViewById(R.id.load_layout);
        cyzImage = (ImageView) findViewById(R.id.cyz_img);
        contentLayout = findViewById(R.id.content_layout);
        tipLayout = findViewById(R.id.tip_layout);
        tipView = (TextView) findViewById(R.id.tip);
        childId = getIntent().getLongExtra("child_id", -1);
        // false hides the content layout, since nothing has been loaded yet.
        showLoading(false);
        loadData();

        // Returning true consumes the long press so no click follows it.
        cyzImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                return true;
            }
        });
    }

    private void loadData() {
        AnalysisApi.getCertificate(this, childId, new ApiListener<CertificateResponse>() {
            @Override
            public void onSuccess(CertificateResponse certificateResponse) {
                // The loading dialog is closed on success and on error, including after
                // generateCertificate's reload.
                hideLoadingDialog();
                CertificateResponse.CertificateData data = certificateResponse.getData();
                // An empty data payload keeps the last loaded certificate and shows the
                // not-found tip.
                if (data == null) {
                    tipLayout.setVisibility(View.VISIBLE);
                    // Same not-found tip as showErrorTip with an empty detail, but the content
                    // layout is left as it was.
                    tipView.setCompoundDrawables(null, ImageUtils.getDrawable(getResources(), R.drawable.illustration_fwqyc), null, null);
                    tipView.setText(R.string.cyz_info_not_found);
                } else {
                    certificateData = data;
                    tipLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // Rendered on the UI thread with argument 800; the save path builds its own
                    // bitmap with 1600.
                    cyzImage.setImageBitmap(new CertificateBitmapBuilder(CYZActivity.this).build(certificateData, 800));
                    if (refreshing) {
                        refreshing = false;
                        ToastUtils.show("刷新成功");
                    }
                    // The action button is created once and only re-shown on later loads.
                    showRefreshButton();
                }
            }

            @Override
            public void onError(ApiException apiError) {
                hideLoadingDialog();
                if (apiError.isNetworkError()) {
                    showNetworkError();
                } else if ("01001".equals(apiError.getCode())) {
                    generateCertificate();
                } else if ("01002".equals(apiError.getCode())) {
                    showLoadState();
                } else {
                    showErrorTip(apiError);
                }
            }
        });
    }

    /**
     * On success the loading dialog stays open until loadData's reply closes it. The error
     * branches match loadData's, minus 01001.
     */
    private void generateCertificate() {
        AnalysisApi.createCertificate(this, childId, new ApiListener<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse certificateResponse) {
                loadData();
            }

            @Override
            public void onError(ApiException apiError) {
                hideLoadingDialog();
                if (apiError.isNetworkError()) {
                    showNetworkError();
                } else if ("01002".equals(apiError.getCode())) {
                    showLoadState();
                } else {
                    showErrorTip(apiError);
                }
            }
        });
    }

    private void showRefreshButton() {
        if (refreshButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            // The listener reads the field, which holds the button once addActionButton has
            // returned.
            refreshButton = addActionButton(new ActionBarHost.ActionItem(R.drawable.icon_refresh,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (refreshButton != null) {
                                // The button is hidden even when no network is available and
                                // nothing is requested; it comes back only after a load returns
                                // data.
                                refreshButton.setVisibility(View.GONE);
                            }
                            if (NetworkUtils.isNetworkAvailable()) {
                                refreshing = true;
                                showLoading(true);
                                generateCertificate();
                            }
                        }
                    }));
        }
    }

    /**
     * 是否保留页面内容显示加载提示
     *
     * @param keepContent
     */
    private void showLoading(boolean keepContent) {
        // With keepContent true the old image stays on screen under the dialog during a refresh.
        loadLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
        if (!keepContent) {
            contentLayout.setVisibility(View.GONE);
        }
        showLoadingDialog("正在生成查验证...");
    }

    /**
     * Shown for code 01002 from either request.
     */
    private void showLoadState() {
        contentLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
    }

    private void showNetworkError() {
        contentLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        tipView.setCompoundDrawables(null, ImageUtils.getDrawable(getResources(), R.drawable.illustration_wlgz), null, null);
        tipView.setText("网络故障，请检查网络后重试~");
    }

    /**
     * Unlike showNetworkError this leaves contentLayout's visibility unchanged.
     */
    private void showErrorTip(ApiException error) {
        loadLayout.setVisibility(View.GONE);
        tipLayout.setVisibility(View.VISIBLE);
        tipView.setCompoundDrawables(null, ImageUtils.getDrawable(getResources(), R.drawable.illustration_fwqyc), null, null);
        // An empty detail falls back to the not-found string.
        if (StringUtils.isEmpty(error.getDetail())) {
            tipView.setText(R.string.cyz_info_not_found);
        } else {
            tipView.setText(error.getDetail());
        }
    }

    private void showSaveDialog() {
        DialogFactory.createListDialog(this, new String[]{"保存图片", "取消"},
                new CommonDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(CommonDialog dialog, int position, String[] items) {
                        switch (position) {
                            case 0:
                                // Rendering and writing the file run off the UI thread; the toast
                                // and broadcast go back to it through runOnUiThread.
                                new Thread() {

                                    @Override
                                    public void run() {
                                        Bitmap bitmap = new CertificateBitmapBuilder(CYZActivity.this).build(certificateData, 1600);
                                        final File imageFile = ImageUtils.createDefaultImageFile();
                                        FileUtils.saveBitmap(bitmap, imageFile);
                                        // Freed once written; the on-screen image is a separate
                                        // bitmap built with 800.
                                        bitmap.recycle();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showLong("图片保存成功 " + imageFile.getAbsolutePath());
                                                // Asks the media scanner to index the new file so
                                                // other apps can list it.
                                                sendBroadcast(new Intent(
                                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
                                            }
                                        });
                                    }
                                }.start();
                                break;
                            case 1:
                            default:
                                break;
                        }
                    }
                }).show();
    }

    /**
     * The child id travels as the child_id extra that onCreate reads.
     */
    public static void launch(Activity context, long childId) {
        Intent intent = new Intent(context, CYZActivity.class);
        intent.putExtra("child_id", childId);
        context.startActivity(intent);
    }
}
