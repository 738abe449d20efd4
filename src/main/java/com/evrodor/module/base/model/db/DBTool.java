/*
 * Serializable holder for a toolName, linkUrl, iconUrl and tips text under a Long _id, with no
 * validation of either URL.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 工具-数据库实体
 */
public class DBTool implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The identifier is named _id and exposed through get_id and set_id rather than getId and
     * setId, so code expecting the usual accessor names will not find it.
     */
    protected Long _id;
    protected String toolName;
    protected String linkUrl;
    protected String iconUrl;
    protected String tips;

    /**
     * All four parameters after _id are String; keep the order toolName, linkUrl, iconUrl, tips,
     * since a swap compiles silently.
     */
    public DBTool(Long _id, String toolName, String linkUrl, String iconUrl, String tips) {
        this._id = _id;
        this.toolName = toolName;
        this.linkUrl = linkUrl;
        this.iconUrl = iconUrl;
        this.tips = tips;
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

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

}
