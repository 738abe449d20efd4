/*
 * Serializable report of reactions after one child's vaccination. It holds coded temperature,
 * swelling and induration types, timestamps as text, a list of detail descriptions with image
 * URLs, and a list of the vaccines concerned.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

public class InoculationFeedback implements Serializable {

    private static final long serialVersionUID = 1251742157230260769L;
    public long feedbackId;
    public long childId;
    public String childName;
    public int tempType;
    public int swellingType;
    public int indurationType;
    public String createTime;
    public String inoculationTime;
    public List<Description> inoculateFeedbackDetailVoList;
    public List<FeedbackVaccine> inoculateFeedbackVccVoList;

    //详情描述
    public static class Description implements Serializable {
        private static final long serialVersionUID = 2723439753098491238L;
        public String descr;
        public List<String> imgUrls;
        public String createTime;
    }

}
