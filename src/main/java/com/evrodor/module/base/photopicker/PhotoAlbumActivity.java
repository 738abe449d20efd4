/*
 * Reads device images from the MediaStore with two cursor loaders. One lists the photos of the
 * current album (bucketId, null for all) for the grid; the other builds the album list the first
 * time it is opened. Picking ends in one of three ways: finishWithPhotos returns a "photo_list"
 * extra, a crop returns a "photo" path, or a camera capture is routed to either path. Storage
 * access gates loading under request code 689, the camera under 123. The loader callbacks and UI
 * methods share the photos, albums, bucketId and firstPhotoPath fields.
 */
package com.evrodor.module.base.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.common.widget.dialog.AppSettingsDialog;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Lists device images by album; type 1 allows multi-select with preview, any other type crops one
 * tapped photo. Permission results arrive through onPermissionsGranted and onPermissionsDenied.
 */
public class PhotoAlbumActivity extends ActionBarActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Tells the CropActivity result apart in onActivityResult.
     */
    final int cropRequestCode = 6709;
    /**
     * Evaluates to 20003 and tells the camera capture result apart in onActivityResult.
     */
    final int cameraRequestCode = 10000 * 2 + 3;

    private RecyclerView albumList;
    private RecyclerView photoGrid;
    private TextView albumTitle;
    private TextView previewText;
    private ActionButton confirmButton;
    /**
     * onCreate replaces this with the "count" extra, defaulting to 1; a value of 0 lets
     * finishWithPhotos return an empty selection.
     */
    private int maxCount = 3;
    /**
     * onCreate sets this from the "type" extra, default 1; 1 selects multi-pick with preview,
     * anything else crops one tapped photo.
     */
    private int pickType = 1;
    /**
     * The loaded flags are reset in onCreateLoader and set after the first onLoadFinished, so a
     * repeated delivery from the same loader does not rebuild the lists.
     */
    private boolean albumsLoaded;
    private boolean photosLoaded;

    private List<PhotoItem> photos;
    private List<PhotoDirectory> albums;
    /**
     * Null means no album filter; otherwise it holds the bucket id that is placed unquoted into
     * the photo query's selection.
     */
    private String bucketId;
    private PhotoDirectoryAdapter albumAdapter;
    private PhotoGridAdapter photoAdapter;
    /**
     * Path of the first existing album cover found while scanning, handed to
     * PhotoDirectoryAdapter.
     */
    private String firstPhotoPath;
    /**
     * Kept between openCamera and onActivityResult so the captured image can be read, or the empty
     * entry deleted if capture is cancelled.
     */
    private Uri cameraUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pickType = this.getIntent().getIntExtra("type", 1);
        maxCount = this.getIntent().getIntExtra("count", 1);
        setContentView(R.layout.ci);
        setTitle("相册");

        albumList = findViewById(R.id.a40);
        albumList.setLayoutManager(new LinearLayoutManager(this));

        photoGrid = findViewById(R.id.a41);
        photoGrid.setLayoutManager(new GridLayoutManager(this, 3));

        albumTitle = findViewById(R.id.a3z);
        previewText = findViewById(R.id.a4w);

        albumTitle.setOnClickListener(this);

        // Only type 1 gets the preview link and the confirm button that returns the current
        // selection; other types hide the preview text with INVISIBLE, so its layout space stays.
        if (pickType == 1) {
            previewText.setOnClickListener(this);
            confirmButton = addButton(new ActionBarHost.ButtonConfig("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (photoAdapter != null) {
                        finishWithPhotos(photoAdapter.getSelectedPhotos());
                    }
                }
            }));
        } else {
            previewText.setVisibility(View.INVISIBLE);
        }
        // Loads photos at once if storage access is granted, otherwise asks for it first.
        loadPhotos();
        setStatusBarEnabled(true);
    }

    /**
     * Incremented per load because initLoader with an existing id reuses that loader, so a new id
     * (1, 2, 3, …) forces a fresh query with the current bucketId; the album loader uses id 0 and
     * never clashes.
     */
    int loaderId = 1;

    /**
     * EasyPermissions calls this method again once request 689 is granted.
     */
    @AfterPermissionGranted(689)
    public void loadPhotos() {
        if (EasyPermissions.hasPermissions(this, Permissions.storagePermissions())) {
            getSupportLoaderManager().initLoader(loaderId++, null, photoLoaderCallbacks);
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 689, Permissions.storagePermissions()).build());
        }
    }

    /**
     * The first open starts the album loader, whose onLoadFinished calls showAlbums; later opens
     * reuse the albums already built.
     */
    private void toggleAlbumList() {
        if (albums == null) {
            getSupportLoaderManager().initLoader(0, null, albumLoaderCallbacks);
        } else {
            showAlbums();
        }
    }

    /**
     * The adapter is created once, so later calls only reveal the list and the albums are not
     * rebuilt.
     */
    private void showAlbums() {
        showAlbumList();
        if (albumAdapter == null) {
            albumAdapter = new PhotoDirectoryAdapter(albums, firstPhotoPath);
            albumAdapter.setListener(album -> selectAlbum(album));
            albumList.setAdapter(albumAdapter);
        }
    }

    private void selectAlbum(PhotoDirectory album) {
        // The three checks treat the tapped album as the current one when both ids are null or
        // equal; then the list just closes, otherwise the filter, grid and title switch.
        if (bucketId == null && album.id == null || bucketId != null && bucketId.equals(album.id) || album.id != null && album.id.equals(bucketId)) {
            hideAlbumList();
        } else {
            bucketId = album.id;
            loadPhotos();
            hideAlbumList();
            albumTitle.setText(album.name);
        }
    }

    /**
     * Binds the loaded photos to the grid: the first load creates the adapter and its listener,
     * and later loads only replace its items.
     */
    private void dismissLoading() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoGridAdapter(photos, maxCount, pickType);
            photoAdapter.setListener(new PhotoGridAdapter.PhotoSelectionListener() {
                @Override
                public void onPhotoClick(PhotoItem photo) {
                    // A tapped photo opens the preview in multi-pick mode and goes straight to
                    // cropping otherwise.
                    if (pickType == 1) {
                        previewPhotos(photo);
                    } else {
                        cropPhoto(photo);
                    }
                }

                @Override
                public void onSelectionChanged(PhotoItem photo) {
                    if (pickType == 1) {
                        if (confirmButton != null) {
                            // With 2 selected and maxCount 3 the button reads "完成(2/3)".
                            confirmButton.setText(String.format(Locale.CHINESE, "完成(%d/%d)", photoAdapter.getSelectedCount(), maxCount));
                        }
                        // Shows "预览" with no number when nothing is selected and "预览2" with two
                        // selected.
                        previewText.setText(String.format("预览%s", photoAdapter.getSelectedCount() == 0 ? "" : photoAdapter.getSelectedCount()));
                    }
                }

                @Override
                public void onCameraClick() {
                    openCamera();
                }
            });
            photoGrid.setAdapter(photoAdapter);
        } else {
            photoAdapter.setItems(photos);
        }
    }


    LoaderManager.LoaderCallbacks<Cursor> albumLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            albumsLoaded = false;
            // Rows come sorted by album name and then newest first, so the first row seen for each
            // bucket is its most recently modified image, which becomes the cover.
            return new CursorLoader(getApplicationContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (!albumsLoaded) {
                albums = new ArrayList<>();
                List<Integer> bucketIdList = new ArrayList<>();
                if (data != null) {
                    try {
                        if (!data.isClosed() && data.getCount() > 0) {
                            // Rewinds to before the first row so the loop reads every row even if
                            // the cursor was moved before.
                            data.moveToPosition(-1);
                            while (data.moveToNext()) {
                                int id = data.getInt(data.getColumnIndex((MediaStore.Images.Media.BUCKET_ID)));
                                // Only the first, newest row of each bucket is processed; later
                                // rows of the same bucket are skipped.
                                if (bucketIdList.contains(id)) {
                                    continue;
                                }
                                bucketIdList.add(id);
                                String cover = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                                File coverFile = new File(cover);
                                if (coverFile.exists()) {
                                    // Takes the first cover that exists on disk, in album-name
                                    // order.
                                    if (firstPhotoPath == null) {
                                        firstPhotoPath = cover;
                                    }
                                }
                                int count = 0;
                                String title = cover;
                                // The album's directory is the cover path up to its last slash:
                                // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM"; with no slash past
                                // position 0 the whole path stays.
                                int lastIndex = cover.lastIndexOf('/');
                                if (lastIndex > 0) {
                                    title = cover.substring(0, lastIndex);
                                }
                                File titleDir = new File(title);
                                // The count comes from the file system, not the MediaStore, and
                                // includes only files ending in lower-case .jpg, .jpeg, .png or
                                // .gif, so "A.JPG" is not counted.
                                if (titleDir.exists() && titleDir.isDirectory() && titleDir.listFiles() != null) {

                                    File[] files = titleDir.listFiles(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String name) {
                                            return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif");
                                        }
                                    });

                                    for (File file : files) {
                                        if (file.exists() && file.isFile()) {
                                            count++;
                                        }
                                    }
                                }
                                // Albums whose directory holds no matching file are left out of
                                // the list.
                                if (count <= 0) continue;
                                PhotoDirectory directory = new PhotoDirectory();
                                directory.id = String.valueOf(id);
                                String name = data.getString((data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
                                directory.name = name;
                                directory.title = title;
                                directory.path = cover;
                                directory.count = count;
                                albums.add(directory);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showAlbums();
                albumsLoaded = true;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    LoaderManager.LoaderCallbacks<Cursor> photoLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            photosLoaded = false;
            // Fetches only file paths, filtered by the selected bucket when there is one, newest
            // first.
            CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA}, bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=" + bucketId, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (!photosLoaded) {
                photos = new ArrayList<>();
                if (data != null) {
                    try {
                        if (!data.isClosed() && data.getCount() > 0) {
                            data.moveToPosition(-1);
                            while (data.moveToNext()) {
                                String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                                // Rows without a path, or whose file no longer exists, are
                                // skipped.
                                if (path != null && new File(path).exists()) {
                                    PhotoItem photo = new PhotoItem();
                                    photo.path = path;
                                    photos.add(photo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dismissLoading();
                photosLoaded = true;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == cropRequestCode) {
            // The path is read only on RESULT_OK, since a cancelled crop may bring no data. A null
            // path leaves this screen open for another pick. A path whose file is missing finishes
            // with no result set.
            String path = resultCode == RESULT_OK ? data.getStringExtra(CropActivity.Extras.DEST_KEY) : null;
            if (path != null) {
                File photo = new File(path);
                if (photo.exists() && photo.isFile()) {
                    Intent intent = new Intent();
                    intent.putExtra("photo", photo.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }else if (requestCode == cameraRequestCode) {
            if (resultCode == RESULT_OK) {
                if (cameraUri != null) {
                    PhotoItem photoItem = new PhotoItem();
                    // The capture's file path is resolved from the Uri created in openCamera, then
                    // returned directly in multi-pick mode or sent to cropping otherwise.
                    photoItem.path = ImageUtils.getPathFromUri(this, cameraUri);
                    if (pickType == 1) {
                        ArrayList<PhotoItem> photoItems = new ArrayList<>();
                        photoItems.add(photoItem);
                        finishWithPhotos(photoItems);
                    } else {
                        cropPhoto(photoItem);
                    }
                } else {
                    Toast.makeText(this, "图片缓存失败,请重新拍摄", Toast.LENGTH_SHORT).show();
                }

            } else if (cameraUri != null) {
                // A cancelled capture still leaves the pre-created gallery entry, so it is deleted
                // here.
                getContentResolver().delete(cameraUri, null, null);
            }
        } else if (requestCode == 689) {
            // Request 689 also comes back from the settings dialog built in onPermissionsDenied;
            // photos load if storage access is now granted.
            if (EasyPermissions.hasPermissions(this, Permissions.storagePermissions())) {
                getSupportLoaderManager().initLoader(loaderId++, null, photoLoaderCallbacks);
            }
        } else {
            // Any other request code closes this screen.
            finish();
        }
    }


    @AfterPermissionGranted(123)
    private void openCamera() {
        // With the camera granted, the capture app is told to write into a newly created gallery
        // Uri; if no app handles the intent nothing starts. Otherwise request 123 is made, and
        // this method reruns once it is granted.
        if (EasyPermissions.hasPermissions(this, new String[]{"android.permission.CAMERA"})) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
            cameraUri = ImageUtils.createGalleryUri(this);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, cameraRequestCode);
            }
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 123, new String[]{"android.permission.CAMERA"}).build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and reruns the matching @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 689) {
            // When either storage permission can no longer show a rationale, a settings dialog is
            // offered; cancelling it closes this screen, while confirming leaves the recheck to
            // onActivityResult under 689.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE") || !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                new AppSettingsDialog.SettingsDialogBuilder(this)
                        .setMessage(R.string.nz)
                        .setRequestCode(689)
                        .setCallback(new AppSettingsDialog.SettingsCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {
                                finish();
                            }
                        })
                        .build().show();
            }
        } else if (requestCode == 123) {
            // A permanently denied camera only gets a settings dialog; this screen stays open.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                new AppSettingsDialog.SettingsDialogBuilder(this)
                        .setMessage(R.string.nw)
                        .build().show();
            }
        }
    }


    private void previewPhotos(PhotoItem photo) {
        // The tapped photo, if any, comes first, followed by every selected photo; the preview
        // opens at index 0, and an empty list only shows a toast.
        ArrayList<String> photos = new ArrayList<>(1);
        if (photo != null) {
            photos.add(photo.path);
        }
        if (photoAdapter != null) {
            for (PhotoItem p : photoAdapter.getSelectedPhotos()) {
                photos.add(p.path);
            }
        }
        if (photos.size() > 0) {
            PhotoPreviewActivity.startPreview(this, photos, 0);
        } else {
            showSelectPhotoToast();
        }
    }

    private void cropPhoto(PhotoItem photoItem) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra(CropActivity.Extras.SOURCE_KEY, photoItem.path);
        // The cropped path comes back through onActivityResult under cropRequestCode.
        startActivityForResult(intent, cropRequestCode);
    }

    private void showAlbumList() {
        albumList.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.y);
        albumList.startAnimation(animation);
    }

    private void hideAlbumList() {
        albumList.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.z);
        albumList.startAnimation(animation);
    }

    private void finishWithPhotos(ArrayList<PhotoItem> photos) {

        // With maxCount 0, an empty or null selection is still returned; otherwise an empty one
        // only shows the toast.
        if (maxCount != 0 && (photos == null || photos.size() == 0)) {
            showSelectPhotoToast();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("photo_list", photos);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album list before leaving the screen.
        if (albumList.getVisibility() == View.VISIBLE) {
            hideAlbumList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == albumTitle.getId()) {
            if (albumList.getVisibility() == View.VISIBLE) {
                hideAlbumList();
            } else {
                toggleAlbumList();
            }
        } else if (v.getId() == previewText.getId()) {
            // Passing null previews only the selected photos.
            previewPhotos(null);
        }
    }

    private void showSelectPhotoToast() {
        Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
    }
}
