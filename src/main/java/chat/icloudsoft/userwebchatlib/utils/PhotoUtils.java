/*
 * Resolves a gallery result uri to a file path, either straight from a file uri or by querying a
 * content provider for its DATA column. handleImageOnKitKat also unpacks document uris from the
 * media and downloads providers. Both methods take the context from ContextHelper, so AppUtil.init
 * must have run.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the picture chosen in the gallery (the result Intent of GET_CONTENT) into its file.
 */
public class PhotoUtils {

    /** API 19 and later: document, content and file uris */
    public static File handleImageOnKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath = null;
        if (DocumentsContract.isDocumentUri(ContextHelper.getContext(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // Media document ids have the form type:id, e.g. "image:42". The part after the
                // colon is the row id looked up in the images table.
                String id = docId.split(":")[1];
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // A downloads document id is a number, appended to the public downloads uri to
                // form the row to query.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            imagePath = getImagePath(uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return new File(imagePath);
    }

    /** before API 19: content and file uris */
    public static File handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        String imagePath = "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : getImagePath(uri, null, null);
        return new File(imagePath);
    }

    private static String getImagePath(Uri uri, String selection, String[] selectionArgs) {
        String path = null;
        // Only the first row's DATA column is read. The cursor is closed even when no row matched,
        // and path then stays null.
        Cursor cursor = ContextHelper.getContext().getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
