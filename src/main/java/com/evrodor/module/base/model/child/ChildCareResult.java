/*
 * Result of a child-care load: the child id and which of plan and hospital loaded.
 */
package com.evrodor.module.base.model.child;

/**
 * 获取孩子儿保信息的结果
 */
public class ChildCareResult {

    ChildCareResult(Long childId) {
        this.childId = childId;
    }

    public Long childId;

    public boolean planLoaded = false;

    public boolean hospitalLoaded = false;

}
