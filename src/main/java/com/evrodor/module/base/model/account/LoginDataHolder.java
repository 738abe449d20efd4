/*
 * ValueHolder whose getValue returns the current LoginData, while setValue still takes a String.
 */
package com.evrodor.module.base.model.account;

import com.evrodor.module.base.model.vo.LoginData;

/**
 * 存储当前登陆信息
 */
public interface LoginDataHolder extends ValueHolder<String> {
    @Override
    default Object getValue() {
        return getLoginData();
    }

    //获取当前的登陆信息
    LoginData getLoginData();

}
