/*
 * Daily sign-in result combining an advertisement, the day's sign info, extra reward entries, a
 * prompt message, two card image URLs, an author and a display type. showType picks between the
 * coupon style and the card style, and signDate holds the day stored with the card.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.Advertisement;
import com.evrodor.module.base.model.vo.PointReward;
import com.evrodor.module.base.model.vo.SignInfo;

import java.util.List;

public class ResultSignIn {

    /**
     * 广告
     */
    public Advertisement advertisement;

    /**
     * 当日签到信息
     */
    public SignInfo signInfo;

    /**
     * 当日签到额外获得的优惠卷和成长档案奖励
     */
    public List<PointReward> pointList;

    /**
     * 宣传语
     */
    public String promptMesssage;

    /**
     * 分享卡片封面
     */
    public String cardImageUrl;

    /**
     * 宝卡图
     */
    public String cardImageDetailUrl;

    /**
     * 作者信息
     */
    public String author;

    /**
     * 展示样式 1:钱（优惠卷）  2：宝卡
     */
    public int showType;

    /**
     * 宝卡存储用的签到时间 格式yyyy-MM-dd
     */
    public String signDate;
}
