/*
 * System message payload for a reply to a topic; Extra describes the reply and where to jump. The
 * three int flags start at -1, so an unset flag reads as false in every helper.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;

/**
 * 话题被回复后的系统消息类型
 */
public class ReplyMsg extends HistoryMsg<ReplyMsg.Extra> {

    public ReplyMsg() {
        super(Extra.class);
    }

    public static class Extra implements Serializable {

        /**
         * 回复者头像
         */
        public String replyHeadUrl;
        /**
         * 回复者名称
         */
        public String replyName;
        /**
         * 回复的时间
         */
        public String replyDate;
        /**
         * 回复的内容
         */
        public String replyContent;
        /**
         * 目标对象的内容
         */
        public String targetContent;

        /**
         * 多边独白的id 用于跳转
         */
        public long subjectId = -1;
        /**
         * 楼层楼主id，用于跳转
         */
        public long replyId;

        /**
         * 是否是医生回复
         */
        public int isDoctorReply = -1;

        /**
         * 是否是医生推送
         */
        public int isDoctorPush = -1;

        /**
         * 是否是直接回复话题
         */
        public int isDirectReply = -1;

        /**
         * 详情跳转链接
         */
        public String detailUrl;


        /**
         * True only for 1; both the default -1 and 0 give false.
         */
        public boolean isDoctorReply() {
            return 1 == isDoctorReply;
        }

        public boolean isDoctorPush() {
            return 1 == isDoctorPush;
        }

        /**
         * Unlike the other two helpers, this one is true only for 0, so a direct reply is marked 0
         * and the default -1 gives false.
         */
        public boolean isDirectReply() {
            return 0 == isDirectReply;
        }
    }
}
