package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Recipe;

import java.util.List;

/**
 * 推荐营养餐
 */
public class ResultRecipeRecommend {
    /**
     * 餐谱列表
     */
    public List<Recipe> list;
    /**
     * 下一页
     */
    public int nextRows;
}
