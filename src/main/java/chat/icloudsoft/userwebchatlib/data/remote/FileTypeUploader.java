/*
 * Only adds a factory that takes a type. The constructor is private, so instances come from
 * upload, and a null type sends no "type" field, the same as FileUploader.upload.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import java.io.File;

/**
 * Uploads a chosen file like FileUploader, with its extension type as the form field "type".
 */
public class FileTypeUploader extends FileUploader {

    private FileTypeUploader(File file, String type) {
        super(file, type);
    }

    public static FileTypeUploader upload(File file, String type) {
        return new FileTypeUploader(file, type);
    }
}
