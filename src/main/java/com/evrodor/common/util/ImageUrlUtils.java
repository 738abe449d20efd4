/*
 * Rewrites image URLs on hosts recognised by isQiniuUrl into thumbnail requests. It appends an
 * imageView2 parameter with width, height and, except for GIFs, webp format; other URLs pass
 * through unchanged. parseImageSize separately reads a "<width>x<height>" size placed after the
 * first underscore in a path.
 */
package com.evrodor.common.util;

public class ImageUrlUtils {

    public static String cropThumbnail(String url, int width, int height) {
        if (isQiniuUrl(url)) {
            StringBuilder sb = new StringBuilder(url);
            // An existing query is joined with & rather than started with ?. For example, a path
            // ending a.jpg with no query, given 100 and 80, gets
            // "?imageView2/1/w/100/h/80/format/webp".
            if (url.contains("?")) {
                sb.append("&imageView2/1");
            } else {
                sb.append("?imageView2/1");
            }
            sb.append("/w/").append(width);
            sb.append("/h/").append(height);
            if (!isGifUrl(url)) {
                sb.append("/format/webp");
            }
            return sb.toString();
        } else {
            return url;
        }
    }

    public static String scaleThumbnail(String url, int width, int height) {
        if (isQiniuUrl(url)) {
            StringBuilder sb = new StringBuilder(url);
            if (url.contains("?")) {
                // This is the same as cropThumbnail except that it uses mode 2 instead of 1.
                sb.append("&imageView2/2");
            } else {
                sb.append("?imageView2/2");
            }
            sb.append("/w/").append(width);
            sb.append("/h/").append(height);
            if (!isGifUrl(url)) {
                sb.append("/format/webp");
            }
            return sb.toString();
        } else {
            return url;
        }
    }

    private static boolean isQiniuUrl(String url) {
        // A null url returns false, so both thumbnail methods hand null back unchanged.
        return url != null && (url.contains("qiniudn.com") || url.contains("qiniucdn.com") || url.contains(
                "clouddn.com") || url.contains(".mianyee.com") || url.contains("7img3.yeemiao.com") || url.contains(
                "7img6.yeemiao.com") || (url.startsWith("7img") && url.endsWith("yeemiao.com")));
    }

    private static boolean isGifUrl(String url) {
        // The length > 3 check guarantees the four-character suffix exists, and the comparison
        // ignores case.
        return url != null && url.length() > 3 && (".gif".equalsIgnoreCase(url.substring(url.length() - 4)));
    }

    /**
     * 尝试从图片路径中读取它的大小，如果没有，则返回null
     *
     * @param path
     * @return
     */
    public static ImageSize parseImageSize(String path) {
        ImageSize result = null;
        if (path != null) {
            // For example, "photo_640x480.jpg" gives start 5, end 13 and sizeStr "640x480". An
            // underscore at index 0, or none at all, gives null.
            int start = path.indexOf("_");
            if (start > 0) {
                int end = path.lastIndexOf(".");
                String sizeStr = null;
                if (end > 0 && start < end) {
                    sizeStr = path.substring(start + 1, end);
                } else if (start + 1 < path.length()) {
                    sizeStr = path.substring(start + 1);
                }

                if (sizeStr != null && sizeStr.contains("x")) {
                    String[] sizes = sizeStr.split("x");
                    // Only the first two parts are read, so "1x2x3" yields 1 by 2.
                    if (sizes.length > 1) {
                        int width = -1;
                        int height = -1;
                        try {
                            width = Integer.valueOf(sizes[0]);
                            height = Integer.valueOf(sizes[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // A parse failure leaves -1 on the unparsed side, so non-numeric, zero or
                        // negative sizes all return null.
                        if (width > 0 && height > 0) {
                            result = new ImageSize(width, height);
                        }
                    }
                }
            }
        }
        return result;
    }
}
