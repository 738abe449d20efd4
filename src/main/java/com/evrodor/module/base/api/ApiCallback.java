/*
 * Turns an OkHttp response into an ApiResponse and passes it on through the abstract
 * dispatchSuccess, dispatchError and release that subclasses implement. The type to parse into is
 * read from the listener's generic superclasses and cached per listener class. Network failures,
 * non-2xx statuses, empty or unparsable bodies and server-side failures each become an error code
 * and message. On success, the listener's onComplete runs on the calling thread before
 * dispatchSuccess.
 */
package com.evrodor.module.base.api;

import android.content.res.Resources;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import com.google.gson.internal.$Gson$Types;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.module.base.api.type.ParameterizedTypeImpl;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * API回调
 *
 */
abstract class ApiCallback implements okhttp3.Callback {

    ApiListener listener;
    /**
     * Shared by all callbacks and filled from network threads, hence a concurrent map.
     */
    static final Map<Class<?>, Type> TYPE_CACHE = new ConcurrentHashMap<>();
    public BaseDialog dialog;

    ApiCallback(ApiListener listener) {
        this.listener = listener;
    }

    /**
     * Walks up from the listener class to ApiListener. The first type argument found is the data
     * type, and each later generic ancestor whose own argument is parameterized wraps it. Example:
     * for a class extending TypedApiCallback<Foo>, the first step yields Foo. TypedApiCallback's
     * superclass ApiListener<ApiResponse<T>> then wraps it into ApiResponse<Foo>, and the walk
     * stops at ApiListener.
     */
    static Type resolveResponseType(Class<?> clazz) {
        Type type = null;
        do {
            Type superClass = clazz.getGenericSuperclass();
            // An inner class of a generic class (AddChildPresenter<T>.RelateBabyCallback) is a
            // parameterized type without type arguments of its own; it adds nothing.
            if (superClass instanceof ParameterizedType && ((ParameterizedType) superClass).getActualTypeArguments().length > 0) {
                Type supType = $Gson$Types.canonicalize(((ParameterizedType) superClass).getActualTypeArguments()[0]);
                if (type == null) {
                    type = supType;
                } else {
                    if (supType instanceof ParameterizedType) {
                        type = new ParameterizedTypeImpl(null, ((ParameterizedType) supType).getRawType(), type);
                    }
                }
            }
            clazz = clazz.getSuperclass();
        } while (clazz != ApiListener.class && clazz != Object.class);
        return type;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        Resources resources = CommonApp.getInstance().getResources();

        dispatchError(ApiException.CODE_NETWORK, resources.getString(R.string.ec));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseBody;

        if (response.isSuccessful()) {

            // With no listener, the body is closed and the callback released without parsing.
            if (listener == null) {
                response.body().close();
                release();
                return;
            }

            try {
                responseBody = response.body().string();
                Type resultType;
                Class<?> listenerClass = listener.getClass();
                // Resolved once per listener class and then read from the cache.
                resultType = TYPE_CACHE.get(listenerClass);
                if (resultType == null) {
                    resultType = resolveResponseType(listenerClass);
                    TYPE_CACHE.put(listenerClass, resultType);
                }
                if (TextUtils.isEmpty(responseBody)) {
                    dispatchError(ApiException.CODE_INVALID_RESPONSE, CommonApp.getInstance().getResources().getString(R.string.oi));
                    return;
                } else {
                    ApiResponse apiResponse = (ApiResponse) GsonUtils.fromJsonType(responseBody, resultType);
                    if (apiResponse == null) {
                        dispatchError(ApiException.CODE_INVALID_RESPONSE, CommonApp.getInstance().getResources().getString(R.string.oi));
                        return;
                    } else if (apiResponse.isSuccessful()) {
                        // onComplete runs on this thread before dispatchSuccess, which a subclass
                        // may move to another thread.
                        listener.onComplete(apiResponse);
                        dispatchSuccess(apiResponse);
                    } else {
                        dispatchError(apiResponse.code, apiResponse.errorMsg);
                    }

                }
            } catch (Exception e) {
                // Any exception while reading, parsing or in onComplete is reported as a parse
                // error.
                e.printStackTrace();
                dispatchError(ApiException.CODE_PARSE_ERROR, CommonApp.getInstance().getResources().getString(R.string.ef));
            }
        } else {

            // The status and the URL text after the path are logged before the body is closed.
            saveRequestTail(call, response);
            response.body().close();
            dispatchError(ApiException.CODE_INVALID_RESPONSE, CommonApp.getInstance().getResources().getString(R.string.oi));
        }
    }

    /**
     * 保存请求的末尾，用于统计
     *
     * @param call     PostCall
     * @param response Response
     */
    private void saveRequestTail(Call call, Response response) {
        try {
            String url = call.request().url().toString();
            String path = call.request().url().encodedPath();
            // Takes what follows the first occurrence of the encoded path: when the path is /a/b
            // and the URL ends in /a/b?x=1, "?x=1" is logged.
            int index = url.indexOf(path) + path.length();
            AnalyticsTracker.logEvent(response.code(), url.substring(index));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     */
    protected abstract void release();

    /**
     * 成功分发
     *
     * @param apiResponse ApiResponse
     */
    protected abstract void dispatchSuccess(ApiResponse apiResponse);

    /**
     * 错误分发
     *
     * @param code  错误码
     * @param error 错误内容
     */
    protected abstract void dispatchError(String code, String error);
}
