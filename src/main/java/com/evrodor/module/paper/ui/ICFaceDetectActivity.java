/*
 * Photo capture screen built on the android.hardware.Camera API, where the surface callbacks own
 * the camera. surfaceCreated picks and opens it, surfaceChanged sizes, orients and starts the
 * preview, and surfaceDestroyed releases it. A capture tap runs autofocus and then takePicture,
 * and switches the screen to review mode with retake and confirm. Confirm processes the JPEG on a
 * PhotoProcessThread, stores it in PaperImageCache and finishes with RESULT_OK. Switching cameras
 * recreates the activity, and cameraId is carried over in the saved state.
 */
package com.evrodor.module.paper.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.CameraErrorLogger;
import com.evrodor.module.base.camera.CameraUtils;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.paper.tracking.OperationLog;
import com.evrodor.module.paper.tracking.PaperImageCache;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 拍照
 */
public final class ICFaceDetectActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    public static final String TAG = "ICFaceDetectActivity";
    /**
     * 所能检测出来的最大人脸数
     */
    private static final int MAX_FACES = 10;
    // 预览帧的宽度、高度值
    private int previewWidth, previewHeight;
    // FaceDetector 检测用的宽度、高度
    private int detectWidth, detectHeight;
    /**
     * Opened in surfaceCreated, then released and nulled in surfaceDestroyed; startPreview and
     * dismissLoading do nothing while it is null.
     */
    private Camera camera;
    // 当前屏幕拍摄预览的角度
    private int screenRotation;
    // 相机预览的显示角度
    private int cameraDisplayOrientation;

    /**
     * True while the preview runs; capture taps are ignored when it is false, and capturePhoto
     * clears it at once, so repeated taps during focusing do nothing.
     */
    private boolean previewing = false;
    /**
     * Index passed to Camera.open, starting at 1 and restored from the saved state. surfaceCreated
     * moves a value of 0 to a back-facing index; e.g. with camera 0 front and camera 1 back it
     * becomes 1.
     */
    private int cameraId = 1;

    private FaceDetector faceDetector;

    private View backButton;

    private View retakeButton;

    private View switchCameraButton;

    private View confirmButton;

    private View captureView;

    private View captureAltView;

    private View hintView;

    /**
     * JPEG bytes from the last picture; confirm does nothing while this is null.
     */
    private byte[] photoData;

    private SurfaceView surfaceView;

    private String code;

    /**
     * 当前手机摄像头的数量
     */
    private int cameraCount;
    /**
     * Set while PhotoProcessThread runs, so a second confirm tap does not start another thread;
     * cleared in the runnable posted after the photo is cached.
     */
    private boolean processing;

    /**
     * Result of the last autofocus, reset after the picture arrives; a capture tap is ignored
     * while it is true.
     */
    private boolean autoFocusSuccess;

    private final CameraErrorLogger errorCallback = new CameraErrorLogger();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b3);
        // Keeps the display awake while the camera preview is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        code = getIntent().getStringExtra("code");
        trackEvent("zqtys_photograph_v", code, null);
        captureView = findViewById(R.id.a32);
        captureAltView = findViewById(R.id.a33);
        backButton = findViewById(R.id.ed);
        retakeButton = findViewById(R.id.a9v);
        switchCameraButton = findViewById(R.id.aeq);
        confirmButton = findViewById(R.id.oq);
        hintView = findViewById(R.id.afi);
        BubbleDrawable.apply(captureView, 0x4CFFFFFF, 0, 0);
        BubbleDrawable.apply(captureAltView, 0xFFFFFFFF, 0, 0);
        captureView.setOnClickListener(this);
        captureAltView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        surfaceView = findViewById(R.id.aen);
        if (savedInstanceState != null) {
            // Restores the camera chosen before recreate, defaulting to CAMERA_FACING_BACK (0)
            // when the key is missing.
            cameraId = savedInstanceState.getInt(cameraIdKey, Camera.CameraInfo.CAMERA_FACING_BACK);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ed:
                finish();
                break;
            case R.id.aeq:
                // Cycles through camera indices, e.g. with 2 cameras 1 becomes 0 and 0 becomes 1.
                // recreate tears down the surface, so surfaceDestroyed releases the current camera
                // and the new instance opens the next one from the saved state.
                cameraId = (cameraId + 1) % cameraCount;
                recreate();
                break;
            case R.id.a9v:
                AnalyticsTracker.onEvent("e0469");
                Analytics.trackEventWithValue("zqtys_re-photograph_c", code);
                retakeButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);
                captureView.setVisibility(View.VISIBLE);
                captureAltView.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
                // Retake returns the controls to capture mode and restarts the preview on the same
                // camera.
                startPreview();
                break;
            case R.id.oq:
                if (!processing) {
                    if (photoData != null) {
                        processing = true;
                        showLoading();
                        new PhotoProcessThread().start();
                        // The finish action is logged as soon as processing starts, before the
                        // photo is cached.
                        OperationLog.getInstance().record(OperationLog.ACTION_FINISH);
                    }
                }
                break;
            case R.id.a33:
            case R.id.a32:
                // Both capture views take the same shot.
                if (!autoFocusSuccess && previewing) {
                    capturePhoto();
                }
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SurfaceHolder holder = surfaceView.getHolder();
        // Registering here lets the surface callbacks below open, configure and release the
        // camera.
        holder.addCallback(this);
        holder.setFormat(ImageFormat.NV21);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Does nothing while camera is null, e.g. before surfaceCreated has opened it.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // dismissLoading stops the camera preview; the camera itself is released only in
        // surfaceDestroyed.
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(cameraIdKey, cameraId);
    }

    /**
     * Bundle key for cameraId; as an instance field initializer it is set before onCreate reads
     * it.
     */
    private String cameraIdKey = "camera";


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // cameraCount is set here, so the switch button's modulo uses the device's camera count
        // once a surface exists.
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraId == 0) {
                cameraId = i;
            }
        }
        try {
            // If open fails, the trace is printed and camera stays null. setPreviewDisplay below
            // then throws and is logged, and surfaceChanged later shows the failure toast.
            camera = Camera.open(cameraId);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
        Camera.getCameraInfo(cameraId, cameraInfo);
        try {
            // The preview must be bound to this holder before startPreview can show frames.
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
            Log.e(TAG, "Could not preview the image.", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            // 当SurfaceView中的surface被销毁的时候就返回
            return;
        }
        try {
            // 停止
            dismissLoading();
            // The preview is stopped first because the Camera API changes the preview size only
            // while preview is off; parameters go in before orientation, and preview restarts
            // last.
            configureCamera(width, height);
            configureOrientation();
            bindErrorCallback();
            // Example: a 1280×720 preview gives detectWidth 240 and a ratio of 0.5625, so the
            // detector works on 240×135.
            final float aspectRatio = (float) previewHeight / previewWidth;
            faceDetector = new FaceDetector(detectWidth, (int) (detectWidth * aspectRatio), MAX_FACES);
            startPreview();
        } catch (Exception exception) {
            // Any exception here, including a null camera, ends in this toast and leaves the
            // preview stopped.
            ToastUtils.showToast("获取相机失败，请退出重试!");
        }
    }

    private void bindErrorCallback() {
        camera.setErrorCallback(errorCallback);
    }

    private void configureOrientation() {
        screenRotation = CameraUtils.getDisplayRotation(this);
        // 根据当前的解锁屏幕的方向选择相机的camera方向
        cameraDisplayOrientation = CameraUtils.getCameraRotation(screenRotation, cameraId);
        camera.setDisplayOrientation(cameraDisplayOrientation);
    }

    private void configureCamera(int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        // 配置照相机支持的帧数大小
        chooseFrameSize(parameters, width, height);

        setContinuousFocus(parameters);
        camera.setParameters(parameters);
    }

    private void chooseFrameSize(Camera.Parameters parameters, int width, int height) {
        // The target ratio is the surface's width over height. When no size fits, the surface
        // dimensions are recorded swapped and the camera's preview size is left unchanged.
        Camera.Size optimalSize = CameraUtils.getOptimalSize(this, parameters.getSupportedPreviewSizes(), (float) width / (float) height);
        if (optimalSize == null) {
            previewWidth = height;
            previewHeight = width;
        } else {
            previewWidth = optimalSize.width;
            previewHeight = optimalSize.height;
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
        }
        Log.e(TAG, "previewWidth" + previewWidth);
        Log.e(TAG, "previewHeight" + previewHeight);
        // previewWidth / 4 uses integer division: 1920 gives 480 and 360×270, 1440 gives 360 and
        // 320×240, 1280 gives 320 and 240×160, and 640 gives 160×120.
        if (previewWidth / 4 > 360) {
            detectWidth = 360;
            detectHeight = 270;
        } else if (previewWidth / 4 > 320) {
            detectWidth = 320;
            detectHeight = 240;
        } else if (previewWidth / 4 > 240) {
            detectWidth = 240;
            detectHeight = 160;

        } else {
            detectWidth = 160;
            detectHeight = 120;

        }
    }

    private void setContinuousFocus(Camera.Parameters parameters) {
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only when the device lists it; otherwise the camera
        // keeps its current focus mode.
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // 自动聚焦模式
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    private void startPreview() {
        if (camera != null) {
            // 开始预览
            camera.startPreview();
            previewing = true;
        }
    }

    private void dismissLoading() {
        if (camera != null) {
            // 停止预览
            camera.stopPreview();
            previewing = false;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // 设置成空的回调
            camera.setPreviewCallbackWithBuffer(null);
            camera.setErrorCallback(null);
            // 释放资源
            camera.release();
            // Nulling makes startPreview and dismissLoading no-ops until the next surfaceCreated.
            camera = null;
        }

    }

    /**
     * 拍照
     */
    private void capturePhoto() {
        // The action is logged and preview is marked off, then autofocus runs. takePicture follows
        // whether focus succeeded or not, and only the JPEG callback is supplied.
        if (camera != null) {
            OperationLog.getInstance().record(OperationLog.ACTION_TAKE_PHOTO);
            previewing = false;
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        autoFocusSuccess = success;
                        if (success) {
                            // After a successful focus, the pending autofocus is cancelled before
                            // the picture is taken.
                            ICFaceDetectActivity.this.camera.cancelAutoFocus();
                        }
                        ICFaceDetectActivity.this.camera.takePicture(new Camera.ShutterCallback() {
                            @Override
                            public void onShutter() {

                            }
                        }, null, null, new Camera.PictureCallback() {
                            @Override
                            public void onPictureTaken(byte[] data, Camera camera) {
                                // The picture callback switches to review mode: retake and confirm
                                // are shown, the capture, switch, back and hint views are hidden,
                                // and the preview is stopped.
                                photoData = data;
                                retakeButton.setVisibility(View.VISIBLE);
                                backButton.setVisibility(View.GONE);
                                confirmButton.setVisibility(View.VISIBLE);
                                switchCameraButton.setVisibility(View.GONE);
                                captureView.setVisibility(View.GONE);
                                captureAltView.setVisibility(View.GONE);
                                hintView.setVisibility(View.GONE);
                                autoFocusSuccess = false;
                                dismissLoading();
                            }
                        });
                    }
                });
            } catch (RuntimeException e) {
                // autoFocus threw, so previewing is restored and the user can tap capture again.
                previewing = true;
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps the decode and transforms off the UI thread; it reads photoData, cameraId and
     * surfaceView from the activity.
     */
    private class PhotoProcessThread extends Thread {
        @Override
        public void run() {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(photoData, 0, photoData.length);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                Matrix matrix = new Matrix();
                // The bitmap is first rotated to the display orientation, then both axes are
                // halved. The vertical scale is negated for a front-facing camera, which flips the
                // rotated image top to bottom. Example: a 1920×1080 JPEG rotated by 90 and halved
                // becomes 540×960.
                matrix.postRotate(CameraUtils.getCameraDisplayOrientation(ICFaceDetectActivity.this, cameraId));
                matrix.postScale(0.5f, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -0.5f : 0.5f);
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return its source, so the old bitmap is recycled only when a
                // new one was made.
                if (rotateBitmap != bitmap) {
                    bitmap.recycle();
                }
                float width = rotateBitmap.getWidth();
                float height = rotateBitmap.getHeight();
                final float targetWidth = surfaceView.getWidth() * 0.5F;
                final float targetHeight = surfaceView.getHeight() * 0.5F;

                // The width expression reduces to the full width and the height to height × (1 −
                // dc / surfaceHeight), keeping the top part; e.g. surface height 2000, dc 200 and
                // bitmap height 960 keep 864 rows.
                final Bitmap cutBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, (int) (targetWidth * (width / targetWidth)), (int) ((targetHeight - getResources().getDimensionPixelSize(R.dimen.dc) * 0.5F) * (height / targetHeight)));
                if (rotateBitmap != cutBitmap) {
                    rotateBitmap.recycle();
                }
                PaperImageCache.setPhoto(cutBitmap);
                postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        processing = false;
                        hideLoading();
                        Intent intent = new Intent();
                        // The result carries no extras; the photo is read back from
                        // PaperImageCache.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });

            } catch (Exception e) {
                // On failure the trace is printed; no result is set and the activity is not
                // finished.
                e.printStackTrace();
            }
        }

    }
}
