/*
 * Two lists of the same BBS type, for today and for earlier days.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.BBS;

import java.util.List;

public class ResultBBSList {
    /**
     * 今天推荐的
     */
    public List<BBS> todayList;
    /**
     * 往日推荐的
     */
    public List<BBS> historyList;
}
