/*
 * Base for JS handlers that let a page take a photo or pick images and get them back.
 * showSourceDialog offers camera and/or album, then registers a one-shot WebCaptureAdapter on the
 * MWebView before launching the camera or the photo picker. That way the listener is already in
 * place when the activity result or the picked list returns. Results flow into dispatchImages,
 * which either uploads the files for URLs or decodes and encodes each image on a background
 * thread, depending on sourceType. Subclasses decide what goes back to JS through onUploadSuccess,
 * onPickCancel and onUploadFailed.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.evrodor.common.util.BitmapUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.SimpleCameraActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 拍照或选择相册
 */
public abstract class ImagePickerHandler extends BaseJsHandler implements EasyPermissions.PermissionCallbacks {

    /**
     * Request code shared by startActivityForResult and the result listener. Both must use the
     * same value for a photo to be delivered.
     */
    private final int cameraRequestCode = 20013;

    /**
     * Bounds passed to the sampled decoder in compressImages.
     */
    private static final int MAX_WIDTH = 1440;
    private static final int MAX_HEIGHT = 2560;

    protected String title;
    protected String sourceType;
    protected int cameraMode;

    /**
     * Where the camera writes the photo. openCamera replaces it before each launch, and the camera
     * listener reads it when the result comes back.
     */
    protected Uri photoUri = null;

    /**
     * Last chosen source, CAMERA_REQUEST or ALBUM_REQUEST. ALBUM_REQUEST is also the request code
     * given to the photo picker.
     */
    protected int pickType;
    public static final int CAMERA_REQUEST = 1;
    public static final int ALBUM_REQUEST = 2;

    /**
     * Values the page may pass in the sources array.
     */
    private static final int SOURCE_CAMERA = 1;
    private static final int SOURCE_ALBUM = 2;


    ImagePickerHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    /**
     * The options are stored in fields before the sheet is shown, because the click listener and
     * the later result listeners read them from there.
     */
    protected void showSourceDialog(int[] sources, String title, String sourceType, int count, int cameraMode) {
        this.title = title;
        this.sourceType = sourceType;
        this.cameraMode = cameraMode;
        List<ActionSheetDialog.Item> items = new ArrayList<>();
        // Each known source is added at most once, in the order given, and unknown values are
        // skipped. For example, {2,1,2} yields album then camera. A null or empty array shows both
        // options. An array of only unknown values leaves just cancel.
        if (sources != null && sources.length > 0) {
            boolean hasCamera = false;
            boolean hasAlbum = false;
            for (int source : sources) {
                if (!hasCamera && source == SOURCE_CAMERA) {
                    items.add(ActionSheetDialog.Item.create(0, "拍照"));
                    hasCamera = true;
                } else if (!hasAlbum && source == SOURCE_ALBUM) {
                    items.add(ActionSheetDialog.Item.create(1, "从相册选择"));
                    hasAlbum = true;
                }
            }
        } else {
            items.add(ActionSheetDialog.Item.create(0, "拍照"));
            items.add(ActionSheetDialog.Item.create(1, "从相册中选择"));
        }
        // Cancel is always last and has id 2, which the click handler reports as a cancelled pick.
        items.add(ActionSheetDialog.Item.create(2, "取消", webView.getContext().getResources().getColor(R.color.e6)));

        ActionSheetDialog dialog = ActionSheets.showItems((Activity) webView.getContext(), items, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int index) {
                if (item.id == 0) {
                    pickType = CAMERA_REQUEST;
                    // The listener is added before openCamera so that it is registered when the
                    // camera activity returns.
                    webView.addWebEventListener(new WebCaptureAdapter() {
                        @Override
                        public void onActivityResult(int activity, int resultCode, Intent data) {
                            super.onActivityResult(activity, resultCode, data);
                            // It removes itself on the first activity result it sees, which makes
                            // it one-shot.
                            webView.removeWebEventListener(this);
                            if (activity == cameraRequestCode) {
                                // -1 is Activity.RESULT_OK. The path behind photoUri is then
                                // delivered as a one-element list.
                                if (resultCode == -1) {
                                    if (photoUri != null) {
                                        ArrayList<String> list = new ArrayList<String>();
                                        list.add(ImageUtils.getPathFromUri(webView.getContext(), photoUri));
                                        dispatchImages(list);
                                    }
                                } else {
                                    // For any other result, the gallery entry at photoUri is
                                    // deleted and the pick is reported as cancelled.
                                    webView.getContext().getContentResolver().delete(photoUri, null, null);
                                    onPickCancel();
                                }
                            }
                        }

                        @Override
                        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                            // Forwarding to EasyPermissions lets the @AfterPermissionGranted(123)
                            // method, openCamera, run again once everything is granted.
                            ImagePickerHandler.this.onRequestPermissionsResult(requestCode, permissions, grantResults);
                            // The listener stays registered while permissions are held so the
                            // camera result can still reach it. It is dropped only when they are
                            // still missing.
                            if (!EasyPermissions.hasPermissions(webView.getContext(), Permissions.storageAndCameraPermissions())) {
                                webView.removeWebEventListener(this);
                            }
                        }
                    });
                    openCamera();
                } else if (item.id == 1) {
                    pickType = ALBUM_REQUEST;
                    // Album flow: the listener detaches on the first picked list and maps each
                    // PhotoItem to its path. A null list becomes an empty list.
                    webView.addWebEventListener(new WebCaptureAdapter() {
                        @Override
                        public void onPhotosPicked(int requestCode, ArrayList<PhotoItem> imgList) {
                            super.onPhotosPicked(requestCode, imgList);
                            webView.removeWebEventListener(this);
                            ArrayList<String> paths = new ArrayList<String>();
                            if (imgList != null) {
                                for (PhotoItem item : imgList) {
                                    paths.add(item.path);
                                }
                            }
                            dispatchImages(paths);
                        }
                    });
                    webView.openPhotoPicker(ALBUM_REQUEST);
                } else {
                    onPickCancel();
                }
            }
        });
        // Dismissing the sheet without a choice is also reported as a cancelled pick.
        dialog.setOnCancelListener((ActionSheetDialog cancelledDialog) -> onSourceDialogCancel(cancelledDialog));
        dialog.show();
    }

    private void onSourceDialogCancel(ActionSheetDialog dialog) {
        onPickCancel();
    }

    /**
     * EasyPermissions calls this again after a request with code 123 ends with all permissions
     * granted.
     */
    @AfterPermissionGranted(123)
    private void openCamera() {
        if (EasyPermissions.hasPermissions(webView.getContext(), Permissions.storageAndCameraPermissions())) {
            // A fresh gallery Uri is created for each capture and passed as EXTRA_OUTPUT, so the
            // camera writes its image there.
            photoUri = ImageUtils.createGalleryUri(webView.getContext());
            Intent intent;
            // cameraMode 2 uses the in-app SimpleCameraActivity. Any other value uses the system
            // capture intent.
            if (cameraMode == 2) {
                intent = new Intent(webView.getContext(), SimpleCameraActivity.class);
            } else {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The camera is launched only when some activity can handle the intent.
            if (intent.resolveActivity(webView.getContext().getPackageManager()) != null) {
                ((Activity) webView.getContext()).startActivityForResult(intent, cameraRequestCode);
            }
        } else {
            // Without both storage and camera permission, this requests them under code 123
            // instead of launching.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder((Activity) webView.getContext(), 123, Permissions.storageAndCameraPermissions()).build());
        }


    }


    private void dispatchImages(ArrayList<String> imgList) {
        // sourceType "url" uploads the files and returns server URLs. Any other value, including
        // null, returns the strings produced by encodeBitmap.
        if ("url".equals(sourceType)) {
            uploadImages(imgList);
        } else {
            compressImages(imgList);
        }
    }


    private void compressImages(final ArrayList<String> imgList) {
        // Decoding and encoding run off the main thread, so onUploadSuccess is called from this
        // worker thread with a null url.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> paths = new ArrayList<String>();
                for (String path : imgList) {
                    // The EXIF rotation is read first so the decoded bitmap can be rotated by that
                    // many degrees. The decode uses the 1440 by 2560 bounds and RGB_565.
                    int degree = ImageUtils.getExifRotation(path);
                    Bitmap bitmap = BitmapUtils.decodeSampledFile(path, MAX_WIDTH, MAX_HEIGHT, Bitmap.Config.RGB_565);
                    String dataStr = BitmapUtils.encodeBitmap(ImageUtils.rotateBitmap(bitmap, degree));
                    // Images whose encoding returns null are skipped, so the result can be shorter
                    // than the input.
                    if (null != dataStr) {
                        paths.add(dataStr);
                    }
                }
                onUploadSuccess(null, paths);

            }
        }).start();

    }

    private void uploadImages(ArrayList<String> imgList) {
        // When nothing was picked, this reports success with a null url and a null list and
        // uploads nothing.
        if (imgList == null || imgList.size() == 0) {
            onUploadSuccess((String) null, (List<String>) null);
        } else {
            if (webView.getContext() instanceof BaseActivity) {
                ((BaseActivity) webView.getContext()).showLoading();
            }
            ImageUploader.uploadAll(imgList, "article", new BaseImageUploader.UploadCallback() {

                @Override
                public void onSuccess2(String lastUrl, List<String> urls) {
                    // Once the activity is finishing, this returns without hiding the loading view
                    // or reporting.
                    if (((Activity) webView.getContext()).isFinishing()) {
                        return;
                    }
                    if (webView.getContext() instanceof BaseActivity) {
                        ((BaseActivity) webView.getContext()).hideLoading();
                    }
                    onUploadSuccess(lastUrl, urls);
                }

                @Override
                public void onFailure(String error) {
                    if (webView.getContext() instanceof BaseActivity) {
                        ((BaseActivity) webView.getContext()).hideLoading();
                    }
                    // Failures report a fixed message meaning "image upload failed" instead of the
                    // error text.
                    onUploadFailed("上传图片失败");
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied and
        // to the annotated methods on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // If CAMERA was denied, only the camera rationale is checked. Otherwise the settings
        // dialog is skipped only when both storage permissions still allow a rationale.
        if (perms.contains(Manifest.permission.CAMERA)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) webView.getContext(), Manifest.permission.CAMERA)) {
                // 选择了拒绝权限，但未选择“不再询问”
            } else {
                // 用户勾选了“不再询问”和权限拒绝
                new AppSettingsDialog.SettingsDialogBuilder((Activity) webView.getContext()).setMessage(R.string.nw).build().show();
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) webView.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale((Activity) webView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 选择了拒绝权限，但未选择“不再询问”
            } else {
                // 用户勾选了“不再询问”和权限拒绝
                new AppSettingsDialog.SettingsDialogBuilder((Activity) webView.getContext()).setMessage(R.string.nz).build().show();
            }
        }
    }

    /**
     * Receives the last URL and all URLs after an upload, or null and the encoded strings after
     * compression. Both arguments are null when the upload path got nothing.
     */
    protected abstract void onUploadSuccess(String url, List<String> urlList);

    /**
     * Called for the cancel item, for a dismissed sheet, and for a camera result other than OK.
     */
    protected abstract void onPickCancel();

    /**
     * Receives a fixed, user-facing message.
     */
    protected abstract void onUploadFailed(String message);

}
