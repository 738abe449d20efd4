package com.evrodor.module.base.photopicker;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.lyft.android.scissors.CropView;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.io.File;

/**
 * Shows the image from SOURCE_KEY for cropping and returns the written file path under DEST_KEY
 * with RESULT_OK.
 */
public class CropActivity extends BaseActivity implements View.OnClickListener {

    public interface Extras {
        String SOURCE_KEY = "source";
        String DEST_KEY = "dest";
    }

    CropView cropView;

    private String sourcePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base activity applies it while building the window.
        setNoStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av);
        cropView = findViewById(R.id.kb);
        sourcePath = getIntent().getStringExtra(Extras.SOURCE_KEY);
        cropView.extensions().load(sourcePath);
        // Starts at 0 and is animated to 1 after a 300 ms delay over 500 ms.
        cropView.setViewportRatio(0);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = ((Float) animation.getAnimatedValue());
                cropView.setViewportRatio(val);
            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.setStartDelay(300);
        valueAnimator.start();
        findViewById(R.id.ka).setOnClickListener(this);
        findViewById(R.id.ec).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ka) {
            showLoading();
            final File cropFile = createCropFile();
            // Writing the cropped bitmap runs off the UI thread; the result goes back through
            // postRunnable so hideLoading and finish run on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    cropView.extensions().crop().quality(90).format(Bitmap.CompressFormat.PNG).into(cropFile);
                    postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            returnResult(cropFile.getAbsolutePath());
                        }
                    });
                }
            }.start();
        } else if (v.getId() == R.id.ec) {
            finish();
        }
    }


    /**
     * Always the same cache file, so each crop replaces the previous one; parent folders are
     * created when absent.
     */
    private File createCropFile() {
        File dest = new File(YeemiaoApp.getInstance().getAppCacheDir(), "crop_photo_temp.jpg");
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        if (dest.isFile() && dest.exists()) {
            dest.delete();
        }
        return dest;
    }

    private void returnResult(String path) {
        setResult(RESULT_OK, new Intent().putExtra(Extras.DEST_KEY, path));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because onDestroy can run without onCreate having set cropView.
        if (cropView != null) {
            cropView.a();
        }
    }

}
