package com.evrodor.module.base.api.response.result;

import java.util.List;

/**
 * Holds one inoculation feedback record for a child, with the vaccines it concerns and its dated
 * text and image descriptions.
 */
public class ResultInoculateFeedback {
    public long feedbackId;
    public long childId;
    public String createTime;
    public int tempType;
    public String childName;
    public int swellingType;
    public int indurationType;
    public List<Vaccine> inoculateFeedbackVccVoList;
    public List<Description> inoculateFeedbackDetailVoList;

    /**
     * One vaccine dose from the feedback, named by id and name, with its dose index.
     */
    public static class Vaccine{
        public int vccIdx;//针次
        public int vccIdxNum;//同一ID针次
        public String vccId;
        public String vccName;
    }

    /**
     * One text entry of the feedback with its creation time and any image URLs.
     */
    public static class Description{
        public String descr;//描述
        public String createTime;
        public List<String> imgUrls;//图片
    }
}
