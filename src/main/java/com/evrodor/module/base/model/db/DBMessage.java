/*
 * Serializable holder for a message's id, title, content, integer type and creation time string;
 * it is filled by constructor or setters and read back unchanged through the getters.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 消息-数据库实体
 */
public class DBMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    protected Long id;
    protected String title;
    protected String content;
    /**
     * type is a raw int with no check; 0 is both the default from the no-argument constructor and
     * a storable value, so an unset type cannot be told apart from an explicit 0.
     */
    protected int type;
    protected String createTime;

    /**
     * title and content are adjacent String parameters, so a swap compiles silently.
     */
    public DBMessage(Long id, String title, String content, int type, String createTime) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.type = type;
        this.createTime = createTime;
    }

    public DBMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
