/*
 * Serializable recipe item with a type code, description, remark, weight kept as text, and image
 * address.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class FeedRecipePara implements Serializable {

    private static final long serialVersionUID = 1509717878906428094L;

    public int typeCode;
    public String typeDesc;
    public String remark;
    public String weight;
    public String imgUrl;

}
