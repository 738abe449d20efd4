/*
 * Title and image URL of one promotional picture, parsed from hospital JSON.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class HospitalPublicityPhoto implements Serializable {
    // 图片标题
    public String pictureTitle;
    // 图片地址
    public String pictureUrl;
}
