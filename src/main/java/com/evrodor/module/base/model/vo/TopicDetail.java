package com.evrodor.module.base.model.vo;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so renaming or retyping fields breaks reading
 * previously serialized instances.
 */
public class TopicDetail implements Serializable {
    private static final long serialVersionUID = -7244682813724288633L;
    public long topicId;//主题ID
    public long categoryId;//分类 ID
    public String name;//标题
    public String image;//图标
    public String label;//标签
    public String detail;//介绍
    public String guideText;//指导
    public String timeRange;//有效期
    public int type;//类型
    public int viewType;//展示类型
    /**
     * Kept separately from canComment; the two flags are independent fields.
     */
    public boolean commentFlag; //标记是否可评论
    public int status; //状态
    public int view1Count; //浏览量1
    public int view2Count; //浏览量2
    public String view1Text; //浏览量1的文案
    public String view2Text; //浏览量2的文案
    public boolean canComment; //是否可以评论
    public long joinNumber; //参与人数


}
