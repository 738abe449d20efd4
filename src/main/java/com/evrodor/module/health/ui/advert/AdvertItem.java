/*
 * Plain holder pairing an advertisement value object with an integer ad type.
 */
package com.evrodor.module.health.ui.advert;

import com.evrodor.module.base.model.vo.Advertisement;

/**
 * 广告Item
 */
public class AdvertItem {
    public int adType;
    /**
     * 广告VO
     */
    public Advertisement advertisement;
}
