/*
 * Loads account data and keeps child records in sync with the server, through the shared user from
 * AccountManager. Each fetch goes through UserApi with a listener that saves the returned child
 * list into the user before it acts. Switching and syncing listeners then start a data sync for
 * one child, and a ChildSyncCallbackListener reports the result. Syncing the current child is
 * chained so that the other children sync only after it finishes. Each listener clears its
 * ChildOperationCallback after first use, so a caller is notified at most once.
 */
package com.evrodor.module.base.manager;

import com.evrodor.module.base.model.account.AccountManager;
import android.app.Activity;

import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.model.account.UserApi;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.db.DBChild;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.model.vo.UserInfo;

import java.util.Iterator;
import java.util.List;

public class UserManager {

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static UserManager instance;

    private UserManager() {
    }

    public synchronized static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private YeemiaoApp getApp() {
        return YeemiaoApp.getInstance();
    }

    protected User getUser() {
        return AccountManager.getInstance().getUser();
    }

    /**
     * 加载账户信息
     */
    public void loadUserInfo() {
        UserApi.getUserInfo(null, new LoadUserInfoListener());
    }

    /**
     * 刷新当前孩子缓存数据
     */
    public void syncCurrentChild() {
        // getUser() must be non-null here. When there is no current child, nothing is synced and
        // syncOtherChildren is not triggered.
        Child current = getUser().getCurrentChild();
        if (current != null) {
            current.syncRelativeData(new ChildSyncRefreshListener());
        }
    }

    /**
     * 同步当前孩子以外的其他孩子数据
     */
    public void syncOtherChildren() {
        Child current = AccountManager.getInstance().getUser().getCurrentChild();
        List<Child> children = AccountManager.getInstance().getUser().getAllChildren();
        // The size check skips the case of exactly one child, where that child would be the
        // current one. For example, with three children the current one is taken out of the list
        // and the other two are synced.
        if (current != null && children != null && children.size() != 1) {
            for (Iterator<Child> iterator = children.iterator(); iterator.hasNext(); ) {
                Child child = iterator.next();
                if (child.getId().equals(AccountManager.getInstance().getUser().getCurrentChild().getId())) {
                    // The list returned by getAllChildren is edited in place through the iterator,
                    // and entries whose id matches the current child's id are removed.
                    iterator.remove();
                }
            }
            for (int i = 0; i < children.size(); i++) {
                // A null listener means nothing is notified when these syncs finish.
                children.get(i).syncRelativeData(null);
            }
        }
    }

    public void fetchChildList(ChildOperationCallback callback) {
        UserApi.findChildCombinInfoList((Activity) null, new ChildListResponseListener(callback));
    }

    public void switchChildAndSync(Long userId, ChildOperationCallback callback) {
        UserApi.findChildCombinInfoList((Activity) null, new SwitchChildListener(userId, callback));
    }

    /**
     * 同步加载所有孩子，并同步userId对应孩子的数据
     */
    public void fetchChildrenAndSync(Activity activity, Long userId, ChildOperationCallback callback) {
        UserApi.findChildCombinInfoList(activity, new ChildListSyncListener(userId, callback));
    }

    /**
     * 孩子数据同步完成回调
     */
    private static class ChildSyncCallbackListener extends ChildSyncManager.SyncListener {

        private ChildOperationCallback callback;

        ChildSyncCallbackListener(ChildOperationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFinish(ChildSyncManager.SyncResult result) {
            if (callback != null) {
                callback.onSuccess2();
                callback = null;
            }
        }
    }

    /**
     * 同步其他孩子刷新本地数据
     */
    private static class ChildSyncRefreshListener extends ChildSyncManager.SyncListener {
        /**
         * Chaining here makes the other children sync only after the current child's sync has
         * finished.
         */
        @Override
        public void onFinish(ChildSyncManager.SyncResult result) {
            getInstance().syncOtherChildren();
        }
    }

    private static class LoadUserInfoListener extends TypedApiCallback<UserInfo> {
        public void onResponse(ApiResponse<UserInfo> response) {
            UserManager.getInstance().getUser().storeUserInfo(response.getData());
        }

        @Override
        public void onSuccess(ApiResponse<UserInfo> response) {
            onResponse(response);
        }

        /**
         * Errors are ignored, so the stored user info is left unchanged.
         */
        @Override
        public void onError(ApiException error) {

        }
    }


    private static class ChildListResponseListener extends TypedApiCallback<List<DBChild>> {
        protected ChildOperationCallback callback;

        ChildListResponseListener(ChildOperationCallback callback) {
            this.callback = callback;
        }

        /**
         * Replaces the user's children with the server list, so each subclass works on fresh data
         * before it looks up a child.
         */
        void saveChildren(List<DBChild> children) {
            UserManager.getInstance().getUser().updateAllChildren(children);
        }

        public void onResponse(ApiResponse<List<DBChild>> response) {
            saveChildren(response.getData());
            if (callback != null) {
                callback.onSuccess2();
                callback = null;
            }
        }

        @Override
        public void onSuccess(ApiResponse<List<DBChild>> response) {
            onResponse(response);
        }

        @Override
        public void onError(ApiException error) {
            if (callback != null) {
                callback.onFailure();
                callback = null;
            }
        }
    }

    /**
     * Like ChildListSyncListener, but it also makes the target child the current one before
     * syncing it. The id is stored boxed so it can be cleared after use.
     */
    private static class SwitchChildListener extends ChildListResponseListener {

        protected Long childId;

        SwitchChildListener(long childId, ChildOperationCallback callback) {
            super(callback);
            this.childId = childId;
        }

        @Override
        public void onResponse(ApiResponse<List<DBChild>> response) {
            saveChildren(response.getData());
            if (childId == null) {
                if (callback != null) {
                    callback.onSuccess2();
                }
            } else {
                // The target is looked up in the list just saved. If it is missing, the caller
                // gets onFailure and no switch takes place.
                Child targetChild = UserManager.getInstance().getUser().getChild(childId);
                if (targetChild != null) {
                    UserManager.getInstance().getUser().switchChild(childId);
                    targetChild.syncRelativeData(new ChildSyncCallbackListener(callback));
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
            // Cleared on every path, so a repeated response cannot notify the caller again. The
            // sync listener already holds its own reference to the callback.
            callback = null;
            childId = null;
        }

    }

    private static class ChildListSyncListener extends ChildListResponseListener {

        protected Long childId;

        ChildListSyncListener(Long childId, ChildOperationCallback callback) {
            super(callback);
            this.childId = childId;
        }

        @Override
        public void onResponse(ApiResponse<List<DBChild>> response) {
            saveChildren(response.getData());
            if (childId == null) {
                if (callback != null) {
                    callback.onSuccess2();
                }
            } else {
                Child targetChild = UserManager.getInstance().getUser().getChild(childId);
                if (targetChild != null) {
                    // The current child is left unchanged. Only this child's data is synced, and
                    // the caller hears back when that sync finishes.
                    targetChild.syncRelativeData(new ChildSyncCallbackListener(callback));
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            }
            callback = null;
            childId = null;
        }

    }

    public interface ChildOperationCallback {
        void onSuccess2();

        void onFailure();
    }

}
