/*
 * Plain data record for a chart entry icon with prompt texts, type code, image and sort time.
 */
package com.evrodor.module.base.api.response.result;

public class GraphOrderIcon {

    public String promptCount;
    public String promptTitle;
    public String promptContent;
    public String typeDesc;
    public int typeCode;
    public String imgUrl;
    public String sortTime;
}
