/*
 * Serializable pairing of an id with a name and a url, stored as given; url is never parsed or
 * checked.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 第三方平台-数据库实体
 */
public class DBThirdPlatform implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String name;
    protected String url;

    /**
     * name and url are both String, so swapping them compiles silently.
     */
    public DBThirdPlatform(Long id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public DBThirdPlatform() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
