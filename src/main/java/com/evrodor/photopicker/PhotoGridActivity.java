/*
 * Lets the user pick photos from the device media store, or take one with the camera. The "type"
 * extra selects multi-pick (TYPE_SELECT, returning ArrayList<Photo> as "photo_list") or single
 * pick sent through CropActivity (TYPE_CUT, returning a path as "photo"). onCreate starts the
 * photo loader. Its callback fills photoList and the grid adapter, whose cell 0 opens the camera.
 * The directory panel loads lazily from the directory button. Choosing a directory sets
 * currentDirId and restarts the photo loader under a fresh id. Selection state lives in
 * PhotoGridAdapter's check list, and updatePickedPhotoInfo reads it back to label the buttons.
 */
package com.evrodor.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.ui.activity.CropActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoGridActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Values of pickType, read from the "type" extra. They decide whether the grid shows check
     * marks and where a tapped photo goes.
     */
    public static final int TYPE_SELECT     = 0;
    public static final int TYPE_CUT        = 1;
    /**
     * Request codes that route the branches of onActivityResult.
     */
    public static final int REQUEST_VIEW_CODE = 20001;
    public static final int REQUEST_CUT_CODE = 6709;
    public static final int REQUEST_TAKE_PHOTO = 20003;

    /**
     * Overwritten in onCreate from the "count" extra, which defaults to 1 when absent. It limits
     * both the check list and the camera entry.
     */
    private int maxCount     = 3;
    private int pickType     = TYPE_SELECT;

    private List<PhotoDir> photoDirList;
    private List<Photo> photoList;
    private PhotoGridAdapter photoGridAdapter;
    private PhotoDirAdapter photoDirAdapter;
    /**
     * Set once, from the first existing file in the directory cursor, and used as the cover of the
     * "all images" entry.
     */
    private String firstPhotoPath;
    /**
     * MediaStore bucket id as a string. Null means the photo query has no selection and returns
     * every image.
     */
    private String currentDirId;

    private ListView photoDirListView;
    private GridView photoGridView;
    private TextView photoDirButton;
    private TextView pickFinishButton;  // 完成
    private TextView previewButton;     // 预览

    /**
     * Cached so callCamera and onActivityResult agree on the capture path. It is cleared after a
     * capture result so the next shot gets a new timestamped name.
     */
    private File photoTakeFile = null;
    /**
     * Next loader id for the photo list. Each reload needs a new id because initLoader with an
     * existing id reuses that loader, and the new currentDirId selection would never be applied.
     */
    int id = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pickType = getIntent().getIntExtra("type", TYPE_SELECT);
        maxCount = getIntent().getIntExtra("count", 1);

        setContentView(R.layout.activity_photo_grid);

        photoDirListView = (ListView) findViewById(R.id.photo_dir_list);
        photoGridView = (GridView) findViewById(R.id.photo_grid);
        photoDirButton = (TextView) findViewById(R.id.photo_dir_button);
        pickFinishButton = (TextView) findViewById(R.id.finish_button);
        previewButton = (TextView) findViewById(R.id.preview_button);

        photoGridView.setOnItemClickListener(photoItemListener);
        photoDirListView.setOnItemClickListener(photoDirListener);
        photoDirButton.setOnClickListener(this);
        findViewById(R.id.left_btn).setOnClickListener(this);

        // Only select mode wires the finish and preview buttons. In crop mode they are hidden but
        // keep their space (INVISIBLE).
        if (pickType == TYPE_SELECT) {
            pickFinishButton.setOnClickListener(this);
            previewButton.setOnClickListener(this);
        } else {
            pickFinishButton.setVisibility(View.INVISIBLE);
            previewButton.setVisibility(View.INVISIBLE);
        }

        loadPhotoList();
    }

    /**
     * 异步加载照片文件夹
     */
    private void loadPhotoDir() {
        // The directory query runs once under loader id 0, which list loaders never use since they
        // start at 1. Later openings reuse photoDirList.
        if (photoDirList == null) {
            getSupportLoaderManager().initLoader(0, null, photoDirCallback);
        } else {
            updatePhotoDirView();
        }
    }

    /**
     * 异步加载照片列表
     */
    private void loadPhotoList() {
        // Destroys the previous photo loader before starting the next. For example, with id 2,
        // loader 1 is destroyed, loader 2 is created, and id becomes 3.
        if (id > 1) getSupportLoaderManager().destroyLoader(id - 1);
        getSupportLoaderManager().initLoader(id++, null, photoListCallback);
    }

    LoaderManager.LoaderCallbacks<Cursor> photoDirCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        // The resolver puts the selection inside parentheses. "1=1) GROUP BY bucket -- (" closes
        // the opening one, adds the grouping, and turns the trailing ')' into a SQL comment,
        // leaving one row per bucket.
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // 通过在查询条件中注入 GROUP BY 按文件夹分组
            return new CursorLoader(getApplicationContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "count(1) length", MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
                    "1=1) GROUP BY " + MediaStore.Images.Media.BUCKET_ID + " -- (",
                    null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " ASC," + MediaStore.Images.Media.DATE_MODIFIED
                            + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Rebuilt on every delivery, since a CursorLoader delivers again when the media store
            // changes.
            photoDirList = new ArrayList<PhotoDir>();
            if (cursor != null && cursor.getCount() > 0) {
                // Rewinds a cursor that may already have been read, so the loop starts at the
                // first row.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    File file = new File(path);
                    if (file.exists()) {
                        if (firstPhotoPath == null) firstPhotoPath = path;
                    }

                    // Directory path is the part before the last '/': "/sdcard/DCIM/Camera/a.jpg"
                    // gives "/sdcard/DCIM/Camera". With no '/' past index 0, the whole path is
                    // used.
                    int index = path.lastIndexOf('/');
                    String dirPath = path;
                    if (index > 0) {
                        dirPath = path.substring(0, index);
                    }
                    // The count comes from listing the directory on disk, not from the media
                    // store. The suffix match is case-sensitive, so only lowercase
                    // .jpg/.jpeg/.png/.gif files count.
                    int count = 0;
                    File dir = new File(dirPath);
                    if (dir.exists() && dir.isDirectory() && dir.listFiles() != null) {
                        File[] imageFiles = dir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png")
                                        || filename.endsWith(".gif");
                            }
                        });
                        for (File imageFile : imageFiles) {
                            if (imageFile.exists() && imageFile.isFile()) {
                                count++;
                            }
                        }
                    }

                    // Buckets whose directory holds no matching file are left out of the panel.
                    if (count > 0) {
                        PhotoDir photoDir = new PhotoDir();
                        photoDir.id = String.valueOf(id);
                        photoDir.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                        // text stores the directory path, and imgPath the bucket's row image used
                        // as the cover.
                        photoDir.text = dirPath;
                        photoDir.imgPath = path;

                        photoDir.length = count;
                        photoDirList.add(photoDir);
                    }
                }
            }
            // Opens the panel as soon as the directories are ready, because this load is triggered
            // by the directory button.
            updatePhotoDirView();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Lists image paths newest first, filtered by an unquoted BUCKET_ID comparison when
     * currentDirId is set.
     */
    LoaderManager.LoaderCallbacks<Cursor> photoListCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getApplicationContext(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media.DATA },
                    currentDirId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=" + currentDirId, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            photoList = new ArrayList<Photo>();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows with a null path or a missing file are skipped, so the grid can hold
                    // fewer items than the cursor.
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            Photo photo = new Photo();
                            photo.imgPath = path;
                            photoList.add(photo);
                        }
                    }
                }
            }
            updatePhotoGridView();
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Creates the directory adapter on the first call only. Later calls just show the panel again
     * with its existing data.
     */
    private void updatePhotoDirView() {
        showPhotoDir();
        if (photoDirAdapter == null) {
            photoDirAdapter = new PhotoDirAdapter(this, photoDirList, firstPhotoPath);
            photoDirListView.setAdapter(photoDirAdapter);

        }
    }

    /**
     * The first delivery creates the grid adapter with maxCount. Later ones only swap its data, so
     * the adapter's check list survives directory changes.
     */
    private void updatePhotoGridView() {
        if (photoGridAdapter == null) {
            photoGridAdapter = new PhotoGridAdapter(this, photoList, maxCount);
            photoGridView.setAdapter(photoGridAdapter);

        } else {
            photoGridAdapter.setDataSource(photoList);
        }
    }

    public int getPickType() {
        return pickType;
    }

    /**
     * 相册选择完成之后更新信息
     * (选中的图片数量, 预览文字等)
     */
    public void updatePickedPhotoInfo() {
        // In select mode, shows "完成(checked/max)", for example "完成(2/3)", and "预览" followed by the
        // count, or nothing when the count is 0.
        if (pickType == TYPE_SELECT) {
            pickFinishButton
                    .setText(String.format("完成(%d/%d)", photoGridAdapter.getCheckCount(), maxCount));
            previewButton.setText("预览" + (photoGridAdapter.getCheckCount() == 0 ? "" : photoGridAdapter.getCheckCount()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled camera or crop, is ignored, and the activity
        // stays open.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_VIEW_CODE) {
            // 预览返回，不做处理
        } else if (requestCode == REQUEST_CUT_CODE) {
            // After cropping, the activity finishes whenever "dest" is present. It sets the
            // "photo" result only if that file exists; otherwise the caller gets the default
            // cancelled result.
            String cropImagePath = data.getStringExtra("dest");
            if (cropImagePath != null) {
                File file = new File(cropImagePath);
                if (file.exists() && file.isFile()) {
                    Intent intent = new Intent();
                    intent.putExtra("photo", file.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // Reuses the path built in callCamera, then clears it so the next capture uses a fresh
            // name.
            File file = getCameraPhotoTakeFile();
            photoTakeFile = null;
            if (file.exists() && file.isFile()) {
                // Asks the media scanner to index the new file so later gallery queries include
                // it.
                refreshMedia(file.getAbsolutePath());
                Photo p = new Photo();
                p.imgPath = file.getAbsolutePath();
                // A captured photo is returned alone in select mode; in crop mode it is sent on to
                // cropping.
                if (pickType == TYPE_SELECT) {
                    ArrayList<Photo> list = new ArrayList<Photo>();
                    list.add(p);
                    onFinishPick(list);
                } else {
                    toPhotoCropActivity(p);
                }
            } else {
                Toast.makeText(this, "图片缓存失败,请重新拍摄", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void refreshMedia(String filePath) {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(filePath))));
    }


    /**
     * 调到拍摄界面
     */
    private void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Removes a leftover file at the same path and creates missing parent directories before
        // handing the URI to the camera app.
        File photoSavePath = getCameraPhotoTakeFile();
        if (photoSavePath.exists() && photoSavePath.isFile()) {
            photoSavePath.delete();
        } else if (!photoSavePath.getParentFile().exists()) {
            photoSavePath.getParentFile().mkdirs();
        }

        Uri outputFileUri = Uri.fromFile(photoSavePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        // If no app handles image capture, nothing is launched and no feedback is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * 调到预览界面
     */
    private void toPreviewActivity(Photo notCheckPhoto) {
        // The tapped photo comes first, even if unchecked, followed by every checked photo.
        // Preview opens at index 0, the tapped photo when there is one.
        ArrayList<String> list = new ArrayList<String>(1);

        if (notCheckPhoto != null) {
            list.add(notCheckPhoto.imgPath);
        }

        for (Photo p : photoGridAdapter.getCheckList()) {
            list.add(p.imgPath);
        }


        if (list.size() > 0) {
            // 启动预览界面
            PhotoPreviewActivity.launch(this, list, 0);

        } else {
            toastPickPhoto();
        }
    }

    /**
     * 调到图片裁剪界面
     */
    private void toPhotoCropActivity(Photo p) {
        Intent cropIntent = new Intent(this, CropActivity.class);
        cropIntent.putExtra("source", p.imgPath);
        startActivityForResult(cropIntent, REQUEST_CUT_CODE);
    }

    /**
     * 获取拍摄后的图片文件
     */
    private File getCameraPhotoTakeFile() {
        // Built lazily from a second-resolution timestamp. It goes under DCIM/Camera on mounted
        // external storage, otherwise into the app cache folder.
        if (photoTakeFile == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // 有sd卡的情况保存到sd卡，没有就保存到内存
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                photoTakeFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/"
                        + sdf.format(new Date()) + ".jpg");
            } else {
                photoTakeFile = new File(YeemiaoApp.getInstance().getCacheFolder() + "/" + sdf.format(new Date())
                        + ".jpg");
            }
        }
        return photoTakeFile;
    }

    /**
     * 文件夹弹出动画
     */
    private void showPhotoDir() {
        // Made visible before the slide-in starts, because onBackPressed and onClick use
        // visibility as the open/closed flag.
        photoDirListView.setVisibility(View.VISIBLE);
        photoDirListView.startAnimation(AnimationUtils.loadAnimation(this, ics.datepicker.R.anim.push_bottom_in));
    }

    /**
     * 文件夹收回动画
     */
    private void hidePhotoDirListView() {
        photoDirListView.setVisibility(View.INVISIBLE);
        photoDirListView.startAnimation(AnimationUtils.loadAnimation(this, ics.datepicker.R.anim.push_bottom_out));
    }

    /**
     * 照片选择完成
     */
    private void onFinishPick(ArrayList<Photo> list) {
        // An empty selection only shows a toast and keeps the picker open. Otherwise the list is
        // returned and the activity closes.
        if (list.size() == 0) {
            toastPickPhoto();
        } else {
            Intent intent = new Intent();
            intent.putExtra("photo_list", list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the directory panel first, and leaves the activity only when the panel is
        // already hidden.
        if (photoDirListView.getVisibility() == View.VISIBLE) {
            hidePhotoDirListView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == photoDirButton.getId()) {
            if (photoDirListView.getVisibility() == View.VISIBLE) {
                hidePhotoDirListView();
            } else {
                loadPhotoDir();
            }

        } else if (v.getId() == pickFinishButton.getId()) {
            // 完成选择
            ArrayList<Photo> checkList = photoGridAdapter.getCheckList();
            // Passes the adapter's live check list, so the result holds exactly the photos checked
            // in the grid.
            onFinishPick(checkList);
        } else if (v.getId() == previewButton.getId()) {
            // 预览
            toPreviewActivity(null);

        } else if (v.getId() == R.id.left_btn) {
            onBackPressed();
        }
    }

    private AdapterView.OnItemClickListener photoDirListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PhotoDir dir = photoDirAdapter.getItem(position);
            // True only when the ids differ, with null handled on both sides. For example, current
            // null and dir "5" gives true; both null or both "5" gives false. Only a real change
            // reloads photos and renames the button.
            if ((currentDirId != null && !currentDirId.equals(dir.id))
                    || (dir.id != null && !dir.id.equals(currentDirId))) {
                currentDirId = dir.id;
                loadPhotoList();
                hidePhotoDirListView();
                photoDirButton.setText(dir.name);
            } else {
                hidePhotoDirListView();
            }
        }
    };

    private AdapterView.OnItemClickListener photoItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid cell 0 is the camera, allowed only while checked photos are below maxCount.
            // Photo cells are shifted by one, so position 3 maps to photo index 2.
            if (position == 0) {
                if (photoGridAdapter.getCheckCount() < maxCount) {
                    callCamera();
                } else {
                    toastPickFull();
                }
            } else {
                Photo p = photoGridAdapter.getItem(position - 1);
                if (pickType == TYPE_SELECT) {
                    // 选取照片
                    toPreviewActivity(p);
                } else {
                    toPhotoCropActivity(p);
                }
            }
        }
    };

    private void toastPickPhoto() {
        Toast.makeText(this, "请选择照片", Toast.LENGTH_SHORT).show();
    }

    public void toastPickFull() {
        Toast.makeText(this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
    }

}
