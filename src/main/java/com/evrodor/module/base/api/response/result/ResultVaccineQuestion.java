/*
 * A vaccine's questions, each with its id, the question and answer texts, and a client-side fold
 * flag that starts false.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

/**
 * Questions and answers about a vaccine.
 */
public class ResultVaccineQuestion {

    public List<Question> vccQuestionAnswers;

    public static class Question {

        public long id;

        public String question;

        public String answer;

        /**
         * Set on the client: whether the answer is folded.
         */
        public boolean isShrink;
    }
}
