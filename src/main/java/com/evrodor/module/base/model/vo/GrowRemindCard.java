/*
 * Holds one health card's id, its child's id and its text.
 */
package com.evrodor.module.base.model.vo;

public class GrowRemindCard {
    /*cardId（长整型）：健康卡Id
    childId（长整型）：孩子id
    cardContent （字符串型）：健康卡内容
*/

    public long cardId;
    public long childId;
    public String cardContent;
}
