package com.evrodor.module.base.model.vo;

/**
 * Which weight and height fields are meaningful depends on growthReminderCode: 1 for weight, 2 for
 * height, 3 for both.
 */
public class GrowRemind {
    /*childId	Long	孩子Id
    growthReminderCode	int	提醒代码(0,1,2,3)
    copyWriter	String	使用的文言代码（见下）
    content	String	具体的预警文案（见下）
    weightH	Double	体重高表现值，只有在code为1或3时使用
    weightS	Double	体重的矮的表现，只有在code为1或3时使用
    heightH	Double	身高高表现值，只有在code为2或3时使用
    heightS	Double	身高的矮的表现值，只有在code为2或3时使用
    headH	Double	头围高表现值
    headS	Double	头围的矮的表现值
    */
    public long childId;
    /**
     * -1 marks that no reminder code has been set; the documented codes are 0 to 3.
     */
    public int growthReminderCode = -1;
    public String copyWriter;
    public String content;
    public double weightH;
    public double weightS;
    public double heightH;
    public double heightS;
    public double headH;
    public double headS;
}
