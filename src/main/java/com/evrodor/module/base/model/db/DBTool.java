package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 工具-数据库实体
 */
public class DBTool implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long _id;
    private String toolName;
    private String iconUrl;
    private String linkUrl;
    private String tips;
    private int sort;

    public DBTool(Long _id, String toolName, String iconUrl, String linkUrl, String tips, int sort) {
        this._id = _id;
        this.toolName = toolName;
        this.iconUrl = iconUrl;
        this.linkUrl = linkUrl;
        this.tips = tips;
        this.sort = sort;
    }

    public DBTool() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getToolName() {
        return toolName;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}
