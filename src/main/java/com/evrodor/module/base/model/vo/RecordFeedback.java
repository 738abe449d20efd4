/*
 * Serializable feedback entry with id, title, content and the expert's name, organization and head
 * image URL.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class RecordFeedback implements Serializable {
    private static final long serialVersionUID = -4019865894665371344L;
    public long id;
    public String content;
    public String title;
    public String headUrl;
    public String organization;
    public String expertName;
}
