/*
 * Full-screen photo capture built on the legacy Camera API, which writes a JPEG to the Uri given
 * in the "output" extra. The SurfaceHolder callbacks own the camera: surfaceCreated opens it,
 * surfaceChanged sets sizes, focus and orientation and starts the preview, and surfaceDestroyed
 * releases it. A shutter tap autofocuses and captures into pictureData, stops the preview and
 * swaps the buttons to retake and confirm. Confirm rotates, scales, crops and saves the image on a
 * background thread, then finishes with RESULT_OK. Switching cameras stores the next id and
 * recreates the activity, and the id is carried across through the saved state.
 */
package com.evrodor.module.base.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.CameraErrorLogger;
import com.evrodor.module.base.camera.CameraUtils;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.paper.tracking.OperationLog;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.util.List;

public final class SimpleCameraActivity extends BaseActivity implements
        SurfaceHolder.Callback, View.OnClickListener {
    public static final String TAG = SimpleCameraActivity.class.getSimpleName();
    // 最多能识别的人脸数
    private static final int MAX_FACES = 10;
    // 图片输出
    private Uri outputUri;
    /**
     * Prevents a second save from starting while one is running; it is reset after both success
     * and failure.
     */
    private boolean saving;
    // 快门
    private View shutterButtonLeft;
    private View shutterButtonRight;
    // 重拍
    private View retakeButton;
    // 关闭
    private View closeButton;
    // 翻转
    private View switchCameraButton;
    // 完成
    private View confirmButton;
    private SurfaceView surfaceView;
    // 选择拍照的摄像头
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * True between startPreview and the stop of the preview; the shutter is ignored while it is
     * false.
     */
    private boolean previewing;
    // 拍照对焦
    private boolean focusing;
    // 摄像头数量
    private int cameraCount;
    private Camera camera;
    private final CameraErrorLogger errorCallback = new CameraErrorLogger();
    // 显示的旋转角度
    private int displayRotation;

    private int displayOrientation;
    private String cameraIdKey = "camera";

    // 从相机返回的数据
    private byte[] pictureData;
    // 人脸识别
    private FaceDetector faceDetector;
    /**
     * Width for the face detector, picked in updatePreviewSize from the preview width.
     */
    private int faceWidth;
    private int faceHeight;

    private int previewWidth;
    private int previewHeight;
    private String code;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.db);
        outputUri = getIntent().getParcelableExtra("output");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        code = getIntent().getStringExtra("code");
        // The code extra is the id of this page event and is also sent with the retake event.
        trackEvent("zqtys_photograph_v", code, null);
        shutterButtonLeft = findViewById(R.id.a32);
        shutterButtonRight = findViewById(R.id.a33);
        closeButton = findViewById(R.id.ed);
        retakeButton = findViewById(R.id.a9v);
        switchCameraButton = findViewById(R.id.aeq);
        confirmButton = findViewById(R.id.oq);

        BubbleDrawable.apply(shutterButtonLeft, 0x4CFFFFFF, 0, 0);
        BubbleDrawable.apply(shutterButtonRight, Color.WHITE, 0, 0);

        shutterButtonLeft.setOnClickListener(this);
        shutterButtonRight.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.aen);

        // Restores the camera chosen before recreate(); a bundle without the key yields 0.
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt(cameraIdKey, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a33:
            case R.id.a32:
                // Taps are ignored while a capture is focusing or the preview is stopped, so
                // repeated taps cannot start overlapping captures.
                if (!focusing && previewing) {
                    takePicture();
                }
                break;
            case R.id.ed:
                finish();
                break;
            case R.id.a9v:
                AnalyticsTracker.onEvent("e0469");
                Analytics.trackEventWithValue("zqtys_re-photograph_c",code);
                // Restores the shooting controls and restarts the preview; pictureData keeps the
                // old frame until the next capture replaces it.
                retakeButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);
                shutterButtonLeft.setVisibility(View.VISIBLE);
                shutterButtonRight.setVisibility(View.VISIBLE);
                startPreview();
                break;
            case R.id.aeq:
                // Cycles through camera indexes; with two cameras, 1 becomes 0 and 0 becomes 1.
                // recreate tears the camera down and reopens it through the surface callbacks, and
                // onSaveInstanceState carries the new id across.
                cameraId = (cameraId + 1) % cameraCount;
                recreate();
                break;
            case R.id.oq:
                // Only one save runs at a time, and only after a picture has been taken.
                if (!saving && pictureData != null) {
                    saving = true;
                    showLoading();
                    new PictureSaveThread().start();
                    OperationLog.getInstance().record("完成");
                }
                break;
        }
    }

    /**
     * Decoding and writing happen off the main thread, and UI updates come back through
     * postRunnable.
     */
    private class PictureSaveThread extends Thread {
        @Override
        public void run() {
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);

                Matrix matrix = new Matrix();
                int orientation = CameraUtils.getCameraDisplayOrientation(SimpleCameraActivity.this, cameraId);
                // Rotates the JPEG to the display orientation and then halves both sides. For the
                // front camera the y scale is negated, which mirrors the rotated image top to
                // bottom.
                matrix.postRotate(orientation);
                float scale = 0.5f;
                matrix.postScale(scale, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -scale : scale);
                Bitmap transform = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return its source unchanged, so the source is recycled only
                // when a new bitmap was made.
                if (transform != bitmap) {
                    bitmap.recycle();
                }

                float tw = transform.getWidth();
                float th = transform.getHeight();

                float width = surfaceView.getWidth() * scale;
                float height = surfaceView.getHeight() * scale;

                // Traced through, width ends equal to tw and height to th * (surfaceHeight -
                // spacer) / surfaceHeight. For example, th 1500, surface height 2000 and spacer
                // 400 keep the full width and the top 1200 rows.
                width *= tw / width;
                height = (height - getResources().getDimensionPixelSize(R.dimen.dc) * scale) * (th / height);

                Bitmap crop = Bitmap.createBitmap(transform, 0, 0, (int) width, (int) height);
                if (transform != crop) {
                    transform.recycle();
                }

                // A Uri with the media authority is written through the Uri-based helper; any
                // other Uri is treated as a file path.
                if ("media".equals(outputUri.getAuthority())) {
                    ImageUtils.saveBitmapToUri(SimpleCameraActivity.this, outputUri, crop);
                } else {
                    FileUtils.saveBitmap(crop, new File(outputUri.getPath()));
                }

                crop.recycle();
                postRunnable(() -> onPhotoSaved());
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the saving flag and the loading indicator are reset so confirm can be
                // tapped again; no result is set.
                postRunnable(() -> {
                    saving = false;
                    hideLoading();
                });
            }
        }

        private void onPhotoSaved() {
            saving = false;
            hideLoading();
            // The result intent carries no data; the caller reads the image from the output Uri it
            // supplied.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Registering here ties opening and releasing the camera to the surface lifecycle.
        SurfaceHolder holder = surfaceView.getHolder();
        // 监听surfaceView
        holder.addCallback(this);
        holder.setFormat(ImageFormat.NV21);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Restarts the preview if a camera is still held. When camera is null this does nothing,
        // and surfaceChanged starts the preview once the surface is ready.
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Stops the preview but keeps the camera; release happens only in surfaceDestroyed.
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

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only a cameraId of zero is redirected, to a back-facing index; any other stored id is
        // opened as it is.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && cameraId == 0) {
                cameraId = i;
            }
        }

        // 打开摄像头
        try {
            // If open throws, camera stays null, and the failure of setPreviewDisplay below is
            // caught and logged.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Camera.getCameraInfo(cameraId, info);
        try {
            // 这个方法是服务于surfaceView，设置显示图像
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (Exception e) {
            Log.e(TAG, "Could not preview the image.", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        // The preview is stopped before the parameters change and started again after. Any failure
        // in this sequence shows a toast instead of crashing.
        try {
            // 如果预览正在进行中，停止预览
            dismissLoading();
            // 相机参数设置
            setupParameters(width, height);
            // 横竖屏
            configureDisplayOrientation();
            // 错误监听
            bindErrorCallback();
            // The detector height keeps the preview's aspect ratio. A 1920x1080 preview gives a
            // ratio of 0.5625, so with faceWidth 360 the detector is 360x202.
            float ratio = (float) previewHeight / previewWidth;
            faceDetector = new FaceDetector(faceWidth, (int) (faceWidth * ratio), MAX_FACES);
            // 设置完参数后，再适用startPreview
            startPreview();
        } catch (Exception e) {
            ToastUtils.showToast("获取相机失败，请退出重试!");
        }
    }

    private void bindErrorCallback() {
        camera.setErrorCallback(errorCallback);
    }

    private void configureDisplayOrientation() {
        displayRotation = CameraUtils.getDisplayRotation(this);
        // Combines the display rotation with the selected camera so the preview appears upright.
        displayOrientation = CameraUtils.getCameraRotation(displayRotation, cameraId);
        camera.setDisplayOrientation(displayOrientation);
    }

    private void setupParameters(int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        // Uses the first picture size in the driver's supported list, at JPEG quality 85.
        parameters.setPictureSize(pictureSizes.get(0).width, pictureSizes.get(0).height);
        parameters.setJpegQuality(85);
        // 设置相机预览大小
        updatePreviewSize(parameters, width, height);
        // 自动对焦
        setContinuousFocus(parameters);
        camera.setParameters(parameters);
    }

    private void updatePreviewSize(Camera.Parameters parameters, int width, int height) {
        // 获取与指定宽高相等或最接近的尺寸
        Camera.Size s = CameraUtils.getOptimalSize(this, parameters.getSupportedPreviewSizes(), (float) width / height);
        // Without a supported match, the surface size is recorded and the camera keeps its default
        // preview size.
        if (s == null) {
            previewWidth = width;
            previewHeight = height;
        } else {
            previewWidth = s.width;
            previewHeight = s.height;
            parameters.setPreviewSize(s.width, s.height);
        }
        Log.e(TAG, "previewWidth" + previewWidth);
        Log.e(TAG, "previewHeight" + previewHeight);
        // Bands on a quarter of the preview width. A width of 1920 gives 480 and picks 360; 1280
        // gives 320, which is not above 320, so 240 is picked; 640 gives 160 and falls through to
        // 160.
        if (previewWidth / 4 > 360) {
            faceWidth = 360;
            faceHeight = 270;
        } else if (previewWidth / 4 > 320) {
            faceWidth = 320;
            faceHeight = 240;
        } else if (previewWidth / 4 > 240) {
            faceWidth = 240;
            faceHeight = 160;
        } else {
            faceWidth = 160;
            faceHeight = 120;
        }
    }

    private void setContinuousFocus(Camera.Parameters parameters) {
        List<String> allFocusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only where supported; otherwise the camera's default
        // focus mode stays.
        if (allFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    private void startPreview() {
        if (camera != null) {
            camera.startPreview();
            previewing = true;
            // Clearing focusing here means restarting the preview re-enables the shutter even if a
            // capture never returned.
            focusing = false;
        }
    }

    /**
     * Stops the camera preview, not a loading view; it is a no-op once the camera has been
     * released.
     */
    private void dismissLoading() {
        if (camera != null) {
            camera.stopPreview();
            previewing = false;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // 释放相机
            camera.setPreviewCallbackWithBuffer(null);
            camera.setErrorCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        if (camera != null) {
            OperationLog.getInstance().record("拍照");
            // Set before autofocus so that shutter taps during focus and capture are ignored.
            focusing = true;
            // 摄像头自动调焦
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // focusing is true from the shutter tap until the picture arrives or the
                    // preview restarts.
                    if (success) {
                        // The picture is taken whether focus succeeded or failed.
                        SimpleCameraActivity.this.camera.cancelAutoFocus();
                    }
                    // Only the JPEG callback is supplied; raw and postview data are not requested.
                    SimpleCameraActivity.this.camera.takePicture(new Camera.ShutterCallback() {
                        @Override
                        public void onShutter() {
                        }
                    }, null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            // Keeps the encoded JPEG for the save thread, shows retake and confirm
                            // in place of the shooting controls, and marks the preview stopped.
                            pictureData = data;
                            retakeButton.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.GONE);
                            confirmButton.setVisibility(View.VISIBLE);
                            switchCameraButton.setVisibility(View.GONE);
                            shutterButtonLeft.setVisibility(View.GONE);
                            shutterButtonRight.setVisibility(View.GONE);
                            focusing = false;
                            dismissLoading();
                        }
                    });
                }
            });
        }
    }
}
