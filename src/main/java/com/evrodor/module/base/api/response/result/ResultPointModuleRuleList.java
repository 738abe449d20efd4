package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.PointRuleItem;

import java.util.List;

/**
 * 积分规则列表
 */
public class ResultPointModuleRuleList {
    /**
     * 模块名称
     */
    public String moduleTitle;
    /**
     * 模块描述
     */
    public String moduleDesc;
    /**
     * 规则项
     */
    public List<PointRuleItem> ruleList;

    //是否展示积分
    public boolean showMoudle;
}
