/*
 * Forum topic with two counted options, sample hot replies, a join count and a location value.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultForumTopic {

    public long id;

    public String name;

    public String categoryName;

    public int topicType;

    public int viewType;

    public int view1Count;
    public int view2Count;

    public String view1Text;

    public String view2Text;

    public List<HotReply> list;

    public long joinNumber;

    public int location;


    /**
     * Copies only viewType from a newer response; null is ignored, and every other field keeps its
     * value.
     */
    public void updateOf(ResultForumTopic response){
        if (response!=null){
            viewType=response.viewType;
        }
    }

    public static class HotReply {
        public String content;
        public String userAvatar;
        public String userName;
    }
}
