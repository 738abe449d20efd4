/*
 * Plain public-field record: a title plus level, projectId and state integers.
 */
package com.evrodor.module.base.model.vo;

public class BehaviorAndFeedItem {
    public String title;
    public int level;
    public int projectId;
    public int state;
}
