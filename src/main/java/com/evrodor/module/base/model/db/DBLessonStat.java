/*
 * Serializable holder for one lesson's counters: sale, play, share-free, comment and
 * selected-comment quantities plus a share-free duration, keyed by a long id. Every field is
 * public and also has a getter and setter, so callers may use either form. The all-arguments
 * constructor fills every field in one step, and the empty constructor leaves each count at 0 and
 * the id at 0 until setters run.
 */
package com.evrodor.module.base.model.db;

import java.io.Serializable;

public class DBLessonStat implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = -1245453553595279963L;

    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    public long id;

    public int saleQty;
    public int playQty;
    public int shareFreeQty;
    public int commentQty;
    public int selectedCommentQty;
    public int shareFreeDuration;

    /**
     * Arguments are assigned one-to-one in declaration order, so callers must pass the counts in
     * exactly this sequence to avoid silently swapping values of the same int type.
     */
    public DBLessonStat(long id, int saleQty, int playQty, int shareFreeQty,
            int commentQty, int selectedCommentQty, int shareFreeDuration) {
        this.id = id;
        this.saleQty = saleQty;
        this.playQty = playQty;
        this.shareFreeQty = shareFreeQty;
        this.commentQty = commentQty;
        this.selectedCommentQty = selectedCommentQty;
        this.shareFreeDuration = shareFreeDuration;
    }

    public DBLessonStat() {
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSaleQty() {
        return this.saleQty;
    }

    public void setSaleQty(int saleQty) {
        this.saleQty = saleQty;
    }

    public int getPlayQty() {
        return this.playQty;
    }

    public void setPlayQty(int playQty) {
        this.playQty = playQty;
    }

    public int getShareFreeQty() {
        return this.shareFreeQty;
    }

    public void setShareFreeQty(int shareFreeQty) {
        this.shareFreeQty = shareFreeQty;
    }

    public int getCommentQty() {
        return this.commentQty;
    }

    public void setCommentQty(int commentQty) {
        this.commentQty = commentQty;
    }

    public int getSelectedCommentQty() {
        return this.selectedCommentQty;
    }

    public void setSelectedCommentQty(int selectedCommentQty) {
        this.selectedCommentQty = selectedCommentQty;
    }

    public int getShareFreeDuration() {
        return this.shareFreeDuration;
    }

    public void setShareFreeDuration(int shareFreeDuration) {
        this.shareFreeDuration = shareFreeDuration;
    }

}
