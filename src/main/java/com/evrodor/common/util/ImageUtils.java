/*
 * Gathers image helpers for checking base64 data URIs, turning drawables into bitmaps, reading
 * EXIF rotation, rotating or scaling views and bitmaps, and saving images to the system gallery.
 * The gallery path starts in loadAndSaveImage. A base64 string is decoded and saved on a
 * SaveBitmapThread, and any other URL is loaded by Glide into a SaveTarget. Both end in
 * saveBitmapToGallery, which inserts a MediaStore row through insertImageUri, writes a JPEG into
 * it and deletes the row again on I/O failure. Results are reported to the user with toasts.
 */
package com.evrodor.common.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.ui.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {


    /**
     * Path relative to the external storage root, used by createImageFile only when storage
     * permission is granted and the volume is mounted; it is public and mutable, so changing it
     * moves later files.
     */
    public static String cacheDir = "yeemiao/image/cache/xdm";

    public static boolean isBase64Image(String base64) {
        if (StringUtils.isEmpty(base64)) {
            return false;
        }

        // The caret anchors the match at the start, so only the data URI prefix is checked; the
        // base64 payload after the comma is not validated.
        Pattern base64Pattern = Pattern.compile("^data:image/(jpg|png|jpeg|gif);base64,");
        Matcher matcher = base64Pattern.matcher(base64);
        return matcher.find();
    }

    public static Drawable getDrawable(Context context, int res) {
        if (context != null) {
            return getDrawable(context.getResources(), res);
        }
        return null;
    }

    public static Drawable getDrawable(Resources res, int draw) {
        // A scale of 1 keeps the drawable at its minimum size.
        return getScaledDrawable(res, draw, 1);
    }

    public static Drawable getScaledDrawable(Resources res, int draw,
                                             float scaled) {
        Drawable drawable = null;
        if (res != null) {
            // Non-positive scales fall back to 1. Bounds are the minimum size times the scale,
            // truncated to int, so a 24x24 drawable at scale 1.5 gets bounds 36x36.
            if (scaled <= 0) {
                scaled = 1;
            }
            drawable = res.getDrawable(draw);
            drawable.setBounds(0, 0,
                    (int) (drawable.getMinimumWidth() * scaled),
                    (int) (drawable.getMinimumHeight() * scaled));
        }
        return drawable;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap instead of rendering a new one.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // A nine-patch is rendered at its intrinsic size. Opaque ones use RGB_565, which takes
            // two bytes per pixel instead of four; any other drawable type, including null, gives
            // null.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return null;
        }
    }

    public static int getExifRotation(String filePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations map to degrees. Flipped or transposed orientations, a
            // missing tag and an IOException all leave the result at 0.
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * 设置图片的旋转角度
     *
     * @param imageView 目标控件
     * @param rotate    旋转角度
     */
    public static void rotateImageView(ImageView imageView, float rotate) {
        if (imageView == null) {
            return;
        }
        int width = imageView.getWidth();
        int height = imageView.getHeight();
        // Before layout the view has no size, so the work is deferred to a one-shot pre-draw
        // listener that calls this method again once the size is known.
        if (width <= 0 || height <= 0) {
            imageView.getViewTreeObserver().addOnPreDrawListener(new RotateOnPreDrawListener(imageView, rotate));
        } else {
            Matrix matrix = new Matrix();
            Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                //使用矩阵显示图片
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                //按控件宽度缩放，并绕控件中心旋转
                float scaleWidth = 1;
                float scaleHeight = 1;
                int drawableW = drawable.getIntrinsicWidth();
                // Scaling is uniform so that the drawable's width fills the view's width. For
                // example, a 540-wide drawable in a 1080-wide view gets scale 2, and the rotation
                // is then applied about the view's centre.
                float scale = width / (float) drawableW;
                scaleWidth = scale;
                scaleHeight = scale;
                matrix.setScale(scaleWidth, scaleHeight);
                // postRotate runs after setScale, so the image is scaled first and then rotated in
                // view coordinates.
                matrix.postRotate(rotate, width / 2f, height / 2f);
                imageView.setImageMatrix(matrix);
            }
        }
    }

    private static class RotateOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private ImageView imageView;
        private float rotate;

        RotateOnPreDrawListener(ImageView imageView, float rotate) {
            this.imageView = imageView;
            this.rotate = rotate;
        }

        @Override
        public boolean onPreDraw() {
            if (imageView != null) {
                // The listener removes itself before calling back so that it runs only once;
                // clearing imageView drops the view reference, and returning true lets the frame
                // draw.
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                rotateImageView(imageView, rotate);
                imageView = null;
            }
            return true;
        }
    }

    /**
     * 旋转bitmap
     *
     * @param bitmap      原图
     * @param rotateAngle 旋转角度
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotateAngle) {
        // A zero angle or a null bitmap returns the input unchanged.
        if (rotateAngle == 0 || bitmap == null) {
            return bitmap;
        }
        try {
            Matrix matrix = new Matrix();

            matrix.setRotate(rotateAngle, (float) bitmap.getWidth() / 2f,
                    (float) bitmap.getHeight() / 2f);

            Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // When a new bitmap is produced, the input is recycled, so callers must use only the
            // returned bitmap. On an exception the original is returned unrecycled.
            if (bitmap != bmp) {
                bitmap.recycle();
                bitmap = null;
            }
            return bmp;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        if (null == bitmap) {
            return null;
        }
        Bitmap bmp = null;
        Matrix matrix = new Matrix();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The x and y factors are computed separately, so the aspect ratio can change. For
        // example, 200x100 scaled to 100x60 gives factors 0.5 and 0.6. Scaling runs only when the
        // horizontal factor is positive and not 1.
        float scale = w / (float) width;
        float scaleY = h / (float) height;
        if (scale != 1 && scale > 0) {
            try {
                matrix.postScale(scale, scaleY);
                bmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            }
        }
        // bmp stays null if scaling was skipped, threw, or ran out of memory; the original is then
        // returned. Otherwise the original is recycled and replaced.
        if (bmp != null) {
            //旧图还原
            if (bitmap != null && !bitmap.isRecycled()
                    && !bitmap.equals(bmp)) {
                bitmap.recycle();
            }
            bitmap = bmp;
        }
        return bitmap;
    }

    /**
     * Glide target for the URL branch of loadAndSaveImage. The constructor shows the activity's
     * loading indicator, and both callbacks hide it, toast the result and clear the context so
     * that it is used only once.
     */
    private static class SaveTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {

        private Context context;

        SaveTarget(Context context) {
            this.context = context;
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showLoading();
            }
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
            // Saving runs inside the Glide callback on whatever thread Glide delivers the bitmap
            // to.
            if (saveBitmapToGallery(context, resource)) {
                ToastUtils.showToast("图片已保存到相册");
            } else {
                ToastUtils.showToast("图片保存失败");
            }
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).hideLoading();
            }
            context = null;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            ToastUtils.showToast("图片保存失败");
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).hideLoading();
            }
            context = null;
        }
    }

    /**
     * Runs saveBitmapToGallery off the calling thread for already decoded bitmaps. The bitmap is
     * recycled afterwards only when the caller passed needRecycle, so shared bitmaps can be kept.
     */
    private static class SaveBitmapThread extends Thread {

        private Context context;
        private Bitmap bitmap;
        private boolean needRecycle;

        SaveBitmapThread(Context context, Bitmap bitmap, boolean needRecycle) {
            this.context = context;
            this.bitmap = bitmap;
            this.needRecycle = needRecycle;
        }

        @Override
        public void run() {
            boolean saveResult = saveBitmapToGallery(context, bitmap);
            if (needRecycle && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (saveResult) {
                ToastUtils.showToast("图片已保存到相册");
            } else {
                ToastUtils.showToast("图片保存失败");
            }
            bitmap = null;
            context = null;
        }
    }


    /**
     * 获取以时间命名的图片名称
     */
    public static String createTimeStamp() {
        // Uses the default locale and time zone at one-second resolution, so two calls within the
        // same second return the same name, for example "20240102030405".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new java.util.Date());
        return date;
    }

    /**
     * 获取可保存的默认图片文件
     */
    public static File createDefaultImageFile() {
        return ImageUtils.createImageFile(createTimeStamp());
    }

    /***
     * 创建图片文件
     *
     * @param imageName 图片名称（不含扩展名）
     */
    public static File createImageFile(String imageName) {
        File file;
        // External storage under cacheDir is used only when the storage permissions are held and
        // the volume is mounted; otherwise the file goes into the directory CacheDirUtils returns.
        // The name always gets a ".jpg" suffix.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(YeemiaoApp.getInstance(), Permissions.storagePermissions())
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
            file = new File(dir, imageName + ".jpg");
        } else {
            file = new File(CacheDirUtils.getExternalCacheDir() + "/" + imageName + ".jpg");
        }
        // An existing file at the path is deleted so that the caller gets a fresh path. The parent
        // directories are created only in the other branch, and the file itself is never created
        // here.
        if (file.exists() && file.isFile()) {
            file.delete();
        } else if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        return file;
    }

    public static void loadAndSaveImage(Context context, String url) {
        // Base64 data is decoded and saved on a background thread with needRecycle false, so the
        // decoded bitmap is not recycled. Any other string is handed to Glide as a load source.
        if (isBase64Image(url)) {
            Bitmap bitmap = BitmapUtils.decodeBase64(url);
            saveBitmapAsync(context, bitmap, false);
        } else {
            com.bumptech.glide.Glide.with(context).asBitmap().load(url).into(new SaveTarget(context));
        }
    }

    public static void saveBitmapAsync(Context context, Bitmap bitmap, boolean needRecycle) {
        // A null bitmap, for example from a failed base64 decode, is silently ignored, with no
        // toast.
        if (bitmap == null) {
            return;
        }
        new SaveBitmapThread(context, bitmap, needRecycle).start();
    }

    /**
     * 保存到相册
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        // Does its I/O on the calling thread. A null URI from the insert returns false without
        // writing anything.
        boolean result = false;
        Uri uri = insertImageUri(context, createTimeStamp());
        ContentResolver resolver = context.getContentResolver();
        OutputStream outputStream;
        if (uri != null) {
            try {
                outputStream = resolver.openOutputStream(uri);
                try {
                    // The JPEG is written at quality 90 before DATE_TAKEN is refreshed to the
                    // current time.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    context.getContentResolver().update(uri, values, null, null);
                    result = true;
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On failure the just-inserted row is deleted so that no empty gallery entry is
                // left behind.
                resolver.delete(uri, null, null);
            }
        }
        return result;
    }

    /**
     * 复制文件为uri
     *
     * @param context    上下文
     * @param sourceFile 源文件，复制成功后删除
     */
    public static boolean copyFileToGallery(Context context, File sourceFile) {
        ContentResolver resolver = context.getContentResolver();
        // The source file's name, including any extension, becomes the gallery display name and
        // title.
        Uri uri = insertImageUri(context, sourceFile.getName());
        boolean result = false;
        if (uri != null) {
            try {
                try (InputStream inputStream = new FileInputStream(sourceFile)) {
                    try (OutputStream os = resolver.openOutputStream(uri)) {
                        FileUtils.copyStream(inputStream, os);
                    }
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                context.getContentResolver().update(uri, values, null, null);
                // The source file is deleted only after the copy and the update succeed. On an
                // IOException the new gallery row is removed and the source is kept.
                sourceFile.delete();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                resolver.delete(uri, null, null);
            }
        }
        return result;
    }

    /**
     * 保存Bitmap到指定的uri
     */
    public static boolean saveBitmapToUri(Context context, Uri uri, Bitmap bitmap) {
        ContentResolver resolver = context.getContentResolver();
        boolean result = false;
        OutputStream outputStream;
        // Same write, update and cleanup steps as saveBitmapToGallery, but into a URI the caller
        // provides, such as one from createGalleryUri. A null URI returns false.
        if (uri != null) {
            try {
                outputStream = resolver.openOutputStream(uri);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    context.getContentResolver().update(uri, values, null, null);
                    result = true;
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                resolver.delete(uri, null, null);
            }
        }
        return result;
    }

    /**
     * 创建系统相册的Uri
     */
    public static Uri createGalleryUri(Context context) {
        // Creates an empty gallery row named by the current timestamp, which a caller can fill
        // later, for example through saveBitmapToUri.
        return insertImageUri(context, createTimeStamp());
    }

    /**
     * 根据文件名创建系统的Uri
     *
     * @param filename 文件名
     */
    public static Uri insertImageUri(Context context, String filename) {
        // The same name goes into both DISPLAY_NAME and TITLE, and the MIME type is fixed to JPEG
        // whatever the name says.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, filename);

        Uri insertUri;
        // 保存图片的位置
        Uri external =
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The row is inserted into the external images collection; ContentResolver.insert can
        // return null, and callers treat null as failure.
        insertUri = context.getContentResolver().insert(external, values);
        return insertUri;
    }

    /**
     * 从Uri中获取真实的图片地址
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        // Reads the DATA column of the first row. The result is null when the query returns no
        // cursor, no rows, or throws.
        String[] pathArr = {MediaStore.Images.Media.DATA};
        try {
            Cursor cursor =
                    context.getContentResolver().query(uri, pathArr, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(pathArr[0]);
                path = cursor.getString(index);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
