/*
 * One recommended doctor: section and doctor ids, picture, name, introduction, tag, online flag
 * and an extra attributes object.
 */
package com.evrodor.module.base.api.response.result;

public class ResultRecommendDoctor {
    public long sectionId;
    public long doctorId;
    public String picUrl;
    public String name;
    public String introduction;
    public String tag;
    public boolean isOnline;
    public Attributes attributes;

    public static class Attributes {
        //供diy 视图使用
        public int remainQty;
    }
}
