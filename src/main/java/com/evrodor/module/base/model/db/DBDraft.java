package com.evrodor.module.base.model.db;

import java.io.Serializable;

/**
 * 草稿-数据库实体
 */
public class DBDraft implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private int type;
    private String num;
    private String content;
    private String imgs;

    public DBDraft(Long id, int type, String num, String content, String imgs) {
        this.id = id;
        this.type = type;
        this.num = num;
        this.content = content;
        this.imgs = imgs;
    }

    public DBDraft() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

}
