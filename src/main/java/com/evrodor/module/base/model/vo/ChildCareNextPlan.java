/*
 * Serializable holder for the next check that nests its project list and a CardDateInfo carrying
 * the card's date tip; every field is public and unchecked, so any may be null.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The child's next child-care check: its name, state, projects and the card's date tip.
 */
public class ChildCareNextPlan implements Serializable {
    private static final long serialVersionUID = 1L;
    public Long id;
    public String name;
    public String statusName;
    public String description;
    public List<ChildCareProject> projects;
    public CardDateInfo cardDateInfo;

    public static class CardDateInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String tips;
        public String bestDateStart;
        public String bestDateEnd;
        /**
         * Boxed, so null can mark a missing remainder, distinct from zero days.
         */
        public Integer bestDateRemain;
        public String stopDate;
        public Integer stopDateRemain;
    }
}
