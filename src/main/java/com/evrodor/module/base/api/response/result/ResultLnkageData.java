/*
 * Linkage payload: a list of module entries plus one recommendation text string.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.LinkageModuleVo;

import java.util.List;

public class ResultLnkageData {
    /**
     * 功能模块列表
     */
    public List<LinkageModuleVo> moduleList;
    /**
     * 推荐语
     */
    public String recommendedLanguage;
}
