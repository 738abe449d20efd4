/*
 * Groups star-level descriptions under one named evaluation item.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Evaluate implements Serializable {
    private static final long serialVersionUID = -8076923182539097565L;
    public int id;
    public String name;
    public ArrayList<StarDetail> details;


    /**
     * StarDetail is an inner, non-static class, so each instance keeps a reference to an enclosing
     * Evaluate, and Java serialization writes that Evaluate along with it.
     */
    public class StarDetail implements Serializable {
        private static final long serialVersionUID = 3496448602832643223L;
        public int star;
        public String description;
    }
}
