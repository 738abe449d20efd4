/*
 * Serializable model of a paged list of doctor questions. The outer class holds page number, page
 * size, total size and the question list, with the numbers as boxed Integer so each may be null.
 * DoctorQuestionList describes one question: poster, text, full-size and small picture URL lists,
 * reply and approval counts, a like flag and an optional QuestionReplyVO. QuestionReplyVO
 * describes one reply and nests further replies of the same type in floorReplyList, so replies
 * form a tree of any depth the data gives. QuestionReplyResult wraps a page of these replies.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;
import java.util.List;

public class GetDoctorQuestionList implements Serializable {
    /**
     * Boxed so a missing page field stays null; unboxing one that was never set throws
     * NullPointerException.
     */
    private Integer currentPage;
    private List<DoctorQuestionList> objList;
    private Integer pageSize;
    private Integer totalSize;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<DoctorQuestionList> getObjList() {
        return objList;
    }

    public void setObjList(List<DoctorQuestionList> objList) {
        this.objList = objList;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public Integer getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Integer totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * One question entry. Its counters and flags are boxed Integer, while questionId is a
     * primitive long.
     */
    public static class DoctorQuestionList implements Serializable {
        private String headUrl;
        private String userName;
        private String title;
        private String content;
        /**
         * picUrl and miniPicUrl are separate lists. Nothing here keeps them the same length, so
         * code that pairs them by index must check both sizes.
         */
        private List<String> picUrl;
        private List<String> miniPicUrl;
        private Integer countReply;
        private Integer approvalNum;
        /**
         * An Integer flag rather than a boolean; it is null when not given.
         */
        private Integer isLike;
        private String postTime;
        /**
         * Uses the same AskMyQuestionList.UserVO type as QuestionReplyVO's author.
         */
        private AskMyQuestionList.UserVO userVO;
        private QuestionReplyVO questionReplyVO;
        private Integer isReplied;
        /**
         * replyDateTime and postDateTime sit beside postTime as independent strings; nothing here
         * converts one into another.
         */
        private String replyDateTime;
        private String postDateTime;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public String getPostDateTime() {
            return postDateTime;
        }

        public void setPostDateTime(String postDateTime) {
            this.postDateTime = postDateTime;
        }

        public String getReplyDateTime() {
            return replyDateTime;
        }

        public void setReplyDateTime(String replyDateTime) {
            this.replyDateTime = replyDateTime;
        }

        /**
         * A primitive long, so it reads 0 when never set, unlike the boxed fields above.
         */
        private long questionId;

        public long getQuestionId() {
            return questionId;
        }

        public void setQuestionId(long questionId) {
            this.questionId = questionId;
        }

        public AskMyQuestionList.UserVO getUserVO() {
            return userVO;
        }

        public void setUserVO(AskMyQuestionList.UserVO userVO) {
            this.userVO = userVO;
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

        public List<String> getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(List<String> picUrl) {
            this.picUrl = picUrl;
        }

        public List<String> getMiniPicUrl() {
            return miniPicUrl;
        }

        public void setMiniPicUrl(List<String> miniPicUrl) {
            this.miniPicUrl = miniPicUrl;
        }

        public Integer getCountReply() {
            return countReply;
        }

        public void setCountReply(Integer countReply) {
            this.countReply = countReply;
        }

        public Integer getApprovalNum() {
            return approvalNum;
        }

        public void setApprovalNum(Integer approvalNum) {
            this.approvalNum = approvalNum;
        }

        public String getPostTime() {
            return postTime;
        }

        public void setPostTime(String postTime) {
            this.postTime = postTime;
        }

        public Integer getIsLike() {
            return isLike;
        }

        public void setIsLike(Integer isLike) {
            this.isLike = isLike;
        }

        public Integer getIsReplied() {
            return isReplied;
        }

        public void setIsReplied(Integer isReplied) {
            this.isReplied = isReplied;
        }

        public QuestionReplyVO getQuestionReplyVO() {
            return questionReplyVO;
        }

        public void setQuestionReplyVO(QuestionReplyVO questionReplyVO) {
            this.questionReplyVO = questionReplyVO;
        }
    }

    //回复内容
    public static class QuestionReplyVO implements Serializable{
        /**
         * isReplyDoctor, isDoctor, isOfficial and isVersion are Strings, so a check must compare
         * text, and an unset one is null.
         */
        private String isReplyDoctor;
        private AskMyQuestionList.UserVO userVO;
        private String isDoctor;
        private String replyContent;
        /**
         * Holds nested replies of this same type. Code walking the tree recursively must allow a
         * null list at any level.
         */
        private List<QuestionReplyVO> floorReplyList;
        private String replyTime;

        public String getIsOfficial() {
            return isOfficial;
        }

        public void setIsOfficial(String isOfficial) {
            this.isOfficial = isOfficial;
        }

        private String isOfficial;
        private String replyDateTime;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        private String userName;
        /**
         * Boxed Longs that are null when not given; nothing here links parentId to any replyId.
         */
        private Long replyId;
        private Long parentId;

        public String getIsReplyDoctor() {
            return isReplyDoctor;
        }

        public void setIsReplyDoctor(String isReplyDoctor) {
            this.isReplyDoctor = isReplyDoctor;
        }

        public String getIsVersion() {
            return isVersion;
        }

        public void setIsVersion(String isVersion) {
            this.isVersion = isVersion;
        }

        private String isVersion;

        /**
         * Kept apart from userName; the two strings are set independently.
         */
        private String replyUserName;

        public String getReplyUserName() {
            return replyUserName;
        }

        public void setReplyUserName(String replyUserName) {
            this.replyUserName = replyUserName;
        }

        public Long getParentId() {
            return parentId;
        }

        public void setParentId(Long parentId) {
            this.parentId = parentId;
        }

        public Long getReplyId() {
            return replyId;
        }

        public void setReplyId(Long replyId) {
            this.replyId = replyId;
        }

        public AskMyQuestionList.UserVO getUserVO() {
            return userVO;
        }

        public void setUserVO(AskMyQuestionList.UserVO userVO) {
            this.userVO = userVO;
        }

        public String getReplyTime() {
            return replyTime;
        }

        public void setReplyTime(String replyTime) {
            this.replyTime = replyTime;
        }

        public String getReplyDateTime() {
            return replyDateTime;
        }

        public void setReplyDateTime(String replyDateTime) {
            this.replyDateTime = replyDateTime;
        }

        public String getReplyContent() {
            return replyContent;
        }

        public void setReplyContent(String replyContent) {
            this.replyContent = replyContent;
        }

        public String getIsDoctor() {
            return isDoctor;
        }

        public void setIsDoctor(String isDoctor) {
            this.isDoctor = isDoctor;
        }

        public List<QuestionReplyVO> getFloorReplyList() {
            return floorReplyList;
        }

        public void setFloorReplyList(List<QuestionReplyVO> floorReplyList) {
            this.floorReplyList = floorReplyList;
        }
    }
}
