/*
 * Null and zero-length text count alike as empty, while whitespace-only text does not.
 */
package chat.icloudsoft.userwebchatlib.utils;

public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
