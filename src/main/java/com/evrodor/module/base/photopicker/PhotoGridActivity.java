/*
 * Lets the user pick images from the device's external image store, either several to return as a
 * list or a single one that goes through a cropping screen first. onCreate reads the mode and
 * maximum count from the launching intent and starts a photo load. Two cursor-loader callback
 * objects fill the shared photos and directories lists, and showPhotos and showDirectories bind
 * those lists to the grid and the directory list. Choosing a directory stores its bucket id in
 * selectedBucketId and reloads photos filtered by it. Camera capture, cropping and preview run as
 * other activities, and onActivityResult turns their results into this activity's result.
 */
package com.evrodor.module.base.photopicker;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.evrodor.common.util.FileUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.module.base.util.PermissionUtils;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Mode DEFAULT_TYPE is multi-select with a preview button and a done action; any other mode sends
 * a tapped or freshly shot photo to CropActivity instead.
 */
public class PhotoGridActivity extends ActionBarActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Fallback for the "type" extra, and also the value that selects multi-select mode.
     */
    public static final int DEFAULT_TYPE = 0;
    /**
     * Fallback for the "count" extra, so the initial value of maxCount is always replaced in
     * onCreate.
     */
    public static final int DEFAULT_COUNT = 1;

    private RecyclerView dirList;
    private RecyclerView photoGrid;
    private TextView dirButton;
    private TextView previewButton;
    /**
     * Null means no bucket filter, so the photo query returns every image; it is set only from a
     * directory click.
     */
    private String selectedBucketId;

    private List<PhotoDirectory> directories;
    private List<Photo> photos;

    private PhotoAdapter photoAdapter;
    private DirectoryAdapter dirAdapter;

    /**
     * Path of the first existing image met while scanning directories; it is set once, only while
     * still null, and handed to DirectoryAdapter.
     */
    private String coverPath;
    private ActionButton doneButton;

    /**
     * Results for requestCodeRoot are ignored in onActivityResult, while crop and camera results
     * are acted on.
     */
    final int requestCodeRoot = 20001;
    final int requestCodeCrop = 6709;
    final int requestCodeCamera = 20003;
    private int maxCount = 3;
    private int mode = 0;
    /**
     * Set just before the camera is launched and read back in onActivityResult to find the
     * captured image.
     */
    private File cameraFile = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("type", DEFAULT_TYPE);
        maxCount = getIntent().getIntExtra("count", DEFAULT_COUNT);
        setContentView(R.layout.activity_photo_grid);
        setTitle("相册");

        dirList = (RecyclerView) findViewById(R.id.photo_dir_list);
        dirList.setLayoutManager(new LinearLayoutManager(this));
        photoGrid = (RecyclerView) findViewById(R.id.photo_grid);
        photoGrid.setLayoutManager(new GridLayoutManager(this, 3));

        dirButton = (TextView) findViewById(R.id.photo_dir_button);
        previewButton = (TextView) findViewById(R.id.preview_button);

        dirButton.setOnClickListener(this);
        // Only multi-select mode wires the preview button and adds the done action; in other modes
        // the preview button is INVISIBLE, so it still keeps its space in the layout.
        if (mode == PhotoGridActivity.DEFAULT_TYPE) {
            previewButton.setOnClickListener(this);
            doneButton = addActionButton(new ActionBarHost.ActionItem("完成", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // photoAdapter is null until the first photo load finishes, and
                    // finishWithPhotos then shows a toast unless maxCount is 0.
                    finishWithPhotos(photoAdapter == null ? null : photoAdapter.getSelectedPhotos());
                }
            }));
        } else {
            previewButton.setVisibility(View.INVISIBLE);
        }
        loadPhotos();
    }

    /**
     * EasyPermissions calls this method again once permission request 689 is granted, so the load
     * restarts without extra code in onPermissionsGranted.
     */
    @AfterPermissionGranted(689)
    public void loadPhotos() {
        if (EasyPermissions.hasPermissions(this, PermissionUtils.getStoragePermissions())) {
            // Each load takes a fresh id so onCreateLoader builds a new query from the current
            // selectedBucketId; the previous id is destroyed first. For example, the first call
            // uses id 1 and leaves loaderId at 2, and the next call destroys 1 and uses 2.
            if (loaderId > 1) getSupportLoaderManager().destroyLoader(loaderId - 1);
            getSupportLoaderManager().a(loaderId++, null, photoLoaderCallbacks);
        } else {
            EasyPermissions.a(this, 689, PermissionUtils.getStoragePermissions());
        }
    }

    /**
     * The directory list is queried only once, under the fixed id 0; its onLoadFinished calls
     * showDirectories, and later toggles reuse the cached list.
     */
    private void toggleDirectoryList() {
        if (directories == null) {
            getSupportLoaderManager().a(0, null, directoryLoaderCallbacks);
        } else {
            showDirectories();
        }
    }

    private void showDirectories() {
        showDirectoryList();
        // The adapter is built once, so later calls only show and animate the list.
        if (dirAdapter == null) {
            dirAdapter = new DirectoryAdapter(directories, coverPath);
            dirAdapter.setOnDirectoryClickListener(new DirectoryAdapter.OnDirectoryClickListener() {
                @Override
                public void onDirectoryClick(PhotoDirectory directory) {
                    // True whenever the two ids differ, including when exactly one is null. For
                    // example, with selectedBucketId null and a clicked bucketId of "42", the
                    // second clause holds and photos reload; two equal or two null ids just close
                    // the list.
                    if ((selectedBucketId != null && !selectedBucketId.equals(directory.bucketId))
                            || (directory.bucketId != null && !directory.bucketId.equals(selectedBucketId))) {
                        selectedBucketId = directory.bucketId;
                        loadPhotos();
                        hideDirectoryList();
                        dirButton.setText(directory.name);
                    } else {
                        hideDirectoryList();
                    }
                }
            });
            dirList.setAdapter(dirAdapter);
        }
    }

    private void showPhotos() {
        // The first finished load creates the adapter with maxCount and mode; later loads pass the
        // new list through setPhotos.
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(photos, maxCount, mode);
            photoAdapter.setOnPhotoClickListener(new PhotoAdapter.OnPhotoClickListener() {
                @Override
                public void onPhotoClick(Photo photo) {
                    if (mode == DEFAULT_TYPE) {
                        previewPhotos(photo);
                    } else {
                        cropPhoto(photo);
                    }

                }

                @Override
                public void onSelectChanged(Photo photo) {
                    if (mode == DEFAULT_TYPE) {
                        if (doneButton != null) {
                            // With 2 of at most 3 photos selected, the label ends in "(2/3)".
                            doneButton.setText(String.format(Locale.CHINESE, "完成(%d/%d)", photoAdapter.getSelectedCount(), maxCount));
                        }
                        // The count is appended only when it is non-zero, so an empty selection
                        // shows just the label.
                        previewButton.setText(String.format("预览%s", photoAdapter.getSelectedCount() == 0 ? "" : photoAdapter.getSelectedCount()));
                    }
                }

                @Override
                public void onCameraClick() {
                    takePhoto();
                }
            });
            photoGrid.setAdapter(photoAdapter);
        } else {
            photoAdapter.setPhotos(photos);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for this code are ignored, so the picker neither finishes nor sets a result.
        if (requestCode == requestCodeRoot) {
            return;
        }
        // CropActivity returns the cropped file path in "dest". The result is set only if that
        // file exists, but the picker finishes whenever the path is non-null.
        if (requestCode == requestCodeCrop && resultCode == RESULT_OK) {
            String path = data.getStringExtra("dest");
            if (path != null) {
                File file = new File(path);
                if (file.exists() && file.isFile()) {
                    Intent intent = new Intent();
                    intent.putExtra("photo", file.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        } else if (requestCode == requestCodeCamera && resultCode == RESULT_OK) {
            // The image was written to cameraFile through EXTRA_OUTPUT, so that file is checked
            // rather than the returned intent.
            if (cameraFile != null && cameraFile.exists() && cameraFile.isFile()) {
                scanMediaFile(cameraFile.getAbsolutePath());
                Photo photo = new Photo();
                photo.path = cameraFile.getAbsolutePath();
                if (mode == DEFAULT_TYPE) {
                    ArrayList<Photo> photos = new ArrayList<>();
                    photos.add(photo);
                    finishWithPhotos(photos);
                } else {
                    cropPhoto(photo);
                }
            } else {
                Toast.makeText(this, "图片缓存失败,请重新拍摄", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 689) {
            if (EasyPermissions.hasPermissions(this, PermissionUtils.getStoragePermissions())) {
                getSupportLoaderManager().a(loaderId++, null, photoLoaderCallbacks);
            }
        } else {
            // Any other code ends up here, and so does a crop or camera result that is not
            // RESULT_OK, so cancelling either screen also closes the picker.
            finish();
        }
    }

    private void scanMediaFile(String filePath) {
        // Asks the media scanner to index the new file so that later MediaStore queries include
        // it.
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(new File(filePath));
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);
    }

    /**
     * EasyPermissions calls this again once camera request 123 is granted.
     */
    @AfterPermissionGranted(123)
    private void takePhoto() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // cameraFile is assigned before the resolveActivity check, so when no app can take the
            // picture nothing is launched and no error is shown.
            cameraFile = FileUtils.createImageFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(cameraFile));
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, requestCodeCamera);
            }
        } else {
            EasyPermissions.a(this, 123, Manifest.permission.CAMERA);
        }
    }

    private Uri getUriForFile(File file) {
        if (file == null) {
            // A null file is rejected before any URI is built.
            throw new NullPointerException();
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and the annotated retry methods.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Storage denial builds a dialog whose onCancel finishes the activity, since the picker
        // cannot work without storage access; the camera dialog below has no such listener, so the
        // picker stays open.
        if (requestCode == 689) {
            new AppSettingsDialog.a_2(this)
                    .b(R.string.request_permission_title)
                    .c(R.string.request_storage_msg)
                    .f(689)
                    .a(new AppSettingsDialog.b_2() {
                        @Override
                        public void a() {

                        }

                        @Override
                        public void onCancel() {
                            finish();
                        }
                    })
                    .a()
                    .a();
        } else if (requestCode == 123) {
            new AppSettingsDialog.a_2(this)
                    .b(R.string.request_permission_title)
                    .c(R.string.request_camera_msg)
                    .a()
                    .a();
        }
    }

    private void previewPhotos(Photo current) {
        // The tapped photo, if any, goes first and the selected photos follow. For example,
        // tapping one photo with two selected sends three paths and opens at index 0.
        ArrayList<String> photoList = new ArrayList<>(1);
        if (current != null) {
            photoList.add(current.path);
        }
        if (photoAdapter != null) {
            List<Photo> photos = photoAdapter.getSelectedPhotos();
            for (Photo photo : photos) {
                photoList.add(photo.path);
            }
        }
        // This is reached with an empty list from the preview button when nothing is selected.
        if (photoList.size() > 0) {
            PhotoPreviewActivity.launch(this, photoList, 0);
        } else {
            showSelectPhotoToast();
        }
    }

    private void cropPhoto(Photo photo) {
        // The source path goes out as "source"; the cropped path comes back as "dest" under
        // requestCodeCrop.
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("source", photo.path);
        startActivityForResult(intent, requestCodeCrop);
    }

    private void showDirectoryList() {
        dirList.setVisibility(View.VISIBLE);
        dirList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_in));
    }

    private void hideDirectoryList() {
        // INVISIBLE matters here because onBackPressed and onClick decide by checking for VISIBLE.
        dirList.setVisibility(View.INVISIBLE);
        dirList.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_bottom_out));
    }

    private void finishWithPhotos(ArrayList<Photo> result) {
        // A maxCount of 0 lets the picker finish with an empty or null list; otherwise at least
        // one photo is required.
        if (maxCount == 0 || (result != null && result.size() > 0)) {
            Intent intent = new Intent();
            intent.putExtra("photo_list", result);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showSelectPhotoToast();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open directory list and only then leaves the activity.
        if (dirList.getVisibility() == View.VISIBLE) {
            hideDirectoryList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == dirButton.getId()) {
            if (dirList.getVisibility() == View.VISIBLE) {
                hideDirectoryList();
            } else {
                toggleDirectoryList();
            }
        } else if (v.getId() == previewButton.getId()) {
            previewPhotos(null);
        }
    }

    private void showSelectPhotoToast() {
        Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts at 1 so photo loaders never reuse id 0, which the directory loader takes.
     */
    int loaderId = 1;
    LoaderManager.LoaderCallbacks<Cursor> directoryLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The selection closes the WHERE clause early so that a GROUP BY bucket_id can be appended
            return new CursorLoader(getApplicationContext(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"count(1) length", MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA},
                    "1=1) GROUP BY bucket_id -- (",
                    null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A fresh list replaces the previous one, and it stays empty when the cursor is null.
            directories = new ArrayList<>();
            if (data != null) {
                try {
                    if (data.getCount() > 0) {
                        // Rewinds the cursor, because a loader can deliver the same cursor again
                        // with its position already moved.
                        data.moveToPosition(-1);
                        while (data.moveToNext()) {
                            int id = data.getInt(data.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                            String data1 = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                            File file = new File(data1);
                            if (file.exists() && coverPath == null) {
                                coverPath = data1;
                            }

                            // Takes the parent folder of the image path, for example
                            // "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM". A path with no slash, or
                            // one only at index 0, is used whole.
                            final int idx = data1.lastIndexOf('/');
                            String path = idx > 0 ? data1.substring(0, idx) : data1;
                            int length = 0;
                            file = new File(path);
                            // The count comes from listing the folder on disk rather than from the
                            // query's count column. Extension matching is case-sensitive, so only
                            // lowercase extensions are counted.
                            if (file.exists() && file.isDirectory() && file.listFiles() != null) {
                                File[] files = file.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") || filename.endsWith(".gif");
                                    }
                                });
                                for (File subFile : files) {
                                    if (subFile.exists() && subFile.isFile()) {
                                        length++;
                                    }
                                }
                            }
                            // Folders with no matching files on disk are left out of the list.
                            if (length > 0) {
                                PhotoDirectory directory = new PhotoDirectory();
                                directory.bucketId = String.valueOf(id);
                                directory.name = data.getString(data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                                directory.dirPath = path;
                                directory.coverPath = data1;
                                directory.photoCount = length;
                                directories.add(directory);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure stops parsing, but the directories found so far are kept and still
                    // shown.
                    e.printStackTrace();
                }
            }
            showDirectories();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    LoaderManager.LoaderCallbacks<Cursor> photoLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getApplicationContext(),
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns.DATA},
                    selectedBucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=" + selectedBucketId,
                    null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            photos = new ArrayList<>();
            if (data != null) {
                try {
                    if (data.getCount() > 0) {
                        data.moveToPosition(-1);
                        while (data.moveToNext()) {
                            String path = data.getString(data.getColumnIndex(MediaStore.Images.Media.DATA));
                            if (path != null) {
                                File file = new File(path);
                                // Rows whose file no longer exists on disk are skipped.
                                if (!file.exists()) {
                                    continue;
                                }
                                Photo photo = new Photo();
                                photo.path = path;
                                photos.add(photo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This runs after every load, including one with an empty or null cursor, so the grid
            // always reflects the latest query.
            showPhotos();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
}
