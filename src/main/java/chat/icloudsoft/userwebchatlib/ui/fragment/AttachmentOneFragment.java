/*
 * Shows a panel of three tappable text views that start a gallery pick, a camera capture or a
 * file-browser activity. Before a gallery or camera request, init chooses a save directory,
 * creates it if needed, and creates a new empty .jpg with a random UUID name in the shared field
 * file. The camera writes its picture into that file through imgUri, and a gallery pick is
 * resolved to a path by PhotoUtils. In both cases the image is downscaled with ScaleBitmapUtil and
 * written back to the same file, which then goes to the matching listener. Results reach callers
 * only through the two listeners registered with the setters.
 */
package chat.icloudsoft.userwebchatlib.ui.fragment;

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
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.ui.file.activity.FileActivity;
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
    /**
     * 存储文件的路径
     */
    private String savePath;
    /**
     * 拍照的照片的存储位置
     */
    Uri imgUri = null;

    /**
     * 拍照后照片存储的路径
     */
    File file;

    /**
     * 拍照后生成的图片的质量压缩过的图片
     */
    private Bitmap photo;

    /**
     * 拍照的时候的回调值
     */
    protected static final int TAKE_PHOTO = 111110;

    /**
     * 从相册中的图片进来的时候的请求码
     */
    protected static final int CHOOSE_PHOTO = 111111;

    /**
     * Each listener receives the same File object that init created, after the scaled image has
     * been written into it.
     */
    private TakePictureListener mTakePicListener;
    private ChoosePictureListener mChoosePicListener;

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent; the framework attaches the returned view to the container.
        rootView = View.inflate(getActivity(), R.layout.attachment_one_view_pager_layout, null);

        mTvGrllery = (TextView) rootView.findViewById(R.id.session_detail_attache_gallery_tv);
        mTvPic = (TextView) rootView.findViewById(R.id.session_detail_attache_pic_tv);
        mTvFile = ((TextView) rootView.findViewById(R.id.session_detail_attache_file_tv));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Click handling is wired here rather than in onCreateView, using the three views that
        // onCreateView looked up.
        initEvent();

    }

    /**
     * Each call replaces file with a new UUID name, so every gallery or camera tap gets its own
     * empty target, for example savePath followed by a random UUID and ".jpg".
     */
    private void init() {
        // Uses the external storage root when external storage is emulated; otherwise it uses the
        // app's private files directory. Constant.SaveImgPath is appended in both cases.
        if (Environment.isExternalStorageEmulated()) {
            savePath = Environment.getExternalStorageDirectory() + Constant.SaveImgPath;
        } else {
            savePath = getActivity().getFilesDir() + Constant.SaveImgPath;
        }

        File file2 = new File(savePath);

        if (!file2.exists()) {
            file2.mkdirs();
        }

        file = new File(savePath, UUID.randomUUID().toString() + ".jpg");
        if (!file.exists()) {
            try {
                file.createNewFile();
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
        // A cancelled or failed request stops here and no listener is called.
        if (resultCode == Activity.RESULT_OK) {
            // Relies on init having set file during the click that started this request.
            if (file != null && file.exists()) {
                if (requestCode == TAKE_PHOTO) {
                    try {
                        photo = null;
                        // Reads the full image the camera wrote to imgUri, which points at file.
                        photo = BitmapFactory.decodeStream(ContextHelper
                                .getContext().getContentResolver()
                                .openInputStream(imgUri));
                        String name = file.getName();
                        // Strips the file name from the absolute path to get the directory with
                        // its trailing separator. For "/x/img/abc.jpg" (14 chars) and name
                        // "abc.jpg" (7 chars), the result is "/x/img/".
                        String spath = file.getAbsolutePath().substring(0,
                                file.getAbsolutePath().toCharArray().length
                                        - name.toCharArray().length);
                        // The file is deleted and saveFile recreates it under the same name and
                        // directory from the decoded bitmap.
                        file.delete();
                        ScaleBitmapUtil.saveFile(photo, name, spath);
                        // 进行质量压缩过的图；
                        Bitmap bitmap = ScaleBitmapUtil
                                .getSmallBitmap(file.getAbsolutePath());
                        // Deleted a second time so the downscaled bitmap replaces the first
                        // rewrite at the same path that the listener receives.
                        file.delete();
                        ScaleBitmapUtil.saveFile(bitmap, name, spath);
                        mTakePicListener.PicSuccess(file);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else if (requestCode == CHOOSE_PHOTO) {
                    try {

                        // At API 19 and above the gallery result goes through the KitKat handler;
                        // below that it goes through the older one. Each handler yields a File
                        // whose path is scaled.
                        if (Build.VERSION.SDK_INT >= 19) {
                            photo = ScaleBitmapUtil
                                    .getSmallBitmap(PhotoUtils
                                            .handleImageOnKitKat(data).getAbsolutePath());
                            // Writes into the empty UUID file that init created, instead of
                            // deleting and recreating it as the camera branch does.
                            ScaleBitmapUtil.saveFile(photo, file);
                            mChoosePicListener.PicSuccess(file);
                        } else {
                            photo = ScaleBitmapUtil
                                    .getSmallBitmap(PhotoUtils
                                            .handleImageBeforeKitKat(data).getAbsolutePath());
                            ScaleBitmapUtil.saveFile(photo, file);
                            mChoosePicListener.PicSuccess(file);
                        }

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

            }
        }

    }

    @Override
    public void onClick(View v) {

        // The three ids are tested by separate ifs; a view matches at most one of them.
        if (v.getId() == R.id.session_detail_attache_gallery_tv) {
            init();
            // Asks any app that can return content for an image of any subtype.
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.setType("image/*");
            startActivityForResult(intent, CHOOSE_PHOTO);
        }

        if (v.getId() == R.id.session_detail_attache_pic_tv) {
            try {
                init();
                imgUri = Uri.fromFile(file);
                Intent openCameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                startActivityForResult(openCameraIntent, TAKE_PHOTO);
            } catch (Exception e) {
                // Any exception while preparing the file or launching the camera shows a toast
                // asking the user to check the camera permission.
                Toast.makeText(getActivity(), "请检查是否开了拍照权限", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }

        if (v.getId() == R.id.session_detail_attache_file_tv) {

            // Started without a request code, so no result from the file browser comes back to
            // onActivityResult.
            startActivity(new Intent(getActivity(), FileActivity.class));

        }
    }

    public interface TakePictureListener {
        void PicSuccess(File file);
    }

    public interface ChoosePictureListener {
        void PicSuccess(File file);
    }

    public void setOnTakePictureListener(TakePictureListener takeListener) {
        this.mTakePicListener = takeListener;
    }

    public void setOnChoosePictureListener(ChoosePictureListener chooseListener) {
        this.mChoosePicListener = chooseListener;
    }


}
