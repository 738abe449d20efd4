/*
 * Attachment panel with three actions: pick an image from the gallery, take a photo with the
 * camera, or open FileActivity to browse files. The gallery and camera actions first call init to
 * create a fresh empty .jpg target, then start an activity for a result. onActivityResult shrinks
 * the returned image into that target and passes it to the matching listener. The file and imgUri
 * fields carry the target from onClick to onActivityResult. Listeners must be set before a result
 * arrives, because they are called without null checks and every exception in result handling is
 * only printed.
 */
package chat.icloudsoft.userwebchatlib.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.ae;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.file.activity.FileActivity;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.PhotoUtils;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class AttachmentOneFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AttachmentOneFragment";
    TextView mTvGrllery;
    TextView mTvPic;
    private TextView mTvFile;
    View rootView;
    private String savePath;
    /**
     * Request codes that let onActivityResult tell camera results from gallery results.
     */
    protected static final int TAKE_PHOTO = 111110;
    protected static final int CHOOSE_PHOTO = 111111;
    /**
     * Target file for the current capture or pick; init replaces it on each gallery or camera
     * click.
     */
    File file;
    /**
     * Set only for camera capture; onActivityResult reads the full photo back from this uri.
     */
    Uri imgUri = null;
    private Bitmap photo;
    private TakePictureListener mTakePicListener;
    private ChoosePictureListener mChoosePicListener;

    @ae
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.attachment_one_view_pager_layout, null);
        mTvGrllery = (TextView) rootView.findViewById(R.id.session_detail_attache_gallery_tv);
        mTvPic = (TextView) rootView.findViewById(R.id.session_detail_attache_pic_tv);
        mTvFile = (TextView) rootView.findViewById(R.id.session_detail_attache_file_tv);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initEvent();
    }

    /**
     * Chooses the save directory, creates it if missing, and then creates an empty target file
     * there with a random UUID name plus .jpg.
     */
    private void init() {
        //外部存储为模拟存储时保存到外部存储,否则保存到应用目录
        if (Environment.isExternalStorageEmulated()) {
            savePath = Environment.getExternalStorageDirectory() + Constant.SaveImgPath;
        } else {
            savePath = getActivity().getFilesDir() + Constant.SaveImgPath;
        }
        // This local File shadows the field, which is assigned on the next step.
        File file = new File(savePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // A random name gives each pick or capture its own file, so earlier images are not
        // overwritten.
        this.file = new File(savePath, UUID.randomUUID().toString() + ".jpg");
        // Creating the empty file up front makes file.exists() true when onActivityResult checks
        // it; an IOException is only printed.
        if (!this.file.exists()) {
            try {
                this.file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void initEvent() {
        mTvGrllery.setOnClickListener(this);
        mTvPic.setOnClickListener(this);
        mTvFile.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or a target file that no longer exists, are ignored for both request
        // codes.
        if (resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            if (requestCode == TAKE_PHOTO) {
                try {
                    photo = null;
                    // Decodes the full-size photo that the camera wrote to imgUri.
                    photo = BitmapFactory.decodeStream(ContextHelper.getContext().getContentResolver().openInputStream(imgUri));
                    String fileName = file.getName();
                    // Takes the directory part by cutting the name's length off the end of the
                    // path: for /a/b/x.jpg with name x.jpg (5 chars), 10 - 5 = 5 keeps /a/b/, with
                    // its trailing slash.
                    String savePath = file.getAbsolutePath().substring(0, file.getAbsolutePath().toCharArray().length - fileName.toCharArray().length);
                    // The target is deleted before each saveFile call with the same name and
                    // directory, and getSmallBitmap reads that path between the two saves.
                    file.delete();
                    ScaleBitmapUtil.saveFile(photo, fileName, savePath);
                    Bitmap newBitmap = ScaleBitmapUtil.getSmallBitmap(file.getAbsolutePath());
                    file.delete();
                    ScaleBitmapUtil.saveFile(newBitmap, fileName, savePath);
                    // No null check: if no listener is set, the NullPointerException is caught
                    // below and no callback runs.
                    mTakePicListener.PicSuccess(file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }  //图片拍照
            else if (requestCode == CHOOSE_PHOTO) {
                try {
                    // API 19 and later resolve the picked data with handleImageOnKitKat, and older
                    // versions use handleImageBeforeKitKat; both then shrink the image, save it
                    // into file and notify mChoosePicListener.
                    if (Build.VERSION.SDK_INT >= 19) {
                        photo = ScaleBitmapUtil.getSmallBitmap(PhotoUtils.handleImageOnKitKat(data).getAbsolutePath());
                        ScaleBitmapUtil.saveFile(photo, file);
                        mChoosePicListener.PicSuccess(file);
                    } else {
                        photo = ScaleBitmapUtil.getSmallBitmap(PhotoUtils.handleImageBeforeKitKat(data).getAbsolutePath());
                        ScaleBitmapUtil.saveFile(photo, file);
                        mChoosePicListener.PicSuccess(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }   //图片本地选取
        }

    }

    @Override
    public void onClick(View v) {
        // Each id gets its own if test, and a view matches at most one of the three.
        if (v.getId() == R.id.session_detail_attache_gallery_tv) {
            // init runs before the picker so that a new target file exists when the result comes
            // back.
            init();
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
            gallery.setType("image/*");
            startActivityForResult(gallery, CHOOSE_PHOTO);
        }

        if (v.getId() == R.id.session_detail_attache_pic_tv) {
            try {
                init();
                imgUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app is asked to write the full image to imgUri rather than return it
                // in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                startActivityForResult(intent, TAKE_PHOTO);
            } catch (Exception e) {
                // Any failure to start the camera, including there being no app to handle the
                // intent, ends in this toast asking the user to check the camera permission.
                Toast.makeText(getActivity(), "请检查是否开了拍照权限", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        if (v.getId() == R.id.session_detail_attache_file_tv) {
            // Started without a result code, so onActivityResult never receives a choice made in
            // FileActivity.
            Intent followIntent = new Intent(getActivity(), FileActivity.class);
            startActivity(followIntent);
        }
    }

    /******************************************************
     *                 拍摄照片的接口回调
     ******************************************************/
    public interface TakePictureListener {
        public void PicSuccess(File file);
    }

    public void setOnTakePictureListener(TakePictureListener mListener) {
        // Replaces any earlier listener; a null here makes the next camera result fail inside its
        // try block without a callback.
        this.mTakePicListener = mListener;
    }

    /******************************************************
     *                 选择照片的接口回调
     ******************************************************/
    public interface ChoosePictureListener {
        public void PicSuccess(File file);
    }

    public void setOnChoosePictureListener(ChoosePictureListener mListener) {
        // Replaces any earlier listener; if it is null, the next gallery result is caught and
        // printed with no callback.
        this.mChoosePicListener = mListener;
    }
}
