/*
 * Holds one grow-tool category as a plain serializable record of integer codes, a description,
 * image and link strings, a tag and a sort value, set through the eight-argument constructor or
 * the setters.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBGrowToolCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only boxed field; its accessors keep the leading underscores as get__id and set__id, so
     * any code or mapping that finds properties by accessor name sees it as __id.
     */
    protected Long __id;
    protected int typeCode;
    /**
     * Primitive int like typeCode, so an unset value reads 0 rather than null; the class itself
     * never relates the two codes.
     */
    protected int parentCode;
    protected String typeDesc;
    protected String imgUrl;
    protected String linkUrl;
    protected int tag;
    /**
     * Only stored here; the class applies no ordering, so any sorting by this value is done by its
     * callers.
     */
    protected int sort;

    public DBGrowToolCategory(Long __id, int typeCode, int parentCode, String typeDesc, String imgUrl, String linkUrl, int tag, int sort) {
        this.__id = __id;
        this.typeCode = typeCode;
        this.parentCode = parentCode;
        this.typeDesc = typeDesc;
        this.imgUrl = imgUrl;
        this.linkUrl = linkUrl;
        this.tag = tag;
        this.sort = sort;
    }

    public DBGrowToolCategory() {
    }

    public Long get__id() {
        return __id;
    }

    public void set__id(Long __id) {
        this.__id = __id;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getParentCode() {
        return parentCode;
    }

    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
