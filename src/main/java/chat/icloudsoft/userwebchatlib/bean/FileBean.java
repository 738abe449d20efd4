/*
 * Holds a file's path and its size in a long, with no checks on either.
 */
package chat.icloudsoft.userwebchatlib.bean;

public class FileBean {
    public String path;
    public long size;
}
