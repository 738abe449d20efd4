/*
 * Home page counters as public ints: running totals for visitors, fans and praise, each paired
 * with a new-count field, plus a follow count; any counter left unset reads 0.
 */
package com.evrodor.module.base.api.response.result;

public class ResultHomePageStatistics {
    /**
     * 累计访客数
     */
    public int visitorNum;
    /**
     * 新增访客数
     */
    public int newVisitorNum;
    /**
     * 关注数
     */
    public int attentionNum;
    /**
     * 粉丝数
     */
    public int fansNum;
    /**
     * 新增粉丝数
     */
    public int newFansNum;
    /**
     * 获赞数
     */
    public int praiseNum;
    /**
     * 新增获赞
     */
    public int newPraiseNum;

}
