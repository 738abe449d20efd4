/*
 * Page of user entries plus a long minId value.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.UserFollower;

import java.util.List;

public class ResultUserMomentsList {
    public long minId;
    public List<UserFollower> list;
}
