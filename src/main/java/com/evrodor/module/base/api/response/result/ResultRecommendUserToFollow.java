/*
 * Users recommended to follow, plus a flag telling whether the list may be closed.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.UserFollower;

import java.util.List;

public class ResultRecommendUserToFollow {
    public boolean canClose;
    public List<UserFollower> recommendedList;

}
