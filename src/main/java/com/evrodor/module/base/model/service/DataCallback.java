package com.evrodor.module.base.model.service;

import com.evrodor.module.base.manager.ManagerCallbacks;

/**
 * Callback of a data load: onSuccess(what, data, fromCache) or onFail(what, message). It is the
 * managers' load callback under the name the screens use.
 */
public interface DataCallback<T> extends ManagerCallbacks.LoadCallback<T> {
}
