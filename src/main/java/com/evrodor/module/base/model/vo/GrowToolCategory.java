/*
 * Extends a stored tool category with a list of child categories and can fill its own properties
 * from another category.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBGrowToolCategory;

import java.util.List;

public class GrowToolCategory extends DBGrowToolCategory {

    public List<DBGrowToolCategory> childTypeList;

    /**
     * Copies properties through the getters and setters; childTypeList is not touched, so it keeps
     * whatever value it had.
     */
    public void fill(DBGrowToolCategory category) {
        setImgUrl(category.getImgUrl());
        setParentCode(category.getParentCode());
        setTypeDesc(category.getTypeDesc());
        setLinkUrl(category.getLinkUrl());
        setTypeCode(category.getTypeCode());
        setImgUrl(category.getImgUrl());
        setTag(category.getTag());
    }
}
