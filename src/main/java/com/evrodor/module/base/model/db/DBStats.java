/*
 * Holds one item's engagement counters (reads, comments, likes and favourites) under a nullable
 * Long id, as a serializable holder with plain accessors.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBStats implements Serializable {

    /**
     * Fixed serialization id; altering it stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = -8384721612750809705L;

    private Long id;//ID
    /**
     * The counters are long and start at 0 after the no-arg constructor. Nothing here increments
     * them or keeps them non-negative, so callers always set whole values.
     */
    private long readTotalQty;//阅读量
    private long commentQty;//评论量
    private long praiseQty;//点赞量
    private long favoritesQty;//收藏量

    public DBStats(Long id, long readTotalQty, long commentQty, long praiseQty, long favoritesQty) {
        this.id = id;
        this.readTotalQty = readTotalQty;
        this.commentQty = commentQty;
        this.praiseQty = praiseQty;
        this.favoritesQty = favoritesQty;
    }

    public DBStats() {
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

    public long getFavoritesQty() {
        return favoritesQty;
    }

    public void setFavoritesQty(long favoritesQty) {
        this.favoritesQty = favoritesQty;
    }
}
