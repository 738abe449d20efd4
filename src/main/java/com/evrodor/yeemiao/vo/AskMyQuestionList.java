/*
 * Plain Serializable data holders. The outer class has no fields and only groups UserVO.
 */
package com.evrodor.yeemiao.vo;

import java.io.Serializable;

/**
 * The user parts of the ask-a-doctor question lists (GetDoctorQuestionList's questions and
 * replies name their author with a UserVO).
 */
public class AskMyQuestionList implements Serializable {

    /**
     * The author of a question or reply.
     */
    public static class UserVO implements Serializable {
        /**
         * A boxed Long, so an absent id stays null instead of 0.
         */
        private Long userId;
        private String userName;

        public Long getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }
    }
}
