/*
 * Lets the user crop an image whose path arrives in the SOURCE extra, and returns the saved crop's
 * path in the DEST extra with RESULT_OK. onCreate loads the image into the crop view. Just before
 * the first draw, it animates the view's viewportRatio from 0 to 1 and makes the crop button
 * visible when that animation ends. Pressing the crop button writes the crop on a worker thread to
 * a fixed file in the app cache folder, then posts back to return the result. The back button
 * finishes without setting a result.
 */
package com.evrodor.yeemiao.ui.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lyft.android.scissors.CropView;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.util.StatusBarUtils;

import java.io.File;

public class CropActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys: SOURCE carries the path of the image to crop, and DEST the path of the
     * written crop.
     */
    public interface Extra {
        String SOURCE = "source";
        String DEST = "dest";
    }

    @BindView(R.id.crop_view)
    CropView cropView;

    @BindView(R.id.crop_fab)
    View cropBtn;


    private String sourcePath;

    /**
     * Only onAnimationEnd acts, making the crop button visible once the viewport animation
     * finishes.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            cropBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop);
        ButterKnife.bind(this);
        StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.black));

        sourcePath = getIntent().getStringExtra(Extra.SOURCE);
        cropView.extensions().load(sourcePath);

        cropView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so the animation starts only once, on the
                // first pre-draw pass after layout.
                cropView.getViewTreeObserver().removeOnPreDrawListener(this);
                // ObjectAnimator reaches viewportRatio through its setter by name and moves it
                // from 0 to 1.0 over 500 ms, after a 300 ms start delay.
                ObjectAnimator animator = ObjectAnimator
                        .ofFloat(cropView, "viewportRatio", 0, 1.0f)
                        .setDuration(500);
                animator.addListener(animatorListener);
                animator.setStartDelay(300);
                animator.start();
                return true;
            }
        });

    }

    @OnClick({R.id.crop_fab, R.id.back})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                this.finish();
                break;
            }
            case R.id.crop_fab: {
                showLoadingDialog();
                // The destination is chosen, and any previous crop deleted, on the UI thread
                // before the worker starts.
                final File croppedFile = getPhotoCropFile();
                // Cropping and writing the file happen on a new thread; dismissing the dialog and
                // returning the result are handed to post afterwards.
                new Thread() {
                    @Override
                    public void run() {
                        cropView.extensions()
                                .crop()
                                .quality(90)
                                .format(Bitmap.CompressFormat.PNG)
                                .into(croppedFile);
                        CropActivity.this.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                CropActivity.this.setResultUri(croppedFile.getAbsolutePath());
                            }
                        });
                    }
                }.start();
                break;
            }
        }
    }


    /**
     * Returns one fixed file name in the app cache folder, creating the folder if it is absent and
     * deleting any earlier crop there, so repeated crops reuse the same path.
     */
    private File getPhotoCropFile() {
        File dest = new File(YeemiaoApp.getInstance().getCacheFolder()
                , "crop_photo_temp.jpg");
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        if (dest.isFile() && dest.exists()) {
            dest.delete();
        }
        return dest;
    }

    /**
     * Sends the crop path back under DEST with RESULT_OK and closes the screen.
     */
    private void setResultUri(String uri) {
        this.setResult(RESULT_OK, new Intent().putExtra(Extra.DEST, uri));
        this.finish();
    }


}
