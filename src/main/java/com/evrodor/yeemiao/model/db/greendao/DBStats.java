/*
 * A Serializable bean holding one row id and three running counts, with a getter and setter for
 * each field and three constructors.
 */
package com.evrodor.yeemiao.model.db.greendao;

import java.io.Serializable;

public class DBStats implements Serializable {

    protected Long id;	//	本表id;
    /**
     * The counts are primitive long, so they start at 0 and can never be null, unlike the boxed
     * id.
     */
    protected long readTotalQty;	//	累计阅读数量;
    protected long commentQty;		//	累计评论数量;
    protected long praiseQty;		//	累计点赞数量;

    public DBStats() {
    }

    public DBStats(Long id) {
        this.id = id;
    }

    /**
     * Sets all four fields, with the three counts following the id in declaration order.
     */
    public DBStats(Long id, long readTotalQty, long commentQty, long praiseQty) {
        this.id = id;
        this.readTotalQty = readTotalQty;
        this.commentQty = commentQty;
        this.praiseQty = praiseQty;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getReadTotalQty() {
        return readTotalQty;
    }

    public void setReadTotalQty(long readTotalQty) {
        this.readTotalQty = readTotalQty;
    }

    public long getCommentQty() {
        return commentQty;
    }

    public void setCommentQty(long commentQty) {
        this.commentQty = commentQty;
    }

    public long getPraiseQty() {
        return praiseQty;
    }

    public void setPraiseQty(long praiseQty) {
        this.praiseQty = praiseQty;
    }
}
