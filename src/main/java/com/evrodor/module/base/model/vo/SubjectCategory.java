/*
 * Adds a list of sub-categories to the stored category; fill copies a stored row into this object
 * before it is shown.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBSubjectCategory;

import java.util.List;

/**
 * A topic category as the screens show it: the stored category with its sub-categories.
 */
public class SubjectCategory extends DBSubjectCategory {

    public List<DBSubjectCategory> subCategoryList;

    /**
     * Copies the stored category, shown under the given type.
     */
    public void fill(int type, DBSubjectCategory category) {
        // Writes the parent's fields directly, one by one; type takes the argument instead of the
        // category's own, and subCategoryList is left untouched. A null category throws at the
        // first getter.
        __id = category.get__id();
        id = category.getId();
        code = category.getCode();
        name = category.getName();
        parentID = category.getParentID();
        categoryLevel = category.getCategoryLevel();
        this.type = type;
        sameAge = category.getSameAge();
        sameCity = category.getSameCity();
        sort = category.getSort();
        isFollowCategory = category.getIsFollowCategory();
    }
}
