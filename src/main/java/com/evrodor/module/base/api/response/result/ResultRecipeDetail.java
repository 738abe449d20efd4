/*
 * Wraps a single Recipe object carrying the recipe detail.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Recipe;

public class ResultRecipeDetail {
    /**
     * 营养餐详情
     */
    public Recipe recipeInfo;
}
