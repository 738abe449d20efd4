/*
 * Full-screen pager that previews a list of pictures given as local paths or http URLs. Local
 * files are decoded on a background thread at screen size and turned by their EXIF rotation.
 * Remote images are loaded through Glide as capped-size thumbnails, and a long press on one offers
 * to save it once storage permission is held. In deletable mode an action bar with a delete button
 * removes pages from the list, and going back returns the removed paths to the caller. The top
 * counter shows position over total unless a title was supplied.
 */
package com.evrodor.module.base.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.OnViewTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.rey.material.widget.ProgressView;
import com.evrodor.common.util.BitmapUtils;
import com.evrodor.common.util.ImageUrlUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.HackyViewPager;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhotoPreviewActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener, EasyPermissions.PermissionCallbacks {
    /**
     * Used only for deletable previews, where the caller reads list_deleted from the result.
     */
    public static final int REQUEST_CODE_PREVIEW = 12345;
    private TextView counterView;
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;

    /**
     * Shared with the adapter and shrunk by the delete button; may be null when the extra is
     * missing, which getCount and updateTitle count as 0.
     */
    private List<String> picList;
    /**
     * Index of the page shown; kept in step by onPageSelected and used for the counter.
     */
    private int currentIndex;
    private boolean deletable = false;
    private String title;
    /**
     * -1 means no custom error image, so the layout's own image stays in the error view.
     */
    private int errorDrawableRes = -1;
    /**
     * Screen size filled in onCreate; caps the size requested for remote thumbnails.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Paths removed by the delete button, returned as list_deleted from onBackPressed.
     */
    private ArrayList<String> deletedList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setNoStatusBar(true);
        super.onCreate(savedInstanceState);


        Intent intent = getIntent();
        picList = intent.getStringArrayListExtra("pic_list");
        currentIndex = intent.getIntExtra("pic_index", 0);
        deletable = intent.getBooleanExtra("pic_deleteable", false);
        title = intent.getStringExtra("title");
        errorDrawableRes = intent.getIntExtra("errorDrawable", -1);

        setContentView(R.layout.cj);
        // Without delete rights there is no top bar at all; with them the bar gets a title, a
        // delete button and a back action.
        if (!deletable) {
            actionBarHost.hideTopBar();
        } else {
            setupActionBar();
        }

        counterView = (TextView) findViewById(R.id.ajk);
        viewPager = (HackyViewPager) findViewById(R.id.aox);

        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // The start page is set before the listener is added, so the first counter text comes from
        // the updateTitle call at the end of onCreate, not from onPageSelected.
        viewPager.setCurrentItem(currentIndex);
        viewPager.addOnPageChangeListener(this);

        // Restores the lock state stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            ((HackyViewPager) viewPager).setLocked(isLocked);
        }

        // Read through the application's window service; if the service is missing, the metrics
        // stay at their defaults.
        WindowManager wm = (WindowManager) YeemiaoApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        updateTitle();
        setStatusBarEnabled(true);
    }

    private void setupActionBar() {
        setTitle("预览");
        addButton(new ActionBarHost.ButtonConfig(getString(R.string.es), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the page on screen: its path moves to deletedList, and because
                // getItemPosition returns POSITION_NONE the pager rebuilds its pages from the
                // shorter list.
                int index = viewPager.getCurrentItem();
                // An index past the end of the list is ignored.
                if (picList.size() > index) {
                    String path = picList.remove(index);
                    deletedList.add(path);
                    adapter.notifyDataSetChanged();
                    // Deleting the last picture closes the screen through onBackPressed, so the
                    // deleted list is still returned.
                    if (adapter.getCount() == 0) {
                        onBackPressed();
                    }
                }
            }
        }));

        setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    protected void updateTitle() {
        if (title == null) {
            // For example, currentIndex 0 with 5 pictures gives 1/5.
            counterView.setText(String.format(Locale.CHINESE, "%1$d/%2$d", currentIndex + 1, picList != null ? picList.size() : 0));
        } else {
            counterView.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // Only a deletable preview sets a result; others just finish.
        if (deletable) {
            Intent data = new Intent();
            data.putStringArrayListExtra("list_deleted", deletedList);
            setResult(RESULT_OK, data);
        }

        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        this.currentIndex = position;
        updateTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and any method annotated with the matching request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // 689 is the request code of the save-image request; every storage permission is checked
        // again before saving.
        if (requestCode == 689 && EasyPermissions.hasPermissions(this, Permissions.storagePermissions())) {
            adapter.saveImage();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // While the rationale can still be shown for both read and write storage, nothing more is
        // done.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        // the permission can no longer be requested, so point the user to the app settings
        if (requestCode == 689) {
            new AppSettingsDialog.SettingsDialogBuilder(this).setMessage(R.string.nz).setRequestCode(689).build().show();
            return;
        }
    }

    private boolean canLockPager() {
        // Locking needs the pager to be a HackyViewPager.
        return viewPager != null && viewPager instanceof HackyViewPager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (canLockPager()) {
            // Saved here and read back in onCreate under the same isLocked key.
            outState.putBoolean("isLocked", ((HackyViewPager) viewPager).isLocked());
        }
        super.onSaveInstanceState(outState);
    }

    public static void startPreview(Activity activity, ArrayList<String> pictures, String title, int index, boolean deletable, int errorDrawable) {
        // A null or empty list starts nothing.
        if (pictures == null || pictures.size() == 0) {
            return;
        }
        Intent i = new Intent(activity, PhotoPreviewActivity.class);
        i.putExtra("pic_index", index);
        i.putStringArrayListExtra("pic_list", pictures);
        i.putExtra("pic_deleteable", deletable);
        i.putExtra("title", title);
        i.putExtra("errorDrawable", errorDrawable);

        // Only a deletable preview is started for a result, under REQUEST_CODE_PREVIEW.
        if (deletable) {
            activity.startActivityForResult(i, REQUEST_CODE_PREVIEW);
        } else {
            activity.startActivity(i);
        }
    }

    public static void startPreview(Activity activity, ArrayList<String> pictures, int index) {
        // Defaults: no title, so the counter shows; not deletable; -1 for no error drawable.
        startPreview(activity, pictures, null, index, false, -1);
    }


    /**
     * Same as the full form with deletion turned off.
     */
    public static void startPreview(Activity activity, ArrayList<String> pictures, String title, int index, int errorDrawable) {
        startPreview(activity, pictures, title, index, false, errorDrawable);
    }

    public class PhotoPagerAdapter extends PagerAdapter implements View.OnLongClickListener, OnViewTapListener {
        /**
         * Image chosen by the last long press; saveImage reads it, possibly later, after
         * permission is granted.
         */
        private ImageView currentImage;

        @Override
        public int getCount() {
            // Read live from picList, so deletions change the count at once.
            return picList != null ? picList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        // pages are rebuilt after a picture has been deleted
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself, which isViewFromObject matches by identity.
            return createPageView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPageView(ViewGroup container, int position) {
            // Inflated without attaching, then added to the container by hand so the page is in
            // place before loading starts.
            View view = LayoutInflater.from(PhotoPreviewActivity.this).inflate(R.layout.pb, container, false);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.a42);
            final ProgressView progress = (ProgressView) view.findViewById(R.id.y6);
            final ImageView errorView = (ImageView) view.findViewById(R.id.n6);
            container.addView(view);

            final String url = picList.get(position);

            // Anything not starting with http counts as a local path; https URLs also start with
            // http and take the Glide branch.
            if (!url.startsWith("http")) {
                errorView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                // Shows progress until the decoded bitmap arrives.
                photoView.setVisibility(View.INVISIBLE);

                new Thread() {
                    @Override
                    public void run() {
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        WindowManager wm = (WindowManager) YeemiaoApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
                        if (wm != null) {
                            wm.getDefaultDisplay().getMetrics(outMetrics);
                        }
                        // Decoded at about screen size in RGB_565, then turned by the file's EXIF
                        // rotation.
                        final Bitmap bitmap = BitmapUtils.decodeSampledFile(url, outMetrics.widthPixels, outMetrics.heightPixels, Bitmap.Config.RGB_565);
                        final Bitmap bitmapFix = ImageUtils.rotateBitmap(bitmap, ImageUtils.getExifRotation(url));

                        // The finished bitmap and the visibility changes are handed to
                        // postRunnable to update this page's views.
                        postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                errorView.setVisibility(View.GONE);
                                progress.setVisibility(View.GONE);
                                photoView.setVisibility(View.VISIBLE);

                                photoView.setImageBitmap(bitmapFix);
                            }
                        });
                    }
                }.start();
            } else {
                // Only remote pictures get the long-press save offer.
                photoView.setOnLongClickListener(this);

                // Skips the memory cache, crops to center and asks for a thumbnail capped at 720
                // by 1280, e.g. a 1080 by 2340 screen asks for 720 by 1280 and a 480 by 800 screen
                // for 480 by 800.
                Glide.with(PhotoPreviewActivity.this).asBitmap()
                        .apply(new RequestOptions().skipMemoryCache(true).centerCrop())
                        .load(ImageUrlUtils.scaleThumbnail(url, Math.min(720, displayMetrics.widthPixels),
                                Math.min(1280, displayMetrics.heightPixels)))
                        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadStarted(Drawable drawable) {
                        super.onLoadStarted(drawable);
                        errorView.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        progress.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        photoView.setVisibility(View.INVISIBLE);
                        // A custom error image is used only when one was passed in; tapping the
                        // error view closes the screen.
                        if (errorDrawableRes != -1) {
                            errorView.setImageDrawable(getResources().getDrawable(errorDrawableRes));
                        }
                        errorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        progress.setVisibility(View.GONE);
                        errorView.setVisibility(View.GONE);
                        photoView.setVisibility(View.VISIBLE);
                        photoView.setImageBitmap(bitmap);
                    }
                });
            }

            // A tap on any page closes the preview through onBackPressed, so a deletable preview
            // still returns its deleted list.
            photoView.setOnViewTapListener(this);
            return view;
        }

        @Override
        public void onViewTap(View view, float x, float y) {
            onBackPressed();
        }


        @Override
        public boolean onLongClick(View v) {
            currentImage = (ImageView) v;
            // A long press before the image has loaded is not consumed and shows no dialog.
            if (currentImage.getDrawable() == null) {
                return false;
            }
            IconTextDialog.present(PhotoPreviewActivity.this, "保存图片到本地", "确定", "取消", new DialogListener.DialogCallback() {
                @Override
                public boolean onConfirm() {
                    // Saving starts only after the user confirms the dialog.
                    saveImage();
                    return super.onConfirm();
                }
            });
            return true;
        }

        /**
         * The annotation lets EasyPermissions call this again once request 689 is granted.
         */
        @AfterPermissionGranted(689)
        private void saveImage() {
            if (EasyPermissions.hasPermissions(PhotoPreviewActivity.this, Permissions.storagePermissions())) {
                // The cast holds because images are shown with setImageBitmap, which gives a
                // BitmapDrawable.
                ImageUtils.saveBitmapAsync(PhotoPreviewActivity.this, ((BitmapDrawable) currentImage.getDrawable()).getBitmap(), false);
            } else {
                // Without permission, request 689 is made instead and saving waits for the grant
                // callbacks.
                EasyPermissions.requestPermissions(new PermissionRequest.Builder(PhotoPreviewActivity.this, 689, Permissions.storagePermissions()).build());
            }
        }
    }
}
