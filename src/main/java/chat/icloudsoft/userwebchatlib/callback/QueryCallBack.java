/*
 * Success-only callback with no arguments; it carries no result and has no failure method.
 */
package chat.icloudsoft.userwebchatlib.callback;

/**
 * 描述: 仅仅用于查询不需要返回数据
 */


public interface QueryCallBack {
    void onSuccess();
}
