package com.evrodor.module.base.model.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class GrowMomentRecord implements Serializable,Comparable<GrowMomentRecord> {

    private static final long serialVersionUID = -3234622316570186995L;

    public long id;
    public long childId;
    public String content;
    public String createTime;
    public String recordTime;//创建时间
    public String address;
    public String relation; //关系
    public String tagImg; //图片
    public String tagDesc;  //时刻文案
    public boolean likes;

    public List<GrowAlbum> resources;

    public boolean isFold = false;

    /**
     * Equality and hashing use only id, so two records with the same id match even if their
     * content differs.
     */
    @Override
    public int hashCode() {
        // The long id is cast to int, so ids that differ by a multiple of 2^32 share a hash
        // bucket; equals still tells them apart.
        return (int) id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof  GrowMomentRecord) {
            return id == ((GrowMomentRecord)o).id;
        }

        return super.equals(o);
    }

    /**
     * A null recordTime sorts after everything else. Times are compared as strings, so the order
     * is chronological only for fixed-width formats. Two null recordTimes compare as equal.
     */
    @Override
    public int compareTo(@NonNull GrowMomentRecord t) {
        if (recordTime == null) {
            return t.recordTime == null ? 0 : 1;
        }
        if (t.recordTime == null) {
            return -1;
        }
        return recordTime.compareTo(t.recordTime);
    }
}
