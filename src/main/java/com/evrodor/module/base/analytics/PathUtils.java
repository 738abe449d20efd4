/*
 * Joins URL pieces with one slash between them and reads the last slash-separated segment of a
 * path; joinWithBase puts a UrlBuilder's built string in front of the other pieces and hands them
 * all to join.
 */
package com.evrodor.module.base.analytics;

public class PathUtils {

    /**
     * 以basePath作为前缀，加上后面的参数，适用于URL构造
     *
     * @param base    基础路径
     * @param appends 拼接的子路径
     * @return 新的路径
     */
    public static String joinWithBase(UrlBuilder base, CharSequence... appends) {
        if (base != null) {
            if (appends == null || appends.length <= 0) return base.build();
            String[] sequences = new String[appends.length + 1];
            sequences[0] = base.build();
            System.arraycopy(appends, 0, sequences, 1, sequences.length - 1);
            return join(sequences);
        } else {
            return join(appends);
        }
    }

    /**
     * 拼接多个路径
     *
     * @param sequences 要拼接的路径
     * @return 拼接好的新的路径
     */
    public static String join(CharSequence... sequences) {
        if (sequences == null || sequences.length == 0) {
            return null;
        } else if (sequences.length == 1) {
            return sequences[0] != null ? sequences[0].toString() : null;
        } else {

            StringBuilder stringBuilder = new StringBuilder();
            // effect counts the non-null pieces already appended, so a slash is only considered
            // before the second and later ones, and null pieces are skipped. Example: "a/", "b",
            // null, "c" gives "a/b/c": there is no slash before "b" because the text already ends
            // in '/', and one slash goes before "c".
            int effect = 0;
            for (CharSequence sequence : sequences) {
                if (sequence != null) {

                    // URL不为空的情况下，则检测是否要加/符号
                    if (effect > 0) {
                        int length = stringBuilder.length();
                        boolean separator = false;
                        if (length > 0) {
                            // Only the text built so far is checked, not the start of the next
                            // piece, so "a" and "/b" give "a//b".
                            separator = '/' != stringBuilder.charAt(length - 1);
                        }

                        if (separator) {
                            stringBuilder.append("/");
                        }
                    }

                    stringBuilder.append(sequence);
                    effect++;
                }
            }
            return stringBuilder.toString();
        }
    }

    /**
     * 获取最后一段URL
     *
     * @param path URL
     * @return 最后一个URL
     */
    public static String lastSegment(String path) {
        if (path != null) {
            // split drops trailing empty strings, so "a/b/" gives "b", while "/" gives an empty
            // array and falls through to "".
            String[] segments = path.split("/");
            if (segments.length > 0) {
                return segments[segments.length - 1];
            }
        }
        return "";
    }
}
