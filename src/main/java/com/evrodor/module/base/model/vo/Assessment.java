/*
 * Plain fields describing one assessment: type, version, title, images, remark, question count,
 * user history count and whether it has child items.
 */
package com.evrodor.module.base.model.vo;

public class Assessment {
    public long id;
    public int assessType;
    public int version;
    public String title;
    public String backgroundImg;
    public String coverImg;
    public String remark;
    public int questionTotalNum;
    public int userHistoryCount;
    public boolean haveChildItem;
}
