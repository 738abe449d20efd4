/*
 * Reads the extension from the name alone. "a.JPG" gives "jpg", while "notes" and "archive." give
 * "".
 */
package chat.icloudsoft.userwebchatlib.utils;

import java.io.File;

public class FileUtils {

    /** the extension of the file name without the dot, lower case; "" when it has none */
    public static String getExtensionType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase();
    }
}
