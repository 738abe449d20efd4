/*
 * Describes one selectable feeding category, with an image, labels, a type code and a checked
 * flag.
 */
package com.evrodor.module.base.model.vo;

public class FeedRecipe {

    public String imgUrl;
    public String typeDesc;
    public String remark;
    public int typeCode;
    public boolean isCheck = false;
}
