/*
 * Media resource reference: a URL plus a type code that defaults to 1, image.
 */
package com.evrodor.module.base.model.vo;

public class ImageResource {

    /**
     * 资源类型
     * 1-图片
     */
    public int resType=1;
    /**
     * 资源的url
     */
    public String resUrl;
}
