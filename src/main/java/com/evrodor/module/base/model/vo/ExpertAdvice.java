/*
 * Carries a typed block of expert-written material, whose ModelContent holds the text, images and
 * node name plus an ExpertInfo with the expert's id, icon, name and summary.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class ExpertAdvice implements Serializable {

    public static class ExpertInfo implements Serializable{
        public long id;
        public String iconUrl;
        public String expertName;
        public String summary;
    }

    public static class ModelContent implements Serializable {
        public String expertRead;
        public String content;
        public ExpertInfo articleCertificationExpertBean;
        public String skipImg;
        public String nodeImg;
        public String nodeName;
    }

    public int type;
    public ModelContent modelContent;
}
