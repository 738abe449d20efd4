/*
 * Plain data holders for a response listing several accounts, each with user id, token, login type
 * and child names.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultMultipleAccount {

    public int bindMobileStatus;

    public List<LoginResult> loginResultList;
    public static class LoginResult{
        public long userId;
        public String token;
        public String loginTypeStr;
        public int loginType;
        public String[] childNameList;
    }
}
