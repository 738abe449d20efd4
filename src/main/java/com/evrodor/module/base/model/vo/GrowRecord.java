/*
 * Represents one growth event for a child, with notes, media and height and weight values;
 * identity is eventId and natural order follows createTime.
 */
package com.evrodor.module.base.model.vo;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class GrowRecord implements Serializable, Comparable<GrowRecord> {

    private static final long serialVersionUID = 7948699765195130292L;

    public long eventId;

    public long childId;

    public String createTime;
    public String eventDate;//创建时间

    public String tag; //标签
    public String comment; //备注
    public String relation; //关系
    public String tagImg; //图片

    public boolean likes;
    public List<GrowAlbum> resource;

    public double heightCm;
    public double weightKg;
    public double heightRating;
    public double weightRating;

    public String appLocation;

    @Override
    public int hashCode() {
        // Casting the long id to int keeps only its low 32 bits, so distinct ids can share a hash,
        // while equals still compares the full eventId.
        return (int) eventId;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GrowRecord) {
            return eventId == ((GrowRecord) o).eventId;
        }

        return super.equals(o);
    }

    /**
     * Orders by createTime as a string, with a null createTime placed last. Two null createTimes
     * compare as equal.
     */
    @Override
    public int compareTo(@NonNull GrowRecord t) {
        if (createTime == null) {
            return t.createTime == null ? 0 : 1;
        }
        if (t.createTime == null) {
            return -1;
        }
        // Plain string comparison: "2021-03-09" sorts before "2021-03-10", but "3-9" sorts after
        // "3-10" because '9' is greater than '1'.
        return createTime.compareTo(t.createTime);
    }
}
